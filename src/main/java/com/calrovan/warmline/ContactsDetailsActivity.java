/*
 * Runs a one-to-one chat screen for the contact passed in the launching intent. Stored messages
 * for that contact are loaded from the local database into a list anchored at its bottom. Typed
 * text goes out through a bound messaging service, and a bound call service places voice calls.
 * One listener receives send, delivery, failure, push and incoming-message events, writes them to
 * the database, starts web record services and refreshes the list. The messaging binding lasts
 * from onResume to onPause and the call binding from onCreate to onDestroy, while three shared
 * flags decide whether the up button may close the screen.
 */
package com.calrovan.warmline;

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
import com.calrovan.warmline.adapters.MsgAdapter;
import com.calrovan.warmline.helper.ConstantMethods;
import com.calrovan.warmline.helper.DatabaseHandler;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.helper.URLs;
import com.calrovan.warmline.jsonTags.GCM_MESSAGING_JSON;
import com.calrovan.warmline.libs.VolleySingleton;
import com.calrovan.warmline.media.AudioPlayer;
import com.calrovan.warmline.models.Msg;
import com.calrovan.warmline.models.User;
import com.calrovan.warmline.receivers.NetworkChangeReceiver;
import com.calrovan.warmline.services.MessageWebRecordService;
import com.calrovan.warmline.services.MessageWebRecordUpdateService;
import com.calrovan.rasline.services.SinchMessagingService;
import com.calrovan.warmline.services.SinchService;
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

public class ContactsDetailsActivity extends AppCompatActivity {

    /**
     * A new connection is created on every onResume, so onPause always unbinds the one made by the
     * matching onResume.
     */
    private MessageConnection messageConnection;
    private CallConnection callConnection;

    private String messageBody;
    private Button sendButton;
    private EditText messageBodyField;
    private User user;
    private Toolbar toolbar;
    /**
     * Assigned when the call service binds and set back to null when it disconnects; call() dials
     * through it.
     */
    private SinchService.SinchServiceInterface mSinchServiceInterface;

    /**
     * Null until the messaging service connects and again after it disconnects, which is why the
     * send click and onPause check it first.
     */
    private SinchMessagingService.SinchMessagingServiceInterface mSinchMessagingServiceInterface;

    SharedPreferencesManager spm;
    private RecyclerView messagesList;
    private ArrayList<User> userList;
    /**
     * A single listener for the activity's lifetime, so the object added when the service connects
     * is the same one removed in onPause.
     */
    private MessageClientListener messageClientListener = new MyMessageClientListener();
    private DatabaseHandler db;
    private List<Msg> msgList;
    private MsgAdapter adapter;
    private LinearLayoutManager layoutManager;

    private AudioPlayer mAudioPlayer;

    private ProgressBar progressBar;
    private LinearLayout progressBarLL;

    /**
     * Outcome of the last send. The send click clears all three; a delivery, a successful push
     * post or a failure sets one back to true. The up button closes the screen only while at least
     * one of them is true.
     */
    private boolean messageDelivered, pushDelivered, messageSendingFailed;

    public static final String KEY_USER = "key_user";
    public static final String KEY_IDENTIFIER = "key_identifier";
    /**
     * Extra keys under which message records are handed to the new-record and update-record
     * services.
     */
    public static final String KEY_MESSAGE_RECORD = "key_message_record";
    public static final String KEY_MESSAGE_RECORD_UPDATE = "key_message_record_update";

