package com.norrovel.dating.basic.main.listener;

import android.view.View;

/**
 * Host of the first-photo step: moves on when the photo was uploaded or the step was skipped.
 */
public interface OnInitUserProfileListener {

    /**
     * Called after the photo upload succeeded, not when the step was skipped.
     */
    public void onPhotoUploadedSuccessful();

    public void onSkipClickListener(View view);
}
