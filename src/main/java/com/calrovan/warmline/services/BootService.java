package com.calrovan.warmline.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/**
 * Started by BootReceiver after the device boots: starts SinchService, which starts the client
 * for the stored identifier. Stops itself once the intent is handled.
 */
public class BootService extends IntentService {

    public BootService() {
        super("BootService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        startService(new Intent(this, SinchService.class));
        Log.i("TAG", "SINCH SERVICE STARTED AFTER BOOT");
    }
}
