/*
 * Hosts three swipeable tabs of like and match lists and puts count badges on the tab labels.
 * initUI registers for event bus events, reads the starting tab from the intent and builds the
 * pager, indicator and badges; onDestroy unregisters. Tab 0 shows the like-me count and tab 1 the
 * new-match count from the app's cached notice data. A tab's badge is cleared when a gold user
 * shows that tab, and for any user on tab 1. Back or the close button finishes with result code 1,
 * and a posted event can switch tabs.
 */
package com.norrovel.dating.spark.activity;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.norrovel.dating.lib.adapter.ThemeIndicatorAdapter;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.SubTabBean;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BadgeView;
import com.norrovel.dating.spark.R;
import com.norrovel.dating.spark.event.LetsMeetChangeTabEvent;
import com.norrovel.dating.spark.fragment.LikesYouFragment;
import com.norrovel.dating.spark.fragment.MatchesFragment;
import com.norrovel.dating.spark.fragment.YouLikeFragment;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * @description 匹配，点赞列表界面
 */

@BindLayoutById(layoutId = "activity_match")
public class MatchActivity extends ToolbarActivity implements View.OnClickListener {


    /**
     * Intent extra key whose int value is the tab to open; when it is missing the screen opens on
     * tab 0.
     */
    public static final String LET_SMEET_MATCHACTIVITY_LABEL = "Lets_meet_match_activity_lABEL";


    @BindViewById(id = "browser_viewpager")
    ViewPager mViewPager;

    @BindViewById(id = "indicator")
    private ScrollIndicatorView indicatorView;

    private IndicatorViewPager mIndicatorViewPager;

    /**
     * The order of adds in initView fixes the tab order (0 likes you, 1 matches, 2 you like), and
     * badge positions use the same indexes.
     */
    List<Fragment> mFragmentsList = new ArrayList<>(3);


    private int currentPage = 0;//用来标识当前跳转到之前保存的页数

    @Override
    protected void initUI() {
        EventUtils.registerEventBus(this);
        int lab = getIntent().getIntExtra(LET_SMEET_MATCHACTIVITY_LABEL, 0);
        currentPage = lab;  //当前选中的tab
        initView();
    }

    @Override
    protected void onDestroy() {
        EventUtils.unregisterEventBus(this);
        super.onDestroy();
    }

