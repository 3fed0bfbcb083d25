/*
 * A two-stage pattern entry driven by mFirstPattern. The first valid drawing is stored, and the
 * second is compared with it. A match saves the pattern through LockPatternUtils and leaves. Any
 * other outcome keeps the user on the page. Leaving by save, Skip or Back goes through leave(),
 * which may open Main.
 */
package com.norrovel.dating.basic.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.utils.LockPatternUtils;
import com.norrovel.dating.lib.view.LockPatternView;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the unlock pattern: the pattern is drawn twice (at least 4 cells) and saved when both
 * drawings match. Opened after sign-up it can be skipped; with extra_need_open_main, Main opens
 * once the page is left.
 */
@BindLayoutById(layoutId = "activity_pattern_set")
public class PatternSetActivity extends ToolbarActivity {

    /**
     * Drawings with fewer cells than this are rejected in both stages. For example, a 3-cell
     * drawing shows the too-short error.
     */
    private static final int MIN_PATTERN_SIZE = 4;

    @BindViewById
    private LockPatternView mLockPatternView;
    @BindViewById
    private TextView tvPrompt;
    @BindViewById
    private TextView tvHelp;
    @BindViewById
    private Button btnRedraw;
    @BindViewById
    private Button btnSkip;

    private boolean isNeedOpenMain;
    private boolean isFromRegister;
    /**
     * Help text is shown unless the caller passes false for the help extra; the default is true.
     */
    private boolean isShowHelp;

    /**
     * The first drawing, waiting to be confirmed; null while the first drawing is asked for.
     */
    private List<LockPatternView.Cell> mFirstPattern;

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        isNeedOpenMain = intent.getBooleanExtra("extra_need_open_main", false);
        isFromRegister = intent.getBooleanExtra("is_from_register", false);
        isShowHelp = intent.getBooleanExtra("SetLockPattern_EXTRA_SET_LOCK_PATTERN_HELP", true);
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_set_pattern);
        // The Up arrow is offered only outside sign-up; from registration the way out is Skip or
        // Back.
        if (!isFromRegister && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void initUI() {
        // The setup is offered once per account; ActivityUtils.openPageMain reads this marker.
        if (App.getUser_2() != null) {
            ACache.get(mContext, App.getUser_2().getUsr_id())
                    .put("SetLockPatternActivity_is_show", "SetLockPatternActivity_is_show");
        }
        tvHelp.setVisibility(isShowHelp ? View.VISIBLE : View.GONE);
        // Skip exists only in the sign-up flow.
        btnSkip.setVisibility(isFromRegister ? View.VISIBLE : View.GONE);
        mLockPatternView.setTactileFeedbackEnabled(true);
        mLockPatternView.setOnPatternListener(mPatternListener);
        resetPattern();
    }

    /**
     * Returns to the first stage: drops any stored drawing, restores the normal prompt colour and
     * hides Redraw, which has no use before a first drawing exists.
     */
    private void resetPattern() {
        mFirstPattern = null;
        mLockPatternView.clearPattern();
        tvPrompt.setTextColor(getResources().getColor(R.color.basic_text_secondary));
        tvPrompt.setText(R.string.tips_pattern_draw_unlock);
        btnRedraw.setVisibility(View.INVISIBLE);
    }

    /**
     * Only recolours and changes the prompt; the stage and any stored first drawing stay as they
     * are.
     */
    private void showError(int resId) {
        tvPrompt.setTextColor(Color.RED);
        tvPrompt.setText(resId);
    }

    private final LockPatternView.OnPatternListener mPatternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
        }

        @Override
        public void onPatternCleared() {
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern == null) {
                return;
            }
            // The stored first drawing is left untouched, so a too-short confirmation still leaves
            // the user in the confirm stage.
            if (pattern.size() < MIN_PATTERN_SIZE) {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                showError(R.string.tips_pattern_too_short);
                mLockPatternView.clearPattern();
                return;
            }
            if (mFirstPattern == null) {
                // The list is copied because the view reuses its own for the next drawing.
                mFirstPattern = new ArrayList<>(pattern);
                mLockPatternView.clearPattern();
                tvPrompt.setTextColor(getResources().getColor(R.color.basic_text_secondary));
                tvPrompt.setText(R.string.tips_pattern_confirm);
                btnRedraw.setVisibility(View.VISIBLE);
            } else if (mFirstPattern.equals(pattern)) {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                new LockPatternUtils(App.getInstance()).saveLockPattern(pattern);
                tvPrompt.setText(R.string.tips_pattern_saved);
                // Leaves straight after saving, taking the Main route when extra_need_open_main
                // was set.
                leave();
            } else {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                showError(R.string.tips_pattern_not_match);
                // The first drawing is kept, so the user can try the confirmation again; Redraw
                // starts over.
                mLockPatternView.clearPattern();
            }
        }
    };

    @OnClickEvent(ids = {"btnRedraw", "btnSkip"})
    public void onButtonClick(View view) {
        int id = view.getId();
        if (id == R.id.btnRedraw) {
            resetPattern();
        } else if (id == R.id.btnSkip) {
            leave();
        }
    }

    /**
     * With extra_need_open_main, Main is opened with FLAG_ACTIVITY_CLEAR_TOP before this page
     * finishes.
     */
    private void leave() {
        if (isNeedOpenMain) {
            openPage("Main", Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back leaves without saving, just like Skip.
        leave();
    }
}
