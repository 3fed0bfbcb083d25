/*
 * Lets the user pick a photo source and then opens ImageSelectorActivity, passing along the
 * caller's bundle with an added "show_camera_intent" code for that source. Both methods use the
 * same codes: 0 for the library, 1 for the camera, 3 for Facebook and 2 for Instagram. The
 * action-sheet variant builds its menu from the caller type and two resource flags, then maps the
 * tapped label back to a source. For the library and the camera it asks for runtime permissions
 * first. The centered variant maps dialog item ids straight to codes. Both write into the bundle
 * they are given, so the caller's extras and the chosen source reach the selector together.
 */
package com.norrovel.dating.lib.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.activity.ImageSelectorActivity;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.app.BasePermissionListener;
import com.norrovel.dating.lib.dialog.ActionSheetDialog;
import com.norrovel.dating.lib.dialog.UploadPhotoDialog;

import java.util.List;

public class UploadPhotoUtil {



    /**
     * Reads "ImageSelectorCallFrom" (default 100), "needshowcenter" and "extra_dialog_subtitle"
     * from the bundle, so bundle must be non-null.
     */
    public static void showUploadPhotoDialog(final Context context, final Bundle bundle) {

        Boolean has_camera_btn = false;
        Boolean has_choose_from_lib_button = false;
        Boolean needshowcenter = false;
        // With no caller key the default of 100 selects the short two-item menu below.
        int type = bundle.getInt("ImageSelectorCallFrom", 100);
        needshowcenter = bundle.getBoolean("needshowcenter", false);
        String subtitle = bundle.getString("extra_dialog_subtitle");
        boolean has_face_book_button = context.getResources().getBoolean(R.bool.splash_has_face_book_button);
        boolean has_instagram_button = context.getResources().getBoolean(R.bool.splash_has_instagram_button);
        if (type == 1 || type == 2) {
            has_camera_btn = true;
        }

        // msg_take_photo heads the longer menus, but it matches no branch in the click listener,
        // so tapping it launches nothing.
        String msg_take_photo = ViewUtils.getString(R.string.Upload_photo);
        String msg_camera = context.getString(R.string.btn_take_photo);
        String msg_pick_photo = context.getString(R.string.btn_pick_photo);
        String choose_from_facebook_msG = context.getString(R.string.choose_frome_facebook);
        String choose_from_instagram_msG = context.getString(R.string.choose_frome_instagram);

        String[] menuDatas;
        final String[] array_items;
        ActionSheetDialog dialog = new ActionSheetDialog(context);
        dialog.setCancelButtonTitle(context.getString(R.string.label_cancel));
        dialog.setShowInCenter(needshowcenter);
        if (!TextUtils.isEmpty(subtitle))
            dialog.setSubtitle(subtitle);
        // Types 100 and 200 get only library then camera. Every other type starts with
        // msg_take_photo, adds the social rows the resource flags enable, and ends with library
        // then camera. For example, both flags true gives five rows: title, Facebook, Instagram,
        // library, camera.
        if (type == 100 || type == 200) {
            // No title row and no social sources for these callers
            dialog.setNeedTitle(false);
            menuDatas = new String[]{msg_pick_photo, msg_camera};
        } else {
            if (has_face_book_button && !has_instagram_button) {
                menuDatas = new String[]{msg_take_photo, choose_from_facebook_msG, msg_pick_photo, msg_camera};
            } else if (has_instagram_button && !has_face_book_button) {
                menuDatas = new String[]{msg_take_photo, choose_from_instagram_msG, msg_pick_photo, msg_camera};
            } else if (has_instagram_button && has_face_book_button) {
                menuDatas = new String[]{msg_take_photo, choose_from_facebook_msG, choose_from_instagram_msG, msg_pick_photo, msg_camera};
            } else {
                menuDatas = new String[]{msg_take_photo, msg_pick_photo, msg_camera};
            }
        }
        dialog.addItems(menuDatas);
        dialog.setCancelableOnTouchMenuOutside(true);
        array_items = menuDatas;
        // The listener resolves a tap by the label text at that position rather than by the index
        // itself, so one chain of checks serves every menu layout.
        dialog.setItemClickListener(new ActionSheetDialog.MenuItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps that ViewUtils.isFastClick reports are dropped, so the selector is not
                // opened again.
                if (!ViewUtils.isFastClick()) {
                    String item_text = array_items[position];
                    if (item_text.equals(choose_from_facebook_msG)) {
                        bundle.putInt("show_camera_intent", 3);
                        ActivityUtils.getInstance().switchActivity(context, ImageSelectorActivity.class, bundle, 131072);
                    } else if (item_text.equals(choose_from_instagram_msG)) {
                        bundle.putInt("show_camera_intent", 2);
                        ActivityUtils.getInstance().switchActivity(context, ImageSelectorActivity.class, bundle, 131072);
                    } else if (item_text.equals(msg_pick_photo)) {
                        // The cast requires context to be a BaseActivity, because the permission
                        // request is made through it; any other Context throws ClassCastException
                        // here.
                        final BaseActivity act = (BaseActivity) context;
                        act.requestRunTimePermission(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"}, new BasePermissionListener(context) {
                            @Override
                            public void onLessTarget() {
                                bundle.putInt("show_camera_intent", 0);
                                ActivityUtils.getInstance().switchActivity(context, ImageSelectorActivity.class, bundle, 131072);
                            }

                            @Override
                            public void onGranted() {
                                bundle.putInt("show_camera_intent", 0);
                                ActivityUtils.getInstance().switchActivity(context, ImageSelectorActivity.class, bundle, 131072);
                            }

                            @Override
                            public void onGranted(List<String> grantedPermission) {
                            }
                        });
                    } else if (item_text.equals(msg_camera)) {
                        final BaseActivity act = (BaseActivity) context;
                        // The camera path also asks for the CAMERA permission on top of the
                        // storage pair, then launches with code 1 on either callback.
                        act.requestRunTimePermission(new String[]{"android.permission.CAMERA",
                                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                                new BasePermissionListener(context) {
                            @Override
                            public void onLessTarget() {
                                bundle.putInt("show_camera_intent", 1);
                                ActivityUtils.getInstance()
                                        .switchActivity(context, ImageSelectorActivity.class, bundle, 131072);
                            }

                            @Override
                            public void onGranted() {
                                bundle.putInt("show_camera_intent", 1);
                                ActivityUtils.getInstance()
                                        .switchActivity(context, ImageSelectorActivity.class, bundle, 131072);
                            }

                            @Override
                            public void onGranted(List<String> grantedPermission) {
                            }
                        });
                    }
                }
            }
        });
        dialog.showMenu();
    }

    /**
     * showSkip and isForFacebook are unboxed at the setCanSkip and setCanFrom calls, so passing
     * null for either throws NullPointerException.
     */
    public static void showCenterUploadPhotoDialog(final Context context, final Bundle bundle, final String desc, final Boolean showSkip,
                                                   Boolean isForFacebook) {
        UploadPhotoDialog dialog = new UploadPhotoDialog(context);
        dialog.setTvDesc(desc);
        dialog.setItemListener(new UploadPhotoDialog.OnItemListener(){

            @Override
            public void onItemClicked(Dialog dialog, int itemId) {
                // The analytics event fires before the switch, and only when desc equals the
                // upload_a_photo_for_more_attention string. It fires for any item id, including
                // ids the switch ignores.
                if(!TextUtils.isEmpty(desc) && desc.equals(context.getResources().getString(R.string.upload_a_photo_for_more_attention))){
                    AnalyticsHelper.logEvent("EVENT_COMPLETE_PROFILE_IN_QUESTION");
                }

                // Item ids map to codes 0→0 and 1→1, then swap at 2→3 and 3→2, so id 2 carries the
                // code the action sheet uses for Facebook. Ids outside 0–3 launch nothing.
                switch (itemId){
                    case 0:
                        bundle.putInt("show_camera_intent", 0);
                        ActivityUtils.getInstance()
                                .switchActivity(context, ImageSelectorActivity.class, bundle, 131072);
                        break;
                    case 1:
                        bundle.putInt("show_camera_intent", 1);
                        ActivityUtils.getInstance().switchActivity(context, ImageSelectorActivity.class, bundle, 131072);
                        break;
                    case 2:
                        bundle.putInt("show_camera_intent", 3);
                        ActivityUtils.getInstance().switchActivity(context, ImageSelectorActivity.class, bundle, 131072);
                        break;
                    case 3:
                        bundle.putInt("show_camera_intent", 2);
                        ActivityUtils.getInstance().switchActivity(context, ImageSelectorActivity.class, bundle, 131072);
                        break;
                }
            }
        });

        dialog.setCanSkip(showSkip);

        // Each social option needs both isForFacebook and its own resource flag. With
        // isForFacebook false, both Facebook and Instagram are hidden whatever the resources say.
        dialog.setCanFromFacebook(isForFacebook && context.getResources().getBoolean(R.bool.splash_has_face_book_button));
        dialog.setCanFromInstagram(isForFacebook && context.getResources().getBoolean(R.bool.splash_has_instagram_button));

        dialog.show();
    }

}
