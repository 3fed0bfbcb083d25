// Stand-in for TSnackbar's com.androidadvance.topsnackbar.AnimationUtils (not served here): only
// its AnimationListenerAdapter, an animation listener whose methods do nothing until overridden.
package com.androidadvance.topsnackbar;

import android.view.animation.Animation;

public class AnimationUtils {

    public static class AnimationListenerAdapter implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
