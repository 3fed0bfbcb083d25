// Stand-in for Fresco's com.facebook.imagepipeline.request.ImageRequestBuilder.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

/**
 * build() checks nothing, unlike Fresco's builder, which validates resource and asset uris before
 * building; setSource() still throws on a null uri.
 */
public class ImageRequestBuilder {
    private Uri sourceUri;
    private ResizeOptions resizeOptions;
    private Postprocessor postprocessor;

    private ImageRequestBuilder() {
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder().setSource(uri);
    }

    public ImageRequestBuilder setSource(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("Source must be set!");
        }
        this.sourceUri = uri;
        return this;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public ImageRequestBuilder setResizeOptions(ResizeOptions resizeOptions) {
        this.resizeOptions = resizeOptions;
        return this;
    }

    public ResizeOptions getResizeOptions() {
        return resizeOptions;
    }

    public ImageRequestBuilder setPostprocessor(Postprocessor postprocessor) {
        this.postprocessor = postprocessor;
        return this;
    }

    public Postprocessor getPostprocessor() {
        return postprocessor;
    }

    public ImageRequest build() {
        return new ImageRequest(this);
    }
}
