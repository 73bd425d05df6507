/*
 * On any broadcast, sets a repeating wakeup alarm that fires MyStartServiceReceiver, which starts
 * SinchService, so that service keeps being started over time.
 */
package com.calrovan.rasline.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class MyScheduleReceiver extends BroadcastReceiver {


    /**
     * 1000 * 3 = 3000 ms between alarms, but with an inexact alarm the system may shift and batch
     * deliveries.
     */
    private static final long REPEAT_TIME = 1000 * 3;

    @Override
    public void onReceive(Context context, Intent intent) {

        AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, MyStartServiceReceiver.class);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
        // broadcast, so a second run resets the alarm instead of adding another.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar cal = Calendar.getInstance();
        // Start 3 seconds from now
        cal.add(Calendar.SECOND, 3);
        // InexactRepeating allows Android to optimize the energy consumption
        service.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                REPEAT_TIME, pending);

    }
}
