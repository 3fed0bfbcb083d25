/*
 * Pages through a user's photos full-screen in a ViewPager, adding one extra page at the end in
 * two cases. A locked page, mPrivateView, is added when the user has private photos and isApproved
 * is false. An upgrade page, mUpgradeView, is added when the user from App.getUser_2() is not
 * golden and the profile has no private photos. Photo counts and the picture list are read once
 * from UserAlbumManager in the constructor. getCount decides the page count and sets
 * needUpgradeView, which instantiateItem then reads to choose between the two supplied views and
 * an inflated zoomable photo.
 */
package com.norrovel.dating.basic.profile.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.album.UserAlbumManager;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.view.frescoView.ZoomableDraweeView;

import java.util.List;

public class LargeAlbumWithPrivateViewPagerAdapter extends PagerAdapter {

    private View                mPrivateView;
    private View                mUpgradeView;
    private Context             context;
    private Runnable            runnable;
    private List<PictureBean> listPictures;
    private UserAlbumManager userAlbumManager;
    private UserProfileBean userProfileBean;
    /**
     * Sizes of the three albums, fixed at construction.
     */
    private int publicPhotoNum = 0;
    private int privatePhotoNum = 0;
    private int luxuryShowNum = 0;
    private boolean isApproved;
    /**
     * Set only inside getCount, so instantiateItem relies on the pager having asked for the count
     * first.
     */
    private boolean needUpgradeView;

    public LargeAlbumWithPrivateViewPagerAdapter(Context mContext, UserProfileBean mUserProfileBean, boolean isApprove, View privateView, View upgradeView, @Nullable Runnable r) {
        this.context = mContext;
        this.userProfileBean = mUserProfileBean;
        this.runnable = r;
        this.mPrivateView = privateView;
        this.mUpgradeView = upgradeView;
        this.isApproved = isApprove;

        userAlbumManager = UserAlbumManager.getInstance();
        publicPhotoNum = userAlbumManager.getPublicAlbum(mUserProfileBean).size();
        privatePhotoNum = userAlbumManager.getPrivateAlbum(mUserProfileBean).size();
        luxuryShowNum = userAlbumManager.getLuxuryAlbum(mUserProfileBean).size();
        listPictures = userAlbumManager.getUserAllPictureList(userProfileBean, isApprove);
    }

    @Override
    public int getCount() {
        int count = 0;
        if(privatePhotoNum > 0 && !isApproved){ //请求了私密照权限但未通过审批
            // Example: 3 public, 1 luxury and 2 unapproved private photos give 3 + 1 + 1 = 5
            // pages, the last being the private view.
            count = publicPhotoNum + luxuryShowNum + 1;
        }else{
            UserBean user = App.getUser_2();
            //非付费用户无私密照权限,有多少张照显示几张,且加上一张付费提示页
            if(userProfileBean != null && !user.isGolden() && privatePhotoNum == 0 ){
                needUpgradeView = true;
                count = publicPhotoNum + luxuryShowNum + privatePhotoNum + 1;
            }else{  //付费或有私密照权限的人无需加提示页
                // Reached when the viewer is golden, the profile is null, or private photos are
                // approved; no extra page is added.
                count = listPictures != null ? listPictures.size() : 0;
            }
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's own View is returned as its key object, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        // Mirrors getCount: with 3 public and 1 luxury photo, every position from 4 on gets the
        // private view.
        if(privatePhotoNum > 0 && !isApproved && position >= publicPhotoNum + luxuryShowNum){ //请求了私密照权限但未通过审批
            view = mPrivateView;
            container.addView(mPrivateView);
        }else{
            // A position past the end of listPictures shows the upgrade view only when getCount
            // has set needUpgradeView.
            if(position >= listPictures.size() && needUpgradeView){ //需要提示升级的情况
                view = mUpgradeView;
                container.addView(mUpgradeView);
            }else{  //正常显示大图片
                view = LayoutInflater.from(context).inflate(R.layout.item_gallery,null);
                ZoomableDraweeView photoView = (ZoomableDraweeView) view.findViewById(R.id.photo);
                if (photoView != null) {
                    String url = listPictures.get(position).getPicture();
                    PhotoLoader.setOriginPicture(photoView, url, null);
                    view.setTag(url);
                    if(runnable != null){
                        photoView.setTapListener(new GestureDetector.SimpleOnGestureListener(){
                            @Override
                            public boolean onSingleTapUp(MotionEvent e) {
                                runnable.run();
                                // Returning false leaves the tap unconsumed after the runnable has
                                // run.
                                return false;
                            }
                        });
                    }
                    container.addView(view);
                }
            }
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page View itself, so it can be removed directly.
        container.removeView((View) object);
    }

}
