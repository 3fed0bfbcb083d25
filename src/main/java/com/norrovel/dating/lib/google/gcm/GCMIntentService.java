/*
 * Handles GCM push traffic on top of the GCM library's IntentService-based base class. The static
 * runIntentInService entry point records the activity class to launch, takes a shared partial wake
 * lock and starts this service, and onDestroy gives the lock back. Registration and unregistration
 * ids go to GCMRegisterUtils. Each message goes to generateNotification, which shows a custom
 * status-bar notification for two notice types while the app is in the background, and calls a
 * restart login for the other types. Bound clients get an AIDL stub whose one call posts a
 * NotificationServiceEvent on the default EventBus.
 */
package com.norrovel.dating.lib.google.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.norrovel.dating.IAppSyncAidlInterface;
import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.event.NotificationServiceEvent;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.StringUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.Calendar;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * These are the values of the "type" extra that get a notification. The same value also
	 * becomes the notification id and the int "type" in the launch bundle, so "3" gives id 3.
	 */
	private static final String NOTICE_TYPE_INTERESTED_IN_YOU = "3";
	private static final String NOTICE_TYPE_SOMEONE_REQUESTS_PRIVATE_ALBUM = "5";
	
	/**
	 * Set on every runIntentInService call before the service starts, so generateNotification
	 * opens whatever class the latest broadcast passed. It is null until the first call.
	 */
	private static Class<?> launchActivityClazz;
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		GCMRegisterUtils.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		GCMRegisterUtils.unregister(context, registrationId);
	}

	/**
	 * The class object serves as the monitor, so these blocks also exclude any static synchronized
	 * code on this class.
	 */
	private static final Object LOCK = GCMIntentService.class;
    /**
     * One wake lock is shared by all calls. It is created lazily on first use and then kept.
     */
    private static PowerManager.WakeLock sWakeLock;

    /**
     * Stores the launch class statically, then holds a partial wake lock and starts this service
     * with the same intent. Every exception is logged here and the lock is let go.
     */
    static void runIntentInService(Context context, Intent intent,Class<?> clazz) {
    	// Written before startService, so the notification built for this same message sees this
    	// class.
    	launchActivityClazz = clazz;
    	try{
	        synchronized (LOCK) {
	            if (sWakeLock == null) {
	                // This is called from a BroadcastReceiver, so use the application context.
	                PowerManager pm = (PowerManager) App.getInstance().getSystemService(
	                        Context.POWER_SERVICE);
	                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
	                        "my_wakelock");
	            }
	        }
	        try {
		        // If an earlier acquire is still held, reference counting is switched off and one
		        // release frees it fully. The acquire below then leaves exactly one hold, however
		        // many earlier acquires were outstanding.
		        if (sWakeLock.isHeld()) {
		            sWakeLock.setReferenceCounted(false);
		            sWakeLock.release();
		        }
	        } catch (Exception e) {
	            Log.e("GCMBaseIntentService", e.getMessage());
			}
	        // Acquired with no timeout; it stays held until onDestroy or the failure branch below
	        // releases it.
	        sWakeLock.acquire();
	        // The incoming broadcast intent itself is redirected to this service, so its action
	        // and extras reach the base class and then onMessage unchanged.
	        intent.setClassName(context, GCMIntentService.class.getName());
	        context.startService(intent);
    	}catch(Exception e){
    		// Any exception from lock setup or startService lands here. The lock is released so
    		// that a service that never started does not keep the device awake.
    		Log.e("GCMBaseIntentService", "Could not start the push service", e);
    		synchronized (LOCK) {
    			if (sWakeLock != null && sWakeLock.isHeld()) {
    				sWakeLock.release();
    			}
    		}
    	}
    }

	@Override
	public void onDestroy() {
		// Releases the shared lock when the service ends. Checking isHeld first keeps a release of
		// an unheld reference-counted lock from throwing.
		synchronized (LOCK) {
			if (sWakeLock != null && sWakeLock.isHeld()) {
				sWakeLock.release();
			}
		}
		super.onDestroy();
	}
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i("GCMBaseIntentService", "Received message. Extras: " + intent.getExtras());
		generateNotification(context, intent);
	}

	/**
	 * Counts of messages deleted on the server are ignored, as are the non-recoverable errors
	 * below.
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	public void onError(Context context, String errorId) {
	}

	/**
	 * Keeps the base class's decision on whether to retry.
	 */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}
	
	/**
	 * Returned to every bound client. getNotifications returns at once and posts the event from a
	 * new thread, so subscribers using POSTING delivery run on that thread, not the binder thread.
	 */
	public  IAppSyncAidlInterface.Stub mBinder =  new IAppSyncAidlInterface.Stub() {
		@Override
		public void getNotifications() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(new NotificationServiceEvent());
				}
			}).start();
		}
	};
    @Override
    public IBinder onBind(final Intent intent) {
        // The base class's binder is discarded; clients always get mBinder.
        super.onBind(intent);
        return mBinder;
    }
	/**
	 * Posts to the status bar notification area when the app is in the
	 * background while a push message is received.
	 * @param intent
	 */
    @SuppressWarnings("deprecation")
	private void generateNotification(Context context, Intent intent) {		
		Log.i("GCMIntentService", "Received the offline message");
		String message = intent.getStringExtra("message");
		
		// A message that StringUtils treats as empty ends handling before any other extra is read.
		if(StringUtils.isEmpty(message)){
			return;
		}
		
		 // With the app in the foreground, nothing is shown and no restart login is made either.
		 if(!App.isApplicationBroughtToBackground()){
		    return;
		}
		String sender = intent.getStringExtra("sender");
		String type = intent.getStringExtra("type");
		String match_id = intent.getStringExtra("match_id");
		
		Log.i("GCMIntentService", "sender:"+sender+",type:"+type+",match_id:"+match_id+",message：" + message);
		
		/*
		 * When user is at 'InitUserProfileActivity', it should not be notified.
		 */
		if(App.getInstance()!=null &&
				App.getInstance().currentActivity()!=null 
				&& App.getInstance().currentActivity().getComponentName().getClassName().contains("InitUserProfileActivity"))
			return;
		
		// Only types "3" and "5" build a notification. Any other type, including a missing one,
		// goes to the restart login in the else branch.
		if (NOTICE_TYPE_INTERESTED_IN_YOU.equals(type) || NOTICE_TYPE_SOMEONE_REQUESTS_PRIVATE_ALBUM.equals(type))
		{
			// Uses the deprecated Notification constructor and public fields, which is what the
			// SuppressWarnings covers.
			Notification mNotification = new Notification(R.drawable.icon_push, ViewUtils.getString(R.string.mason_app_name), System.currentTimeMillis());
			RemoteViews contentView = new RemoteViews(App.getInstance().getPackageName(), R.layout.notification);
			contentView.setImageViewResource(R.id.icon_push, R.drawable.icon_push);
			if (NOTICE_TYPE_INTERESTED_IN_YOU.equals(type))
			{
				contentView.setTextViewText(R.id.message, ViewUtils.getString(R.string.interested_in_you, sender));
			}
			else if (NOTICE_TYPE_SOMEONE_REQUESTS_PRIVATE_ALBUM.equals(type))
			{
				contentView.setTextViewText(R.id.message, sender + " " + ViewUtils.getString(R.string.someone_requests_private_album, sender));
			}
			contentView.setTextViewText(R.id.subject, ViewUtils.getString(R.string.mason_app_name));
			// Hour and minute are joined as plain ints with no padding, so 9 and 5 give "9:5".
			contentView.setTextViewText(R.id.tv_Time, Calendar.getInstance().get(Calendar.HOUR_OF_DAY)+":"+Calendar.getInstance().get(Calendar.MINUTE));
			mNotification.contentView = contentView;
            // set sound
			mNotification.defaults = Notification.DEFAULT_SOUND;
			// ACTION_MAIN is replaced by ACTION_VIEW on the next line. REORDER_TO_FRONT brings an
			// existing instance of the activity forward instead of stacking a new one.
			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		    launchIntent.setAction(Intent.ACTION_VIEW);
		    launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    // The class from the latest runIntentInService call. It is null if that method has not
		    // run in this process.
		    launchIntent.setClass(context, launchActivityClazz);
		    Bundle bundle = new Bundle();
		    bundle.putString("sender", sender);
		    // On this path type is "3" or "5", so it parses to 3 or 5.
		    bundle.putInt("type", Integer.parseInt(type));
		    if(!TextUtils.isEmpty(match_id))
		    	bundle.putString("match_id", match_id);
		    launchIntent.putExtra("bundle_extra", bundle);
		    Random mRandom = new Random();
		    // A random request code makes each PendingIntent distinct. FLAG_UPDATE_CURRENT
		    // therefore does not rewrite the extras of an earlier notification's intent, unless
		    // two random codes happen to match.
		    PendingIntent mPendingIntent = PendingIntent.getActivity(context,mRandom.nextInt(), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    mNotification.contentIntent = mPendingIntent;
		    // Assigning flags replaces any value already there. FLAG_AUTO_CANCEL removes the
		    // notification once it is tapped.
		    mNotification.flags = Notification.FLAG_AUTO_CANCEL; 
		    NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		    // The id is the type, so a new notice of the same type replaces the one shown, while a
		    // type 3 and a type 5 notice can be shown side by side.
		    mNotificationManager.notify(Integer.parseInt(type), mNotification);
		}
		else
		{
			// For every other type, nothing is shown and the client logs in again with the RESTART
			// start type.
			RestClient.login(StartServiceType.TYPE.RESTART.toString());
		}
	}
}
