/*
 * Runs a card-matching game screen that swaps one container between a photo-upload view, a loading
 * view, the card game, a cooling wait view and a newcomer guide, chosen by the int field state.
 * initStates picks the starting state from cached game cards and the cooling rules in
 * obtainStatus, and switchView builds the matching view, first from onPrepareOptionsMenu while the
 * container is empty and later from event-bus handlers. Subscribers move the screen along:
 * finished loading leads to the game, a finished game leads to cooling, and a cooling event leads
 * back to loading. The round counter, cooling start time, first-visit flags and the open-profile
 * flag are kept in LetsMeetPreference, and setLetsMeet refreshes that flag from the server's
 * privacy settings in the background. The fragment registers with the event bus in createView and
 * unregisters in onDestroy and onDetach.
 */
package com.norrovel.dating.spark.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.spark.LetsMeetGameBean;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.event.BackgroundEvent;
import com.norrovel.dating.lib.event.LetsMeetMatchEvent;
import com.norrovel.dating.lib.event.LetsMeetOpenProfileEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.event.OpenProfileEvent;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.event.UserBlockEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.event.UserLikeEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.DateUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.spark.R;
import com.norrovel.dating.spark.activity.MatchActivity;
import com.norrovel.dating.spark.cache.LetsMeetGamesPreferences;
import com.norrovel.dating.spark.cache.LetsMeetPreference;
import com.norrovel.dating.spark.event.LeetsmeetChooseMatchEvent;
import com.norrovel.dating.spark.event.LeetsmeetCoolingEvent;
import com.norrovel.dating.spark.event.LeetsmeetLoadingEvent;
import com.norrovel.dating.spark.event.LeetsmeetSlideEvent;
import com.norrovel.dating.spark.event.LetsMeetCoolingStopEvent;
import com.norrovel.dating.spark.event.LetsMeetMenuEvent;
import com.norrovel.dating.spark.event.LetsmeetIsfirstlikeEvent;
import com.norrovel.dating.spark.http.HttpApiClient;
import com.norrovel.dating.spark.model.LetsMeetGameListBean;
import com.norrovel.dating.spark.model.LetsMeetStatus;
import com.norrovel.dating.spark.model.MyStatus;
import com.norrovel.dating.spark.view.LetsMeetCoolingView;
import com.norrovel.dating.spark.view.LetsMeetFrameLayoutView;
import com.norrovel.dating.spark.view.LetsMeetLoadingView;
import com.norrovel.dating.spark.view.LetsMeetUploadPhoto;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SparkFragment extends BaseFragment {


    private View actionView;
    private MenuItem undoMenuItem;
    private MenuItem lastRoundMenuItem;
    private LetsMeetFrameLayoutView letsMeetFrameLayoutView;
    private LetsMeetGameListBean letsmeetGameListBean;
    /**
     * Pending profile-privacy change started by openProfile; cancelled in onDestroy.
     */
    private Call call;
    /**
     * Pending privacy fetch from the latest setLetsMeet call; each call overwrites it, so
     * onDestroy cancels only the most recent one.
     */
    private Call privacyCall;

    private static final int uploadPhoto = 0;
    private static final int loading = 1;
    private static final int chooseMatch = 2;
    private static final int cooling = 3;
    private static final int fisrtLerning = 4;

    /**
     * -1 matches none of the constants above, so switchView falls to its default branch and only
     * clears the container until initStates assigns a real state.
     */
    private int state = -1;
    private LetsMeetLoadingView letsMeetLoadingView;
    private LetsMeetUploadPhoto letsMeetUploadPhoto;
    private LetsMeetMenuEvent fragmentLetsMeetMenuEvent;

    /**
     * Passed to the card view when it is built; read from the stored status and updated by
     * LetsmeetIsfirstlikeEvent.
     */
    private boolean isFirstDislike = false;
    private ViewGroup mContainer;
    /**
     * Set by a match event that arrives while no cooling view exists, and cleared when a cooling
     * view is created or a cooling-stop event arrives.
     */
    private Boolean hasMatch = false;

    private LetsMeetCoolingView letsMeetCoolingView;
    private View redPointView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        EventUtils.registerEventBus(this);
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_spark, container, false);
        // The inflated view has no parent yet because attachToRoot is false, so getRootView
        // returns that same view, and all state views are placed directly inside it.
        mContainer = (ViewGroup) view.getRootView();
        return view;
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        initStates();
        setToolBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setToolBar();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mActivity != null && isVisibleToUser) {
            setToolBar();
        }
    }

    public void setToolBar() {
    }


    protected void initStates() {
        fragmentLetsMeetMenuEvent = new LetsMeetMenuEvent(true, false);
        // A null status means nothing has been stored yet, which counts as a first visit and sets
        // the first-dislike flag to true.
        LetsMeetStatus status = LetsMeetPreference.getLetsMeetStatus(getActivity());
        if (status == null) {
            isFirstDislike = true;
        } else {
            isFirstDislike = status.isFirstDislike;
        }
        // The first-visit flag is cleared and saved at once, so it holds only for the very first
        // entry.
        if (status == null || status.isFirst) {//是否第一次来闪聚页面
            if (status == null) status = new LetsMeetStatus();
            status.isFirst = false;
            LetsMeetPreference.saveLetsMeetStatus(getActivity(), status);
        }
        List<LetsMeetGameBean> listBean = LetsMeetGamesPreferences.fetch(getActivity());
        // Cached cards take priority: if any are stored, the game resumes with them and the
        // cooling rules are not consulted.
        if (listBean.size() > 0) {//是否有本地存过的游戏数据
            letsmeetGameListBean = new LetsMeetGameListBean();
            letsmeetGameListBean.setRes(listBean);
            state = chooseMatch;
        } else {
            MyStatus myStatus = obtainStatus();
            // The early return only skips the rest of this method; both branches still end with a
            // state being chosen.
            if (myStatus.isCooling) {
                state = cooling;
                return;
            } else {
                state = loading;
            }
        }

    }

    // type: 0 no cooling limit, 1 timed cooling (gold), 2 daily cooling
    private MyStatus obtainStatus() {
        MyStatus myStatus = new MyStatus();
        LetsMeetStatus status = LetsMeetPreference.getLetsMeetStatus(getActivity());
        long now = System.currentTimeMillis();
        // With this resource flag on, gold users never cool down, and other users cool down for a
        // day after every 6th round.
        if (ViewUtils.getBoolean(R.bool.gold_can_always_spark)) {
            if (getUser().isGolden()) {
                setLetsMeet();
                myStatus.type = 0;
            } else {
                // Example: round 12 with time 0 gives 12 % 6 == 0, so the current time is stored
                // as the cooling start and type 2 is returned; the next call stays cooling until a
                // day has passed since that time.
                if (status.round > 0 && status.round % 6 == 0 && (status.time == 0 || !DateUtils.isPassAtLeastADay(status.time))) {
                    System.out.println(new Date(status.time));
                    if (status.time == 0) {
                        status.time = now;
                        LetsMeetPreference.saveLetsMeetStatus(getActivity(), status);
                    }
                    myStatus.isCooling = true;
                    myStatus.type = 2;
                } else if (status.round > 0 && status.round % 6 != 0 && DateUtils.isPassAtLeastADay(status.time)) {
                    status.time = now;
                    if (status.round > 60) {
                        status.round -= 60;
                    }
                    LetsMeetPreference.saveLetsMeetStatus(getActivity(), status);
                }
            }
        } else {
            if (getUser().isGolden()) {
                // Gold users without the flag wait 30 minutes (1,800,000 ms) after every 6th
                // round.
                if (status.round > 0 && status.round % 6 == 0 && (status.time == 0 || now - status.time < 30 * 60 * 1000)) {
                    myStatus.isCooling = true;
                    if (status.time == 0) {
                        status.time = now;
                        LetsMeetPreference.saveLetsMeetStatus(getActivity(), status);
                        myStatus.remainTime = 30 * 60 * 1000;
                    } else {
                        // Example: 10 minutes (600,000 ms) after the start, the remaining time is
                        // 1,800,000 - 600,000 = 1,200,000 ms, which switchView passes to the
                        // cooling view's countdown.
                        myStatus.remainTime = 30 * 60 * 1000 - (now - status.time);
                    }
                    setLetsMeet();
                    myStatus.type = 1;
                } else {
                    // After the 30 minutes, the start time is reset to 0 and a count above 60 is
                    // reduced by 60, e.g. 66 becomes 6.
                    if (status.time != 0) {
                        status.time = 0;
                        if (status.round > 60) {
                            status.round -= 60;
                        }
                        LetsMeetPreference.saveLetsMeetStatus(getActivity(), status);
                    }
                }
            } else {
                // Non-gold users without the flag cool for a day after every 3rd round instead of
                // every 6th, e.g. round 3 or 6.
                if (status.round > 0 && status.round % 3 == 0 && (status.time == 0 || !DateUtils.isPassAtLeastADay(status.time))) {
                    System.out.println(new Date(status.time));
                    if (status.time == 0) {
                        status.time = now;
                        LetsMeetPreference.saveLetsMeetStatus(getActivity(), status);
                    }
                    myStatus.isCooling = true;
                    myStatus.type = 2;
                } else if (status.round > 0 && status.round % 3 != 0 && DateUtils.isPassAtLeastADay(status.time)) {
                    status.time = now;
                    if (status.round > 60) {
                        status.round -= 60;
                    }
                    LetsMeetPreference.saveLetsMeetStatus(getActivity(), status);
                }
            }
        }
        // The privacy refresh runs on every call, so gold-user branches that already called it
        // start a second request.
        setLetsMeet();
        return myStatus;
    }

    private void setLetsMeet() {
        // The callback reads and writes preferences through the application context, so it does
        // not depend on the fragment's activity still being attached.
        final Context myContext = App.getInstance();
        privacyCall = HttpApiClient.getProfilePrivacy();
        privacyCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // If the body is not JSON that yields an object, parsing returns null and nothing
                // is saved.
                JSONObject jsonObj = JSONObject.parseObject(response.body());
                if (jsonObj != null) {
                    JSONObject jsonObject = jsonObj.getJSONObject("privacy");
                    if (jsonObject != null) {
                        JSONObject mDatumBean = null;
                        JSONObject fDatumBean = null;
                        if (jsonObject != null) {
                            // Privacy settings are keyed "2" and "1"; either may be absent, and an
                            // absent key counts as photos not hidden.
                            mDatumBean = jsonObject.getJSONObject("2");
                            fDatumBean = jsonObject.getJSONObject("1");
                        }
                        int hiddenAll = jsonObj.getIntValue("hidden_from_all");
                        int mHidenPhoto = 0;
                        if (mDatumBean != null) {
                            mHidenPhoto = mDatumBean.getIntValue("photo_hidden");
                        }
                        int fHidenPhoto = 0;
                        if (fDatumBean != null) {
                            fHidenPhoto = fDatumBean.getIntValue("photo_hidden");
                        }
                        LetsMeetStatus letsMeetStatus = LetsMeetPreference.getLetsMeetStatus(myContext);
                        if (letsMeetStatus == null) {
                            letsMeetStatus = new LetsMeetStatus();
                        }
                        // The profile counts as open only when all three flags are 0, e.g.
                        // hidden_from_all 1 alone keeps isNeedOpenProfile true.
                        if (hiddenAll == 0 && mHidenPhoto == 0 && fHidenPhoto == 0) {
                            letsMeetStatus.isNeedOpenProfile = false;
                            if (letsMeetFrameLayoutView != null) {
                                // The card view is told directly so it can react now instead of on
                                // its next read of preferences.
                                letsMeetFrameLayoutView.setOpenProfileOK();
                            }
                        } else {
                            letsMeetStatus.isNeedOpenProfile = true;
                        }
                        LetsMeetPreference.saveLetsMeetStatus(myContext, letsMeetStatus);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }


    @Override
    public void onDestroy() {
        // Cancelling the loading view's request and both calls stops callbacks from reaching a
        // destroyed fragment.
        EventUtils.unregisterEventBus(this);
        if (letsMeetLoadingView != null) {
            letsMeetLoadingView.closeHttp();
        }
        if (call != null) {
            call.cancel();
        }
        if (privacyCall != null) {
            privacyCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_letsmeet, menu);
        lastRoundMenuItem = menu.findItem(R.id.action_letsmeet_lastround);
        actionView = MenuItemCompat.getActionView(lastRoundMenuItem);
        // The clickable badge is the first child of the menu item's custom action view, so the
        // layout behind the action view must keep it at index 0.
        redPointView = ((ViewGroup) actionView).getChildAt(0);
        redPointView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int matchNum = App.getInstance().cache_noticeBean.getNew_meet_count();
                // With unseen new matches the match screen opens on label 1, otherwise on label 0.
                if (matchNum > 0) {
                    startMatchActivty(getActivity(),1);
                } else {
                    startMatchActivty(getActivity(),0);

                }
            }
        });
        ((ToolbarActivity) getActivity()).setLeftImgVisible(View.GONE);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void startMatchActivty(Activity cxt, int label) {
        Intent intent = new Intent(cxt, MatchActivity.class);
        // REORDER_TO_FRONT brings a running MatchActivity to the front instead of starting a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("Lets_meet_match_activity_lABEL",label);
        cxt.startActivity(intent);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The undo item is looked up here, not in onCreateOptionsMenu, so showMenu can do nothing
        // until the menu has been prepared once.
        undoMenuItem = menu.findItem(R.id.action_letsmeet_undo);
        showMenu(fragmentLetsMeetMenuEvent);
        // The empty-container check makes the first prepare build the initial state view; later
        // prepares leave the current view in place.
        if (mContainer != null && mContainer.getChildCount() == 0) {
            switchView();
        }
        refreshReddot();
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_letsmeet_lastround) {
            startMatchActivty(getActivity(), 0);
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshReddot() {

         if (lastRoundMenuItem != null) {
            // The badge shows the sum of likes and new matches, e.g. 2 likes and 3 matches show 5.
            int likeMeNum =  App.getInstance().cache_noticeBean.getMeet_like_me_count();
            int matchNum = App.getInstance().cache_noticeBean.getNew_meet_count();
                if (redPointView != null) {
                    showNumRedPoint(redPointView, likeMeNum + matchNum);
                }
            }

    }

     protected void switchView() {
         // Each switch resets the menu to show the last-round item, and showMenu hides undo no
         // matter what the event holds.
         fragmentLetsMeetMenuEvent.showLastRound = true;
         fragmentLetsMeetMenuEvent.showUndo = false;
         showMenu(fragmentLetsMeetMenuEvent);
         switch (state) {
             case uploadPhoto:
                 // Releases any cooling view before it is removed, so no stale cooling view is
                 // reused later.
                 setNull();
                 mContainer.removeAllViews();
                 mContainer.setBackgroundResource(R.color.activity_bg);

                 letsMeetUploadPhoto = new LetsMeetUploadPhoto(getActivity());
                 mContainer.addView(letsMeetUploadPhoto);
                 break;

             case loading:
                 setNull();
                // A loading view whose request is still running is kept, so repeated switches to
                // loading do not start a second request.
                if(letsMeetLoadingView==null||(letsMeetLoadingView!=null&&!letsMeetLoadingView.isRequest())){
                    mContainer.removeAllViews();
                    mContainer.setBackgroundResource(R.color.activity_bg);
                    letsMeetLoadingView = new LetsMeetLoadingView(getActivity());
                    mContainer.addView(letsMeetLoadingView);
                }
                 break;

             case chooseMatch:
                 setNull();
                 // Requires letsmeetGameListBean to be set, which initStates and loadingCallBack
                 // do before choosing this state.
                 letsMeetFrameLayoutView = new LetsMeetFrameLayoutView(getActivity(),
                         letsmeetGameListBean.getRes(), isFirstDislike);
                 mContainer.removeAllViews();
                 mContainer.setBackgroundResource(R.color.game_bg);
                 mContainer.addView(letsMeetFrameLayoutView);
                 break;

             case cooling:
                 // Unlike the other branches, cooling does not call setNull, so an existing
                 // cooling view is reused and only re-added when it has been detached.
                 if (letsMeetCoolingView == null) {
                     mContainer.removeAllViews();
                     mContainer.setBackgroundResource(R.color.activity_bg);
                     letsMeetCoolingView = new LetsMeetCoolingView(getActivity());
                     mContainer.addView(letsMeetCoolingView);
                     if (hasMatch) {
                         hasMatch = false;
                     }
                 } else {
                     if (letsMeetCoolingView.getParent() == null) {
                         mContainer.removeAllViews();
                         mContainer.setBackgroundResource(R.color.activity_bg);
                         mContainer.addView(letsMeetCoolingView);
                     }
                 }
                 // The status is recomputed on each entry so the countdown reflects the time
                 // elapsed since cooling began.
                 MyStatus myStatus = obtainStatus();
                 // Only timed cooling (type 1) has a remaining time; the daily type gets just its
                 // type.
                 if (myStatus.type == 1) {
                     letsMeetCoolingView.setMaxTime(myStatus.remainTime);
                 }
                 letsMeetCoolingView.setCoolingType(myStatus.type);
                 break;

             case fisrtLerning:
                 setNull();
                 mContainer.removeAllViews();
                 LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                 View view = layoutInflater.inflate(R.layout.letsmeet_newcomer, null);
                 view.findViewById(R.id.gulet_button_ok).setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // Leaving the guide always goes to loading, which fetches a new set of
                         // cards.
                         state = loading;
                         switchView();
                     }
                 });
                 mContainer.addView(view);
                 break;
             default:
                 // Reached while state is still -1; recycles the cooling view and empties the
                 // container.
                 setNull();
                 mContainer.removeAllViews();
                 break;
         }
     }

    private void setNull() {
        if (letsMeetCoolingView != null) {
            letsMeetCoolingView.recycleResource();
            letsMeetCoolingView = null;
        }
    }

    /**
     * Only records the new state and refreshes privacy; the caller must call switchView for it to
     * show.
     */
    private void changeStates() {
        setLetsMeet();
        state = cooling;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Privacy settings may change while the fragment is away, so they are fetched again on
        // each resume.
        setLetsMeet();
        refreshReddot();
    }

    @Override
    public void onDetach() {
        // Unregisters directly through EventBus, while onDestroy uses EventUtils.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    @OnClickEvent(ids = "gulet_button_ok")
    public void onClick(View v) {
        int i = v.getId();
        // Same transition as the guide button's own listener in switchView.
        if (i == R.id.gulet_button_ok) {
            state = loading;
            switchView();
        }
    }

    @Subscribe
    public void showMenu(LetsMeetMenuEvent event) {
        // Before the menu exists the event is dropped without being stored, so the stored event
        // still holds the last one applied.
        if (lastRoundMenuItem == null || undoMenuItem == null) {
            return;
        }
        fragmentLetsMeetMenuEvent = event;
        if (event.showLastRound) {
            lastRoundMenuItem.setVisible(true);
        } else {
            lastRoundMenuItem.setVisible(false);
        }
        // Undo is hidden in every case, whatever showUndo says.
        undoMenuItem.setVisible(false);
    }

    @Subscribe
    public void onAvatarUpdated(AvatarUpdatedEvent event) {
        // Clearing the list and re-running initStates sends the screen back to cached cards,
        // cooling or loading after a new avatar.
        letsmeetGameListBean = null;
        initStates();
        switchView();
    }

    @Subscribe
    public void onUserGoldServiceEvent(UserGoldServiceEvent event) {
        if (event.isGold) {
            // Switches a cooling view to the gold mode unless it is already on timed cooling (type
            // 1).
            if (letsMeetCoolingView!=null&&letsMeetCoolingView.nowType != 1) {
                letsMeetCoolingView.beGold();
            }
        }
    }

    @Subscribe
    public void loadingCallBack(LeetsmeetLoadingEvent event) {
        LetsMeetStatus status = LetsMeetPreference.getLetsMeetStatus(getActivity());
        // Read before the context check, so a detached fragment returns without saving anything.
        if (status == null) {
            status = new LetsMeetStatus();
        }
        Context context = getActivity();
        if (context == null) {
            return;
        }
        // A null card list still counts as a played round and is replaced by an empty list, so the
        // game state can still be built.
        if (event.bean == null) {
            status.round += 1;
            event.bean = new LetsMeetGameListBean();
        }
        LetsMeetPreference.saveLetsMeetStatus(context, status);
        state = chooseMatch;
        letsmeetGameListBean = event.bean;
        switchView();
    }

    @Subscribe
    public void chooseMatchCallBack(LeetsmeetChooseMatchEvent event) {
        // A finished game always leads to cooling; obtainStatus in switchView then decides the
        // type and time.
        changeStates();
        letsmeetGameListBean = null;
        switchView();
    }

    @Subscribe
    public void noticeEventListener(NoticeEvent noticeEvent) {
        refreshReddot();
    }

    @Subscribe
    public void LeetsmeetSlideEventListener(LeetsmeetSlideEvent leetsmeetSlideEvent) {
        if (letsMeetFrameLayoutView != null) {
            letsMeetFrameLayoutView.slide(leetsmeetSlideEvent.actionType);
        }
    }

    @Subscribe
    public void UserBlockEventEventListener(final UserBlockEvent event) {
        // Only block state "1" removes the card, after a 1000 ms delay on a Handler of the posting
        // thread's looper.
        if (letsMeetFrameLayoutView != null && event.blockState.equals("1")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    letsMeetFrameLayoutView.blockNowOne(event.userId);
                }
            }, 1000);
        }
    }

    @Subscribe
    public void updateUserLike(final UserLikeEvent event) {
        // Only a like (not an unlike) marks the card, also after 1000 ms.
        if (letsMeetFrameLayoutView != null && event.isLike()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    letsMeetFrameLayoutView.likeNowOne(event.getUser_id());
                }
            }, 1000);
        }
    }

    @Subscribe
    public void isFirstlikecallback(LetsmeetIsfirstlikeEvent event) {
        isFirstDislike = event.isFirstDislike;
    }

    @Subscribe
    public void coolingCallBack(LeetsmeetCoolingEvent event) {
        int id = event.coolingType;
        MyStatus myStatus = obtainStatus();
        // Events of type 1 are ignored while the user is still under a cooling limit; with no
        // limit (type 0) any type is handled.
        if (myStatus.type == 0 || id != 1) {
            if (id == 2) {
                startMatchActivty(getActivity(),0);
            } else if(id == 4){
                if(App.getInstance().cache_noticeBean.getNew_meet_count() > 0) {
                    startMatchActivty(getActivity(),1);
                }else {
                    startMatchActivty(getActivity(),0);
                }
            } else if (state == cooling) {
                state = loading;
                switchView();
            }
        }
    }

    @Subscribe
    public void openProfile(LetsMeetOpenProfileEvent event) {
        final Context myContext = App.getInstance();
        LetsMeetStatus letsMeetStatus = LetsMeetPreference.getLetsMeetStatus(myContext);
        if (letsMeetStatus == null) {
            letsMeetStatus = new LetsMeetStatus();
        }
        // The flag is cleared before the request is sent, so the game can continue at once;
        // onError sets it back.
        letsMeetStatus.isNeedOpenProfile = false;
        LetsMeetPreference.saveLetsMeetStatus(myContext, letsMeetStatus);
        // Without a server request the card view is only told that the profile is open.
        if (!event.getNeedRequestHttp()) {
            if (letsMeetFrameLayoutView != null) {
                letsMeetFrameLayoutView.setOpenProfileOK();
            }
        } else {
            // Saves the hide-to-all setting locally and announces the change before the server
            // confirms it.
            LockSharedpreferences.saveHideToAll(myContext, false);
            EventUtils.post(new OpenProfileEvent());
            // "0" is passed as the only non-null argument to the privacy change request.
            call = RestClient.changeProfilePrivacy(null, null, "0", null);
            call.enqueue(new CustomCallBack<BaseBean>() {
                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean response) {

                }

                @Override
                public void onError(BaseBean errorBean) {
                    LetsMeetStatus letsMeetStatus = LetsMeetPreference.getLetsMeetStatus(myContext);
                    if (letsMeetStatus == null) {
                        letsMeetStatus = new LetsMeetStatus();
                    }
                    letsMeetStatus.isNeedOpenProfile = true;
                    LetsMeetPreference.saveLetsMeetStatus(myContext, letsMeetStatus);
                }

                @Override
                public void onFailure(Call<BaseBean> call, Throwable t) {
                    super.onFailure(call, t);
                }
            });
        }
    }

    @Subscribe
    public void onLetsMeetMatchEvent(LetsMeetMatchEvent event) {
        refreshReddot();
        // A match is only remembered while no cooling view is shown.
        if (letsMeetCoolingView == null) {
            hasMatch = true;
        }

    }

    @Subscribe
    public void onLetsMeetMatchEvent(LetsMeetCoolingStopEvent event) {
        hasMatch = false;
    }

    @Subscribe
    public void onPhotoUploadSuccess(PhotoUploadSuccessEvent event) {
        // The toast is shown only for uploads tagged "letmeet".
        if (!TextUtils.isEmpty(event.uploadPhotoFrom) &&
                "letmeet".equals(event.uploadPhotoFrom)) {
            ToastUtils.textToast(R.string.successful_please_wait_for_approval);
        }
    }

    @Subscribe
    public void backgroundEventListener(BackgroundEvent backgroundEvent){
        // Lets the card view react when the app goes to the background.
        if (letsMeetFrameLayoutView != null) {
            letsMeetFrameLayoutView.inBackground();
        }
    }
}
