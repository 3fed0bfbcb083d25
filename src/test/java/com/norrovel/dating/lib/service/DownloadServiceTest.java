/*
 * Places an APK named for VERSION in ApiServer's files directory, and a different, older file at
 * the path where the app saves downloads. It then logs in, so Main's start-up check runs. The test
 * finds the intent that start-up gave DownloadService, runs the service through a
 * ServiceController, and polls until it stops itself. It then compares the saved bytes with the
 * served ones and reads the notifications posted by id. setUp only names the served file and
 * tearDown deletes it; the second test never writes it.
 */
package com.norrovel.dating.lib.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.utils.PackageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.ApiServer;

import static com.norrovel.dating.basic.main.MainSteps.idle;
import static com.norrovel.dating.basic.main.MainSteps.logIn;
import static com.norrovel.dating.basic.main.MainSteps.register;
import static com.norrovel.dating.basic.main.MainSteps.settle;
import static com.norrovel.dating.basic.main.MainSteps.startedService;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The version check at Main's start: a newer APK on the stand-in is downloaded into DownLoad by
 * DownloadService (a copy whose MD5 doesn't match is downloaded again); started again, the checked
 * copy is offered for install. With no newer version nothing is downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Part of both the served file's name and the saved file's name.
     */
    private static final String VERSION = "5.0.34";
    /**
     * The served content. The saved copy must match it byte for byte.
     */
    private final byte[] apk = "the new version of the app".getBytes(StandardCharsets.UTF_8);
    private File served;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // Only a File object here; mainDownloadsANewerVersionThenOffersTheCheckedCopy creates the
        // file.
        served = new File(ApiServer.filesDir(), "dating-" + VERSION + ".apk");
    }

    @After
    public void tearDown() throws Exception {
        // File.delete just returns false when the test never wrote the file.
        served.delete();
        AppHost.stop();
    }

    @Test
    public void mainDownloadsANewerVersionThenOffersTheCheckedCopy() throws Exception {
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), apk);
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The download target is the external storage "DownLoad" folder, named by the app label
        // followed by VERSION and ".apk".
        File saved = new File(Environment.getExternalStorageDirectory().getPath() + "/DownLoad",
                PackageUtils.getAppLabel(app) + VERSION + ".apk");
        saved.getParentFile().mkdirs();
        // These bytes differ from apk, so the byte comparison later passes only if the service
        // replaced this file.
        Files.write(saved.toPath(), "an old, broken download".getBytes(StandardCharsets.UTF_8));

        register("vera88");
        logIn("vera88");
        Intent asked = null;
        // Up to 250 rounds of MainSteps.idle for Main to start the service.
        for (int i = 0; i < 250 && asked == null; i++) {
            idle();
            asked = startedService(DownloadService.class);
        }
        assertNotNull("no download started", asked);
        DownloadService service = start(asked);
        // Not stopped right after startCommand, since the download is still running.
        assertFalse(shadowOf(service).isStoppedBySelf());
        for (int i = 0; i < 250 && !shadowOf(service).isStoppedBySelf(); i++) {
            idle();
        }
        // The broken copy was replaced with the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // Id 7 is the finished download, whose intent is ACTION_VIEW; the offer id 6 has not been
        // posted yet.
        Notification done = notifications.getNotification(7);
        assertEquals(Intent.ACTION_VIEW, shadowOf(done.contentIntent).getSavedIntent().getAction());
        assertNull(notifications.getNotification(6));

        // the copy checks out: install or later, nothing downloaded again
        served.delete();
        // Same intent as before. The served file is gone, so this start can succeed only by using
        // the saved copy.
        service = start(asked);
        // Stopped already by the time startCommand returns, with no download.
        assertTrue(shadowOf(service).isStoppedBySelf());
        Notification offer = notifications.getNotification(6);
        assertEquals(app.getString(R.string.str_system_download_none),
                offer.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The second action of the offer is "install".
        assertEquals("install", offer.actions[1].title.toString());
    }

    @Test
    public void theInstalledVersionDownloadsNothing() throws Exception {
        register("walt88");
        logIn("walt88");
        // Lets start-up finish before checking that DownloadService was never started.
        settle();
        assertNull(startedService(DownloadService.class));
    }

    private static DownloadService start(Intent intent) {
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class, intent);
        // Flags 0, start id 1; get() returns the service once onStartCommand has run.
        return controller.create().startCommand(0, 1).get();
    }
}
