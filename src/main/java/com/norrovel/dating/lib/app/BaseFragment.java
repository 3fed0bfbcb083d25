package com.norrovel.dating.lib.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.lib.widget.BadgeView;
import com.norrovel.dating.lib.widget.SnackTopPopup;

/**
 * Base of every page fragment. The subclass builds its view in createView; the annotated views
 * and click handlers are bound to it, then viewCreated is called.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context mContext;
    protected Activity mActivity;
    protected Resources mResources;
    /**
     * The host screen's toolbar, null when the host has none.
     */
    protected Toolbar mToolbar;
    /**
     * True while the fragment is shown and is its pager's current page.
     */
    protected boolean isVisible = false;

    private View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
        mResources = context.getResources();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages add their own items and icons to the host's toolbar in onCreateOptionsMenu
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Handlers check mActivity to skip work after the fragment has left its screen
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = createView(inflater, container, savedInstanceState);
        // Annotated views are looked up inside the root that createView returned, so they must be
        // part of it.
        MasonViewUtils.getInstance(getContext()).inject(this, mRootView);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hosts that are not a ToolbarActivity leave mToolbar null.
        if (mActivity instanceof ToolbarActivity) {
            mToolbar = ((ToolbarActivity) mActivity).getToolBar();
        }
        // This is set before viewCreated so subclasses can read it there. It is recomputed here
        // because setUserVisibleHint can run before the view exists.
        isVisible = !isHidden() && getUserVisibleHint();
        viewCreated(view, savedInstanceState);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void viewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisible = !hidden && getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Being either hidden or off the pager's current page makes the fragment not visible.
        isVisible = isVisibleToUser && !isHidden();
    }

    /**
     * True when this fragment and every parent fragment are added, not hidden and the current
     * page of their pagers.
     */
    protected boolean realVisible() {
        // Unlike isVisible, this checks parents too, so a page inside a hidden or off-screen
        // parent reports false.
        Fragment fragment = this;
        while (fragment != null) {
            if (!fragment.isAdded() || fragment.isHidden() || !fragment.getUserVisibleHint()) {
                return false;
            }
            fragment = fragment.getParentFragment();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Called when the back key is pressed while this page shows; true when the page handled it
     * (e.g. by going back inside itself) and the host should do nothing more.
     */
    public boolean back() {
        return false;
    }

    protected View bindViewById(int id) {
        // This is null before onCreateView has run, or when the id is not in this page's view.
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    /**
     * With setClickListener the fragment's onClick gets the view's clicks.
     */
    protected View bindViewById(int id, boolean setClickListener) {
        View view = bindViewById(id);
        if (view != null && setClickListener) {
            view.setOnClickListener(this);
        }
        return view;
    }

    public UserBean getUser() {
        return App.getUser_2();
    }

    public void saveUser() {
        App.saveUser();
    }

    public void saveUser(UserBean user) {
        App.saveUser(user);
    }

    public void openPage(String pageName) {
        ActivityUtils.getInstance().openPage(getActivity(), pageName);
    }

    public void openPage(String pageName, Bundle bundle) {
        ActivityUtils.getInstance().openPage(getActivity(), pageName, bundle);
    }

    /**
     * Shows the message in a bar under the host's toolbar (at the top of the screen without one).
     */
    public void showErrorPrompt(String msg) {
        Activity activity = getActivity();
        // A popup needs the host's window, so nothing shows once the fragment is detached or the
        // host is finishing.
        if (activity == null || activity.isFinishing() || msg == null) {
            return;
        }
        SnackTopPopup popup = new SnackTopPopup(activity, msg);
        // The toolbar is looked up in the host's layout by R.id.toolbar; a hidden one counts as
        // none.
        View toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar != null && toolbar.getVisibility() == View.VISIBLE) {
            popup.showAsDropDown(toolbar);
        } else {
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        }
    }

    protected BadgeView showRedPoint(View view, int count) {
        // The badge is kept in the view's tag, so one view never gets two badges. A tag of another
        // type makes this cast throw.
        BadgeView badgeView = (BadgeView) view.getTag();
        if (badgeView == null) {
            badgeView = createBadgeView(mContext, view);
        }
        // Only whether count is above 0 matters; this badge has no text.
        if (count > 0) {
            badgeView.show();
        } else {
            badgeView.hide();
        }
        return badgeView;
    }

    protected BadgeView createBadgeView(Context context, View view) {
        BadgeView badgeView = new BadgeView(context, view);
        view.setTag(badgeView);
        badgeView.setBadgePosition(2);
        // The dot is 14dp, or 16dp with a circle when top_tab_red_point_with_circle is true.
        int w = ScreenUtils.dip2px(context, 14);
        if (ViewUtils.getBoolean(R.bool.top_tab_red_point_with_circle)) {
            w = ScreenUtils.dip2px(context, 16);
            badgeView.setHasCircle(true);
        }
        badgeView.setHeight(w);
        badgeView.setWidth(w);
        return badgeView;
    }

    protected BadgeView showNumRedPoint(View view, int count) {
        BadgeView badgeView = (BadgeView) view.getTag();
        // A badge made earlier by showRedPoint is reused here and given text, keeping its fixed
        // width.
        if (badgeView == null) {
            badgeView = createNumBadgeView(mContext, view);
        }
        // Counts above 99 are shown as "99+"; 0 or below hides the badge
        badgeView.setText(count <= 99 ? String.valueOf(count) : "99+");
        if (count > 0) {
            badgeView.show();
        } else {
            badgeView.hide();
        }
        return badgeView;
    }

    protected BadgeView createNumBadgeView(Context context, View view) {
        BadgeView badgeView = new BadgeView(context, view);
        view.setTag(badgeView);
        badgeView.setBadgePosition(2);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        badgeView.setGravity(Gravity.CENTER);
        int h = ScreenUtils.dip2px(context, 14);
        if (ViewUtils.getBoolean(R.bool.top_tab_red_point_with_circle)) {
            h = ScreenUtils.dip2px(context, 16);
            badgeView.setHasCircle(true);
        }
        // Only the height is fixed, so the width follows the text; "99+" is wider than "5".
        badgeView.setHeight(h);
        badgeView.setBadgeMargin(0, 0);
        return badgeView;
    }
}
