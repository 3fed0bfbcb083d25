/*
 * Drives the Certified tab as a logged-in member, using the statically imported BrowseTabs helpers
 * and the AppHost that setUp starts and tearDown stops around the test. The tab is reached through
 * the browse page's indicator rather than directly. The test then checks that the upgrade panel
 * replaces the list and that the panel's button starts PaymentActivity.
 */
package com.norrovel.dating.browse.fragment;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.browse.R;
import com.shizhefei.view.indicator.Indicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.norrovel.dating.browse.fragment.BrowseTabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Certified tab as a guest: the upgrade panel instead of the list, its button opens Upgrade. */
@RunWith(RobolectricTestRunner.class)
public class CertifiedFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void guestSeesUpgradePanelThatOpensUpgrade() throws Exception {
        member("tom", 1, 2, 35, "US");
        logIn("tom");
        MainActivityAries main = openMain();
        // LastLoginFragment is used only as a way in: its parent fragment is the browse page,
        // whose view holds the tab indicator.
        View browse = tab(main, LastLoginFragment.class).getParentFragment().getView();
        ((Indicator) browse.findViewById(R.id.mIndicatorView)).getItemView(3).performClick();
        idle();

        View page = tab(main, CertifiedFragment.class).getView();
        // The upgrade panel showing and the progress view being gone means the page chose the
        // guest layout and is not waiting on a load.
        assertEquals(View.VISIBLE, page.findViewById(R.id.lnlUpgrade).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.mProgressCombineView).getVisibility());
        assertTrue(((TextView) page.findViewById(R.id.tvUpgradeTitle)).getText().length() > 0);

        // A second of main-looper time passes before the first tap on the page, as every test in
        // these files does before a first click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(R.id.btnUpgrade).performClick();
        // The payment activity is checked by its class name string.
        assertEquals("com.norrovel.dating.payment.activity.PaymentActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
