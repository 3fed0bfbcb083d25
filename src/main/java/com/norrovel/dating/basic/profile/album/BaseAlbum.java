/*
 * Base for album views that show a user's pictures in a ViewPager; it holds the root view,
 * context, profile beans and picture list that subclasses fill in, and createView is an empty
 * hook. initUI must run after rootView and userProfileItemBean are set, since it looks up the
 * pager and the index label and derives isNoPhoto. Pictures load through xUtils BitmapUtils in two
 * stages, a small icon first and then the full picture, with a tap-to-retry listener if either
 * stage fails. removeView and OnDestroy drop the context, which inflation and the detail loader's
 * drawable lookup both need.
 */
package com.norrovel.dating.basic.profile.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class BaseAlbum {
    public String type = null;
    public ViewGroup rootView;
    protected Context mContext;
    protected TextView tvIndex;
    /**
     * Set by initUI; true only when the picture count string is exactly "0".
     */
    protected boolean isNoPhoto;
    protected boolean isHiddenPhoto;
    protected List<View> listView = new ArrayList<>();
    public ViewPager vpAlbum;
    public UserProfileBean userProfileBean;
    public UserProfileItemBean userProfileItemBean;
    /**
     * Zero-based position of the selected page, updated by the page listener.
     */
    private int index = 0;
    /**
     * Indexed by the page position passed to the loaders; each entry supplies an icon URL and a
     * full picture URL.
     */
    public List<PictureBean> listPictures = new ArrayList<>();

    /**
     * 创建相片的视图
     */
    public void createView(ViewGroup root) {
    }

    public void removeView() {
        // Detaches rootView only if it is attached; rootView itself must be non-null.
        ViewGroup vGroup = (ViewGroup) rootView.getParent();
        if (vGroup != null) {
            vGroup.removeView(rootView);
        }
        // Clearing the context means getAlbumItemView needs a new context before it can be used
        // again.
        mContext = null;
    }

    /**
     * 初始化UI
     */
    protected void initUI() {
        vpAlbum = (ViewPager) rootView.findViewById(R.id.vpAlbum);

        tvIndex = (TextView) rootView.findViewById(R.id.tvIndex);
        // Only the exact string "0" marks the album empty: "0" sets isNoPhoto, while null, "" or
        // "3" clear it.
        if (!TextUtils.isEmpty(userProfileItemBean.getNumberofpictures()) &&
                userProfileItemBean.getNumberofpictures().equals("0")) {
            isNoPhoto = true;
        } else {
            isNoPhoto = false;
        }
    }

    /**
     * 释放对mContext的引用，以免内存泄漏
     */
    public void OnDestroy() {
        mContext = null;
    }

    /**
     * 向服务器发送请求
     */
    protected void requestPage(String user_id) {
        // Queues the photo request for the given user; onFailure defers to CustomCallBack's
        // default handling.
        RestClient.sendPhotoRequest(user_id).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
            }

            @Override
            public void onError(BaseBean errorBean) {
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    public View getAlbumItemView() {
        // Inflated with no parent, so the root layout parameters are not applied until the view is
        // added to a pager; requires mContext to be set.
        return LayoutInflater.from(mContext).inflate(R.layout.item_viewpager_album, null);
    }

    /**
     * First stage for page i: shows the icon URL and chains to requestPhotoDetail once it loads;
     * with no icon it hides the icon view and goes straight to the detail stage.
     */
    private void requestPhotoIcon(View mImageViewAlbumIcon, final int i, ProgressCombineView combineView, ImageView mImageViewAlbumDetails) {
        // isEmpty sends both null and "" to the no-icon branch, whereas requestPhotoDetail tests
        // only for null.
        if (!TextUtils.isEmpty(listPictures.get(i).getIcon())){
            BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
            /**设置加载状态前显示的图片*/
            displayConfig.setLoadingDrawable(ViewUtils.getDrawable(R.drawable.image_gray));
            /**
             * 设置加载失败后显示的图片
             */
            displayConfig.setLoadFailedDrawable(ViewUtils.getDrawable(R.drawable.image_gray));
            // Takes the loader from the application context, not from mContext.
            final BitmapUtils bitmapUtils = BitmapUtils.getInstance(App.getInstance());
            bitmapUtils.display(mImageViewAlbumIcon,listPictures.get(i).getIcon(),displayConfig, new BitmapLoadCallBack<View>() {

                @Override
                public void onLoading(View container, String uri, BitmapDisplayConfig config, long total, long current) {
                    super.onLoading(container, uri, config, total, current);
                    // Progress switches the combined view to its loading state; it returns to
                    // content only after the full picture has loaded.
                    combineView.showLoading();
                }

                @Override
                public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    mImageViewAlbumIcon.setVisibility(View.VISIBLE);
                    // Set as the background so the icon stays visible as a placeholder until the
                    // detail stage hides it.
                    mImageViewAlbumIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    requestPhotoDetail(mImageViewAlbumIcon, i, combineView, mImageViewAlbumDetails);
                }

                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {
                    // The retry listener goes on the detail image view, not on the icon, and
                    // tapping it restarts from the icon stage.
                    mImageViewAlbumDetails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPhotoIcon(mImageViewAlbumIcon, i, combineView, mImageViewAlbumDetails);
                        }
                    });
                }
            });
        }else {
            mImageViewAlbumIcon.setVisibility(View.GONE);
            requestPhotoDetail(mImageViewAlbumIcon, i, combineView, mImageViewAlbumDetails);
        }


    }

    /**
     * Second stage: loads the full picture for page i into the detail view, then hides the icon
     * and shows the content.
     */
    private void requestPhotoDetail(final View mImageViewAlbumIcon, final int i, final ProgressCombineView combineView, final ImageView mImageViewAlbumDetails) {
        // Gray placeholders are added only when the icon is null; when an icon exists it already
        // acts as the placeholder, so the default config is kept.
        BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();

        /**设置加载状态前显示的图片*/
        if (listPictures.get(i).getIcon() == null){
            displayConfig.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.image_gray));
            /**
             * 设置加载失败后显示的图片
             */
            displayConfig.setLoadFailedDrawable(mContext.getResources().getDrawable(R.drawable.image_gray));
        }
        BitmapUtils bitmapUtils = BitmapUtils.getInstance(App.getInstance());
        bitmapUtils.display(mImageViewAlbumDetails,listPictures.get(i).getPicture(),displayConfig,new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                mImageViewAlbumDetails.setImageBitmap(bitmap);
                // Hiding the icon here removes the placeholder shown by the first stage.
                mImageViewAlbumIcon.setVisibility(View.GONE);
                combineView.showContent();
            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {
                // Tapping retries only this stage and keeps any icon already shown.
                mImageViewAlbumDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPhotoDetail(mImageViewAlbumIcon,i,combineView,mImageViewAlbumDetails);
                    }
                });
            }
        });
    }

    /**
     * 设置切换图注标注
     */
    public void setAlbumDrawable(int drawableId) {
        // -1 clears the label's left drawable; any other value is treated as a drawable resource
        // id.
        if (drawableId == -1) {
            tvIndex.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = ViewUtils.getDrawable(drawableId);
            // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
            // used.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvIndex.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * 顶部切换图片
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Example with 5 pictures: selecting the third page stores 2 and shows "3/5"; on the
            // first page of a single-picture album the label is hidden instead.
            index = arg0;
            int allCount = listPictures.size();
            if (index == 0) {
                if (allCount > 1) {
                    tvIndex.setVisibility(View.VISIBLE);
                    tvIndex.setText((index + 1) + "/" + allCount);
                } else {
                    tvIndex.setVisibility(View.GONE);
                }
            } else {
                tvIndex.setVisibility(View.VISIBLE);
                tvIndex.setText((index + 1) + "/" + allCount);
            }
        }

    }
}
