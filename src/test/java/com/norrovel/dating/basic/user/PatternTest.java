/*
 * Tests the lock pattern flow under Robolectric, with setUp signing up a user and storing it with
 * its password so that launch routes to the pattern screens. draw turns a list of grid cells into
 * one touch gesture on the lock view. setPattern reaches the set screen from launch, and startApp
 * reaches the check screen the same way. One test unlocks with the saved pattern. The other draws
 * wrong patterns until the app logs out and opens Login with the username.
 */
package com.norrovel.dating.basic.user;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.AppHost;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.sign.activity.LoginActivity;
import com.norrovel.dating.basic.user.activity.PatternActivity;
import com.norrovel.dating.basic.user.activity.PatternSetActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.basic.main.activity.aries.MainActivityAries;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.norrovel.dating.basic.sign.Screens.idle;
import static com.norrovel.dating.basic.sign.Screens.launch;
import static com.norrovel.dating.basic.sign.Screens.next;
import static com.norrovel.dating.basic.sign.Screens.signedUp;
import static com.norrovel.dating.basic.sign.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The lock pattern: set after sign-in (drawn twice), asked for on the next start, and five wrong
 * patterns of four or more dots log out to Login.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternTest {

    // An "L": down the left column, then along the bottom row
    private static final int[][] MINE = {{0, 0}, {1, 0}, {2, 0}, {2, 1}, {2, 2}};
    /**
     * Along the top row, then one cell down on the right column: four dots, enough to count as a
     * try but not the saved pattern.
     */
    private static final int[][] WRONG = {{0, 0}, {0, 1}, {0, 2}, {1, 2}};

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        UserBean user = signedUp("nora88", "secret8");
        user.setPassword("secret8");
        App.saveUser(user);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stop();
    }

    /** Draws the dots with one finger, as on the screen. */
    private static void draw(View view, int[][] cells) {
        // Cells are row and column pairs on a three by three grid, so x comes from the column and
        // y from the row, each at the centre of its cell; for example, a 300 by 300 view gives w =
        // 100, and cell {2, 1} is touched at x = 150, y = 250.
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        // Every event shares the down time t and they step 1 ms apart in event time, so the view
        // reads them as one gesture.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action,
                    cells[i][1] * w + w / 2, cells[i][0] * h + h / 2, 0));
        }
        // The finger lifts on the last cell to end the gesture, and idle then lets the view's
        // result be handled before the caller checks anything.
        int[] last = cells[cells.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + cells.length, MotionEvent.ACTION_UP,
                last[1] * w + w / 2, last[0] * h + h / 2, 0));
        idle();
    }

    /** The start page routes the stored user to the pattern check. */
    private static PatternActivity startApp() {
        Intent intent = launch();
        assertEquals(PatternActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PatternActivity.class, intent).setup().get();
    }

    /** After sign-in the app offers the pattern: drawn too short, then twice the same. */
    private static void setPattern() {
        // Right after sign-in, launch must route to the set screen; a two-dot pattern must show
        // the too-short tip, and MINE drawn twice must end on Main.
        Intent intent = launch();
        assertEquals(PatternSetActivity.class.getName(), intent.getComponent().getClassName());
        PatternSetActivity set = Robolectric.buildActivity(PatternSetActivity.class, intent).setup().get();
        View lock = set.findViewById(R.id.mLockPatternView);
        draw(lock, new int[][]{{0, 0}, {0, 1}});
        assertEquals(set.getString(R.string.tips_pattern_too_short),
                ((TextView) set.findViewById(R.id.tvPrompt)).getText().toString());
        draw(lock, MINE);
        draw(lock, MINE);
        assertEquals(MainActivityAries.class.getName(), next(set).getComponent().getClassName());
    }

    @Test
    public void patternIsSetThenUnlocksTheApp() {
        setPattern();
        // With a pattern saved, launch now routes to the check screen instead.
        PatternActivity check = startApp();
        draw(check.findViewById(R.id.mLockPatternView), MINE);
        assertEquals(MainActivityAries.class.getName(), next(check).getComponent().getClassName());
        assertTrue(check.isFinishing());
    }

    @Test
    public void fiveWrongPatternsLogOutToLogin() {
        setPattern();
        PatternActivity check = startApp();
        View lock = check.findViewById(R.id.mLockPatternView);
        draw(lock, new int[][]{{0, 0}, {0, 1}}); // too short: not counted
        for (int i = 0; i < 4; i++) {
            draw(lock, WRONG);
        }
        // After four counted misses, the prompt must show one try left, formatted with 1 and
        // "time".
        assertEquals(check.getString(R.string.tips_draw_times_left, 1, "time"),
                ((TextView) check.findViewById(R.id.tvPrompt)).getText().toString());
        // The fifth counted miss brings up a dialog, and its positive button must open Login with
        // the username in loginUsername and leave the stored username empty.
        draw(lock, WRONG);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        Intent intent = next(check);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("nora88", intent.getStringExtra("loginUsername"));
        assertEquals("", App.getUser_2().getUsername());
    }
}
