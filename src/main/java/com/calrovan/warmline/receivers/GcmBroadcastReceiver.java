package com.calrovan.warmline.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.calrovan.warmline.services.GcmMessageHandler;

/**
 * Receives GCM pushes and hands them to GcmMessageHandler under a wake lock, which the handler
 * releases with completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("PUSH", "GCM RECEIVED");
        // Explicitly names GcmMessageHandler of this app as the service to handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmMessageHandler.class.getName());
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
