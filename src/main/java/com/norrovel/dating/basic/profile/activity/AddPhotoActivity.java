/*
 * Shows one of the signed-in user's photo albums in a draggable grid and lets the user view,
 * delete, reorder and add photos. The album is public, private or luxury, chosen by an intent
 * extra. The list comes from the cached user profile in App and is handed to AddPhotoAlbumAdapter.
 * Drag callbacks reorder that list, and the new order is sent to the server when edit mode is left
 * or the user goes back. Edit mode is held in the adapter's isShowDel flag together with the menu
 * item's title, which switches between the edit and save labels. EventBus events from the upload
 * and gallery dialogs refresh the grid; the activity registers in initUI and unregisters in
 * onDestroy.
 */
package com.norrovel.dating.basic.profile.activity;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.profile.adapter.AddPhotoAlbumAdapter;
import com.norrovel.dating.basic.profile.dialog.GalleryDialogEditFragment;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.ApprovalEvent;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.event.EditPhotoOrderEvent;
import com.norrovel.dating.lib.event.NoPhotoEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.event.PhotoUpdateEvent;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.UploadPhotoUtil;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.DragGridView;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.SnackTopPopup;

import java.util.Collections;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_add_photo")
public class AddPhotoActivity extends ToolbarActivity {

    /**
     * Intent extra read in getExtraData. When it is missing, the album falls back to
     * PHOTO_TYPE_PUBLIC.
     */
    public final static String EXTRA_PHOTO_TYPE = "photo_type";
    public final static int PHOTO_TYPE_PUBLIC = 0;
    public final static int PHOTO_TYPE_PRIVATE = 1;
    public final static int PHOTO_TYPE_LUXURY = 2;
    /**
     * ACache file name and key prefix. The key is suffixed with the username, so the tips banner
     * is shown once per account on this device.
     */
    private final String PHOTO_FRAGMENT_CACHE = "add_photo.cache";
    private final String PHOTO_TIPS_SHOWED = "add_photo_tips";

    @BindViewById
    private DragGridView mDragGridView;
    @BindViewById
    private LinearLayout lnlTips;
    @BindViewById
    private TextView btnGotIt, tvTips, tvTipsText;

    private View menuView;
    private AddPhotoAlbumAdapter mAdapter;
    private LinkedList<PictureBean> mPhotoList;
    private MenuItem menuItem;
    private int type;
    /**
     * Set by every drag in onChange and cleared only when the server accepts an order. While it is
     * true, leaving edit mode or going back calls saveAlbumOrder.
     */
    private boolean hasChangeOrder;
    /**
     * Reset before each order request and set on success. onFinish reads it to decide whether to
     * close the activity.
     */
    private boolean isSuccessAlbumOrder;
    /**
     * Both flags are true only after an add flow started here has received
     * PhotoUploadSuccessEvent. onResume uses the pair to refresh the grid.
     */
    private boolean isUploadPhotos = false;
    private boolean isUploadPhotosSuccessful = false;
    /**
     * Replaced by each openLoadingDialog call and set to null after it is cancelled.
     */
    private CustomProgressDialog mLoadingDialog = null;

