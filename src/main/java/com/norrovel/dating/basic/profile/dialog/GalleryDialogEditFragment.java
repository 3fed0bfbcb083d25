/*
 * Builds its pages over the very list held in the cached user profile for the chosen album type,
 * so a delete or move edits that list in place before App.saveUser stores it. onCreateView reads
 * the arguments, picks the list, sets up Delete, Move and the private tip, then opens the pager at
 * a clamped position. Description edits, moves and deletes each send one request. Their success
 * handlers change the bean and the list; afterRemoval then posts the update events, passes the old
 * index to the listener, and either dismisses on an empty album or rebuilds the pages.
 */
package com.norrovel.dating.basic.profile.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.event.NoPhotoEvent;
import com.norrovel.dating.lib.event.PhotoUpdateEvent;
import com.norrovel.dating.lib.event.PhotoUpdateMomentsEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ToastUtils;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;

/**
 * Full-screen viewer of the user's own album (type 1 public, 2 private, 3 luxury), opened at a
 * position, with its description (tap it to edit), a Delete button and, where private albums are
 * supported, a button that moves a public photo to the private album or back. A deleted or moved
 * photo leaves the cached user's album and the remove listener is told its position.
 */
public class GalleryDialogEditFragment extends DialogFragment implements View.OnClickListener {

    /**
     * These values arrive through newInstance and choose both the album list and the request
     * variants. Any other value falls back to the public list.
     */
    public static final int TYPE_PUBLIC = 1;
    public static final int TYPE_PRIVATE = 2;
    public static final int TYPE_LUXURY = 3;

    /**
     * The values live in the arguments Bundle, so they survive the system recreating the fragment.
     */
    private static final String ARG_POSITION = "arg_position";
    private static final String ARG_TYPE = "arg_type";
    private static final String ARG_SUPPORT_PRIVATE = "arg_support_private";

    public interface OnItemRemoveListener {
        void onItemRemoved(int position);
    }

    private ViewPager vpGallery;
    private TextView tvDesc;
    private TextView tvIndex;
    private TextView btnMove;
    /**
     * Starts as an empty list and is replaced by the cached album when one exists. A missing
     * profile therefore shows an empty pager with Delete and Move hidden.
     */
    private List<PictureBean> mPictures = new LinkedList<>();
    private int type;
    /**
     * Not kept in the arguments, so it is unset after the fragment is recreated.
     */
    private OnItemRemoveListener mOnItemRemoveListener;

