/*
 * Shows a chat screen for the users passed in the "KEY_USER_LIST" extra. The list holds the stored
 * outgoing messages of the first user, and the send button sends the typed text to every user in
 * the list. Messaging goes through SinchMessagingService, which is bound on each resume and
 * unbound on each pause; once connected, it starts the client under the stored identifier and
 * delivers MyMessageClientListener's callbacks. Those callbacks store messages locally, start
 * services that record or update them on the server, post push requests and toggle the progress
 * bar. Three delivery flags are cleared on send and set by the callbacks, and they decide whether
 * Up closes the screen.
 */
package com.calrovan.warmline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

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
import com.calrovan.warmline.models.Msg;
import com.calrovan.warmline.models.User;
import com.calrovan.warmline.services.MessageWebRecordService;
import com.calrovan.warmline.services.MessageWebRecordUpdateService;
import com.calrovan.rasline.services.SinchMessagingService;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.messaging.Message;
import com.sinch.android.rtc.messaging.MessageClient;
import com.sinch.android.rtc.messaging.MessageClientListener;
import com.sinch.android.rtc.messaging.MessageDeliveryInfo;
import com.sinch.android.rtc.messaging.MessageFailureInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LHFChatDetailsActivity extends AppCompatActivity {
    private User user;
    private ArrayList<User> userList;
    private String messageBody;
    private EditText messageBodyField;
    private Button sendButton;
    private MsgAdapter adapter;
    private DatabaseHandler db;
    /**
     * Intent extra key under which onMessageSent hands the new Msg to MessageWebRecordService.
     */
    public static final String KEY_MESSAGE_RECORD = "key_message_record";
    /**
     * Intent extra key under which onMessageFailed and onMessageDelivered hand the partial Msg to
     * MessageWebRecordUpdateService.
     */
    public static final String KEY_MESSAGE_RECORD_UPDATE = "key_message_record_update";
    SharedPreferencesManager spm;
    private List<Msg> msgList;
    private LinearLayout progressBarLL;
    private ProgressBar progressBar;
    /**
     * messageDelivered and pushDelivered start true in initialiseAllViews, and
     * messageSendingFailed starts false. Each send clears all three, and onMessageDelivered, the
     * push response and onMessageFailed set one back to true. onOptionsItemSelected reads them.
     */
    private boolean messageDelivered, pushDelivered, messageSendingFailed;
    /**
     * Binder of the messaging service; null until onServiceConnected and set back to null by
     * onServiceDisconnected, which is why the send listener and onPause test it.
     */
    private SinchMessagingService.SinchMessagingServiceInterface mSinchMessagingServiceInterface;
    /**
     * Replaced by a new instance on every resume, so the unbind in onPause always gets the
     * connection bound last.
     */
    private MessageConnection messageConnection;
    /**
     * A single listener object for the activity's lifetime, so the add on connect and the remove
     * in onPause name the same instance.
     */
    private MessageClientListener messageClientListener = new MyMessageClientListener();
    private Toolbar toolbar;
    private LinearLayoutManager layoutManager;
    private RecyclerView messagesList;
    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached only later, once the bind connects in
        // MessageConnection.onServiceConnected.
        initMessagingService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each resume adds the listener again, so it is removed here as ContactsDetailsActivity
        // does; a left screen would otherwise handle (and record) every later message too. The
        // interface is still null when the bind has not connected yet.
        if (mSinchMessagingServiceInterface != null) {
            mSinchMessagingServiceInterface.removeMessageClientListener(messageClientListener);
        }
        // Uses the application context, the same one initMessagingService bound with.
        getApplicationContext().unbindService(messageConnection);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        // A missing extra leaves userList null and an empty list makes get(0) throw, so the caller
        // must pass at least one user; the first one drives the list, incoming display and
        // delivery updates.
        userList = (ArrayList<User>) getIntent().getSerializableExtra("KEY_USER_LIST");
        user=userList.get(0);
        setUpToolbar();
        initialiseAllViews();
        // With a null first user no adapter is created, and the listener callbacks that use
        // adapter or user would then fail.
        if (user != null) {
            setListView();
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageBody = messageBodyField.getText().toString();
                // An empty field, or a tap before the messaging service has connected, sends
                // nothing and leaves the delivery flags as they are.
                if (!messageBody.isEmpty() && mSinchMessagingServiceInterface != null) {
                    // One separate send per user, so three users give three sends and three
                    // onMessageSent callbacks; the flags end the loop false, holding Up until a
                    // callback sets one.
                    for (int i=0; i<userList.size(); i++){
                        User user =userList.get(i);
                        mSinchMessagingServiceInterface.sendMessage(user.getIdentifier(), messageBody);
                        messageDelivered = false;
                        pushDelivered = false;
                        messageSendingFailed = false;
                    }
                    // Cleared only when something was sent; an ignored tap keeps the typed text.
                    messageBodyField.setText("");
                }
            }
        });
    }

    private void initMessagingService() {
        messageConnection = new MessageConnection();
        getApplicationContext().bindService(new Intent(this, SinchMessagingService.class), messageConnection,
                Context.BIND_AUTO_CREATE);
    }


    private void setListView() {
        // Loads the stored messages whose receiver is the first user and whose direction is
        // DIRECTION_OUTGOING, in the order the database returns them.
        msgList = db.getMessagesByReceiverIdentifierAndDirection(user.getIdentifier(), MsgAdapter.DIRECTION_OUTGOING);
        adapter = new MsgAdapter(LHFChatDetailsActivity.this, msgList);
        messagesList.setAdapter(adapter);
        Log.i("MESSAGE_LIST", String.valueOf(msgList.size()));
    }

    private void initialiseAllViews() {
        spm = new SharedPreferencesManager(this);
        db = new DatabaseHandler(this);
        messageBodyField = (EditText) findViewById(R.id.messageBodyField);
        sendButton = (Button) findViewById(R.id.sendButton);
        messagesList = (RecyclerView) findViewById(R.id.listMessages);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        // Stacking from the end keeps the last items of the list in view next to the input field.
        layoutManager.setStackFromEnd(true);
        messagesList.setLayoutManager(layoutManager);
        progressBarLL = (LinearLayout) findViewById(R.id.progressBarLL);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Starting true lets Up close the screen before anything has been sent.
        messageDelivered = true;
        pushDelivered = true;
    }

    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Chat");
        if (toolbar != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes only when the last send was delivered, pushed or failed; while all
                // three flags are false the screen stays. The base method is called in every case.
                if (messageDelivered) {
                    finish();
                } else if (pushDelivered) {
                    finish();
                } else if (messageSendingFailed) {
                    finish();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Added to the service binder in onServiceConnected and removed in onPause, so it gets client
     * events only while this screen is resumed and connected.
     */
    private class MyMessageClientListener implements MessageClientListener {
        @Override
        public void onIncomingMessage(MessageClient messageClient, Message message) {
            // Only a message from the first user of this screen takes this branch, and it is shown
            // in the list. Other senders are stored and may raise a notification.
            if (message.getSenderId().equals(user.getIdentifier())) {
                Msg msg = new Msg();
                // Each callback builds the row key as the stored identifier, a space and the
                // client's message ID, for example "7 abc". The same key is then used to look the
                // row up or update it.
                msg.setMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());
                // Incoming rows keep the own identifier as sender and the other party as receiver;
                // only the direction marks them incoming.
                msg.setSenderIdentifier(spm.getString(PreferenceTags.IDENTIFIER));
                msg.setReceiverIdentifier(user.getIdentifier());
                msg.setSendTime(ConstantMethods.getCurrentTime());
                msg.setMessageBody(message.getTextBody());
                msg.setDeliverStatus("Received");
                msg.setDeliveredTime(ConstantMethods.getCurrentTime());
                msg.setDirection(MsgAdapter.DIRECTION_INCOMING);
                db.addMessage(msg);
                db.setMessageDirection(msg, MsgAdapter.DIRECTION_INCOMING);
                // Integer.valueOf throws NumberFormatException on a non-numeric identifier. When
                // checkMByID returns true, the user gets message direction 1 and is passed to
                // addUserToM; LHFChatFragment lists users with direction 1.
                if (db.checkMByID(Integer.valueOf(user.getIdentifier()))) {
                    user.setMessageDirection(1);
                    db.addUserToM(user);
                }
                // Re-reads the row by its composed key so the adapter receives the stored version.
                adapter.addMessage(db.getMessageByMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId()));
            } else {

                Msg msg = new Msg();
                msg.setMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());
                msg.setSenderIdentifier(spm.getString(PreferenceTags.IDENTIFIER));
                msg.setReceiverIdentifier(message.getSenderId());
                msg.setSendTime(ConstantMethods.getCurrentTime());
                msg.setMessageBody(message.getTextBody());
                msg.setDeliverStatus("Received");
                msg.setDeliveredTime(ConstantMethods.getCurrentTime());
                msg.setDirection(MsgAdapter.DIRECTION_INCOMING);
                db.addMessage(msg);
                db.setMessageDirection(msg, MsgAdapter.DIRECTION_INCOMING);
                Log.i("SENDERID", message.getSenderId());
                // Integer.parseInt throws on a non-numeric sender ID. A sender that getContactByID
                // does not find is stored but raises no notification.
                if (db.getContactByID(Integer.parseInt(message.getSenderId())) != null) {
                    User sender = db.getContactByID(Integer.parseInt(message.getSenderId()));
                    if (db.checkMByID(Integer.valueOf(sender.getIdentifier()))) {
                        sender.setMessageDirection(1);
                        db.addUserToM(sender);
                    }


                    // Tapping the notification opens ContactsDetailsActivity for the sender.
                    Intent intentCalled = new Intent(getApplicationContext(), ContactsDetailsActivity.class);
                    intentCalled.putExtra("KEY_USER", sender);
                    // Request code 0 with FLAG_UPDATE_CURRENT makes every such notification share
                    // one PendingIntent, whose "KEY_USER" extra is replaced by the latest sender.
                    PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentCalled, PendingIntent.FLAG_UPDATE_CURRENT);

                    Notification n = new NotificationCompat
                            .Builder(getApplicationContext())
                            .setContentTitle(sender.getFullName())
                            .setContentText(message.getTextBody())
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentIntent(pIntent)
                            .setAutoCancel(true)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .build();

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // The fixed ID 0 makes each new notification replace the previous one instead
                    // of adding another.
                    notificationManager.notify(0, n);

                }

            }
        }

        @Override
        public void onMessageSent(MessageClient messageClient, Message message, final String recipientId) {

            // Only the first recipient is read; each send in the click listener names a single
            // identifier.
            List<String> receiverIDs = message.getRecipientIds();
            Msg msg = new Msg();
            msg.setMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());
            msg.setSenderIdentifier(spm.getString(PreferenceTags.IDENTIFIER));
            msg.setReceiverIdentifier(receiverIDs.get(0));
            msg.setSendTime(ConstantMethods.getCurrentTime());
            msg.setMessageBody(message.getTextBody());
            msg.setDeliverStatus("Pending");
            msg.setDeliveredTime("");
            msg.setDirection(MsgAdapter.DIRECTION_OUTGOING);

            // The server record is started for every sent message, but the local row and list
            // entry are added only when the recipient is the first user.
            Intent intent = new Intent(getApplicationContext(), MessageWebRecordService.class);
            intent.putExtra(KEY_MESSAGE_RECORD, msg);
            startService(intent);

            if (receiverIDs.get(0).equals(user.getIdentifier())) {
                Log.i("RECEIVERID", message.getRecipientIds().toString());
                db.addMessage(msg);
                db.setMessageDirection(msg, MsgAdapter.DIRECTION_OUTGOING);
                db.setMessageDeliveryStatus(msg, "Pending");
                Msg msgFromDB = db.getMessageByMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());

                adapter.addMessage(msgFromDB);
                messagesList.setAdapter(adapter);
            }

            // The progress stays visible until delivery, failure or a successful push response
            // hides it.
            progressBarLL.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        public void onMessageFailed(MessageClient messageClient, Message message, MessageFailureInfo messageFailureInfo) {
            Log.i("MESSAGE", messageFailureInfo.getSinchError().getErrorType().toString());
            Log.i("MESSAGE", messageFailureInfo.getSinchError().getMessage());
            Msg msg = new Msg();
            // A partial Msg with only the composed key, status and time is passed to both the
            // update service and setMessageDeliveryStatus.
            msg.setMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + messageFailureInfo.getMessageId());
            msg.setDeliverStatus("Failed");
            msg.setDeliveredTime(ConstantMethods.getCurrentTime());

            Intent intent = new Intent(getApplicationContext(), MessageWebRecordUpdateService.class);
            intent.putExtra(KEY_MESSAGE_RECORD_UPDATE, msg);
            startService(intent);

            db.setMessageDeliveryStatus(msg, "Failed");
            // Setting this flag lets Up close the screen after a failed send.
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
            db.setMessageDeliveredTime(msg, ConstantMethods.getCurrentTime());
            // Direction 2 is set on this screen's first user.
            db.setContactMessageDirection(user, 2);
            messageDelivered = true;
            progressBarLL.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onShouldSendPushData(MessageClient messageClient, final Message message, List<PushPair> pushPairs) {

            // Only the first pair's push data is used, read as text in the platform default
            // charset; an empty pushPairs list makes get(0) throw.
            final String regId = new String(pushPairs.get(0).getPushData());
            Log.i("REGID", regId);
            // getParams posts the own identifier, that registration string and the text as form
            // fields. Success sets pushDelivered and hides the progress; an error is only logged,
            // so the flag stays false.
            StringRequest jRequest = new StringRequest(Request.Method.POST, URLs.gcmMessagingURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("TAG", "Push Message is successfully send");
                    pushDelivered = true;
                    progressBarLL.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("TAG", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put(GCM_MESSAGING_JSON.IDENTIFIER, spm.getString(PreferenceTags.IDENTIFIER));
                    params.put(GCM_MESSAGING_JSON.GCM_ID, regId);
                    params.put(GCM_MESSAGING_JSON.MESSAGE, message.getTextBody());
                    return params;
                }
            };
            // Volley delivers both listeners on the main thread, which lets them change the
            // progress views directly.
            VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(jRequest);
        }
    }

    /**
     * Serves both as the bind connection and as the start listener given to the service; onStarted
     * and onStartFailed do nothing.
     */
    private class MessageConnection implements ServiceConnection, SinchMessagingService.StartFailedListener {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Reacts only when the connected component is SinchMessagingService.
            if (SinchMessagingService.class.getName().equals(componentName.getClassName())) {
                Log.i("SERVICE", "MESSAGING SERVICE CONNECTED");
                mSinchMessagingServiceInterface = (SinchMessagingService.SinchMessagingServiceInterface) iBinder;
                // The client is started under the stored identifier before the listener is added
                // and the start listener set.
                mSinchMessagingServiceInterface.startClient(spm.getString(PreferenceTags.IDENTIFIER));
                mSinchMessagingServiceInterface.addMessageClientListener(messageClientListener);
                mSinchMessagingServiceInterface.setStartListener(this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (SinchMessagingService.class.getName().equals(componentName.getClassName())) {
                Log.i("SERVICE", "MESSAGING SERVICE DISCONNECTED");
                // With the reference cleared, sends are ignored and onPause skips the listener
                // removal until the next connect.
                mSinchMessagingServiceInterface = null;
            }
        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onStartFailed(SinchError sinchError) {

        }
    }
}
