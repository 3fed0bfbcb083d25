/*
 * Drives the logged-in main screen under Robolectric against the local API server that
 * AppHost.start brings up before each test. Each test registers members and logs in through
 * MainSteps, acts on the screen, then checks which page, popup or dialog shows. The tests cover
 * menu and tab navigation, the notice refresh with its badge and banner, the offline bar, the
 * profile completion dialog and the approval snack. The static helpers tap, menu, shown, started
 * and completionDialog read the screen and Robolectric's shadows. tearDown destroys the screen
 * before AppHost.stop, so each test starts from a fresh app state.
 */
package com.norrovel.dating.basic.main;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.basic.main.dialog.ProfileCompletionDialog;
import com.norrovel.dating.basic.profile.fragment.MyProfileFragment;
import com.norrovel.dating.basic.settings.activity.SettingsActivity;
import com.norrovel.dating.browse.fragment.BrowseFragment;
import com.norrovel.dating.browse.fragment.SearchFragment;
import com.norrovel.dating.connection.fragment.ConnectionFragment;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.profile.NoticeBean;
import com.norrovel.dating.lib.event.ApprovalEvent;
import com.norrovel.dating.lib.event.NetworkChangeEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.service.UpdateNoticeService;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.widget.BadgeView;
import com.norrovel.dating.lib.widget.SimpleImageBanner;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.norrovel.dating.message.chatroom.fragment.ChatroomFragment;
import com.norrovel.dating.message.singlechat.fragment.ConversationFragment;
import com.norrovel.dating.moments.fragment.MomentsFragment;
import com.norrovel.dating.payment.activity.PaymentActivity;
import com.norrovel.dating.spark.fragment.SparkFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static com.norrovel.dating.basic.main.MainSteps.api;
import static com.norrovel.dating.basic.main.MainSteps.logIn;
import static com.norrovel.dating.basic.main.MainSteps.pass;
import static com.norrovel.dating.basic.main.MainSteps.register;
import static com.norrovel.dating.basic.main.MainSteps.settle;
import static com.norrovel.dating.basic.main.MainSteps.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen after log-in: it opens on the default tab, and each menu item and top tab opens
 * its page by name.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAriesTest {

    /**
     * Held so tearDown can take the screen through pause, stop and destroy; it stays null if a
     * test fails before logIn.
     */
    private ActivityController<MainActivityAries> main;

    @Before
    public void setUp() throws Exception {
        // Resets the app's shared state and points it at the local server before every test.
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        if (main != null) {
            // The screen is torn down before the server store is emptied.
            main.pause().stop().destroy();
        }
        AppHost.stop();
    }

    @Test
    public void opensOnBrowseAndEachItemOpensItsPage() throws Exception {
        register("anna88");
        main = logIn("anna88");
        MainActivityAries m = main.get();
        // Right after log-in, Browse is the only page shown in the content frame.
        assertEquals(BrowseFragment.class, shown(m));

        // Each tap returns the single page shown afterwards, so a tap that opens nothing, or opens
        // two pages, fails here.
        assertEquals(SparkFragment.class, tap(m, menu(m, R.id.tvLetsMeet)));
        assertEquals(BrowseFragment.class, tap(m, m.getTab(ToolbarActivity.TAB_LEFT)));
        assertEquals(SparkFragment.class, tap(m, m.getTab(ToolbarActivity.TAB_RIGHT)));
        assertEquals(ConnectionFragment.class, tap(m, menu(m, R.id.tvConnection)));
        // Match reopens the page last chosen under it
        assertEquals(SparkFragment.class, tap(m, menu(m, R.id.tvMatch)));
        assertEquals(BrowseFragment.class, tap(m, m.getTab(ToolbarActivity.TAB_LEFT)));
        assertEquals(SearchFragment.class, tap(m, m.getLeftImageView()));
        assertEquals(MomentsFragment.class, tap(m, menu(m, R.id.tvActivity)));
        assertEquals(ConversationFragment.class, tap(m, menu(m, R.id.tvMessage)));
        assertEquals(ChatroomFragment.class, tap(m, menu(m, R.id.tvChartRoom)));
        assertEquals(MyProfileFragment.class, tap(m, menu(m, R.id.tvProfile)));
        // After Profile, Match reopens Search, the last page chosen under it, which was picked
        // from Browse above.
        assertEquals(SearchFragment.class, tap(m, menu(m, R.id.tvMatch)));
        // the header (avatar and name) opens the member's own profile too
        assertEquals(MyProfileFragment.class, tap(m, menu(m, R.id.rlHeader)));
        // None of the page taps above started a separate activity.
        assertNull(shadowOf(m).getNextStartedActivity());

        // Settings and Upgrade are screens of their own; Settings opens again on a second tap
        for (int i = 0; i < 2; i++) {
            // Settings leaves the profile page shown and starts SettingsActivity; started takes
            // the intent, so the second round checks a new start.
            assertEquals(MyProfileFragment.class, tap(m, menu(m, R.id.ivSetting)));
            assertEquals(SettingsActivity.class.getName(), started(m));
        }
        // Upgrade likewise leaves the profile page in place and starts PaymentActivity.
        assertEquals(MyProfileFragment.class, tap(m, menu(m, R.id.tvUpgrade)));
        assertEquals(PaymentActivity.class.getName(), started(m));
    }

    @Test
    public void refreshStartedAfterLogInShowsItsCountsOnBadgesAndBanner() throws Exception {
        // Two other members each add anna to favourites and open her profile, giving her two new
        // favourites and two new views on the server.
        String anna = register("anna88").getString("usr_id");
        for (String name : new String[]{"bert77", "carl66"}) {
            String session = register(name).getString("session_id");
            api(session, "add_favor", "prof_id", anna);
            api(session, "user_profile", "prof_id", anna);
        }
        main = logIn("anna88");
        MainActivityAries m = main.get();
        Application app = RuntimeEnvironment.getApplication();
        // the main screen started the refresh; run it as the system would
        Intent refresh = startedService(UpdateNoticeService.class);
        assertNotNull(refresh);
        // Runs the started refresh through its create and start command, with flags 0 and start id
        // 1.
        Robolectric.buildService(UpdateNoticeService.class, refresh).create().startCommand(0, 1);
        settle();

        // The cached notice holds the two profile views.
        assertEquals(2, App.getInstance().cache_noticeBean.viewed_count.getNew_count());
        // two new favourites and two new views on Connection
        BadgeView badge = (BadgeView) menu(m, R.id.ivConnection).getTag();
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The Connection badge is stored as the Connection icon's tag.
        assertEquals("4", badge.getText().toString());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        SimpleImageBanner banner = (SimpleImageBanner) popup.getContentView().findViewById(R.id.banner);
        // After the refresh, the banner popup holds two pages.
        assertEquals(2, banner.getViewPager().getAdapter().getCount());

        // the refresh set an alarm for the next one; the alarm starts it again
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the scheduled alarm must lead to a new start of the refresh service.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        alarms.fireAlarm(alarm);
        settle();
        assertNotNull(startedService(UpdateNoticeService.class));
    }

    @Test
    public void bannerNeedsTwoOfAKindAndShowsOnceADay() throws Exception {
        register("anna88");
        main = logIn("anna88");
        Application app = RuntimeEnvironment.getApplication();
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        NoticeBean notice = App.getInstance().cache_noticeBean;
        notice.viewed_count.setNew_count(1);
        EventUtils.post(new NoticeEvent());
        settle();
        // A count of 1 shows no popup: the latest popup is still the same object as before.
        assertSame(before, shadowOf(app).getLatestPopupWindow());

        notice.viewed_count.setNew_count(3);
        EventUtils.post(new NoticeEvent());
        settle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        SimpleImageBanner banner = (SimpleImageBanner) popup.getContentView().findViewById(R.id.banner);
        // A count of 3 brings up the banner with a single page.
        assertEquals(1, banner.getViewPager().getAdapter().getCount());
        // a single page fades out by itself
        pass(3000);
        assertFalse(popup.isShowing());

        // the same day, on a new main screen, the banner stays away
        main.pause().stop().destroy();
        // The new screen is built without logging in again; the same latest popup means no banner
        // was shown.
        main = Robolectric.buildActivity(MainActivityAries.class).setup();
        EventUtils.post(new NoticeEvent());
        settle();
        assertSame(popup, shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void offlineBarShowsForAWhileButNotOnMessages() throws Exception {
        register("anna88");
        main = logIn("anna88");
        MainActivityAries m = main.get();
        Application app = RuntimeEnvironment.getApplication();
        EventUtils.post(new NetworkChangeEvent(false));
        // The bar appears after a short wait following the offline event.
        pass(300);
        PopupWindow bar = shadowOf(app).getLatestPopupWindow();
        assertTrue(bar.isShowing());
        assertEquals(app.getString(R.string.network_offline),
                ((TextView) bar.getContentView().findViewById(R.id.tvPrompt)).getText().toString());
        // 3.5 s later the bar has hidden itself.
        pass(3500);
        assertFalse(bar.isShowing());

        // With Message shown, a new offline event does not bring the bar back.
        tap(m, menu(m, R.id.tvMessage));
        EventUtils.post(new NetworkChangeEvent(false));
        pass(300);
        assertFalse(bar.isShowing());
    }

    @Test
    public void completionDialogOnFirstMatchOnlyAndGotItOpensProfile() throws Exception {
        register("anna88");
        main = logIn("anna88");
        MainActivityAries m = main.get();
        // The dialog shows right after log-in.
        Dialog dialog = completionDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Got it closes the dialog and leaves the member's own profile shown.
        dialog.findViewById(R.id.btnGotIt).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(MyProfileFragment.class, shown(m));

        // the next visit to Match shows it no more
        main.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivityAries.class).setup();
        settle();
        // The same dialog object is still the last one found, so the new screen showed none.
        assertSame(dialog, completionDialog());
    }

    @Test
    public void approvalSnackOnlyForTheMainScreensTag() throws Exception {
        register("anna88");
        main = logIn("anna88");
        Application app = RuntimeEnvironment.getApplication();
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        ApprovalEvent other = new ApprovalEvent();
        other.setApprovalTag(ApprovalEvent.AddPotoActivityApproval);
        EventUtils.post(other);
        // Another screen's tag shows no popup; checked right after posting, without settle.
        assertSame(before, shadowOf(app).getLatestPopupWindow());

        ApprovalEvent mine = new ApprovalEvent();
        mine.setApprovalTag(ApprovalEvent.MainActivityApproval);
        EventUtils.post(mine);
        PopupWindow snack = shadowOf(app).getLatestPopupWindow();
        // The main screen's tag brings up a SnackTopPopup at once.
        assertTrue(snack instanceof SnackTopPopup);
        assertTrue(snack.isShowing());
        assertEquals(app.getString(R.string.successful_please_wait_for_approval),
                ((TextView) snack.getContentView()).getText().toString());
    }

    /**
     * Goes through every dialog shown so far and keeps the last ProfileCompletionDialog, or null
     * if there is none.
     */
    static Dialog completionDialog() {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            found = dialog instanceof ProfileCompletionDialog ? dialog : found;
        }
        return found;
    }

    static Class<?> tap(MainActivityAries m, View view) throws InterruptedException {
        // Waits a second first, then requires the view to be on screen, so tapping a hidden item
        // fails rather than clicking it.
        pass(1000);
        assertEquals(true, view.isShown());
        view.performClick();
        settle();
        return shown(m);
    }

    /** An item of the menu under the pages (a page may have a view of the same id). */
    static View menu(MainActivityAries m, int id) {
        // The search is limited to the menu container, so a view with the same id inside a page is
        // not picked.
        return m.findViewById(R.id.flMenuContainer).findViewById(id);
    }

    static Class<?> shown(MainActivityAries m) {
        Class<?> shown = null;
        for (Fragment fragment : m.getSupportFragmentManager().getFragments()) {
            // Counts only visible fragments in the content frame; a second one fails the test.
            if (fragment != null && fragment.isVisible() && fragment.getId() == R.id.flContentFrame) {
                assertNull("two pages shown", shown);
                shown = fragment.getClass();
            }
        }
        return shown;
    }

    static String started(MainActivityAries m) {
        // The started intent is taken from the queue, so each call sees the next start only; null
        // if none.
        Intent next = shadowOf(m).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
