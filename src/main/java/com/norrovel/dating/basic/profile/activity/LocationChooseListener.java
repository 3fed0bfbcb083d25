/*
 * Receives a location chosen in the location dialog and applies it to the profile being edited.
 * The choice is stored in the edit bean, then updateLocation copies it into the cached user and
 * sends it to the server. Last, the region label is rebuilt with the same rule initView uses.
 */
package com.norrovel.dating.basic.profile.activity;

import android.text.TextUtils;

import com.norrovel.dating.lib.bean.LocationBean;
import com.norrovel.dating.lib.manager.LocationDialogManager;
import com.norrovel.dating.lib.utils.StringUtils;

class LocationChooseListener implements LocationDialogManager.LocationDialogChooseItem {
    final MyProfileEditActivity activity;

    LocationChooseListener(MyProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void chooseItem(LocationBean locationBean) {
        activity.getMyProfileEditBean().setLocationBean(locationBean);
        activity.updateLocation();
        // The country is shown only when there is no state name. A location with a state shows
        // state and city alone.
        String country = "";
        if (TextUtils.isEmpty(locationBean.getState_name())) {
            country = locationBean.getCountry_name();
        }

        // A short state name wins when present; otherwise the full state name is used. If the
        // request later fails, updateLocation's failure callback redraws this label from the last
        // accepted location.
        activity.btvRegion.showContent(
                StringUtils.getFullAddressString(
                        country,
                        TextUtils.isEmpty(locationBean.getState_short_name()) ? locationBean.getState_name() : locationBean.getState_short_name(), locationBean.getCity_name())
                , false, true);
    }
}
