/*
 * Pages through a user's profile pictures, one page per picture, and every page opens that user's
 * profile when tapped. instantiateItem inflates an image page, adds it to the container and
 * returns the page view itself as the key. isViewFromObject matches that key by identity, and
 * destroyItem removes it. The picture list is read from the profile bean once, in the constructor.
 */
package com.norrovel.dating.spark.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.spark.R;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;

public class ItemHeaderAdapter extends PagerAdapter {

    private LinkedList<PictureBean> pictureBeanLinkedList;
    private UserProfileItemBean userProfileItemBean;

    private Context mContext;
    private LayoutInflater inflater;

    /**
     * The profile bean must be non-null, since its pictures are read immediately.
     */
    public ItemHeaderAdapter(Context context, UserProfileItemBean userProfileItemBean) {
        this.mContext = context;
        pictureBeanLinkedList = userProfileItemBean.getPictures();
        this.userProfileItemBean = userProfileItemBean;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.item_spark_card_image, null);
        container.addView(view);

        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.sdv_item);

        RoundingParams roundingParams = new RoundingParams();
        ScreenUtils.dip2px(mContext, 3F);
        // Zero radii on every corner give square-cornered images.
        roundingParams.setCornersRadii(0, 0, 0, 0);
        simpleDraweeView.getHierarchy().setRoundingParams(roundingParams);

        // Position indexes the picture list directly and runs from 0 to getCount minus one.
        if (position == 0)
            PhotoLoader.setUserAvatar(simpleDraweeView, userProfileItemBean.getGender(), pictureBeanLinkedList.get(position), 300, false);
        else
            PhotoLoader.setUserAvatar(simpleDraweeView, userProfileItemBean.getGender(), pictureBeanLinkedList.get(position), 300, false);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every page opens the same profile, whichever picture is shown.
                IntentUtils.toUserProfile(mContext, userProfileItemBean);
            }
        });

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public int getCount() {
        // A null picture list yields zero pages, so no page is ever instantiated in that case.
        return pictureBeanLinkedList == null ? 0 : pictureBeanLinkedList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
