/*
 * Drives the Upgrade page's purchase flow against a controllable billing layer. Each test
 * registers and logs in an account, opens the page by name, and reads the plan rows of the visible
 * payment fragment. Billing.setPurchase decides what the next purchase returns. Tests then check
 * the dialog or toast, whether the page finishes, the saved user's guest flag, and the gold status
 * the server reports. Built controllers are kept for teardown, and Billing is reset before and
 * after each test so purchases set in one test don't carry into the next. Waiting is done by
 * advancing the main looper in small steps.
 */
package com.norrovel.dating.payment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.payment.activity.PaymentActivity;
import com.norrovel.dating.payment.fragment.BasePaymentFragment;
import com.norrovel.dating.payment.http.HttpApiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying gold on the Upgrade page, after a log-in: the page shows the plans from Google Play
 * (the billing stand-in); a purchase that is not paid leaves a guest with the failure dialog; a
 * purchase the test itself sets is confirmed with the API and makes the user gold.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    /**
     * Controllers built by openUpgrade, in opening order; the last one is the page the test is on,
     * and teardown walks them all.
     */
    private final List<ActivityController<PaymentActivity>> shown = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // The app keeps its last tap time, but the clock restarts with each test
        Field lastTap = ViewUtils.class.getDeclaredField("sLastClickTime");
        lastTap.setAccessible(true);
        // Resetting it to -1 by reflection keeps a stale time from an earlier test out of this
        // test's tap checks.
        lastTap.set(null, -1L);
        Billing.reset();
    }

    @After
    public void tearDown() throws Exception {
        // the user leaves the pages
        for (ActivityController<PaymentActivity> controller : shown) {
            controller.pause().stop().destroy();
        }
        Billing.reset();
        AppHost.stop();
    }

    @Test
    public void upgradeShowsThePlansAndAnUnpaidPurchaseLeavesAGuest() throws Exception {
        UserBean me = logIn("gus60");
        PaymentActivity activity = openUpgrade();
        LinearLayout plans = plans(activity);
        // Three plans are offered: row 0 is the six-month plan and row 2 the one-month plan.
        assertEquals(3, plans.getChildCount());
        assertEquals("6 months $15.00/mo", text(plans.getChildAt(0), R.id.tvPlanTitle));
        assertEquals("Billed $89.99 in one payment", text(plans.getChildAt(0), R.id.tvPlanDetail));
        assertEquals("Save 50%", text(plans.getChildAt(0), R.id.tvPlanSave));
        assertEquals("1 month $29.99/mo", text(plans.getChildAt(2), R.id.tvPlanTitle));

        // No purchase was set, so the purchase is unpaid and the failure dialog appears while the
        // page stays open.
        plans.getChildAt(0).performClick();
        assertTrue(waitFor(() -> dialogMessage() != null));
        assertEquals(activity.getString(R.string.payment_alert_content), dialogMessage());
        assertFalse(activity.isFinishing());
        assertEquals(1, App.getUser_2().getIsGuest());
        assertFalse(serverSaysGold(me));
    }

    @Test
    public void aPurchaseSetByTheTestIsConfirmedAndMakesTheUserGold() throws Exception {
        UserBean me = logIn("gus60");
        PaymentActivity activity = openUpgrade();
        // The purchase is set after the page opens and before the tap; it matches the middle row's
        // three-month product.
        Billing.setPurchase("gold_3_months", "token-3m");

        plans(activity).getChildAt(1).performClick();
        // A confirmed purchase closes the page, and only then are the local and server states
        // checked.
        assertTrue(waitFor(activity::isFinishing));
        assertEquals(0, App.getUser_2().getIsGuest());
        assertTrue(serverSaysGold(me));
        // After confirmation, billing records exactly one subscription.
        assertEquals(1, Billing.getPurchases("subs").size());
    }

    @Test
    public void anotherMembersSubscriptionOnThisAccountBlocksBuying() throws Exception {
        logIn("gus60");
        // The first account buys the six-month plan with this token, which succeeds and closes the
        // page.
        Billing.setPurchase("gold_6_months", "token-6m");
        PaymentActivity activity = openUpgrade();
        plans(activity).getChildAt(0).performClick();
        assertTrue(waitFor(activity::isFinishing));

        // A second account on the same billing state finds the subscription already owned and gets
        // the own-item dialog instead of buying.
        UserBean other = logIn("otto61");
        activity = openUpgrade();
        plans(activity).getChildAt(0).performClick();
        assertTrue(waitFor(() -> dialogMessage() != null));
        assertEquals(activity.getString(R.string.payment_own_this_item), dialogMessage());
        assertEquals(1, App.getUser_2().getIsGuest());
        assertFalse(serverSaysGold(other));
    }

    @Test
    public void aPurchaseTheServerRefusesLeavesAGuest() throws Exception {
        // the purchase token is already recorded for another member
        logIn("gus60");
        // Confirming the token through the API as the first account records it on the server
        // before the second account tries it.
        Map<String, Object> params = new HashMap<>();
        params.put("sku", "gold_6_months");
        params.put("purchase_token", "token-6m");
        RestClient.createHttpService(HttpApiService.class, RestClient.builder)
                .confirmGooglePurchase(RestClient.pathWithSession(), params).execute();

        UserBean me = logIn("otto61");
        PaymentActivity activity = openUpgrade();
        // Billing then hands the same token to the second account, so the server refuses the
        // confirmation and a failure toast is shown.
        Billing.setPurchase("gold_6_months", "token-6m");
        plans(activity).getChildAt(0).performClick();
        assertTrue(waitFor(() -> activity.getString(R.string.payment_fail_2_pay).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());
        assertEquals(1, App.getUser_2().getIsGuest());
        assertFalse(serverSaysGold(me));
    }

    private static UserBean logIn(String username) throws Exception {
        // RegisterBean is a shared instance, so every field is set again on each call; calling
        // again with another name switches the current user.
        RegisterBean register = RegisterBean.getInstance();
        register.setUsername(username);
        register.setPassword("secret1");
        register.setEmail(username + "@example.com");
        register.setGender(1);
        register.setLookingfor(2);
        register.setMinage(30);
        register.setMaxage(45);
        register.setAge(33);
        HttpApiClient.register().execute();
        // as LoginActivity's success keeps the user
        UserBean user = RestClient.login(username, "secret1", "", "").execute().body();
        // The login response is completed with the password and city name before it is saved as
        // the current user.
        user.setPassword("secret1");
        user.setCity_name(user.getCity());
        App.saveUser(user);
        return user;
    }

    /** Opens the Upgrade page by its name, as the app does. */
    private PaymentActivity openUpgrade() {
        App app = App.getInstance();
        ActivityUtils.getInstance().openPage(app, "Upgrade");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        // The activity is built from the recorded intent; the earlier null check fails fast if the
        // page name does not resolve.
        shown.add(Robolectric.buildActivity(PaymentActivity.class, next).setup());
        return shown.get(shown.size() - 1).get();
    }

    private static LinearLayout plans(PaymentActivity activity) throws InterruptedException {
        // Waits until a visible payment fragment has at least one plan row, then advances the
        // looper one more second before returning them.
        assertTrue(waitFor(() -> plansOrNull(activity) != null && plansOrNull(activity).getChildCount() > 0));
        pause();
        return plansOrNull(activity);
    }

    private static LinearLayout plansOrNull(PaymentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only a visible fragment counts; null means none is shown yet, which the wait above
            // retries.
            if (f instanceof BasePaymentFragment && f.isVisible()) {
                return (LinearLayout) f.getView().findViewById(R.id.llPaymentPlans);
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // A hidden text view reads as an empty string, so a missing savings label compares as "".
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(com.norrovel.dating.lib.R.id.txt_msg);
        // Returns null when there is no dialog, no message view, or the dialog is no longer
        // showing, so waits only see a shown dialog.
        return message == null || !dialog.isShowing() ? null : message.getText().toString();
    }

    private static boolean serverSaysGold(UserBean me) throws Exception {
        return RestClient.getUserProfile(me.getUsr_id()).execute().body().getStatus().isGolden();
    }

    /**
     * Lets waitFor take lambdas and method references such as activity::isFinishing.
     */
    interface Condition {
        boolean holds();
    }

    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static boolean waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            // Each round advances the main looper 100 ms and sleeps 20 ms of real time so
            // background threads can post results. 1500 rounds give at most 150 s of looper time
            // and about 30 s of sleep before false is returned.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
