/*
 * Static helpers for a dating app's screens: network and location checks with dialogs that send
 * the user to system settings, age calculation, logout, reporting users or moments to the server,
 * colour and tooltip helpers, and reflective lookups of message and payment services. The logout
 * and report paths queue an HTTP call through RestClient, show a progress dialog, and close it in
 * every callback. The report paths share the volatile isReportingConcern flag and a per-user
 * report cache in CacheUtils. The message manager and payment service are found by class name
 * through CorePageManager, so the rest of this file works without a compile-time link to those
 * implementations.
 */
package com.norrovel.dating.lib.utils;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.facebook.FacebookBean;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.db.UniversalDao;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.ReportsMomentsEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.listener.OnReportListener;
import com.norrovel.dating.lib.manager.MessageManager;
import com.norrovel.dating.lib.payment.PaymentService;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.facebook.login.LoginManager;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Utils {
    /**
     * Set to true just before a report request is queued and back to false when it completes; it
     * is volatile because network callbacks and UI code may read it on different threads.
     */
    public static volatile boolean isReportingConcern = false;

    /**
     * 修改 blockStatus
     *
     * @param userId
     */
    public static void upBlockStatus(final int userId, final int status) {
        // Each call builds a new manager by reflection; when that fails it returns null and the
        // block-status update is skipped without any error.
        MessageManager messageManager = getMessageManager();
        if (messageManager != null) {
            messageManager.updateBlockStatus(userId, status);
        }
    }

    /**
     * @return
     */
    public static String getSystemModel() {
        return android.os.Build.MODEL;
    }

    /**
     * check network is connect
     *
     * @return
     */

    public static boolean isConnect(Context context) {
        // The context argument is not used; the connectivity service always comes from the App
        // instance.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) App
                    .getInstance().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // Both isConnected() and a state of CONNECTED are required; any exception from the
                // service lookup is printed and the method returns false.
                if (info != null && info.isConnected()) {
                    // 当前网络是连接的
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        // 当前所连接的网络可用
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows a dialog offering to open the settings when there is no network.
     *
     * @param context
     * @return true if the network is not connected
     */
    public static boolean isConnectAndJumpToSetting(final Context context) {
        // Despite the name, the result is true when there is no connection, so callers usually
        // stop their work on true.
        boolean isNoConnect = false;
        if (!isConnect(App.getInstance())) {
            isNoConnect = true;
            // The dialog is built on the caller's context, which must be able to show windows,
            // unlike the App instance used for the connectivity check.
            final Dialog alertDialog = new Dialog(context, R.style.popup_dialog);
            alertDialog.setContentView(R.layout.dialog_ok_cancel_view);
            TextView mMainBodyText = (TextView) alertDialog
                    .findViewById(R.id.dialog_mainbody_text);
            mMainBodyText.setText(R.string.network_disconnected);
            TextView mOKBtn = (TextView) alertDialog
                    .findViewById(R.id.dialog_ok_btn);
            mOKBtn.setText(R.string.go_to_setting);
            TextView mCancelBtn = (TextView) alertDialog
                    .findViewById(R.id.dialog_cancel_btn);
            mOKBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Above API level 10 this opens the main settings screen; older releases open
                    // the wireless settings screen.
                    if (Build.VERSION.SDK_INT > 10) {
                        context.startActivity(new Intent(
                                Settings.ACTION_SETTINGS));
                    } else {
                        context.startActivity(new Intent(
                                Settings.ACTION_WIRELESS_SETTINGS));
                    }
                    alertDialog.cancel();
                }
            });
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            alertDialog.show();

        }
        return isNoConnect;
    }

    /**
     * Returns true if either the GPS or the network location provider is on, so network-only
     * location counts as open.
     */
    public static boolean isGPSOpen(Context context) {
        boolean providerEnabled;
        LocationManager locationManager = (LocationManager) App.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
        providerEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean NetWorkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (providerEnabled || NetWorkEnabled) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Unlike isGPSOpen, only the GPS provider counts here.
     */
    public static boolean isMyGPSOpen(Context context) {
        boolean providerEnabled;
        LocationManager locationManager = (LocationManager) App.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
        providerEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        return providerEnabled;
    }

    /**
     * The month is 1-based, matching the +1 applied to Calendar.MONTH below.
     */
    public static int calculateAge(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        int yearBirth = year;
        int monthBirth = month;
        int dayOfMonthBirth = day;

        int age;
        // A birth date after today gives -1 rather than a negative age.
        if (yearBirth > yearNow || (yearBirth == yearNow && monthBirth > monthNow)
                || (yearBirth == yearNow && monthBirth == monthNow && dayOfMonthBirth > dayOfMonthNow)) {
            age = -1;
        } else {
            // Start from the year difference and subtract one if this year's birthday has not come
            // yet. Example: born month 5 day 20, today is month 5 day 10, thirty years later: 30,
            // same month, 10 < 20, so 29.
            age = yearNow - yearBirth;
            if (monthNow <= monthBirth) {
                if (monthNow == monthBirth) {
                    if (dayOfMonthNow < dayOfMonthBirth)
                        age--;
                } else {
                    age--;
                }
            }
        }
        return age;
    }

    /**
     * Only the Locate Again button is certain to appear; the caller's runnables do the actual work
     * after a button is pressed.
     */
    public static void createLocationSelectDialog(final Context context, final Runnable gps, final Runnable select) {
        CustomAlertDialog customAlertDialog = new CustomAlertDialog(context);
        // Locate again runs gps and Select manually runs select; the second button exists only
        // when R.bool.app_can_select_location_in_reg is true.
        customAlertDialog.builder().setMsg(R.string.Failed_to_Get_Location_content)
                .setPositiveButton(R.string.Locate_Again, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gps.run();
                    }
                });
        if (ViewUtils.getBoolean(R.bool.app_can_select_location_in_reg)) {
            customAlertDialog.setNegativeButton(R.string.Select_Manually, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select.run();
                }
            });
        }
        customAlertDialog.show();
    }

    public static void openGPS(final Context context, final Runnable cancelRunnable) {
        // Touching outside the dialog does not close it, so the user has to press a button.
        CustomAlertDialog dialog = new CustomAlertDialog(context).builder().setMsg(R.string.location_open_gps_tips).setCanceledOnTouchOutside(false).setPositiveButton(R.string.label_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // NEW_TASK lets the settings screen start even when the context is not an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    intent.setAction(Settings.ACTION_SETTINGS);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Without the select-location flag there is no cancel button, so the only way out is OK
        // and cancelRunnable is never run.
        if (ViewUtils.getBoolean(R.bool.app_can_select_location_in_reg)) {
            dialog.setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelRunnable.run();
                }
            });
        }
        dialog.show();
    }

    /**
     * Nothing happens when there is no current user. isShowloading is unboxed, so it must not be
     * null.
     */
    public static void logout(final Context c, Bundle bundle, String activityNameAlias, final Boolean isShowloading) {
        if (App.getUser_2() != null) {
            final Context context = c;
            final String ana = activityNameAlias;
            final Bundle b = bundle == null ? new Bundle() : bundle;
            // Opening the Login page this way marks it as opened from Splash.
            if (!TextUtils.isEmpty(activityNameAlias) && activityNameAlias.equals("Login")) {
                b.putString("extra_open_from", "Splash");
            }
            CustomProgressDialog myDialog = null;
            // A progress dialog is only shown for a BaseActivity that is not finishing; otherwise
            // dialog stays null, which cancelDialog accepts.
            if (isShowloading && context instanceof BaseActivity) {
                myDialog = ProgressDialogUtil.getCustomProgressDialog(context);
                BaseActivity activity = (BaseActivity) context;
                if (!activity.isFinished()) {
                    myDialog.show();
                }
            }
            final CustomProgressDialog dialog = myDialog;
            RestClient.logOut().enqueue(new CustomCallBack<BaseBean>() {

                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean response) {
                    // Local session state is only cleared after the server accepts the logout:
                    // notifications, open activities, the stored user row, saved credentials, and
                    // the Facebook session.
                    cancelDialog(dialog);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    App.getInstance().removeActivitys();
                    UniversalDao dao = new UniversalDao(context);
                    dao.deleteAllUser();
                    App.getUser_2().setUsername("");
                    App.getUser_2().setPassword("");
                    App.saveUser();
                    FacebookBean.getInstance().clear();
                    LoginManager.getInstance().logOut();
                    // The two count objects can be null, so they are checked before their counts
                    // are reset; the plain counters are set to zero directly.
                    if (App.getInstance().cache_noticeBean.interested_count != null) {
                        App.getInstance().cache_noticeBean.interested_count.setNew_count(0);
                    }
                    if (App.getInstance().cache_noticeBean.viewed_count != null) {
                        App.getInstance().cache_noticeBean.viewed_count.setNew_count(0);
                    }
                    App.getInstance().cache_noticeBean.message_count = 0;
                    App.getInstance().cache_noticeBean.new_meet_count = 0;
                    App.getInstance().cache_noticeBean.moment_new_notification_count = 0;
                    // The target page opens with NEW_TASK after removeActivitys() above has closed
                    // the existing activities.
                    ActivityUtils.getInstance().openPage(context, ana, b, Intent.FLAG_ACTIVITY_NEW_TASK);
                    ACache.get(App.getInstance()).remove("REGISTER_COUNT_CACHE");
                    // The message manager is set up again here by reflection; when that fails,
                    // chat caches and the server connection are left as they are.
                    MessageManager messageManager = getMessageManager();
                    if (messageManager != null) {
                        messageManager.clearCacheGroupChat();
                        messageManager.disconnectServer();
                        messageManager.deleteAllUser();
                    }
                }

                @Override
                public void onFailure(Call<BaseBean> call,
                                      Throwable t) {
                    super.onFailure(call, t);
                    cancelDialog(dialog);
                    // On a network failure the user stays logged in, and an offline notice drops
                    // below the toolbar only when the context is a ToolbarActivity.
                    if (context instanceof ToolbarActivity) {
                        ToolbarActivity activity = (ToolbarActivity) context;
                        SnackTopPopup snackTopPopup = new SnackTopPopup(activity, ViewUtils.getString(R.string.network_offline));
                        snackTopPopup.showAsDropDown(activity.getToolBar());
                    }
                }

                @Override
                public void onError(com.norrovel.dating.lib.bean.BaseBean errorBean) {
                    // A server error only closes the dialog; local session data is kept.
                    cancelDialog(dialog);
                }
            });

        }
    }

    /**
     * Accepts null and dialogs that are not showing, and exceptions thrown during cancel are
     * ignored.
     */
    public static void cancelDialog(Dialog d) {
        try {
            if (d != null && d.isShowing()) {
                d.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Logs out to Splash with a loading dialog and the disabilitySplash extra set.
     */
    public static void logout(final Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("disabilitySplash", true);
        logout(context, bundle, "Splash", true);
    }

    /**
     * Only the argument order differs: text moves after toolbar before the other overload is
     * called.
     */
    public static void reportConcernOnMoments(String remark, int category, String text, Context context, boolean byMoments, String momentId, View toolbar, OnReportListener onReportListener) {
        reportConcernOnMoments(remark, category, context, byMoments, momentId, toolbar, text, onReportListener);
    }

    public static void reportConcernOnMoments(String remark, int category, Context context, boolean byMoments, String momentId, View toolbar, String text, OnReportListener onReportListener) {

        // The cast means context must be a BaseActivity, or a ClassCastException is thrown before
        // any request is made.
        final SnackTopPopup popup = new SnackTopPopup((BaseActivity) context, context.getResources().getString(R.string.Reported_failed_tips));
        final CustomProgressDialog progressDialog = new CustomProgressDialog(context);
        progressDialog.show();
        // From here the flag stays true until onFailure or a successful response resets it.
        isReportingConcern = true;
        RestClient.report_moment(remark, category, momentId, text).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call,
                                   Response<String> response) {
                // An HTTP error status is a failed report: nothing is recorded.
                if (!response.isSuccessful()) {
                    // A null throwable is passed in, and onFailure here does not use it.
                    onFailure(call, null);
                    return;
                }
                isReportingConcern = false;
                progressDialog.dismiss();
                // Records "<usr_id>_<remark>" in the cache on any successful HTTP response, even
                // one whose body did not parse, before the body is looked at.
                CacheUtils.getInstance().putReportState(App.getUser_2().getUsr_id() + "_" + remark);

                // fastjson returns null for an empty or null body, and then neither the event nor
                // the listener fires.
                String json = response.body();
                com.alibaba.fastjson.JSONObject jsonObj = JSONObject.parseObject(json);
                if (jsonObj != null) {
                    // Defaults to an empty string so the comparison below is safe when the key is
                    // missing.
                    String times = "";
                    if (jsonObj.containsKey("reported_removed")) {
                        times = jsonObj.getString("reported_removed");
                    }
                    // A value of "1" means the server removed the moment, so subscribers are told
                    // to drop that moment ID.
                    if (times.equals("1")) {
                        EventBus.getDefault().post(new ReportsMomentsEvent(momentId));
                    }
                    if (onReportListener != null) {
                        onReportListener.onReportSuccess();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
                popup.showAsDropDown(toolbar);
                isReportingConcern = false;
            }
        });
    }

    /**
     * 举报
     *
     * @param remark
     * @param category
     * @param context
     */
    public static void reportConcern(final String remark, final int category, final String text, Context context, View toolbar, final OnReportListener onReportListener) {
        // As in the moments variant, context must be a BaseActivity because of the cast.
        final CustomProgressDialog progressDialog = new CustomProgressDialog(context);
        final SnackTopPopup popup = new SnackTopPopup((BaseActivity) context, context.getResources().getString(R.string.tips_reported_failed));
        progressDialog.show();
        // A request is only sent when getReportState returns true for "<usr_id>_<remark>".
        if (CacheUtils.getInstance().getReportState(App.getUser_2().getUsr_id() + "_" + remark)) {
            isReportingConcern = true;
            RestClient.report(remark, category, text).enqueue(new CustomCallBack<BaseBean>() {
                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean response) {
                    isReportingConcern = false;
                    progressDialog.dismiss();
                    if (onReportListener != null) {
                        onReportListener.onReportSuccess();
                    }
                    // The key is stored only after the server accepts the report, and the listener
                    // has already been told of success by then.
                    CacheUtils.getInstance().putReportState(App.getUser_2().getUsr_id() + "_" + remark);

                }

                @Override
                public void onFailure(Call<BaseBean> call, Throwable t) {
                    super.onFailure(call, t);
                    progressDialog.dismiss();
                    popup.showAsDropDown(toolbar);
                    isReportingConcern = false;
                }

                @Override
                public void onError(com.norrovel.dating.lib.bean.BaseBean errorBean) {
                    // Unlike the moments variant, a server error here also clears the flag and
                    // shows the failure popup.
                    isReportingConcern = false;
                    progressDialog.dismiss();
                    popup.showAsDropDown(toolbar);
                }
            });
        } else {
            // When getReportState returns false, no request is sent and the listener is still told
            // of success.
            progressDialog.dismiss();
            if (onReportListener != null) {
                onReportListener.onReportSuccess();
            }

        }

    }

    public static void changeTextInputLayoutLabelColor(TextInputLayout textInputLayout, int color) {
        if (textInputLayout != null) {
            try {
                // Writes the private mDefaultTextColor field of TextInputLayout by reflection; if
                // a library version has no such field, the exception is printed and the label
                // keeps its colour.
                Field field = textInputLayout.getClass().getDeclaredField("mDefaultTextColor");
                field.setAccessible(true);
                // Passing zero for pressed, selected and disabled makes every state use the given
                // colour.
                field.set(textInputLayout, createColorStateList(color, 0, 0, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A zero argument falls back to normal. Example: (red, 0, blue, 0) gives pressed red, selected
     * blue, disabled red, enabled red.
     */
    public static ColorStateList createColorStateList(int normal, int pressed, int select, int unable) {
        int[] colors = new int[]{pressed == 0 ? normal : pressed, select == 0 ? normal : select, unable == 0 ? normal : unable, normal};
        int[][] states = new int[4][];
        // ColorStateList uses the first state set that matches, so pressed and selected come
        // before the disabled entry and the general enabled entry.
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_selected};
        states[2] = new int[]{-android.R.attr.state_enabled};
        states[3] = new int[]{android.R.attr.state_enabled};
        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }

    /**
     * Only fields declared directly on src's class are read, not inherited ones. Each name must
     * also be declared on des's class, or NoSuchFieldException is thrown after earlier fields have
     * already been copied.
     */
    public static void copyPropertysWithoutNull(Object des, Object src) throws Exception {
        Class<?> clazz = des.getClass();           //得到该类的Class实例
        Field[] srcfields = src.getClass().getDeclaredFields();   //得到所有的Field，也就是所有的属性
        for (Field field : srcfields) {
            if (!field.getName().equals("serialVersionUID")) {
                Field f = clazz.getDeclaredField(field.getName());
                field.setAccessible(true);             //设置true，可获取private的属性
                f.setAccessible(true);
                Object obj = field.get(src);
                // Null source values are skipped, so they never overwrite existing values in des.
                if (obj != null) {
                    f.set(des, field.get(src));
                }
            }
        }
    }

    public static void centerUpTooltip(Context context, View anchor, String text) {
        tooltipCenterHelper(context, anchor, text, Tooltip.Gravity.TOP);
    }

    /**
     * The anchor is the centre of the view in screen coordinates. Example: a 200x80 view at (40,
     * 300) anchors at (140, 340).
     */
    private static void tooltipCenterHelper(Context context, View anchor, String text, Tooltip.Gravity gravity) {
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        int toolTipX = loc[0] + anchor.getWidth() / 2;
        int toolTipY = loc[1] + anchor.getHeight() / 2;
        Tooltip.Builder builder = new Tooltip.Builder(101)
                .anchor(new Point(toolTipX, toolTipY), gravity);
        new Tooltip.ClosePolicy();
        // The tooltip closes on a touch anywhere, which it consumes, or after 100000 ms. Its width
        // is capped at twice the anchor's width.
        Tooltip.make(context,
                builder.closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, 100000)
                        .text(text)
                        .maxWidth(anchor.getWidth() * 2)
                        .withArrow(true)
                        .withOverlay(false)
                        .withStyleId(R.style.ToolTipLayoutDefaultStyle_Default)
                        .build()).show();
    }

    public static MessageManager getMessageManager() {
        MessageManager mMessageManager = null;
        try {
            // newInstance builds a fresh manager on every call, so callers do not share one
            // instance; the class needs an accessible no-argument constructor.
            mMessageManager = (MessageManager) CorePageManager.getInstance().getClazzByName("MessageManagerImp").newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return mMessageManager;
    }

    public static PaymentService getPaymentService() {
        PaymentService mPaymentService = null;
        try {
            Class<?> clazz = CorePageManager.getInstance().getClazzByName("GooglePlayServiceImpl");
            // getInstanceAll is called as a static method on the App context, and startSetup is
            // then called on the object it returns.
            Method m = clazz.getDeclaredMethod("getInstanceAll", Context.class);

            mPaymentService = (PaymentService) m.invoke(null, App.getInstance());
            Method startupMethod = clazz.getDeclaredMethod("startSetup");
            startupMethod.invoke(mPaymentService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mPaymentService;
    }

}
