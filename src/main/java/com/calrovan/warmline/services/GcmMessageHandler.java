/*
 * Handles push messages on the IntentService worker thread. The trimmed title is split on spaces:
 * the first word is an identifier and the last word picks the action, which can be a contact
 * message notification, a general notification, a call, a contact reload broadcast or an app
 * launch. Every path ends by releasing the wakeful broadcast's wake lock, except Call. A call push
 * is handed through a new binding to SinchService, and onServiceConnected releases that push's
 * wake lock after relaying its payload. The intent, title, message and mSinchServiceInterface
 * fields are shared between onHandleIntent and the binding callbacks.
 */
package com.calrovan.warmline.services;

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
import com.calrovan.warmline.ContactsDetailsActivity;
import com.calrovan.warmline.NotificationViewActivity;
import com.calrovan.warmline.R;
import com.calrovan.warmline.helper.DatabaseHandler;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.models.User;
import com.calrovan.warmline.receivers.GcmBroadcastReceiver;

public class GcmMessageHandler extends IntentService implements ServiceConnection {

    public static final String CALL_ID = "CALLID";
    /**
     * Set from the binder in onServiceConnected and cleared in onServiceDisconnected.
     */
    private SinchService.SinchServiceInterface mSinchServiceInterface;
    String message;
    String title;
    private Intent broadcastIntent = new Intent("com.calrovan.warmline.ContactFragment");
    private LocalBroadcastManager broadcaster;
    private DatabaseHandler db;
    private Notification n;
    private Handler handler;
    private SharedPreferencesManager spm;
    /**
     * The call push waiting to be relayed. It is set just before onServiceConnected runs and
     * cleared once its wake lock has been released.
     */
    private Intent intent;

    public GcmMessageHandler() {
        super("GcmMessageHandler");
    }

    String CUSTOM_ACTION = "com.calrovan.warmline.IncomingCallScreenActivity";


