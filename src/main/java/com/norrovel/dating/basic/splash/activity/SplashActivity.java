/*
 * Runs the launch screen where a user chooses plain sign-in, registration or Facebook sign-in,
 * with an optional set of swipeable intro pages whose indicator dots follow the pager through
 * onPageSelected. Facebook sign-in is a chain of callbacks: FbOauthActivity returns to
 * onActivityResult, FBLogin reads the Graph profile into the shared FacebookBean, a location
 * lookup supplies coordinates, and the server login then opens Main, opens Register or shows a
 * restore dialog depending on the reply. In debug builds that allow it, a button click can first
 * go through an environment picker that saves the choice and restarts the process. The pending
 * server login is held in a field so onDestroy can cancel it.
 */
package com.norrovel.dating.basic.splash.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.am.utility.cache.ACache;
import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.model.RegisterBean;
import com.norrovel.dating.basic.splash.widget.FirstPageLayout;
import com.norrovel.dating.basic.splash.widget.SecondPageLayout;
import com.norrovel.dating.basic.splash.widget.ThirdPageLayout;
import com.norrovel.dating.lib.activity.FbOauthActivity;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.LocationBean;
import com.norrovel.dating.lib.bean.NewAllPhotosBean;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.manager.LocationCustomManager;
import com.norrovel.dating.lib.mustache.listener.OnMustacheDataPickedListener;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ProgressDialogUtil;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Implements OnPageChangeListener so the indicator dots track the visible intro page.
 */
@BindLayoutById(layoutId = "activity_splash")
public class SplashActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        ActivityIntentConfig, IntentExtraDataKeyConfig {

    @BindViewById
    private ViewPager vpContent;

    @BindViewById
    private LinearLayout lnlIndicator;
    @BindViewById
    private Button btnLogin;
    @BindViewById
    private Button btnRegister;
    @BindViewById
    private LoginButton btnLoginWithFacebook;
    /**
     * Bound to the view with id facebook_tip; initView null-checks it, so a layout without that
     * view still works.
     */
    @BindViewById(id = "facebook_tip")
    private View mFacebookTip;

    /**
     * Intro pages for the pager, filled in initView only when app_support_multi_splash_page is
     * true; otherwise the list stays empty, the pager shows nothing and the indicator is hidden.
     */
    private List<View> mPageViews = new ArrayList<>();

    /**
     * One dot per intro page, built only when there are at least two pages, so it stays null
     * otherwise.
     */
    private ImageView[] tips;

    private GraphRequest request;
    /**
     * Profile values that FBLogin reads from the Graph reply and copies into FacebookBean;
     * facebookId is also passed to the server login and to the picture lookup.
     */
    private String facebookId;
    private String name;
    private String email;
    private String birthday;
    private String gender;
    private String avator;

    /**
     * Shown by FBLogin when profile data arrives and dismissed by the login callbacks that end the
     * request.
     */
    private CustomProgressDialog loadingDialog;
    /**
     * Pending server login, kept so onDestroy can cancel it if the screen goes away first.
     */
    private Call call;

    private Dialog mRestoreAccountDialog;
    private boolean hasFacebookButton;

    /**
     * Becomes true only after the server accepts the Facebook login; while false, pressing
     * Register clears any Facebook profile left in FacebookBean.
     */
    private boolean isFacebookLoginSuccess = false;

    /**
     * Read from the launching intent; when true, initUI clicks the Facebook button at once so
     * sign-in starts without a tap.
     */
    private boolean isUseFacebookLogin = false;

    @Override
    protected void getExtraData() {
        Intent it = getIntent();
        // A missing intent and a missing extra both give false.
        if (null == it) {
            isUseFacebookLogin = false;
        } else {
            isUseFacebookLogin = it.getBooleanExtra("is_use_facebook_login",
                    false);
        }
    }

