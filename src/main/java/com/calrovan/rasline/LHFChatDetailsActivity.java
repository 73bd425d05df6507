/*
 * Shows one chat conversation and sends each typed text to every user passed in the intent,
 * through a bound messaging service. onResume binds the service; when the binding connects,
 * MessageConnection starts the client under the local identifier and registers
 * MyMessageClientListener, which onPause removes before unbinding. The listener turns sent,
 * incoming, failed and delivered messages into Msg records in the local DatabaseHandler. It
 * forwards sent records and status updates to two background services and appends messages of the
 * open conversation to the adapter. Three flags, cleared on each send and set by the delivery,
 * push and failure callbacks, decide whether the toolbar's home button closes the screen.
 */
package com.calrovan.rasline;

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
import com.calrovan.rasline.adapters.MsgAdapter;
import com.calrovan.warmline.helper.ConstantMethods;
import com.calrovan.rasline.helper.DatabaseHandler;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.helper.URLs;
import com.calrovan.warmline.jsonTags.GCM_MESSAGING_JSON;
import com.calrovan.warmline.libs.VolleySingleton;
import com.calrovan.warmline.models.Msg;
import com.calrovan.warmline.models.User;
import com.calrovan.rasline.services.MessageWebRecordService;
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
    private MsgAdapter adapter;
    private EditText messageBodyField;
    private String messageBody;
    private Button sendButton;

    SharedPreferencesManager spm;
    private User user;

    private List<Msg> msgList;
    private Toolbar toolbar;

    private DatabaseHandler db;

    private MessageConnection messageConnection;
    private MessageClientListener messageClientListener = new MyMessageClientListener();

    private SinchMessagingService.SinchMessagingServiceInterface mSinchMessagingServiceInterface;
    private RecyclerView messagesList;
    private LinearLayout progressBarLL;
    private ProgressBar progressBar;
    /**
     * Cleared on each send; the toolbar home button finishes the screen only while at least one of
     * these three is true.
     */
    private boolean messageDelivered;
    private boolean pushDelivered;
    private boolean messageSendingFailed;
    private LinearLayoutManager layoutManager;
    /**
     * Recipients from the intent; the first one is the conversation whose history is shown and
     * against which incoming and sent messages are matched.
     */
    private ArrayList<User> userList;

    /**
     * Extra keys under which Msg records go to the record service (a newly sent message) and to
     * the record update service (a status change).
     */
    public static final String KEY_MESSAGE_RECORD = "key_message_record";
    public static final String KEY_MESSAGE_RECORD_UPDATE = "key_message_record_update";

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh connection object is created and bound on every resume, and onPause unbinds that
        // same object.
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
        // Unbinds through the application context, the same context initMessagingService bound
        // with.
        getApplicationContext().unbindService(messageConnection);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);

        // The extra must be a list holding at least one User; the first is the conversation shown
        // here, and with several users each send goes to all of them.
        userList = (ArrayList<User>) getIntent().getSerializableExtra("KEY_USER_LIST");

        user = userList.get(0);

        setUpToolbar();

        initialiseAllViews();

        if (user != null) {
            setListView();
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageBody = messageBodyField.getText().toString();
                // Empty text, or a tap before the messaging service has connected, sends nothing
                // and leaves the field as is.
                if (!messageBody.isEmpty() && mSinchMessagingServiceInterface != null) {
                    // One send per recipient with the same body.
                    for(int i=0; i< userList.size(); i++){
                        User u = userList.get(i);
                        // Nothing is stored or shown here; that happens when the service reports
                        // the message back through onMessageSent.
                        mSinchMessagingServiceInterface.sendMessage(u.getIdentifier(), messageBody);
                        // Reset on every send, so leaving through the home button waits for a
                        // delivery, push or failure callback.
                        messageDelivered = false;
                        pushDelivered = false;
                        messageSendingFailed = false;
                    }
                    messageBodyField.setText("");
                }
            }
        });
    }

    private void initMessagingService() {
        messageConnection = new MessageConnection();
        // BIND_AUTO_CREATE starts the service if needed; mSinchMessagingServiceInterface stays
        // null until onServiceConnected runs.
        getApplicationContext().bindService(new Intent(LHFChatDetailsActivity.this, SinchMessagingService.class), messageConnection, BIND_AUTO_CREATE);
    }

    private void setListView() {
        // Loads the stored history for the first user through DatabaseHandler, keyed by that
        // user's identifier and MsgAdapter.DIRECTION_OUTGOING.
        msgList = db.getMessagesByReceiverIdentifierAndDirection(user.getIdentifier(), MsgAdapter.DIRECTION_OUTGOING);
        adapter = new MsgAdapter(this, msgList);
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
        // Stacking from the end keeps the newest messages, which are appended at the bottom, in
        // view.
        layoutManager.setStackFromEnd(true);
        messagesList.setLayoutManager(layoutManager);

        progressBarLL = (LinearLayout) findViewById(R.id.progressBarLL);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Both start true so the home button can close the screen before anything is sent;
        // messageSendingFailed starts false.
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
                // Home finishes the screen only when the last send got a delivery report, a
                // successful push request or a failure; while all three flags are false, the tap
                // only reaches the call to super.
                if (messageDelivered)
                    finish();
                else if (pushDelivered)
                    finish();
                else if (messageSendingFailed)
                    finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class MyMessageClientListener implements MessageClientListener {

        @Override
        public void onIncomingMessage(MessageClient messageClient, Message message) {
            // Messages from the open conversation are stored and shown in the list. Messages from
            // anyone else are stored and may raise a notification.
            if (message.getSenderId().equals(user.getIdentifier())) {
                Msg msg = new Msg();
                // Record IDs join the local identifier, a space and the service's message ID, for
                // example "42 abc" for local identifier 42 and message ID abc. The same form is
                // used to read the record back and to send status updates.
                msg.setMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());
                // Both branches store the local identifier as sender and the other party as
                // receiver, so the direction field, not the sender, tells incoming records from
                // outgoing ones.
                msg.setSenderIdentifier(spm.getString(PreferenceTags.IDENTIFIER));
                msg.setReceiverIdentifier(user.getIdentifier());
                msg.setSendTime(ConstantMethods.getCurrentTime());
                msg.setMessageBody(message.getTextBody());
                msg.setDeliverStatus("Received");
                msg.setDeliveredTime(ConstantMethods.getCurrentTime());
                msg.setDirection(MsgAdapter.DIRECTION_INCOMING);

                db.addMessage(msg);
                db.setMessageDirection(msg, MsgAdapter.DIRECTION_INCOMING);

                // Integer.valueOf needs a numeric identifier or it throws NumberFormatException.
                // When the check passes, the user is stored with message direction 1, the value
                // LHFChatFragment lists in its chats.
                if (db.checkMByID(Integer.valueOf(user.getIdentifier())))
                {
                    user.setMessageDirection(1);
                    db.addUserToM(user);
                }

                // Read back by ID so the adapter gets the row as stored in the database rather
                // than the local object.
                Msg newMessage = db.getMessageByMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());
                adapter.addMessage(newMessage);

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

                // Messages from senders missing from the contacts table are stored but raise no
                // notification; parseInt needs a numeric sender ID.
                if (db.getContactByID(Integer.parseInt(message.getSenderId())) != null) {
                    User sender = db.getContactByID(Integer.parseInt(message.getSenderId()));

                    if (db.checkMByID(Integer.valueOf(sender.getIdentifier())))
                    {
                        sender.setMessageDirection(1);
                        db.addUserToM(sender);
                    }

                    Intent intentCalled = new Intent(getApplicationContext(), ContactsDetailsActivity.class);
                    intentCalled.putExtra("KEY_USER", sender);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its
                    // KEY_USER extra is replaced by the latest sender.
                    PendingIntent pIntent = PendingIntent.getActivity(LHFChatDetailsActivity.this.getApplicationContext(), 0, intentCalled, PendingIntent.FLAG_UPDATE_CURRENT);

                    Notification n = new NotificationCompat.Builder(getApplicationContext())
                            .setContentTitle(sender.getFullName())
                            .setContentText(message.getTextBody())
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentIntent(pIntent)
                            .setAutoCancel(true)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .build();

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Notification ID 0 makes each new notification replace the previous one.
                    notificationManager.notify(0, n);
                }
            }
        }

        @Override
        public void onMessageSent(MessageClient messageClient, Message message, String recipientID) {
            List<String> receiverIDs = message.getRecipientIds();

            Msg msg = new Msg();
            msg.setMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());
            msg.setSenderIdentifier(spm.getString(PreferenceTags.IDENTIFIER));
            // Only the first recipient ID is used, both for the record and for matching the open
            // conversation.
            msg.setReceiverIdentifier(receiverIDs.get(0));
            msg.setSendTime(ConstantMethods.getCurrentTime());
            msg.setMessageBody(message.getTextBody());
            msg.setDeliverStatus("Pending");
            msg.setDeliveredTime("");
            msg.setDirection(MsgAdapter.DIRECTION_OUTGOING);

            Intent intent = new Intent(LHFChatDetailsActivity.this.getApplicationContext(), MessageWebRecordService.class);
            intent.putExtra(KEY_MESSAGE_RECORD, msg);
            // Every sent message is handed to MessageWebRecordService, whichever conversation it
            // belongs to.
            startService(intent);

            // Only messages to the first user are stored locally and appended; sends to the other
            // recipients reach only the record service.
            if (receiverIDs.get(0).equals(user.getIdentifier())) {
                Log.i("RECEIVERID", message.getRecipientIds().toString());

                db.addMessage(msg);
                db.setMessageDirection(msg, MsgAdapter.DIRECTION_OUTGOING);
                db.setMessageDeliveryStatus(msg, "Pending");

                Msg newMessage = db.getMessageByMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + message.getMessageId());

                adapter.addMessage(newMessage);
                messagesList.setAdapter(adapter);
            }
            // The progress indicator stays visible until onMessageFailed, onMessageDelivered or a
            // successful push request hides it.
            progressBarLL.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onMessageFailed(MessageClient messageClient, Message message, MessageFailureInfo messageFailureInfo) {
            Log.i("MESSAGE", messageFailureInfo.getSinchError().getErrorType().toString());
            Log.i("MESSAGE", messageFailureInfo.getSinchError().getMessage());

            Msg msg = new Msg();
            // Only ID, status and time are set; the ID takes the same form written in
            // onMessageSent, so the update matches that record.
            msg.setMessageID(spm.getString(PreferenceTags.IDENTIFIER) + " " + messageFailureInfo.getMessageId());
            msg.setDeliverStatus("Failed");
            msg.setDeliveredTime(ConstantMethods.getCurrentTime());

            Intent intent = new Intent(LHFChatDetailsActivity.this.getApplicationContext(), MessageWebRecordUpdateService.class);
            intent.putExtra(KEY_MESSAGE_RECORD_UPDATE, msg);
            startService(intent);

            db.setMessageDeliveryStatus(msg, "Failed");

            // Lets the home button close the screen after a failure.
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

            Intent intent = new Intent(LHFChatDetailsActivity.this.getApplicationContext(), MessageWebRecordUpdateService.class);
            intent.putExtra(KEY_MESSAGE_RECORD_UPDATE, msg);
            startService(intent);

            db.setMessageDeliveryStatus(msg, "Delivered");
            db.setMessageDeliveredTime(msg, ConstantMethods.getCurrentTime());
            // Direction 2 is written for the open conversation's user, and the delivered flag lets
            // the home button finish.
            db.setContactMessageDirection(user, 2);

            messageDelivered = true;
            progressBarLL.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onShouldSendPushData(MessageClient messageClient, final Message message, List<PushPair> list) {
            // Only the first push pair is used; its bytes become a String in the platform default
            // charset.
            final String regId = new String(list.get(0).getPushData());

            Log.i("REGID", regId);
            // POSTs the local identifier, the push ID and the message text as form parameters
            // built in getParams; a failure is only logged, so pushDelivered stays false.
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(GCM_MESSAGING_JSON.IDENTIFIER, spm.getString(PreferenceTags.IDENTIFIER));
                    params.put(GCM_MESSAGING_JSON.GCM_ID, regId);
                    params.put(GCM_MESSAGING_JSON.MESSAGE, message.getTextBody());
                    return params;
                }
            };

            // Queued on the shared Volley queue, which delivers responses on the main thread,
            // where the views may be changed.
            VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(jRequest);
        }
    }

    private class MessageConnection implements ServiceConnection, SinchMessagingService.StartFailedListener {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Only the messaging service's binder is cast and used; other components are ignored.
            if (SinchMessagingService.class.getName().equals(componentName.getClassName())) {
                Log.i("SERVICE", "MESSAGING SERVICE CONNECTED");
                mSinchMessagingServiceInterface = (SinchMessagingService.SinchMessagingServiceInterface) iBinder;

                // The client is started under the local identifier before the listener is added;
                // onPause removes that listener again.
                mSinchMessagingServiceInterface.startClient(spm.getString(PreferenceTags.IDENTIFIER));
                mSinchMessagingServiceInterface.addMessageClientListener(messageClientListener);
                mSinchMessagingServiceInterface.setStartListener(this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (SinchMessagingService.class.getName().equals(componentName.getClassName())) {
                Log.i("SERVICE", "MESSAGING SERVICE DISCONNECTED");
                // Clearing the interface makes send taps and onPause skip the service until it
                // reconnects.
                mSinchMessagingServiceInterface = null;
            }
        }

        @Override
        public void onStartFailed(SinchError sinchError) {
        }

        @Override
        public void onStarted() {
        }
    }
}
