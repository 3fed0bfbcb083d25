/*
 * Covers two actions on a moment posted by another account. A helper posts text as one account,
 * switches to the viewer, and waits for the card in the All feed. One test goes through the card's
 * report button, a reason, and the send button, then checks that the card is gone, a thank-you
 * dialog shows, and the server's feed query returns nothing. The other clicks the link span in the
 * card's text and checks the web view address on the share page.
 */
package com.norrovel.dating.moments;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.moments.activity.ShareActivity;
import com.norrovel.dating.moments.fragment.AllFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another member's moment: reported from its card, it leaves the feed; a web link in its text
 * opens the share page on that address.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsReportShareTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        MomentsHost.closeAll();
        AppHost.stop();
    }

    /** bella posts text; tom logs in and opens the feed, where the card shows. */
    private static View bellasCard(String text) throws Exception {
        MomentsHost.logIn("bella22", 2, 30);
        // The post goes straight through the REST client, so only the viewer's feed load is driven
        // through the UI.
        RestClient.uploadMomentText(text).execute();
        MomentsHost.logIn("tom33", 1, 33);
        return MomentsHost.waitForCard(MomentsHost.allFeed(MomentsHost.openMoments()), text);
    }

    @Test
    public void reportedMomentLeavesTheFeed() throws Exception {
        View card = bellasCard("Buy my stuff");
        // The card's context is the main activity that holds it, which gives back the All feed
        // fragment.
        final AllFragment all = MomentsHost.allFeed((MainActivityAries) card.getContext());
        MomentsHost.tap(card.findViewById(R.id.ibReportMoments));
        MomentsHost.tapInDialog("Report");
        Dialog report = ShadowDialog.getLatestDialog();
        // The reason label itself may not be clickable, so the walk climbs to the first ancestor
        // that has a click listener.
        View reason = MomentsHost.withText(report.getWindow().getDecorView(), "Scammer");
        while (!reason.hasOnClickListeners()) {
            reason = (View) reason.getParent();
        }
        MomentsHost.tap(reason);
        MomentsHost.tap(report.findViewById(com.norrovel.dating.lib.R.id.btnSendReport));
        MomentsHost.waitFor(() -> MomentsHost.card(all.getView(), "Buy my stuff") == null);
        assertTrue(MomentsHost.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Thank you. Your report has been sent."));
        // The server returns no moments for this query afterwards, so the report hid the moment on
        // the server too, not just in the adapter.
        assertEquals(0, RestClient.getMoments(null, null, null, 4, 0, 8, null).execute().body().getRes().size());
    }

    @Test
    public void linkInAMomentOpensTheSharePage() throws Exception {
        View card = bellasCard("Our trip: www.example.com/trip");
        TextView desc = (TextView) card.findViewById(R.id.tvDesc);
        // Exactly one clickable span must be found over the whole text, so only the web address
        // became a link.
        ClickableSpan[] links = ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(desc);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());

        ShareActivity share = MomentsHost.open(ShareActivity.class, next);
        WebView web = (WebView) share.findViewById(R.id.share_web);
        // The link text had no scheme; the share page loads it with http prefixed.
        assertEquals("http://www.example.com/trip", shadowOf(web).getLastLoadedUrl());
    }
}
