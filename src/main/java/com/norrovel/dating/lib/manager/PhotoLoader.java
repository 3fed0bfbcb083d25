/*
 * Loads avatars and profile pictures into Fresco drawee views, choosing between a bundled drawable
 * and a network URL. Network URLs usually pass through getUrl, which appends a w query parameter
 * equal to a dp size scaled by screen density. The same dp size picks small or big default avatars
 * at the PX_500 threshold. The PictureBean overloads first choose the full picture or the icon,
 * then hand off to setUserAvatarWithTag, setCropPicture, setCropRoundPicture or setOriginPicture.
 * Those methods change the view's existing hierarchy (fade, placeholder, failure image, rounding)
 * before setting a URI or controller. The class keeps no state; it reads density and the current
 * user from App and gender rules from MustacheManager.
 */
package com.norrovel.dating.lib.manager;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.BitmapUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.view.frescoView.ZoomableDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class PhotoLoader {

    /**
     * Sizes passed around as dp: getUrl and ResizeOptions scale them by density. PX_500 is the
     * point at or above which big default avatars are chosen, and PX_300 the point at which the
     * full picture is preferred over the icon.
     */
    public static final int PX_60=60;
    public static final int PX_100=100;
    public static final int PX_200=200;
    public static final int PX_300=300;
    public static final int PX_400=400;
    public static final int PX_500=500;

    /**
     * Returns the url with its w parameter set to physical pixels, joined with '&' when a query
     * already exists and with '?' otherwise. A null url yields an empty string, not null.
     */
    public static String getUrl(String url, int dp) {
        if (url == null) {
            return "";
        }
        // The product is truncated, not rounded: 100 dp at density 2.75 gives 275, and 60 dp at
        // density 1.5 gives 90.
        int w = (int) (dp * ScreenUtils.getDensity(App.getInstance()));
        if (url.contains("?")) {
            return new StringBuilder(url).append("&w=").append(w).toString();
        } else {
            return new StringBuilder(url).append("?w=").append(w).toString();
        }
    }

    /**
     * Returns the default avatar resource for the given gender and size.
     */
    public static int getPlaceHolderAvatar(String gender, int px) {
        // Starts from the failed drawable, so a gender that matches none of the checks keeps it.
        // The checks run male, female, couple and the first match wins. Below 500 the small
        // variants are used: px 100 for a female gives main_avartar_female, px 500 gives
        // main_big_avartar_female.
        int defaultAvatarRes= px < PX_500 ? R.drawable.main_avartar_failed : R.drawable.main_big_avartar_failed;
        MustacheManager mMustacheManager = MustacheManager.getInstance();
        if (mMustacheManager.getGender().isMale(gender)) {
            defaultAvatarRes = px < PX_500 ? R.drawable.main_avartar_male : R.drawable.main_big_avartar_male;
        } else if (mMustacheManager.getGender().isFemale(gender)) {
            defaultAvatarRes = px < PX_500 ? R.drawable.main_avartar_female : R.drawable.main_big_avartar_female;
        } else if (mMustacheManager.getGender().isCouple(gender)) {
            defaultAvatarRes = px < PX_500 ? R.drawable.main_avartar_couple : R.drawable.main_big_avartar_couple;
        }
        return defaultAvatarRes;
    }

    /**
     * @param gender
     */
    public static void setDefaultAvatar(SimpleDraweeView avatarView, String gender) {
        setDefaultAvatar(avatarView, gender, true, PX_100);
    }

    /**
     * Picks the drawable by the same rules as getPlaceHolderAvatar. With circle false the rounding
     * on the view's hierarchy is left as it is, so a view made circular earlier stays circular.
     */
    public static void setDefaultAvatar(SimpleDraweeView avatarView, String gender, boolean circle, int px) {
        int defaultAvatarRes= px < PX_500 ? R.drawable.main_avartar_failed : R.drawable.main_big_avartar_failed;
        MustacheManager mMustacheManager = MustacheManager.getInstance();
        if (mMustacheManager.getGender().isMale(gender)) {
            defaultAvatarRes = px < PX_500 ? R.drawable.main_avartar_male : R.drawable.main_big_avartar_male;
        } else if (mMustacheManager.getGender().isFemale(gender)) {
            defaultAvatarRes = px < PX_500 ? R.drawable.main_avartar_female : R.drawable.main_big_avartar_female;
        } else if (mMustacheManager.getGender().isCouple(gender)) {
            defaultAvatarRes = px < PX_500 ? R.drawable.main_avartar_couple : R.drawable.main_big_avartar_couple;
        }
        if (circle) {
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(avatarView.getResources());
            GenericDraweeHierarchy hierarchy = avatarView.getHierarchy();
            // The existing hierarchy is changed in place and set back, so placeholder and failure
            // images already on the view are kept.
            hierarchy.setRoundingParams(roundingParams);

            avatarView.setHierarchy(hierarchy);
        }

        avatarView.setImageURI(Uri.parse("res://" + avatarView.getContext().getPackageName() + "/" + defaultAvatarRes));
    }


    /**
     * Shows a drawable resource as a circular image.
     * @param pictureView
     * @param drawableResource
     */
    public static void setImage(SimpleDraweeView pictureView, @DrawableRes int drawableResource) {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(pictureView.getResources());
        GenericDraweeHierarchy hierarchy = pictureView.getHierarchy();
        hierarchy.setRoundingParams(roundingParams);

        pictureView.setHierarchy(hierarchy);
        pictureView.setImageURI(Uri.parse("res://" + pictureView.getContext().getPackageName() + "/" + drawableResource));
    }

    /**
     * set user's own avatar
     * @param avatarView
     */
    public static void setMyAvatar(SimpleDraweeView avatarView) {
        // Uses no tag and circular rounding.
        setMyAvatar(avatarView, null, true);
    }

    public static void setMyAvatar(SimpleDraweeView avatarView , boolean circle) {
        setMyAvatar(avatarView, null, circle);
    }


    /**
     * Shows the current user's first profile picture at 100 dp and falls back to the gender
     * default when there is no usable URL. The tag is stored under R.id.pic_tag only when it is
     * non-empty, so a null or empty tag leaves any earlier tag in place.
     */
    public static void setMyAvatar(@NonNull SimpleDraweeView avatarView, String tag, boolean circle) {
        if (!TextUtils.isEmpty(tag)) {
            avatarView.setTag(R.id.pic_tag, tag);
        }
        // The url is null when the picture list is null or empty or the first entry has no
        // picture. Only the entry at index 0 is ever considered.
        String url  =((App.getUser_2().getComplete_profile_info().getPictures()==null||App.getUser_2().getComplete_profile_info().getPictures().size()<1))?null:
                (App.getUser_2().getComplete_profile_info().getPictures().get(0).getPicture() !=null)?App.getUser_2().getComplete_profile_info().getPictures().get(0).getPicture():null;

        // URLUtil.isValidUrl rejects strings without a recognised scheme, so a relative path also
        // falls back to the default avatar.
        if (TextUtils.isEmpty(url) || !URLUtil.isValidUrl(url)) {
            setDefaultAvatar(avatarView, App.getUser_2().getGender(), circle, PX_100);
            return;
        }

        GenericDraweeHierarchy hierarchy = avatarView.getHierarchy();
        hierarchy.setFadeDuration(300);
        // While the network image loads, the placeholder is the user's gender avatar. A failed
        // load shows the generic failed drawable instead.
        hierarchy.setPlaceholderImage(getPlaceHolderAvatar(App.getUser_2().getGender(), PX_100));
        hierarchy.setFailureImage(R.drawable.main_avartar_failed);
        // Existing rounding params are reused when present, and a new set is only applied to the
        // hierarchy when circle is true.
        RoundingParams roundingParams = hierarchy.getRoundingParams();
        if (roundingParams == null) {
            roundingParams = new RoundingParams();
        }
        if (circle) {
            roundingParams.setRoundAsCircle(true);
            hierarchy.setRoundingParams(roundingParams);
        }
        avatarView.setHierarchy(hierarchy);
        // Loaded without ResizeOptions. Only the w parameter limits the size here.
        String url100 = getUrl(url, PX_100);
        avatarView.setImageURI(url100);
    }

    public static void setUserAvatar(@NonNull SimpleDraweeView avatarView,String gender, String url) {
        // px 0 is replaced by PX_100 downstream. An empty userName matches none of the support
        // accounts.
        setUserAvatarWithTag(avatarView, gender, url, 0, true, "",false);
    }

    public static void setUserAvatar(@NonNull SimpleDraweeView avatarView,String gender, String url,String userName) {
        setUserAvatarWithTag(avatarView, gender, url, 0, true,userName,false);
    }

    /**
     * Same as the url-only overload but with an explicit size in dp.
     */
    public static void setUserAvatar(SimpleDraweeView avatarView, String gender, int px,String url) {
        setUserAvatarWithTag(avatarView, gender, url, px, true, "",false);
    }

    /**
     * 以上四种设置头像 URL都是使用该方法，请调这四个方法setUserAvatar()
     *
     * need set default holder and error holder photo to user's attribute
     * @param avatarView
     * @param gender
     * @param url
     * @param px  (dp)
     */
    public static void setUserAvatarWithTag(@NonNull SimpleDraweeView avatarView, String gender, String url, int px, boolean circle, String userName,boolean blackWhite) {
        // Load order: special support accounts by name, then the gender avatar when the url is
        // empty or invalid, otherwise the network image. The px value is in dp for the w parameter
        // and is converted to physical pixels for ResizeOptions.
        if (avatarView != null) {
         // A zero or negative size means the 100 dp default, both for the default-avatar choice
         // and for the network request.
         if (px <= 0) {
            px = PX_100;
        }

        // Support account names are matched case-insensitively and take precedence over any url.
        // They use setImageResource and leave the hierarchy untouched.
        if ("support".equalsIgnoreCase(userName)) {
            avatarView.setImageResource(R.drawable.support_avatar);
        } else if ("LiveSupport".equalsIgnoreCase(userName)) {
            avatarView.setImageResource(R.drawable.livesupport_avatar);
        } else if ("MMCounselor".equalsIgnoreCase(userName)) {
            avatarView.setImageResource(R.drawable.mm_counselor_avatar);
        } else if (TextUtils.isEmpty(url) || !URLUtil.isValidUrl(url)) {
            // px is passed on, so a size of 500 or more gets the big gender drawable here too.
            setDefaultAvatar(avatarView, gender, circle, px);
        } else {
            px = px < 1 ? PX_100: px;

            // Center-crop fills a square avatar from a non-square source. The gender placeholder
            // shows until the request completes.
            GenericDraweeHierarchy hierarchy = avatarView.getHierarchy();
            hierarchy.setFadeDuration(300);
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            hierarchy.setPlaceholderImage(getPlaceHolderAvatar(gender, px));

            // ResizeOptions decodes no larger than px dp in physical pixels, which caps memory for
            // big source images.
            int sizePx = (int) (px * ScreenUtils.getDensity(App.getInstance()));
            // The server-side w and the decode limit use the same pixel count. At px 100 and
            // density 3, the url gets w=300 and decoding is capped at 300x300.
            ImageRequest request = ImageRequestBuilder.
                    newBuilderWithSource(Uri.parse(getUrl(url, px))).
                    setResizeOptions(new ResizeOptions(sizePx, sizePx)).build();

            // As in setMyAvatar, rounding is only changed when circle is true. Otherwise whatever
            // the view had remains.
            RoundingParams roundingParams = hierarchy.getRoundingParams();
            if (roundingParams == null) {
                roundingParams = new RoundingParams();
            }
            if (circle) {
                roundingParams.setRoundAsCircle(true);
                hierarchy.setRoundingParams(roundingParams);
            }
            avatarView.setHierarchy(hierarchy);
            // The black-and-white variant adds BitmapUtil's postprocessor to an otherwise
            // identical request. The other branch uses the plain request built above.
            if(blackWhite) {
                ImageRequest   requestx  = ImageRequestBuilder.
                        newBuilderWithSource(Uri.parse(getUrl(url, px))).setPostprocessor(
                        BitmapUtil.getBlackWhitePostprocessor()
                 ).
                                setResizeOptions(new ResizeOptions(sizePx, sizePx)).build();
                // Passing the old controller to the builder lets Fresco reuse it for the new
                // request. Tap-to-retry lets a failed load be restarted by tapping the view.
                DraweeController oldController0 = avatarView.getController();
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setImageRequest(requestx)
                        .setTapToRetryEnabled(true)
                        .setOldController(oldController0)
                        .build();
                avatarView.setController(controller);
            }else {
                DraweeController oldController0 = avatarView.getController();
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setTapToRetryEnabled(true)
                        .setOldController(oldController0)
                        .build();
                avatarView.setController(controller);
}
        }
        }
    }



    /**
     *
     * @param avatarView
     * @param gender
     * @param pictureBean
     */
    public static void setUserAvatar(SimpleDraweeView avatarView, String gender, PictureBean pictureBean) {
        // px 0 falls into the small-size branch below, so the icon is preferred, and
        // setUserAvatarWithTag later turns 0 into 100.
        setUserAvatar(avatarView, gender, pictureBean, 0, true);

    }

    public static void setUserAvatar(SimpleDraweeView avatarView, String gender, PictureBean pictureBean, boolean circle) {
        setUserAvatar(avatarView, gender, pictureBean, 0, circle);
    }

    /**
     *
     * @param avatarView
     * @param gender
     * @param pictureBean
     * @param px
     * @param circle
     */
    public static void setUserAvatar(SimpleDraweeView avatarView, String gender, PictureBean pictureBean, int px, boolean circle) {
        // At 300 dp or more the full picture is preferred and the icon is the fallback. Below that
        // the icon is preferred. When only the picture exists it is requested at 60 dp, so it
        // already has a w parameter. setUserAvatarWithTag then appends a second one with '&'. A
        // null pictureBean or two empty fields leave url null, which leads to the gender default.
        String url = null;
        if (px >= PX_300) {// 如果需要的尺寸比较大。优先突出原图，使用原图
            if (pictureBean !=null && !TextUtils.isEmpty(pictureBean.getPicture())) {
                url = pictureBean.getPicture();
            } else if (pictureBean !=null && !TextUtils.isEmpty(pictureBean.getIcon())) {
                url = pictureBean.getIcon();
            }
        } else {// 如果需要的尺寸比较小。优先突出速度，使用小图
            if (pictureBean !=null && !TextUtils.isEmpty(pictureBean.getIcon())) {// 有小图。使用小图
                url = pictureBean.getIcon();
            } else if (pictureBean !=null && !TextUtils.isEmpty(pictureBean.getPicture())) {// 没有小图，使用大图，优先压缩尺寸
                url = getUrl(pictureBean.getPicture(), PX_60);
            }
        }
        setUserAvatarWithTag(avatarView, gender, url, px, circle, "",false);
    }

    /**
     * Same url choice as the overload above, with the black-and-white flag passed through.
     */
    public static void setUserAvatar(SimpleDraweeView avatarView, String gender, PictureBean pictureBean, int px, boolean circle,boolean blackWhite) {
        String url=null;
        if(px>=PX_300){
            if(pictureBean!=null && !TextUtils.isEmpty(pictureBean.getPicture())){
                url=pictureBean.getPicture();
            }else if(pictureBean!=null && !TextUtils.isEmpty(pictureBean.getIcon())){
                url=pictureBean.getIcon();
            }
        }else{
            if(pictureBean!=null && !TextUtils.isEmpty(pictureBean.getIcon())){
                url=pictureBean.getIcon();
            }else if(pictureBean!=null && !TextUtils.isEmpty(pictureBean.getPicture())){
                url=getUrl(pictureBean.getPicture(),PX_60);
            }
        }
        setUserAvatarWithTag(avatarView, gender, url, px, circle, "",blackWhite);
    }

    /**
     * Always prefers the full picture whatever the size and always rounds as a circle. A px of
     * zero or less becomes 100 downstream.
     */
    public static void setBigUserAvatar(SimpleDraweeView avatarView, String gender, PictureBean pictureBean, int px) {
        String url=null;
        if(pictureBean!=null && !TextUtils.isEmpty(pictureBean.getPicture())){
            url=pictureBean.getPicture();
        }else if(pictureBean!=null && !TextUtils.isEmpty(pictureBean.getIcon())){
            url=pictureBean.getIcon();
        }
        setUserAvatarWithTag(avatarView, gender, url, px, true,"",false);
    }

    /**
     * 以 100 尺寸加载图片。
     * @param userPicture
     * @param holderImage
     */
    public static void setCropPictureSmall(SimpleDraweeView userPicture, String url, Drawable holderImage) {
        // Loads at 100 dp with no listener. A null holder is replaced by the profile head
        // background colour.
        setCropPicture(userPicture, url, PX_100, null, holderImage);
    }

    /**
     * 以 100 尺寸加载图片，优先使用小图。
     * @param userPicture
     * @param holderImage
     */
    public static void setCropPictureSmall(SimpleDraweeView userPicture,PictureBean pictureBean, Drawable holderImage,String tag) {
        // Prefers the icon and falls back to the full picture. The tag argument is passed nowhere.
        String url=null;
        if(pictureBean!=null && !TextUtils.isEmpty(pictureBean.getIcon())){
            url=pictureBean.getIcon();
        }else if(pictureBean!=null && !TextUtils.isEmpty(pictureBean.getPicture())){
            url=pictureBean.getPicture();
        }
        setCropPicture(userPicture, url, PX_100, null, holderImage);
    }


    /**
     * 以 400 尺寸加载图片。
     * @param userPicture
     * @param url 大图的网络地址
     * @param listener
     * @param holderImage
     */
    public static void setCropPictureMedium(SimpleDraweeView userPicture, String url, BaseControllerListener listener, Drawable holderImage) {
        // Loads at 400 dp. A non-null listener makes setCropPicture build an explicit controller.
        setCropPicture(userPicture, url, PX_400, listener, holderImage);
    }


    /**
     * 以 400 尺寸加载图片，加载失败时不带监听器重新加载一次。
     * @param userPicture
     * @param holderImage
     */
    public static void setCropPictureMediumUntilShow(final SimpleDraweeView userPicture, PictureBean pictureBean, Drawable holderImage ) {
        // Prefers the full picture, then the icon, and loads at 400 dp with a retry listener.
        String url=null;
        if(pictureBean!=null && !TextUtils.isEmpty(pictureBean.getPicture())){
            url=pictureBean.getPicture();
        }else if(pictureBean!=null && !TextUtils.isEmpty(pictureBean.getIcon())){
            url=pictureBean.getIcon();
        }

        // Final copies let the anonymous listener capture the holder and url.
        final Drawable holderImageFinal = holderImage;
        final String imageUrl = url;
        // On a final or intermediate failure the same url is loaded once more with no listener. A
        // second failure therefore shows the failure image and triggers nothing further.
        BaseControllerListener listener = new BaseControllerListener() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                setCropPicture(userPicture, imageUrl, PX_400, null, holderImageFinal);
            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {
                setCropPicture(userPicture, imageUrl, PX_400, null, holderImageFinal);
            }
        };
        setCropPicture(userPicture, url, PX_400, listener, holderImage);
    }

    /**
     * 以 400 尺寸加载图片，优先使用大图。
     * @param userPicture
     * @param holderImage
     */
    public static void setCropPictureMedium(SimpleDraweeView userPicture, PictureBean pictureBean, Drawable holderImage) {
        // Full picture first, then icon, loaded square-cropped at 400 dp without a listener.
        String url=null;
        if(pictureBean!=null && !TextUtils.isEmpty(pictureBean.getPicture())){
            url=pictureBean.getPicture();
        }else if(pictureBean!=null && !TextUtils.isEmpty(pictureBean.getIcon())){
            url=pictureBean.getIcon();
        }
        setCropPicture(userPicture, url, PX_400, null, holderImage);
    }

    /**
     * 以 400 尺寸加载圆角图片，优先使用大图。
     * @param userPicture
     * @param holderImage
     */
    public static void setCropRoundPictureMedium(SimpleDraweeView userPicture, PictureBean pictureBean, Drawable holderImage) {
        // Full picture first, then icon, loaded at 400 dp with rounded corners via
        // setCropRoundPicture.
        String url=null;
        if(pictureBean!=null && !TextUtils.isEmpty(pictureBean.getPicture())){
            url=pictureBean.getPicture();
        }else if(pictureBean!=null && !TextUtils.isEmpty(pictureBean.getIcon())){
            url=pictureBean.getIcon();
        }
        setCropRoundPicture(userPicture, url, PX_400, null, holderImage);
    }


    /**
     *
     * @param userPicture
     * @param url
     * @param px (dp)
     * @param listener
     * @param holderImage
     */
    private static void setCropPicture(SimpleDraweeView userPicture, String url, @NonNull Integer px, BaseControllerListener listener, Drawable holderImage) {
        // A null holder becomes the profile head background colour, used as background,
        // placeholder and failure image alike. px is boxed, and callers pass the int constants.
        if (holderImage == null) {
            holderImage = userPicture.getResources().getDrawable(R.color.userprofiel_head_background);
        }
        // With no url the holder is shown as the view background. The controller is cleared so an
        // image loaded earlier into this view no longer appears.
        if (TextUtils.isEmpty(url)) {
            userPicture.setBackgroundDrawable(holderImage);
            userPicture.setController(null);
        } else {
            GenericDraweeHierarchy hierarchy = userPicture.getHierarchy();
            hierarchy.setFadeDuration(300);
            hierarchy.setPlaceholderImage(holderImage);
            hierarchy.setFailureImage(holderImage);
            userPicture.setHierarchy(hierarchy);

            // A listener can only be attached through a controller built explicitly. Without one,
            // setImageURI builds a default controller for the same getUrl result.
            if (listener != null) {
                PipelineDraweeControllerBuilder controllerBuilder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setControllerListener(listener).setTapToRetryEnabled(true);
                DraweeController controller = controllerBuilder.setOldController(userPicture.getController()).setUri(Uri.parse(getUrl(url, px))).build();
                userPicture.setController(controller);
            } else {
                userPicture.setImageURI(getUrl(url, px));
            }
        }
    }

    /**
     * Prefers the full picture, then the icon, and passes the resulting url, possibly null, to the
     * String overload.
     */
    public static void setOriginPicture(SimpleDraweeView userPictureIndex,PictureBean pictureBean, Drawable holderImage) {
        String urlIndex=null;
        if(pictureBean!=null && !TextUtils.isEmpty(pictureBean.getPicture())){
            urlIndex=pictureBean.getPicture();
        }else if(pictureBean!=null && !TextUtils.isEmpty(pictureBean.getIcon())){
            urlIndex=pictureBean.getIcon();
        }
        setOriginPicture(userPictureIndex, urlIndex, holderImage);
    }

    /**
     * Loads the url exactly as given, without a w parameter. A null holder becomes a transparent
     * colour drawable.
     */
    public static void setOriginPicture(SimpleDraweeView userPictureIndex, String urlIndex, Drawable holderImage) {
        if (holderImage == null) {
            holderImage = userPictureIndex.getResources().getDrawable(R.color.transparent);
        }

        // A null or empty url only sets the background and leaves any current controller on the
        // view.
        if (urlIndex == null || "".equals(urlIndex)) {
            userPictureIndex.setBackgroundDrawable(holderImage);
        } else {
            GenericDraweeHierarchy hierarchy = userPictureIndex.getHierarchy();
            // A new hierarchy with the holder as placeholder and failure image is built when the
            // view has none. Otherwise the existing one is changed in place.
            if(hierarchy ==null ){
                GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(userPictureIndex.getResources());
                hierarchy = builder.setFadeDuration(300)
                        .setPlaceholderImage(holderImage)
                        .setFailureImage(holderImage)
                        .build();
            }else {
                hierarchy.setFadeDuration(300);
                hierarchy.setPlaceholderImage(holderImage);
                hierarchy.setFailureImage(holderImage);
            }
            userPictureIndex.setHierarchy(hierarchy);
            userPictureIndex.setImageURI(urlIndex);
        }
    }

    /**
     * Loads the picture at 500 px into a zoomable view.
     * @param userPictureIndex
     * @param urlIndex
     * @param holderImage
     */
    public static void setOriginPicture(ZoomableDraweeView userPictureIndex, String urlIndex, Drawable holderImage) {
        // Zoomable variant: a null holder becomes transparent, and an empty url only sets the
        // background.
        if (holderImage == null) {
            holderImage = userPictureIndex.getResources().getDrawable(R.color.transparent);
        }

        if (urlIndex == null || "".equals(urlIndex)) {
            userPictureIndex.setBackgroundDrawable(holderImage);
        } else {
           Uri uri = Uri.parse(urlIndex);
            int px=PX_500;
            // A fixed 500 dp size: at density 2 the url gets w=1000 and decoding is capped at
            // 1000x1000.
            int sizePx = (int) (px * ScreenUtils.getDensity(App.getInstance()));
            ImageRequest request = ImageRequestBuilder.
                    newBuilderWithSource(Uri.parse(getUrl(urlIndex,px))).
                    setResizeOptions(new ResizeOptions(sizePx, sizePx)).build();
            DraweeController oldController0 = userPictureIndex.getController();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setTapToRetryEnabled(true)
                    .setOldController(oldController0)
                    .build();

            GenericDraweeHierarchy hierarchy = userPictureIndex.getHierarchy();
            // The crack image is centred without scaling on failure. It is set on the hierarchy
            // the view already holds, before the new controller is attached.
            hierarchy.setFailureImage(R.drawable.image_crack_in_details, ScalingUtils.ScaleType.CENTER_INSIDE);
            userPictureIndex.setController(controller);
        }
    }




    /**
     *
     * @param userPicture
     * @param url
     * @param px (dp)
     * @param listener
     * @param holderImage
     */
    private static void setCropRoundPicture(SimpleDraweeView userPicture, String url, @NonNull Integer px, BaseControllerListener listener, Drawable holderImage) {
        // Same flow as setCropPicture, plus rounded corners of radius 10 that replace any rounding
        // already on the hierarchy. An empty url sets only the background and leaves the
        // controller as it is.
        if (holderImage == null) {
            holderImage = userPicture.getResources().getDrawable(R.color.userprofiel_head_background);
        }
        if (TextUtils.isEmpty(url)) {
            userPicture.setBackgroundDrawable(holderImage);
        } else {
            GenericDraweeHierarchy hierarchy = userPicture.getHierarchy();
            hierarchy.setFadeDuration(300);
            hierarchy.setPlaceholderImage(holderImage);
            hierarchy.setFailureImage(holderImage);
            //设置圆角
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(10f);
            hierarchy.setRoundingParams(roundingParams);
            userPicture.setHierarchy(hierarchy);

            // With a listener the controller is built explicitly to attach it with tap-to-retry.
            // Otherwise setImageURI loads the same getUrl result.
            if (listener != null) {
                PipelineDraweeControllerBuilder controllerBuilder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setControllerListener(listener).setTapToRetryEnabled(true);
                DraweeController controller = controllerBuilder.setOldController(userPicture.getController()).setUri(Uri.parse(getUrl(url, px))).build();
                userPicture.setController(controller);
            } else {
                userPicture.setImageURI(getUrl(url, px));
            }
        }
    }

}
