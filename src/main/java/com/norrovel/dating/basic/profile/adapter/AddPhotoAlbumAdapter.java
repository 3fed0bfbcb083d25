/*
 * Feeds a grid of album thumbnails, three per row, from a shared LinkedList of PictureBean and
 * lets the user delete them. getView binds each cell through a recycled ViewHolder, marking the
 * last row, the first photo in type 0 and photos whose active value is 0. Taps and long presses go
 * to the AlbumItemListener with the holder's current position. When isShowDel is on, a tap on the
 * delete icon opens a confirmation dialog whose positive button sends a delete request. On success
 * the item is removed from the same list the adapter reads, the user is saved, events are posted
 * on the default EventBus and the grid is refreshed.
 */
package com.norrovel.dating.basic.profile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.event.NoPhotoEvent;
import com.norrovel.dating.lib.event.PhotoUpdateEvent;
import com.norrovel.dating.lib.event.PhotoUpdateMomentsEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class AddPhotoAlbumAdapter extends BaseAdapter {
    private static final int COLUMN = 3;
    private Context                   mContext;
    /**
     * Held by reference, not copied: deletePhoto removes from this same list, so whoever passed it
     * in sees the removal too.
     */
    private LinkedList<PictureBean>   mListBean;
    private LayoutInflater            mInflater;
    public int                        showDelPos;
    /**
     * When true every cell shows its delete icon and tapping it opens the delete dialog; it is
     * reset to false once the last photo has been deleted.
     */
    public boolean                    isShowDel = false;
    private AlbumItemListener         mAlbumItemListener;
    /**
     * Number of grid rows, recomputed at the start of every getView call and read only there.
     */
    private int                       row;
    /**
     * 0 selects the mode where the first item shows mainTv, deleting the sole item shows a
     * main-photo warning, and the delete request passes null as its second argument; any other
     * value passes "1" and only marks pending items.
     */
    public  int                       type      = 0;

    public AddPhotoAlbumAdapter(Context mContext, LinkedList<PictureBean> listBean, AlbumItemListener listener) {
        this.mContext = mContext;
        this.mListBean = listBean;
        mInflater = LayoutInflater.from(mContext);
        this.mAlbumItemListener = listener;
    }

    @Override
    public int getCount() {
        return mListBean.size();
    }

    /**
     * Swaps the list reference without notifying, so the caller must call notifyDataSetChanged
     * afterwards for the grid to show the new list.
     */
    public void setListBean(LinkedList<PictureBean> listBean) {
        this.mListBean = listBean;
    }

    @Override
    public Object getItem(int position) {
        return mListBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ceiling division: with 7 items, 7 / 3 is 2 and the remainder 1 raises row to 3.
        row = mListBean.size() / COLUMN;
        if (mListBean.size() % COLUMN > 0) {
            row++;
        }
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_add_photo_view, parent, false);
            vh = new ViewHolder(convertView, mAlbumItemListener);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Rebinding the position on every call keeps a recycled holder reporting the cell it now
        // shows, for taps, long presses and deletion.
        vh.pos = position;
        if (isShowDel) {
            vh.ivDelete.setVisibility(View.VISIBLE);
        } else {
            vh.ivDelete.setVisibility(View.GONE);
        }

        PictureBean pictureBean = mListBean.get(position);
        String mUrl = pictureBean.getPicture();

        if (TextUtils.isEmpty(mUrl)) {
            mUrl = pictureBean.getPicture();
        }
        // Loading is skipped when the string is not a valid URL.
        if (URLUtil.isValidUrl(mUrl)) {
            PhotoLoader.setCropPictureSmall(vh.sdvPhoto, mUrl, null);
        }

        // With 7 items, position 6 falls in row 6 / 3 + 1 = 3, the last row, so only that cell
        // shows vBottom.
        int currentRow = (position / COLUMN) + 1;
        if (currentRow == row) {
            vh.vBottom.setVisibility(View.VISIBLE);
        } else {
            vh.vBottom.setVisibility(View.GONE);
        }
        // In type 0 the first item is treated as the main photo and never shows the pending
        // marker; other items show it when getActive() returns 0.
        if (type == 0) {
            if (position == 0) {
                vh.mainTv.setVisibility(View.VISIBLE);
                vh.ll_pending.setVisibility(View.GONE);
            } else {
                vh.ll_pending.setVisibility(pictureBean.getActive() == 0 ? View.VISIBLE : View.GONE);
                vh.mainTv.setVisibility(View.GONE);
            }
        } else {
            vh.ll_pending.setVisibility(pictureBean.getActive() == 0 ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    /**
     * Holds one cell's views and its current position; the annotated fields are filled by the
     * inject call in the constructor.
     */
    private class ViewHolder {
        @BindViewById
        public ImageView           ivDelete;
        @BindViewById
        public RelativeLayout      rlPhoto;
        @BindViewById
        public SimpleDraweeView    sdvPhoto;
        @BindViewById
        public View                vBottom;
        @BindViewById
        public View                mainTv;
        @BindViewById
        public LinearLayout        ll_pending;
        public int                 pos;
        private AlbumItemListener   mAlbumItemListener;

        public ViewHolder(View view, AlbumItemListener listener) {
            // rlPhoto is assigned only by this inject call, so the long-click listener must be
            // attached after it.
            MasonViewUtils.getInstance(mContext).inject(this, view);
            mAlbumItemListener = listener;
            rlPhoto.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mAlbumItemListener.onItemLongClick(pos);
                    // Returning true consumes the long press so it does not also count as a tap.
                    return true;
                }
            });
        }

        @OnClickEvent(ids = {
                "rlPhoto",
                "ivDelete"
        })
        public void onClickEvent(View view) {
            // The event is ignored when the context is null or ViewUtils.isFastClick() reports a
            // rapid repeat.
            if (mContext != null && !ViewUtils.isFastClick()) {
                int id = view.getId();
                if (id == R.id.ivDelete) {
                    if (isShowDel) {
                        CustomAlertDialog builder = new CustomAlertDialog(mContext).builder()
                                .setMsg(R.string.Delete_photo)
                                .setNegativeButton(R.string.Cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                                .setPositiveButton(R.string.btn_delete, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deletePhoto();
                                    }
                                });
                        // Deleting the only photo in type 0 swaps in the no-photo message and the
                        // main-photo title before the dialog is shown.
                        if (type == 0) {
                            if (mListBean.size() == 1) {
                                builder.setMsg(R.string.public_no_photo_delete)
                                        .setTitle(R.string.Delete_Main_photo);
                            }
                        }
                        builder.show();

                    }
                } else if (id == R.id.rlPhoto) {
                    mAlbumItemListener.onItemClick(pos);
                }
            }
        }

        /**
         * Shows a progress dialog, captures the bean at pos before the request starts and sends
         * its item id; onSuccess, onFailure and onError each dismiss the dialog.
         */
        private void deletePhoto() {
            final CustomProgressDialog dialog = new CustomProgressDialog(mContext);
            dialog.show();
            final PictureBean mPictureBean = mListBean.get(pos);
            Call<BaseBean> call = HttpApiClient.deletePhoto(mPictureBean.getItem_id() + "", type == 0 ? null : "1");
            call.enqueue(new CustomCallBack<BaseBean>() {
                @Override
                public void onSuccess(Call call, BaseBean response) {
                    // The captured item is removed, wherever it stands when the response arrives.
                    mListBean.remove(mPictureBean);
                    App.saveUser();
                    // pos is read when the response arrives, so the avatar event fires if this
                    // holder is bound to position 0 at that moment.
                    if (type == 0 && pos == 0) {
                        EventBus.getDefault().post(new AvatarUpdatedEvent());
                    }
                    // With the list now empty, NoPhotoEvent is posted and delete mode is switched
                    // off.
                    if (mListBean.size() == 0) {
                        EventBus.getDefault().post(new NoPhotoEvent());
                        isShowDel = false;
                    }
                    AddPhotoAlbumAdapter.this.notifyDataSetChanged();
                    dialog.dismiss();
                    EventBus.getDefault().post(new PhotoUpdateEvent());
                    // Carries the removed bean so listeners can tell which photo went away.
                    EventBus.getDefault().post(new PhotoUpdateMomentsEvent(mPictureBean));
                }

                @Override
                public void onFinish(Call call) {
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    super.onFailure(call, t);
                    dialog.dismiss();
                    ToastUtils.textToast(R.string.fail_to_del);
                }

                @Override
                public void onError(BaseBean response) {
                    // An error response only closes the dialog, with no toast, and leaves the list
                    // unchanged.
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Receives taps and long presses, each with the cell's bound position.
     */
    public interface AlbumItemListener {

        void onItemClick(int pos);

        void onItemLongClick(int pos);
    }
}
