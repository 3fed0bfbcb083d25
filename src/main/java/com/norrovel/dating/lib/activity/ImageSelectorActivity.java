/*
 * Collects one picture from the camera, the system gallery picker, the fragment-based selector, or
 * Facebook and Instagram screens that report back through EventBus. It then size-checks the
 * picture and either crops it in a CropImageView or passes it on uncropped, and ends by posting an
 * event, opening a verify preview page, handing it to an EditPhotoDialog, or uploading it through
 * RestClient. initUI reads the launch options from the intent extras. onResume then fires the
 * chosen source once, and onActivityResult routes the returned image by photoUploadType. Fields
 * such as fileUri, isOnCamera, mEditPhotoDialog and photoUploadType are shared across these
 * callbacks and decide which branch each step takes.
 */
package com.norrovel.dating.lib.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.LifeCycleHander;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.ErrorBean;
import com.norrovel.dating.lib.bean.PicturesBean;
import com.norrovel.dating.lib.bean.ResultBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.dialog.EditPhotoDialog;
import com.norrovel.dating.lib.dialog.SelectPhotoDialog;
import com.norrovel.dating.lib.event.ApprovalEvent;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.event.CropedServiceEvent;
import com.norrovel.dating.lib.event.FbAndInsCloseActivityEvent;
import com.norrovel.dating.lib.event.FbAndInsImageEvent;
import com.norrovel.dating.lib.event.MomentsPublishEvent;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.event.SelectPhotoSkipEvent;
import com.norrovel.dating.lib.event.VerifyRetryPhotoEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.BitmapUtil;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.FileUtil;
import com.norrovel.dating.lib.utils.LubanUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.UUID;

import me.nereo.multi_image_selector.MultiImageSelectorFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * The activity is the callback target for the image-selector fragment, the edit dialog and the
 * source-choice dialog. It implements the two config interfaces so their extra-key constants can
 * be used unqualified.
 */
