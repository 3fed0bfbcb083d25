/*
 * Sizes a Fresco SimpleDraweeView to match an image's shape. The listener adjusts layout params
 * once the final image or a failure is reported, and the static helper applies the same sizing up
 * front from known dimensions. The longer side is fixed at dip2px(220), and the other side follows
 * from the aspect ratio.
 */
package com.norrovel.dating.lib.listener;

import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class ImageLoadListener extends BaseControllerListener<ImageInfo> {
    /**
     * Must be assigned before the controller reports a result, because both callbacks dereference
     * it.
     */
    public SimpleDraweeView draweeView;

    @Override
    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
        if (imageInfo == null) {
            return;
        }
        // Landscape images fix the width and leave the height to the aspect ratio; for example,
        // 400x300 gives a ratio of 1.33, so the height comes out near 165 of the 220 units. Square
        // images take the else branch.
        if (imageInfo.getWidth()>imageInfo.getHeight()){
            draweeView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            draweeView.getLayoutParams().width = ScreenUtils.dip2px(App.getInstance(), 220);
        }else {
            draweeView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            draweeView.getLayoutParams().height = ScreenUtils.dip2px(App.getInstance(), 220);
        }
        draweeView.setAspectRatio((float) imageInfo.getWidth() / (float) imageInfo.getHeight());
    }
    @Override
    public void onFailure(String id, Throwable throwable) {
        super.onFailure(id, throwable);
        // A failed load gets a fixed 180 by 180 box, and the aspect ratio is left as it was.
        draweeView.getLayoutParams().height = ScreenUtils.dip2px(App.getInstance(), 180);
        draweeView.getLayoutParams().width = ScreenUtils.dip2px(App.getInstance(), 180);
    }


    /**
     * Chooses the branch by the Width and Height given. A
     * Height of 0 makes the ratio infinite or NaN.
     */
    public static void setImageWaH(SimpleDraweeView mSimpleDraweeView, int Width, int Height) {
        if (Width>Height){
            // Unlike the listener, both sides are computed here; for example, 400x300 gives a
            // height of dip2px(220)/1.333, about 165 units, truncated by the int cast.
            mSimpleDraweeView.getLayoutParams().height = (int) (ScreenUtils.dip2px(App.getInstance(), 220)/((float)Width/Height));
            mSimpleDraweeView.getLayoutParams().width = ScreenUtils.dip2px(App.getInstance(), 220);
        }else {
            mSimpleDraweeView.getLayoutParams().width = (int) (ScreenUtils.dip2px(App.getInstance(), 220)*((float)Width/Height));
            mSimpleDraweeView.getLayoutParams().height = ScreenUtils.dip2px(App.getInstance(), 220);
        }
        mSimpleDraweeView.setAspectRatio((float) Width / (float) Height);
    }
}
