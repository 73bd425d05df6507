/*
 * Handles pushes delivered through GcmBroadcastReceiver, one intent at a time on the IntentService
 * worker thread. The last word of the title picks the action: Message and Notification post a
 * notification, Call hands the payload to SinchService through a binding, Reload sends a
 * broadcast, and Start opens the app's launch activity. Each path ends with completeWakefulIntent
 * to release the wake lock the receiver took. For calls, that happens later, in
 * onServiceConnected. The fields title, message and intent are shared between onHandleIntent and
 * the connection callback, so they hold whichever push was handled or connected last.
 */
package com.calrovan.rasline.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calrovan.rasline.ContactsDetailsActivity;
import com.calrovan.warmline.NotificationViewActivity;
import com.calrovan.rasline.R;
import com.calrovan.rasline.helper.DatabaseHandler;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.models.User;
import com.calrovan.rasline.receivers.GcmBroadcastReceiver;

public class GcmMessageHandler extends IntentService implements ServiceConnection {
    String message;
    /**
     * Used only to read the stored identifier when a call push starts the Sinch client.
     */
    private SharedPreferencesManager spm;
    private Intent intent;
    String title;

    /**
     * Binder of SinchService, cast in onServiceConnected and set to null when that service
     * disconnects.
     */
    private SinchService.SinchServiceInterface mSinchServiceInterface;

    public GcmMessageHandler() {
        super("GcmMessageHandler");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built here so the Message branch can look contacts up by id; onCreate runs before any
        // onHandleIntent.
        db = new DatabaseHandler(getApplicationContext());
        spm = new SharedPreferencesManager(this);
    }

    private Handler handler;

    private Intent broadcastIntent = new Intent("com.calrovan.rasline.ContactFragment");
    private LocalBroadcastManager broadcaster;
    public static final String CALL_ID = "CALLID";

    private Notification n;
    private DatabaseHandler db;

    String CUSTOM_ACTION = "com.calrovan.rasline.IncomingCallScreenActivity";

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("PUSH", "ONHANDLEINTENT");
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        User u;

        Bundle extras = intent.getExtras();
        if (extras == null) {
            GcmBroadcastReceiver.completeWakefulIntent(intent);
            return;
        }
        Log.i("EXTRAS",extras.toString());
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        gcm.getMessageType(intent);
        String identifier;
        title = extras.getString("title");
        message = extras.getString("message");
        // Both keys must be present; a push missing either one is dropped after its wake lock is
        // released.
        if (title == null || message == null) {
            GcmBroadcastReceiver.completeWakefulIntent(intent);
            return;
        }

        // The title carries the identifier as first word and the push type as last word
        String[] splited = title.split(" ");
        // Example: the title "42 New Message" gives identifier "42" and type "Message". A one-word
        // title such as "Reload" makes both of them that same word.
        int size = splited.length;
        // split drops trailing empty strings, so a title made only of spaces yields no words at
        // all.
        if (size == 0) {
            GcmBroadcastReceiver.completeWakefulIntent(intent);
            return;
        }
        identifier = splited[0];

        String titleType = splited[size - 1];
        Log.i("IDENTIFIER", identifier);
        Log.i("TITLETYPE", titleType);
        Log.i("MESSAGE", message);

        // The type match is exact and case-sensitive, so "message" falls through to the final
        // else.
        if (titleType.equals("Message")) {
            v.vibrate(500);

            int contactId;
            try {
                // For this type the first word must be a numeric contact id; anything else drops
                // the push without a notification.
                contactId = Integer.parseInt(identifier);
            } catch (NumberFormatException e) {
                GcmBroadcastReceiver.completeWakefulIntent(intent);
                return;
            }
            u = db.getContactByID(contactId);
            if (u == null) {
                GcmBroadcastReceiver.completeWakefulIntent(intent);
                return;
            }
            Intent intentCalled = new Intent(this, ContactsDetailsActivity.class);
            // The contact travels to the detail screen as an intent extra.
            intentCalled.putExtra("KEY_USER", u);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so a tap opens the contact from the newest message.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intentCalled, PendingIntent.FLAG_UPDATE_CURRENT);


