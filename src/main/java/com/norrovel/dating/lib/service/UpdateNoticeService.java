/*
 * Polls the server for notice counts and keeps itself running on a timer. Each start sends one
 * request and then sets a wakeup alarm two minutes ahead; the alarm's broadcast reaches
 * AlarmReceiver, which starts this service again. A successful response copies its counts into the
 * shared App.getInstance().cache_noticeBean and then posts a NoticeEvent. Errors are ignored, and
 * the loop continues through the alarm either way.
 */
package com.norrovel.dating.lib.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.NoticeBean;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.receiver.AlarmReceiver;
import com.norrovel.dating.lib.utils.EventUtils;

import retrofit2.Call;

public class UpdateNoticeService extends Service {

    /**
     * Holds the latest request; each start replaces it.
     */
    private Call call;

    public UpdateNoticeService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        httpGetNotice();
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // 2 * 60 * 1000 = 120,000 ms, two minutes, measured on the elapsed-realtime clock, which
        // keeps counting while the device sleeps.
        int anHour = 2 * 60 * 1000;//间隔时间
        long triggerAtTime = SystemClock.elapsedRealtime() + anHour;//开启时间
        Intent i = new Intent(this, AlarmReceiver.class);//广播接收
        // Request code 0 and an equal intent yield the same PendingIntent on every start, so set
        // replaces the earlier pending alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 消息通知
     */
    private void httpGetNotice() {
        call = RestClient.getNewMessages();
        call.enqueue(new CustomCallBack<NoticeBean>() {
            @Override
            public void onSuccess(Call<NoticeBean> call, NoticeBean response) {
                final NoticeBean noticeBean = response;
                // A null body leaves the cache unchanged and posts no event.
                if (noticeBean != null) {
                    //用户通讯中心消息
                    NoticeEvent event = new NoticeEvent();
                    App.getInstance().cache_noticeBean.setInterested_count(noticeBean.getInterested_count());
                    App.getInstance().cache_noticeBean.setNew_blog_comment_count(noticeBean.getNew_blog_comment_count());
                    App.getInstance().cache_noticeBean.setNew_meet_count(noticeBean.getNew_meet_count());
                    App.getInstance().cache_noticeBean.setRequested_private_album_count(noticeBean.getRequested_private_album_count());
                    App.getInstance().cache_noticeBean.setViewed_count(noticeBean.getViewed_count());
                    App.getInstance().cache_noticeBean.setMeet_like_me_count(noticeBean.getMeet_like_me_count());
                    App.getInstance().cache_noticeBean.setNew_list(noticeBean.getNew_list());
                    App.getInstance().cache_noticeBean.setNew_request_my_photo_num(noticeBean.getNew_request_my_photo_num());
                    // Names differ between response and cache here: the moment notification count
                    // comes from new_notification_cnt.
                    App.getInstance().cache_noticeBean.setMoment_new_notification_count(noticeBean.getNew_notification_cnt());
                    App.getInstance().cache_noticeBean.setProfile_comments_cnt_new(noticeBean.getProfile_comments_cnt_new());
                    App.getInstance().cache_noticeBean.friend_request_count=noticeBean.friend_request_count;
                    EventUtils.post(event);
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
            }
        });
    }

}
