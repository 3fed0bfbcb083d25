/*
 * The page shows the current distance and opens the shared MustacheManager distance picker on tap.
 * A new choice is applied to the cached profile and the picker at once, then sent with
 * RestClient.updateProfile. On success the nearby radius is cached and an event is posted; on
 * error or failure the old value is put back. The picker's selected field is shared state that
 * this page keeps in step with the profile.
 */
package com.norrovel.dating.browse.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.browse.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileAboutBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.event.UpdateMyProfileEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.mustache.listener.OnMustacheDataPickedListener;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.CacheUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;

import java.util.Map;
import java.util.Set;

import retrofit2.Call;

/**
 * Edits how far away the people I look for may live (the profile's "distance"), as the nearby
 * list uses it. A saved change is cached as the nearby radius and posted as UpdateMyProfileEvent,
 * so the nearby list reloads.
 */
@BindLayoutById(layoutId = "activity_edit_profile")
public class EditProfileActivity extends ToolbarActivity {

    @BindViewById
    private TextView tvDistance;

    /**
     * The latest profile update, kept so it can be cancelled when the page is destroyed.
     */
    private Call<UserProfileBean> updateCall;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.browse_edit_distance_title);
    }

    @Override
    protected void initUI() {
        // The picker is a shared singleton, so its selection is seeded from the profile before the
        // value is shown.
        MustacheManager.getInstance().getDistance().selected = getDistance();
        showDistance();
    }

    @Override
    protected void onDestroy() {
        if (updateCall != null) {
            updateCall.cancel();
        }
        super.onDestroy();
    }

    @OnClickEvent(ids = {"tvDistance"})
    public void onClickEvent(View v) {
        // Fast repeat taps are dropped so the picker is not opened twice.
        if (ViewUtils.isFastClick()) {
            return;
        }
        // Distances only gold members may choose are locked by the picker itself.
        final MustacheManager.MustacheDistance mustache = MustacheManager.getInstance().getDistance();
        // The selection is set again on every open because the shared picker may have been left on
        // another value elsewhere.
        mustache.selected = getDistance();
        mustache.showDataPickDialog(getSupportFragmentManager(), R.string.browse_edit_distance_title, false,
                new OnMustacheDataPickedListener() {
                    @Override
                    public void onMustacheDataPicked(Set<Map.Entry<String, String>> selectDataSet, String selectKeys,
                                                     String selectValues, int selectKeysTotal) {
                        // An empty pick or the distance already held sends no request.
                        if (TextUtils.isEmpty(selectKeys) || selectKeys.equals(getDistance())) {
                            return;
                        }
                        saveDistance(selectKeys);
                    }

                    @Override
                    public void back() {
                    }
                }, mustache.milesGoldKeys());
    }

    /**
     * Shows the new distance at once and puts it back when the server refuses it.
     */
    private void saveDistance(final String distance) {
        // The old value is captured before the optimistic update so the error and failure paths
        // can restore it.
        final String oldDistance = getDistance();
        setDistance(distance);
        updateCall = RestClient.updateProfile("distance", distance);
        updateCall.enqueue(new CustomCallBack<UserProfileBean>() {
            @Override
            public void onSuccess(Call<UserProfileBean> call, UserProfileBean response) {
                // The nearby list sends the radius it finds in the per-user cache.
                CacheUtils.getInstance().setNeatByDiatance(App.getUser_2().getUsr_id(),
                        MustacheManager.getInstance().getDistance().nearbyMiles(distance));
                // The event carries the "looking_for" key with the new distance value.
                EventUtils.post(new UpdateMyProfileEvent("looking_for", distance));
            }

            @Override
            public void onError(BaseBean errorBean) {
                setDistance(oldDistance);
                if (errorBean != null && !TextUtils.isEmpty(errorBean.getErrmsg())) {
                    ToastUtils.textToast(mContext, errorBean.getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<UserProfileBean> call, Throwable t) {
                // A network failure restores the old distance; the base class's own failure
                // handling runs first.
                super.onFailure(call, t);
                setDistance(oldDistance);
            }
        });
    }

    /**
     * Reads the profile of App.getUser_2(), which must not be null here; a profile without an
     * about section gives null.
     */
    private UserProfileAboutBean getAbout() {
        UserProfileBean profile = App.getUser_2().getComplete_profile_info();
        return profile == null ? null : profile.getAbout();
    }

    private String getDistance() {
        UserProfileAboutBean about = getAbout();
        // A missing section or distance reads as "", which the picker shows with the "none" text
        // and which counts as unchanged against an empty pick.
        return about == null || about.getDistance() == null ? "" : about.getDistance();
    }

    private void setDistance(String distance) {
        UserProfileAboutBean about = getAbout();
        if (about != null) {
            about.setDistance(distance);
        }
        // The picker's selection follows the value, including when a failed save puts the old one
        // back.
        MustacheManager.getInstance().getDistance().selected = distance;
        showDistance();
    }

    private void showDistance() {
        // Server callbacks can arrive after the page has closed; the view is then left alone.
        if (isFinished()) {
            return;
        }
        tvDistance.setText(MustacheManager.getInstance().getDistance().getData(getDistance(),
                getString(R.string.browse_edit_distance_none)));
    }
}
