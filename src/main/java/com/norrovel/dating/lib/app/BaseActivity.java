package com.norrovel.dating.lib.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.am.utility.utils.NetworkUtil;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. onCreate sets the layout named by @BindLayoutById, binds the annotated
 * views and click handlers, puts the activity on App's stack, then calls getExtraData and initUI.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * This request code is its own, so permission results for other request codes are ignored
     * below.
     */
    private static final int REQUEST_CODE_RUNTIME_PERMISSION = 0x501;

    protected Context mContext;
    protected Activity mActivity;
    protected Resources mResources;

    /**
     * True while the activity is paused.
     */
    protected boolean isPause = false;

    /**
     * Last known network state, updated on resume and whenever connectivity changes.
     */
    public boolean isOffline = false;

    private BasePermissionListener mPermissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        mResources = getResources();
        App.getInstance().addActivity(this);
        // Runs before the layout is set, so a subclass can pick its content variant here
        setContentBefore();
        MasonViewUtils viewUtils = MasonViewUtils.getInstance(this);
        BindLayoutById bindLayout = findBindLayout(getClass());
        // Without the annotation no layout is set and nothing is bound; the subclass then sets its
        // own content.
        if (bindLayout != null) {
            int layoutId = viewUtils.getResId(bindLayout.layoutId(), "layout");
            // The layout is looked up by name at run time. A result of 0 means no such resource,
            // and the screen fails at once instead of showing empty.
            if (layoutId == 0) {
                throw new IllegalStateException("layout not found: " + bindLayout.layoutId());
            }
            setContentView(layoutId);
            // Views are bound from the decor view after setContentView, so annotated fields are
            // ready in getExtraData and initUI.
            viewUtils.inject(this, getWindow().getDecorView());
        }
        getExtraData();
        initUI();
    }

    // The annotation may sit on a superclass (e.g. a shared layout of a base payment screen)
    private static BindLayoutById findBindLayout(Class<?> clazz) {
        // The nearest class carrying the annotation wins, so a subclass's own layout overrides a
        // parent's. BaseActivity itself is never checked.
        while (clazz != null && clazz != BaseActivity.class) {
            BindLayoutById bind = clazz.getAnnotation(BindLayoutById.class);
            if (bind != null) {
                return bind;
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    /**
     * Called before the layout is set.
     */
    protected void setContentBefore() {
    }

    /**
     * Reads the intent extras; called after the views are bound and before initUI.
     */
    protected void getExtraData() {
    }

    /**
     * Sets up the screen; called at the end of onCreate.
     */
    protected abstract void initUI();

    /**
     * Receives each message sent through App's handler.
     */
    public void dispatcherMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        isOffline = !NetworkUtil.isNetworkAvaliable(this);
    }

    @Override
    protected void onPause() {
        isPause = true;
        super.onPause();
    }

    public boolean isFinished() {
        if (isFinishing()) {
            return true;
        }
        // isDestroyed exists only from API 17; below that only isFinishing is checked.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed();
    }

    public UserBean getUser_2() {
        return App.getUser_2();
    }

    public void saveUser() {
        App.saveUser();
    }

    public void saveUser(UserBean user) {
        App.saveUser(user);
    }

    public void openPage(String pageName) {
        ActivityUtils.getInstance().openPage(this, pageName);
    }

    public void openPage(String pageName, Bundle bundle) {
        ActivityUtils.getInstance().openPage(this, pageName, bundle);
    }

    public void openPage(String pageName, int flags) {
        ActivityUtils.getInstance().openPage(this, pageName, flags);
    }

    public void closeKeyBoard() {
        ScreenUtils.hideSoftKeyboardIfShow(this);
    }

    /**
     * Tells that the username changed; OK runs the listener.
     */
    public void showUsernameChangedDialog(String title, String msg, View.OnClickListener listener) {
        new CustomAlertDialog(this).builder().setTitle(title).setMsg(msg)
                .setPositiveButton(R.string.OK, listener).setCancelable(false).show();
    }

    /**
     * Asks for the permissions that are not granted yet. Before Android 6 nothing is asked and
     * onLessTarget is called.
     */
    public void requestRunTimePermission(String[] permissions, BasePermissionListener listener) {
        // Before Android 6 permissions are granted at install time, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onLessTarget();
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions array lands here as well and counts as granted.
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        // Only one pending listener is held; a second request before the first result replaces it.
        mPermissionListener = listener;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]),
                REQUEST_CODE_RUNTIME_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_RUNTIME_PERMISSION || mPermissionListener == null) {
            return;
        }
        BasePermissionListener listener = mPermissionListener;
        // The listener is cleared before calling out, so a listener that asks again from its
        // callback keeps its new request.
        mPermissionListener = null;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A short or empty grantResults, as when the dialog is cancelled, counts as denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // For example, if camera and storage are asked and only camera is given,
        // onGranted([camera]) runs, then onDenied([storage]). With no permissions at all, only
        // onDenied runs, with an empty list.
        if (permissions.length > 0 && denied.isEmpty()) {
            listener.onGranted();
        } else {
            if (!granted.isEmpty()) {
                listener.onGranted(granted);
            }
            listener.onDenied(denied);
        }
    }
}
