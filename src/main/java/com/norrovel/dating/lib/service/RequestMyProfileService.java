/*
 * Fetches the signed-in user's profile on each start command through RestClient, writes it into
 * the App's stored user, saves it, and announces it through EventUtils. At most one request is
 * held in mProfileCall. A new start cancels the previous request, and only the current call's
 * finish clears the field and stops the service.
 */
package com.norrovel.dating.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.event.RequestMyProfileSucessEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.EventUtils;

import retrofit2.Call;

/**
 * Loads the signed-in user's profile once, keeps it in the stored user and posts
 * RequestMyProfileSucessEvent for the profile views; then stops itself. Stopping the service
 * cancels a load still running.
 */
public class RequestMyProfileService extends Service {

    private Call<UserProfileBean> mProfileCall;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no signed-in user there is nothing to load, so the service ends at once;
        // START_NOT_STICKY keeps the system from recreating it after it is killed.
        UserBean user = App.getUser_2();
        if (user == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A start while a request runs replaces it; the cancelled call is no longer mProfileCall,
        // so its finish is ignored below.
        if (mProfileCall != null) {
            mProfileCall.cancel();
        }
        mProfileCall = RestClient.getUserProfile(user.getUsr_id());
        mProfileCall.enqueue(new CustomCallBack<UserProfileBean>() {
            @Override
            public void onSuccess(Call<UserProfileBean> call, UserProfileBean userProfileBean) {
                // The user is read again instead of reusing user, so a sign-out during the request
                // leaves nothing to update and no event is posted.
                UserBean me = App.getUser_2();
                if (me != null && userProfileBean != null) {
                    me.setComplete_profile_info(userProfileBean);
                    App.saveUser();
                    EventUtils.post(new RequestMyProfileSucessEvent(userProfileBean));
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
                // The profile already shown stays; onFinish stops the service.
            }

            @Override
            public void onFinish(Call<UserProfileBean> call) {
                super.onFinish(call);
                // A finish from a call that a later start replaced must not stop the service while
                // the newer request is still running.
                if (call == mProfileCall) {
                    mProfileCall = null;
                    stopSelf();
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // This covers the service being stopped from outside while a load is still in flight.
        if (mProfileCall != null) {
            mProfileCall.cancel();
            mProfileCall = null;
        }
        super.onDestroy();
    }
}
