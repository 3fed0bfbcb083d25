/*
 * Previews a local image before it is sent. getExtraData reads the path, and initUI checks that
 * the file exists and compresses it with Luban behind a progress dialog; on success path is
 * replaced by the compressed file and showImage renders it. showImage sizes the decode to the
 * screen, applies EXIF rotation and labels the checkbox with the compressed size. The send menu
 * item returns the current path and the checkbox state with RESULT_OK. On a compression error only
 * the dialog is dismissed, so no image is shown and path keeps the original file.
 */
package com.norrovel.dating.message.singlechat.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.message.R;

import java.io.File;
import java.io.IOException;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@BindLayoutById(layoutId = "activity_image_preview")
public class ImagePreviewActivity extends ToolbarActivity {
    @BindViewById
    private ImageView ivPreview;

    @BindViewById
    private CheckBox cbSendOriginalImage;

    private ProgressDialog progressDialog;
    private String path;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();

        if (id == R.id.action_send) {
            Intent intent = new Intent();
            // After a successful compression this is the compressed file's path; otherwise it is
            // still the path from the intent.
            intent.putExtra("path", path);
            intent.putExtra("cbSendOriginalImage", cbSendOriginalImage.isChecked());
            setResult(RESULT_OK, intent);
            finish();
            result = true;
        } else {
            // Any other item, such as the toolbar home button, is passed to the base class.
            result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }

    @Override
    protected void getExtraData() {
        path = getIntent().getStringExtra("path");
    }

    @Override
    protected void initTopBar() {
        mToolbar.setTitle("");
        // 设置标题
        setCenterTitle(R.string.label_image_preview);
        // 设置Toolbar
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mToolbar != null && mToolbar.getNavigationIcon() != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 设置返回箭头按钮颜色
                            mToolbar.getNavigationIcon().setColorFilter(ContextCompat
                                    .getColor(mContext, R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
                            break;

                        case MotionEvent.ACTION_UP:
                            // 设置返回箭头按钮颜色
                            mToolbar.getNavigationIcon().setColorFilter(ContextCompat
                                    .getColor(mContext, R.color.text_theme), PorterDuff.Mode.SRC_IN);
                            break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void initUI() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(ViewUtils.getString(R.string.loading));

        File imageFile = new File(path);
        // A missing file shows a toast and closes the screen, and the else branch keeps
        // compression from starting on it.
        if (!imageFile.exists()) {
            ToastUtils.textToast(R.string.pictures_not_find);
            finish();
        } else {
            Luban.get(this)
                    .load(imageFile)
                    .putGear(3)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            progressDialog.show();
                        }

                        @Override
                        public void onSuccess(File file) {
                            // path is replaced before showImage runs, because showImage and the
                            // send action both read this field.
                            path = file.getPath();
                            showImage();
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                        }
                    }).launch();
        }
    }

    private void showImage() {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            // A missing or empty compressed file closes the screen without showing anything.
            if (!file.exists() || file.length() <= 0) {
                finish();
            } else {
                // Example: a 2,500,000-byte file is labelled with "2M".
                cbSendOriginalImage.setText(getString(R.string.btn_send_original_image) + "(" + getFileSize(file.length()) + ")");

                BitmapFactory.Options options = new BitmapFactory.Options();
                int inSampleSize = 1;
                int reqHeight, reqWidth;
                // This first decode only fills in outWidth and outHeight without allocating
                // pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                int height = options.outHeight;
                int width = options.outWidth;
                //图片的宽度比高度大，以宽度为基准
                if (width > height) {
                    //以屏幕宽度作为显示宽度
                    reqWidth = getWindowManager().getDefaultDisplay().getWidth();
                    //计算显示图片控件的高度
                    reqHeight = (reqWidth * height) / width;
                } else {
                    //图片的高度比宽度大，以高度为基准
                    //以屏幕高度作为显示高度
                    reqHeight = getWindowManager().getDefaultDisplay().getHeight();
                    //计算显示图片控件的宽度
                    reqWidth = (reqHeight * width) / height;
                }
                // Continuing the example: halves 2000 and 1500 both exceed 1080 and 810 at
                // inSampleSize 1, so it doubles to 2; then 1500/2 = 750 is not above 810, so the
                // loop stops at 2 and the decode is about 2000x1500.
                if (height > reqHeight || width > reqWidth) {
                    // 图片实际宽和高的一半
                    final int halfHeight = height / 2;
                    final int halfWidth = width / 2;

                    // 计算缩放比例，该值是2的整数次幂
                    while ((halfHeight / inSampleSize) > reqHeight
                            && (halfWidth / inSampleSize) > reqWidth) {
                        inSampleSize *= 2;
                    }
                }

                try {
                    options.inSampleSize = inSampleSize;
                    options.inJustDecodeBounds = false;
                    //把decode到的图片也要按你的定义的宽和高再做一个等比缩放
                    Matrix mat = new Matrix();
                    // Continuing the example: scaleX = 1080/(4000/2) = 0.54 and scaleY =
                    // 810/(3000/2) = 0.54, so the sampled bitmap is scaled to exactly the required
                    // size. Both use integer division of the original size.
                    float scaleX = (float) reqWidth / (width / inSampleSize);
                    float scaleY = (float) reqHeight / (height / inSampleSize);
                    mat.postScale(scaleX, scaleY);

                    Bitmap bitmap = BitmapFactory.decodeFile(path, options);

                    ExifInterface exif = new ExifInterface(path);
                    // An image without an orientation tag reads as ORIENTATION_NORMAL and gets no
                    // rotation.
                    int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    // Only the 90 and 180 degree tags add a rotation; every other value leaves the
                    // image as decoded.
                    switch (ori) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            mat.postRotate(90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            mat.postRotate(180);
                            break;
                        default:
                            break;
                    }

                    // The matrix applies both the scale and the rotation in one new bitmap, with
                    // filtering turned on.
                    ivPreview.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true));
                } catch (IOException e) {
                    ToastUtils.textToast(R.string.tips_image_load_error);
                }
            }
        }
    }

    /**
     * Sizes are truncated, not rounded: 1023 gives "1023B", 1536 gives "1K", and 1,572,864 gives
     * "1M".
     */
    private String getFileSize(long size) {
        StringBuilder strSize = new StringBuilder();
        if (size < 1024) {
            strSize.append(size).append("B");
        } else if (size < 1024 * 1024) {
            long kSize = size / 1024;
            strSize.append(kSize).append("K");
        } else {
            long mSize = (size / 1024) / 1024;
            strSize.append(mSize).append("M");
        }

        return strSize.toString();
    }
}
