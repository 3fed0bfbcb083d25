/*
 * Full-screen dialog where the user picks a report reason from a list, may type details, and
 * submits a report against a user or, when a moment id is given, against that moment. Construction
 * runs through the themed constructor first: it colours the status bar, inflates the layout and
 * injects the views, and only then do the list-taking constructors wire the RecyclerView to a
 * ReportAdapter. On send, the adapter's selected label is either handed to an
 * OnReportItemClickListener or turned by sendReport into a numeric reason code for Utils. A
 * success callback forwards to the caller's OnReportListener and closes the dialog.
 */
package com.norrovel.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.am.utility.utils.ViewUtil;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.adapter.ReportAdapter;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.listener.OnReportListener;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.Utils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.view.RecyclerViewDivider;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.lib.widget.ObservableScrollView;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.githang.statusbar.StatusBarCompat;

import java.util.Arrays;
import java.util.List;

public class ReportDialog extends Dialog{
    private Context mContext;
    /**
     * Id of the reported user, taken from the dataString argument and passed as the first argument
     * of every report call.
     */
    private String userID;
    /**
     * When non-empty, sendReport files the report against this moment instead of against the user
     * alone.
     */
    private String momentId;
    @BindViewById(id = "layoutReportRoot")
    private LinearLayout layoutReportRoot;
    @BindViewById(id = "scrollViewReport")
    private ObservableScrollView scrollViewReport;
    @BindViewById(id = "etReportReason")
    private EditText etReportReason;
    @BindViewById(id = "rvReportList")
    private RecyclerView rvReportList;
    @BindViewById(id = "flToolbar")
    private FrameLayout flToolbar;
    @BindViewById(id = "btnSendReport")
    private Button btnSendReport;
    @BindViewById(id = "btnTopSendReport")
    private TextView btnTopSendReport;
    private ReportAdapter reportAdapter;
    /**
     * Stays null when the constructor receives a null or empty array.
     */
    List<String> reportTypeList;//举报类型列表
    /**
     * When set, the send buttons hand the selection to this listener and sendReport is never
     * called.
     */
    private OnReportItemClickListener onReportItemClickListener;
    /**
     * Caller's success callback, set only by the OnReportListener constructor; it is notified from
     * onReportListener just before the dialog dismisses.
     */
    private OnReportListener mOnReportListener;

    public ReportDialog(Context context, String[] reportTypeArray, String dataString,
                        String momentId, OnReportItemClickListener onReportItemClickListener) {
        this(context, reportTypeArray, dataString, momentId);
        this.onReportItemClickListener = onReportItemClickListener;

    }

    public ReportDialog(Context context, String[] reportTypeArray, String dataString,
                        String momentId, OnReportListener onReportListener) {
        this(context, reportTypeArray, dataString, momentId);
        this.mOnReportListener = onReportListener;

    }

    /**
     * Delegates to this(context) first, so the layout is already inflated and the fields injected
     * before the list is configured here.
     */
    public ReportDialog(Context context, String[] reportTypeArray, String dataString, String momentId) {
        this(context);
        if (reportTypeArray != null && reportTypeArray.length > 0) {
            reportTypeList = Arrays.asList(reportTypeArray);
        }
        userID = dataString;
        this.momentId = momentId;
        final LinearLayoutManager lm = new LinearLayoutManager(mContext);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        rvReportList = (RecyclerView) findViewById(R.id.rvReportList);
        rvReportList.addItemDecoration(new RecyclerViewDivider(
                mContext, LinearLayoutManager.HORIZONTAL, R.color.list_divider_default_color));
        // The adapter keeps track of the selected report type; onButtonClick and sendReport read
        // it through getSelectItem.
        reportAdapter = new ReportAdapter(mContext, reportTypeList, new ReportAdapter.ReportItemClickListener() {

            @Override
            public void onClick() {

            }
        });
        rvReportList.setLayoutManager(lm);
        rvReportList.setAdapter(reportAdapter);
    }

    public ReportDialog(Context context) {
        this(context, R.style.fullscreen_dialog);
    }

    /**
     * Every other constructor ends up here, and initView must run here so the injected views exist
     * for the code that follows in those constructors.
     */
    public ReportDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;