            n = new NotificationCompat.Builder(getApplicationContext())
                    .setContentTitle(u.getFullName())
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true).setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI).build();

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Id 0 is also used by the Notification branch, so each new notification replaces the
            // one already shown.
            notificationManager.notify(0, n);

            GcmBroadcastReceiver.completeWakefulIntent(intent);


        } else if (titleType.equals("Notification")) {

            v.vibrate(500);

            Intent intentCalled = new Intent(this, NotificationViewActivity.class);
            // For this type, the first word of the title is passed on and shown as the
            // notification title.
            intentCalled.putExtra("key_notification_title", identifier);
            intentCalled.putExtra("key_notification_message", message);

            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intentCalled, PendingIntent.FLAG_UPDATE_CURRENT);

            n = new NotificationCompat.Builder(getApplicationContext())
                    .setContentTitle(identifier)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true).setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI).build();

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(0, n);
            GcmBroadcastReceiver.completeWakefulIntent(intent);

        }  else if (titleType.equals("Call")) {
            // The intent goes with its own binding until the Sinch service is bound. For calls,
            // the wake lock is released in onServiceConnected, which also clears the stored intent.
            connectToService(intent);

        } else if(titleType.equals("Reload")){
            Log.i("RELOAD", "RELOAD");

            // Broadcast carrying only an action and reload=true; any receiver registered for that
            // action gets it.
            Intent reloadIntent = new Intent();
            reloadIntent.setAction("com.calrovan.rasline.receivers.ReloadReceiver");
            reloadIntent.putExtra("reload", true);
            sendBroadcast(reloadIntent);
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        } else if(titleType.equals("Start")){
            // Launch intent for this app's own package.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.calrovan.rasline");
            startActivity(launchIntent) ;
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        } else {
            // An unknown type is dropped, and its wake lock released.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Each call push binds its own connection, which hands its push to onServiceConnected and
     * then unbinds, so a second push neither overwrites the first nor waits for a callback that a
     * repeated bind of one connection never gives.
     */
    private void connectToService(final Intent intent) {
        getApplicationContext().bindService(new Intent(this, SinchService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // Stores this binding's push just before the shared handler reads it, so the
                // handler works on the push that started this binding.
                GcmMessageHandler.this.intent = intent;
                GcmMessageHandler.this.onServiceConnected(componentName, iBinder);
                // Unbinding right after the hand-off limits each connection to a single use.
                getApplicationContext().unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                GcmMessageHandler.this.onServiceDisconnected(componentName);
            }
        }, BIND_AUTO_CREATE);
        Log.i("PUSH", "CONNECT TO SERVICE");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i("PUSH", "ONSERVICECONNECTED");

        // Acts only on a connection to SinchService; other components are ignored.
        if (SinchService.class.getName().equals(name.getClassName())) {
            if(intent==null){
                Log.i("PUSH", "INTENT IS NULL");
            }else{
                Bundle extras = intent.getExtras();
                Log.i("EXTRAS",extras.toString());
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
                gcm.getMessageType(intent);

                // Overwrites the shared fields with the values of the call push; message is the
                // payload sent on to the service.
                title = extras.getString("title");
                message = extras.getString("message");

                mSinchServiceInterface = (SinchService.SinchServiceInterface) service;
                if (mSinchServiceInterface != null) {
                    // Starts the client under the identifier saved in preferences, then hands the
                    // push text to the service.
                    mSinchServiceInterface.startClient(spm.getString(PreferenceTags.IDENTIFIER));
                    mSinchServiceInterface.relayRemotePushNotificationPayload(message);

                    Log.i("MESSAGE", message);
                    Log.i("PUSH", "RECEIVED");

                }
                // Releases the wake lock for this call push and clears the field, so the next
                // connection only relays the push it sets itself.
                GcmBroadcastReceiver.completeWakefulIntent(intent);
                intent = null;
            }

        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (SinchService.class.getName().equals(name.getClassName())) {
            // Clears the binder so none is kept after the service connection is lost.
            mSinchServiceInterface = null;
            Log.i("PUSH", "ONSERVICEDISCONNECTED");
        }
    }

}
