/*
 * Forwards each received push broadcast to GCMIntentService, passing the page class registered
 * under "Main" as the activity that notifications open, then marks the broadcast result OK.
 */
package com.norrovel.dating.lib.google.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrovel.dating.lib.corepage.CorePageManager;

public class GCMBroadcastReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			
			Class<?> mainPageClazz = CorePageManager.getInstance().getPageByName("Main");
		    GCMIntentService.runIntentInService(context,intent,mainPageClazz);
		    setResult(Activity.RESULT_OK, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
