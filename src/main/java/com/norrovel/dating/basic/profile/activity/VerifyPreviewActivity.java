/*
 * Shows a picked or captured photo for account verification, compresses it in the background and
 * uploads the decoded bitmap to the verification endpoint. The launching intent's extras set the
 * verify type, the photo flag and the photo path. initUI previews that path and starts
 * compression, and the compression callback stores photoBitmap and enables or disables the upload
 * button. A VerifyRetryPhotoEvent received over the event bus replaces the photo, resets that
 * state and compresses again. A successful upload posts a VerifyEvent, and a captured photo file
 * is deleted when the activity is destroyed.
 */
package com.norrovel.dating.basic.profile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.VerifyEvent;
import com.norrovel.dating.lib.event.VerifyRetryPhotoEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.FileUtil;
import com.norrovel.dating.lib.utils.LubanUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.UploadPhotoUtil;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileInputStream;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_verify_preview")
public class VerifyPreviewActivity extends ToolbarActivity implements IntentExtraDataKeyConfig {

    public static final int VERIFY_TYPE_PHOTO = 0;// 验证头像
    public static final int VERIFY_TYPE_INCOME = 1;// 验证收入
    @BindViewById
    private Button btnUploadVerify;
    // 预览图片
    @BindViewById(id = "ivPreviewVerify")
    private SimpleDraweeView ivPreviewVerify;
    // 验证类型（收入/头像）
    private int verifyType;
    // 是否验证的头像
    private boolean isVerifyPhoto;
    /**
     * URI string of the photo, parsed with Uri.parse for preview and compression and deleted as a
     * file in onDestroy when it was captured.
     */
    private String photoPath;
    /**
     * When true, the file at photoPath is deleted in onDestroy and its path is passed as
     * oldPhotoUri when retrying.
     */
    private boolean isCapturePhoto;
    /**
     * Created lazily on the first upload click; closeLoadingDialog cancels it and sets it to null,
     * so the next upload builds a new one.
     */
    private CustomProgressDialog mLoadingDialog = null;
    /**
     * Decoded compressed image that gets uploaded; it stays null until compression finishes and is
     * reset on retry, and while it is null the upload click does nothing.
     */
    private Bitmap photoBitmap;

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        // The toolbar's first child receives the touches, and the navigation icon is tinted with
        // the disabled colour while pressed and restored on release.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mToolbar != null && mToolbar.getNavigationIcon() != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mToolbar.getNavigationIcon()
                                    .setColorFilter(ViewUtils.getColor(R.color.text_theme_disable),
                                            PorterDuff.Mode.SRC_IN);
                            break;

