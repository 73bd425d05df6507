package com.calrovan.rasline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calrovan.rasline.adapters.MsgAdapter;
import com.calrovan.warmline.helper.ConstantMethods;
import com.calrovan.rasline.helper.DatabaseHandler;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.helper.URLs;
import com.calrovan.warmline.jsonTags.GCM_MESSAGING_JSON;
import com.calrovan.warmline.libs.VolleySingleton;
import com.calrovan.warmline.media.AudioPlayer;
import com.calrovan.warmline.models.Msg;
import com.calrovan.warmline.models.User;
import com.calrovan.rasline.receivers.NetworkChangeReceiver;
import com.calrovan.rasline.services.MessageWebRecordService;
import com.calrovan.warmline.services.MessageWebRecordUpdateService;
import com.calrovan.rasline.services.SinchMessagingService;
import com.calrovan.rasline.services.SinchService;
import com.sinch.android.rtc.ErrorType;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.messaging.Message;
import com.sinch.android.rtc.messaging.MessageClient;
import com.sinch.android.rtc.messaging.MessageClientListener;
import com.sinch.android.rtc.messaging.MessageDeliveryInfo;
import com.sinch.android.rtc.messaging.MessageFailureInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contact details page. You can see conversation with them and make a call here.
 */
public class ContactsDetailsActivity extends AppCompatActivity {

    public static final String KEY_USER = "key_user";
    public static final String KEY_IDENTIFIER = "key_identifier";
    public static final String KEY_MESSAGE_RECORD = "key_message_record";
    public static final String KEY_MESSAGE_RECORD_UPDATE = "key_message_record_update";
    private RecyclerView messagesList;
    private LinearLayoutManager layoutManager;
    private User user;
    private EditText messageBodyField;
    private String messageBody;
    private boolean messageDelivered, pushDelivered, messageSendingFailed;
    private Toolbar toolbar;
    private SinchMessagingService.SinchMessagingServiceInterface mSinchMessagingServiceInterface;
    private SinchService.SinchServiceInterface mSinchServiceInterface;
    private Button sendButton;
    private ProgressBar progressBar;
    private LinearLayout progressBarLL;
    private AudioPlayer mAudioPlayer;
    private DatabaseHandler db;
    private List<Msg> msgList;
    private MsgAdapter adapter;
    private ArrayList<User> userList;
    private CallConnection callConnection;
    private MessageConnection messageConnection;
    /**
     * One listener instance is kept in a field so that onPause can remove the same object that
     * onServiceConnected registered.
     */
    private MessageClientListener messageClientListener = new MyMessageClientListener();

    /**
     * When this activity opens, messaging service starts.
     * This is because you should be able to receive messages.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A new MessageConnection is bound on every resume and released in onPause, so listening
        // for messages is tied to this screen being in the foreground.
        initMessagingService();
    }

    /**
     * When this activity is paused, messaging service stops.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Order: remove the listener, stop listening, then release the binding made in onResume.
        // The interface is still null when the bind has not connected yet.
        if (mSinchMessagingServiceInterface != null) {
            mSinchMessagingServiceInterface.removeMessageClientListener(messageClientListener);
            mSinchMessagingServiceInterface.stopListening();
        }
        // The binding was made through the application context, so it is released through the same
        // context with the same ServiceConnection object.
        getApplicationContext().unbindService(messageConnection);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        mAudioPlayer = new AudioPlayer(this);
        // The user is read from the extra named by the literal "KEY_USER", not the KEY_USER
        // constant, whose value is "key_user". The notification intent below uses the same
        // literal, so both must match it.
        user = (User) getIntent().getSerializableExtra("KEY_USER");
        setUpToolbar();
        // initialiseAllViews must run before initCallService. Both service connections read spm,
        // which is only assigned there.
        initialiseAllViews();
        initCallService();
        mAudioPlayer = new AudioPlayer(this);
        // With no user, msgList and adapter stay unset, and the message callbacks below call
        // adapter.addMessage.
        if (user != null) {
            setListView();
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageBody = messageBodyField.getText().toString();
                // Empty input is ignored, and so is a tap before the messaging service has
                // connected. After a send, all three flags are cleared, so Up will not close the
                // screen until the message is delivered, its push is sent, or sending fails.
                if (!messageBody.isEmpty() && mSinchMessagingServiceInterface != null) {
                    mSinchMessagingServiceInterface.sendMessage(user.getIdentifier(), messageBody);
                    messageBodyField.setText("");
                    messageDelivered = false;
                    pushDelivered = false;
                    messageSendingFailed = false;
                }
            }
        });
    }

    /**
     * Messaging service interface.
     */
    private class MessageConnection implements ServiceConnection, SinchMessagingService.StartFailedListener {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Only the messaging service's binder is cast. A connection to any other component is
            // ignored.
            if (SinchMessagingService.class.getName().equals(componentName.getClassName())) {
                Log.i("SERVICE", "MESSAGING SERVICE CONNECTED");
                mSinchMessagingServiceInterface = (SinchMessagingService.SinchMessagingServiceInterface) iBinder;
                // The client is started with this device's stored identifier and the listener is
                // registered. Listening only begins later, in onStarted.
                mSinchMessagingServiceInterface.startClient(spm.getString(PreferenceTags.IDENTIFIER));
                mSinchMessagingServiceInterface.addMessageClientListener(messageClientListener);
                mSinchMessagingServiceInterface.setStartListener(this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (SinchMessagingService.class.getName().equals(componentName.getClassName())) {
                Log.i("SERVICE", "MESSAGING SERVICE DISCONNECTED");
                mSinchMessagingServiceInterface = null;
            }
        }

        /**
         * Nothing is done on failure, so startListening is never called for this binding if the
         * client does not start.
         */
        @Override
        public void onStartFailed(SinchError error) {
        }

        @Override
        public void onStarted() {
            mSinchMessagingServiceInterface.startListening();
        }
    }

