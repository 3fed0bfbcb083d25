/*
 * Shows the photo verification screen with a two-part styled note and a button that opens the
 * upload dialog in photo mode. EventBus registration happens in initUI through EventUtils and is
 * removed in onDestroy. A VerifyEvent of type 0 closes the screen. The menu overrides only defer
 * to the base class.
 */
package com.norrovel.dating.basic.profile.activity;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.event.VerifyEvent;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.UploadPhotoUtil;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

import org.greenrobot.eventbus.Subscribe;

@BindLayoutById(layoutId = "activity_photo_verify")
public class VerifyPhotoActivity extends ToolbarActivity implements IntentExtraDataKeyConfig {

    @BindViewById
    private TextView tvNote;

    // MenuItem
    private MenuItem moreMenu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void getExtraData() {
    }

    @Override
    protected void initTopBar() {
        // 如果设置了navigationIcon的话，可以通过onTouch来处理图片着色
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);

        // Tints the back icon while pressed. Returning false keeps the toolbar's own click
        // handling.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (null != mToolbar && null != mToolbar.getNavigationIcon()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 设置Toolbar Navigation的图片滤镜，按下状态
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme_disable),
                                    android.graphics.PorterDuff.Mode.SRC_IN);
                            break;
                        case MotionEvent.ACTION_UP:
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme),
                                    PorterDuff.Mode.SRC_IN);
                            break;
                        default:
                            break;
                    }
                }

                return false;
            }
        });

        setCenterTitle(R.string.label_verify_photo);
    }

    @Override
    protected void initUI() {
        // Renders the note title and its body as one styled string in tvNote.
        showNote(tvNote,
                ViewUtils.getString(R.string.verify_photo_note),
                ViewUtils.getString(R.string.verify_photo_note_content));

        EventUtils.registerEventBus(this);
    }

    @Override
    @OnClickEvent(ids = "btnVerifyPhoto")
    public void onClick(View v) {
        if (null == mContext || ViewUtils.isFastClick()) {
            return;
        }

        Bundle bundle = new Bundle();
        // Unlike VerifyActivity, the bundle here is fixed: verify_type 0 and is_verify_photo true,
        // whatever state the screen is in.
        bundle.putInt("ImageSelectorCallFrom", 100);

        // 1表示认证收入信息，否则认证身份信息
        bundle.putInt("verify_type", 0);

        // 是否验证过照片
        bundle.putBoolean("is_verify_photo", true);

        // 调用上传头像选择弹框
        UploadPhotoUtil.showUploadPhotoDialog(mContext, bundle);
    }

    @Subscribe
    public void onVerifySuccess(VerifyEvent event) {
        if (event != null) {
            // 认证头像成功
            if (event.type == 0) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Any exception from unregistering is swallowed, so super.onDestroy() still runs.
        try {
            EventUtils.unregisterEventBus(this);
        } catch (Exception e) {
            // 忽略解绑失败
        }

        super.onDestroy();
    }

    /**
     * Joins note and text with a space. The span for note runs from its index to index plus
     * length; for example, a 5-character note gives start 0 and end 5, because previewText begins
     * with note. A second span starts at end and covers text.length() characters.
     */
    private void showNote(TextView contentView, String note, String text) {
        String previewText = note + " " + text;
        SpannableString spannableInfo = new SpannableString(previewText);

        int start = previewText.indexOf(note);
        int end = previewText.indexOf(note) + note.length();

        // 设置标题为sans-serif-medium字体格式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // sans-serif-medium is used from Lollipop on, and plain sans-serif on older versions.
            spannableInfo.setSpan(new TypefaceSpan("sans-serif-medium"), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableInfo.setSpan(new TypefaceSpan("sans-serif"), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 标题前景色
        spannableInfo.setSpan(new ForegroundColorSpan(ViewUtils.getColor(R.color.beautiful_edit_text_content_text_color)), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 内容前景色
        spannableInfo.setSpan(new ForegroundColorSpan(ViewUtils.getColor(R.color.text_verify)), end, end + text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentView.setText(spannableInfo);
    }
}
