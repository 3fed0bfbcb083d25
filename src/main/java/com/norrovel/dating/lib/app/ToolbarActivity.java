/*
 * Base activity that wraps every content view in a shared toolbar layout and exposes helpers for
 * the toolbar's centered title, left image, divider and up to three text tabs. Any setContentView
 * overload funnels through setToolbarContent, which builds the wrapper and then binds the toolbar
 * widgets in loadToolBar, so the helpers only work after content is set and the toolbar is present
 * and not GONE. onCreate sets the status bar color, runs initTopBar, and registers a layout
 * listener that estimates the soft keyboard height for mKeyBoardListener. Badges are attached to
 * views through the views' own tags, and an Integer back stack keeps tags with the most recent on
 * top and no duplicates.
 */
package com.norrovel.dating.lib.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.am.utility.utils.ImageUtil;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.ToolBarTab;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.ThemeImageView;
import com.norrovel.dating.lib.widget.BadgeView;
import com.githang.statusbar.StatusBarCompat;

import java.util.List;
import java.util.Stack;

public abstract class ToolbarActivity extends BaseActivity {
    /**
     * Tab positions used by getTab and setSelectedTab; TAB_NONE matches no tab, so passing it
     * deselects all three.
     */
    public static final int TAB_NONE = -1;
    public static final int TAB_LEFT = 0;
    public static final int TAB_MIDDLE = 1;
    public static final int TAB_RIGHT = 2;

