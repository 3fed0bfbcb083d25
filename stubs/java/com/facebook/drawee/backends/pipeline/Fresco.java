// Stand-in for Fresco's com.facebook.drawee.backends.pipeline.Fresco (Fresco cannot start under
// Robolectric): holds the stand-in ImagePipeline and makes controller builders.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class Fresco {
    private static Context sContext;
    private static ImagePipeline sImagePipeline;

    private Fresco() {
    }

    public static void initialize(Context context) {
        initialize(context, ImagePipelineConfig.newBuilder(context).build());
    }

    public static synchronized void initialize(Context context, ImagePipelineConfig config) {
        sContext = config.getContext();
        sImagePipeline = new ImagePipeline(config);
    }

    public static boolean hasBeenInitialized() {
        return sImagePipeline != null;
    }

    public static ImagePipeline getImagePipeline() {
        if (sImagePipeline == null) {
            throw new NullPointerException("ImagePipelineFactory was not initialized!");
        }
        return sImagePipeline;
    }

    static Context getContext() {
        return sContext;
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder(getImagePipeline());
    }

    public static void shutDown() {
        sImagePipeline = null;
        sContext = null;
    }
}
