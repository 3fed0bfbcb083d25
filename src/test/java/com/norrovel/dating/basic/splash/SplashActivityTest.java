/*
 * Checks the Splash screen and the app's country database under Robolectric, with each test run
 * between AppHost.start and AppHost.stop. The first test builds Splash, checks that both entry
 * buttons show, clicks Login, drains the main looper and reads the started intent and its extra.
 * The second polls until the app's country database helper exists and queries countries through
 * LocationDao. It then runs the database sync task again and uses the file's modification time to
 * check that the existing copy was left untouched.
 */
package com.norrovel.dating.basic.splash;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.sign.activity.LoginActivity;
import com.norrovel.dating.basic.splash.activity.SplashActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.mustache.LocationDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher shows its entries, Login opens the Login page by its page name, and the
 * country database is copied from the raw resource once and read.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void splashShowsEntriesAndLoginOpensLoginPage() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        Button login = (Button) splash.findViewById(R.id.btnLogin);
        Button register = (Button) splash.findViewById(R.id.btnRegister);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.VISIBLE, register.getVisibility());

        login.performClick();
        // The click's work may be posted to the main looper, so the looper is drained before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The Login page is told where it was opened from through the extra_open_from string.
        assertEquals("Splash", next.getStringExtra("extra_open_from"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void countryDatabaseIsCopiedOnceAndRead() throws Exception {
        App app = App.getInstance();
        waitForDb(app);
        assertTrue(new LocationDao(app).queryAllCountry().length > 0);
        File db = new File(app.countryDbUtils.getDatabase().getPath());
        long copied = db.lastModified();
        // Waiting just over a second makes any rewrite of the file show up as a later
        // lastModified, even where file times have one-second resolution.
        Thread.sleep(1100);
        // Running the sync task again for the same folder and file name must return "ok" and leave
        // the modification time unchanged.
        assertEquals("ok", app.new DataBaseSyncTask(db.getParent(), db.getName()).execute(0).get());
        assertEquals(copied, db.lastModified());
    }

    /**
     * Polls up to 600 times, 50 ms apart, about 30 seconds in all, draining the main looper each
     * round so that background work posting its result can finish; fails if the helper is still
     * null.
     */
    private static void waitForDb(App app) throws InterruptedException {
        for (int i = 0; i < 600 && app.countryDbUtils == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(app.countryDbUtils);
    }
}
