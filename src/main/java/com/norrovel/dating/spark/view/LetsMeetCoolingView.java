/*
 * Drives the screen shown between spark rounds: setCoolingType picks the tip text and which of the
 * countdown, next-round and upgrade controls are visible, and for type 1 it runs a countdown from
 * the value last given to setMaxTime. Buttons and the countdown's end reach the rest of the screen
 * only by posting LeetsmeetCoolingEvent and LetsMeetCoolingStopEvent; the upgrade button opens the
 * Upgrade page itself. At most one timer runs, because every type change, recycleResource and
 * detaching from the window cancel the current one.
 */
package com.norrovel.dating.spark.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.spark.R;
import com.norrovel.dating.spark.event.LeetsmeetCoolingEvent;
import com.norrovel.dating.spark.event.LetsMeetCoolingStopEvent;

import java.util.Locale;

/**
 * Shown between spark rounds. Cooling types: 0 no limit (a new round may start), 1 timed cooling
 * of gold members (a countdown), 2 daily cooling (wait until tomorrow or upgrade). It also leads
 * to the lists of the last round.
 */
public class LetsMeetCoolingView extends FrameLayout implements View.OnClickListener {

    // LeetsmeetCoolingEvent types posted from here
    private static final int EVENT_NEXT_ROUND = 1;
    private static final int EVENT_LIKES_YOU = 2;
    private static final int EVENT_MATCHES = 4;

    /**
     * The cooling type shown now.
     */
    public int nowType = -1;

    private TextView tvCoolingTips;
    private TextView tvCountDown;
    private Button btnNextRound;
    private Button btnUpgrade;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds for the next countdown; never negative, as setMaxTime clamps it.
     */
    private long maxTime;

    public LetsMeetCoolingView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_letsmeet_cooling, this, true);
        tvCoolingTips = (TextView) findViewById(R.id.tvCoolingTips);
        tvCountDown = (TextView) findViewById(R.id.tvCountDown);
        btnNextRound = (Button) findViewById(R.id.btnNextRound);
        btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
        btnNextRound.setOnClickListener(this);
        btnUpgrade.setOnClickListener(this);
        findViewById(R.id.btnLikesYou).setOnClickListener(this);
        findViewById(R.id.btnMatches).setOnClickListener(this);
    }

    /**
     * The time left of a timed cooling, in ms; the countdown starts with setCoolingType(1).
     */
    public void setMaxTime(long remainTime) {
        // A negative remainTime becomes 0; a countdown of 0 finishes at once and posts its events
        // straight away.
        maxTime = Math.max(0, remainTime);
    }

    public void setCoolingType(int type) {
        nowType = type;
        // Any running countdown is cancelled first, so switching types never leaves two timers
        // posting events.
        stopCountDown();
        switch (type) {
            case 1:
                tvCoolingTips.setText(R.string.spark_cooling_gold_tips);
                tvCountDown.setVisibility(VISIBLE);
                btnNextRound.setVisibility(GONE);
                btnUpgrade.setVisibility(GONE);
                // Uses maxTime as last set, so setMaxTime must be called before this or an older
                // value is counted down.
                startCountDown();
                break;
            case 2:
                tvCoolingTips.setText(R.string.spark_cooling_daily_tips);
                tvCountDown.setVisibility(GONE);
                btnNextRound.setVisibility(GONE);
                btnUpgrade.setVisibility(VISIBLE);
                break;
            // Type 0 and any unknown type show the next-round button.
            default:
                tvCoolingTips.setText(R.string.spark_cooling_done_tips);
                tvCountDown.setVisibility(GONE);
                btnNextRound.setVisibility(VISIBLE);
                btnUpgrade.setVisibility(GONE);
                break;
        }
    }

    /**
     * The member has just become gold: a new round starts if gold lifts the cooling.
     */
    public void beGold() {
        btnUpgrade.setVisibility(GONE);
        EventUtils.post(new LeetsmeetCoolingEvent(EVENT_NEXT_ROUND));
    }

    public void recycleResource() {
        stopCountDown();
    }

    private void startCountDown() {
        showTime(maxTime);
        // Ticks once a second until maxTime has passed, then calls onFinish.
        countDownTimer = new CountDownTimer(maxTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                showTime(0);
                // Cleared before the events are posted, so a stopCountDown that they trigger finds
                // no timer to cancel.
                countDownTimer = null;
                // The stop event goes out first, then the next-round request.
                EventUtils.post(new LetsMeetCoolingStopEvent());
                EventUtils.post(new LeetsmeetCoolingEvent(EVENT_NEXT_ROUND));
            }
        }.start();
    }

    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    // mm:ss, e.g. 29:59
    private void showTime(long ms) {
        // Rounds up to whole seconds: 1 ms left shows 00:01, 0 shows 00:00, and 90500 ms gives 91
        // s, shown as 01:31.
        long seconds = (ms + 999) / 1000;
        tvCountDown.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void onClick(View v) {
        // Clicks that ViewUtils.isFastClick flags are dropped, so a double tap does not post two
        // events.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btnNextRound) {
            EventUtils.post(new LeetsmeetCoolingEvent(EVENT_NEXT_ROUND));
        } else if (id == R.id.btnLikesYou) {
            EventUtils.post(new LeetsmeetCoolingEvent(EVENT_LIKES_YOU));
        } else if (id == R.id.btnMatches) {
            EventUtils.post(new LeetsmeetCoolingEvent(EVENT_MATCHES));
        } else if (id == R.id.btnUpgrade) {
            // Upgrade is the only button that opens a page itself rather than posting an event.
            ActivityUtils.getInstance().openPage(getContext(), "Upgrade");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer when the view leaves the window, so a detached view posts no finish
        // events.
        stopCountDown();
        super.onDetachedFromWindow();
    }
}
