/*
 * Shows one mail message in a WebView. getExtraData reads the message id and receiver flag, then
 * initUI sets up the WebView and its link handling before requesting the mail through
 * HttpApiClient.showMail while the ProgressCombineView shows loading. On success the HTML body is
 * loaded as data and the attachment row is revealed when the flag is "1". Profile links inside the
 * mail are intercepted, looked up by id or by username through RestClient.updateProfile, and open
 * the profile screen. Both request paths drive the same ProgressCombineView, switching it to
 * content or to an empty state with the network-unavailable text.
 */
package com.norrovel.dating.message.singlechat.activity;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.http.HttpApiClient;
import com.norrovel.dating.message.model.EmailBean;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_email")
public class EmailActivity extends ToolbarActivity {
    public static final String EXTRA_EMAIL_ID = "email_id";
    public static final String EXTRA_IS_RECEIVER = "is_receiver";

    @BindViewById
    private WebView mWebView;
    @BindViewById
    private LinearLayout lnlAttachment;

    @BindViewById
    private ProgressCombineView mProgressCombineView;

    /**
     * These defaults are overwritten in getExtraData, and getStringExtra returns null for an
     * absent extra, so either field can end up null.
     */
    private String messageId = "";
    private String is_receiver = "0";
    private Call attachmentCall;
    private Call profileCall;

    @Override
    protected void getExtraData() {
        messageId = getIntent().getStringExtra(EXTRA_EMAIL_ID);
        is_receiver = getIntent().getStringExtra(EXTRA_IS_RECEIVER);
    }

    @Override
    protected void initTopBar() {
        // 设置Toolbar
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        // The listener tints the navigation icon while it is pressed and restores the colour on
        // release. Returning false leaves the touch to the view's own handling, so the back click
        // still fires.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mToolbar != null && mToolbar.getNavigationIcon() != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 设置返回箭头按钮颜色
                            mToolbar.getNavigationIcon().setColorFilter(ContextCompat
                                    .getColor(mContext, R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
                            break;

                        case MotionEvent.ACTION_UP:
                            // 设置返回箭头按钮颜色
                            mToolbar.getNavigationIcon().setColorFilter(ContextCompat
                                    .getColor(mContext, R.color.text_theme), PorterDuff.Mode.SRC_IN);
                            break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void initUI() {
        // The WebView client and settings are in place before the mail request starts, so the body
        // returned later is rendered with them.
        initWebView();
        initAttachment();
        // Loading is shown after the request is enqueued. Every outcome switches it
        // to content or to the empty state.
        mProgressCombineView.showLoading();
    }

    public void initWebView() {
        WebSettings webSetting = mWebView.getSettings();
        // A wide viewport together with overview mode makes wide mail layouts start zoomed out to
        // the screen width, and the zoom settings let the user enlarge them.
        webSetting.setUseWideViewPort(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setBuiltInZoomControls(true);//动态添加屏幕缩放比例
        webSetting.setSupportZoom(true);//使页面可支持缩放
        // Script stays off, so the mail HTML renders as static markup and cannot open windows on
        // its own.
        webSetting.setJavaScriptEnabled(false);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(false);
        webSetting.setLightTouchEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            // These markers are searched for anywhere in a tapped URL, and the text after them is
            // taken as the profile key.
            String containUserId = "user_details?prof_id=";
            String containUserName = "user_details?user=";

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains(containUserId)) {
                    String temp = url.substring(url.indexOf(containUserId) + containUserId.length());
                    StringBuilder userId = new StringBuilder();
                    // Only the leading digits are kept. Example: "user_details?prof_id=123&x=1"
                    // leaves temp "123&x=1" and userId "123". If no digit follows the marker,
                    // userId is empty and the lookup is still sent with an empty value.
                    for (int i = 0; i < temp.length(); i++) {
                        char c = temp.charAt(i);
                        if (c >= '0' && c <= '9') {
                            userId.append(c);
                        } else {
                            break;
                        }
                    }

                    // Each tapped profile link replaces profileCall, so the field refers only to
                    // the latest lookup.
                    profileCall = RestClient.updateProfile("prof_id", userId.toString());
                    profileCall.enqueue(new CustomCallBack<UserProfileBean>() {
                        @Override
                        public void onSuccess(Call<UserProfileBean> call, final UserProfileBean userProfileBean) {
                            mProgressCombineView.showContent();
                            UserProfileItemBean userProfileItemBean = new UserProfileItemBean();
                            // The id comes from the parsed URL rather than from the response. The
                            // gender is appended to an empty string to turn it into a String.
                            userProfileItemBean.setUsr_id(userId.toString());
                            userProfileItemBean.setUsername(userProfileBean.getAccount().getUsername());
                            userProfileItemBean.setAge(userProfileBean.getAccount().getAge());
                            userProfileItemBean.setGender(userProfileBean.getAccount().getGender() + "");
                            userProfileItemBean.setPicture(userProfileBean.getPhoto());
                            IntentUtils.toUserProfile(mContext, userProfileItemBean);
                        }

                        @Override
                        public void onFailure(Call<UserProfileBean> call, Throwable t) {
                            super.onFailure(call, t);
                            mProgressCombineView.showEmpty(null, "", mResources.getString(R.string.network_unavailable));
                        }

                        @Override
                        public void onFinish(Call<UserProfileBean> call) {
                            super.onFinish(call);
                        }

                        @Override
                        public void onError(BaseBean errorBean) {
                            mProgressCombineView.showEmpty(null, "", mResources.getString(R.string.network_unavailable));
                        }
                    });
                    // Returning true stops the WebView from navigating to the profile URL itself.
                    return true;
                }
                if (url.contains(containUserName)) {
                    // Everything after the marker is taken as the username, including any later
                    // parameters. Example: "user_details?user=abc&x=1" sends "abc&x=1".
                    String userName = url.substring(url.indexOf(containUserName) + containUserName.length());
                    profileCall = RestClient.updateProfile("username", userName);
                    profileCall.enqueue(new CustomCallBack<UserProfileBean>() {
                        @Override
                        public void onSuccess(Call<UserProfileBean> call, final UserProfileBean userProfileBean) {
                            mProgressCombineView.showContent();
                            UserProfileItemBean userProfileItemBean = new UserProfileItemBean();
                            // This branch reads the id from the response account, because the URL
                            // carried only a name.
                            userProfileItemBean.setUsr_id(userProfileBean.getAccount().getUsr_id());
                            userProfileItemBean.setUsername(userProfileBean.getAccount().getUsername());
                            userProfileItemBean.setAge(userProfileBean.getAccount().getAge());
                            userProfileItemBean.setGender(userProfileBean.getAccount().getGender() + "");
                            userProfileItemBean.setPicture(userProfileBean.getPhoto());
                            IntentUtils.toUserProfile(mContext, userProfileItemBean);
                        }

                        @Override
                        public void onFailure(Call<UserProfileBean> call, Throwable t) {
                            super.onFailure(call, t);
                            mProgressCombineView.showEmpty(null, "", mResources.getString(R.string.network_unavailable));
                        }

                        @Override
                        public void onFinish(Call<UserProfileBean> call) {
                            super.onFinish(call);
                        }

                        @Override
                        public void onError(BaseBean errorBean) {
                            mProgressCombineView.showEmpty(null, "", mResources.getString(R.string.network_unavailable));
                        }
                    });
                }
                // Every other URL is consumed as well, so no link ever loads inside this WebView.
                return true;
            }
        });
        // The toolbar title is blanked so only the centred title set next is visible.
        mToolbar.setTitle("");
        // 设置标题
        setCenterTitle(R.string.label_email_upcase);
    }