    protected Toolbar mToolbar;
    protected LinearLayout rgToolBarTab;
    protected View vToolBarDivider;
    protected ViewGroup mContentView;
    protected TextView tabLeft;
    protected TextView tabMiddle;
    protected TextView tabRight;
    /**
     * Shared listener for all three tabs unless addToolBarTab gives a tab its own listener. Rapid
     * repeat clicks are ignored. The subclass hook runs before the selection changes, and clearing
     * all tabs before selecting the clicked one leaves exactly one tab selected.
     */
    protected View.OnClickListener toolbarTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!ViewUtils.isFastClick()) {
                // The tag is the MainMenuItemEnum stored by addToolBarTab; if no tab list was
                // added yet it is null and null reaches onToolBarTabChange.
                MainMenuItemEnum itemEnum = (MainMenuItemEnum) v.getTag(R.id.toolbarTabTag);
                onToolBarTabChange(itemEnum);
                clearSelectedTab();
                v.setSelected(true);
            }
        }
    };
    protected ThemeImageView mLeftImg;
    protected View mLeftImgContainer;
    protected TextView mTitleCenter;
    /**
     * 左边的按钮点击监听
     */
    protected View.OnClickListener onClickLeftImgListener;

    /**
     * Receives results from keyboardLayoutListener, which fires on every global layout, so the
     * same show or hide state can be reported many times in a row.
     */
    public interface KeyBoardListener {
        void onShowKeyboard(int keyboardHeight);

        void onHideKeyboard();
    }

    /**
     * While null, the keyboard height is still computed on each layout but not reported.
     */
    public KeyBoardListener mKeyBoardListener = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Up to API 22 the status bar uses status_bar_bg, and on later versions the toolbar
        // background color. onResume runs after onCreate and sets the color again with its own
        // rule.
        int top_bar_color = ViewUtils.getColor(R.color.theme_tool_bar_bg);

        int black_color = ViewUtils.getColor(R.color.status_bar_bg);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            StatusBarCompat.setStatusBarColor(this, black_color, true);

        } else {
            StatusBarCompat.setStatusBarColor(this, top_bar_color, true);

        }
        // The navigation icon is tinted only after initTopBar, so an icon set there is also
        // tinted; SRC_IN keeps the icon's shape and replaces its color with colorPrimary.
        initTopBar();
        if (mToolbar != null && mToolbar.getNavigationIcon() != null) {
            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }
        // mContentView is assigned only by setToolbarContent, so a setContentView call must have
        // happened inside super.onCreate or initTopBar before this line runs.
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    /**
     * The keyboard height is the root view height minus the status bar, the navigation bar and the
     * visible frame; a resource id of 0 means the bar size stays 0. Example: root 1920, status 72,
     * nav 144, visible 1704 gives 0, reported as hidden; if the keyboard shrinks the visible frame
     * to 904 the difference is 800 and onShowKeyboard(800) is called.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int navigationBarHeightID = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            int navigWidth = 0;
            if (navigationBarHeightID > 0) {
                navigWidth = getResources().getDimensionPixelSize(navigationBarHeightID);
            }
            int statusWidth = 0;
            int statusBarHeightID = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarHeightID > 0) {
                statusWidth = getResources().getDimensionPixelSize(statusBarHeightID);
            }

            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = mContentView.getRootView().getHeight();
            int heightDifference = screenHeight - (statusWidth + navigWidth + r.height());
            if (heightDifference <= 0) {
                if (mKeyBoardListener != null) {
                    mKeyBoardListener.onHideKeyboard();
                }
            } else {
                if (mKeyBoardListener != null) {
                    mKeyBoardListener.onShowKeyboard(heightDifference);
                }
            }
        }
    };

    /**
     * Called from onCreate right after super.onCreate and before the navigation icon is tinted.
     */
    abstract protected void initTopBar();


    public Toolbar getToolBar() {
        return mToolbar;
    }

    /**
     * The home (up) item works because loadToolBar installs the toolbar as the support action bar;
     * the keyboard is closed before finishing, and the event is consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            super.closeKeyBoard();
            finish();
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The activity_tool_bar root must be a LinearLayout for the cast to succeed. The content is
     * added after the layout's existing children with MATCH_PARENT in both directions, replacing
     * any params it had. mContentView and the returned view are the wrapper, not the caller's
     * view.
     */
    protected View setToolbarContent(View view) {
        mContentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_tool_bar, null, false);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -1);
        view.setLayoutParams(p);
        mContentView.addView(view);
        loadToolBar(mContentView);
        return mContentView;
    }

    @Override
    public void setContentView(@LayoutRes int resourceId) {
        // Inflating with a null parent drops the layout's root params; setToolbarContent sets new
        // ones anyway.
        View view = LayoutInflater.from(this).inflate(resourceId, null, false);
        super.setContentView(setToolbarContent(view));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(setToolbarContent(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The params apply to the wrapper; the given view always ends up MATCH_PARENT inside it.
        super.setContentView(setToolbarContent(view), params);
    }

    /**
     * If the toolbar is missing or GONE, none of the title, tab, divider or left image fields is
     * assigned, so the setters below must not be used for such layouts.
     */
    protected void loadToolBar(ViewGroup view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (mToolbar == null || mToolbar.getVisibility() == View.GONE) {
            return;
        }
        // Zero insets let the custom title and tab views reach the toolbar's edges instead of
        // starting after the default inset.
        mToolbar.setContentInsetsRelative(0, 0);
        setSupportActionBar(mToolbar);
        mToolbar.setClickable(false);
        mTitleCenter = (TextView) mToolbar.findViewById(R.id.tvTitleCenter);
        rgToolBarTab = (LinearLayout) mToolbar.findViewById(R.id.rgToolBarTab);
        tabLeft = (TextView) mToolbar.findViewById(R.id.toolbarTabLeft);
        tabLeft.setOnClickListener(toolbarTabClickListener);
        tabMiddle = (TextView) mToolbar.findViewById(R.id.toolbarTabMiddle);
        tabMiddle.setOnClickListener(toolbarTabClickListener);
        tabRight = (TextView) mToolbar.findViewById(R.id.toolbarTabRight);
        tabRight.setOnClickListener(toolbarTabClickListener);
        vToolBarDivider = mToolbar.findViewById(R.id.vToolBarDivider);

        mLeftImg = (ThemeImageView) mToolbar.findViewById(R.id.left_image);
        mLeftImgContainer = mToolbar.findViewById(R.id.left_image_container);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden divider takes no space.
     */
    public void showDivider(boolean visible) {
        if (visible) {
            vToolBarDivider.setVisibility(View.VISIBLE);
        } else {
            vToolBarDivider.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is kept in onClickLeftImgListener for subclasses and also attached to the image
     * itself.
     */
    public void setOnClickLeftImgListener(View.OnClickListener listener) {
        onClickLeftImgListener = listener;
        mLeftImg.setOnClickListener(listener);
    }

    public void setLeftImgSrc(int resId) {
        mLeftImg.setImageResource(resId);
    }

    /**
     * Takes a View visibility constant. A BadgeView stored in the image's tag by the badge helpers
     * is hidden and the tag cleared first, so no badge is left on a hidden image; the container
     * and the image get the same visibility.
     */
    public void setLeftImgVisible(int visible) {
        Object v = mLeftImg.getTag();
        if (v != null) {
            ((BadgeView) v).hide();
            mLeftImg.setTag(null);
        }

        mLeftImgContainer.setVisibility(visible);
        mLeftImg.setVisibility(visible);
    }

    public View getLeftImageView() {
        return mLeftImg;
    }

    /**
     * A null or empty title hides the centered view but keeps its old text; otherwise the
     * toolbar's own title is blanked so it does not show next to the centered one.
     */
    public void setCenterTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mToolbar.setTitle("");
            mTitleCenter.setText(title);
            mTitleCenter.setVisibility(View.VISIBLE);
        } else {
            mTitleCenter.setVisibility(View.GONE);
        }
    }

    /**
     * The drawable resource is shown at the right of the text, 20 pixels from it, and only when
     * the title is non-empty.
     */
    public void setCenterTitle(String title, int drawable) {
        if (!TextUtils.isEmpty(title)) {
            mToolbar.setTitle("");
            mTitleCenter.setText(title);
            mTitleCenter.setVisibility(View.VISIBLE);
            Drawable nav_up = ContextCompat.getDrawable(this, drawable);
            mTitleCenter.setCompoundDrawablesWithIntrinsicBounds(null, null, nav_up, null);
            mTitleCenter.setCompoundDrawablePadding(20);
        } else {
            mTitleCenter.setVisibility(View.GONE);
        }
    }


    /**
     * Scale factors are target size over intrinsic size, e.g. a 48x48 drawable zoomed to 24x36
     * gets factors 0.5 and 0.75 and yields a 24x36 bitmap.
     */
    private Drawable zoomDrawable(Drawable drawable, int w, int h) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap oldbmp = ImageUtil.drawableToBitmap(drawable);// drawable转换成bitmap
        Matrix matrix = new Matrix();// 创建操作图片用的Matrix对象
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidth, scaleHeight);// 执行图片的缩放
        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);
        return new BitmapDrawable(null, newbmp);
    }

    public void setCenterTitleColor(@ColorRes int colorId) {
        mTitleCenter.setTextColor(getResources().getColor(colorId));
    }

    /**
     * Unlike the String overloads, this always shows the centered title, whatever the resource
     * holds.
     */
    public void setCenterTitle(int resId) {
        mToolbar.setTitle("");
        mTitleCenter.setText(resId);
        mTitleCenter.setVisibility(View.VISIBLE);
    }

    /**
     * The size is read as scaled pixels (sp).
     */
    public void setCenterTitleSize(float size) {
        mTitleCenter.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Default does nothing; subclasses override it to react to tab clicks routed through
     * toolbarTabClickListener.
     */
    protected void onToolBarTabChange(MainMenuItemEnum tag) {

    }

    public void setCenterTitleOnclick(View.OnClickListener listener) {
        mTitleCenter.setOnClickListener(listener);
    }

    /**
     * The first entry fills the left tab, the last the right tab and every other entry the middle
     * tab, so with more than three entries the last middle one wins. With one entry only the left
     * tab changes; with two, the middle tab keeps its previous text. A tab with its own listener
     * bypasses the shared one, so clicking it neither notifies onToolBarTabChange nor updates
     * selection.
     */
    public void addToolBarTab(List<ToolBarTab> tabList, int position) {
        rgToolBarTab.setVisibility(View.VISIBLE);
        clearSelectedTab();
        int i = 0;
        for (ToolBarTab tab : tabList) {
            if (i == 0) {
                tabLeft.setText(tab.name);
                tabLeft.setTag(R.id.toolbarTabTag, tab.tag);
                if (tab.mClickListener != null) {
                    tabLeft.setOnClickListener(tab.mClickListener);
                } else {
                    tabLeft.setOnClickListener(toolbarTabClickListener);
                }
            } else if (i == tabList.size() - 1) {
                tabRight.setText(tab.name);
                tabRight.setTag(R.id.toolbarTabTag, tab.tag);
                if (tab.mClickListener != null) {
                    tabRight.setOnClickListener(tab.mClickListener);
                } else {
                    tabRight.setOnClickListener(toolbarTabClickListener);
                }
            } else {
                tabMiddle.setText(tab.name);
                tabMiddle.setTag(R.id.toolbarTabTag, tab.tag);
                if (tab.mClickListener != null) {
                    tabMiddle.setOnClickListener(tab.mClickListener);
                } else {
                    tabMiddle.setOnClickListener(toolbarTabClickListener);
                }
            }
            i++;
        }
        makeTabWidth();
        setSelectedTab(position);
    }

    /**
     * Both side tabs are measured with the left tab's Paint and set to the wider text plus
     * toolbar_margin on each side, which keeps the middle tab centered. Example: left 120px, right
     * 90px, margin 16px gives both tabs 152px.
     */
    protected void makeTabWidth() {
        Paint mPaint = tabLeft.getPaint();
        String leftStr = tabLeft.getText().toString();
        String rightStr = tabRight.getText().toString();
        float leftLen = mPaint.measureText(leftStr);
        float rightLen = mPaint.measureText(rightStr);
        if (rightLen > leftLen) {
            leftLen = rightLen;
        }
        int paddingLR = mResources.getDimensionPixelSize(R.dimen.toolbar_margin);
        tabLeft.setWidth((int) leftLen + paddingLR * 2);
        tabRight.setWidth((int) leftLen + paddingLR * 2);
    }

    public void removeTab() {
        rgToolBarTab.setVisibility(View.GONE);
    }

    /**
     * Any unknown position, including TAB_NONE, falls back to the left tab.
     */
    public TextView getTab(int pos) {
        return pos == TAB_LEFT ? tabLeft : TAB_MIDDLE == pos ? tabMiddle : TAB_RIGHT == pos ? tabRight : tabLeft;
    }

    public void setSelectedTab(int pos) {
        tabLeft.setSelected(pos == TAB_LEFT);
        tabMiddle.setSelected(pos == TAB_MIDDLE);
        tabRight.setSelected(pos == TAB_RIGHT);
    }

    public void clearSelectedTab() {
        setSelectedTab(TAB_NONE);
    }

    /**
     * Returns null here; subclasses that have a left menu override it.
     */
    public View getLeftMenu() {
        return null;
    }

    /**
     * Hidden at the start of showNumRedPoint whenever it is non-null.
     */
    protected BadgeView lastNumBadgeView = null;


    /**
     * The target view's tag must be null or a BadgeView. Counts 1 to 9 get a fixed width of 14dp,
     * or 16dp with the circle option. Otherwise, if the current text is a number below 10, that
     * badge still has the fixed width, so it is hidden and rebuilt on the same target: "5"
     * followed by 23 becomes a new badge reading "23". Counts above 99 read "99+", and counts of 0
     * or less are hidden.
     */
    protected BadgeView showNumRedPoint(View view, int count) {
        if (lastNumBadgeView != null) {
            lastNumBadgeView.hide();
        }
        BadgeView badgeView = (BadgeView) view.getTag();
        if (badgeView == null) {
            badgeView = createNumBadgeView(mContext, view);
        }
        if (count < 10 && count > 0) {
            int w = ScreenUtils.dip2px(mContext, 14);
            if (ViewUtils.getBoolean(R.bool.top_tab_red_point_with_circle)) {
                w = ScreenUtils.dip2px(mContext, 16);
            }
            badgeView.setWidth(w);
        } else if (!TextUtils.isEmpty(badgeView.getText()) && !badgeView.getText().toString().contains("+") && Integer.parseInt(badgeView.getText().toString()) < 10) {
            badgeView.hide();
            badgeView = createNumBadgeView(mContext, badgeView.getTarget());

        }
        if (count <= 99) {
            badgeView.setText(count + "");
        } else {
            badgeView.setText("99+");
        }
        if (count > 0) {
            badgeView.show();
        } else {
            badgeView.hide();
        }
        return badgeView;
    }

    /**
     * The new badge replaces the view's tag, which is how later calls and setLeftImgVisible find
     * it. Height is 14dp, or 16dp with a circle; width is left to the text unless showNumRedPoint
     * fixes it.
     */
    protected BadgeView createNumBadgeView(Context context, View view) {
        BadgeView badgeView = new BadgeView(context, view);
        view.setTag(badgeView);
        badgeView.setBadgePosition(2);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        badgeView.setGravity(Gravity.CENTER);
        int w = ScreenUtils.dip2px(mContext, 14);
        badgeView.setHeight(w);
        badgeView.setBadgeMargin(0, 0);
        if (ViewUtils.getBoolean(R.bool.top_tab_red_point_with_circle)) {
            w = ScreenUtils.dip2px(mContext, 16);
            badgeView.setHeight(w);
            badgeView.setHasCircle(true);
        }
        return badgeView;
    }

    protected BadgeView lastBadgeView = null;


    /**
     * Dot badge with no text: shown for a positive count, hidden otherwise, reusing any badge
     * already in the view's tag.
     */
    protected BadgeView showRedPoint(View view, int count) {
        if (lastBadgeView != null) {
            lastBadgeView.hide();
        }
        BadgeView badgeView = (BadgeView) view.getTag();
        if (badgeView == null) {
            badgeView = createBadgeView(mContext, view);
        }
        if (count > 0) {
            badgeView.show();
        } else {
            badgeView.hide();
        }
        return badgeView;
    }

    /**
     * Square dot of 14dp, or 16dp with the circle option.
     */
    protected BadgeView createBadgeView(Context context, View view) {
        BadgeView badgeView = new BadgeView(context, view);
        view.setTag(badgeView);
        badgeView.setBadgePosition(2);
        int w = ScreenUtils.dip2px(mContext, 14);
        badgeView.setHeight(w);
        badgeView.setWidth(w);
        if (ViewUtils.getBoolean(R.bool.top_tab_red_point_with_circle)) {
            w = ScreenUtils.dip2px(mContext, 16);
            badgeView.setHeight(w);
            badgeView.setWidth(w);
            badgeView.setHasCircle(true);
        }

        return badgeView;
    }

    /**
     * Runs on every resume: from API 23 the status bar takes the toolbar color, below that
     * R.color.black, so this choice is what shows after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int top_bar_color = ViewUtils.getColor(R.color.theme_tool_bar_bg);
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarCompat.setStatusBarColor(this, top_bar_color, true);
        } else {
            int black_color = ViewUtils.getColor(R.color.black);
            StatusBarCompat.setStatusBarColor(this, black_color, true);
        }
    }


    /**
     * Holds Integer tags; addToBackStack keeps each tag at most once, with the most recent on top.
     */
    protected final Stack backStack = new Stack<>();

    /**
     * An existing tag is moved to the top instead of duplicated: for [1, 2, 3] adding 2 gives [1,
     * 3, 2]. The Integer argument selects remove(Object), not removal by index.
     */
    protected void addToBackStack(Integer tag) {
        if (!backStack.empty()) {
            int i = backStack.search(tag);
            if (-1 != i)
                backStack.remove(tag);
        }
        backStack.push(tag);
    }

    /**
     * Discards the top entry and also pops the one below, returning it: [1, 3, 2] returns 3 and
     * leaves [1]. Returns -1 if the stack was empty or held only one entry, which is then removed.
     */
    protected Integer popFormBackStack() {
        if (backStack.empty()) {

            return -1;
        } else {

            backStack.pop();
            return backStack.isEmpty() ? -1 : (Integer) backStack.pop();
        }
    }

    /**
     * Removes the first matching tag anywhere in the stack and reports whether one was found.
     */
    protected boolean popFormBackStack(Integer tag) {
        return backStack.remove(tag);
    }

    protected void clearBackStack() {
        backStack.clear();
    }
}