                        case MotionEvent.ACTION_UP:
                            mToolbar.getNavigationIcon()
                                    .setColorFilter(ViewUtils.getColor(R.color.text_theme),
                                            PorterDuff.Mode.SRC_IN);
                            break;
                    }
                }
                // Returning false leaves the event unconsumed, so the navigation click still
                // reaches its own listener.
                return false;
            }
        });

        // Only the income type gets the income title and the larger size; any other value,
        // including the photo type, gets the photo title.
        if (VERIFY_TYPE_INCOME == verifyType) {
            setCenterTitle(R.string.label_verify_income);
            setCenterTitleSize(18f);
        } else {
            setCenterTitle(R.string.label_verify_photo);
        }
    }

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A missing key reads as 0, which is VERIFY_TYPE_PHOTO.
        verifyType = bundle.getInt("verify_type");
        isVerifyPhoto = bundle.getBoolean("is_verify_photo", false);
        photoPath = bundle.getString("photoUri");
        isCapturePhoto = bundle.getBoolean("photoIsCapture");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only captured photos are deleted; photos picked from existing storage are left in place.
        if (isCapturePhoto && !TextUtils.isEmpty(photoPath)) {
            FileUtil.deleteFile(photoPath);
        }
    }

    @Override
    protected void initUI() {
        // Without a path nothing is previewed or compressed, photoBitmap stays null and uploading
        // stays inert.
        if (!TextUtils.isEmpty(photoPath)) {
            ivPreviewVerify.setImageURI(Uri.parse(photoPath));
            LubanCompressNoLoading();
        }
        // Registration is what lets retryVerifyPhotoEvent receive the replacement photo.
        EventUtils.registerEventBus(this);
    }

    @OnClickEvent(ids = { "btnUploadVerify", "tvRetry" })
    @Override
    public void onClick(View v) {
        // Repeated taps within the fast-click window are ignored, so a double tap cannot start two
        // uploads.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btnUploadVerify) {
            // 上传验证照片
            if (photoBitmap != null) {
                if (mLoadingDialog == null) {
                    mLoadingDialog = ProgressDialogUtil.getCustomProgressDialog(VerifyPreviewActivity.this);
                }
                mLoadingDialog.show();
                uploadVerifyPhoto(photoBitmap);
            }
        } else if (id == R.id.tvRetry) {
            // 重试
            Bundle bundle = new Bundle();
            // The bundle gives the upload-photo dialog the current type and photo flag, plus the
            // captured path when there is one.
            bundle.putInt("ImageSelectorCallFrom", 200);
            bundle.putInt("verify_type", verifyType);
            bundle.putBoolean("is_verify_photo", isVerifyPhoto);
            if (isCapturePhoto) {
                bundle.putString("oldPhotoUri", photoPath);
            }
            UploadPhotoUtil.showUploadPhotoDialog(mContext, bundle);
        }
    }

    @Subscribe
    public void retryVerifyPhotoEvent(VerifyRetryPhotoEvent event) {
        // Events with an empty path are ignored, so the current photo and bitmap stay as they
        // were.
        if (event != null && !TextUtils.isEmpty(event.photoPath)) {
            isVerifyPhoto = event.isVeriryPhoto;
            photoPath = event.photoPath;
            isCapturePhoto = event.isCapturePhoto;
            // The old preview and bitmap are cleared and the button is disabled first, so the
            // previous photo cannot be uploaded while the new one is compressing.
            ivPreviewVerify.setImageDrawable(null);
            photoBitmap = null;
            btnUploadVerify.setEnabled(false);
            PhotoLoader.setOriginPicture(ivPreviewVerify, event.photoPath, null);
            // 重新压缩新选的照片，供上传使用
            LubanCompressNoLoading();
        }
    }

    /**
     * Compresses the photo at photoPath without a progress UI; the callback decodes the result
     * into photoBitmap.
     */
    private void LubanCompressNoLoading() {
        if (!TextUtils.isEmpty(photoPath)) {
            Uri inUri = Uri.parse(photoPath);
            LubanUtils.compressNoLoading(inUri, mContext, new LubanUtils.LubanInter() {
                @Override
                public void getlubanFile(File file) {
                    try {
                        // The upload button is enabled only when the compressed file decodes to a
                        // bitmap. A decode failure or exception disables it; photoBitmap is then
                        // null, since a retry clears it first.
                        photoBitmap = BitmapFactory.decodeStream(new FileInputStream(file));
                        if (photoBitmap != null) {
                            btnUploadVerify.setEnabled(true);
                        } else {
                            btnUploadVerify.setEnabled(false);
                        }
                    } catch (Exception e) {
                        // If a decode fails, any open loading dialog is closed along with
                        // disabling the button.
                        closeLoadingDialog();
                        btnUploadVerify.setEnabled(false);
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    // 上传验证照片
    private void uploadVerifyPhoto(Bitmap bitmap) {
        // The verify field is a JSON-array string chosen from the type and flag; for example, the
        // income type with isVerifyPhoto false sends both income and photo.
        String verify = "[\"photo\"]";
        if (verifyType == VERIFY_TYPE_PHOTO) {// 初始化验证
            verify = "[\"photo\"]";
        } else {
            if (isVerifyPhoto) {// 验证头像
                verify = "[\"income\"]";
            } else {// 收入
                verify = "[\"income\", \"photo\"]";
            }
        }
        Call<BaseBean> call = HttpApiClient.uploadVerify(verify, null, bitmap);
        call.enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                // A success that arrives with no context does nothing: no dialog, event or finish.
                if (mContext != null) {
                    // 有照片 弹窗提示
                    if (isVerifyPhoto || verifyType == VERIFY_TYPE_PHOTO) {
                        // The dialog is shown only when a photo was involved, and its OK button
                        // finishes the activity.
                        CustomAlertDialog dialog = new CustomAlertDialog(mContext)
                                .builder()
                                .setTitle(R.string.tips_upload_verify_photo_successfully)
                                .setMsg(R.string.tips_verify_photo_reviewing)
                                .setNegativeButton(com.norrovel.dating.lib.R.string.OK, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mActivity != null) {
                                            mActivity.finish();
                                        }
                                    }
                                });
                        dialog.show();
                    }
                    // The event is posted on every success with a context, so listeners learn the
                    // type and photo flag.
                    VerifyEvent tempEvent = new VerifyEvent();
                    tempEvent.type = verifyType;
                    tempEvent.isVerifyPhoto = isVerifyPhoto;
                    EventUtils.post(tempEvent);
                    // 只有收入没有照片提示
                    if (verifyType == VERIFY_TYPE_INCOME && !isVerifyPhoto) {
                        // For example, the income type with isVerifyPhoto false shows no dialog,
                        // posts the event and finishes at once.
                        finish();
                    }
                }
            }

            @Override
            public void onFinish(Call<BaseBean> call) {
                super.onFinish(call);
                // onFailure and onError also close the dialog, so it can be closed twice; the
                // second call does nothing because the dialog was set to null.
                closeLoadingDialog();
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                SnackTopPopup cp = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                cp.showAsDropDown(mToolbar);
                closeLoadingDialog();
            }

            @Override
            public void onError(BaseBean errorBean) {
                SnackTopPopup cp = new SnackTopPopup(mActivity, getString(R.string.tips_upload_verify_photo_failed));
                cp.showAsDropDown(mToolbar);
                closeLoadingDialog();
            }
        });
    }

    /**
     * Cancels the dialog only if it is showing and then drops the reference, so later calls are
     * no-ops until a new dialog is created.
     */
    private void closeLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
    }
}
