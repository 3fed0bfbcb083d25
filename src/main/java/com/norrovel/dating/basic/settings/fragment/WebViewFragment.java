/*
 * Shows a web page inside a ToolbarActivity: the service agreement, the privacy policy, or a
 * caller-supplied URL, chosen by the extra_target_page and extra_url arguments. Pages load with
 * headers from HttpUtils.makeHead, and the two base-URL pages put the user's session id in the
 * path when there is one. A link whose host matches neither the base URL nor extraUrl goes to an
 * external ACTION_VIEW activity; other links load in place and may change the toolbar title. Page
 * scripts can call JSInterface.isUserAgree, which posts an AgreementEvent.
 */
package com.norrovel.dating.basic.settings.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.constant.HttpConstant;
import com.norrovel.dating.lib.event.AgreementEvent;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.HttpUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;

public class WebViewFragment extends BaseFragment implements IntentExtraDataKeyConfig, PageConfig {


    /**
     * Path suffixes appended to the base URL; setTitle also matches them inside URLs to pick the
     * title.
     */
    private static final String PRIVACY_POLICY = "privacy_policy";
    private static final String SERVICE_AGREEMENT = "service_agreement";

    public static WebViewFragment newInstance(Bundle arguments) {
        WebViewFragment mContactsFragment = new WebViewFragment();
        mContactsFragment.setArguments(arguments);
        return mContactsFragment;
    }

    @BindViewById
    private WebView mWebView;

    /**
     * 272 loads the service agreement and 273 the privacy policy; any other value falls back to
     * extraUrl.
     */
    private int currPage;

    private String extraUrl;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_setting_web_view, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Created before addJavascriptInterface, which exposes it to page scripts under the name
        // "JSInterface".
        JSInterface = new JavaScriptInterface();
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(JSInterface, "JSInterface");
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link that fails the host check is offered to another app, and a missing
                // handler is ignored; true is returned in both cases, so the WebView never loads
                // it itself.
                if (!isTrustedUrl(url)) {
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException ignored) {
                    }
                    return true;
                }
                // Matching links are reloaded with the request headers, and the title is updated
                // from the URL.
                setTitle(url);
                view.loadUrl(url, HttpUtils.makeHead(url));
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        Bundle arguments = getArguments();
        // With no arguments, currPage stays 0 and extraUrl stays null, so setContent loads
        // nothing.
        if (arguments != null) {
            currPage = arguments.getInt("extra_target_page", 272);

            extraUrl = arguments.getString("extra_url", "");
        }
        setContent();
    }


    private void setContent() {

        // The host activity must be a ToolbarActivity, or this cast throws.
        ToolbarActivity activity = (ToolbarActivity) mActivity;
        String sessionID = "";

        UserBean ub = App.getUser_2();
        // With a session id "abc", the agreement URL becomes BASE_URL + "abc/service_agreement";
        // without one it is BASE_URL + "service_agreement".
        if (ub != null && !TextUtils.isEmpty(ub.getSession_id())) {
            sessionID = ub.getSession_id() + "/";
        }

        if (currPage == 272) {
            activity.setCenterTitle(R.string.label_service_agreement);
            String url = HttpConstant.BASE_URL + sessionID + SERVICE_AGREEMENT;
            mWebView.loadUrl(url, HttpUtils.makeHead(url));
        } else if (currPage == 273) {
            activity.setCenterTitle(R.string.label_privacy_policy);
            String url = HttpConstant.BASE_URL + sessionID + PRIVACY_POLICY;
            mWebView.loadUrl(url, HttpUtils.makeHead(url));
        } else if (!TextUtils.isEmpty(extraUrl)) {
            mWebView.loadUrl(extraUrl, HttpUtils.makeHead(extraUrl));
        }
    }

    /**
     * Null, empty or host-less URLs such as mailto: links return false; otherwise the host is
     * compared without case against the base URL's host and, when set, extraUrl's host.
     */
    private boolean isTrustedUrl(String url) {
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(HttpConstant.BASE_URL).getHost())
                || (!TextUtils.isEmpty(extraUrl) && host.equalsIgnoreCase(Uri.parse(extraUrl).getHost()));
    }

    private void setTitle(String url) {
        ToolbarActivity activity = (ToolbarActivity)mActivity;
        // Privacy is tested first, so a URL containing both suffixes gets the privacy title; a URL
        // with neither leaves the title unchanged.
        if (!TextUtils.isEmpty(url) && url.contains(PRIVACY_POLICY)) {
            activity.setCenterTitle(R.string.label_privacy_policy);
        }else if (!TextUtils.isEmpty(url) && url.contains(SERVICE_AGREEMENT)){
            activity.setCenterTitle(R.string.label_service_agreement);
        }
    }

    private JavaScriptInterface JSInterface;

    public class JavaScriptInterface {

        JavaScriptInterface() {
        }

        @JavascriptInterface
        public void isUserAgree(String type, boolean isAgreed) {
            EventUtils.post(new AgreementEvent(type, isAgreed));
        }
    }
}
