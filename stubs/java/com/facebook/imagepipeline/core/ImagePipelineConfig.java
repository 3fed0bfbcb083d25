// Stand-in for Fresco's com.facebook.imagepipeline.core.ImagePipelineConfig: the settings the
// stand-in pipeline uses (bitmap config, whether resize options downsample).
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Carries only the bitmap config (ARGB_8888 unless set) and the downsample switch; Fresco's config
 * also sets caches, executors and decoders, none of which exist here.
 */
public class ImagePipelineConfig {
    private final Context context;
    private final boolean downsampleEnabled;
    private final Bitmap.Config bitmapConfig;

    private ImagePipelineConfig(Builder builder) {
        this.context = builder.context;
        this.downsampleEnabled = builder.downsampleEnabled;
        this.bitmapConfig = builder.bitmapConfig;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public Context getContext() {
        return context;
    }

    public boolean isDownsampleEnabled() {
        return downsampleEnabled;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public static class Builder {
        private final Context context;
        private boolean downsampleEnabled;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

        private Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setDownsampleEnabled(boolean downsampleEnabled) {
            this.downsampleEnabled = downsampleEnabled;
            return this;
        }

        public Builder setBitmapsConfig(Bitmap.Config config) {
            this.bitmapConfig = config;
            return this;
        }

        public ImagePipelineConfig build() {
            return new ImagePipelineConfig(this);
        }
    }
}
