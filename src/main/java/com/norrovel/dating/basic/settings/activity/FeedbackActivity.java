package com.norrovel.dating.basic.settings.activity;

/**
 * The "Feedback" page: the settings host opened at its feedback page.
 */
public class FeedbackActivity extends SettingsActivity {

    /**
     * Only the start page differs; backing out of feedback closes the activity.
     */
    @Override
    protected int firstPage() {
        return EXTRA_SETTINGS_FEEDBACK;
    }
}