    @Override
    protected void onResume() {
        super.onResume();
        // Binding here means the messaging listener is attached only while the screen is in the
        // foreground.
        initMessagingService();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // The interface is still null when the bind has not connected yet.
        if (mSinchMessagingServiceInterface != null) {
            mSinchMessagingServiceInterface.removeMessageClientListener(messageClientListener);
            mSinchMessagingServiceInterface.stopListening();
        }
        // The unbind goes through the application context because initMessagingService bound
        // through that same context.
        getApplicationContext().unbindService(messageConnection);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        mAudioPlayer = new AudioPlayer(this);

        // The contact is read under the literal key "KEY_USER", the same key the notification
        // intent and the broadcasts below use.
        user = (User) getIntent().getSerializableExtra("KEY_USER");
        setUpToolbar();



        initialiseAllViews();
        initCallService();
        mAudioPlayer = new AudioPlayer(this);
        // The stored conversation is loaded only when a contact came with the intent.
        if (user != null)
            setListView();


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageBody = messageBodyField.getText().toString();
                // A tap before the messaging service has connected sends nothing.
                if (!messageBody.isEmpty() && mSinchMessagingServiceInterface != null) {
                    // The outcome of this send is reported later to MyMessageClientListener as
                    // sent, delivered, failed or push-needed.
                    mSinchMessagingServiceInterface.sendMessage(user.getIdentifier(), messageBody);
                    messageBodyField.setText("");
                    // Clearing all three flags blocks the up button until one of the send outcomes
                    // is reported.
                    messageDelivered = false;
                    pushDelivered = false;
                    messageSendingFailed = false;
                }
            }
        });


    }

    private void initMessagingService() {
        messageConnection = new MessageConnection();
        // BIND_AUTO_CREATE creates the service if it is not running; connection events arrive on
        // MessageConnection.
        getApplicationContext().bindService(new Intent(this, SinchMessagingService.class), messageConnection, BIND_AUTO_CREATE);

    }

    private void initCallService() {
        callConnection = new CallConnection();
        getApplicationContext().bindService(new Intent(getApplicationContext(), SinchService.class), callConnection, BIND_AUTO_CREATE);
    }

    private void setListView() {

        // Both incoming and outgoing messages of this conversation are stored with the contact as
        // receiver, so this one query returns the whole thread.
        msgList = db.getMessagesByReceiverIdentifier(user.getIdentifier());
        adapter = new MsgAdapter(getApplicationContext(), msgList);
        messagesList.setAdapter(adapter);

        Log.i("MESSAGE_LIST", String.valueOf(msgList.size()));

    }

    private void initialiseAllViews() {

        spm = new SharedPreferencesManager(this);
        Log.i("IDENTIFIER", spm.getString(PreferenceTags.IDENTIFIER));
        db = new DatabaseHandler(this);

        messageBodyField = (EditText) findViewById(R.id.messageBodyField);
        sendButton = (Button) findViewById(R.id.sendButton);
        messagesList = (RecyclerView) findViewById(R.id.listMessages);

        layoutManager = new LinearLayoutManager(getApplicationContext());
        // Stacking from the end keeps the newest messages, which sit at the end of the list, in
        // view.
        layoutManager.setStackFromEnd(true);

        messagesList.setLayoutManager(layoutManager);

        progressBarLL = (LinearLayout) findViewById(R.id.progressBarLL);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Starting as true lets the up button close the screen before any message has been sent.
        messageDelivered = true;
        pushDelivered = true;

    }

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
                // Only leave once the last message was delivered, pushed or has failed
                if (messageDelivered) {
                    finish();
                } else if (pushDelivered) {
                    finish();
                } else if (messageSendingFailed) {
                    finish();
                }
                // When none of the flags is true, finish is skipped and the tap only reaches the
                // superclass handler.
                break;
            case R.id.menu_call:
                call();
                break;

            default:
                break;

        }


        return super.onOptionsItemSelected(item);
    }

    private void call() {
        // Connection state comes from a static flag kept by the network receiver; without a
        // connection only an error dialog appears.
        if(NetworkChangeReceiver.isConnected){
            // Before dialing, the contact is marked with flag 1 and the current time, and its
            // stored row is added to the calls list.
            db.setIOContactFlag(user, 1);
            db.setTimeInDB(user, ConstantMethods.getCurrentTime());

        // Integer.parseInt requires a numeric identifier; for example "42" looks up contact 42.
        User userFromDB = db.getContactByID(Integer.parseInt(user.getIdentifier()));

        db.addUserToCalls(userFromDB);

        String fullName = spm.getString(PreferenceTags.KEY_FULLNAME);
        // The call id returned by the service is passed to CallScreenActivity together with both
        // names, so that screen can take over this call.
        Call call = mSinchServiceInterface.callUser(user.getIdentifier());
        String callId = call.getCallId();
        String receiverID = user.getIdentifier();
        String receiverName = user.getFullName();


        Intent callScreen = new Intent(this, CallScreenActivity.class);
        callScreen.putExtra("CALL_ID", callId);
        callScreen.putExtra("RECEIVER_ID", receiverID);
        callScreen.putExtra("KEY_FULL_NAME", fullName);
        callScreen.putExtra("KEY_RECEIVER_FULL_NAME", receiverName);
        startActivity(callScreen);
        }else{
            final AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    R.style.AppCompatAlertDialogStyle);

            builder.setMessage("Couldn't place call. Make sure phone has internet connection and try again.")
                    .setCancelable(true)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    });

            final AlertDialog alert = builder.create();
            alert.show();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the call service binding made in onCreate, through the same context.
        getApplicationContext().unbindService(callConnection);
    }

    /**
     * Receives every messaging event of the bound client and turns each into database writes, list
     * updates, service starts and changes to the send flags.
     */
    private class MyMessageClientListener implements MessageClientListener {
        @Override
        public void onIncomingMessage(MessageClient messageClient, Message message) {

            // Messages from the open contact join the visible thread. Any other message is stored
            // and broadcast, and a notification is shown if the sender is a known contact.
            if (message.getSenderId().equals(user.getIdentifier())) {

                mAudioPlayer.playMessagingTone();

                Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

// Vibrate for 500 milliseconds
                v.vibrate(500);


                Msg msg = new Msg();
                // Local message ids join the own identifier and the client's message id with a
                // space. For example, identifier "42" and id "abc" give "42 abc". The read-back,
                // delivery and failure handlers rebuild the same key.
                msg.setMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());
                msg.setSenderIdentifier(spm.getString(PreferenceTags.IDENTIFIER));
                // Using the contact as receiver lets setListView's query include this message in
                // the thread.
                msg.setReceiverIdentifier(user.getIdentifier());
                msg.setSendTime(ConstantMethods.getCurrentTime());
                msg.setMessageBody(message.getTextBody());
                msg.setDeliverStatus("Received");
                msg.setDeliveredTime("");
                msg.setDirection(MsgAdapter.DIRECTION_INCOMING);


                db.addMessage(msg);
                db.setMessageDirection(msg, MsgAdapter.DIRECTION_INCOMING);


                // When checkMByID is true for the contact, the contact is stored with message
                // direction 1 through addUserToM.
                if (db.checkMByID(Integer.valueOf(user.getIdentifier()))) {
                    user.setMessageDirection(1);
                    db.addUserToM(user);
                }

                // The row is read back so the adapter shows the stored version of the message.
                Msg msgFromDB = db.getMessageByMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());
                adapter.addMessage(msgFromDB);

                // Setting the adapter again makes the list rebind and show the added message.
                messagesList.setAdapter(adapter);

                // Tells the app's event receiver, with the open contact attached, that a message
                // arrived.
                Intent intent = new Intent();
                intent.setAction("com.calrovan.warmline.receivers.EVENT_RECEIVER");
                intent.putExtra("KEY_USER", user);
                sendBroadcast(intent);
            }else {
                mAudioPlayer.playMessagingTone();

                Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

// Vibrate for 500 milliseconds
                v.vibrate(500);


                Msg msg = new Msg();
                msg.setMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());
                msg.setSenderIdentifier(spm.getString(PreferenceTags.IDENTIFIER));
                // The sender is stored as receiver, so the message appears when that sender's chat
                // screen loads its thread.
                msg.setReceiverIdentifier(message.getSenderId());
                msg.setSendTime(ConstantMethods.getCurrentTime());
                msg.setMessageBody(message.getTextBody());
                msg.setDeliverStatus("Received");
                msg.setDeliveredTime("");
                msg.setDirection(MsgAdapter.DIRECTION_INCOMING);


                db.addMessage(msg);
                db.setMessageDirection(msg, MsgAdapter.DIRECTION_INCOMING);


                db.getMessageByMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());

                Intent intent = new Intent();
                intent.setAction("com.calrovan.warmline.receivers.EVENT_RECEIVER");
                intent.putExtra("KEY_USER", user);
                sendBroadcast(intent);

                Log.i("SENDERID", message.getSenderId());

                // Unknown senders get only the stored message and the broadcast; a notification
                // needs a matching row in the contacts table.
                if (db.getContactByID(Integer.parseInt(message.getSenderId())) != null) {
                    User sender = db.getContactByID(Integer.parseInt(message.getSenderId()));

                    if (db.checkMByID(Integer.valueOf(sender.getIdentifier()))) {
                        sender.setMessageDirection(1);
                        db.addUserToM(sender);
                    }

                    Intent intentCalled = new Intent(getApplicationContext(), ContactsDetailsActivity.class);
                    intentCalled.putExtra("KEY_USER", sender);

                    // With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent gets
                    // the new extras, so a tap opens the chat with the latest sender.
                    PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentCalled, PendingIntent.FLAG_UPDATE_CURRENT);

                    Notification n = new NotificationCompat.Builder(getApplicationContext())
                            .setContentTitle(sender.getFullName())
                            .setContentText(message.getTextBody())
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentIntent(pIntent)
                            .setAutoCancel(true)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .build();

                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    // A fixed id of 0 makes each new message notification replace the previous
                    // one.
                    notificationManager.notify(0, n);

                }
            }
        }

        @Override
        public void onMessageSent(MessageClient messageClient, Message message, String recipientId) {


            Log.i("MESSAGEID", spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());


            Msg msg = new Msg();
            msg.setMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());
            msg.setSenderIdentifier(spm.getString(PreferenceTags.IDENTIFIER));
            // The receiver is the open contact, matching how setListView queries the thread.
            msg.setReceiverIdentifier(user.getIdentifier());
            msg.setSendTime(ConstantMethods.getCurrentTime());
            msg.setMessageBody(message.getTextBody());
            msg.setDeliverStatus("Pending");
            msg.setDeliveredTime("");
            msg.setDirection(MsgAdapter.DIRECTION_OUTGOING);

            Log.i("CURRENT TIME", ConstantMethods.getCurrentTime());

            // The record service gets the full message with status Pending before the local
            // insert.
            Intent intent = new Intent(getApplicationContext(), MessageWebRecordService.class);
            intent.putExtra(KEY_MESSAGE_RECORD, msg);
            startService(intent);

            db.addMessage(msg);
            db.setMessageDirection(msg, MsgAdapter.DIRECTION_OUTGOING);
            // The row stays Pending until onMessageDelivered or onMessageFailed updates it by the
            // same id.
            db.setMessageDeliveryStatus(msg, "Pending");

            Msg msgFromDB = db.getMessageByMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());
            adapter.addMessage(msgFromDB);

            messagesList.setAdapter(adapter);

            // The progress bar stays visible until a delivery, a failure, or a push response hides
            // it.
            progressBarLL.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);


        }

        @Override
        public void onMessageFailed(MessageClient messageClient, Message message, MessageFailureInfo messageFailureInfo) {
            Log.i("MESSAGE", messageFailureInfo.getSinchError().getErrorType().toString());
            Log.i("MESSAGE", messageFailureInfo.getSinchError().getMessage());


            Toast.makeText(ContactsDetailsActivity.this, messageFailureInfo.getSinchError().getMessage(), Toast.LENGTH_LONG).show();

            if (messageFailureInfo.getSinchError().getErrorType().equals(ErrorType.NETWORK)) {
                Log.i("MESSAGE", "NETWORK ERROR");
            }

            Msg msg = new Msg();
            // Only id, status and time are set. The id is rebuilt as in onMessageSent so the
            // database update and the update service find the stored message.
            msg.setMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + messageFailureInfo.getMessageId());
            msg.setDeliverStatus("Failed");
            msg.setDeliveredTime(ConstantMethods.getCurrentTime());

            Intent intent = new Intent(getApplicationContext(), MessageWebRecordUpdateService.class);
            intent.putExtra(KEY_MESSAGE_RECORD_UPDATE, msg);
            startService(intent);

            db.setMessageDeliveryStatus(msg, "Failed");

            // Setting the failure flag allows the up button to close the screen again.
            messageSendingFailed = true;
            progressBarLL.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onMessageDelivered(MessageClient messageClient, MessageDeliveryInfo messageDeliveryInfo) {

            Msg msg = new Msg();
            msg.setMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + messageDeliveryInfo.getMessageId());
            msg.setDeliverStatus("Delivered");
            msg.setDeliveredTime(ConstantMethods.getCurrentTime());




            Intent intent = new Intent(getApplicationContext(), MessageWebRecordUpdateService.class);
            intent.putExtra(KEY_MESSAGE_RECORD_UPDATE, msg);
            startService(intent);




            db.setMessageDeliveryStatus(msg, "Delivered");
            // Records the delivery time on the local row as well as the status.
            db.setMessageDeliveredTime(msg, ConstantMethods.getCurrentTime());


            // A delivery releases the up button, even if the push post is still pending.
            messageDelivered = true;

            progressBarLL.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);


        }

        @Override
        public void onShouldSendPushData(MessageClient messageClient, final Message message, List<PushPair> list) {


            // The first push pair's data is read as the recipient's registration id, so the list
            // must hold at least one entry.
            final String regId = new String(list.get(0).getPushData());


            // Volley sends the parameters below as a form-encoded POST to the push endpoint. Both
            // listeners run on the main thread, so they can change the views directly.
            StringRequest jRequest = new StringRequest(Request.Method.POST,
                    URLs.gcmMessagingURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.i("TAG", "Push Message is successfully send");
                            // A successful response sets this flag and hides the progress bar. An
                            // error counts as a failed send.
                            pushDelivered = true;

                            progressBarLL.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //handle errors
                            Log.i("TAG", error.toString());
                            // A failed push post counts as a failed send, which also releases the
                            // up button.
                            messageSendingFailed = true;
                            progressBarLL.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);

                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Sends the own identifier, the recipient's registration id and the message
                    // text.
                    Map<String, String> params = new HashMap<>();
                    params.put(GCM_MESSAGING_JSON.IDENTIFIER, spm.getString(PreferenceTags.IDENTIFIER));
                    params.put(GCM_MESSAGING_JSON.GCM_ID, regId);
                    params.put(GCM_MESSAGING_JSON.MESSAGE, message.getTextBody());




                    return params;
                }
            };
            // Queued on the shared request queue; the response arrives later on one of the two
            // listeners above.
            VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(jRequest);

        }
    }


    private class MessageConnection implements ServiceConnection, SinchMessagingService.StartFailedListener {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only the messaging service's component is handled here.
            if (SinchMessagingService.class.getName().equals(name.getClassName())) {

                Log.i("SERVICE", "MESSAGING SERVICE CONNECTED");
                mSinchMessagingServiceInterface = (SinchMessagingService.SinchMessagingServiceInterface) service;
                // Starts the client under the own identifier and then attaches the listener.
                // Registering this object as start listener makes onStarted call startListening.
                mSinchMessagingServiceInterface.startClient(spm.getString(PreferenceTags.IDENTIFIER));
                mSinchMessagingServiceInterface.addMessageClientListener(messageClientListener);
                mSinchMessagingServiceInterface.setStartListener(this);


            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (SinchMessagingService.class.getName().equals(name.getClassName())) {


                Log.i("SERVICE", "MESSAGING SERVICE DISCONNECTED");
                mSinchMessagingServiceInterface = null;
            }
        }

        @Override
        public void onStarted() {
            // Listening begins only after the client reports that it has started.
            mSinchMessagingServiceInterface.startListening();
        }

        @Override
        public void onStartFailed(SinchError error) {

        }
    }

    private class CallConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Starts the call client under the own identifier once the call service binds, so
            // call() can dial through it.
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
}
