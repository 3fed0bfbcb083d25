package com.norrovel.dating.lib.http;

import android.text.TextUtils;
import android.util.Log;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.event.ReLoginEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splits a server answer into success and error: a body with no errcode goes to onSuccess, a body
 * with one goes to onError. A non-2xx answer, an empty body and a network or parse failure go to
 * onFailure. onFinish runs after onSuccess or onError, and from the default onFailure.
 */
public abstract class CustomCallBack<T extends BaseBean> implements Callback<T> {

    private static final String TAG = "CustomCallBack";
    /**
     * The session has expired; the stored account is logged in again and a ReLoginEvent tells
     * the waiting lists how it went.
     */
    public static final String ERRCODE_SESSION_EXPIRED = "100";

    /**
     * This is static and shared by every callback, so at most one re-login runs at a time. Every
     * outcome of the login callback clears it.
     */
    private static boolean isReLogging = false;

    public abstract void onSuccess(Call<T> call, T response);

    public abstract void onError(BaseBean errorBean);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        // Retrofit gives a null body for non-2xx answers, and an empty body is null too. Both go
        // to onFailure, so onSuccess never receives null.
        if (!response.isSuccessful() || body == null) {
            onFailure(call, new IOException("HTTP " + response.code() + " " + response.message()));
            return;
        }
        // A missing or empty errcode counts as success.
        if (TextUtils.isEmpty(body.getErrcode())) {
            onSuccess(call, body);
        } else {
            // An expired session starts a re-login, but this request still goes to onError and is
            // not retried here.
            if (ERRCODE_SESSION_EXPIRED.equals(body.getErrcode())) {
                reLogin();
            }
            onError(body);
        }
        // This runs after either branch. The failure path reaches onFinish through onFailure
        // instead, so each answer reaches it once.
        onFinish(call);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // A subclass that overrides onFailure without calling super skips onFinish.
        Log.w(TAG, "request failed", t);
        onFinish(call);
    }

    public void onFinish(Call<T> call) {
    }

    /**
     * Logs the stored account in again once, however many requests saw the expired session.
     */
    private static void reLogin() {
        final UserBean user = App.getUser_2();
        // This skips when a re-login is already running or no credentials are stored. In that case
        // no ReLoginEvent is posted.
        if (isReLogging || TextUtils.isEmpty(user.getUsername()) || TextUtils.isEmpty(user.getPassword())) {
            return;
        }
        // The flag is set before the request is queued, so expired answers that arrive meanwhile
        // do not start a second login.
        isReLogging = true;
        // This callback is itself a CustomCallBack. An errcode 100 on the login answer calls
        // reLogin again, which returns because the flag is still set.
        RestClient.login(user.getUsername(), user.getPassword(), "", "").enqueue(new CustomCallBack<UserBean>() {
            @Override
            public void onSuccess(Call<UserBean> call, UserBean userBean) {
                // The answer carries no password; the stored one is kept for the next login.
                userBean.setPassword(user.getPassword());
                App.saveUser(userBean);
                // The flag is cleared before posting, so a later expired answer can start a new
                // re-login.
                isReLogging = false;
                EventBus.getDefault().post(new ReLoginEvent(true));
            }

            @Override
            public void onError(BaseBean errorBean) {
                isReLogging = false;
                EventBus.getDefault().post(new ReLoginEvent(false));
            }

            @Override
            public void onFailure(Call<UserBean> call, Throwable t) {
                // super logs the error and runs onFinish. The flag is then cleared so that a later
                // expiry can try again.
                super.onFailure(call, t);
                isReLogging = false;
                EventBus.getDefault().post(new ReLoginEvent(false));
            }
        });
    }
}