    private void initMessagingService() {
        messageConnection = new MessageConnection();
        getApplicationContext().bindService(new Intent(this, SinchMessagingService.class), messageConnection, BIND_AUTO_CREATE);
    }

    /**
     * Calling service interface.
     */
    private class CallConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Only the call service's binder is cast. It is started with the same stored
            // identifier as the messaging client.
            if (SinchService.class.getName().equals(componentName.getClassName())) {
                mSinchServiceInterface = (SinchService.SinchServiceInterface) iBinder;
                mSinchServiceInterface.startClient(spm.getString(PreferenceTags.IDENTIFIER));
                Log.i("SERVICE", "CALL SERVICE CONNECTED");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (SinchService.class.getName().equals(componentName.getClassName())) {
                Log.i("SERVICE", "MESSAGING SERVICE DISCONNECTED");
                mSinchServiceInterface = null;
            }
        }
    }

    private void initCallService() {
        callConnection = new CallConnection();
        getApplicationContext().bindService(new Intent(getApplicationContext(), SinchService.class), callConnection, BIND_AUTO_CREATE);
    }

    /**
     * Loads the stored conversation with this user. It needs db from initialiseAllViews and a
     * non-null user.
     */
    private void setListView() {
        /**
         * Getting message list
         */
        msgList = db.getMessagesByReceiverIdentifier(user.getIdentifier());
        adapter = new MsgAdapter(getApplicationContext(), msgList);
        messagesList.setAdapter(adapter);
        Log.i("MESSAGE_LIST", String.valueOf(msgList.size()));
    }

    /**
     * Assigned in initialiseAllViews and read by both service connections and every message
     * callback.
     */
    SharedPreferencesManager spm;

    /**
     * Initialise all views.
     */
    private void initialiseAllViews() {
        spm = new SharedPreferencesManager(this);
        Log.i("IDENTIFIER", spm.getString(PreferenceTags.IDENTIFIER));
        db = new DatabaseHandler(this);
        messageBodyField = (EditText) findViewById(R.id.messageBodyField);
        sendButton = (Button) findViewById(R.id.sendButton);
        messagesList = (RecyclerView) findViewById(R.id.listMessages);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        // Items stack from the bottom, so the newest message is shown last and the list opens at
        // the end of the conversation.
        layoutManager.setStackFromEnd(true);
        messagesList.setLayoutManager(layoutManager);
        progressBarLL = (LinearLayout) findViewById(R.id.progressBarLL);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Both flags start true so Up can close the screen before anything is sent.
        // messageSendingFailed starts false.
        messageDelivered = true;
        pushDelivered = true;
    }

