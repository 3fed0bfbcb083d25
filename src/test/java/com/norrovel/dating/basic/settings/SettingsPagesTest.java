package com.norrovel.dating.basic.settings;

import android.webkit.WebView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.settings.activity.SettingsActivity;
import com.norrovel.dating.basic.settings.fragment.AboutFragment;
import com.norrovel.dating.basic.settings.fragment.SettingsOptionsFragment;
import com.norrovel.dating.basic.settings.fragment.WebViewFragment;
import com.norrovel.dating.lib.bean.profile.UserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plain settings pages, each reached from the settings list after a log-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    private String base;

    @Before
    public void setUp() throws Exception {
        base = AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void aboutOpensTheServiceAgreementOfTheServer() throws Exception {
        UserBean user = SettingsSteps.logIn("clara77");
        SettingsActivity settings = SettingsSteps.open("Settings", null);
        SettingsSteps.page(settings, SettingsOptionsFragment.class);

        SettingsSteps.tapOption(settings, R.string.settings_title_about);
        SettingsSteps.page(settings, AboutFragment.class);
        SettingsSteps.tap(settings.findViewById(R.id.btvServiceAgreement));

        SettingsSteps.page(settings, WebViewFragment.class);
        WebView web = (WebView) settings.findViewById(R.id.mWebView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(base + user.getSession_id() + "/service_agreement", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<html"));
        }
    }
}
