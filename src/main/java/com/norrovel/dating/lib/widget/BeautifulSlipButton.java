package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * A settings row with a title and an on/off switch. Every change of the switch, by a tap or by
 * updateSwichState, is reported to OnSwitchExtendListener. When the switch cannot be slid (see
 * setSlipAble and setEnableClick) a tap goes to the row's own click listener instead.
 */
public class BeautifulSlipButton extends LinearLayout {

    private TextView tvTitle;
    private SwitchCompat mSwitch;
    private View vDivider;

    private OnSwitchExtendListener mListener;
    /**
     * Both flags start true, so a new row lets a tap slide its switch.
     */
    private boolean isSlipAble = true;
    private boolean isEnableClick = true;
    private boolean isAnimationEnabled = true;

    public interface OnSwitchExtendListener {
        void onSwitchExtend(boolean isSwitchOn);
    }

    public BeautifulSlipButton(Context context) {
        this(context, null);
    }

    public BeautifulSlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_beautiful_slip_button, this, true);
        tvTitle = (TextView) findViewById(R.id.tvSlipTitle);
        mSwitch = (SwitchCompat) findViewById(R.id.scSlipSwitch);
        vDivider = findViewById(R.id.vSlipDivider);

        // Without attrs the row counts as a middle row, so its divider shows.
        int backgroundType = BeautyTextView.BACKGROUND_MIDDLE;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BeautifulSlipButton);
            tvTitle.setText(a.getString(R.styleable.BeautifulSlipButton_bsbTitle));
            backgroundType = a.getInt(R.styleable.BeautifulSlipButton_bsbBackgroundType, backgroundType);
            // This is set before the change listener is attached below, so the starting state is
            // never reported.
            mSwitch.setChecked(a.getBoolean(R.styleable.BeautifulSlipButton_bsbSwitchOn, false));
            a.recycle();
        }
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.textbox_background);
        }
        // The type only decides the divider; the background drawable is the same for every type.
        setBackgroundType(backgroundType);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mListener != null) {
                    mListener.onSwitchExtend(isChecked);
                }
            }
        });
    }

    public void setOnSwitchExtentListener(OnSwitchExtendListener listener) {
        this.mListener = listener;
    }

    /**
     * Sets the switch; the listener hears of it when the state changes.
     */
    public void updateSwichState(boolean isSwitchOn) {
        // setChecked reports to the listener only when the new value differs from the current one.
        mSwitch.setChecked(isSwitchOn);
        if (!isAnimationEnabled) {
            // ends the thumb animation at once
            mSwitch.jumpDrawablesToCurrentState();
        }
    }

    public void setSwichStateEnableAnimation(boolean enable) {
        this.isAnimationEnabled = enable;
    }

    /**
     * Whether a tap may slide the switch; when not, the tap reaches the row's click listener.
     */
    public void setSlipAble(boolean slipAble) {
        this.isSlipAble = slipAble;
    }

    /**
     * Whether the switch takes taps at all; a switch that does not is greyed out.
     */
    public void setEnableClick(boolean enable) {
        this.isEnableClick = enable;
        // A disabled switch is drawn greyed out and ignores taps by itself.
        mSwitch.setEnabled(enable);
    }

    /**
     * Taking the touch here sends it to this row's own onTouchEvent. This also covers a row that
     * may not slip while its switch stays enabled.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A switch that may not slide gets no touch at all; the row takes it
        if (!isSlipAble || !isEnableClick) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The divider under the row shows for the top and middle rows of a group, not for the last.
     */
    public void setBackgroundType(int type) {
        vDivider.setVisibility(type == BeautyTextView.BACKGROUND_BOTTOM ? GONE : VISIBLE);
    }

    /**
     * First row of a group: another row follows below.
     */
    public void setBackgroundTop() {
        setBackgroundType(BeautyTextView.BACKGROUND_TOP);
    }

    /**
     * The plain background of a row standing alone.
     */
    public void setBackgroundDefault() {
        // This also resets the drawable, whereas setBackgroundType only hides or shows the
        // divider.
        setBackgroundResource(R.drawable.textbox_background);
        setBackgroundType(BeautyTextView.BACKGROUND_BOTTOM);
    }
}
