package com.norrovel.dating.moments.activity;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.utils.HttpUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.moments.R;

@BindLayoutById(layoutId = "activity_moments_share")
public class ShareActivity extends ToolbarActivity {


    @BindViewById(id = "share_web")
    private WebView shareWeb;

    @BindViewById(id = "mProgressCombineView")
    private ProgressCombineView mProgressCombineView;
    /**
     * Intent extra key for the page address. Callers must supply it, because onResume calls
     * startsWith on the value without a null check.
     */
    public static final String WEB_URL = "web_url";

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        mToolbar.setTitle("");
        // Tints the back icon with the disabled colour while pressed and restores the theme colour
        // on release. Returning false leaves the click to the toolbar.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mToolbar != null && mToolbar.getNavigationIcon() != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mToolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(mContext, R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
                            break;
                        case MotionEvent.ACTION_UP:
                            mToolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(mContext, R.color.text_theme), PorterDuff.Mode.SRC_IN);
                            break;

                    }
                }
                return false;
            }
        });

    }

    @Override
    protected void initUI() {
        initView();

    }
    private void initView() {
        setTitle();
        shareWeb.getSettings().setJavaScriptEnabled(true);
        shareWeb.getSettings().setJavaScriptEnabled(true);
        // 设置 js 可以直接打开窗口，如 window.open()，默认为 false
        shareWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        shareWeb.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Reloads each navigated URL with headers built for that URL. Returning true stops
                // the WebView from also loading it on its own.
                view.loadUrl(url, HttpUtils.makeHead(url));
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the loading overlay, and onPageFinished swaps it back to
                // the content.
                mProgressCombineView.showLoading();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressCombineView.showContent();
                super.onPageFinished(view, url);
            }

        });

    }

    private void setTitle() {
        mToolbar.setTitle("");
        setCenterTitle(R.string.activity_details_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String shareurl = getIntent().getStringExtra(WEB_URL);
        if (!shareurl.startsWith("http://") && !shareurl.startsWith("https://")) {
            shareurl = "http://" + shareurl;
        }
        // This runs on every resume, so coming back to the screen reloads the original URL and
        // drops any in-page navigation.
        shareWeb.loadUrl(shareurl, HttpUtils.makeHead(shareurl));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes and slides the screen out to the right. The key event is still passed
            // on to super.onKeyDown.
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