        // API 23 and later tint the status bar with the toolbar background colour; older versions
        // use black.
        if (Build.VERSION.SDK_INT >= 23) {
            int statusbarColor = ViewUtils.getColor(R.color.theme_tool_bar_bg);
            StatusBarCompat.setStatusBarColor(getWindow(), statusbarColor, true);
        } else {
            int statusbarColor = ViewUtils.getColor(R.color.black);
            StatusBarCompat.setStatusBarColor(getWindow(), statusbarColor, true);
        }
        initView(context);
    }

    @Override
    public void cancel() {
        ScreenUtils.hideSoftKeyboardIfShow(this);
        super.cancel();
    }

    @OnClickEvent(ids = {"btnSendReport", "tvCancel", "btnTopSendReport"})
    public void onButtonClick(View v) {
        // isFastClick filters rapid repeat taps, so one quick double press cannot send two
        // reports.
        if(!ViewUtils.isFastClick()) {
            int id = v.getId();
            if (id == R.id.tvCancel) {
                dismiss();
            } else if (id == R.id.btnSendReport || id == R.id.btnTopSendReport) {
                // Sending needs a non-empty selected label; the typed reason may be empty.
                if (null != reportAdapter.getSelectItem() && !TextUtils.isEmpty(reportAdapter.getSelectItem())) {
                    if(onReportItemClickListener!=null){
                        onReportItemClickListener.onClick(reportAdapter.getSelectItem(), etReportReason.getText().toString());
                    }else {
                        sendReport();
                    }
                } else {
                    // The cast needs the dialog to have been built with a BaseActivity context;
                    // the prompt drops down just below the toolbar.
                    SnackTopPopup snackTopPopup = new SnackTopPopup((BaseActivity) mContext,
                            ViewUtils.getString(R.string.select_report_type));
                    snackTopPopup.showAsDropDown(flToolbar);
                }

            }
        }
    }

    /**
     * Maps the selected label to a numeric reason code by comparing it with each localized string.
     * For example, the "other" label gives 9 and "underage" gives 8, and two different labels both
     * give 4. A label that matches none of them sends nothing. The internal onReportListener is
     * passed along so that a successful report closes the dialog.
     */
    private void sendReport(){
        String sortType = reportAdapter.getSelectItem();
        String reportText = etReportReason.getText().toString();
        // A non-empty momentId sends every code through reportConcernOnMoments with the moment and
        // a false flag; otherwise reportConcern reports the user alone.
        if(!TextUtils.isEmpty(momentId)){
            if (sortType.equals(ViewUtils.getString(R.string.profile_menu_scammer))) {
                Utils.reportConcernOnMoments(userID, 1, reportText, mContext, false, momentId, flToolbar,onReportListener);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_fakeooffensive_content))) {
                Utils.reportConcernOnMoments(userID, 4, reportText, mContext, false, momentId, flToolbar,onReportListener);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_inappropriate_content))) {
                Utils.reportConcernOnMoments(userID, 2, reportText, mContext, false, momentId, flToolbar,onReportListener);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_user_complaint))) {
                Utils.reportConcernOnMoments(userID, 3, reportText, mContext, false, momentId, flToolbar,onReportListener);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_fake_content))) {
                Utils.reportConcernOnMoments(userID, 4, reportText, mContext, false, momentId, flToolbar,onReportListener);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_copyrighted_problem))) {
                Utils.reportConcernOnMoments(userID, 5, reportText, mContext, false, momentId, flToolbar,onReportListener);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_dangerour_content))) {
                Utils.reportConcernOnMoments(userID, 6, reportText, mContext, false, momentId, flToolbar,onReportListener);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_offensive_content))) {
                Utils.reportConcernOnMoments(userID, 7, reportText, mContext, false, momentId, flToolbar,onReportListener);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_other))) {
                Utils.reportConcernOnMoments(userID, 9, reportText, mContext, false, momentId, flToolbar,onReportListener);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_bad_photo))) {
                Utils.reportConcernOnMoments(userID, 10, reportText, mContext, false, momentId, flToolbar,onReportListener);
            }else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_underage))) {
                Utils.reportConcernOnMoments(userID, 8, reportText, mContext, false, momentId, flToolbar,onReportListener);
            }
        }else {
            if (sortType.equals(ViewUtils.getString(R.string.profile_menu_scammer))) {
                Utils.reportConcern(userID, 1, reportText, mContext, flToolbar,onReportListener);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_fakeooffensive_content))) {
                Utils.reportConcern(userID, 4, reportText, mContext, flToolbar,onReportListener);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_inappropriate_content))) {
                Utils.reportConcern(userID, 2, reportText, mContext, flToolbar,onReportListener);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_user_complaint))) {
                Utils.reportConcern(userID, 3, reportText, mContext, flToolbar,onReportListener);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_fake_content))) {
                Utils.reportConcern(userID, 4, reportText, mContext, flToolbar,onReportListener);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_copyrighted_problem))) {
                Utils.reportConcern(userID, 5, reportText, mContext, flToolbar,onReportListener);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_dangerour_content))) {
                Utils.reportConcern(userID, 6, reportText, mContext, flToolbar,onReportListener);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_offensive_content))) {
                Utils.reportConcern(userID, 7, reportText, mContext, flToolbar,onReportListener);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_other))) {
                Utils.reportConcern(userID, 9, reportText, mContext, flToolbar,onReportListener);
            } else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_bad_photo))) {
                Utils.reportConcern(userID, 10, reportText, mContext, flToolbar,onReportListener);
            }else if (sortType.equals(ViewUtils.getString(R.string.profile_menu_underage))) {
                Utils.reportConcern(userID, 8, reportText, mContext, flToolbar,onReportListener);
            }
        }

    }

    /**
     * Created as a field initializer, so it already exists before any button can reach sendReport.
     */
    private OnReportListener onReportListener = new OnReportListener() {
        @Override
        public void onReportSuccess() {
            if (mOnReportListener != null) {
                mOnReportListener.onReportSuccess();
            }
            dismiss();
        }
    };


    /**
     * setContentView must come before inject, which binds the annotated fields and the click
     * handler from the inflated view.
     */
    private void initView(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_report_view, null);
        setContentView(view);
        MasonViewUtils.getInstance(context).inject(ReportDialog.this, view);
        scrollViewReport.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                // A y smaller than oldy means the content moved back toward the top; the keyboard
                // is then hidden and the reason field loses focus.
                if (y < oldy) {
                    ScreenUtils.hideSoftKeyboardIfShow(ReportDialog.this);
                    etReportReason.clearFocus();
                }
            }
        });
        layoutReportRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The gap between the window's root view and this layout grows when the soft
                // keyboard shrinks the layout. A gap above 200 dp counts as an open keyboard, and
                // after a 200 ms delay the scroll view jumps to its bottom. This check runs on
                // every layout pass while the gap stays large.
                int heightDiff = layoutReportRoot.getRootView().getHeight() - layoutReportRoot.getHeight();
                if (heightDiff > ViewUtil.dip2px(mContext, 200)) { // if more than 200 dp, it's probably a keyboard...
                    App.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollViewReport.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 200);

                }
            }
        });

    }

    /**
     * Returns whether the event's coordinates lie strictly inside the reason field's window
     * bounds, so a point on the edge counts as outside. For example, a field at (40,300) sized
     * 600x200 accepts whole-number x from 41 to 639 and y from 301 to 499.
     */
    private boolean isTouchPublishRegin(MotionEvent ev) {
        int[] publishLayout = new int[2];
        int leftPublish = 0;
        int topPublish = 0;
        int rightPublish = 0;
        int bottomPblish = 0;
        etReportReason.getLocationInWindow(publishLayout);
        leftPublish = publishLayout[0];
        topPublish = publishLayout[1];
        bottomPblish = topPublish + etReportReason.getHeight();
        rightPublish = leftPublish + etReportReason.getWidth();
        return (ev.getX() > leftPublish && ev.getX() < rightPublish && ev.getY() > topPublish && ev.getY() < bottomPblish);
    }

    /**
     * Lets a caller take over submission: it receives the selected type label and the reason text,
     * and the dialog then neither sends the report nor dismisses itself.
     */
    public interface OnReportItemClickListener{
        void onClick(String reportType, String reason);
    }
}
