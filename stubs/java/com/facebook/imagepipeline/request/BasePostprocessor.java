// Stand-in for Fresco's com.facebook.imagepipeline.request.BasePostprocessor: copies the source
// into the destination and lets subclasses change it in place through process(Bitmap).
package com.facebook.imagepipeline.request;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public abstract class BasePostprocessor implements Postprocessor {

    @Override
    public String getName() {
        return "Unknown postprocessor";
    }

    @Override
    public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
        new Canvas(destBitmap).drawBitmap(sourceBitmap, 0, 0, null);
        process(destBitmap);
    }

    public void process(Bitmap bitmap) {
    }
}
