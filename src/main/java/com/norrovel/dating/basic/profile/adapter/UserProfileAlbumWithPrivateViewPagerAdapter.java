/*
 * Backs a ViewPager with a caller-supplied list of prebuilt album page views: each view is added
 * to the container when its page is created and removed when it is destroyed, so the view itself
 * serves as the page key. While a page is created, clicks are wired by looking up known child ids.
 * A photo thumbnail opens ProfileGalleryDialog at that page index. A request container whose tag
 * is true either runs the optional Runnable or opens the same dialog, and a zoomable photo runs
 * the Runnable on a single tap.
 */
package com.norrovel.dating.basic.profile.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.dialog.ProfileGalleryDialog;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.view.frescoView.LoadingDraweeView;
import com.norrovel.dating.lib.view.frescoView.ZoomableDraweeView;

import java.util.List;

public class UserProfileAlbumWithPrivateViewPagerAdapter extends PagerAdapter {
    private List<View> viewList;
    private Context context;
    private FragmentManager manager;
    /**
     * Public so callers can assign it after construction; it is read at click time and copied into
     * each dialog as it opens.
     */
    public ProfileGalleryDialog.OnDismissListener mOnDismissListener;
    private UserProfileBean userProfileBean;
    /**
     * Optional; when non-null it takes over the request-container click and adds a single-tap
     * handler on zoomable photos.
     */
    private Runnable runnable;

    public UserProfileAlbumWithPrivateViewPagerAdapter(Context mContext, List<View> list, FragmentManager manager, UserProfileBean userProfileBean, @Nullable Runnable runnable) {
        this.viewList = list;
        this.manager = manager;
        context = mContext;
        this.userProfileBean = userProfileBean;
        this.runnable = runnable;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages rather than a NullPointerException.
        if (viewList != null && viewList.size() > 0) {
            return viewList.size();
        }
        return 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Pages are not inflated here: position indexes straight into the supplied list, so views
        // must be in page order, and the platform allows each view only one parent at a time.
        View view = viewList.get(position);
        container.addView(view);
        // The page layout decides the behaviour; only a page without the thumbnail id falls
        // through to the request-container check.
        LoadingDraweeView simpleDraweeViewAlbumItem = (LoadingDraweeView) view.findViewById(R.id.simpleDraweeViewAlbumItem);
        if (simpleDraweeViewAlbumItem != null) {
            simpleDraweeViewAlbumItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileGalleryDialog dialog = ProfileGalleryDialog.newInstance(position, userProfileBean);
                    dialog.mOnDismissListener = mOnDismissListener;
                    dialog.show(manager, "GalleryDialogFragment");
                }
            });
        } else {
            RelativeLayout layoutRequestAlbumContainer = (RelativeLayout) view.findViewById(R.id.layoutRequestAlbumContainer);
            if (layoutRequestAlbumContainer != null) {
                System.out.println("TAG:" + layoutRequestAlbumContainer.getTag());
                // When a tag is set it must be a Boolean for this cast; a missing or false tag
                // leaves the container without a click listener.
                if (layoutRequestAlbumContainer.getTag() != null && (boolean) layoutRequestAlbumContainer.getTag()) {   //如果Tag吧TRUE就表示图片请求并允许点击了
                    layoutRequestAlbumContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A given Runnable replaces the gallery dialog; it does not run before
                            // it.
                            if (runnable != null) {
                                runnable.run();
                            } else {
                                ProfileGalleryDialog dialog = ProfileGalleryDialog.newInstance(position, userProfileBean);
                                dialog.mOnDismissListener = mOnDismissListener;
                                dialog.show(manager, "GalleryDialogFragment");
                            }
                        }
                    });
                }
            }
        }
        ZoomableDraweeView dialogImageView = (ZoomableDraweeView) view.findViewById(R.id.photo);
        // Checked apart from the branches above, so a page can have both a click target and a tap
        // handler.
        if (dialogImageView != null && runnable != null) {
            dialogImageView.setTapListener(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    runnable.run();
                    // Returning false reports the tap as not consumed.
                    return false;
                }
            });
        }
        return view;
    }

}
