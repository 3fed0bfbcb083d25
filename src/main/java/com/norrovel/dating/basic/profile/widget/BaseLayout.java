/*
 * Base for profile sections that inflate their own content view, bind its child views, and read a
 * profileType attribute to decide whether the profile is the viewer's own. The constructor
 * inflates, injects, adds the view, reads the attribute and then calls initUI. setUserProfileBean
 * stores the bean and calls initData, so subclasses can read userProfileBean only from initData
 * onward.
 */
package com.norrovel.dating.basic.profile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.lib.widget.BeautifulEditItem;

public abstract class BaseLayout extends FrameLayout {

    protected Context mContext;

    protected int profileType;

    protected UserProfileBean userProfileBean;

    protected boolean isOwnProfile = true;

    protected View contentView;

    protected static final int PROFILE_TYPE_OWN = ViewUtils.getInteger(R.integer.profile_type_own);

    /**
     * getLayoutView and initUI run inside this super constructor, before subclass field
     * initializers, so overrides can rely only on mContext, contentView and the profile flags set
     * here.
     */
    public BaseLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        contentView = getLayoutView();
        MasonViewUtils.getInstance(context).inject(this, contentView);
        addView(contentView);

        // With null attrs, as from the one-argument constructor, no value is found, so profileType
        // falls back to PROFILE_TYPE_OWN and the layout is treated as the viewer's own profile.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ProfileLayout);
        profileType = typedArray.getInt(R.styleable.ProfileLayout_profileType, PROFILE_TYPE_OWN);
        isOwnProfile = profileType == PROFILE_TYPE_OWN;
        typedArray.recycle();
        initUI();
    }

    public BaseLayout(@NonNull Context context) {
        this(context, null);
    }

    public BaseLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected abstract View getLayoutView();

    protected abstract void initUI();

    protected abstract void initData();

    public void setUserProfileBean(UserProfileBean userProfileBean) {
        this.userProfileBean = userProfileBean;
        initData();
    }

    /**
     * Example: on the own profile, "  Paris " shows the title and "Paris", and "   " shows the
     * title with blank content. On another user's profile, "   " hides the row and "Paris" shows
     * it.
     */
    protected void showBasicItem(BeautifulEditItem itemView, int titleId, String itemContent) {
        if (isOwnProfile) {
            itemView.setVisibility(VISIBLE);
            itemView.setTitle(titleId);
        }
        if (itemContent == null || TextUtils.isEmpty(itemContent.trim())) {
            itemView.setContent("");
            if (!isOwnProfile) {
                itemView.setVisibility(GONE);
            }
        } else {
            if (!isOwnProfile) {
                itemView.setVisibility(VISIBLE);
                itemView.setTitle(titleId);
            }
            itemView.setContent(itemContent.trim());
        }
    }
}
