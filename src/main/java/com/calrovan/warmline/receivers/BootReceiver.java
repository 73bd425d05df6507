/*
 * Starts BootService every time this receiver gets a broadcast, without checking the intent's
 * action, then logs that the service was started.
 */
package com.calrovan.warmline.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calrovan.warmline.services.BootService;

public class BootReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent pushIntent = new Intent(context, BootService.class);
        context.startService(pushIntent);

        Log.i("TAG", "SERVICE STARTED");

    }
}
