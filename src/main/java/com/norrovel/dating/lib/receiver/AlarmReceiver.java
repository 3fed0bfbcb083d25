/*
 * Starts UpdateNoticeService on any broadcast it receives; that service schedules the alarm that
 * targets this receiver, so the two form a repeating poll.
 */
package com.norrovel.dating.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrovel.dating.lib.service.UpdateNoticeService;

public class AlarmReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, UpdateNoticeService.class);
        context.startService(i);
    }
}
