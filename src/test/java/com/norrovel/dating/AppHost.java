package com.norrovel.dating;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.constant.HttpConstant;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.manager.LocationCustomManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host gives the app on a device and Robolectric does not: a signed package, and the API
 * server at the address the app's setting names (here the stand-in on this machine).
 */
public class AppHost {

    /**
     * Call this before each test builds any activity. It returns the API base URL now in use.
     */
    public static String start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        // Robolectric's package has no signatures. Here it gets exactly one.
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
        // A new process: no user in memory yet (the app reads the stored one on first use), and
        // no location manager bound to an earlier test's Application
        App.clearUser();
        // This goes by field name through reflection. If the field is renamed, every start fails
        // with NoSuchFieldException.
        Field location = LocationCustomManager.class.getDeclaredField("instance");
        location.setAccessible(true);
        location.set(null, null);
        // nor the cached browse filter of an earlier test's user
        CacheUtils.getInstance().clearFilterBean();
        // nor the event bus of an earlier test: its main-thread poster may still wait for a message
        // that was dropped with that test's looper, and would then deliver nothing posted from
        // another thread again
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the default instance set to null, EventBus.getDefault() builds a new bus on its
        // next use. Subscribers left from earlier tests go with the old one.
        bus.set(null, null);
        // The store is emptied before the app can send its first request in this test.
        ApiServer.reset();
        HttpConstant.BASE_URL = ApiServer.start();
        return HttpConstant.BASE_URL;
    }

    /**
     * The app keeps its Retrofit services, built on the stand-in's address, for as long as the
     * JVM runs: the stand-in keeps running on that address and each test starts with an empty store.
     */
    public static void stop() throws Exception {
        ApiServer.reset();
    }
}
