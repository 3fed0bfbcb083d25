/*
 * Downloads an APK named by intent extras into a DownLoad folder on external storage, or reuses an
 * existing copy whose MD5 matches, and shows a notification for installing it. onStartCommand
 * builds the target path from the app label and the code extra. It then either posts a
 * later/install button notification at once or hands the URL and path to
 * NotifyUtil.notify_progress, whose listener checks the MD5 of the result. The service stops
 * itself on each branch, including a failed download.
 */
package com.norrovel.dating.lib.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.utils.Md5Utils;
import com.norrovel.dating.lib.utils.NotifyUtil;
import com.norrovel.dating.lib.utils.PackageUtils;

import java.io.File;

public class DownloadService extends Service {

    private Context mContext;
    private File mFile;
    /**
     * Request code for every PendingIntent this instance creates; the cast keeps only the low 32
     * bits of uptime, so large uptimes wrap, possibly to a negative value.
     */
    private int requestCode = (int) SystemClock.uptimeMillis();

    public DownloadService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this;
        // Nothing happens unless the download URL extra is present; the MD5 and app name extras
        // are read only after that check.
        if (intent != null && intent.getStringExtra("EXTRA_DOWNLOADURL") != null) {
            String strUrl = intent.getStringExtra("EXTRA_DOWNLOADURL");
            final String str_MD5 = intent.getStringExtra("EXTRA_DOWNLOADURL_MD5").toString();
            String str_code = intent.getStringExtra("EXTRA_DOWNLOADURL_APPNAME").toString();

            // Creates the DownLoad directory first so the target path below has an existing
            // parent.
            File Files = new File(Environment.getExternalStorageDirectory().getPath(), "DownLoad");//创建文件目录
            if (!Files.exists()) {
                Files.mkdirs();
            }

            mFile = new File(Environment.getExternalStorageDirectory().getPath() + "/DownLoad", PackageUtils.getAppLabel(mContext) + str_code + ".apk");

            // A file at the path whose checksum does not match falls through to a fresh download
            // to the same path.
            if (mFile.exists() && Md5Utils.md5CheckSum(mFile, str_MD5)) {//若文件存在则直接打开，否则进行下载
                String ticker = "you have a new message";// 收到新消息提示
                int smallIcon = R.drawable.ic_launcher;
                int lefticon = R.drawable.android_leftbutton;
                String lefttext = "later";
                final Intent leftIntent = new Intent();
                leftIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent leftPendIntent = PendingIntent.getActivity(mContext, requestCode, leftIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                int righticon = R.drawable.android_rightbutton;
                String righttext = "install";
                final Intent rightIntent = new Intent(Intent.ACTION_VIEW);
                rightIntent.setAction(Intent.ACTION_VIEW);
                rightIntent.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
                // Both pending intents share requestCode but differ in action and data, so they
                // stay distinct; FLAG_UPDATE_CURRENT refreshes an existing match.
                PendingIntent rightPendIntent = PendingIntent.getActivity(this, requestCode, rightIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotifyUtil norify6 = new NotifyUtil(mContext, 6);
                norify6.notify_button(smallIcon, lefticon, lefttext, leftPendIntent, righticon, righttext, rightPendIntent, ticker, getString(R.string.str_system_download_none), "", true, true, false);

                // Stops at once because no download is running in this branch.
                stopSelf();
            } else {
                Intent intent_noti = new Intent();
                intent_noti.setAction(Intent.ACTION_VIEW);
                intent_noti.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
                final PendingIntent rightPendIntent = PendingIntent.getActivity(this, requestCode, intent_noti, PendingIntent.FLAG_UPDATE_CURRENT);
                int smallIcon = R.drawable.ic_launcher;
                String ticker = getString(R.string.str_system_downloading_gm);
                NotifyUtil norify7 = new NotifyUtil(this, 7);//通知参数的设置
                // This path string is built the same way as mFile, so the tap intent points at the
                // file being written.
                norify7.notify_progress(rightPendIntent, smallIcon, ticker, getString(R.string.str_system_updata_app), getString(R.string.str_system_downloading_gm), false, false, false, strUrl, Environment.getExternalStorageDirectory().getPath() + "/DownLoad/" + PackageUtils.getAppLabel(mContext) + str_code + ".apk",
                        new NotifyUtil.DownLoadListener() {
                            @Override
                            public void OnSuccess(File file) {
                                mFile = file;
                                // A checksum mismatch cancels the install intent and deletes the
                                // file, so the notification no longer opens it.
                                if (!Md5Utils.md5CheckSum(file, str_MD5)) {
                                    rightPendIntent.cancel();
                                    file.delete();
                                }
                                stopSelf();
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                stopSelf();
                            }
                        });//进行下载
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
