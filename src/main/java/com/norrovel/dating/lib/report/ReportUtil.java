/*
 * Static helpers that build and show a ReportDialog for the given user id; the two overloads
 * differ in listener type and in whether a moment id reaches the dialog.
 */
package com.norrovel.dating.lib.report;

import android.content.Context;
import android.os.Bundle;

import com.norrovel.dating.lib.dialog.ReportDialog;
import com.norrovel.dating.lib.listener.OnReportListener;

public class ReportUtil {

    public static void openReport(Context context, String[] reportList, String to_id, ReportDialog.OnReportItemClickListener initListener) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("reportList", reportList);

        // Passes null as the moment id, unlike the overload below, which forwards the caller's
        // moment_id.
        ReportDialog reportDialog = new ReportDialog
                (context, reportList, to_id, null, initListener);
        reportDialog.show();
    }

    public static void openReport(Context context, String[] reportList, String to_id, String moment_id, OnReportListener initListener){
        Bundle bundle = new Bundle();
        bundle.putStringArray("reportList", reportList);

        ReportDialog reportDialog = new ReportDialog(context, reportList, to_id, moment_id, initListener);
        reportDialog.show();
    }

}
