package com.norrovel.dating.lib.mustache.manager;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.splash.activity.SplashActivity;
import com.norrovel.dating.lib.mustache.MustacheBase;
import com.norrovel.dating.lib.mustache.listener.OnMustacheDataPickedListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The attribute pickers' rules: keys and their labels, key lists and the bitmask totals they are
 * stored as, and the "No preference" keys that App makes exclusive in the filter pickers.
 */
@RunWith(RobolectricTestRunner.class)
public class MustacheManagerTest {

    private final MustacheManager manager = MustacheManager.getInstance();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    @Test
    public void keysLabelsAndTotals() {
        MustacheBase matchGender = manager.getMatchGender();
        // a seeking total is split into its power-of-two keys and summed back
        assertEquals("1,2", matchGender.getKeysByTotal("3", MustacheBase.TYPE_TOTAL));
        // A list of keys sums back to its total: 1 + 2 = 3.
        assertEquals("3", matchGender.getKeySum("1,2"));
        // A value that is already a total is kept as it is.
        assertEquals("3", matchGender.getKeySum("3"));
        // A single power of two splits into itself.
        assertEquals("4", matchGender.getKeysByTotal("4", MustacheBase.TYPE_TOTAL));
        assertEquals("Men, Women", matchGender.getData("3", MustacheBase.TYPE_TOTAL));
        // An empty total shows "-", not an empty label.
        assertEquals("-", matchGender.getData("", MustacheBase.TYPE_TOTAL));
        assertEquals("Couples", matchGender.getData("4"));

        // living with: labels, their short forms, and the hidden answer kept out of totals
        MustacheManager.MustacheDisability disability = manager.getDisability();
        // 5 = 1 + 4 splits into two labels, joined with the given separator.
        assertEquals("Herpes (HSV);HIV (Human immunodeficiency virus)", disability.getMustacheDataAll(5, ";", ""));
        assertEquals("Herpes, HIV", disability.getMustacheDataAllAbbr("5", ", ", ""));
        // Drops key 1 from total 5, leaving only the label of 4.
        assertEquals("HIV (Human immunodeficiency virus)", disability.getDataShowExcludeKey("5", "1"));
        // 1003 gives one label and is not split into bits the way a total is.
        assertEquals("Prefer not to say", disability.getMustacheDataAll(1003, ";", ""));

        // single-pick attributes keep their keys as they are
        assertEquals("Slim, Curvy", manager.getFilterBodyType().getMustacheData("5961,5965", ", ", ""));
        assertEquals("No preference", manager.getFilterBodyType().getData("5967"));
        assertTrue(manager.getGender().isFemale("2"));
        // Only exactly "2" is female. A list holding other keys is not.
        assertFalse(manager.getGender().isFemale("1,4"));
    }

    @Test
    public void noPreferenceIsExclusiveInTheFilterPickers() {
        // SplashActivity is used only for its fragment manager to host the picker.
        SplashActivity host = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // personality (App gives it the map it gives bike type) and body type
        assertEquals("4", pick(host, manager.getFilterPersonality(), "4", "Funny", "No preference", "Calm"));
        // Tapping "No preference" clears both picked keys and yields "0".
        assertEquals("0", pick(host, manager.getFilterPersonality(), "4,32", "No preference"));
        // 5967 is "No preference" for body type, so picking real options replaces it.
        assertEquals("5961,5963", pick(host, manager.getFilterBodyType(), "5967", "Slim", "Average"));
        assertEquals("0", pick(host, manager.getFilterBikeType(), "1,2", "No preference"));
    }

    /** Opens the multi picker with a selection, taps the labels, presses OK; returns the keys. */
    private static String pick(SplashActivity host, MustacheBase mustache, String selected, String... taps) {
        final String[] result = new String[1];
        // Set directly, so the picker opens with these keys already checked.
        mustache.selected = selected;
        mustache.showDataPickDialog(host.getSupportFragmentManager(), "Pick", true, new OnMustacheDataPickedListener() {
            @Override
            public void onMustacheDataPicked(Set<Map.Entry<String, String>> set, String keys, String values, int total) {
                result[0] = keys;
            }

            @Override
            public void back() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is found under the tag showDataPickDialog adds it with.
        DialogFragment fragment = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("MustachePickDialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ListView list = dialog.getListView();
        for (String tap : taps) {
            int position = -1;
            for (int i = 0; i < list.getCount(); i++) {
                if (tap.equals(list.getItemAtPosition(i).toString())) {
                    position = i;
                }
            }
            shadowOf(list).performItemClick(position);
        }
        // The keys reach the listener only when OK is pressed. The idle lets that callback run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }
}