@BindLayoutById(layoutId = "activity_image_selector")
public class ImageSelectorActivity extends ToolbarActivity implements
        MultiImageSelectorFragment.Callback, EditPhotoDialog.EditPhotoDialogCallBack, SelectPhotoDialog.OnItemListener, IntentExtraDataKeyConfig, ActivityIntentConfig {
    /**
     * Read as a long in initUI, defaulting to -1. It is copied into
     * PhotoUploadSuccessEvent.requestCode so the caller can match the upload result to its own
     * request.
     */
    public static final String PHOTO_COMMAND_REQUEST_CODE = "ImageSelectorRequestCode";
    /**
     * Only MODE_MULTI has an effect here: in that mode initUI loads the default selected list from
     * the extras.
     */
    public static final int MODE_MULTI = 1;
    public static final int MODE_SINGLE = 0;
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    // 选择的图片数量
    public static final String EXTRA_SELECT_COUNT = "max_select_count";

    /**
     * 结果数据
     */
    public static final String EXTRA_RESULT = "select_result";
    /**
     * 默认选择集
     */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";

    public static final String PHOTO_COMMAND_CHOICE = "ImageSelectorCHOICE";
    /**
     * The value "moment" makes onEditCompleted post a MomentsPublishEvent and finish instead of
     * uploading, and it relabels the dialog's save button.
     */
    public static final String UPLOAD_PHOTO_FROM = "UploadPhotoFrom";
    public static final String UPLOAD_PHOTO_WITHOUT_DESC = "UploadPhotoWithoutDesc";
    /**
     * Read into photoUploadType with a default of 1.
     */
    public static final String EXTRA_UPLOAD_PHOTO_TYPE = "ImageSelectorCallFrom";
    public static final String EXTRA_CAN_EDIT_PHOTO = "extra_can_edit_photo";
    /**
     * Read with getString and an empty default, so the equals checks against "moment" run on a
     * non-null string.
     */
    private String mUploadPhotoFrom;
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SHOW_CAMERA_INTENT = "show_camera_intent";
    /**
     * These request codes are separate from the photoUploadType values 100 and 200, even though
     * one value matches. Any other request code reaching onActivityResult falls into its default
     * branch.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_PICK = 101;
    /**
     * Selects most branches in the class. Types 25, 9, 89, 100 and 200 skip the crop screen. Types
     * 100 and 200 also use a timestamped capture file and hand the image to verify handling
     * instead of an upload.
     */
    private int photoUploadType;
    /**
     * Forwarded unchanged to the verify preview page for type 100. It defaults to 0 when the extra
     * is absent.
     */
    private int verifyType;
    /**
     * Path of an earlier capture, taken from the "oldPhotoUri" extra. It is deleted and cleared
     * once a new type 200 camera capture succeeds.
     */
    private String oldCapturePhoto;
    // 为 true 时不显示编辑对话框, 直接上传
    private boolean noNeedDesc;
    /**
     * Chooses which ApprovalEvent tag is posted after a successful upload.
     */
    private boolean is_from_addphotoactivity;
    /**
     * When true, initUI opens the edit dialog right away with no bitmap, and onResume does not
     * show the source-choice dialog.
     */
    private boolean isPublishMomentsStatus = false;

    /**
     * Forwarded into the preview bundle and into VerifyRetryPhotoEvent. It is not used for any
     * decision inside this class.
     */
    private boolean isVerifyPhoto = false;

    /**
     * Returns null when the storage directory can neither be found nor created. takePic then
     * launches no camera.
     */
    private static Uri getOutputMediaFileUri(boolean isVerifyPhoto) {
        File mfile = getOutputMediaFile(isVerifyPhoto);
        return mfile == null ? null : Uri.fromFile(mfile);
    }

    // 返回val保存目的路径 如果不存在 则返回空
    private static File getOutputMediaFile(boolean isVerifyPhoto) {
        // The capture folder sits under the public Pictures directory and is created on first use.
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "MyDorianCameraApp");
        File mediaFile = null;

        // 没有就新创建一个目录
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {

            // 否则创建文件并设置不重名
            if (isVerifyPhoto) {
                // Verify captures are named by the current time in milliseconds, so each capture
                // is a new file rather than an overwrite.
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + new Date().getTime() + ".jpg");
            } else {
                // All other captures share the fixed TAKE_PHOTO_NAME, so each capture replaces the
                // last one. This is also why onRestoreInstanceState can rebuild this Uri without
                // saved state.
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + TAKE_PHOTO_NAME);
            }
            if (mediaFile == null) {
                mediaFile = null;
            }
        }
        // Null here means the directory could not be made.
        return mediaFile;
    }

    public static final String TAKE_PHOTO_NAME = "IMG_DORIAN_COM_200001.jpg";

    /**
     * Created by showFbPic, onEditCompleted and uploadWithoutEdit. closeLoadingDialog cancels it
     * and drops the reference only while it is showing.
     */
    private CustomProgressDialog mLoadingDialog = null;
    /**
     * Built lazily by showEditPhotoDialog and reused on later calls. Whether it is null changes
     * how onActivityResult, onOptionsItemSelected and the cancel paths behave. A successful upload
     * cancels it and sets it back to null.
     */
    private EditPhotoDialog mEditPhotoDialog = null;
    public static final String EXTRA_DIALOG_SUBTITLE = "extra_dialog_subtitle";
    //图片路径
    private Uri fileUri = null;

    /**
     * Launch choice from the intent, defaulting to -1. Integer.MIN_VALUE marks the choice as
     * already acted on, so onResume does nothing further.
     */
    private int showCameraIntent = -1;
    /**
     * Read from "EXTRA_FROM_ME" and passed only into MomentsPublishEvent.
     */
    private int momenttag = 0;

    /**
     * The toolbar container is shown only while the crop screen is visible and is hidden again for
     * the dialogs.
     */
    private View mTitleContainer = null;

    /**
     * Set to true whenever a camera or picker intent goes out. No shown code sets it back to
     * false. It decides whether onSaveInstanceState writes the restore marker.
     */
    private boolean isCallSystem = false;

    /**
     * During cropping, with editing allowed, Home re-launches the same source instead of leaving.
     * If an edit dialog exists, Home hides the crop screen and brings the dialog back, so the user
     * returns to the dialog rather than to the previous screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 取消裁剪页面
        if (item.getItemId() == android.R.id.home && isCropPhoto && canEditPhoto) {
            repickedImage();
            isCropPhoto = false;
            return true;
        } else if (mEditPhotoDialog == null) {
            return super.onOptionsItemSelected(item);
        } else {
            mTitleContainer.setVisibility(View.GONE);
            mCropRootView.setVisibility(View.GONE);
            mEditPhotoDialog.show();
            return true;
        }
    }

    /**
     * Marks the camera as the current source, so repickedImage and the alert dialogs reopen the
     * camera. If no output file can be made, nothing is launched and the activity stays on screen.
     */
    private void takePic() {
        isCallSystem = true;
        isOnCamera = true;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The argument is true only for types 100 and 200, which selects a timestamped file name.
        fileUri = getOutputMediaFileUri((photoUploadType == 100 || photoUploadType == 200));

        if (fileUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }


    /**
     * FbOauthActivity receives the same extras and reports back through FbAndInsImageEvent or
     * FbAndInsCloseActivityEvent. The spinner shown here for types other than 25, 9 and 89 is
     * closed by the close event handler.
     */
    private void showFbPic() {
        //获取facebook 图片
        Intent mIntent = new Intent(this, FbOauthActivity.class);
        mIntent.putExtras(fromBundle);
        startActivity(mIntent);
        if (photoUploadType != 25 && photoUploadType != 9 && photoUploadType != 89) {

            mLoadingDialog = ProgressDialogUtil.getCustomProgressDialog(this);
            mLoadingDialog.show();

        }
    }


    /**
     * The Instagram screen gets the same extras and reports through the same events as the
     * Facebook one, but no spinner is shown.
     */
    private void showInsPic() {
        //获取Ins图片
        Intent mIntent = new Intent(this, InstagramWebOauth.class);
        mIntent.putExtras(fromBundle);
        startActivity(mIntent);
    }

    /**
     * Clears isOnCamera so later repicks reopen the picker. The lock page is disabled while the
     * picker is open, and onActivityResult enables it again 350 ms after the result arrives.
     */
    private void showPicPicer() {
        isOnCamera = false;
        isCallSystem = true;
        //选择Gallery中的图片
        Intent intent = new Intent(
                Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        LifeCycleHander.allowShowLockPage = false;
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_PICK);
    }

    public static final String EXTRA_IS_DIALOG_IMAGE = "IS_DIALOG_IMAGE___";
    //是否展示delete contain
    public static final String EXTRA_CAN_DELETE_PHOTO = "extra_can_delete_photo";
    /**
     * When true, onResume offers the dialog variant built with R.style.popup_dialog instead of the
     * plain one.
     */
    private boolean canDeletePhoto = false;

    private boolean isDialogImage = false;
    /**
     * Together with isCropPhoto, it lets Home repick. In the default branch of onActivityResult it
     * decides between finishing and reshowing the edit dialog, and it is passed on to that dialog.
     */
    private boolean canEditPhoto = false;

    /**
     * The user's choice comes back through onItemClicked. Upload types 1 and 2 also get a hint
     * title, unless the dialog-image layout is used.
     */
    private void showSelectDialog() {
        SelectPhotoDialog dialog;

        if (isDialogImage) {
            dialog = new SelectPhotoDialog(this, false, true);
        } else {
            dialog = new SelectPhotoDialog(this);

            if (photoUploadType == 1
                    || photoUploadType == 2) {
                dialog.setTitle(getString(R.string.public_photo_Select_photo_tips));

            }

        }
        dialog.setItemListener(this);
        dialog.show();
    }

    private void showSelectDialogWithDelete() {
        SelectPhotoDialog dialog = new SelectPhotoDialog(this, R.style.popup_dialog, true);
        dialog.setItemListener(this);
        dialog.show();
    }

    /**
     * The extras are read directly in initUI with no null check, so the activity must be started
     * with extras. The same Bundle is forwarded to the Facebook and Instagram screens and to
     * EditPhotoDialog.
     */
    Bundle fromBundle = null;

    /**
     * The "photo" key is written only after an external intent has been launched. It is the marker
     * that onRestoreInstanceState checks for.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isCallSystem) {
            outState.putString("photo", "ImageSelectorActivity");
            if (fileUri != null) {
                outState.putParcelable("captureUri", fileUri);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The "photo" key exists only if the activity was saved while a camera or picker intent
        // was out, that is, the process may have been killed meanwhile. The capture Uri is taken
        // from the saved state, or else rebuilt with the fixed file name. showCameraIntent is set
        // to MIN_VALUE so onResume does not relaunch a chooser. The state is cleared before the
        // super call.
        if (savedInstanceState != null && savedInstanceState.containsKey("photo")) {
            // The saved Uri also covers a timestamped verify capture made before the kill. Without
            // it, only the fixed TAKE_PHOTO_NAME file is found again.
            Uri savedUri = savedInstanceState.getParcelable("captureUri");
            fileUri = savedUri != null ? savedUri : getOutputMediaFileUri(false);
            showCameraIntent = Integer.MIN_VALUE;
            isCallSystem = true;
            savedInstanceState.clear();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * First the edit dialog may be dismissed. A cancel may then close the activity through
     * judgeClose. The lock page is re-enabled after a delay, and finally the image is routed by
     * request code and photoUploadType. Because judgeClose can call finish before the switch,
     * later branches may still run on a finishing activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mEditPhotoDialog != null) {
            boolean dontCloseEditDialog = false;
            if (photoUploadType == 1) {
                dontCloseEditDialog = true;
            }
            // Same condition as in judgeClose. For types 25 and 9 with MomentsOutTag 0 the dialog
            // stays up, and type 1 keeps it as well.
            if (!dontCloseEditDialog && ((photoUploadType != 25 && photoUploadType != 9) || MomentsOutTag != 0)) {
                mEditPhotoDialog.dismiss();
            }

        }
        if (resultCode == RESULT_CANCELED) {
            // With type 1 and an open edit dialog, a cancel keeps the activity alive so the
            // branches below can show the dialog again.
            if (!(photoUploadType == 1 && mEditPhotoDialog != null)) {
                judgeClose();
            }
        }
        // Re-enables the lock page 350 ms after any result, matching the flag that showPicPicer
        // cleared.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LifeCycleHander.allowShowLockPage = true;
            }
        }, 350);
        switch (requestCode) {
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_PICK:
                isCallSystem = true;
                if (resultCode == RESULT_OK) {
                    Uri fullPhotoUri = data.getData();

                    // These types skip the crop screen and go straight on to preview, event or
                    // compression.
                    if (photoUploadType == 25 || photoUploadType == 9 || photoUploadType == 89 || photoUploadType == 100 || photoUploadType == 200) {
                        try {
                            // Type 89 is not held to the 300 pixel minimum. The other four are.
                            if (photoUploadType == 25 || photoUploadType == 9 || photoUploadType == 100 || photoUploadType == 200) {
                                Bitmap scaledBitmap = BitmapUtil.scaleImage(this, fullPhotoUri, null);
                                // Both sides must be at least 300 pixels after scaling. For
                                // example, a 640×240 result fails on height. showAlertDialog then
                                // offers the same source again.
                                if (scaledBitmap == null || scaledBitmap.getWidth() < 300 || scaledBitmap.getHeight() < 300) {
                                    showAlertDialog();
                                    return;
                                }
                            }
                        } catch (IOException e) {
                            // A decode failure shows a toast. The activity then closes (except for
                            // type 25) or the edit dialog is shown again with the keyboard.
                            e.printStackTrace();
                            ToastUtils.textToast(R.string.image_selector_not_exist);
                            if (mEditPhotoDialog == null) {
                                if (photoUploadType != 25) {
                                    finish();
                                }
                            } else {
                                mEditPhotoDialog.show();
                                showSoftKeyBoard();
                            }

                            judgeClose();
                        }


                        // Type 100 hands the picker Uri to the preview page, with photoIsCapture
                        // false, and closes this activity.
                        if (photoUploadType == 100) {

                            Bundle bundle = new Bundle();

                            bundle.putInt("verify_type", verifyType);
                            bundle.putBoolean("is_verify_photo", isVerifyPhoto);
                            bundle.putBoolean("photoIsCapture", false);
                            bundle.putString("photoUri", fullPhotoUri.toString());
                            openPage("ActivityVerifyPreview", bundle);


                            finish();
                        } else if (photoUploadType == 200) {

                            VerifyRetryPhotoEvent retryPhotoEvent = new VerifyRetryPhotoEvent();

                            retryPhotoEvent.isVeriryPhoto = isVerifyPhoto;

                            retryPhotoEvent.photoPath = fullPhotoUri.toString();

                            EventUtils.post(retryPhotoEvent);

                            finish();
                        } else {
                            // Types 25, 9 and 89 reach this point. The compressed file then goes
                            // through doNextWithNoCropped.
                            LubanCompress(fullPhotoUri);
                        }
                    } else {
                        // Every other type resolves the Uri to a file path and opens the crop
                        // screen.
                        startCrop(fullPhotoUri);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Without an edit dialog, a cancelled pick closes the activity, except for
                    // type 25. With a dialog, the dialog and keyboard come back instead.
                    if (mEditPhotoDialog == null) {
                        if (photoUploadType != 25) {
                            finish();
                        }
                    } else {
                        mEditPhotoDialog.show();
                        showSoftKeyBoard();
                    }
                } else {
                    if (photoUploadType != 25) {
                        finish();
                    }
                }
                break;
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                isCallSystem = true;
                if (resultCode == RESULT_OK) {
                    // The field is rebuilt if it was lost. It uses the same file choice as
                    // takePic, so a fixed-name capture can still be found.
                    if (fileUri == null) {
                        fileUri = getOutputMediaFileUri((photoUploadType == 100 || photoUploadType == 200));
                    }
                    if (fileUri != null) {
                        if (photoUploadType == 25 || photoUploadType == 9 || photoUploadType == 89 || photoUploadType == 100 || photoUploadType == 200) {

                            try {
                                // Same 300×300 minimum as the picker branch. Here a decode
                                // exception is only logged, and routing continues.
                                if (photoUploadType == 25 || photoUploadType == 9 || photoUploadType == 100 || photoUploadType == 200) {
                                    Bitmap scaledBitmap = BitmapUtil.scaleImage(this, fileUri, null);
                                    if (scaledBitmap == null || scaledBitmap.getWidth() < 300 || scaledBitmap.getHeight() < 300) {
                                        showAlertDialog();
                                        return;
                                    }

                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (photoUploadType == 100) {

                                Bundle bundle = new Bundle();

                                bundle.putInt("verify_type", verifyType);
                                bundle.putBoolean("is_verify_photo", isVerifyPhoto);
                                bundle.putString("photoUri", fileUri.toString());
                                // photoIsCapture true tells the preview page that the Uri points
                                // at this activity's own capture file.
                                bundle.putBoolean("photoIsCapture", true);
                                openPage("ActivityVerifyPreview", bundle);

                                finish();
                            } else if (photoUploadType == 200) {

                                // The previous capture path is passed to FileUtil.deleteFile and
                                // then cleared, so it is handled at most once.
                                if (!TextUtils.isEmpty(oldCapturePhoto)) {
                                    FileUtil.deleteFile(oldCapturePhoto);
                                    oldCapturePhoto = null;
                                }

                                VerifyRetryPhotoEvent retryPhotoEvent = new VerifyRetryPhotoEvent();

                                retryPhotoEvent.isVeriryPhoto = isVerifyPhoto;

                                retryPhotoEvent.photoPath = fileUri.toString();
                                // Marks the event as coming from the camera rather than the
                                // picker.
                                retryPhotoEvent.isCapturePhoto = true;

                                EventUtils.post(retryPhotoEvent);

                                finish();
                            } else {
                                LubanCompress(fileUri);
                            }

                        } else {

                            // The capture Uri is built by Uri.fromFile, so its path is a real file
                            // path and the File overload of startCrop can use it directly.
                            startCrop(new File(fileUri.getPath()));
                        }
                    }
                }
                break;
            default:
                // Results for request codes this class did not issue. If editing is not allowed,
                // the activity closes. Otherwise the edit dialog is shown again, and the keyboard
                // is raised only when the result was a cancel.
                if (resultCode == RESULT_CANCELED) {
                    if (!canEditPhoto) {
                        finish();
                    } else {
                        if (mEditPhotoDialog != null) {
                            mEditPhotoDialog.show();
                            showSoftKeyBoard();

                        }
                    }
                } else {
                    if (!canEditPhoto) {
                        finish();
                    } else {
                        if (mEditPhotoDialog != null) {
                            mEditPhotoDialog.show();
                        }
                    }
                }
                break;
        }

    }

    /**
     * LubanUtils delivers the compressed file through a callback, and the decoded bitmap goes to
     * doNextWithNoCropped. If the file is missing, the error is only logged and nothing further
     * happens.
     */
    private void LubanCompress(Uri fullPhotoUri) {
        LubanUtils.compress(fullPhotoUri, mContext, new LubanUtils.LubanInter() {
            @Override
            public void getlubanFile(File file) {
                Bitmap bitmap;

                try {
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
                    doNextWithNoCropped(bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The keyboard is requested 300 ms after the call, using the edit dialog's context.
     * mEditPhotoDialog must still be non-null when the delayed task runs.
     */
    private void showSoftKeyBoard() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ScreenUtils.showSoftKeyboard(mEditPhotoDialog.getContext());

            }
        }, 300);
    }

    @BindViewById(id = "activity_image_selector_container")
    private FrameLayout activity_image_selector_container;
    public static final String EXTRA_IS_PUBLISH_MOMENTS_STATUS = "is_publish_moments_status";

    /**
     * EventBus is registered first so that results from the Facebook and Instagram screens can
     * reach this instance. Launch options are stored here but only acted on in onResume.
     */
    @Override
    protected void initUI() {
        EventUtils.registerEventBus(this);
        mTitleContainer = findViewById(R.id.tool_bar_container);
        mTitleContainer.setVisibility(View.GONE); // titleContainer有padding,需要设置Gone
        // The window background is transparent, so only the dialogs or the crop view are visible
        // over the previous screen.
        getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.transparent)));
        Intent intent = getIntent();
        fromBundle = intent.getExtras();

        // Non-zero values make judgeClose and the dialog dismissal in onActivityResult treat types
        // 25 and 9 like every other type.
        MomentsOutTag = fromBundle.getInt("EXTRA_MOMENTS_OUT", 0);
        momenttag = fromBundle.getInt("EXTRA_FROM_ME", 0);
        mDefaultCount = fromBundle.getInt(EXTRA_SELECT_COUNT, 1);
        int mode = fromBundle.getInt(EXTRA_SELECT_MODE, 0);

        // 图片选择模式
        if (mode == MODE_MULTI) {
            if (intent.hasExtra(EXTRA_DEFAULT_SELECTED_LIST)) {
                resultList = fromBundle
                        .getStringArrayList(EXTRA_DEFAULT_SELECTED_LIST);
            }
        }
        photoUploadType = fromBundle.getInt(EXTRA_UPLOAD_PHOTO_TYPE, 1);
        canDeletePhoto = fromBundle.getBoolean(EXTRA_CAN_DELETE_PHOTO, false);
        // -1 when the caller supplies no request code. The value is echoed in
        // PhotoUploadSuccessEvent.
        mRequestCode = fromBundle.getLong(PHOTO_COMMAND_REQUEST_CODE, -1);

        showCameraIntent = fromBundle.getInt(EXTRA_SHOW_CAMERA_INTENT, -1);
        isDialogImage = fromBundle.getBoolean(EXTRA_IS_DIALOG_IMAGE, false);
        canEditPhoto = fromBundle.getBoolean(EXTRA_CAN_EDIT_PHOTO, false);
        noNeedDesc = fromBundle.getBoolean(UPLOAD_PHOTO_WITHOUT_DESC, false);

        mUploadPhotoFrom = fromBundle.getString(UPLOAD_PHOTO_FROM, "");

        is_from_addphotoactivity = fromBundle.getBoolean("phtot_upload_from_addphotoactivity", false);
        isPublishMomentsStatus = fromBundle.getBoolean(EXTRA_IS_PUBLISH_MOMENTS_STATUS, false);
        // Opens the edit dialog without a bitmap. onResume then skips the chooser because this
        // flag is set.
        if (isPublishMomentsStatus) {
            showEditPhotoDialog(null);
        }

        verifyType = fromBundle.getInt("verify_type");
        isVerifyPhoto = fromBundle.getBoolean("is_verify_photo", false);

        // Null when the extra is absent. TextUtils.isEmpty covers that case in onActivityResult.
        oldCapturePhoto = fromBundle.getString("oldPhotoUri");
    }

    /**
     * 接收 Ins 和 Facebook 的图片链接
     */
    @Subscribe()
    public void eventFbAndInsImageEvent(final FbAndInsImageEvent event) {
        if (photoUploadType == 25 || photoUploadType == 9 || photoUploadType == 89) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mBitmap = getBitmap(event.mUrl);
                    handler.sendMessage(new Message());
                }
            }).start();
        } else {
            startCrop(Uri.parse(event.mUrl));
        }
    }

    /**
     * Any registered instance closes when an upload succeeds, including the upload this activity
     * posts itself just before calling finish.
     */
    @Subscribe
    public void eventPhotoUploadSuccessEvent(PhotoUploadSuccessEvent event) {
        finish();
    }

    /**
     * Codes 404, 4040 and 4041 show an offline, Instagram-not-found or Facebook-not-found popup
     * under the toolbar, and also under the edit dialog header if that dialog is showing.
     * Dismissing the popup runs judgeClose. Any other code runs judgeClose at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventFbAndInsCloseActivityEvent(FbAndInsCloseActivityEvent event) {
        closeLoadingDialog();

        if (event.ErrorCode == 404) {
            popupFacebookMesage = new SnackTopPopup(this, getString(R.string.network_offline));
            if (mEditPhotoDialog != null && mEditPhotoDialog.isShowing()) {
                View rl_header = mEditPhotoDialog.getDialogHeader();
                if (rl_header != null) {
                    popupFacebookMesage.showAsDropDown(mEditPhotoDialog.getDialogHeader());
                }
            }
            popupFacebookMesage.setOnDismissListener(facebookPopDismissListener);
            popupFacebookMesage.showAsDropDown(mToolbar);
        } else if (event.ErrorCode == 4040) {
            popupFacebookMesage = new SnackTopPopup(this, getString(R.string.no_found_instagram));
            if (mEditPhotoDialog != null && mEditPhotoDialog.isShowing()) {
                View rl_header = mEditPhotoDialog.getDialogHeader();
                if (rl_header != null) {
                    popupFacebookMesage.showAsDropDown(mEditPhotoDialog.getDialogHeader());
                }
            }
            popupFacebookMesage.setOnDismissListener(facebookPopDismissListener);
            popupFacebookMesage.showAsDropDown(mToolbar);
        } else if (event.ErrorCode == 4041) {
            popupFacebookMesage = new SnackTopPopup(this, getString(R.string.no_found_facebook));
            if (mEditPhotoDialog != null && mEditPhotoDialog.isShowing()) {
                View rl_header = mEditPhotoDialog.getDialogHeader();
                if (rl_header != null) {
                    popupFacebookMesage.showAsDropDown(mEditPhotoDialog.getDialogHeader());
                }
            }
            popupFacebookMesage.setOnDismissListener(facebookPopDismissListener);
            popupFacebookMesage.showAsDropDown(mToolbar);
        } else {
            judgeClose();
        }
    }

    /**
     * Shared by every popup built in eventFbAndInsCloseActivityEvent, so closing the message also
     * decides whether the activity ends.
     */
    private PopupWindow.OnDismissListener facebookPopDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            judgeClose();
        }
    };
    private SnackTopPopup popupFacebookMesage;
    /**
     * Written by the download thread and read by handler once the message arrives. It stays null
     * if the download failed.
     */
    Bitmap mBitmap = null;
    /**
     * Created during construction on the main thread, so handleMessage runs there. The crop,
     * dialog and upload code it calls then touches views on the right thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            doNextWithNoCropped(mBitmap);
            super.handleMessage(msg);
        }
    };

    /**
     * 获取网络图片
     */
    public Bitmap getBitmap(String imageUri) {
        // 显示网络上的图片
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(imageUri);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            int length = conn.getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // 未知长度时 (-1) 使用默认缓冲区大小
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Item 0 opens the camera and 1 the picker. Item 3 only cancels, and 4 posts
     * SelectPhotoSkipEvent before cancelling. Any other item, such as 2, closes the activity.
     */
    @Override
    public void onItemClicked(Dialog dialog, int item) {
        SelectPhotoDialog spd = (SelectPhotoDialog) dialog;
        switch (item) {
            case 0:
                spd.cancelOnlyDialog();
                takePic();
                break;
            case 1:
                spd.cancelOnlyDialog();
                showPicPicer();
                break;
            case 3:
                dialog.cancel();
                break;
            case 4:
                EventBus.getDefault().post(new SelectPhotoSkipEvent());
                dialog.cancel();
                break;
            default:
                finish();
                break;

        }
    }

    /**
     * 根据用户所选图片决定mCropImageView 最小裁剪长度
     */
    private void setCropLength(Bitmap bitmap) {
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int screenHeight = ScreenUtils.getScreenHeight(this);
        int cropLength;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        if (bitmapWidth >= screenWidth && bitmapHeight >= screenHeight && (bitmapWidth - screenWidth) >= (bitmapHeight - screenHeight)) {
            cropLength = screenWidth * bitmapHeight / bitmapWidth;
        } else if (bitmapWidth >= screenWidth && bitmapHeight >= screenHeight && (bitmapWidth - screenWidth) < (bitmapHeight - screenHeight)) {
            cropLength = screenHeight * bitmapWidth / bitmapHeight;
        } else if (bitmapWidth >= screenWidth && bitmapHeight < screenHeight) {
            cropLength = screenWidth * bitmapHeight / bitmapWidth;
        } else if (bitmapWidth < screenWidth && bitmapHeight >= screenHeight) {
            cropLength = screenHeight * bitmapWidth / bitmapHeight;
        } else if (bitmapWidth < screenWidth && bitmapHeight < screenHeight && (screenWidth - bitmapWidth) >= (screenHeight - bitmapHeight)) {
            cropLength = screenHeight * bitmapWidth / bitmapHeight;
        } else if (bitmapWidth < screenWidth && bitmapHeight < screenHeight && (screenWidth - bitmapWidth) < (screenHeight - bitmapHeight)) {
            cropLength = screenWidth * bitmapHeight / bitmapWidth;
        } else {
            cropLength = 300;
        }
        // The minimum crop side never exceeds 300, matching the 300 pixel floor that the startCrop
        // methods enforce.
        cropLength = Math.min(300, cropLength);

        mCropImageView.setMiniCropLength(cropLength);
    }

    @BindViewById
    private LinearLayout ll_rotate;
    @BindViewById(id = "tv_choosetitle")
    private TextView tv_choosetitle = null;
    @BindViewById(id = "crop_root_view")
    private ViewGroup mCropRootView = null;
    @BindViewById(id = "crop_image_view")
    private CropImageView mCropImageView = null;

    private int mDefaultCount;

    private ArrayList<String> resultList = new ArrayList<String>();

    /**
     * showCameraIntent is set to MIN_VALUE before each launch. onResume runs again when the camera
     * or picker returns, and without this it would launch again. Value 1 opens the camera, 0 the
     * picker, 3 Facebook and 2 Instagram.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (showCameraIntent == 1) {
            showCameraIntent = Integer.MIN_VALUE;
            takePic();
        } else if (showCameraIntent == 0) {
            showCameraIntent = Integer.MIN_VALUE;
            showPicPicer();
        } else if (showCameraIntent == 3) {
            showCameraIntent = Integer.MIN_VALUE;
            showFbPic();
        } else if (showCameraIntent == 2) {
            showCameraIntent = Integer.MIN_VALUE;
            showInsPic();
        } else if (showCameraIntent != Integer.MIN_VALUE && !isPublishMomentsStatus) {

            showCameraIntent = Integer.MIN_VALUE;
            if (canDeletePhoto) {
                showSelectDialogWithDelete();
            } else {
                showSelectDialog();
            }
        }
    }

    @Override
    protected void onPause() {

        // Hides the edit dialog's keyboard before the activity goes into the background.
        if (mEditPhotoDialog != null) {
            mEditPhotoDialog.closeKeyBoard();
        }
        super.onPause();
    }

    /**
     * A single selection from the fragment goes straight to the File overload of startCrop. The
     * multi-selection callbacks below take no action.
     */
    @Override
    public void onSingleImageSelected(String path) {
        startCrop(new File(path));
    }

    @Override
    public void onImageSelected(String path) {
    }

    @Override
    public void onImageUnselected(String path) {
    }

    @Override
    public void onCameraShot(File imageFile) {
        startCrop(imageFile);
    }

    // 是否从相机打开
    public boolean isOnCamera() {
        return isCallSystem;
    }

    // 关闭相机
    public void consumeCamera() {
        isOnCamera = false;
    }

    /**
     * True after takePic, and false after showPicPicer, consumeCamera or finish. It chooses which
     * source the retry paths reopen.
     */
    private boolean isOnCamera = false;

    //是否正在裁剪
    private boolean isCropPhoto = false;

    /**
     * Returns false for a null or recycled bitmap and leaves the views untouched. Otherwise it
     * shows the crop screen and sets the minimum crop length before the bitmap. The choose title
     * appears only for types 1, 11 and 2.
     */
    private Boolean startHandleBitmap(Bitmap b) {
        boolean success = false;
        if (b != null && !b.isRecycled()) {
            success = true;
            mTitleContainer.setVisibility(View.VISIBLE);
            setCropLength(b);

            mCropRootView.setVisibility(View.VISIBLE);
            if (photoUploadType == 1
                    || photoUploadType == 11
                    || photoUploadType == 2) {
                tv_choosetitle.setVisibility(View.VISIBLE);
            } else {
                tv_choosetitle.setVisibility(View.GONE);
            }

            mCropImageView.setImageBitmap(b);
        }
        return success;
    }

    private void closeHandleBitmap() {
        mCropRootView.setVisibility(View.GONE);
    }

    // 快照不达标

    private void showAlertDialog() {
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.builder().setMsg(R.string.image_selector_small)
                .setPositiveButton(R.string.label_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (isOnCamera) {
                            takePic();
                        } else {
                            showPicPicer();
                        }
                    }
                })
                .setOnPressBackListener(new CustomAlertDialog.OnPressBackListener() {
                    @Override
                    public void onBack(Dialog d) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }

    /**
     * isCropPhoto is set before the view is filled and reset if startHandleBitmap refuses the
     * bitmap. Home therefore repicks only while a crop is actually on screen.
     */
    private void startCrop(File photoFile) {

        try {
            Bitmap scaledBitmap = BitmapUtil.scaleImage(ImageSelectorActivity.this, null, photoFile);
            if (scaledBitmap == null || scaledBitmap.getWidth() < 300 || scaledBitmap.getHeight() < 300) {
                showAlertDialog();
                return;
            }
            isCropPhoto = true;
            if (!startHandleBitmap(scaledBitmap)) {
                isCropPhoto = false;
            }
        } catch (IOException e) {
            isCropPhoto = false;
            mTitleContainer.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }

    /**
     * The Uri must resolve to an existing file, or the not-exist dialog offers a retry. Unlike the
     * File overload, this path does not set isCropPhoto. An IOException is only logged.
     */
    private void startCrop(Uri photoUri) {
        String path = BitmapUtil.getPath(mContext, photoUri);
        if (TextUtils.isEmpty(path)) {
            // 找不到path
            showPhotoNotExistDialog();
        } else {
            File photo = new File(path);
            if (!photo.exists()) {
                // 原图已不存在
                showPhotoNotExistDialog();
            } else {
                mTitleContainer.setVisibility(View.GONE);
                try {
                    Bitmap scaledBitmap = BitmapUtil.scaleImage(ImageSelectorActivity.this, photoUri, null);
                    if (scaledBitmap == null || scaledBitmap.getWidth() < 300 || scaledBitmap.getHeight() < 300) {
                        showAlertDialog();
                        return;
                    }
                    if (!startHandleBitmap(scaledBitmap)) {
                        showPhotoNotExistDialog();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        }

    }

    // 照片不存在

    private void showPhotoNotExistDialog() {
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.builder().setMsg(R.string.image_selector_not_exist)
                .setPositiveButton(R.string.label_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isOnCamera) {
                            takePic();
                        } else {
                            showPicPicer();
                        }
                    }
                }).setOnPressBackListener(new CustomAlertDialog.OnPressBackListener() {
            @Override
            public void onBack(Dialog dialog) {
                finish();
            }
        }).setCancelable(true).show();
    }

    /**
     * isCropPhoto is cleared on any of the three buttons. Select takes the cropped bitmap: type 89
     * posts it as CropedServiceEvent and closes, and other types upload directly or open the edit
     * dialog. Repick reopens the source, and rotate turns the image by 90 degrees.
     */
    @OnClickEvent(ids = {"crop_select", "crop_repick", "ll_rotate"})
    public void onCropClick(View v) {
        isCropPhoto = false;
        if (v.getId() == R.id.crop_select) {
            Bitmap bitmap = mCropImageView.getCroppedImage();

            if (photoUploadType == 89) {
                CropedServiceEvent event = new CropedServiceEvent();
                event.code = 89;
                event.cropedBitmap = bitmap;
                event.isActivity = false;
                EventUtils.post(event);

                finish();

                return;
            }
            if (noNeedDesc) {
                uploadWithoutEdit(bitmap);
            } else {
                showEditPhotoDialog(bitmap);
            }
        } else if (v.getId() == R.id.crop_repick) {
            repickedImage();
        } else if (v.getId() == R.id.ll_rotate) {
            mCropImageView.rotateImage(90);
        }
    }

    /**
     * The dialog object is built once, but its type, bitmap, limits and listeners are reapplied on
     * every call. The bitmap may be null when publishing moments. Cancelling the dialog closes the
     * activity, and show is skipped while the activity is finishing.
     */
    private void showEditPhotoDialog(Bitmap bitmap) {
        if (mEditPhotoDialog == null) {
            if (photoUploadType == 1
                    || photoUploadType == 11
                    || photoUploadType == 25) {
                mEditPhotoDialog = new EditPhotoDialog(this, this, 8, 8, fromBundle);
            } else if (photoUploadType == 9) {
                mEditPhotoDialog = new EditPhotoDialog(this, this, 8, 0, fromBundle);
            } else {
                mEditPhotoDialog = new EditPhotoDialog(this, this, fromBundle);
            }
        }
        // The upload type is reapplied on every call because an existing dialog is reused.
        mEditPhotoDialog.setUploadPhotoType(photoUploadType);
        if (mUploadPhotoFrom.equals("moment")) {
            mEditPhotoDialog.setSaveButtonText(R.string.label_post);
        }
        mEditPhotoDialog.fragmentManager = getSupportFragmentManager();
        mEditPhotoDialog.setBitmap(bitmap);
        mEditPhotoDialog.setLetterMaxCount(2000);
        mEditPhotoDialog.setCanEditPhoto(canEditPhoto);
        mEditPhotoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        mEditPhotoDialog.isPublishMomentsStatus(isPublishMomentsStatus);
        if (!isFinishing()) {
            mEditPhotoDialog.show();
        }

        // Type 25 with no bitmap opens the dialog for text entry, so the keyboard is raised.
        if (photoUploadType == 25 && bitmap == null) {
            showSoftKeyBoard();
        }

    }

    /**
     * Returns to whichever source produced the current picture, as tracked by isOnCamera.
     */
    private void repickedImage() {
        if (isOnCamera) {
            takePic();
        } else {
            showPicPicer();
        }
    }

    /**
     * Resets the camera flag on every way out, including the finish calls in event handlers.
     */
    @Override
    public void finish() {
        isOnCamera = false;
        super.finish();
    }

    /**
     * The toolbar itself is hidden, but it still serves as the anchor for the offline and
     * not-found popups.
     */
    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.back_button);
        mToolbar.setTitle(R.string.Choose_Preview);
        mToolbar.setVisibility(View.GONE);
    }

    /**
     * The reference is cleared only when the dialog was showing. A dialog that is not showing
     * stays referenced until the next assignment replaces it.
     */
    private void closeLoadingDialog() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.cancel();
                mLoadingDialog = null;
            }
        }
    }

    private long mRequestCode = 0;
    /**
     * Holds only the most recent upload call, which onDestroy cancels.
     */
    Call call1;

    /**
     * On success, the dialog and crop view are torn down and a PhotoUploadSuccessEvent is built.
     * The cached profile is updated for types 2, 1, 9 and 11 and saved. Then the success, approval
     * and avatar events are posted before finishing.
     */
    private void uploadPhoto(final int photoUploadType, String about, final Bitmap bitmap,@Nullable String categaryLuxure) {

        final Bitmap sendBitmap = bitmap;
        call1 = RestClient.uploadPhoto(photoUploadType, about, bitmap,categaryLuxure);

        call1.enqueue(new CustomCallBack<PicturesBean>() {

            @Override
            public void onSuccess(Call<PicturesBean> call, PicturesBean bean) {
                mTitleContainer.setVisibility(View.GONE);

                if (mEditPhotoDialog != null) {
                    mEditPhotoDialog.cancel();
                    mEditPhotoDialog = null;
                }

                // Removes every child of the crop view's parent. The field is then dropped, so the
                // crop screen cannot be used again in this instance.
                if (mCropImageView != null && mCropImageView.getParent() != null) {
                    ViewGroup viewGroup = (ViewGroup) mCropImageView.getParent();
                    viewGroup.removeAllViews();
                }
                mCropImageView = null;

                PhotoUploadSuccessEvent event = new PhotoUploadSuccessEvent();

                event.requestCode = mRequestCode;

                event.cropedBitmap = sendBitmap;
                event.picturesBean = bean;
                event.code = photoUploadType;
                event.uploadPhotoFrom = mUploadPhotoFrom;


                // A missing complete profile is created and attached first, so the per-type
                // inserts below have a target.
                UserProfileBean p = getUser_2().getComplete_profile_info();

                if (p == null) {
                    p = new UserProfileBean();
                    getUser_2().setComplete_profile_info(p);
                }

                // Type 2 is inserted at the head of the main pictures, and type 1 goes through
                // addPicturesStackFromMain. Type 9 is prepended to the LinkedList stored under key
                // "9" in the extra pictures, and type 11 to the private pictures. Other types
                // leave the profile unchanged.
                if (event.code == 2) {
                    getUser_2().getComplete_profile_info().addPictures(0, event.picturesBean.getPicture());
                } else if (event.code == 1) {
                    getUser_2().getComplete_profile_info().addPicturesStackFromMain(event.picturesBean.getPicture());

                } else if (event.code == 9) {

                    LinkedList changePrivate = (LinkedList) p.getExtra_pictures().get("9");

                    changePrivate.add(0, event.picturesBean.getPicture());

                } else if (event.code == 11) {
                    p.getPrivate_pictures().add(0, event.picturesBean.getPicture());
                }

                saveUser();

                EventUtils.post(event);
                // Types 25 and 89 post no ApprovalEvent. The tag depends on whether the caller
                // marked the upload as coming from the add-photo screen.
                if (event.code != 25 && event.code != 89) {
                    ApprovalEvent approvalEvent = new ApprovalEvent();
                    if (is_from_addphotoactivity) {
                        approvalEvent.setApprovalTag(ApprovalEvent.AddPotoActivityApproval);
                    } else {
                        approvalEvent.setApprovalTag(ApprovalEvent.MainActivityApproval);
                    }
                    EventUtils.post(approvalEvent);
                }
                // Type 2 always reports an avatar change. Type 1 does so only when the list holds
                // exactly one picture after the insert, for example the user's first photo.
                if (photoUploadType == 2 ||
                        (photoUploadType == 1
                                && getUser_2().getComplete_profile_info().getPictures() != null
                                && getUser_2().getComplete_profile_info().getPictures() != null
                                && getUser_2().getComplete_profile_info().getPictures().size() == 1)) {

                    EventUtils.post(new AvatarUpdatedEvent());
                }

                finish();

            }

            @Override
            public void onFinish(Call<PicturesBean> call) {
                super.onFinish(call);
                closeLoadingDialog();
            }

            // Shows the offline popup under the hidden toolbar. The spinner is left to onFinish.
            @Override
            public void onFailure(Call<PicturesBean> call, Throwable t) {
                super.onFailure(call, t);
                final SnackTopPopup p = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                p.showAsDropDown(mToolbar);
            }

            @Override
            public void onError(BaseBean base) {
                if (!TextUtils.isEmpty(base.getErrmsg())) {
                    ToastUtils.textToast(App.getInstance(), base.getErrmsg());
                } else if (base.getErrs() == null) {
                    ToastUtils.textToast(App.getInstance(), base.getErrmsg());
                } else if (base.getErrs().size() > 0) {
                    ToastUtils.textToast(App.getInstance(), ((ErrorBean) base.getErrs().get(0))
                            .getErrmsg());
                } else {
                    ToastUtils.textToast(App.getInstance(),
                            R.string.request_failed);
                }
            }


        });

    }

    /**
     * Cancels the pending upload before teardown, so its callbacks do not work on a destroyed
     * activity. EventBus is unregistered before the super call.
     */
    @Override
    protected void onDestroy() {
        if (call1 != null) {
            call1.cancel();
        }
        if (mEditPhotoDialog != null) {
            mEditPhotoDialog.dismiss();
        }
        EventUtils.unregisterEventBus(this);
        super.onDestroy();
    }

    /**
     * For moments, nothing is uploaded here. The bitmap, text and category go out in a
     * MomentsPublishEvent keyed by a random UUID, and the activity closes. Other sources show the
     * spinner and upload with the dialog's bitmap and category.
     */
    @Override
    public void onEditCompleted(Dialog dialog, String about) {
        EditPhotoDialog editPhotoDialog = (EditPhotoDialog) dialog;
        String lusuryCategory = editPhotoDialog.activityCategory;
        if (mUploadPhotoFrom.equals("moment")) {
            UUID uuid = UUID.randomUUID();
            String uniqueId = uuid.toString();
            EventUtils.post(new MomentsPublishEvent(uniqueId, photoUploadType, editPhotoDialog.getBitmap(),
                    about, lusuryCategory, momenttag));
            finish();
        } else {
            mLoadingDialog = ProgressDialogUtil.getCustomProgressDialog(this);
            mLoadingDialog.show();

            uploadPhoto(photoUploadType, about, editPhotoDialog.getBitmap(), lusuryCategory);

        }


    }

    /**
     * Type 3 opens the camera, 2 the picker, 1 Instagram and 0 Facebook. For type 25 the edit
     * dialog stays open while the new source is used.
     */
    @Override
    public void onEditPhoto(int type) {
        if (photoUploadType != 25) {
            mEditPhotoDialog.dismiss();
        }
        closeHandleBitmap();
        if (type == 3) {
            takePic();
        } else if (type == 2) {
            showPicPicer();
        } else if (type == 1) {
            showInsPic();
        } else if (type == 0) {
            showFbPic();
        }

    }

    /**
     * The spinner appears before the null check, so a null bitmap leaves it showing. The server is
     * asked first whether another upload is allowed, and only a result of "1" uploads, with an
     * empty description.
     */
    public void uploadWithoutEdit(final Bitmap bitmap) {
        mLoadingDialog = ProgressDialogUtil.getCustomProgressDialog(this);
        mLoadingDialog.show();
        if (bitmap != null) {
            RestClient.canUploadPhoto(photoUploadType).enqueue(new CustomCallBack<ResultBean>() {

                @Override
                public void onSuccess(Call<ResultBean> call, ResultBean bean) {
                    if ("1".equals(bean.getResult())) {
                        uploadPhoto(photoUploadType, "", bitmap,null);
                    } else {
                        ToastUtils.textToast(App.getInstance(),
                                R.string.image_selector_many);
                        closeLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Call<ResultBean> call, Throwable t) {
                    super.onFailure(call, t);
                    closeLoadingDialog();
                    final SnackTopPopup p = new SnackTopPopup(mActivity, getString(R.string.network_offline));
                    p.showAsDropDown(mToolbar);
                }

                @Override
                public void onError(BaseBean base) {
                    closeLoadingDialog();
                    if (base.getErrs() == null) {
                        ToastUtils.textToast(App.getInstance(), base.getErrmsg());
                    } else if (base.getErrs().size() > 0) {
                        ToastUtils.textToast(App.getInstance(), ((ErrorBean) base.getErrs()
                                .get(0)).getErrmsg());
                    } else {
                        ToastUtils.textToast(App.getInstance(),
                                R.string.request_failed);
                    }
                }

            });

        }
    }

    /**
     * Decodes twice: once for bounds only, then with a whole-number sample size that aims the long
     * side at 480 wide or 800 high. For example, 3000×2000 gives 3000/480 = 6, which BitmapFactory
     * rounds down to 4. A 2000×3000 image gives 3. A square image is not sampled. Unknown bounds
     * (-1) return null.
     */
    public static Bitmap getBitmapFormUri(Activity ac, Uri uri)
            throws FileNotFoundException, IOException {
        InputStream input = ac.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;// optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        if ((originalWidth == -1) || (originalHeight == -1))
            return null;
        // 图片分辨率以480x800为标准
        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        if (originalWidth > originalHeight && originalWidth > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (originalWidth / ww);
        } else if (originalWidth < originalHeight && originalHeight > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (originalHeight / hh);
        }
        if (be <= 0)
            be = 1;
        // 比例压缩
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = be;// 设置缩放比例
        bitmapOptions.inDither = true;// optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        input = ac.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();

        return compressImage(bitmap);// 再进行质量压缩
    }

    /**
     * Recompresses as JPEG at falling quality until the data is at most 100 KB by integer
     * division, then decodes it back into a Bitmap. The first pass inside the loop repeats quality
     * 100, and the lowest quality tried is 10. For example, 103000 bytes gives 103000/1024 = 100,
     * so it already passes.
     */
    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100 && options > 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩, 质量不能低于0

            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * Same routing as the crop select button, but for uncropped bitmaps. A null bitmap from a
     * failed download is passed on unchanged.
     */
    private void doNextWithNoCropped(Bitmap bitmap) {

        if (photoUploadType == 89) {
            CropedServiceEvent event = new CropedServiceEvent();
            event.code = 89;
            event.cropedBitmap = bitmap;

            event.isActivity = false;
            EventUtils.post(event);
            finish();
            return;
        }
        if (noNeedDesc) {
            uploadWithoutEdit(bitmap);
        } else {
            showEditPhotoDialog(bitmap);
        }
    }

    /**
     * Closes any Facebook or Instagram message popup. The activity then finishes unless it is type
     * 25 or 9 with MomentsOutTag 0, where the open edit dialog remains the user's screen.
     */
    private void judgeClose() {
        if (popupFacebookMesage != null) {
            if (popupFacebookMesage.isShowing()) {
                popupFacebookMesage.dismiss();
            }
        }
        if ((photoUploadType != 25 && photoUploadType != 9) || MomentsOutTag != 0) {
            finish();
        }
    }

    public void setMomentsOutTag(int MomentsOutTag) {
        this.MomentsOutTag = MomentsOutTag;
    }

    /**
     * Read from "EXTRA_MOMENTS_OUT" in initUI, or set through setMomentsOutTag. Any non-zero value
     * lets judgeClose finish types 25 and 9.
     */
    private int MomentsOutTag = 0;

}
