// Stand-in for Fresco's com.facebook.drawee.backends.pipeline.PipelineDraweeController: when
// attached to a view it loads its request through the stand-in ImagePipeline and puts the image,
// or the failure, into the view's hierarchy, telling its listener. Network images are not
// fetched: the placeholder stays. After a failure a tap retries when tap-to-retry is on. While the
// pipeline is paused, loading waits for resume().
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.DraweeHierarchy;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.concurrent.atomic.AtomicInteger;

public class PipelineDraweeController implements DraweeController {
    private static final AtomicInteger sIdCounter = new AtomicInteger();
    private static final int MAX_TAP_RETRIES = 4;

    private final String id = "controller-" + sIdCounter.incrementAndGet();
    private final ImagePipeline pipeline;
    private final ImageRequest imageRequest;
    @SuppressWarnings("rawtypes")
    private final ControllerListener controllerListener;
    private final boolean tapToRetryEnabled;
    private GenericDraweeHierarchy hierarchy;
    private Drawable image;
    private Throwable failure;
    private boolean loaded;
    private boolean detached;
    private int tapRetries;

    @SuppressWarnings("rawtypes")
    PipelineDraweeController(ImagePipeline pipeline, ImageRequest imageRequest, ControllerListener controllerListener,
                             boolean tapToRetryEnabled) {
        this.pipeline = pipeline;
        this.imageRequest = imageRequest;
        this.controllerListener = controllerListener;
        this.tapToRetryEnabled = tapToRetryEnabled;
    }

    public String getId() {
        return id;
    }

    public ImageRequest getImageRequest() {
        return imageRequest;
    }

    @Override
    public DraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    /**
     * A new hierarchy is given the result already loaded.
     */
    @Override
    public void setHierarchy(DraweeHierarchy hierarchy) {
        this.hierarchy = (GenericDraweeHierarchy) hierarchy;
        show();
    }

    /** Loads once; while the pipeline is paused the load waits for resume(). */
    @Override
    public void onAttach() {
        detached = false;
        if (!loaded) {
            loaded = true;
            pipeline.submit(new Runnable() {
                @Override
                public void run() {
                    if (!detached) {
                        load();
                    } else {
                        loaded = false;
                    }
                }
            });
        }
    }

    /** A load still waiting for the pipeline is dropped when the view takes another controller. */
    @Override
    public void onDetach() {
        // Nothing is released and the listener never gets onRelease here, unlike Fresco, which
        // releases the fetch and calls onRelease.
        detached = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!tapToRetryEnabled || failure == null || tapRetries >= MAX_TAP_RETRIES) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            tapRetries++;
            load();
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void load() {
        loaded = true;
        image = null;
        failure = null;
        if (hierarchy != null) {
            hierarchy.reset();
        }
        if (imageRequest == null) {
            return;
        }
        if (controllerListener != null) {
            // The caller context is always null here, unlike Fresco, which passes the one the
            // caller gave.
            controllerListener.onSubmit(id, null);
        }
        Context context = Fresco.getContext();
        try {
            image = pipeline.fetchDrawable(context, imageRequest);
        } catch (Exception e) {
            failure = e;
        }
        show();
        if (controllerListener == null) {
            return;
        }
        if (failure != null) {
            controllerListener.onFailure(id, failure);
        } else if (image != null) {
            final int width = image.getIntrinsicWidth();
            final int height = image.getIntrinsicHeight();
            controllerListener.onFinalImageSet(id, new ImageInfo() {
                @Override
                public int getWidth() {
                    return width;
                }

                @Override
                public int getHeight() {
                    return height;
                }
            }, null);
        }
    }

    private void show() {
        if (hierarchy == null) {
            return;
        }
        if (image != null) {
            hierarchy.setImage(image);
        } else if (failure != null) {
            hierarchy.setFailure(failure);
        } else {
            hierarchy.reset();
        }
    }
}
