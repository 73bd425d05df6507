/*
 * Starts BootService each time this receiver gets a broadcast, whatever its action, and then logs
 * that the service was started.
 */
package com.calrovan.rasline.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calrovan.rasline.services.BootService;

public class BootReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, BootService.class);

        context.startService(service);
        Log.i("TAG", "SERVICE STARTED");
    }
}
