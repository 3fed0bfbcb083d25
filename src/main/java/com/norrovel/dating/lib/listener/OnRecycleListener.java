/*
 * Drives the shared Fresco image pipeline from one RecyclerView's scroll state; because the
 * pipeline is global, a pause here stops image loading for every view using it until some state
 * change resumes it.
 */
package com.norrovel.dating.lib.listener;

import android.support.v7.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Pauses image loading while the list scrolls (pauseOnScroll) or flings (pauseOnFling), and
 * resumes it when the list stops.
 */
public class OnRecycleListener extends RecyclerView.OnScrollListener {
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public OnRecycleListener(boolean pauseOnScroll, boolean pauseOnFling) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        switch (newState) {
            // Idle always resumes, so any pause set while dragging or settling ends once the list
            // stops.
            case RecyclerView.SCROLL_STATE_IDLE:
                Fresco.getImagePipeline().resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnScroll) {
                    Fresco.getImagePipeline().pause();
                } else {
                    Fresco.getImagePipeline().resume();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling) {
                    Fresco.getImagePipeline().pause();
                } else {
                    Fresco.getImagePipeline().resume();
                }
                break;
        }
    }
}
