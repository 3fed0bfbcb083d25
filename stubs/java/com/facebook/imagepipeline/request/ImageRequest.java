// Stand-in for Fresco's com.facebook.imagepipeline.request.ImageRequest: what to load (the
// uri) and how (resize, postprocessor).
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

/**
 * Holds only the uri, resize options and postprocessor; Fresco's request also carries priority,
 * cache choice and rotation settings.
 */
public class ImageRequest {
    private final Uri sourceUri;
    private final ResizeOptions resizeOptions;
    private final Postprocessor postprocessor;

    ImageRequest(ImageRequestBuilder builder) {
        this.sourceUri = builder.getSourceUri();
        this.resizeOptions = builder.getResizeOptions();
        this.postprocessor = builder.getPostprocessor();
    }

    public static ImageRequest fromUri(Uri uri) {
        return uri == null ? null : ImageRequestBuilder.newBuilderWithSource(uri).build();
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public ResizeOptions getResizeOptions() {
        return resizeOptions;
    }

    public Postprocessor getPostprocessor() {
        return postprocessor;
    }
}
