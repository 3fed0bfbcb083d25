/*
 * A full-screen gallery for message pictures, built on GalleryFragment, that adds a report button
 * for remote images. newInstance packs the start index, the user id and the pictures mapped to
 * PictureBean into the fragment arguments, and onAttach reads the user id back. Whenever a page is
 * shown or selected, the report icon's visibility is reset. Tapping the icon opens a ReportDialog.
 * A chosen reason is posted through RestClient, and on success the gallery may delete the image
 * message, evicts the image from the Fresco cache and closes itself.
 */
package com.norrovel.dating.message.dialog;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.lib.adapter.GalleryFullScreenAdapter;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.app.GalleryFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.dialog.ReportDialog;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.lib.widget.MultipleTouchViewPager;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.model.Picture;
import com.norrovel.dating.message.util.BeanMapper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.io.Serializable;
import java.util.List;

import retrofit2.Call;

public class MessageGalleryDialog extends GalleryFragment {

    public static final String ARG_USER_ID="user_id";

    @BindViewById
    private FrameLayout flContentView;
    @BindViewById
    private MultipleTouchViewPager mViewPager;
    @BindViewById
    private TextView tvIndicator,tvDescription;
    @BindViewById
    private ImageView ivReport;

    private ReportDialog reportDialog;

    private String userId;


    public static MessageGalleryDialog newInstance(int index, List<Picture> pictureList, String userId) {

        MessageGalleryDialog fragment = new MessageGalleryDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("default_index",index);
        bundle.putString(MessageGalleryDialog.ARG_USER_ID,userId);
        // The cast needs the list that BeanMapper returns to be Serializable; any other list type
        // throws ClassCastException here at runtime.
        bundle.putSerializable("picture_bean_list", (Serializable) BeanMapper.pictures2PictureBean(pictureList));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Relies on the arguments set by newInstance; userId is read here so it is ready before
        // showReport and reportConcern use it.
        userId=getArguments().getString(ARG_USER_ID);
        }
    @Override
    public void onShowImage(int position) {

        // The report icon is hidden when from_local is 1, and also for any position the adapter
        // reports as type 0. The type check runs second, so it wins: from_local 0 with type 0
        // still ends hidden.
        if(pictureBeans.get(position).getFrom_local()==1)
            ivReport.setVisibility(View.GONE);
        else
            ivReport.setVisibility(View.VISIBLE);
        if(adapter.getType(position)==0)
        {
        ivReport.setVisibility(View.GONE);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_message_gallery, container, false);

        MasonViewUtils utils = MasonViewUtils.getInstance(getContext());
        // Binds the @BindViewById fields and the @OnClickEvent handler to views in rootView; the
        // view getters below return null until this has run.
        utils.inject(this,rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    private void showReport()
    {
        String[] report_option_list=getResources().getStringArray(R.array.sendImageReportOption);
        Bundle bundle = new Bundle();
        bundle.putStringArray("reportList",report_option_list);
        // Only a non-empty selected item triggers a report, and it targets the picture at the
        // current index.
        reportDialog= new ReportDialog(getActivity(), report_option_list, userId,null , new ReportDialog.OnReportItemClickListener() {
            @Override
            public void onClick(String selectItem, String moreDeatil) {
                if(selectItem!=null&&!TextUtils.isEmpty(selectItem)) {
                    reportConcern(((PictureBean) pictureBeans.get(index)).getPicture(), selectItem, moreDeatil);
                }

            }
        });
        reportDialog.show();

    }

    protected void reportConcern(final String url, final String reason,String moreDetail) {

        // The completion dialog is built before the request is sent, and its OK handler is empty.
        final CustomAlertDialog reposrtedCompleteDialog=new CustomAlertDialog(getContext()).builder().setTitle(getContext().getString(com.norrovel.dating.lib.R.string.Reported_common_words))
                .setNegativeButton(com.norrovel.dating.lib.R.string.label_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

        final CustomProgressDialog progressDialog = new CustomProgressDialog(getContext());
        // The host context must be a BaseActivity, or this cast throws before any request is made.
        final SnackTopPopup snack=new SnackTopPopup((BaseActivity) getContext(), ViewUtils.getString(R.string.tips_reported_failed));
        progressDialog.show();
        // Only the text between the first and second underscore of the option is sent: "x_Porn"
        // sends "Porn", and "a_b_c" sends "b". An option with no underscore throws
        // ArrayIndexOutOfBoundsException.
        RestClient.report_message_photo(userId,url, reason.split("_")[1],moreDetail).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                // For these three reasons the image message is also deleted locally through
                // MessageDao, and the Realm is closed right after.
                if("Pron".equals(reason.split("_")[1])||"Children Abuse".equals(reason.split("_")[1])||"Porn".equals(reason.split("_")[1]))
                {
                    MessageDao messageDao=new MessageDao();
                    messageDao.deleteImageMsg(((PictureBean) pictureBeans.get(index)).getMessageId());
                    messageDao.closeRealm();
                }

                // Removes the reported URL's bitmap from the Fresco memory cache, so the image is
                // not shown from memory again.
                ImagePipeline imagePipeline= Fresco.getImagePipeline();
                Uri uri=Uri.parse(url);
                boolean inMemoryCache= imagePipeline.isInBitmapMemoryCache(uri);//是否在内存缓存中
                if (inMemoryCache) {//若在内存中则清除
                    imagePipeline.evictFromCache(uri);
                }
                // The progress dialog is replaced by the completion dialog, then the report dialog
                // and the gallery itself are dismissed.
                progressDialog.dismiss();
                reposrtedCompleteDialog.show();
                if (reportDialog != null) {
                    reportDialog.dismiss();
                }
                dismiss();
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                // Network failures and server errors are handled the same way: the progress dialog
                // closes, the gallery stays open, and a failure popup drops from the content view.
                super.onFailure(call, t);
                progressDialog.dismiss();
                snack.showAsDropDown(mContentView);
            }

            @Override
            public void onError(BaseBean errorBean) {
                progressDialog.dismiss();
                snack.showAsDropDown(mContentView);
            }
        });
    }

    /**
     * These getters hand the injected views to the base gallery, so they must match the ids in
     * dialog_message_gallery.
     */
    @Override
    protected View getContentView() {
        return flContentView;
    }

    @Override
    protected MultipleTouchViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    protected TextView getIndicatorView() {
        return tvIndicator;
    }

    @Override
    protected TextView getDescriptionView() {
        return tvDescription;
    }




    private GalleryFullScreenAdapter adapter;

    @Override
    protected GalleryFullScreenAdapter getAdapter() {

        // A new adapter is created on each call and kept in the field, so onShowImage and
        // onPageSelected can ask it for the page type. The Runnable closes the gallery.
        adapter=new GalleryFullScreenAdapter(getActivity(), pictureBeans, new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });

        return adapter;
    }

    @Override
    public boolean isShowDesc() {
        return true;
    }

    @Override
    public void onPageSelected(int position) {
        // Applies the same visibility rules as onShowImage, so the icon is right after swiping as
        // well as on first display.
        if(pictureBeans.get(position).getFrom_local()==1)
            ivReport.setVisibility(View.GONE);
        else
        ivReport.setVisibility(View.VISIBLE);
        if(adapter.getType(position)==0)
        {
            ivReport.setVisibility(View.GONE);
        }
    }

    @OnClickEvent(ids = "ivReport")
    public void onClickEvent(View view){

        // A quick repeated tap is ignored, so one tap opens one report dialog.
        if(ViewUtils.isFastClick())return;

        showReport();

    }
}
