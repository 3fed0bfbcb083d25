package com.norrovel.dating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start, not a test: Robolectric creates App from the manifest, this builds
 * the manifest's launcher activity, then each page it opens in turn, and prints what the last screen shows.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // This takes the first launcher activity of this package. If the manifest declares none,
        // it throws IndexOutOfBoundsException.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the window visible, the way a launch would.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + activity.getClass().getName());
        // The launcher is a router: follow the pages it opens (the start page waits 2 s) to the screen that stays.
        Intent next;
        // The loop ends only when a page opens nothing within nextPage's window. A page that
        // always opens another would keep it going.
        while ((next = nextPage(activity)) != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            System.out.println("Opened " + activity.getClass().getName());
        }
        print(activity.getWindow().getDecorView(), context, "");
        AppHost.stop();
    }

    private static Intent nextPage(Activity activity) throws InterruptedException {
        // 30 rounds of 100 ms advance the clock by 3 s, more than the start page's 2 s wait. The
        // real 20 ms sleeps let network threads post their replies.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void print(View view, Context context, String indent) {
        // Hidden and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            // View.NO_ID is -1, hence the check for ids above 0. A positive id without a resource
            // name throws, and that is caught below.
            id = view.getId() > 0 ? "#" + context.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException e) {
            // a generated id has no name
        }
        // This also covers Buttons and EditTexts, which extend TextView.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), context, indent + "  ");
            }
        }
    }
}
