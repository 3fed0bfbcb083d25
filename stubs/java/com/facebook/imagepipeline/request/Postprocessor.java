// Stand-in for Fresco's com.facebook.imagepipeline.request.Postprocessor: changes a decoded
// image before it is shown.
package com.facebook.imagepipeline.request;

import android.graphics.Bitmap;

public interface Postprocessor {
    String getName();

    /**
     * Writes the processed image into destBitmap, a mutable bitmap of the source's size.
     */
    void process(Bitmap destBitmap, Bitmap sourceBitmap);
}