    public void initAttachment() {
        // The request takes the message id and the receiver flag exactly as read from the intent.
        // attachmentCall keeps a reference to it.
        attachmentCall = HttpApiClient.showMail(messageId, is_receiver);
        attachmentCall.enqueue(new CustomCallBack<EmailBean>() {
            @Override
            public void onSuccess(Call<EmailBean> call, final EmailBean emailBean) {
                mProgressCombineView.showContent();
                // Comparing with "1".equals also handles a null flag. The attachment row is only
                // ever made visible here, never hidden.
                if ("1".equals(emailBean.getHas_attachment())) {
                    lnlAttachment.setVisibility(View.VISIBLE);
                }
                // The body goes in as data: "%" and "#" are escaped so that they are not read as
                // escapes or a fragment, and the charset in the MIME type keeps non-ASCII text.
                String html = emailBean.getEmail_html();
                // Example: a body "50% off #1" is loaded as "50%25 off %231". A null body is
                // passed on as null.
                mWebView.loadData(html == null ? null : html.replace("%", "%25").replace("#", "%23"),
                        "text/html; charset=utf-8", null);
            }

            @Override
            public void onFailure(Call<EmailBean> call, Throwable t) {
                // The base handling runs first. A transport failure and a server error bean then
                // both end in the same empty state.
                super.onFailure(call, t);
                mProgressCombineView.showEmpty(null, "", mResources.getString(R.string.network_unavailable));
            }

            @Override
            public void onError(BaseBean errorBean) {
                mProgressCombineView.showEmpty(null, "", mResources.getString(R.string.network_unavailable));
            }
        });
    }
}
