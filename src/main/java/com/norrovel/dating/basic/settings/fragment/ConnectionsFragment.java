/*
 * Shows whether the signed-in user's account is linked to Facebook, and links or unlinks it from
 * one button. isConnected starts from the stored user's Facebook id and decides both the button
 * label and what a tap does. Unlinking asks for confirmation and then calls the server. Linking
 * opens FbOauthActivity when there is no valid access token; otherwise it goes straight to a Graph
 * "me" request, whose id is sent to the server. After a server success, the stored user and the
 * shared FacebookBean are updated and the label is redrawn; failures dismiss the loading dialog
 * and show a toast.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.lib.activity.FbOauthActivity;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;

import org.json.JSONObject;

import retrofit2.Call;

public class ConnectionsFragment extends BaseFragment {

    /********************* NO.1 组件和视图相关 ********************/
    private static final int REQUEST_FACEBOOK_OAUTH = 0x01;
    @BindViewById
    private TextView btnOperate;
    /**
     * Has to change together with a call to changeConnectStatus, so the label matches what a tap
     * will do.
     */
    private boolean isConnected;

    /*******************数据相关*******************/
    private CustomProgressDialog loadingDialog;

    /*********************** NO.6 重写的方法相关 (生命周期相关) ********************/
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_connections, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Created once here and reused by both the link and the unlink requests, so it exists
        // before any click reaches disFBLogin or FBLogin.
        loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);

        checkFacebook();
    }

    /*********************** NO.7 自定义的方法相关 ********************/

    protected void checkFacebook() {
        // The link state comes only from locally stored user data, with no network call; a null or
        // empty id counts as not connected.
        String id = App.getUser_2().getFacebookId();
        if (!TextUtils.isEmpty(id)) {
            isConnected = true;
        } else {
            isConnected = false;
        }
        changeConnectStatus();
    }


    @OnClickEvent(ids = "btnOperate")
    public void onClickEvent(final View v) {
        // Taps are ignored once mActivity is null, or when ViewUtils.isFastClick reports a rapid
        // repeat.
        if (mActivity == null || ViewUtils.isFastClick()) {
            return;
        }

        // When connected, the confirmation must be accepted before the unlink request is sent;
        // cancel only closes the dialog.
        if (isConnected) {
            final CustomAlertDialog confirmDialog = new CustomAlertDialog(mContext);
            confirmDialog.builder().setMsg(R.string.tips_disconnect_facebook).setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            }).setPositiveButton(R.string.label_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                    disFBLogin();
                }
            }).show();
        } else {
            // A missing or expired token needs a new login through FbOauthActivity; a usable token
            // goes straight to FBLogin.
            if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
                AnalyticsHelper.logEvent("Button_Sign Up With FaceBook_Launch");
                RegisterBean rb = RegisterBean.getInstance();
                // getInstance can return null here, so the clear is guarded.
                if (rb != null) {
                    rb.clear();
                }
                Bundle bundle = new Bundle();
                int ImageSelectorCallFrom = bundle.getInt("ImageSelectorCallFrom", -1);
                startActivityForResult(new Intent(mContext, FbOauthActivity.class).putExtras(bundle),
                        REQUEST_FACEBOOK_OAUTH);
            } else {
                FBLogin();
            }
        }

    }

    private void disFBLogin() {
        // Every callback except onFinish dismisses this dialog.
        loadingDialog.show();

        HttpApiClient.disconnectFacebook().enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean bean) {
                loadingDialog.dismiss();
                // A successful response can still carry an error. A non-empty errmsg is shown as a
                // toast, and nothing local changes.
                if ((! TextUtils.isEmpty(bean.getErrmsg()))) {
                    ToastUtils.textToast(mContext, bean.getErrmsg());
                } else {
                    // The shared Facebook data is cleared and the user is saved with an empty
                    // Facebook id, so a later checkFacebook also reads not-connected.
                    FacebookBean.getInstance().clear();
                    UserBean userBean =  App.getUser_2();
                    userBean.setFacebookId("");
                    saveUser(userBean);
                    isConnected = false;
                    changeConnectStatus();
                }
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                super.onFailure(call, t);
                loadingDialog.dismiss();
                ToastUtils.textToast(mContext, R.string.tips_facebook_disconnect_failed);
            }

            @Override
            public void onFinish(Call<BaseBean> call) {
                super.onFinish(call);
            }

            @Override
            public void onError(BaseBean errorBean) {
                // A server-side error also logs out of the Facebook SDK, which a transport failure
                // in onFailure does not do.
                LoginManager.getInstance().logOut();
                loadingDialog.dismiss();
                ToastUtils.textToast(mContext, R.string.tips_facebook_disconnect_failed);
            }
        });
    }

    private void changeConnectStatus() {
        if (isConnected) {
            btnOperate.setText(R.string.label_connected);
        } else {
            btnOperate.setText(R.string.label_disconnected);
        }
    }

    private void FBLogin() {
        // Reached only after the token check passes or the login activity returns RESULT_OK, so a
        // current token is expected.
        final AccessToken mAccessToken = AccessToken.getCurrentAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(
                mAccessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // The Graph callback arrives asynchronously, so it stops if the activity
                        // is gone or finishing. A null object does nothing at all, and no dialog
                        // is shown.
                        if (mActivity == null || mActivity.isFinishing()) {
                            return;
                        }
                        if (object != null) {
                            loadingDialog.show();

                            // optString returns an empty string when the id field is absent.
                            final String facebookId = object.optString("id");
                            // The token is read again from AccessToken when the request is made,
                            // not from mAccessToken.
                            Call<BaseBean> call = HttpApiClient.facebookConnect(facebookId, AccessToken.getCurrentAccessToken().getToken());
                            call.enqueue(new CustomCallBack<BaseBean>() {
                                @Override
                                public void onSuccess(Call<BaseBean> call, BaseBean bean) {
                                    loadingDialog.dismiss();
                                    if ((!TextUtils.isEmpty(bean.getErrmsg()))) {
                                        ToastUtils.textToast(mContext, bean.getErrmsg());
                                    } else {
                                        // On success the stored user and the shared FacebookBean
                                        // get the id, FacebookBean also gets the current token,
                                        // and then state and label switch to connected.
                                        UserBean userBean = App.getUser_2();
                                        userBean.setFacebookId(facebookId);
                                        saveUser(userBean);
                                        FacebookBean.getInstance().setFacebook_id(facebookId);
                                        FacebookBean.getInstance().setFacebook_token(AccessToken.getCurrentAccessToken().getToken());
                                        isConnected = true;
                                        changeConnectStatus();
                                    }
                                }

                                @Override
                                public void onFailure(Call<BaseBean> call, Throwable t) {
                                    super.onFailure(call, t);
                                    loadingDialog.dismiss();
                                    ToastUtils.textToast(mContext, R.string.tips_facebook_login_failed);
                                }

                                @Override
                                public void onFinish(Call<BaseBean> call) {
                                    super.onFinish(call);
                                }

                                @Override
                                public void onError(BaseBean errorBean) {
                                    LoginManager.getInstance().logOut();
                                    loadingDialog.dismiss();
                                    ToastUtils.textToast(mContext, R.string.tips_facebook_login_failed);
                                }
                            });
                        }

                    }
                });

        Bundle parameters = new Bundle();
        // Only "id" from these fields is read in the callback.
        parameters.putString("fields", "id,first_name,email,birthday,gender");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_FACEBOOK_OAUTH:
                // For the login request, RESULT_OK continues to the Graph request, while
                // RESULT_CANCELED shows a network-error alert whose OK listener does nothing
                // itself; other result codes are ignored.
                if (resultCode == Activity.RESULT_OK) {
                    FBLogin();
                }else if(resultCode == Activity.RESULT_CANCELED){
                    new CustomAlertDialog(mContext)
                            .builder()
                            .setTitle(R.string.mason_app_name)
                            .setMsg(R.string.tips_network_error_with_facebook)
                            .setPositiveButton(R.string.label_ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                }
            break;
            default:
                // Any other request code that comes back with RESULT_OK also runs FBLogin.
                if (resultCode == Activity.RESULT_OK) {
                    FBLogin();
                }
                break;

        }
    }
}