    /**
     * Setting up toolbar. It also sets title to user full name.
     */
    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(user.getFullName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contacts_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes only if the last sent message was delivered, its push was sent, or
                // sending failed. While none of these holds, the screen stays open.
                if (messageDelivered) {
                    finish();
                } else if (pushDelivered) {
                    finish();
                } else if (messageSendingFailed) {
                    finish();
                }
                break;
            case R.id.menu_call:
                call();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When call button is pressed, you make a call to selected user.
     * Before calling, it checks if you have internet connection.
     */
    private void call() {

        // isConnected is a static flag on NetworkChangeReceiver. When it is false, nothing is
        // written to the database and only a dialog is shown.
        if (NetworkChangeReceiver.isConnected) {

            /*
             * After making this call, you want to change this user to see that user is at calls list(calls tab).
             * To do it, you need to set IOContact in db to 1, as it means user is both in calls tab and contact tab.
             * Then you also need to set time in DB which will show when you call this user, so you could sort it by
             * time to see which you recently have called.
             */
            db.setIOContactFlag(user, 1);
            db.setTimeInDB(user, ConstantMethods.getCurrentTime());

            /*
             * Here you just load the currently called user from the database and insert it to calls list.
             */
            User userFromDB = db.getContactByID(Integer.parseInt(user.getIdentifier()));
            // The contact is re-read after both updates above and then added to calls. The lookup
            // uses Integer.parseInt, so the identifier must be a decimal integer string such as
            // "42", or a NumberFormatException is thrown.
            db.addUserToCalls(userFromDB);

            /*
             * Call info.
             */
            String fullName = spm.getString(PreferenceTags.KEY_FULLNAME);
            // The call ID from callUser is handed to the call screen. The extra names below are
            // the keys that screen receives.
            Call call = mSinchServiceInterface.callUser(user.getIdentifier());
            String callId = call.getCallId();
            String receiverID = user.getIdentifier();
            String receiverName = user.getFullName();
            /*
             * Opening activity where you can see the call.
             */
            Intent callScreen = new Intent(ContactsDetailsActivity.this, CallScreenActivity.class);
            callScreen.putExtra("CALL_ID", callId);
            callScreen.putExtra("RECEIVER_ID", receiverID);
            callScreen.putExtra("KEY_FULL_NAME", fullName);
            callScreen.putExtra("KEY_RECEIVER_FULL_NAME", receiverName);
            startActivity(callScreen);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ContactsDetailsActivity.this, R.style.AppCompatAlertDialogStyle);
            builder.setMessage("Couldn't place call. Make sure phone has internet connection and try again.")
                    .setCancelable(true)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the call service binding made in onCreate, through the same context.
        getApplicationContext().unbindService(callConnection);
    }

    private class MyMessageClientListener implements MessageClientListener {
        /**
         * Called when a new message was received by the current user. This is
         * the place where the client receives incoming messages.
         *
         * @param messageClient {@link MessageClient} associated with this event
         * @param message       New incoming message
         */
        @Override
        public void onIncomingMessage(MessageClient messageClient, Message message) {

            // A message from the contact whose conversation is open is added to the visible list.
            // Any other message is stored, and it is shown as a notification only if its sender is
            // a saved contact.
            if (message.getSenderId().equals(user.getIdentifier())) {
                mAudioPlayer.playMessagingTone();
                Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrates for 500 ms.
                v.vibrate(500);
                /**
                 * New object of Msg. This object will represent a new message received by the current user.
                 */
                Msg msg = new Msg();

                /**
                 * Setting the message ID.
                 * Note: We add "spm.getString(PreferenceTags.IDENTIFIER)" with message ID, because IDs are unique only for each user.
                 */
                msg.setMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());

                /**
                 * Setting the message sender, which is the current user. We are getting this information from the "spm.getString(PreferenceTags.IDENTIFIER)".
                 */
                msg.setSenderIdentifier(spm.getString(PreferenceTags.IDENTIFIER));

                /**
                 * Setting the message receiver, which is the remote. We are getting this information from the constant "user.getIdentifer"
                 */
                msg.setReceiverIdentifier(user.getIdentifier());

                /**
                 * Setting the message send time which is current time at this device.
                 */
                msg.setSendTime(ConstantMethods.getCurrentTime());

                /**
                 * Setting the message body, which is the actual text (String) message.
                 */
                msg.setMessageBody(message.getTextBody());

                /**
                 * Setting message delivery status.
                 * Note: As this message is received, so there is no status. We mark it as received
                 */
                msg.setDeliverStatus("Received");

                /**
                 * Setting message delivered time.
                 * Note: As this message is received, the message delivered time will not be used in this case. We leave an empty string.
                 */
                msg.setDeliveredTime("");

                // Direction 0 marks an incoming message; onMessageSent uses 1 for outgoing.
                msg.setDirection(MsgAdapter.DIRECTION_INCOMING);

                /**
                 * Inserting the message to the database.
                 */
                db.addMessage(msg);
                db.setMessageDirection(msg, MsgAdapter.DIRECTION_INCOMING);

                // Runs only when checkMByID returns true. The user is then saved with message
                // direction 1.
                if (db.checkMByID(Integer.valueOf(user.getIdentifier()))) {
                    user.setMessageDirection(1);
                    db.addUserToM(user);
                }

                /**
                 * Now we fetch the message from database using the message ID. This will configure the fetched message with appropriate SEND or RECEIVED type tag, and also tell from which user it is coming.
                 */
                Msg msgFromDB = db.getMessageByMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());

                /**
                 * Adding the fetched message into the adapter list.
                 */
                adapter.addMessage(msgFromDB);

                /**
                 * Adapter for the message list view.
                 */
                messagesList.setAdapter(adapter);
                // Tells other parts of the app that this conversation changed, passing the user as
                // an extra.
                Intent intent = new Intent();
                intent.setAction("com.calrovan.rasline.receivers.EVENT_RECEIVER");
                intent.putExtra("KEY_USER", user);
                sendBroadcast(intent);
            } else {
                //when you get new message from other guy
                mAudioPlayer.playMessagingTone();
                Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(500);
                /**
                 * New object of Msg. This object will represent a new message received by the current user.
                 */
                Msg msg = new Msg();

                /**
                 * Setting the message ID.
                 * Note: We add "spm.getString(PreferenceTags.IDENTIFIER)" with message ID, because IDs are unique only for each user.
                 */
                msg.setMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());

                /**
                 * Setting the message sender, which is the current user. We are getting this information from the "spm.getString(PreferenceTags.IDENTIFIER)".
                 */
                msg.setSenderIdentifier(spm.getString(PreferenceTags.IDENTIFIER));

                /**
                 * Setting the message receiver.
                 */
                msg.setReceiverIdentifier(message.getSenderId());

                /**
                 * Setting the message send time which is current time at this device.
                 */
                msg.setSendTime(ConstantMethods.getCurrentTime());

                /**
                 * Setting the message body, which is the actual text (String) message.
                 */
                msg.setMessageBody(message.getTextBody());

                /**
                 * Setting message delivery status.
                 * Note: As this message is received, so there is no status. We mark it as received
                 */
                msg.setDeliverStatus("Received");

                /**
                 * Setting message delivered time.
                 * Note: As this message is received, the message delivered time will not be used in this case. We leave an empty string.
                 */
                msg.setDeliveredTime("");

                msg.setDirection(MsgAdapter.DIRECTION_INCOMING);

                /**
                 * Inserting the message to the database.
                 */
                db.addMessage(msg);
                db.setMessageDirection(msg, MsgAdapter.DIRECTION_INCOMING);

                /**
                 * Now we fetch the message from database using the message ID.
                 */
                db.getMessageByMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());