    AddPhotoAlbumAdapter.AlbumItemListener albumItemListener = new AddPhotoAlbumAdapter.AlbumItemListener() {
        @Override
        public void onItemClick(int position) {
            // Taps do nothing while the grid is in edit (delete) mode.
            if (!mAdapter.isShowDel) {
                int pos = position;
                // Local items (from_local == 1) always open the gallery dialog with type 1,
                // whatever the album, and get no remove listener.
                if (mPhotoList.get(pos).getFrom_local() == 1) {//FROM_LOCAL
                    LinkedList<PictureBean> list = new LinkedList<>();
                    list.add(mPhotoList.get(pos));
                    GalleryDialogEditFragment dialogFragment = GalleryDialogEditFragment.newInstance(pos, 1, ViewUtils.getBoolean(R.bool.app_support_private_photo));
                    dialogFragment.show(getSupportFragmentManager(), "GalleryDialogEditFragment");
                } else {
                    // Maps the album to a dialog type: public 1, private 2, luxury 3. For example,
                    // a private album opens type 2, and an unknown type value keeps the default of
                    // 1.
                    int GalleryDialogEditFragmentType = 1;
                    switch (type) {
                        case PHOTO_TYPE_PUBLIC:
                            GalleryDialogEditFragmentType = 1;
                            break;
                        case PHOTO_TYPE_PRIVATE:
                            GalleryDialogEditFragmentType = 2;
                            break;
                        case PHOTO_TYPE_LUXURY:
                            GalleryDialogEditFragmentType = 3;
                            break;
                    }
                    GalleryDialogEditFragment dialogFragment = GalleryDialogEditFragment.newInstance(pos, GalleryDialogEditFragmentType, ViewUtils.getBoolean(R.bool.app_support_private_photo));
                    dialogFragment.show(getSupportFragmentManager(), "GalleryDialogEditFragment");
                    // After a removal the grid is rebuilt from the profile. When the public album
                    // becomes empty, the profile's public list is also cleared and the user is
                    // saved.
                    dialogFragment.setOnItemRemoveListener(new GalleryDialogEditFragment.OnItemRemoveListener() {
                        @Override
                        public void onItemRemoved(int position) {
                            refreshGrid();
                            if (type == PHOTO_TYPE_PUBLIC && mPhotoList.size() == 0) {
                                App.getUser_2().getComplete_profile_info().getPictures().clear();
                                saveUser();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onItemLongClick(int position) {
            // A long press enters edit mode directly, with showDelPos marking the pressed cell.
            // The title switches to save, so the next tap on the menu item takes the save branch
            // in onOptionsItemSelected.
            mAdapter.isShowDel = true;
            mAdapter.showDelPos = position;
            mAdapter.notifyDataSetChanged();
            menuItem.setTitleCondensed(getString(R.string.label_save));
            menuItem.setTitle(getString(R.string.label_save));
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menuItem is cached here and used by many other methods, so they rely on the menu having
        // been created. The item shows only when the adapter has photos.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_album, menu);
        menuItem = menu.findItem(R.id.action_album_edit);
        menuItem.setVisible(mAdapter.getCount() > 0 ? true : false);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu title acts as the state. With the edit title, the grid enters edit mode, drag
        // responds after 200 ms and the tips banner is hidden. With the save title, edit mode
        // ends, a changed order is saved behind a dialog and the drag delay returns to 1000 ms.
        // Any other item, such as the toolbar back arrow, saves a changed order silently without
        // closing.
        int id = item.getItemId();
        if (id == R.id.action_album_edit && menuItem.getTitle().equals(getString(R.string.label_edit))) {
            menuItem.setTitleCondensed(getString(R.string.label_save));
            menuItem.setTitle(getString(R.string.label_save));
            mAdapter.isShowDel = true;
            mAdapter.notifyDataSetChanged();
            mDragGridView.setDragResponseMS(200);
            if (lnlTips.getVisibility() == View.VISIBLE) {
                hidTips();
            }
        } else if (id == R.id.action_album_edit && menuItem.getTitle().equals(getString(R.string.label_save))) {
            menuItem.setTitleCondensed(getString(R.string.label_edit));
            menuItem.setTitle(getString(R.string.label_edit));
            mAdapter.isShowDel = false;
            mAdapter.notifyDataSetChanged();
            if (hasChangeOrder) {
                saveAlbumOrder(true, false);
            }
            mDragGridView.setDragResponseMS(1000);
        } else {//back
            if (hasChangeOrder) {
                saveAlbumOrder(false, false);
            }
        }

        // Visibility is recomputed after every selection, so an album emptied during editing hides
        // the item.
        menuItem.setVisible(mAdapter.getCount() > 0 ? true : false);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the full current order of item ids. showDialog wraps the request in the loading
     * dialog, and isClose finishes the activity once the request succeeds. Example: after a drag
     * turns [A,B,C] into [C,A,B], the request carries the ids C, A, B in that order.
     */
    private void saveAlbumOrder(final boolean showDialog, final boolean isClose) {
        if (showDialog) {
            openLoadingDialog();
        }
        // The album code is an empty string for public; the private and luxury albums each send
        // their own fixed code.
        String albumType = "";
        switch (type) {
            case PHOTO_TYPE_PUBLIC:
                break;
            case PHOTO_TYPE_PRIVATE:
                albumType = "11";
                break;
            case PHOTO_TYPE_LUXURY:
                albumType = "9";
                break;
        }

        String[] order = new String[mPhotoList.size()];
        for (int i = 0; i < mPhotoList.size(); i++) {
            order[i] = mPhotoList.get(i).getItem_id();
        }
        isSuccessAlbumOrder = false;
        Call<BaseBean> call = HttpApiClient.setAlbumOrder(albumType, order);
        call.enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call call, BaseBean response) {
                // hasChangeOrder is cleared only on success, so a failed save is sent again the
                // next time edit mode is left.
                hasChangeOrder = false;
                isSuccessAlbumOrder = true;
                EventUtils.post(new EditPhotoOrderEvent());
            }

            @Override
            public void onError(BaseBean errorBean) {
            }

            @Override
            public void onFinish(Call<BaseBean> call) {
                super.onFinish(call);
                // The dialog is closed whatever the result. The activity finishes only when this
                // request succeeded and a close was asked for.
                if (showDialog) {
                    closeLoadingDialog();
                }
                if (isSuccessAlbumOrder && isClose) {
                    finish();
                }
            }
        });
    }

    private void openLoadingDialog() {
        // Builds a new dialog on every call and does not show it while the activity is finishing.
        mLoadingDialog = ProgressDialogUtil.getCustomProgressDialog(this);
        if (!isFinished() && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    private void closeLoadingDialog() {
        // The null check lets extra calls pass harmlessly once the dialog has already been
        // cancelled.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
    }

    @Override
    protected void getExtraData() {
        type = getIntent().getIntExtra(EXTRA_PHOTO_TYPE, PHOTO_TYPE_PUBLIC);
    }

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        // While the first toolbar child is pressed, its navigation icon is tinted with the
        // disabled colour; on release the theme colour is restored. Returning false leaves the
        // normal click handling intact.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mToolbar != null && mToolbar.getNavigationIcon() != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
                            break;
                        case MotionEvent.ACTION_UP:
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme), PorterDuff.Mode.SRC_IN);
                            break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void initUI() {
        // Order matters here: the title comes before the list, and the list before the tips.
        // EventBus registration comes last, so events arrive only after the adapter exists.
        tvTipsText.setText(R.string.add_photos_tip);
        initTitle();
        initPhotoList();
        showTips();
        EventBus.getDefault().register(this);
    }

    private void initTitle() {
        // The public album shows the pending-review tip, and the private album shows tvTips with
        // the text from its layout. The luxury album leaves tvTips untouched.
        switch (type) {
            case PHOTO_TYPE_PUBLIC:
                mToolbar.setTitle("");
                setCenterTitle(R.string.label_public_album);
                tvTips.setText(getText(R.string.tips_pending_review_to_public_photo));
                tvTips.setVisibility(View.VISIBLE);
                break;
            case PHOTO_TYPE_PRIVATE:
                mToolbar.setTitle("");
                setCenterTitle(R.string.label_private_album);
               tvTips.setVisibility(View.VISIBLE);
                break;
            case PHOTO_TYPE_LUXURY:
                mToolbar.setTitle("");
                setCenterTitle(R.string.label_luxury_album);
                break;
        }
    }

    private void initPhotoList() {
        // getPhotoList must run first because the adapter is built around mPhotoList.
        getPhotoList();
        mAdapter = new AddPhotoAlbumAdapter(this, mPhotoList, albumItemListener);
        mAdapter.type = type;
        mDragGridView.setAdapter(mAdapter);
        mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                hasChangeOrder = true;
                PictureBean temp = mPhotoList.get(from);
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(mPhotoList, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(mPhotoList, i, i - 1);
                    }
                }
                mPhotoList.set(to, temp);
                mAdapter.notifyDataSetChanged();
                // When the first cell changes in the public album, the new first photo is sent as
                // the header at once, separately from the full order save.
                if ((to == 0 || from == 0) && type == PHOTO_TYPE_PUBLIC) {
                    setAsHeader();
                }
            }
        });
    }

    private void getPhotoList() {
        // Chooses the list by album type from the cached profile. The luxury list is the
        // extra-pictures entry keyed "9", the same code saveAlbumOrder sends for luxury. With no
        // user or profile, the list is empty; an unknown type leaves mPhotoList unchanged.
        if (App.getUser_2() != null && App.getUser_2().getComplete_profile_info() != null) {
            UserProfileBean profileBean = App.getUser_2().getComplete_profile_info();
            switch (type) {
                case PHOTO_TYPE_PUBLIC:
                    mPhotoList = profileBean.getPictures();
                    break;
                case PHOTO_TYPE_PRIVATE:
                    mPhotoList = profileBean.getPrivate_pictures();
                    break;
                case PHOTO_TYPE_LUXURY:
                    mPhotoList = (LinkedList<PictureBean>) profileBean.getExtra_pictures().get("9");
                    break;
            }
        } else {
            mPhotoList = new LinkedList<>();
        }
    }

    private void refreshGrid() {
        // Re-reads the list from the profile so that changes made by the dialogs or the upload
        // appear. Menu visibility then follows the new count.
        getPhotoList();
        mAdapter.setListBean(mPhotoList);
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
        menuItem.setVisible(mAdapter.getCount() > 0 ? true : false);
    }

    private void setAsHeader() {
        // Sends the id of the first photo. On success, the current list is written back as the
        // profile's public pictures, the user is saved and AvatarUpdatedEvent is posted. Errors
        // only reach the base callback.
        PictureBean pictureBean = mPhotoList.get(0);
        Call<BaseBean> call = HttpApiClient.setPhotoOrder(pictureBean.getItem_id());
        call.enqueue(new CustomCallBack<BaseBean>() {

            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                App.getUser_2().getComplete_profile_info().setPictures(mPhotoList);
                App.saveUser();
                EventBus.getDefault().post(new AvatarUpdatedEvent());
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void onFinish(Call<BaseBean> call) {
                super.onFinish(call);
            }

            @Override
            public void onError(BaseBean errorBean) {
            }
        });
    }

    private void showTips() {
        if (getUser_2() != null) {
            // The key is stored before the banner is shown, so later visits skip it. For the
            // private album tvTips is hidden while the banner is up, and hidTips shows it again.
            ACache cache = ACache.get(this, PHOTO_FRAGMENT_CACHE);
            String key = PHOTO_TIPS_SHOWED + "_" + getUser_2().getUsername();
            String showed = cache.getAsString(key);
            if (showed == null && getUser_2() != null) {
                cache.put(key, "tip_showed");
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
                lnlTips.setAnimation(animation);
                lnlTips.setVisibility(View.VISIBLE);
                if (type == PHOTO_TYPE_PRIVATE) {
                    tvTips.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        isPause = true;
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        // The flags are not reset here, so later resumes after a successful upload also refresh
        // the grid.
        if(isUploadPhotos && isUploadPhotosSuccessful){
            refreshGrid();
        }
    }

    @OnClickEvent(ids = {"btnGotIt", "tvTips"})
    public void onClickEvent(View view){
        // Ignores taps when there is no context or when ViewUtils.isFastClick reports a repeated
        // tap.
        if (mContext == null || ViewUtils.isFastClick()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.btnGotIt) {
            hidTips();
        } else if (id == R.id.tvTips) {
            // tvTips navigates to ManageAccessActivity only for the private album.
            if(type == PHOTO_TYPE_PRIVATE){
                ActivityUtils.getInstance().switchActivity(mContext, ManageAccessActivity.class);
            }
        }
    }

    private void hidTips() {
        // The banner slides out and is set to GONE only when the animation ends. btnGotIt is then
        // made unclickable, and for the private album tvTips is shown again.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lnlTips.setVisibility(View.GONE);
                btnGotIt.setClickable(false);
                if (type == PHOTO_TYPE_PRIVATE) {
                    tvTips.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        lnlTips.startAnimation(animation);
    }

    @OnClickEvent(ids = {"ivAddPhoto"})
    public void addPhoto(View view) {
        // Leaves edit mode and checks the album's capacity against resource integers. At or above
        // the limit it shows a toast, resets both upload flags and returns. Otherwise it fills the
        // picker options for the album type. Example: a public album with 3 photos and a higher
        // limit gets CallFrom 1, an already-count of 3 and a max of 26, while an empty public
        // album gets CallFrom 2.
        isUploadPhotos = true;
        mAdapter.isShowDel = false;
        mAdapter.notifyDataSetChanged();
        UserProfileBean profileBean = App.getUser_2().getComplete_profile_info();
        Bundle bundle = new Bundle();

        if (type == PHOTO_TYPE_PUBLIC) {
            if (profileBean.getPictures().size() >= ViewUtils.getInteger(R.integer.public_album_num)) {
                isUploadPhotos = false;
                isUploadPhotosSuccessful = false;
                ToastUtils.textToast(mContext, R.string.image_selector_many);
                return;
            } else if (profileBean.getPictures().size() == 0) {
                bundle.putInt("ImageSelectorCallFrom", 2);
            } else {
                bundle.putInt("ImageSelectorCallFrom", 1);
            }
            bundle.putBoolean("UploadPhotoWithoutDesc", true);
            bundle.putInt("EXTRA_IMPORT_PHOTO_ALBUMS_ALREADYNUMBER", profileBean.getPictures().size());
            bundle.putInt("EXTRA_IMPORT_PHOTO_ALBUMS_MAXNUMBER", 26);
        } else if (type == PHOTO_TYPE_PRIVATE) {
            if (profileBean.getPrivate_pictures().size() >= ViewUtils.getInteger(R.integer.private_album_num)) {
                isUploadPhotos = false;
                isUploadPhotosSuccessful = false;
                ToastUtils.textToast(mContext, R.string.image_selector_many);
                return;
            }
            bundle.putInt("ImageSelectorCallFrom", 11);
            bundle.putBoolean("UploadPhotoWithoutDesc", true);
            bundle.putInt("EXTRA_IMPORT_PHOTO_ALBUMS_ALREADYNUMBER", profileBean.getPrivate_pictures().size());
            bundle.putInt("EXTRA_IMPORT_PHOTO_ALBUMS_MAXNUMBER", 26);
        } else if (type == PHOTO_TYPE_LUXURY) {
            // The luxury album has no capacity check here; it passes an already-count of 0 and a
            // max of 9.
            bundle.putInt("ImageSelectorCallFrom", 9);
            bundle.putBoolean("extra_can_edit_photo", true);
            bundle.putInt("EXTRA_IMPORT_PHOTO_ALBUMS_ALREADYNUMBER", 0);
            bundle.putInt("EXTRA_IMPORT_PHOTO_ALBUMS_MAXNUMBER", 9);
            bundle.putBoolean("EXTRA_IMPORT_PHOTO_RETURNURL", true);
            bundle.putInt("EXTRA_MOMENTS_OUT", 1);
        }
        // The current time in milliseconds becomes the request code handed to the image selector.
        long requestCode = System.currentTimeMillis();
        // The title returns to edit to match isShowDel being cleared above.
        menuItem.setTitleCondensed(getString(R.string.label_edit));
        menuItem.setTitle(getString(R.string.label_edit));
        bundle.putBoolean("phtot_upload_from_addphotoactivity", true);
        bundle.putLong("ImageSelectorRequestCode", requestCode);
        bundle.putBoolean("photo_upload_from_add_photo_activity", true);
        UploadPhotoUtil.showUploadPhotoDialog(this, bundle);

    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only leaves edit mode. If the order changed, it is saved behind a
        // dialog and the activity closes once the save succeeds; with no order change the user
        // stays on this screen.
        if (mAdapter.isShowDel) {
            mAdapter.isShowDel = false;
            mAdapter.notifyDataSetChanged();
            menuItem.setTitleCondensed(getString(R.string.label_edit));
            menuItem.setTitle(getString(R.string.label_edit));
            if (hasChangeOrder) {
                saveAlbumOrder(true, true);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUploadSuccessEvent(PhotoUploadSuccessEvent event) {
        // Recycles the cropped bitmap carried by the event and clears the reference. The success
        // is then recorded for onResume and the grid is rebuilt.
        Bitmap bitmap = event.cropedBitmap;
        if (bitmap != null) {
            bitmap.recycle();
            event.cropedBitmap = null;
        }
        isUploadPhotosSuccessful = true;
        refreshGrid();
        menuItem.setVisible(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticeEvent(NoticeEvent event) {
        // Re-evaluates the menu item. If the public album is empty, the profile's public list is
        // cleared and the user saved, as in the remove listener.
        menuItem.setVisible(mAdapter.getCount() > 0 ? true : false);
        if (type == PHOTO_TYPE_PUBLIC && mPhotoList.size() == 0) {
            App.getUser_2().getComplete_profile_info().getPictures().clear();
            saveUser();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUpdateEvent(PhotoUpdateEvent event) {
        refreshGrid();
    }
    /**
     * With no thread mode given, EventBus delivers this on the posting thread. It hides the edit
     * menu item.
     */
    @Subscribe
    public void onNoPhotoEvent(NoPhotoEvent event) {
       menuItem.setVisible(false);
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addWait_for_approvalWindow(ApprovalEvent event) {
        if (null != event) {
            if (ApprovalEvent.AddPotoActivityApproval == event.getApprovalTag()) {
                SnackTopPopup approvalPopup = new SnackTopPopup(this, mContext.getResources().getString(R.string.successful_please_wait_for_approval));
                approvalPopup.setContentBackground(R.color.wait_for_approval_color);
                approvalPopup.showAsDropDown(mToolbar);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initUI, so events stop once the activity is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