    public static GalleryDialogEditFragment newInstance(int position, int type, boolean supportPrivate) {
        GalleryDialogEditFragment fragment = new GalleryDialogEditFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_TYPE, type);
        args.putBoolean(ARG_SUPPORT_PRIVATE, supportPrivate);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnItemRemoveListener(OnItemRemoveListener listener) {
        mOnItemRemoveListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gallery_edit, container, false);
        // type must be set before getAlbum, which reads it.
        type = getArguments().getInt(ARG_TYPE, TYPE_PUBLIC);
        List<PictureBean> album = getAlbum();
        if (album != null) {
            mPictures = album;
        }
        vpGallery = (ViewPager) view.findViewById(R.id.vpGallery);
        tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        tvIndex = (TextView) view.findViewById(R.id.tvIndex);
        view.findViewById(R.id.btnClose).setOnClickListener(this);
        View btnDelete = view.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);
        // With an empty album, Delete is hidden.
        btnDelete.setVisibility(mPictures.isEmpty() ? View.GONE : View.VISIBLE);
        tvDesc.setOnClickListener(this);
        boolean supportPrivate = getArguments().getBoolean(ARG_SUPPORT_PRIVATE);
        // Private photos are only seen by members the user lets in, which the tip repeats.
        view.findViewById(R.id.tvPrivateTip).setVisibility(type == TYPE_PRIVATE
                && supportPrivate ? View.VISIBLE : View.GONE);
        // Public and private photos move between the two albums; luxury photos stay where they are.
        btnMove = (TextView) view.findViewById(R.id.btnMove);
        btnMove.setOnClickListener(this);
        // The label names the other album: a private photo offers a move to public; the other
        // types offer a move to private.
        btnMove.setText(type == TYPE_PRIVATE ? R.string.btn_move_to_public : R.string.btn_move_to_private);
        // Shown only when private albums are supported, the album is not luxury and it holds
        // photos.
        btnMove.setVisibility(supportPrivate && type != TYPE_LUXURY && !mPictures.isEmpty() ? View.VISIBLE : View.GONE);

        vpGallery.setAdapter(new GalleryAdapter());
        vpGallery.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The description and the counter follow the page the user swipes to.
                showInfo(position);
            }
        });
        // Clamps the requested position to 0..size-1: asking for 9 in a 4-photo album opens at 3,
        // and an empty album gives max(0, -1) = 0.
        int position = Math.max(0, Math.min(getArguments().getInt(ARG_POSITION, 0), mPictures.size() - 1));
        vpGallery.setCurrentItem(position, false);
        // Called directly because onPageSelected is not raised when the pager already sits at this
        // position, as it does at 0.
        showInfo(position);
        return view;
    }

    /**
     * The album is the cached user's own list, so a removal here is seen by the album screen.
     */
    private List<PictureBean> getAlbum() {
        // Without a cached user or profile there is no album, and the caller keeps its empty list.
        if (App.getUser_2() == null || App.getUser_2().getComplete_profile_info() == null) {
            return null;
        }
        UserProfileBean profile = App.getUser_2().getComplete_profile_info();
        if (type == TYPE_PRIVATE) {
            return profile.getPrivate_pictures();
        } else if (type == TYPE_LUXURY) {
            // Luxury photos sit in the extra-pictures map under key "9"; a missing map or key
            // gives null.
            return profile.getExtra_pictures() == null ? null : profile.getExtra_pictures().get("9");
        }
        return profile.getPictures();
    }

    private void showInfo(int position) {
        // Out-of-range positions, such as 0 in an empty album, blank both texts.
        if (position < 0 || position >= mPictures.size()) {
            tvDesc.setText("");
            tvIndex.setText("");
            return;
        }
        String desc = mPictures.get(position).getDesc();
        tvDesc.setText(TextUtils.isEmpty(desc) ? "" : desc);
        // The counter is one-based: the third of five pages reads 3/5.
        tvIndex.setText((position + 1) + "/" + mPictures.size());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnClose) {
            // Dismissing with state loss allowed avoids the exception a normal dismiss throws
            // after onSaveInstanceState.
            dismissAllowingStateLoss();
        } else if (id == R.id.btnDelete) {
            // Each action uses the page on screen, not the position the dialog opened at.
            deletePhoto(vpGallery.getCurrentItem());
        } else if (id == R.id.btnMove) {
            movePhoto(vpGallery.getCurrentItem());
        } else if (id == R.id.tvDesc) {
            editDesc(vpGallery.getCurrentItem());
        }
    }

    /**
     * The new description is sent to the server; once it is saved there it shows here and in the
     * cached user's album.
     */
    private void editDesc(int position) {
        // An out-of-range page, such as one in an empty album, opens no editor.
        if (position < 0 || position >= mPictures.size()) {
            return;
        }
        final PictureBean pictureBean = mPictures.get(position);
        final EditDialog editDialog = new EditDialog(getActivity());
        editDialog.setTitle(R.string.label_photo_desc);
        editDialog.setHint(R.string.hint_photo_desc);
        editDialog.setLetterMaxCount(2000);
        editDialog.setContent(TextUtils.isEmpty(pictureBean.getDesc()) ? "" : pictureBean.getDesc());
        editDialog.setOKOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String desc = editDialog.getContent();
                // The editor closes before the request is sent, so on failure only a toast appears
                // and the typed text is not kept.
                editDialog.cancel();
                // Luxury photos keep their description through the extra-photo call.
                Call<BaseBean> call = type == TYPE_LUXURY ? HttpApiClient.updateExtraPhotoDesc(pictureBean.getItem_id(), desc)
                        : HttpApiClient.updatePhotoDesc(pictureBean.getItem_id(), desc);
                call.enqueue(new CustomCallBack<BaseBean>() {
                    @Override
                    public void onSuccess(Call<BaseBean> call, BaseBean response) {
                        // The bean is the one in the cached album, so setting desc and then
                        // calling saveUser stores it, and PhotoUpdateEvent lets other screens
                        // redraw.
                        pictureBean.setDesc(desc);
                        App.saveUser();
                        EventUtils.post(new PhotoUpdateEvent());
                        if (vpGallery != null) {
                            // showInfo reads the page now on screen, which may differ from the
                            // edited one by the time the reply arrives.
                            showInfo(vpGallery.getCurrentItem());
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseBean> call, Throwable t) {
                        super.onFailure(call, t);
                        ToastUtils.textToast(R.string.tips_network_unreachable);
                    }

                    @Override
                    public void onError(BaseBean errorBean) {
                        ToastUtils.textToast(errorBean.getErrmsg());
                    }
                });
            }
        });
        editDialog.show();
    }

    /**
     * Moves the photo to the other album on the server, then from this album to the end of the
     * other one in the cached user, where the server puts it too.
     */
    private void movePhoto(int position) {
        if (position < 0 || position >= mPictures.size()) {
            return;
        }
        final PictureBean pictureBean = mPictures.get(position);
        // Only the public album moves to private; any other type moves to public.
        final boolean toPrivate = type == TYPE_PUBLIC;
        final CustomProgressDialog loadingDialog = ProgressDialogUtil.getCustomProgressDialog(getActivity());
        // The progress dialog stays up until onFinish.
        loadingDialog.show();
        Call<BaseBean> call = HttpApiClient.changePhotoAlbum(toPrivate ? "private" : "public", pictureBean.getItem_id(), null);
        call.enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                UserProfileBean profile = App.getUser_2().getComplete_profile_info();
                // A photo made public becomes the main photo when it is the only public one.
                boolean newMain = !toPrivate && profile.getPictures().isEmpty();
                // The index is taken before removal, so afterRemoval and the listener get the
                // photo's old place.
                int removedAt = mPictures.indexOf(pictureBean);
                mPictures.remove(pictureBean);
                // The flag is set before the bean joins the end of the other cached list.
                pictureBean.setPrivate(toPrivate);
                (toPrivate ? profile.getPrivate_pictures() : profile.getPictures()).add(pictureBean);
                // newMain covers a photo moved into an empty public album, while removedAt 0 in
                // the public album covers the old main photo leaving.
                afterRemoval(pictureBean, removedAt, newMain);
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                super.onFailure(call, t);
                ToastUtils.textToast(R.string.tips_network_unreachable);
            }

            @Override
            public void onError(BaseBean errorBean) {
                ToastUtils.textToast(errorBean.getErrmsg());
            }

            @Override
            public void onFinish(Call<BaseBean> call) {
                super.onFinish(call);
                // The loading dialog closes here rather than in each outcome handler.
                loadingDialog.dismiss();
            }
        });
    }

    private void deletePhoto(final int position) {
        if (position < 0 || position >= mPictures.size()) {
            return;
        }
        final PictureBean pictureBean = mPictures.get(position);
        final CustomProgressDialog loadingDialog = ProgressDialogUtil.getCustomProgressDialog(getActivity());
        loadingDialog.show();
        // The main album sends no private flag, the other albums send "1".
        Call<BaseBean> call = HttpApiClient.deletePhoto(pictureBean.getItem_id(), type == TYPE_PUBLIC ? null : "1");
        call.enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                // Removed by object, so a list changed meanwhile loses the right photo.
                int removedAt = mPictures.indexOf(pictureBean);
                mPictures.remove(pictureBean);
                afterRemoval(pictureBean, removedAt, false);
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                super.onFailure(call, t);
                // Network failure shows the generic delete-failed text.
                ToastUtils.textToast(R.string.tips_delete_photo_failed);
            }

            @Override
            public void onError(BaseBean errorBean) {
                // An empty server message falls back to the generic delete-failed text.
                ToastUtils.textToast(TextUtils.isEmpty(errorBean.getErrmsg())
                        ? getString(R.string.tips_delete_photo_failed) : errorBean.getErrmsg());
            }

            @Override
            public void onFinish(Call<BaseBean> call) {
                super.onFinish(call);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * A photo left this album (deleted or moved): the user is saved, the screens that show the
     * albums are told, and the pager shows what is left.
     */
    private void afterRemoval(PictureBean pictureBean, int removedAt, boolean newMain) {
        App.saveUser();
        // && binds before ||: the avatar event goes out when the first public photo left, or when
        // a move made a new main photo.
        if (type == TYPE_PUBLIC && removedAt == 0 || newMain) {
            EventUtils.post(new AvatarUpdatedEvent());
        }
        if (mPictures.isEmpty()) {
            // Posted once the album is empty, whether by a delete or a move.
            EventUtils.post(new NoPhotoEvent());
        }
        EventUtils.post(new PhotoUpdateEvent());
        // PhotoUpdateMomentsEvent carries the bean that left.
        EventUtils.post(new PhotoUpdateMomentsEvent(pictureBean));
        if (mOnItemRemoveListener != null) {
            // The listener gets the index from before the removal, or -1 if the photo was no
            // longer in the list.
            mOnItemRemoveListener.onItemRemoved(removedAt);
        }
        if (mPictures.isEmpty()) {
            // An emptied album closes the viewer instead of showing zero pages.
            dismissAllowingStateLoss();
        } else if (vpGallery != null) {
            // With getItemPosition returning POSITION_NONE, every page is rebuilt; showInfo then
            // reads whichever page the pager now shows.
            vpGallery.getAdapter().notifyDataSetChanged();
            showInfo(vpGallery.getCurrentItem());
        }
    }

    private class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads the live list, so removals show after notifyDataSetChanged.
            return mPictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleDraweeView photo = new SimpleDraweeView(container.getContext());
            // Loads the picture at full size with setOriginPicture, unlike the small crops in the
            // album grid.
            PhotoLoader.setOriginPicture(photo, mPictures.get(position), null);
            container.addView(photo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return photo;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Pages are rebuilt after a removal, since positions move.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