    @Override
    protected void initUI() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        checkHashKey();
        initView();
        // Runs after initView, so the Facebook button's visibility is already set; performClick
        // fires the button's click listener as a tap would.
        if (isUseFacebookLogin) {
            btnLoginWithFacebook.performClick();
        }
        // Builds flagged only_facebook_sign_up remove the plain Register button, leaving Facebook
        // as the way to sign up.
        if (ViewUtils.getBoolean(R.bool.only_facebook_sign_up)) {
            btnRegister.setVisibility(View.GONE);
        }
    }

    private void initView() {

        // The Facebook button and its tip are shown or hidden together from
        // splash_has_face_book_button; a layout without the button skips this block.
        if (btnLoginWithFacebook != null) {
            hasFacebookButton = mResources
                    .getBoolean(R.bool.splash_has_face_book_button);
            if (!hasFacebookButton) {
                btnLoginWithFacebook.setVisibility(View.GONE);
                if (mFacebookTip != null) {
                    mFacebookTip.setVisibility(View.GONE);
                }
            } else {
                btnLoginWithFacebook.setVisibility(View.VISIBLE);
                if (mFacebookTip != null) {
                    mFacebookTip.setVisibility(View.VISIBLE);
                }
            }
        }

        if (getResources().getBoolean(R.bool.app_support_multi_splash_page)) {
            mPageViews.add(new FirstPageLayout(this));
            mPageViews.add(new SecondPageLayout(this));
            mPageViews.add(new ThirdPageLayout(this));
        }

        // The adapter reads mPageViews directly, so the pages are added before it is set.
        vpContent.setAdapter(new PageAdapter());

        vpContent.addOnPageChangeListener(this);

        vpContent.setCurrentItem(0);

        if (lnlIndicator != null) {
            // Dots are built only for two or more pages; with one page or none the indicator is
            // hidden and tips stays null.
            if (mPageViews.size() > 1) {
                tips = new ImageView[mPageViews.size()];
                for (int i = 0, len = mPageViews.size(); i < len; i++) {
                    ImageView imageView = new ImageView(this);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(
                            16, 16));
                    tips[i] = imageView;
                    // The first dot starts focused to match setCurrentItem(0) above.
                    if (i == 0) {
                        tips[i]
                                .setBackgroundResource(R.drawable.splash_page_indicator_focused);
                    } else {
                        tips[i]
                                .setBackgroundResource(R.drawable.splash_page_indicator_normal);
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are raw pixels, not density-scaled units.
                    layoutParams.leftMargin = 10;
                    layoutParams.rightMargin = 10;
                    lnlIndicator.addView(imageView, layoutParams);
                }
            } else {
                lnlIndicator.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user flagged as conflicted is handled once by loginConflict, and the flag is cleared
        // so later resumes do not repeat it.
        if (App.getUser_2() != null && App.getUser_2().isConflict()) {
            HttpApiClient.loginConflict(this);
            App.getUser_2().setConflict(false);
        }
        // Each time the screen comes back the Facebook session is logged out, so the next Facebook
        // sign-in starts from a fresh OAuth screen.
        LoginManager.getInstance().logOut();

    }

    @Override
    @OnClickEvent(ids = {"btnLogin", "btnLoginWithFacebook", "btnRegister"})
    public void onClick(final View v) {
        // A non-empty cached mason_env marks that an environment was already chosen; empty or
        // missing counts as not chosen.
        String masonEnv = ACache.get(mContext).getAsString("mason_env");
        if (App.IS_DEBUG && App.IS_SUPPORT_CHANGE_ENV &&
                TextUtils.isEmpty(masonEnv)) {
            // Debug builds with no saved environment ask for the server environment first.
            setEnvironment(v);
        } else {
            doClickAction(v);
        }
    }

    /**
     * Dispatches by view id; Login and Register close this screen after opening the next page,
     * while Facebook stays here to wait for the FbOauthActivity result.
     */
    private void doClickAction(View v) {
        int id = v.getId();
        if (id == R.id.btnLogin) {
            AnalyticsHelper.logEvent("Button_Sign In_Launch");
            Bundle bd = new Bundle();
            bd.putCharSequence("extra_open_from",
                    "Splash");
            bd.putCharSequence("login_type",
                    "login_type_normal");
            openPage("Login", bd);
            finish();
        } else if (id == R.id.btnLoginWithFacebook) {
            AnalyticsHelper.logEvent("Button_Sign Up With FaceBook_Launch");
            // Clears the shared registration data so a new Facebook attempt does not carry values
            // from an earlier registration.
            RegisterBean rb1 = RegisterBean.getInstance();
            if (rb1 != null) {
                rb1.clear();
            }
            Bundle bundle = new Bundle();
            bundle.getInt("ImageSelectorCallFrom", -1);
            Intent i = new Intent(SplashActivity.this,
                    FbOauthActivity.class)
                    .putExtras(bundle);
            // Request code 1000 is matched in onActivityResult, which continues with FBLogin on
            // RESULT_OK.
            startActivityForResult(i, 1000);
        } else if (id == R.id.btnRegister) {
            AnalyticsHelper.logEvent("Button_Sign Up_Launch");

            FacebookBean fb = FacebookBean.getInstance();
            // Facebook profile data is kept only when a Facebook login already succeeded here;
            // otherwise it is cleared so Register starts blank.
            if (!isFacebookLoginSuccess) {
                if (fb != null) {
                    fb.clear();
                }
            }

            RegisterBean rb2 = RegisterBean.getInstance();
            if (rb2 != null) {
                rb2.clear();
            }

            openPage("Register");
            finish();
        }
    }

    /**
     * Shows the environment picker from MustacheManager; when no environment object exists nothing
     * is shown.
     */
    private void setEnvironment(final View v) {
        MustacheManager.MustacheEnvironment environment = MustacheManager.getInstance()
                .getEnvironment();
        if (environment != null) {
            environment.showDataPickDialog(getSupportFragmentManager(),
                    R.string.label_choose_environment, false,
                    new OnMustacheDataPickedListener() {

                        @Override
                        public void back() {
                            // Backing out of the picker runs the tapped button's normal action
                            // without saving an environment.
                            doClickAction(v);
                        }

                        @Override
                        public void onMustacheDataPicked(
                                Set<Map.Entry<String, String>> selectDataSet,
                                String selectKeys, String selectValues,
                                int selectKeysTotal) {
                            // The app's own launch intent is wrapped in a one-shot PendingIntent
                            // so the alarm can start the app again.
                            Intent intent = getBaseContext()
                                    .getPackageManager()
                                    .getLaunchIntentForPackage(
                                            getBaseContext().getPackageName());
                            PendingIntent restartIntent = PendingIntent
                                    .getActivity(getApplicationContext(), 0,
                                            intent,
                                            PendingIntent.FLAG_ONE_SHOT);
                            // The alarm is set 500 ms ahead and before System.exit, so the
                            // relaunch fires after this process has ended.
                            AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                            mgr.set(AlarmManager.RTC,
                                    System.currentTimeMillis() + 500,
                                    restartIntent);
                            // Stored under the same key onClick checks, so after the restart the
                            // picker is skipped.
                            ACache.get(mContext).put(
                                    "mason_env", selectKeys);
                            System.exit(0);
                        }
                    });
        }
    }

    /**
     * Shown when the server login reports code 107; the dialog uses the dialog_account_restore
     * layout and is kept in mRestoreAccountDialog.
     */
    private void showDialogRestoreAccount() {
        mRestoreAccountDialog = new Dialog(mContext, R.style.Transparent);
        mRestoreAccountDialog.setContentView(R.layout.dialog_account_restore);
        mRestoreAccountDialog.show();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        setImageBackground(arg0);
    }

    /**
     * Focuses only the dot at selectItems and resets the rest; for example, selecting page 2 of 3
     * gives normal, normal, focused.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i]
                        .setBackgroundResource(R.drawable.splash_page_indicator_focused);
            } else {
                tips[i]
                        .setBackgroundResource(R.drawable.splash_page_indicator_normal);
            }
        }
    }

    /**
     * Serves the prebuilt views in mPageViews; each page's key object is the view itself, which is
     * why isViewFromObject compares by identity.
     */
    public class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Views are reused, not inflated; destroyItem removes a view from the container before
            // it can be added again, since a view can have only one parent.
            View v = mPageViews.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on a data change instead
            // of keeping the old positions.
            return POSITION_NONE;
        }
    }

    /**
     * Loads the app's signing certificates and feeds each into a new SHA digest; lookup and
     * algorithm failures are only printed.
     */
    private void checkHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending login before teardown keeps its success path from opening Main
        // from a destroyed screen.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1000, the Facebook OAuth screen, is handled: OK continues sign-in, and
        // cancel shows a network error alert whose button does nothing more.
        switch (requestCode) {
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    FBLogin();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    new CustomAlertDialog(this)
                            .builder()
                            .setTitle(R.string.mason_app_name)
                            .setMsg(R.string.tips_network_error_with_facebook)
                            .setPositiveButton(R.string.label_ok,
                                    new android.view.View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Asks the Graph API for the current user's profile; when it arrives, copies it into
     * FacebookBean, gets a location, and sends the Facebook id, token and coordinates to the
     * server login, whose reply decides the next page.
     */
    private void FBLogin() {
        // The token is held in a final local so the callbacks below still have it after onResume,
        // which follows onActivityResult, logs the Facebook session out.
        final AccessToken mAccessToken = AccessToken.getCurrentAccessToken();
        request = GraphRequest.newMeRequest(mAccessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object,
                                            GraphResponse response) {
                        // The reply can arrive after the user has left; a missing or finishing
                        // activity drops it, and a null object shows nothing and starts no login.
                        if (mActivity != null && !mActivity.isFinishing()) {
                            if (object != null) {
                                loadingDialog = ProgressDialogUtil
                                        .getCustomProgressDialog(mContext);
                                loadingDialog.show();
                                facebookId = object.optString("id");
                                // First and last name are joined with no space, for example Ann
                                // and Lee give AnnLee; optString returns an empty string for a
                                // missing key.
                                name = object.optString("first_name")
                                        + object.optString("last_name");
                                email = object.optString("email");
                                birthday = object.optString("birthday");
                                gender = object.optString("gender");
                                // A missing picture object throws JSONException, which is caught,
                                // so avator keeps its previous value (null on the first attempt).
                                try {
                                    avator = object.getJSONObject("picture")
                                            .getJSONObject("data")
                                            .optString("url");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                final FacebookBean fb = FacebookBean
                                        .getInstance();
                                fb.setFacebook_id(facebookId);
                                fb.setName(name);
                                fb.setEmail(email);
                                fb.setBirthday(birthday);
                                fb.setGender(gender);
                                fb.setAvator(avator);

                                // Stored on the bean because the login call below reads the token
                                // back from there.
                                fb.setFacebook_token(mAccessToken.getToken());

                                // The server login waits for this location callback; when there is
                                // no location or a coordinate is empty, an empty string is sent in
                                // its place.
                                LocationCustomManager.getInstance()
                                        .updateJustLocation(
                                                new LocationCustomManager.onLocationCustomManagerInterface() {
                                                    @Override
                                                    public void onLocationCustomManagerCallBack(
                                                            int status,
                                                            LocationBean locationBean) {

                                                        String gpsLat = "";
                                                        String gpsLon = "";
                                                        if (locationBean != null) {
                                                            if (!TextUtils
                                                                    .isEmpty(locationBean
                                                                            .getGps_latitude())) {
                                                                gpsLat = locationBean
                                                                        .getGps_latitude();
                                                            }
                                                            if (!TextUtils
                                                                    .isEmpty(locationBean
                                                                            .getGps_longitude())) {
                                                                gpsLon = locationBean
                                                                        .getGps_longitude();
                                                            }
                                                        }

                                                        // Stored in the field so onDestroy can cancel it.
                                                        call = HttpApiClient
                                                                .loginFB(
                                                                        facebookId,
                                                                        fb.getFacebook_token(),
                                                                        gpsLat,
                                                                        gpsLon);
                                                        call.enqueue(new CustomCallBack<UserBean>() {
                                                            @Override
                                                            public void onSuccess(
                                                                    Call<UserBean> call,
                                                                    UserBean userBean) {
                                                                isFacebookLoginSuccess = true;
                                                                saveUser(userBean);

                                                                // An account with zero pictures gets the Facebook
                                                                // picture fetched with isLogin true, which uploads
                                                                // it; Main opens without waiting for that.
                                                                if (userBean
                                                                        .getComplete_profile_info()
                                                                        .getPictures()
                                                                        .size() == 0) {
                                                                    getFacebookUserPictureAsync(
                                                                            facebookId,
                                                                            true);
                                                                }

                                                                openPage("Main", null);
                                                                finish();
                                                            }

                                                            @Override
                                                            public void onFailure(
                                                                    Call<UserBean> call,
                                                                    Throwable t) {
                                                                super.onFailure(
                                                                        call,
                                                                        t);
                                                                isFacebookLoginSuccess = false;
                                                                ToastUtils
                                                                        .textToast(
                                                                                mContext,
                                                                                R.string.tips_facebook_login_failed);
                                                                loadingDialog
                                                                        .dismiss();
                                                            }

                                                            @Override
                                                            public void onFinish(
                                                                    Call<UserBean> call) {
                                                                super.onFinish(call);
                                                                loadingDialog
                                                                        .dismiss();
                                                            }

                                                            @Override
                                                            public void onError(
                                                                    BaseBean bean) {
                                                                isFacebookLoginSuccess = false;

                                                                // Code 109 opens Register with the Facebook data
                                                                // kept in FacebookBean and the avatar filled in
                                                                // later; 107 shows the restore dialog; any other
                                                                // code shows the server message. Every branch except
                                                                // 109 logs out of Facebook.
                                                                if (bean
                                                                        .getErrcode()
                                                                        .equals("109")) {
                                                                    // isLogin false only stores the picture URL on
                                                                    // FacebookBean instead of uploading it.
                                                                    getFacebookUserPictureAsync(
                                                                            facebookId,
                                                                            false);
                                                                    openPage("Register");
                                                                    finish();
                                                                } else if ("107"
                                                                        .equals(bean
                                                                                .getErrcode())) {
                                                                    showDialogRestoreAccount();
                                                                    LoginManager
                                                                            .getInstance()
                                                                            .logOut();
                                                                } else {
                                                                    ToastUtils
                                                                            .textToast(
                                                                                    mContext,
                                                                                    bean.getErrmsg());
                                                                    LoginManager
                                                                            .getInstance()
                                                                            .logOut();
                                                                }
                                                                loadingDialog
                                                                        .dismiss();
                                                            }
                                                        });
                                                    }
                                                });
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // fields limits which profile keys the Graph reply contains; the callback uses empty
        // values for any key it reads that is absent.
        parameters.putString("fields", "id,first_name,email,birthday,gender");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Asks the server to import the photo at url, appends the returned pictures to the cached
     * user's list and saves it, then posts AvatarUpdatedEvent when the list has at least one
     * picture.
     */
    private void uploadPublicPhotos(String url) {

        final CustomProgressDialog loadingDialog = ProgressDialogUtil
                .getCustomProgressDialog(mContext);
        // This can run after finish() has been called, because the picture lookup completes later,
        // so the dialog is shown only while the activity is alive.
        if (!isFinishing()) {
            loadingDialog.show();
        }

        Call<NewAllPhotosBean> call = RestClient
                .uploadPhotoFromUrl(url);
        call.enqueue(new CustomCallBack<NewAllPhotosBean>() {
            @Override
            public void onSuccess(Call<NewAllPhotosBean> call,
                                  NewAllPhotosBean response) {

                App.getInstance()
                        .getUser_2()
                        .getComplete_profile_info()
                        .getPictures()
                        .addAll(response.getPicture());
                App.saveUser();

                if (App.getUser_2().getComplete_profile_info().getPictures() != null
                        && App.getUser_2().getComplete_profile_info()
                        .getPictures().size() >= 1) {
                    EventUtils.post(new AvatarUpdatedEvent());
                }
            }

            @Override
            public void onFailure(Call<NewAllPhotosBean> call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void onFinish(Call<NewAllPhotosBean> call) {
                super.onFinish(call);
                // The dialog is dismissed here whether or not the upload succeeded.
                loadingDialog.dismiss();
            }

            @Override
            public void onError(BaseBean bean) {
            }
        });
    }

    /**
     * Fetches 720 by 720 profile picture data; a real photo is uploaded when isLogin is true or
     * stored as FacebookBean's avatar otherwise, while the default silhouette sets the avatar to
     * an empty string.
     */
    private void getFacebookUserPictureAsync(String facebookUserId,
                                             final Boolean isLogin) {
        // Without an id there is nothing to look up, so no request is made.
        if (facebookUserId == null || facebookUserId.length() == 0) {
            return;
        }

        Bundle parameters = new Bundle();
        // redirect false makes the Graph endpoint answer with JSON about the image instead of the
        // image itself, which the parsing below needs.
        parameters.putBoolean("redirect", false);
        parameters.putString("height", "720");
        parameters.putString("type", "normal");
        parameters.putString("width", "720");

        GraphRequest graphRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(), "/" + facebookUserId
                + "/picture", parameters, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // A Graph error or an empty reply leaves FacebookBean unchanged.
                        if (response != null && response.getError() == null) {

                            JSONObject responseJsonObject = response
                                    .getJSONObject();
                            if (responseJsonObject != null) {

                                try {
                                    JSONObject dataJsonObject = responseJsonObject
                                            .getJSONObject("data");
                                    Boolean isSilhouette = dataJsonObject
                                            .getBoolean("is_silhouette");

                                    String avatarUrl = dataJsonObject
                                            .getString("url");

                                    if (!(isSilhouette)) {
                                        if (isLogin) {
                                            uploadPublicPhotos(avatarUrl);
                                        } else {
                                            FacebookBean facebookBean = FacebookBean
                                                    .getInstance();
                                            facebookBean.setAvator(avatarUrl);
                                        }
                                    } else {
                                        FacebookBean facebookBean = FacebookBean
                                                .getInstance();
                                        facebookBean.setAvator("");
                                    }
                                } catch (Exception e) {
                                    Log.i("FaceBook",
                                            "get user facebook photos error 4"
                                                    + e.getStackTrace()
                                                    .toString());
                                }
                            }
                        }
                    }
                });
        graphRequest.executeAsync();
    }
}
