/*
 * Collects a feedback text and an optional picked image, then sends both with
 * RestClient.feedbackSuggestion. The image comes from an ACTION_GET_CONTENT pick. decodePhoto
 * decodes and scales it, and it is kept in mPhoto. showPhoto shows either the add-photo text or
 * the preview, depending on whether mPhoto is set. The host activity must implement
 * OnPageChangeListener, because a successful send calls its back(). The request is kept in mCall
 * so that onDestroy can cancel it.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.settings.listener.OnPageChangeListener;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

import java.io.IOException;
import java.io.InputStream;

import retrofit2.Call;

/**
 * Feedback to the team: a text, optionally a photo from the gallery, and Send. A sent feedback
 * returns to the previous settings page.
 */
public class FeedbackFragment extends BaseFragment {

    /**
     * Matched in onActivityResult to pick out this page's image request.
     */
    private static final int REQUEST_PICK_PHOTO = 0x601;
    /**
     * Longest side of the attached photo, in pixels.
     */
    private static final int MAX_PHOTO_SIZE = 1280;

    @BindViewById
    private EditText etFeedback;
    @BindViewById
    private ImageView ivFeedbackPhoto;
    @BindViewById
    private TextView tvAddPhoto;
    @BindViewById
    private Button btnSendFeedback;

    private OnPageChangeListener mListener;
    private Bitmap mPhoto;
    private Call<BaseBean> mCall;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast throws when the host does not implement the interface; it is rethrown with
            // the host's name so the cause is easy to see.
            mListener = (OnPageChangeListener) context;
        } catch (Exception e) {
            throw new RuntimeException(context.toString() + " must implement OnPageChangeListener");
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_feedback, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // mPhoto can already be set if the view is rebuilt while the fragment lives on, so the
        // preview is restored here; with no photo, only the add-photo text shows.
        showPhoto();
    }

    @OnClickEvent(ids = {"tvAddPhoto", "ivFeedbackPhoto", "btnSendFeedback"})
    public void onClickEvent(View view) {
        // Does nothing when detached from the activity or on a too-quick repeated tap.
        if (mActivity == null || ViewUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.tvAddPhoto) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any image type is accepted; the result comes back through onActivityResult with
            // REQUEST_PICK_PHOTO.
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_PHOTO);
        } else if (id == R.id.ivFeedbackPhoto) {
            // A tap on the attached photo takes it off again.
            mPhoto = null;
            showPhoto();
        } else if (id == R.id.btnSendFeedback) {
            send();
        }
    }

    private void showPhoto() {
        ivFeedbackPhoto.setImageBitmap(mPhoto);
        ivFeedbackPhoto.setVisibility(mPhoto == null ? View.GONE : View.VISIBLE);
        tvAddPhoto.setVisibility(mPhoto == null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, cancelled picks and results without a URI are ignored, and any attached
        // photo stays.
        if (requestCode != REQUEST_PICK_PHOTO || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null || mActivity == null) {
            return;
        }
        Bitmap photo = decodePhoto(data.getData());
        if (photo == null) {
            ToastUtils.textToast(mContext, R.string.tips_feedback_photo_failed);
            return;
        }
        mPhoto = photo;
        showPhoto();
    }

    /**
     * Reads the picked image scaled down by a power of two until its longest side fits
     * MAX_PHOTO_SIZE; null when it cannot be read.
     */
    private Bitmap decodePhoto(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // This first pass reads only the image size and does not allocate pixels.
            bounds.inJustDecodeBounds = true;
            InputStream in = mContext.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, bounds);
            // The stream has been read to its end, so it is opened again for the real decode.
            in.close();
            int sampleSize = 1;
            // Integer division is used. For a 4000x3000 image: 4000/1 = 4000, 4000/2 = 2000,
            // 4000/4 = 1000, which is at most 1280, so sampleSize is 4 and the result is about
            // 1000x750.
            while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_PHOTO_SIZE) {
                sampleSize *= 2;
            }
            // A new Options object, so inJustDecodeBounds is false and this time the pixels are
            // decoded.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = mContext.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            // A missing file or a denied permission counts as an unreadable photo, and the caller
            // shows its failure toast.
            return null;
        }
    }

    private void send() {
        // The text is trimmed first, so text made only of whitespace counts as empty and is
        // refused.
        String content = etFeedback.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.textToast(mContext, R.string.tips_feedback_empty);
            return;
        }
        closeKeyBoard();
        // Disabled with a progress dialog shown; onFinish below closes the dialog and enables the
        // button again.
        btnSendFeedback.setEnabled(false);
        final CustomProgressDialog loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mActivity);
        loadingDialog.show();
        // Passes the current mPhoto, which is null when no photo is attached.
        mCall = RestClient.feedbackSuggestion(content, mPhoto);
        mCall.enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                if (mActivity == null) {
                    return;
                }
                ToastUtils.textToast(mContext, R.string.tips_feedback_sent);
                // After a successful send, the host's back() leaves this page.
                mListener.back();
            }

            @Override
            public void onError(BaseBean errorBean) {
                if (mActivity != null) {
                    // The server's message is shown first; when it is empty, the generic failure
                    // text is used.
                    showErrorPrompt(TextUtils.isEmpty(errorBean.getErrmsg())
                            ? getString(R.string.tips_feedback_failed) : errorBean.getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                super.onFailure(call, t);
                // A cancelled call comes from onDestroy and is not reported to the user.
                if (mActivity != null && !call.isCanceled()) {
                    showErrorPrompt(getString(R.string.network_offline));
                }
            }

            @Override
            public void onFinish(Call<BaseBean> call) {
                super.onFinish(call);
                loadingDialog.dismiss();
                // The field is checked before use because the answer can arrive after the page has
                // started to close.
                if (btnSendFeedback != null) {
                    btnSendFeedback.setEnabled(true);
                }
            }
        });
    }

    private void closeKeyBoard() {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).closeKeyBoard();
        }
    }

    @Override
    public void onDestroy() {
        // Stops a send that is still running; its onFailure then sees isCanceled and shows
        // nothing.
        if (mCall != null) {
            mCall.cancel();
        }
        super.onDestroy();
    }
}
