package com.norrovel.dating.lib.corepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.settings.activity.SettingsActivity;
import com.norrovel.dating.basic.splash.activity.SplashActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.utils.ActivityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pages opened by name: App loads app_page_config.json, a name opens its activity with the
 * caller's bundle, and a name with no class opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CorePageManagerTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void pageNameOpensItsActivityWithTheBundle() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_target_page", 0x111);
        ActivityUtils.getInstance().openPage(splash, "SettingAboutContent", bundle);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0x111, next.getIntExtra("extra_target_page", 0));

        // a name the app opens but has no page for starts nothing
        ActivityUtils.getInstance().openPage(splash, "Feedback");
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void everyConfiguredPageIsAClassAndEveryActivityIsDeclared() throws Exception {
        App app = App.getInstance();
        InputStream in = app.getAssets().open("app_page_config.json");
        Map<String, Object> pages = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        assertTrue(pages.size() > 0);
        for (String name : pages.keySet()) {
            Class<?> clazz = CorePageManager.getInstance().getClazzByName(name);
            assertNotNull(name, clazz);
            if (Activity.class.isAssignableFrom(clazz)) {
                assertNotNull(name + " is not in the manifest",
                        app.getPackageManager().resolveActivity(new Intent(app, clazz), 0));
            }
        }
        Fragment browse = CorePageManager.getInstance().getPage("Browse", null, true);
        assertEquals("com.norrovel.dating.browse.fragment.BrowseFragment", browse.getClass().getName());
        assertTrue(browse == CorePageManager.getInstance().getPage("Browse", null, true));
    }
}
