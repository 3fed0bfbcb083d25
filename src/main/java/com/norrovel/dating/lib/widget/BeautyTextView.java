package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * A settings row: a title on the left, the chosen value on the right and an arrow. Taps go to
 * the row itself. Before a value is chosen the row shows the placeholder given as btvContent.
 */
public class BeautyTextView extends LinearLayout {

    /** a row with another row below it */
    public static final int BACKGROUND_MIDDLE = 3;
    /** the last row of a group, or a row that stands alone */
    public static final int BACKGROUND_BOTTOM = 4;
    /** the first row of a group */
    public static final int BACKGROUND_TOP = 5;

    protected TextView tvTitle;
    protected TextView tvContent;
    protected ImageView ivGold;
    protected ImageView ivArrow;
    protected View vDivider;

    /**
     * The placeholder stays null when btvContent is not given, and noContent then shows "".
     */
    private String placeholder;
    /**
     * This holds the layout's choice. setEnableClick can hide the arrow, but it never shows the
     * arrow while this is false.
     */
    private boolean showArrow;

    public BeautyTextView(Context context) {
        this(context, null);
    }

    public BeautyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_beauty_text, this, true);
        tvTitle = (TextView) findViewById(R.id.tvBeautyTitle);
        tvContent = (TextView) findViewById(R.id.tvBeautyContent);
        ivGold = (ImageView) findViewById(R.id.ivBeautyGold);
        ivArrow = (ImageView) findViewById(R.id.ivBeautyArrow);
        vDivider = findViewById(R.id.vBeautyDivider);

        int backgroundType = BACKGROUND_MIDDLE;
        showArrow = true;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BeautyTextView);
            tvTitle.setText(a.getString(R.styleable.BeautyTextView_btvTitle));
            placeholder = a.getString(R.styleable.BeautyTextView_btvContent);
            backgroundType = a.getInt(R.styleable.BeautyTextView_btvBackgroundType, BACKGROUND_MIDDLE);
            showArrow = a.getBoolean(R.styleable.BeautyTextView_btvShowArrow, true);
            a.recycle();
        }
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.textbox_background);
        }
        ivArrow.setVisibility(showArrow ? VISIBLE : GONE);
        setBackgroundType(backgroundType);
        // Every row starts out showing its placeholder in the hint colour.
        noContent();
    }

    /**
     * Shows content as the row's value; with isNone it is drawn as a placeholder.
     *
     * @return true when the row holds no real value
     */
    public boolean showContent(String content, boolean isNone) {
        tvContent.setText(content);
        tvContent.setTextColor(ContextCompat.getColor(getContext(),
                isNone ? R.color.widget_hint_text : R.color.widget_content_text));
        // This is also true for an empty value passed as real: showContent("", false) returns
        // true.
        return isNone || TextUtils.isEmpty(content);
    }

    /**
     * As showContent(content, isNone), on a single line when singleLine is set.
     */
    public boolean showContent(String content, boolean isNone, boolean singleLine) {
        setSingleLine(singleLine);
        return showContent(content, isNone);
    }

    /**
     * Puts the placeholder back.
     *
     * @return always true: the row now holds no value
     */
    public boolean noContent() {
        showContent(placeholder == null ? "" : placeholder, true);
        return true;
    }

    public void resetContent() {
        noContent();
    }

    public void setSingleLine(boolean singleLine) {
        tvContent.setSingleLine(singleLine);
        // Turning single line off leaves in place any END ellipsize set by an earlier call.
        if (singleLine) {
            tvContent.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * colorRes is a resource id, not a colour value, and ContextCompat resolves it against the
     * context.
     */
    public void setTitleColor(int colorRes) {
        tvTitle.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setContentColor(int colorRes) {
        tvContent.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * Turns taps on the row on or off; a row that cannot be tapped hides its arrow.
     */
    public void setEnableClick(boolean enable) {
        setEnabled(enable);
        ivArrow.setVisibility(enable && showArrow ? VISIBLE : GONE);
    }

    /**
     * For rows kept for gold members: the row still takes taps (so the caller can offer an
     * upgrade), shows its arrow only when enabled and the gold mark when showGold is set.
     */
    public void setEnableClick(boolean enable, boolean showGold) {
        // The row stays enabled whatever enable says, so a locked row still gets taps.
        setEnabled(true);
        ivArrow.setVisibility(enable && showArrow ? VISIBLE : GONE);
        ivGold.setVisibility(showGold ? VISIBLE : GONE);
    }

    public void setShowGold(boolean showGold) {
        ivGold.setVisibility(showGold ? VISIBLE : GONE);
    }

    /**
     * The divider under the row shows for the top and middle rows of a group, not for the last.
     */
    public void setBackgroundType(int type) {
        // Every type other than BACKGROUND_BOTTOM shows the divider, unknown values included.
        vDivider.setVisibility(type == BACKGROUND_BOTTOM ? GONE : VISIBLE);
    }
}
