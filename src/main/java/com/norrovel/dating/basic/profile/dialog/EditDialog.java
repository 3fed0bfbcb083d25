/*
 * A full-screen dialog for editing one piece of text. On creation it colours the status bar,
 * inflates its layout and injects its views. It keeps the done button enabled only while the field
 * holds non-blank text. Callers set the title, hint, starting content and length limit, attach the
 * done action with setOKOnClickListener and read the trimmed result with getContent. The back key
 * and the back icon both hide the soft keyboard before cancelling.
 */
package com.norrovel.dating.basic.profile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.githang.statusbar.StatusBarCompat;

public class EditDialog extends Dialog {
    @BindViewById
    private TextView tvTitle;
    @BindViewById
    private Button btnDone;
    @BindViewById
    public EditText etContent;
    @BindViewById
    public View action_bar;

    public EditDialog(Context context) {
        this(context, R.style.fullscreen_dialog);
    }

    public EditDialog(Context context, int style) {
        super(context, style);
        // On M and later the status bar takes the toolbar background colour, and on earlier
        // versions it takes black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusBarColor = ViewUtils.getColor(R.color.theme_tool_bar_bg);
            StatusBarCompat.setStatusBarColor(getWindow(), statusBarColor, true);
        } else {
            int statusBarColor = ViewUtils.getColor(R.color.black);
            StatusBarCompat.setStatusBarColor(getWindow(), statusBarColor, true);
        }
        initView(context);
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_view, null);
        this.setContentView(contentView);
        // Injection fills the @BindViewById fields from contentView and wires the @OnClickEvent
        // handler, so it must run before any of those fields is touched below.
        MasonViewUtils.getInstance(context).inject(this, contentView);
        tvTitle.setText(R.string.EDIT_PROFILE);
        etContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Because of the trim, whitespace-only text such as "   " counts as empty and
                // disables the button.
                if (s.toString().trim().length() > 0)
                    btnDone.setEnabled(true);
                else
                    btnDone.setEnabled(false);
            }
        });
        etContent.setFocusable(true);
        etContent.setFocusableInTouchMode(true);
        etContent.requestFocus();
        // The button starts disabled because the watcher only reacts to later edits, not to the
        // empty initial state.
        btnDone.setEnabled(false);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void setTitle(int resId) {
        tvTitle.setText(resId);
    }

    public void setHint(String hintString) {
        etContent.setHint(hintString);
    }

    public void setHint(int resId) {
        etContent.setHint(resId);
    }

    /**
     * This enables the button from the untrimmed length, but setText below fires afterTextChanged,
     * which reapplies the trimmed rule, so "  " ends up disabled.
     */
    public void setContent(String content) {
        if (content.length() > 0) {
            btnDone.setEnabled(true);
        } else {
            btnDone.setEnabled(false);
        }
        etContent.setText(content);
        // Puts the cursor after the last character so typing continues the existing text.
        etContent.setSelection(content.length());
    }

    public void setContent(int resId) {
        setContent(getContext().getString(resId));
    }

    /**
     * Leading and trailing spaces are stripped, so "  Bob " comes back as "Bob".
     */
    public String getContent() {
        return etContent.getText().toString().trim();
    }

    public void setOKOnClickListener(View.OnClickListener listener) {
        btnDone.setOnClickListener(listener);
    }

    @Override
    public void cancel() {
        // The keyboard is hidden before the window goes away so it is not left showing over the
        // screen underneath.
        ScreenUtils.hideSoftKeyboardIfShow(this);
        super.cancel();
    }

    public void setLetterMaxCount(int maxCount) {
        // This replaces any filters already on the field with a single length cap, so maxCount 20
        // stops input at 20 characters.
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back() first, and the event is still passed to the base Dialog
        // afterwards.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClickEvent(ids = {"ivBack", "btnDone"})
    public void onClickEvent(View v) {
        // Only ivBack triggers an action in this handler.
        if (v.getId() == R.id.ivBack) {
            back();
        }
    }

    private void back() {
        ScreenUtils.hideSoftKeyboardIfShow(this);
        cancel();
    }

    /**
     * Returns the injected action_bar view so callers can adjust the header.
     */
    public View getDilogHead() {
        return action_bar;
    }
}
