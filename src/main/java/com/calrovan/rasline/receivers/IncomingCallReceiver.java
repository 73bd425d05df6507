package com.calrovan.rasline.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.calrovan.rasline.services.SinchService;

public class IncomingCallReceiver extends BroadcastReceiver {

    String CUSTOM_ACTION = "com.calrovan.rasline.IncomingCallScreenActivity";
    public static final String CALL_ID = "CALLID";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("Checking", "IncomingCallReceiver");
        // The incoming extra key differs from the one forwarded to the call screen
        String callID = intent.getStringExtra("CALL_ID");

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, so the call
        // screen shows on a sleeping device. It is released once the screen has been started.
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");

        //acquire the lock
        wl.acquire();

        // No component is set, so the call screen is resolved by the custom action string alone.
        Intent myintent = new Intent();
        myintent.setAction(CUSTOM_ACTION);
        myintent.putExtra(CALL_ID, callID);
        // A receiver context has no task, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myintent);
        wl.release();
    }

    @Override
    public IBinder peekService(Context myContext, Intent service) {
        return super.peekService(myContext, service);
    }

    /**
     * True if SinchService is among the running services, matched by its class name.
     */
    private boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SinchService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


}
