/*
 * Wraps one EditText inflated from view_beauty_edit_text and copies the layout's hint and input
 * type onto it. Its text, IME options and editor actions are passed through thin delegating
 * methods. A TextWatcher attached once in the constructor relays each edit to the single
 * onTextChangedListener slot, which a later setter replaces. Subclasses reach mEditText directly
 * and may override its input type after this constructor has run.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * A settings input row around one EditText. The layout may give android:hint and
 * android:inputType, which go to the inner EditText.
 */
public class BeautyEditText extends LinearLayout {

    /**
     * Protected so that subclasses such as the email row can change the field's settings once the
     * constructor has inflated it.
     */
    protected EditText mEditText;
    /**
     * Only one listener is held: setOnTextChangedListener replaces it, and null stops the relay.
     */
    private onTextChangedListener mOnTextChangedListener;

    /**
     * Told after every change of the text.
     */
    public interface onTextChangedListener {
        void onTextChanged();
    }

    public BeautyEditText(Context context) {
        this(context, null);
    }

    public BeautyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_beauty_edit_text, this, true);
        mEditText = (EditText) findViewById(R.id.etBeautyInput);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BeautyEditText);
            mEditText.setHint(a.getString(R.styleable.BeautyEditText_android_hint));
            // TYPE_NULL is the fallback when the layout gives no inputType, and the check then
            // leaves the inflated field's own input type in place.
            int inputType = a.getInt(R.styleable.BeautyEditText_android_inputType, InputType.TYPE_NULL);
            if (inputType != InputType.TYPE_NULL) {
                mEditText.setInputType(inputType);
            }
            a.recycle();
        }
        if (getBackground() == null) {
            // Only a row that gets no background from its layout receives the default textbox
            // background.
            setBackgroundResource(R.drawable.textbox_background);
        }
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener gets no text and reads the current value through getText or
                // getContent. It fires for setText calls made in code as well as for typing.
                if (mOnTextChangedListener != null) {
                    mOnTextChangedListener.onTextChanged();
                }
            }
        });
    }

    public EditText getEditText() {
        return mEditText;
    }

    public Editable getText() {
        return mEditText.getText();
    }

    /**
     * Sets the text and puts the cursor at its end.
     */
    public void setText(CharSequence text) {
        mEditText.setText(text);
        // The length is read back from the field after the text is set, so setting "abc" puts the
        // cursor at index 3.
        mEditText.setSelection(mEditText.getText().length());
    }

    /**
     * The text without leading or trailing spaces.
     */
    public String getContent() {
        // For "  ab  " this returns "ab"; a field holding only spaces returns an empty string.
        return mEditText.getText().toString().trim();
    }

    public void setOnTextChangedListener(onTextChangedListener listener) {
        this.mOnTextChangedListener = listener;
    }

    public void setEditViewIMOption(int imeOptions) {
        mEditText.setImeOptions(imeOptions);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        mEditText.setOnEditorActionListener(listener);
    }
}
