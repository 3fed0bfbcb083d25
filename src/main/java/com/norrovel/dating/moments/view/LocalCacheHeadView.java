/*
 * Shows the current user's cached moments that failed to upload as a list header, and adds newly
 * published moments to it with a simulated upload progress. The (Context, boolean) constructor
 * loads the failed rows through MomentsService. addCache turns a publish event into a bean off the
 * main thread; back on the main thread it stores the bean, prepends it and starts a Timer whose
 * ticks reach the Handler, which advances one shared progress value. uploadingSuccessful and
 * uploadingFailed are called from outside to stop the timer and settle the bean's list entry,
 * database row and bitmap cache.
 */
package com.norrovel.dating.moments.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.event.MomentsPublishEvent;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.adapter.CachedMomentsAdapter;
import com.norrovel.dating.moments.model.MomentsStatusBean;
import com.norrovel.dating.moments.service.MomentsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LocalCacheHeadView extends FrameLayout {
    /**
     * Bundle key that carries the moment id from the timer thread to the Handler.
     */
    private static final String EXTRA_MOMENTS_ID = "extra_moments_id";

    private static final int MSG_PROGRESS = 2;

    @BindViewById
    private ListView lvCachedMoments;
    private MomentsPublishEvent mMomentsPublishEvent;
    private CachedMomentsAdapter adapter;
    /**
     * Picks photoType 9 or 25 when initUI loads rows; it is assigned before initUI runs.
     */
    private boolean isLuxury = false;

    /**
     * initUI replaces this empty list with the query result and hands that list to the adapter.
     */
    private List<MomentsStatusBean> dataList = new ArrayList<>();

    private Timer mTimer;
    /**
     * A single progress value for whichever moment the timer is animating; every start, failure or
     * success resets it to 0.
     */
    private int progress = 0;

    public interface DataCacheListener {
        void onDataCached(MomentsStatusBean statusBean);
    }

    /**
     * Bound to the looper of the thread that constructs the view, so ticks posted from the Timer
     * thread are handled there and can update the adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PROGRESS) {
                String momentsId = msg.getData().getString(EXTRA_MOMENTS_ID);

                MomentsStatusBean statusBean = null;
                // If several beans share the id, the last match wins.
                for (MomentsStatusBean bean : dataList) {
                    if (bean.getId().equals(momentsId)) {
                        statusBean = bean;
                    }
                }

                if (statusBean != null) {
                    // One tick per second: 0, 20, 40, 60, 80 in steps of 20, then 85 and 90, then
                    // 91 up to 98, which is 14 ticks in all. At 98 the timer stops and progress
                    // stays there until success or failure is reported.
                    if (progress < 80) {
                        progress += 20;
                    } else if (progress < 90) {
                        progress += 5;
                    } else if (progress < 98) {
                        progress += 1;
                    }

                    if (progress >= 98)
                        mTimer.cancel();
                    statusBean.setProgress(progress);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    } ;

    public LocalCacheHeadView(@NonNull Context context) {
        this(context, null, 0);
    }

    public LocalCacheHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalCacheHeadView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Requires the (Context, boolean) constructor, because only that path creates the adapter in
     * initUI.
     */
    public void setListener(CachedMomentsAdapter.OnButtonClickListener mListener) {
        adapter.setListener(mListener);
    }

    /**
     * The only constructor that inflates the layout, binds lvCachedMoments and loads data;
     * isLuxury is assigned first so the query uses it.
     */
    public LocalCacheHeadView(@NonNull Context context, boolean isLuxury) {
        this(context, null, 0);
        this.isLuxury = isLuxury;
        LayoutInflater.from(context).inflate(R.layout.head_view_moments_cached, this, true);
        MasonViewUtils.getInstance(context).inject(this, this);
        initUI();
    }

    private void initUI() {

        // Restores only failed uploads of the logged-in user that have the matching photo type.
        dataList = MomentsService.getMomentsStatus(MomentsStatusBean.STATUS_FAILED, isLuxury);
        adapter = new CachedMomentsAdapter(getContext(), dataList);
        lvCachedMoments.setAdapter(adapter);
    }

    /**
     * The event goes into a field before subscribing because saveMoments reads it when the
     * observable runs, not when the observable was created.
     */
    public void addCache(MomentsPublishEvent event, final DataCacheListener mDataCacheListener) {
        mMomentsPublishEvent = event;
        saveObservable.subscribe(new Subscriber<MomentsStatusBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(MomentsStatusBean statusBean) {
                // saveMoments returns null for a missing or empty event, and that result is
                // dropped here without a callback.
                if (statusBean != null) {
                    // Insert, prepend and start all run on the main thread. startUploading
                    // switches a STANDBY bean to PROGRESS in the list, while the inserted row
                    // keeps the status that saveMoments chose.
                    MomentsService.saveMomentsStatus(statusBean);
                    dataList.add(0, statusBean);
                    adapter.notifyDataSetChanged();
                    startUploading(statusBean);

                    if (mDataCacheListener != null)
                        mDataCacheListener.onDataCached(statusBean);
                }
            }
        });
    }

    private MomentsStatusBean saveMoments() {
        MomentsStatusBean momentsStatusBean = null;
        // Nothing is saved when the event has neither text nor a bitmap.
        if (mMomentsPublishEvent == null || (TextUtils.isEmpty(mMomentsPublishEvent.about) && mMomentsPublishEvent.imageBitmap == null)) {
            return null;
        }

        momentsStatusBean = new MomentsStatusBean();
        // PROGRESS only when no listed bean is already uploading, otherwise STANDBY; an empty list
        // counts as free.
        momentsStatusBean.setStatus(canStartUploading() ? MomentsStatusBean.STATUS_PROGRESS : MomentsStatusBean.STATUS_STANDBY);
        momentsStatusBean.setId(mMomentsPublishEvent.momentsId);
        momentsStatusBean.setUserId(App.getUser_2().getUsr_id());
        momentsStatusBean.setType(mMomentsPublishEvent.imageBitmap != null
                ? !TextUtils.isEmpty(mMomentsPublishEvent.about)
                ? MomentsStatusBean.TYPE_ALL
                : MomentsStatusBean.TYPE_PHOTO
                : MomentsStatusBean.TYPE_TEXT);
        momentsStatusBean.setText(mMomentsPublishEvent.about);
        momentsStatusBean.setImageBitmap(mMomentsPublishEvent.imageBitmap);
        momentsStatusBean.setPhotoType(mMomentsPublishEvent.photoType);
        momentsStatusBean.setLuxuryCategory(mMomentsPublishEvent.luxuryCategory);
        momentsStatusBean.setIsLuxuryShow(TextUtils.isEmpty(mMomentsPublishEvent.luxuryCategory) ? true : false);

        // The bitmap is kept in ACache under the moment id; uploadingSuccessful and
        // deleteAmomentAcache remove it with the same key.
        if (mMomentsPublishEvent.imageBitmap != null) {
            ACache mACache = ACache.get(App.getInstance());
            mACache.put(mMomentsPublishEvent.momentsId, mMomentsPublishEvent.imageBitmap);
        }
        return momentsStatusBean;
    }

    /**
     * Created once together with the view. Each subscribe re-runs saveMoments on an io thread and
     * delivers its single result, possibly null, on the main thread.
     */
    private Observable<MomentsStatusBean> saveObservable = Observable.create(new Observable.OnSubscribe<MomentsStatusBean>() {
        @Override
        public void call(Subscriber<? super MomentsStatusBean> subscriber) {
            subscriber.onNext(saveMoments());
            subscriber.onCompleted();
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    /**
     * Returns false as soon as any listed bean is in STATUS_PROGRESS; saveMoments uses this to
     * pick the first status.
     */
    public boolean canStartUploading() {
        boolean canUploading = true;
        for (MomentsStatusBean bean : dataList) {
            if (bean.getStatus() == MomentsStatusBean.STATUS_PROGRESS) {
                canUploading = false;
                break;
            }
        }
        return canUploading;
    }

    public void startUploading(MomentsStatusBean momentsStatusBean) {
        // Restarts the animation from 0 for this moment and cancels any earlier timer, so only one
        // moment animates at a time.
        progress = 0;
        if (momentsStatusBean.getStatus() != MomentsStatusBean.STATUS_PROGRESS) {
            for (MomentsStatusBean bean : dataList) {
                if (bean.getId().equals(momentsStatusBean.getId())) {
                    bean.setStatus(MomentsStatusBean.STATUS_PROGRESS);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }

        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // The first tick comes after 1 ms and then one every 1000 ms, until the Handler cancels at
        // 98 or a result arrives.
        mTimer.scheduleAtFixedRate(new ProgressTimeTask(momentsStatusBean.getId()), 1, 1000);
    }

    private class ProgressTimeTask extends TimerTask {
        private String momentsId;

        public ProgressTimeTask(String momentsId) {
            this.momentsId = momentsId;
        }

        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only posts the id to the Handler and never
            // touches views.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_MOMENTS_ID, momentsId);
            msg.setData(bundle);
            msg.what = MSG_PROGRESS;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Marks the first bean with this id as FAILED, both in the list and in its database row; the
     * bean stays listed, as initUI would restore it.
     */
    public void uploadingFailed(String momentsId) {
        progress = 0;
        if (mTimer != null) {
            mTimer.cancel();
        }

        for (MomentsStatusBean bean : dataList) {
            if (bean.getId().equals(momentsId)) {
                bean.setStatus(MomentsStatusBean.STATUS_FAILED);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        MomentsService.updateMomentsStatus(momentsId, MomentsStatusBean.STATUS_FAILED);
    }

    public void uploadingSuccessful(String momentsId) {
        progress = 0;
        if (mTimer != null) {
            mTimer.cancel();
        }

        MomentsStatusBean statusBean = null;
        // Every bean with this id is marked SUCCESSFUL, but only the last match is removed from
        // the list, the bitmap cache and the database.
        for (MomentsStatusBean bean : dataList) {
            if (bean.getId().equals(momentsId)) {
                statusBean = bean;
                statusBean.setStatus(MomentsStatusBean.STATUS_SUCCESSFUL);
            }
        }

        // An unknown id still stops the timer but changes nothing else.
        if (statusBean != null) {
            dataList.remove(statusBean);
            adapter.notifyDataSetChanged();

            ACache mACache = ACache.get(App.getInstance());
            mACache.remove(statusBean.getId());
            MomentsService.deleteMomentsStatus(statusBean);
        }

    }

    /**
     * Removes only the cached bitmap and the database row; dataList and the adapter are left
     * unchanged.
     */
    public void deleteAmomentAcache(MomentsStatusBean momentsStatusBean) {
        ACache mACache = ACache.get(App.getInstance());
        mACache.remove(momentsStatusBean.getId());

        MomentsService.deleteMomentsStatus(momentsStatusBean);
    }
}
