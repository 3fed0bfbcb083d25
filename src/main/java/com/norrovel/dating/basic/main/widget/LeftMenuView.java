package com.norrovel.dating.basic.main.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.event.MomentNotificationsUpdatedEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.ThemeImageView;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.lib.widget.BadgeView;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LeftMenuView extends FrameLayout {

    private Context mContext;
    private int connectionNum = 0;
    private int matchNum = 0;

    public MainMenuItemEnum currentItem = MainMenuItemEnum.MATCH;

    private boolean hasChartRoom = true;
    private boolean hasBlog = true;
    private boolean hasBrowse = true;
    private boolean hasConnections = true;
    private boolean hasGold = true;

    private View choosedItem;

    private int redPointPos = 16;

    @BindViewById
    private SimpleDraweeView ivHeaderImg;

    @BindViewById
    private TextView tvUserName;
    @BindViewById
    private ImageView ivLevel;

    @BindViewById
    private TextView tvUpgrade;
    @BindViewById
    private TextView tvActivity;
    @BindViewById
    private TextView tvConnection;

    @BindViewById
    private TextView tvLetsMeet;

    @BindViewById
    private TextView tvMatch;
    @BindViewById
    private TextView tvMessage;
    @BindViewById
    private TextView tvProfile;
    @BindViewById
    private TextView tvChartRoom;

    @BindViewById
    private LinearLayout rlHeader;
    @BindViewById
    private View ivSetting;

    @BindViewById
    private ThemeImageView ivMatch;
    @BindViewById
    private ThemeImageView ivConnection;
    @BindViewById
    private ThemeImageView ivActivity;
    @BindViewById
    private ThemeImageView ivMessage;
    @BindViewById
    private ThemeImageView ivProfile;

    @BindViewById
    private TextView tvBlog;
    @BindViewById
    private ThemeImageView ivBlog;
    @BindViewById
    private LinearLayout lnlBlog;

    public LeftMenuView(Context context) {
        super(context);
        mContext = context;
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.custm_left_menu, this);
        MasonViewUtils.getInstance(context).inject(this, this);
        initUI();
        // Registered in the constructor; recycle must be called when the view is dropped, or the
        // event bus keeps a reference to it and keeps delivering events.
        EventUtils.registerEventBus(this);
    }

    /**
     * redPointPos is assigned after this(context) has run initUI, which creates no badges, so
     * every badge, created later, uses the new position.
     */
    public LeftMenuView(Context context, int redPointPos) {
        this(context);
        this.redPointPos = redPointPos;
    }

    public void recycle() {
        EventUtils.unregisterEventBus(this);
    }

    /**
     * Recomputes every badge from the cached notice data. connectionNum is reset first because it
     * is built up with += below; without the reset each refresh would add onto the previous total.
     */
    private void showRedot() {
        connectionNum = 0;
        //profileRequestNum
        int privateRequestNum = App.getInstance().cache_noticeBean.getRequested_private_album_count();
        int publicRequestNum = App.getInstance().cache_noticeBean.getNew_request_my_photo_num();
        int profileNewCommentsCount = App.getInstance().cache_noticeBean.getProfile_comments_cnt_new();

        showRedPoint(ivProfile, privateRequestNum + publicRequestNum + profileNewCommentsCount);

        //matchNum
        matchNum = App.getInstance().cache_noticeBean.new_meet_count + App.getInstance().cache_noticeBean.meet_like_me_count;
        //connectionNum
        if (ViewUtils.getBoolean(R.bool.is_friend)) {
            if (App.getInstance().cache_noticeBean.friend_request_count != 0) {
                connectionNum += App.getInstance().cache_noticeBean.friend_request_count;
            }
        } else {
            if (App.getInstance().cache_noticeBean.interested_count != null) {
                connectionNum += App.getInstance().cache_noticeBean.interested_count.getNew_count();
            }
        }
        //viewed_count
        if (App.getInstance().cache_noticeBean.viewed_count != null) {
            connectionNum += App.getInstance().cache_noticeBean.viewed_count.getNew_count();
        }
        // With icon badges the moment count goes on the blog icon when a blog item exists,
        // otherwise on the activity icon; with text badges activity and blog comments get separate
        // badges.
        if (redPointPos == 2) {
            if (hasBlog) {
                showRedPoint(ivBlog, App.getInstance().cache_noticeBean.moment_new_notification_count);
            }else{
                showRedPoint(ivActivity, App.getInstance().cache_noticeBean.moment_new_notification_count);
            }
        } else {
            showRedPoint(tvActivity, App.getInstance().cache_noticeBean.moment_new_notification_count);
            showRedPoint(tvBlog, App.getInstance().cache_noticeBean.new_blog_comment_count);
        }
        if (redPointPos == 2) {
            showRedPoint(ivConnection, connectionNum);
            showRedPoint(ivMessage, App.getInstance().cache_noticeBean.getMessage_count());
            showRedPoint(ivMatch, matchNum);
        } else {
            showRedPoint(tvConnection, connectionNum);
            showRedPoint(tvMessage, App.getInstance().cache_noticeBean.getMessage_count());
            showRedPoint(tvMatch, matchNum);
        }
    }

    private void showRedPoint(View targetView, int count) {
        if (targetView == null) {
            return;
        }
        boolean isShow = false;
        if (count > 0) {
            isShow = true;
        } else {
            isShow = false;
        }
        // The badge for a view is kept in that view's tag by createBadgeView, so each target gets
        // at most one live badge until a rebuild replaces the tag.
        BadgeView badgeView = (BadgeView) targetView.getTag();
        if (badgeView == null) {
            badgeView = createBadgeView(getContext(), targetView);
        }
        if (isShow) {
            int oldNum = 0;
            // A "+" in the current text means the badge showed "99+", which cannot be parsed, so
            // it counts as 99 for the single-to-double digit check below.
            if (!TextUtils.isEmpty(badgeView.getText())) {
                if (badgeView.getText().toString().contains("+")) {
                    oldNum = 99;
                } else {
                    oldNum = Integer.parseInt(badgeView.getText().toString());
                }
            }
            if (count < 10 && count > 0) {
                int width = ScreenUtils.dip2px(getContext(), 16);
                badgeView.setWidth(width);
                badgeView.setHeight(width);
            }
            // Crossing from one digit to two or more replaces the badge with a fresh one, dropping
            // the fixed 16dp width set for single digits so the wider text fits. Example: old "7",
            // new count 12 rebuilds; old "12", new 15 reuses.
            if (oldNum < 10 && count >= 10) {
                badgeView.hide();
                badgeView = createBadgeView(getContext(), badgeView.getTarget());
            }
            badgeView.show();
        } else {
            badgeView.hide();
        }
        // The text is set even when the badge is hidden, so the next comparison of old and new
        // counts reads the last value shown here, including "0".
        if (count > 99) {
            badgeView.setText("99+");
        } else {
            badgeView.setText(count + "");
        }
    }

    private BadgeView createBadgeView(Context context, View targetView) {
        BadgeView badgeView = new BadgeView(context, targetView);
        // Storing the badge in the tag is what lets showRedPoint find and reuse it; anything else
        // using this view's tag would be read as a BadgeView and fail the cast.
        targetView.setTag(badgeView);
        // Position 2 puts the badges on the icon views and 16 on the text views, matching the
        // branches in showRedot; only these two values get specific margins.
        badgeView.setBadgePosition(redPointPos);
        int width = ScreenUtils.dip2px(context, 16);
        badgeView.setHeight(width);
        // The 16 layout uses a raw pixel margin, while the 2 layout converts 3dp to pixels and
        // shows a small centred circular badge starting with empty text.
        if (redPointPos == 16) {
            badgeView.setBadgeMargin(20, 0);
        } else if (redPointPos == 2) {
            badgeView.setBadgeMargin(ScreenUtils.dip2px(context, 3), ScreenUtils.dip2px(context, 3));
            badgeView.setTextSize(8f);
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setText("");
            badgeView.setHasCircle(true);
        }
        return badgeView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyGoldInfo(UserGoldServiceEvent event) {
        // Both views are checked because the header layout may not contain them.
        if (tvUpgrade != null && ivLevel != null) {
            if (event.isGold) {
                tvUpgrade.setVisibility(View.GONE);
                ivLevel.setVisibility(View.VISIBLE);
            } else {
                tvUpgrade.setVisibility(View.VISIBLE);
                ivLevel.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showOrHideRedPoint(NoticeEvent event) {
        showRedot();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentNotificationsUpdatedEvent(MomentNotificationsUpdatedEvent event) {
        showRedot();
    }

    /**
     * No thread mode is given, so this runs on the posting thread rather than the main thread.
     */
    @Subscribe
    public void onAvatarUpdated(AvatarUpdatedEvent event) {
        if (ivHeaderImg != null) {
            PhotoLoader.setMyAvatar(ivHeaderImg);
        }
    }


    private void initUI() {
        if (rlHeader != null) {
            initUserInfo();
        }
    }

    /**
     * Item visibility comes from resource flags and must be applied before the default item is
     * clicked. tvConnection, tvActivity and tvMatch are used without null checks, so the layout
     * must contain them.
     */
    public void initItems(MainMenuItemEnum currentMenuItem) {
        this.currentItem = currentMenuItem;

        this.hasConnections = ViewUtils.getBoolean(R.bool.left_menu_has_connections_item);
        if (!hasConnections) {
            tvConnection.setVisibility(GONE);
        }

        this.hasChartRoom = ViewUtils.getBoolean(R.bool.left_menu_has_chart_room_item);
        if (!hasChartRoom) {
            if (tvChartRoom != null) {
                tvChartRoom.setVisibility(GONE);
            }
        }

        this.hasBlog = ViewUtils.getBoolean(R.bool.left_menu_has_blog_item);
        if (!hasBlog) {
            if (lnlBlog != null)
                lnlBlog.setVisibility(GONE);
        }
        boolean acvitiyItem = ViewUtils.getBoolean(R.bool.left_menu_has_acvitiy_item);
        if (!acvitiyItem) {
            View parentView = (View) tvActivity.getParent();
            parentView.setVisibility(GONE);
        } else {
            View parentView = (View) tvActivity.getParent();
            parentView.setVisibility(VISIBLE);
        }
        this.hasBrowse = ViewUtils.getBoolean(R.bool.left_menu_has_browse_item);
        if (!hasBrowse) {
            tvMatch.setVisibility(GONE);
        } else {
            if (currentItem == MainMenuItemEnum.MATCH) {
                // performClick runs onItemClick, which posts a menu event and refreshes badges;
                // the fast-click guard there can swallow it if another click just happened.
                tvMatch.performClick();
            }
        }
        if (ViewUtils.getBoolean(R.bool.is_affaird_app) && tvLetsMeet != null) {
            if (currentItem == MainMenuItemEnum.LET_MEET) {
                tvLetsMeet.performClick();
            }
        }

        // setItemFocus runs even when the click above already set focus, so the highlight matches
        // the requested item in every case.
        setItemFocus(currentMenuItem);
        invalidate();
    }

    private void initUserInfo() {
        if (App.getUser_2() == null) {
            return;
        }

        tvUserName.setText(App.getUser_2().getUsername());
        PhotoLoader.setMyAvatar(ivHeaderImg);
        if (App.getUser_2().isGolden()) {
            ivLevel.setVisibility(VISIBLE);
            tvUpgrade.setVisibility(GONE);
        } else {
            ivLevel.setVisibility(GONE);
            tvUpgrade.setVisibility(VISIBLE);
        }
        // The gold flag overrides the golden check above and hides both the level icon and the
        // upgrade link.
        if (!getResources().getBoolean(R.bool.left_menu_has_gold_item)) {
            ivLevel.setVisibility(GONE);
            tvUpgrade.setVisibility(GONE);
        }
    }

    @OnClickEvent(ids = {"rlHeader", "tvUpgrade"})
    public void onHeadItemClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.rlHeader) {
            currentItem = MainMenuItemEnum.MY_PROFILE;
        } else if (id == R.id.tvUpgrade) {
            currentItem = MainMenuItemEnum.UPGRADE;
        }
        // currentItem starts as MATCH and is only ever reassigned an enum value in this class, so
        // this check does not filter anything here.
        if (currentItem != null) {
            EventUtils.post(new MainMenuItemClickEvent(currentItem));
        }
    }

    @OnClickEvent(ids = {"tvActivity", "rlActivity", "tvConnection", "rlConnection", "tvLetsMeet",
            "tvMatch", "rlMatch", "tvMessage", "rlMessage", "tvChartRoom", "tvBlog", "rlBlog", "ivSetting", "tvProfile", "rlProfile"
    })
    public void onItemClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        // Tapping the item already highlighted posts NONE instead of reopening it, and leaves
        // currentItem and focus unchanged.
        if (choosedItem != null && id == choosedItem.getId()) {
            EventUtils.post(new MainMenuItemClickEvent(MainMenuItemEnum.NONE));
        } else {
            if (id == R.id.tvActivity || id == R.id.rlActivity) {
                currentItem = MainMenuItemEnum.ACTIVITY;
            } else if (id == R.id.tvConnection || id == R.id.rlConnection) {
                currentItem = MainMenuItemEnum.CONNECTION;
            } else if (id == R.id.tvLetsMeet) {
                // Let's Meet opens its match screen whenever there are unseen meets or likes;
                // focus then stays on the previous item.
                if (App.getInstance().cache_noticeBean.getMeet_like_me_count() > 0 || App.getInstance().cache_noticeBean.getNew_meet_count() > 0) {
                    currentItem = MainMenuItemEnum.LET_MEET_MATCH;
                } else {
                    currentItem = MainMenuItemEnum.LET_MEET;
                }
            } else if (id == R.id.tvMatch || id == R.id.rlMatch) {
                currentItem = MainMenuItemEnum.MATCH;
            } else if (id == R.id.tvMessage || id == R.id.rlMessage) {
                currentItem = MainMenuItemEnum.MESSAGE;
            } else if (id == R.id.tvChartRoom) {
                currentItem = MainMenuItemEnum.CHAT_ROOM;
            } else if (id == R.id.tvBlog || id == R.id.rlBlog) {
                // When the blog item is turned off, currentItem keeps its previous value, so the
                // previous item is reselected and posted again.
                if (hasBlog) {
                    currentItem = MainMenuItemEnum.BLOG;
                }
            } else if (id == R.id.ivSetting) {
                currentItem = MainMenuItemEnum.SETTING;
            } else if (id == R.id.tvProfile || id == R.id.rlProfile) {
                currentItem = MainMenuItemEnum.PROFILE;
            }

            if (currentItem != null) {
                setItemFocus(currentItem);
                EventUtils.post(new MainMenuItemClickEvent(currentItem));
                showRedot();
            }
        }
    }

    public void setItemFocus(MainMenuItemEnum item) {
        // Everything is cleared only when something was highlighted before; on the first call
        // nothing is cleared.
        if (choosedItem != null) {
            choosedItem.setSelected(false);
            if (ivActivity != null) {
                ivActivity.setSelected(false);
            }
            if (ivConnection != null) {
                ivConnection.setSelected(false);
            }
            if (ivMatch != null) {
                ivMatch.setSelected(false);
            }
            if (ivMessage != null) {
                ivMessage.setSelected(false);
            }
            if (ivProfile != null) {
                ivProfile.setSelected(false);
            }
            if (ivBlog != null) {
                ivBlog.setSelected(false);
            }

        }
        switch (item) {
            case UPGRADE:
                tvUpgrade.setSelected(true);
                choosedItem = tvUpgrade;
                break;
            case ACTIVITY:
                tvActivity.setSelected(true);
                choosedItem = tvActivity;
                if (ivActivity != null) {
                    ivActivity.setSelected(true);
                }
                break;
            case CONNECTION:
                tvConnection.setSelected(true);
                choosedItem = tvConnection;
                if (ivConnection != null) {
                    ivConnection.setSelected(true);
                }
                break;
            // When nothing was chosen before, as when initItems with LET_MEET reaches here first,
            // nothing is highlighted.
            case LET_MEET_MATCH:
                // keep the previously chosen item highlighted
                if (choosedItem != null) {
                    choosedItem.setSelected(true);
                }
                break;
            case LET_MEET:
            case SEARCH:
            case MATCH:
            case MATCH_RESET:
                tvMatch.setSelected(true);
                choosedItem = tvMatch;
                if (ivMatch != null) {
                    ivMatch.setSelected(true);
                }
                break;
            case MESSAGE:
            case MESSAGE_RESET:
                tvMessage.setSelected(true);
                choosedItem = tvMessage;
                if (ivMessage != null) {
                    ivMessage.setSelected(true);
                }
                break;
            case CHAT_ROOM:
                tvChartRoom.setSelected(true);
                choosedItem = tvChartRoom;
                break;
            case BLOG:
            case BLOG_MY_BLOG:
            case BLOG_COMMENTS:
            case BLOG_TO_MY_BLOG:
                tvBlog.setSelected(true);
                choosedItem = tvBlog;
                if (ivBlog != null) {
                    ivBlog.setSelected(true);
                }
                break;
            case SETTING:
                ivSetting.setSelected(true);
                choosedItem = ivSetting;
                break;
            case MY_PROFILE:
            case PROFILE:
            case PROFILE_WITH_SCROLL:
                // Profile is the only text item with a null check, so if it is absent the previous
                // choosedItem stays recorded while only the icon is highlighted.
                if (tvProfile != null) {
                    tvProfile.setSelected(true);
                    choosedItem = tvProfile;
                }
                if (ivProfile != null) {
                    ivProfile.setSelected(true);
                }
                break;
            default:
                break;
        }
    }
}
