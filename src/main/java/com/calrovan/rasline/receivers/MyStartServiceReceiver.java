/*
 * Starts SinchService each time the alarm set by MyScheduleReceiver fires; on a service that is
 * already running, startService only delivers another start command.
 */
package com.calrovan.rasline.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrovan.rasline.services.SinchService;

public class MyStartServiceReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {


        Intent service = new Intent(context, SinchService.class);
        context.startService(service);
    }

}
