/*
 * Builds flat picture lists from a UserProfileBean by joining its public, luxury and private
 * pictures, in that order, into a new ArrayList each time. Each getter returns an empty list for a
 * null bean or a missing or empty source, so callers never receive null. getInstance creates a new
 * instance on every call, since the class holds no fields.
 */
package com.norrovel.dating.basic.profile.album;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UserAlbumManager {
    public static UserAlbumManager getInstance() {
        return new UserAlbumManager();
    }

    /**
     * Same as the one-argument version, except that private pictures are appended only when
     * isApprove is true; for example, 4 public, 1 luxury and 2 private pictures give 5 items
     * without approval and 7 with it.
     */
    public List<PictureBean> getUserAllPictureList(UserProfileBean userProfileBean, boolean isApprove) {
        List<PictureBean> pictureBeanList = new ArrayList<>();
        if (userProfileBean != null) {
            //普通相册
            pictureBeanList.addAll(getPublicAlbum(userProfileBean));
            //奢侈相册
            pictureBeanList.addAll(getLuxuryAlbum(userProfileBean));
            //私密相册
            List<PictureBean> privateList = getPrivateAlbum(userProfileBean);
            if (privateList.size() > 0 && isApprove) {
                pictureBeanList.addAll(privateList);
            }
        }
        return pictureBeanList;
    }

    /**
     * Always includes private pictures; the result order, which sets page positions, is public,
     * then luxury, then private.
     */
    public List<PictureBean> getUserAllPictureList(UserProfileBean userProfileBean) {
        List<PictureBean> pictureBeanList = new ArrayList<>();
        if (userProfileBean != null) {
            //普通相册
            pictureBeanList.addAll(getPublicAlbum(userProfileBean));
            //奢侈相册
            pictureBeanList.addAll(getLuxuryAlbum(userProfileBean));
            //私密相册
            pictureBeanList.addAll(getPrivateAlbum(userProfileBean));
        }
        return pictureBeanList;
    }

    public List<PictureBean> getPublicAlbum(UserProfileBean userProfileBean) {
        List<PictureBean> pictureBeanList = new ArrayList<>();
        // The result is a new list, so adding to or removing from it leaves the bean's own list
        // unchanged.
        if (userProfileBean != null && userProfileBean.getPictures() != null
                && userProfileBean.getPictures().size() > 0) {
            //普通相册
            pictureBeanList.addAll(userProfileBean.getPictures());
        }
        return pictureBeanList;
    }

    public List<PictureBean> getLuxuryAlbum(UserProfileBean userProfileBean) {
        List<PictureBean> pictureBeanList = new ArrayList<>();
        if (userProfileBean != null) {
            //奢侈相册
            int luxuryAlbumNumber = 0;
            // Luxury pictures are read only when the app_support_luxury_show boolean resource is
            // true; otherwise the count stays 0 and the result is empty.
            if (ViewUtils.getBoolean(R.bool.app_support_luxury_show)) {
                if (userProfileBean.getExtra_pictures() != null
                        && userProfileBean.getExtra_pictures().get("9") != null) {
                    // The entry under key "9" of the extra-pictures map is sized through a
                    // LinkedList cast, so when present it must be a LinkedList.
                    luxuryAlbumNumber = ((LinkedList) userProfileBean.getExtra_pictures().get("9")).size();
                }
            }
            if (luxuryAlbumNumber > 0) {
                // A positive count means the same entry exists; it is then copied in as a list of
                // pictures.
                List<PictureBean> luxuryAlbum = (List<PictureBean>) userProfileBean.getExtra_pictures().get("9");
                if (luxuryAlbum != null && luxuryAlbum.size() > 0) {
                    pictureBeanList.addAll(luxuryAlbum);
                }
            }
        }
        return pictureBeanList;
    }

    public List<PictureBean> getPrivateAlbum(UserProfileBean userProfileBean) {
        List<PictureBean> pictureBeanList = new ArrayList<>();
        // Private pictures come from their own list, separate from the extra-pictures map.
        if (userProfileBean != null && userProfileBean.getPrivate_pictures() != null
                && userProfileBean.getPrivate_pictures().size() > 0) {
            //私密相册
            pictureBeanList.addAll(userProfileBean.getPrivate_pictures());
        }
        return pictureBeanList;
    }

}
