/*
 * Turns each received broadcast into an activity launch. The call ID is read from the extra
 * "CALL_ID" and passed on under the key "CALLID" in an implicit intent. That intent's action names
 * the incoming-call screen, so the activity is found by action alone.
 */
package com.calrovan.warmline.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calrovan.warmline.services.SinchService;

public class IncomingCallReceiver extends BroadcastReceiver {

    String CUSTOM_ACTION = "com.calrovan.warmline.IncomingCallScreenActivity";
    public static final String CALL_ID = "CALLID";
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("TAG", "RECEIVED");
        String callID;
        callID = intent.getStringExtra("CALL_ID");

        Intent i = new Intent();
        // No component is set, so startActivity throws ActivityNotFoundException if no installed
        // activity handles this action.
        i.setAction(CUSTOM_ACTION);
        i.putExtra("CALLID", callID);
        // A receiver's context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }


    @Override
    public IBinder peekService(Context myContext, Intent service) {
        return super.peekService(myContext, service);
    }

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
