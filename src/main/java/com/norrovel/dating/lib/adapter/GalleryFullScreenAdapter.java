/*
 * ViewPager adapter that shows each PictureBean as a full-size SimpleDraweeView filled through
 * PhotoLoader. instantiateItem builds and adds one view per page, and destroyItem removes it. The
 * page view itself is the pager's key object. getType lets callers tell web pictures from local
 * files by the URL scheme.
 */
package com.norrovel.dating.lib.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.manager.PhotoLoader;

import java.util.List;

/**
 * Full screen pages of pictures; a tap on a picture runs onTap (the galleries close themselves).
 */
public class GalleryFullScreenAdapter extends PagerAdapter {

    private Context mContext;
    private List<PictureBean> mPictureBeans;
    private Runnable mOnTap;

    public GalleryFullScreenAdapter(Context context, List<PictureBean> pictureBeans, Runnable onTap) {
        mContext = context;
        mPictureBeans = pictureBeans;
        mOnTap = onTap;
    }

    /**
     * 1 when the picture at position is on the web, 0 when it is only a local file (a photo still
     * being sent, for example).
     */
    public int getType(int position) {
        String url = mPictureBeans.get(position).getPicture();
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager asks for no item.
        return mPictureBeans == null ? 0 : mPictureBeans.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so comparing by identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SimpleDraweeView pictureView = new SimpleDraweeView(mContext);
        pictureView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        PhotoLoader.setOriginPicture(pictureView, mPictureBeans.get(position), null);
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null onTap, a tap on the picture does nothing.
                if (mOnTap != null) {
                    mOnTap.run();
                }
            }
        });
        // The view must be added to the container here, and destroyItem later removes this same
        // object.
        container.addView(pictureView);
        return pictureView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
