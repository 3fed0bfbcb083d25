package com.norrovel.dating.basic.sign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.basic.splash.activity.StartPageActivity;
import com.norrovel.dating.lib.activity.FbOauthActivity;
import com.norrovel.dating.lib.bean.profile.UserBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the account pages: taps (a second apart, so no tap is a "fast click"),
 * picks in the app's pickers, and waits for the page that opens next.
 */
public class Screens {

    /** Lets the main looper run the answers and posts that arrive within a short while. */
    public static void idle() {
        // Ten rounds of 20 ms, about 200 ms of real time per call.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // idle runs only what is already due. It does not move the looper clock.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void tap(View view) {
        // One second passes before each tap, so the tap guard never drops it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    /** The next page the activity started, waited for until it comes (Retrofit answers first). */
    public static Intent next(Activity activity) {
        // At most 250 idles, about 50 s of real time, before the test fails.
        for (int i = 0; i < 250; i++) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            idle();
        }
        fail("no page opened from " + activity.getClass().getSimpleName());
        // Not reached, since fail throws. It satisfies the compiler.
        return null;
    }

    /** Picks the row with this label in the picker that is open, then confirms it if it asks. */
    public static void pick(FragmentActivity activity, String label) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("MustachePickDialog");
        assertNotNull("no picker open", fragment);
        AlertDialog dialog = (AlertDialog) ((android.support.v4.app.DialogFragment) fragment).getDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null label picks the first row.
            if (label == null || label.equals(list.getAdapter().getItem(i).toString())) {
                // No row view is passed; the position and id are both i.
                list.performItemClick(null, i, i);
                // Confirms only when a visible positive button asks for it. Otherwise the click
                // alone chooses.
                if (dialog.isShowing() && dialog.getButton(Dialog.BUTTON_POSITIVE) != null
                        && dialog.getButton(Dialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
                    dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
                }
                idle();
                return;
            }
        }
        fail("no row " + label);
    }

    /**
     * Runs the Facebook sign-in page the activity started for a result, and hands its answer
     * back, as the system does.
     */
    public static void facebookSignIn(Activity from) {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("the Facebook sign-in page was not opened", asked);
        // The same intent is dropped from the plain list too, so a later next() returns the page
        // opened after sign-in.
        shadowOf(from).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<FbOauthActivity> controller =
                Robolectric.buildActivity(FbOauthActivity.class, asked.intent);
        // The caller is set before setup, so the page can hand its result back.
        shadowOf(controller.get()).setCallingActivity(from.getComponentName());
        controller.setup();
        // The result is read after setup, because the page finishes with it during setup.
        shadowOf(from).receiveResult(asked.intent, shadowOf(controller.get()).getResultCode(),
                shadowOf(controller.get()).getResultIntent());
        idle();
    }

    /** Opens the app as a phone does: the activity the manifest gives MAIN/LAUNCHER. */
    public static Activity openLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Takes the first match. With no launcher activity, get(0) throws.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
        try {
            return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                    intent.setClassName(context, info.activityInfo.name)).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app from its launcher: the router, the start page, then its target. */
    public static Intent launch() {
        Intent intent = next(openLauncher());
        assertEquals(StartPageActivity.class.getName(), intent.getComponent().getClassName());
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class, intent).setup().get();
        // Gives the start page two seconds of looper time before its next page is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(start);
    }

    /** The account a user made earlier, through the app's own sign-up call. */
    public static UserBean signedUp(String username, String password) throws Exception {
        RegisterBean register = RegisterBean.getInstance();
        // Cleared before and after, so fields from an earlier sign-up neither leak in nor out.
        register.clear();
        register.setUsername(username);
        register.setPassword(password);
        register.setEmail(username + "@example.com");
        register.setGender(1);
        register.setLookingfor(2);
        register.setMinage(30);
        register.setMaxage(45);
        register.setAge(33);
        // The body is null if the server refused the sign-up.
        UserBean user = HttpApiClient.register().execute().body();
        register.clear();
        return user;
    }

    /** The text of the error strip shown on top of the page. */
    public static String shownError() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no error shown", popup);
        // The error strip's content view must be a TextView.
        return ((TextView) popup.getContentView()).getText().toString();
    }

    public static void until(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Same bound as next: 250 idles, about 50 s.
        for (int i = 0; i < 250; i++) {
            if (condition.call()) {
                return;
            }
            idle();
        }
        fail(what);
    }
}
