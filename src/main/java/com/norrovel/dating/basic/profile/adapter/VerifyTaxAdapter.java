/*
 * Builds one ImageView per drawable id in mImages, centred and fitted to fill the page, and
 * removes it when the pager drops that page. A null array yields no pages.
 */
package com.norrovel.dating.basic.profile.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pages of the income verification guide, one image per drawable.
 */
public class VerifyTaxAdapter extends PagerAdapter {

    private final Activity mActivity;
    private final int[] mImages;

    public VerifyTaxAdapter(Activity activity, int[] images) {
        mActivity = activity;
        mImages = images;
    }

    @Override
    public int getCount() {
        return mImages == null ? 0 : mImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so this identity check
        // matches it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mActivity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(mImages[position]);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
