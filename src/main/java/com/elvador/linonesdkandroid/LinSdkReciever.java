/*
 * Each broadcast starts LinSdkService with the call source set to "system". It then schedules a
 * broadcast of the LinOneBanner.keyLinSdkReciever action ten minutes ahead, on a wake-up real-time
 * alarm.
 */
package com.elvador.linonesdkandroid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LinSdkReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startLinSDKService = new Intent(context, LinSdkService.class);
        startLinSDKService.putExtra(Constants.INTENT_KEYS_CALL_SOURCE, Constants.CALLADSOURCESYSTEM);
        context.startService(startLinSDKService);

        LinOnePref linOnepref = new LinOnePref(context);
        // The next alarm time is saved first and read back below, so the stored value is always
        // the time the alarm is set for.
        linOnepref.setLinRecieverLastTime(System.currentTimeMillis() + Constants.CALLAFTERTENMINUTES);

        Intent ints = new Intent();
        ints.setAction(LinOneBanner.keyLinSdkReciever);
        // Request code 0 with the same action yields an equal PendingIntent, so each set replaces
        // the alarm scheduled before it rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, ints, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, linOnepref.getLinRecieverLastTime(), pendingIntent);
    }
}
