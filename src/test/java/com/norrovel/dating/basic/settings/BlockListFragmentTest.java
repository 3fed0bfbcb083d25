/*
 * Uses the blocked-members page inside Settings. One member blocks another over RestClient, then
 * the page opens from Settings. The test checks that the blocked member's row shows and that
 * tapping it starts UserProfileActivity. It then taps the row's Unblock button and waits for the
 * row to go. It polls HttpApiClient until the server's block list is empty, and a second open
 * shows the empty state. rowOf and find look for a tvUsername with the given text among the list's
 * child views.
 */
package com.norrovel.dating.basic.settings;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.profile.activity.UserProfileActivity;
import com.norrovel.dating.basic.settings.activity.SettingsActivity;
import com.norrovel.dating.basic.settings.fragment.BlockListFragment;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.http.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The block list: the members blocked show, a row opens the profile, Unblock takes the member off
 * the list on the server too.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockListFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        SettingsSteps.closeAll();
        AppHost.stop();
    }

    @Test
    public void blockedMemberOpensAndIsUnblocked() throws Exception {
        final UserBean rosa = SettingsSteps.logIn("rosa27");
        // Paula, logged in second, is the current user for the block call and for the Settings
        // page.
        SettingsSteps.logIn("paula39");
        // Blocked straight over the API, so the page is tested on state that already exists on the
        // server; the response is not checked.
        RestClient.block("block", rosa.getUsr_id()).execute();

        final SettingsActivity settings = openBlockList();
        // Rows appear only after the list loads, so rowOf is polled until it stops returning null.
        SettingsSteps.waitFor(() -> rowOf(settings, "rosa27") != null);
        SettingsSteps.tap(rowOf(settings, "rosa27"));
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());

        // Looked up afresh after the profile tap; btnUnblock sits inside the row.
        SettingsSteps.tap(rowOf(settings, "rosa27").findViewById(R.id.btnUnblock));
        SettingsSteps.waitFor(() -> rowOf(settings, "rosa27") == null);
        // the server took it
        SettingsSteps.waitFor(() -> HttpApiClient.getBlockList(0).execute().body().getRes().isEmpty());
        // A second open shows the empty state comes from the server, not just from the row removed
        // on screen.
        final SettingsActivity again = openBlockList();
        SettingsSteps.waitFor(() -> again.findViewById(R.id.lnlEmpty).isShown());
        assertNull(rowOf(again, "rosa27"));
    }

    private static SettingsActivity openBlockList() {
        SettingsActivity settings = SettingsSteps.open("Settings", null);
        SettingsSteps.tapOption(settings, R.string.settings_title_blocked_members);
        SettingsSteps.page(settings, BlockListFragment.class);
        return settings;
    }

    /** The row (a child of the list) that shows this member, or null. */
    private static View rowOf(SettingsActivity settings, String name) {
        ViewGroup list = (ViewGroup) settings.findViewById(R.id.mRecyclerView);
        // A list that isn't shown yields null at once, so a page showing its empty state has no
        // row.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Returns the first tvUsername, depth-first, whose text equals the name, or null.
     */
    private static View find(View view, String name) {
        if (view.getId() == R.id.tvUsername && name.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