    /**
     * Runs once for each service instance, before any intent is handled, so db and spm are ready
     * for both the Message path and the binding callbacks.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        db = new DatabaseHandler(getApplicationContext());
        spm = new SharedPreferencesManager(this);

    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        Log.i("PUSH", "ONHANDLEINTENT");
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        Bundle extras = intent.getExtras();
        // A push with no extras has nothing to dispatch, so only its wake lock is released.
        if (extras == null) {
            Log.w("PUSH", "NO EXTRAS");
            GcmBroadcastReceiver.completeWakefulIntent(intent);
            return;
        }
        Log.i("EXTRAS", extras.toString());
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        gcm.getMessageType(intent);

        title = extras.getString("title");
        message = extras.getString("message");

        // A missing or blank title cannot be split into an identifier and a type, so the push is
        // dropped.
        if (title == null || title.trim().isEmpty()) {
            Log.w("PUSH", "NO TITLE");
            GcmBroadcastReceiver.completeWakefulIntent(intent);
            return;
        }

        // For example, "42 Message" gives identifier "42" and type "Message". A one-word title
        // such as "Start" makes that word both the identifier and the type. Trimming first keeps
        // both the first and the last token non-empty.
        String[] splited = title.trim().split(" ");

        int size = splited.length;

        String identifier = splited[0];
        String titleType = splited[size - 1];

        Log.i("IDENTIFIER", identifier);
        Log.i("TITLETYPE", titleType);
        Log.i("MESSAGE", String.valueOf(message));

        if (titleType.equals("Message")) {

            // Vibrates for 500 milliseconds.
            v.vibrate(500);

            User user = null;
            try {
                // A non-numeric identifier leaves user null, which the check below treats the same
                // as a lookup that finds no contact.
                user = db.getContactByID(Integer.parseInt(identifier));
            } catch (NumberFormatException e) {
                Log.w("PUSH", "INVALID IDENTIFIER");
            }

            if (user == null) {
                GcmBroadcastReceiver.completeWakefulIntent(intent);
                return;
            }

            Intent intentCalled = new Intent(this, ContactsDetailsActivity.class);
            intentCalled.putExtra("KEY_USER", user);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, replacing its
            // extras with the newest user. The Notification branch uses the same request code but
            // a different target activity.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intentCalled, PendingIntent.FLAG_UPDATE_CURRENT);
            n = new NotificationCompat.Builder(getApplicationContext())
                    .setContentTitle(user.getFullName())
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .build();
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Notification ID 0 is shared with the Notification branch, so each new Message or
            // Notification push replaces whichever notification is showing.
            notificationManager.notify(0, n);

            GcmBroadcastReceiver.completeWakefulIntent(intent);

        } else if (titleType.equals("Notification")) {
            v.vibrate(500);

            Intent intentCalled = new Intent(this, NotificationViewActivity.class);
            // Here the identifier is the first word of the title, shown as the notification's
            // title rather than looked up as a contact.
            intentCalled.putExtra("key_notification_title", identifier);
            intentCalled.putExtra("key_notification_message", message);

            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intentCalled, PendingIntent.FLAG_UPDATE_CURRENT);
            n = new NotificationCompat.Builder(getApplicationContext())
                    .setContentTitle(identifier)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .build();
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(0, n);

            GcmBroadcastReceiver.completeWakefulIntent(intent);

        } else if (titleType.equals("Call")) {

            // The intent goes with its own binding so onServiceConnected can read it and release
            // its wake lock. Completion is deferred until the bind succeeds.
            connectToService(intent);

        } else if (titleType.equals("Reload")) {



            Log.i("RELOAD","RELOAD");
            Intent reloadIntent = new Intent();
            // Sent with sendBroadcast, so it goes system-wide, not through LocalBroadcastManager.
            // The extra "reload" is always true.
            reloadIntent.setAction("com.calrovan.warmline.receivers.ReloadReceiver");
            reloadIntent.putExtra("reload",true);
            sendBroadcast(reloadIntent);
            GcmBroadcastReceiver.completeWakefulIntent(intent);



        }else if (titleType.equals("Start")){

            // Builds the launch intent for this app's own package, which opens the app in response
            // to the push.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(
                    "com.calrovan.warmline");
            startActivity(launchIntent);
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
        // Binding through the application context keeps the binding from being tied to this
        // IntentService, which stops once its queue is empty.
        getApplicationContext().bindService(new Intent(this, SinchService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The push is stored in the shared field just before delegating. Both calls run
                // one after another in the same callback, so the field holds this push when the
                // shared handler reads it.
                GcmMessageHandler.this.intent = intent;
                GcmMessageHandler.this.onServiceConnected(componentName, iBinder);
                // Only this push's connection is unbound. Other pending call pushes keep their own
                // bindings.
                getApplicationContext().unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                GcmMessageHandler.this.onServiceDisconnected(componentName);
            }
        }, BIND_AUTO_CREATE);
        Log.i("PUSH", "CONNECT TO SERVICE");

    }

    /**
     * Relays a call push to SinchService. The push's title and message are re-read from the stored
     * intent. The client is then started with the stored IDENTIFIER preference before the message
     * payload is relayed to it.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        Log.i("PUSH", "ONSERVICECONNECTED");
        // Only a SinchService binding is acted on. Any other component is ignored, and no wake
        // lock is released for it.
        if (SinchService.class.getName().equals(componentName.getClassName())) {



            // If the field is already null, there is no push to relay or release, so the call only
            // logs.
            if (intent == null) {
                Log.i("PUSH", "INTENT IS NULL");
            } else {

                Bundle extras = intent.getExtras();
                if (extras == null || extras.getString("title") == null) {
                    Log.w("PUSH", "NO EXTRAS");
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                    intent = null;
                    return;
                }
                Log.i("EXTRAS", extras.toString());
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

                gcm.getMessageType(intent);

                title = extras.getString("title");
                message = extras.getString("message");

                // The binder SinchService returns is expected to implement SinchServiceInterface.
                // A null binder skips the relay but still releases the wake lock below.
                mSinchServiceInterface = (SinchService.SinchServiceInterface) iBinder;

                if (mSinchServiceInterface != null) {
                    mSinchServiceInterface.startClient(spm.getString(PreferenceTags.IDENTIFIER));
                    mSinchServiceInterface.relayRemotePushNotificationPayload(message);
                    Log.i("MESSAGE", String.valueOf(message));
                    Log.i("PUSH", "RECEIVED");
                }

                GcmBroadcastReceiver.completeWakefulIntent(intent);
                // Cleared so a later callback without a new push logs "INTENT IS NULL" instead of
                // relaying or releasing this push a second time.
                intent = null;
            }

        }

    }

    /**
     * Drops the interface when SinchService's binding is lost. Call pushes that arrive later get a
     * new binding through connectToService.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        if (SinchService.class.getName().equals(componentName.getClassName())) {
            mSinchServiceInterface = null;
            Log.i("PUSH", "ONSERVICEDISCONNECTED");
        }

    }
}