                Intent intent = new Intent();
                intent.setAction("com.calrovan.rasline.receivers.EVENT_RECEIVER");
                // The broadcast carries the open conversation's user, not the sender of this
                // message.
                intent.putExtra("KEY_USER", user);
                sendBroadcast(intent);
                Log.i("SENDERID", message.getSenderId());
                // A sender not found among the contacts gets no notification; the message is still
                // stored and the tone and vibration still play.
                if (db.getContactByID(Integer.parseInt(message.getSenderId())) != null) {

                    User sender = db.getContactByID(Integer.parseInt(message.getSenderId()));


                    if (db.checkMByID(Integer.valueOf(sender.getIdentifier()))) {
                        sender.setMessageDirection(1);
                        db.addUserToM(sender);
                    }

                    Intent intentCalled = new Intent(getApplicationContext(), ContactsDetailsActivity.class);
                    intentCalled.putExtra("KEY_USER", sender);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // replaces its extras, so tapping opens the conversation with the most recent
                    // sender.
                    PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentCalled, PendingIntent.FLAG_UPDATE_CURRENT);

                    Notification n = new NotificationCompat.Builder(getApplicationContext())
                            .setContentTitle(sender.getFullName())
                            .setContentText(message.getTextBody())
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentIntent(pIntent)
                            .setAutoCancel(true)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI).build();
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // The fixed notification ID 0 means each new message notification replaces the
                    // previous one instead of stacking.
                    notificationManager.notify(0, n);
                }

            }

        }

        /**
         * Called when a message sent by the current user has been accepted
         * for sending.
         *
         * @param messageClient {@link MessageClient} associated with the event
         * @param message       Message which was sent
         * @param recipientId   Recipient of the message
         */

        @Override
        public void onMessageSent(MessageClient messageClient, Message message, String recipientId) {
            /**
             * New object of Msg. This object will represent a new message sent by the current user.
             */
            Log.i("MESSAGEID", spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());
            // The stored ID is this device's identifier, a space, then the Sinch message ID. For
            // example, "42" and "abc" give "42 abc". The failed and delivered handlers and every
            // lookup build it the same way, so changing the format in one place means the others
            // no longer match the stored ID.
            Msg msg = new Msg();

            /**
             * Setting the message ID.
             * Note: We add "spm.getString(PreferenceTags.IDENTIFIER)" with message ID, because IDs are unique only for each user.
             */
            msg.setMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());

            /**
             * Setting the message sender, which is the current user.
             */
            msg.setSenderIdentifier(spm.getString(PreferenceTags.IDENTIFIER));

            /**
             * Setting the message receiver, which is the remote. We are getting this information from the constant "user.getIdentifer".
             */
            msg.setReceiverIdentifier(user.getIdentifier());

            /**
             * Setting the message send time which is current time at this device.
             */
            msg.setSendTime(ConstantMethods.getCurrentTime());

            /**
             * Setting the message body, which is the actual text (String) message.
             */
            msg.setMessageBody(message.getTextBody());

            /**
             * Setting message delivery status.
             * Note: As this message is just sent, the delivery information may not be available. We mark it as Pending, as it is waiting for delivery confirmation.
             */
            msg.setDeliverStatus("Pending");

            /**
             * Setting the message delivered time. As the message is not delivered now, at this moment, we don't have the exact delivered time. So, we leave an empty string here.
             */
            msg.setDeliveredTime("");

            // Direction 1 marks an outgoing message.
            msg.setDirection(MsgAdapter.DIRECTION_OUTGOING);

            /**
             * We log it here just to check the app functionality, current time.
             */
            Log.i("CURRENT TIME", ConstantMethods.getCurrentTime());

            // The remote record is requested before the local insert, with the full Msg as an
            // extra. At this point its status is "Pending" and its delivered time is empty.
            Intent intent = new Intent(getApplicationContext(), MessageWebRecordService.class);
            intent.putExtra(KEY_MESSAGE_RECORD, msg);
            startService(intent);

            /**
             * Inserting the message to the database.
             */
            db.addMessage(msg);
            db.setMessageDirection(msg, MsgAdapter.DIRECTION_OUTGOING);
            // Stored as Pending. onMessageFailed or onMessageDelivered later overwrites the
            // status, matching on the same ID.
            db.setMessageDeliveryStatus(msg, "Pending");

            /**
             * Now we fetch the message from database using the message ID. This will configure the fetched message with appropriate SEND or RECEIVED type tag, and also tell from which user it is going.
             */
            Msg msgFromDB = db.getMessageByMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());

            /**
             * Adding the fetched message into the adapter list.
             */
            adapter.addMessage(msgFromDB);

            /**
             * Adapter for the message list view.
             */
            messagesList.setAdapter(adapter);
            // The progress indicator stays visible until delivery, failure, or the push request's
            // answer hides it.
            progressBarLL.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Called if an attempt by the current user to send a message has
         * failed.
         *
         * @param messageClient       {@link MessageClient} associated with the event
         * @param message             Message which failed to be send
         * @param messageFailureInfo  Info about the failure
         */
        @Override
        public void onMessageFailed(MessageClient messageClient, Message message, MessageFailureInfo messageFailureInfo) {
            Log.i("MESSAGE", messageFailureInfo.getSinchError().getErrorType().toString());
            Log.i("MESSAGE", messageFailureInfo.getSinchError().getMessage());

            Toast.makeText(ContactsDetailsActivity.this, messageFailureInfo.getSinchError().getMessage(), Toast.LENGTH_LONG).show();


            if (messageFailureInfo.getSinchError().getErrorType().equals(ErrorType.NETWORK)) {
                Log.i("MESSAGE", "NETWORK ERROR");
            }

            // Only the ID, status and time are set. The update service and the database update
            // receive this partial Msg, keyed by its ID.
            Msg msg = new Msg();
            msg.setMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + messageFailureInfo.getMessageId());
            msg.setDeliverStatus("Failed");
            // For a failure, the delivered time field holds the time the failure was reported.
            msg.setDeliveredTime(ConstantMethods.getCurrentTime());

            Intent intent = new Intent(getApplicationContext(), MessageWebRecordUpdateService.class);
            intent.putExtra(KEY_MESSAGE_RECORD_UPDATE, msg);
            startService(intent);

            /**
             * Updating the message status in the database.
             */
            db.setMessageDeliveryStatus(msg, "Failed");
            // Setting this lets Up close the screen again after a failed send.
            messageSendingFailed = true;
            progressBarLL.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Called when a message that was previously sent has been confirmed by
         * the Sinch backend to have been delivered to the addressed recipient.
         * Note that message delivery reports need to have been enabled for this
         * notification to trigger.
         *
         * @param messageClient       {@link MessageClient} associated with the event
         * @param messageDeliveryInfo Message delivery info
         */

        @Override
        public void onMessageDelivered(MessageClient messageClient, MessageDeliveryInfo messageDeliveryInfo) {
            Msg msg = new Msg();
            // Same ID format as in onMessageSent, so this matches the row stored there.
            msg.setMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + messageDeliveryInfo.getMessageId());
            msg.setDeliverStatus("Delivered");
            msg.setDeliveredTime(ConstantMethods.getCurrentTime());

            Intent intent = new Intent(getApplicationContext(), MessageWebRecordUpdateService.class);
            intent.putExtra(KEY_MESSAGE_RECORD_UPDATE, msg);
            startService(intent);
            /**
             * Updating the message status and delivered time in the database.
             */
            db.setMessageDeliveryStatus(msg, "Delivered");
            // The clock is read again here, so this time can differ slightly from the delivered
            // time sent to the update service.
            db.setMessageDeliveredTime(msg, ConstantMethods.getCurrentTime());
            messageDelivered = true;
            progressBarLL.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Asks client code to send a push notification. The push is sent
         * through the app's own server.
         *
         * @param messageClient {@link MessageClient} associated with the event
         * @param message       {@link Message} to be sent as push message
         * @param list          {@link PushPair} Data for sending a push message
         */
        @Override
        public void onShouldSendPushData(MessageClient messageClient, final Message message, List<PushPair> list) {
            // Only the first PushPair is used; an empty list throws IndexOutOfBoundsException. Its
            // bytes are decoded with the platform default charset.
            final String regId = new String(list.get(0).getPushData());
            StringRequest jRequest = new StringRequest(Request.Method.POST, URLs.gcmMessagingURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.i("TAG", "Push Message is successfully send");
                    // A successful push counts like a delivery for the Up rule and hides the
                    // progress indicator.
                    pushDelivered = true;
                    progressBarLL.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A failed push counts as a failed send: Up can close the screen again and the
                    // progress indicator is hidden.
                    Log.i("TAG", volleyError.toString());
                    messageSendingFailed = true;
                    progressBarLL.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }) {
                // Volley calls this to build the form-encoded POST body: this device's identifier,
                // the registration ID from the push data, and the message text.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(GCM_MESSAGING_JSON.IDENTIFIER, spm.getString(PreferenceTags.IDENTIFIER));
                    params.put(GCM_MESSAGING_JSON.GCM_ID, regId);
                    params.put(GCM_MESSAGING_JSON.MESSAGE, message.getTextBody());
                    return params;
                }
            };
            // The request runs on the shared Volley queue. Its callbacks update this activity's
            // flags and views.
            VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(jRequest);
        }
    }
}