    private void initView() {
        setCenterTitle(getResources().getString(R.string.label_spark));
        mFragmentsList.add(new LikesYouFragment());
        mFragmentsList.add(new MatchesFragment());
        mFragmentsList.add(new YouLikeFragment());

        List<SubTabBean> subTabList = new ArrayList<>();

        subTabList.add(new SubTabBean(R.string.who_likes_you, mFragmentsList.get(0)));
        subTabList.add(new SubTabBean(R.string.Matches, mFragmentsList.get(1)));
        subTabList.add(new SubTabBean(R.string.who_you_like, mFragmentsList.get(2)));


        ThemeIndicatorAdapter adapter = new ThemeIndicatorAdapter(mContext, getSupportFragmentManager(), subTabList);

        // A limit of 3 with only three pages keeps every fragment alive while the user switches
        // tabs.
        mViewPager.setOffscreenPageLimit(3);
        // The starting page is set before the change listener below is added, so onPageSelected
        // does not fire for it; the delayed task at the end covers that page instead.
        mViewPager.setCurrentItem(currentPage);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: a non-gold user swiping to tab 0 keeps its badge, while swiping to tab
                // 1 clears it.
                if (App.getUser_2().isGolden() || position == 1) {
                    showRedPoint(0, position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        indicatorView.setScrollBar(ViewUtils.getColorBar(indicatorView));
        mIndicatorViewPager = new IndicatorViewPager(indicatorView, mViewPager);
        mIndicatorViewPager.setPageOffscreenLimit(3);
        mIndicatorViewPager.setAdapter(adapter);
        mIndicatorViewPager.setCurrentItem(currentPage, true);
        mIndicatorViewPager.setOnIndicatorPageChangeListener(ViewUtils.getOnIndicatorPageChangeListener(mIndicatorViewPager));
        ViewUtils.setSelectTab(mIndicatorViewPager, currentPage);
        mIndicatorViewPager.notifyDataSetChanged();


        // Badges are set only after the indicator adapter is attached, because showRedPoint finds
        // item views through the indicator and silently returns when they are absent.
        if (App.getInstance().cache_noticeBean.getMeet_like_me_count() > 0) {
            showRedPoint(App.getInstance().cache_noticeBean.getMeet_like_me_count(), 0);
        } else {
            showRedPoint(0, 0);
        }

        if (App.getInstance().cache_noticeBean.getNew_meet_count() > 0) {
            showRedPoint(App.getInstance().cache_noticeBean.getNew_meet_count(), 1);
        } else {
            showRedPoint(0, 1);
        }

        // After one second, applies the same clearing rule as onPageSelected to the starting page,
        // overriding the count just set above; the Handler posts to the looper of the thread
        // running initView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (App.getUser_2().isGolden() || currentPage == 1) {
                    showRedPoint(0, currentPage);

                }
            }
        }, 1000);
    }


    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        // Tints the back icon while pressed and restores it on release; returning false leaves the
        // touch to the view's own handling, so the click still goes through.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mToolbar == null || mToolbar.getNavigationIcon() == null)
                    return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mToolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(mContext, R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
                        break;
                    case MotionEvent.ACTION_UP:
                        mToolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(mContext, R.color.text_theme), PorterDuff.Mode.SRC_IN);
                        break;
                }

                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Result code 1 is set before finishing, and super is still called afterwards for
                // every key.
                setResult(1);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    @OnClickEvent(ids = {"close_normal"})
    public void onClick(View v) {
        // Only the close_normal id finishes the screen; other clicks routed here are ignored.
        if (v.getId() == R.id.close_normal) {
            setResult(1);
            finish();
        }
    }


    @Subscribe
    public void onLetsMeetChangeTabEvent(LetsMeetChangeTabEvent letsMeetChangeTabEvent) {
        // Runs for events posted while this screen is registered; the position is passed to the
        // indicator without a range check.
        mIndicatorViewPager.setCurrentItem(letsMeetChangeTabEvent.getPosition(), true);
    }

    /**
     * Finds the label view of the tab at position, attaches or reuses one BadgeView on it, and
     * shows the badge only when num is positive. Example: num 5 gives a 16dp square badge reading
     * 5, num 150 reads 99+, and num 0 hides the badge.
     */
    public void showRedPoint(int num, int position) {
        boolean isShow = num > 0;


        Indicator indicator = mIndicatorViewPager.getIndicatorView();

        if (indicator == null) return;
        if (indicator.getItemView(position) == null) return;

        View targetView = (View) ViewUtils.findViewById(indicator.getItemView(position), R.id.tvSubTab);

        // The label's tag caches the badge, so repeated calls for a tab reuse one view instead of
        // wrapping the label again.
        BadgeView badgeView = (BadgeView) targetView.getTag();
        if (badgeView == null) {
            badgeView = new BadgeView(this, targetView);
            targetView.setTag(badgeView);

            badgeView.setBadgePosition(2);
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
            badgeView.setGravity(Gravity.CENTER);

            int height = ScreenUtils.dip2px(this, 16F);
            badgeView.setHeight(height);
            badgeView.setBadgeMargin(0, height / 2);
            badgeView.setHasCircle(true);
        }

        // Only single-digit counts get the fixed 16dp width and height.
        if (num < 10) {
            int width = ScreenUtils.dip2px(this, 16F);
            int height = ScreenUtils.dip2px(this, 16F);
            badgeView.setWidth(width);
            badgeView.setHeight(height);
        }

        // The threshold is exclusive: 98 reads 98, while 99 and above read 99+.
        if (num < 99) {
            badgeView.setText(num + "");
        } else {
            badgeView.setText("99+");
        }


        if (isShow) {
            badgeView.show();
        } else {
            badgeView.hide();
        }

    }


}
