package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * A profile text section: a title with an edit mark, and the text below. On one's own profile
 * the edit mark shows (setEditAble); tapping the item is handled by its click listener.
 */
public class BeautifulEditItem extends LinearLayout {

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvLabel;
    private ImageView ivEdit;
    private ImageView ivArrow;

    public BeautifulEditItem(Context context) {
        this(context, null);
    }

    public BeautifulEditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this fills the row from the layout, and the lookups below expect these ids
        // in that layout.
        LayoutInflater.from(context).inflate(R.layout.view_beautiful_edit_item, this, true);
        tvTitle = (TextView) findViewById(R.id.tvEditItemTitle);
        tvContent = (TextView) findViewById(R.id.tvEditItemContent);
        tvLabel = (TextView) findViewById(R.id.tvEditItemLabel);
        ivEdit = (ImageView) findViewById(R.id.ivEditItemEdit);
        ivArrow = (ImageView) findViewById(R.id.ivEditItemArrow);
        // A row made in code has no attrs, so its title and hint stay empty until setTitle and
        // setHint are called.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BeautifulEditItem);
            tvTitle.setText(a.getString(R.styleable.BeautifulEditItem_beiTitle));
            tvContent.setHint(a.getString(R.styleable.BeautifulEditItem_beiHint));
            a.recycle();
        }
        // The 16dp default applies only when the layout gives no left and no top padding. At
        // density 2.0 that is 32 px on every side.
        if (getPaddingLeft() == 0 && getPaddingTop() == 0) {
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
        }
        // A background given in the layout wins over the default box.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.textbox_background);
        }
    }

    public void setTitle(int resId) {
        tvTitle.setText(resId);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    /**
     * Text shown while the item is empty.
     */
    public void setHint(int resId) {
        tvContent.setHint(resId);
    }

    /**
     * Shows the edit mark when the item can be edited.
     */
    public void setEditAble(boolean editAble) {
        ivEdit.setVisibility(editAble ? VISIBLE : GONE);
    }

    public void showOrHideArrow(boolean show) {
        ivArrow.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * A short label beside the title, e.g. the number of answers; empty hides it.
     */
    public void setLabelWords(String words) {
        tvLabel.setText(words);
        // Both null and "" hide the label.
        tvLabel.setVisibility(words == null || words.length() == 0 ? GONE : VISIBLE);
    }
}
