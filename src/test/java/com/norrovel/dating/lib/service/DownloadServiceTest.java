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
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import standin.ApiServer;

import static com.norrovel.dating.basic.main.MainSteps.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The APK download: the file the intent names comes from the stand-in into DownLoad; started
 * again, a copy whose MD5 matches is offered for install without a second download.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private static final String NAME = "dating-34.apk";
    private final byte[] apk = "the new version of the app".getBytes(StandardCharsets.UTF_8);
    private String base;
    private File served;

    @Before
    public void setUp() throws Exception {
        base = AppHost.start();
        served = new File(ApiServer.filesDir(), NAME);
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), apk);
    }

    @After
    public void tearDown() throws Exception {
        served.delete();
        AppHost.stop();
    }

    @Test
    public void downloadsTheNamedFileThenOffersTheCheckedCopy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        File saved = new File(Environment.getExternalStorageDirectory().getPath() + "/DownLoad",
                PackageUtils.getAppLabel(app) + "34.apk");
        saved.delete();

        DownloadService service = start(md5(apk));
        for (int i = 0; i < 250 && !shadowOf(service).isStoppedBySelf(); i++) {
            idle();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        Notification done = notifications.getNotification(7);
        assertEquals(Intent.ACTION_VIEW, shadowOf(done.contentIntent).getSavedIntent().getAction());
        assertNull(notifications.getNotification(6));

        // the copy checks out: install or later, nothing downloaded again
        served.delete();
        service = start(md5(apk));
        assertTrue(shadowOf(service).isStoppedBySelf());
        Notification offer = notifications.getNotification(6);
        assertEquals(app.getString(R.string.str_system_download_none),
                offer.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("install", offer.actions[1].title.toString());
    }

    @Test
    public void aCopyWithAnotherMd5IsDownloadedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File saved = new File(Environment.getExternalStorageDirectory().getPath() + "/DownLoad",
                PackageUtils.getAppLabel(app) + "34.apk");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "an old, broken download".getBytes(StandardCharsets.UTF_8));

        DownloadService service = start(md5(apk));
        assertFalse(shadowOf(service).isStoppedBySelf());
        for (int i = 0; i < 250 && !shadowOf(service).isStoppedBySelf(); i++) {
            idle();
        }
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    private DownloadService start(String md5) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra("EXTRA_DOWNLOADURL", base + "files/" + NAME)
                .putExtra("EXTRA_DOWNLOADURL_MD5", md5)
                .putExtra("EXTRA_DOWNLOADURL_APPNAME", "34");
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class, intent);
        return controller.create().startCommand(0, 1).get();
    }

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
