/*
 * Abstract JUnit chat tests that drive the app through the inherited phone and check the inherited
 * backend server's message records and push outbox. Each test launches under a device id, moves
 * through tabs, rows and buttons, and lets phone.pump() run the app until it is quiet before
 * asserting. Peers stand in for the other chat users, and an Inbox attached to a peer records the
 * texts that peer receives. The helpers openChat, send, notification, open and receivers carry the
 * repeated steps, and notification() relies on the app posting every notification under id 0.
 */
package com.calrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.calrovan.warmline.R;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.messaging.Message;
import com.sinch.android.rtc.messaging.MessageClient;
import com.sinch.android.rtc.messaging.MessageClientListener;
import com.sinch.android.rtc.messaging.MessageDeliveryInfo;
import com.sinch.android.rtc.messaging.MessageFailureInfo;
import com.sinch.android.rtc.messaging.WritableMessage;

import org.junit.Test;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Chat jobs: a contact's chat screen, incoming messages, the chats lists, chat to all, pushes. */
public abstract class ChatJobs extends AppTest {

    @Test
    public void chatSendFromContactScreen() throws ParseException {
        openChat("wl-dm-1", "Asha Verma");
        // The peer client is for identifier 1001, the chat's contact; the record check below shows
        // that this device is 1003.
        SinchClient asha = peer("1001");
        // The Inbox must exist before send(), because it only hears messages that arrive after it
        // registers.
        Inbox inbox = new Inbox(asha);
        asha.setSupportPushNotifications(true);
        // These push bytes are what later appears as gcm_id in the backend's push, once the peer
        // is offline.
        asha.registerPushNotificationData("asha-gcm".getBytes());
        send("hello");
        assertTrue(texts().contains("hello"));
        assertEquals(Arrays.asList("hello"), inbox.texts);
        Map<String, String> record = server.messageRecords().get(0);
        // Sender, receiver and text are joined into one string, so a single assertion checks all
        // three fields.
        assertEquals("1003 1001 hello", record.get("senderIdentifier") + " " + record.get("receiverIdentifier") + " " + record.get("message"));
        assertEquals("Delivered", server.messageRecords().get(0).get("deliveryStatus"));
        // Times are Nepal's (GMT+05:45).
        SimpleDateFormat nepal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        nepal.setTimeZone(TimeZone.getTimeZone("Asia/Kathmandu"));
        // The formatter reads sendTime as Kathmandu local time, so a record stamped now gives an
        // offset near zero; a record in another zone would miss the check by hours.
        long off = nepal.parse(record.get("sendTime")).getTime() - System.currentTimeMillis();
        // The raw sendTime is the failure message; a one-minute margin allows for the run time of
        // the test.
        assertTrue(record.get("sendTime"), Math.abs(off) < 60000);

        // Asha's phone goes offline: her push data is still known, so a GCM push carries the text.
        asha.terminate();
        // The pump lets the app see that the peer has gone before the next send.
        phone.pump();
        send("later");
        // The last outbox entry is the push for "later", because the earlier message was delivered
        // directly.
        Map<String, String> push = server.outbox().get(server.outbox().size() - 1);
        assertEquals("1003 Message later asha-gcm", push.get("title") + " " + push.get("message") + " " + push.get("gcm_id"));

        // Both are stored: they show again when the chat is reopened, under one date header.
        phone.top().finish();
        phone.pump();
        tapRow("Asha Verma");
        assertTrue(texts().containsAll(Arrays.asList("hello", "later")));
        // The date is the text before the first space in "yyyy-MM-dd HH:mm:ss"; appearing once
        // means both messages share one header.
        String day = server.messageRecords().get(0).get("sendTime").split(" ")[0];
        assertEquals(1, Collections.frequency(texts(), day));
    }

    @Test
    public void incomingMessagesOnTheContactScreen() {
        openChat("wl-dm-1", "Asha Verma");
        // The peer sends to 1003, this device, whose open chat is with 1001.
        peer("1001").getMessageClient().send(new WritableMessage("1003", "hi Meena"));
        phone.pump();
        assertTrue(texts().contains("hi Meena"));

        // A message from another contact is stored and announced for that contact.
        peer("1002").getMessageClient().send(new WritableMessage("1003", "Ravi here"));
        phone.pump();
        // The open chat belongs to 1001, so a text from 1002 must not appear in it.
        assertFalse(texts().contains("Ravi here"));
        Notification n = notification();
        assertEquals("Ravi Kumar", n.extras.getString(Notification.EXTRA_TITLE));
        // Opening the notification must lead to the chat with the sender, 1002.
        open(n);
        assertEquals("ContactsDetailsActivity", screen());
        assertTrue(texts().containsAll(Arrays.asList("Ravi Kumar", "Ravi here")));
    }

    @Test
    public void chatsListShowsWhoOneHasChattedWith() {
        openChat("wl-dm-1", "Asha Verma");
        peer("1001").getMessageClient().send(new WritableMessage("1003", "hi Meena"));
        phone.pump();
        phone.top().finish();
        phone.pump();
        tab("Chats");
        // Only the peer that wrote appears in the chats list.
        assertEquals(Arrays.asList("Asha Verma"), Phone.texts(view(R.id.contactsLHFFragmentRV)));
    }

    @Test
    public void lhfChatWithAllContacts() {
        launch("wl-lhf-1");
        SinchClient ravi = peer("1002");
        // Inboxes exist for 1002 to 1004 only; 1005 has no peer, so its record is skipped in the
        // delivery check below.
        List<Inbox> inboxes = Arrays.asList(new Inbox(ravi), new Inbox(peer("1003")), new Inbox(peer("1004")));
        tab("Chat");
        click(R.id.startChatLL);
        assertEquals("LHFChatDetailsActivity", screen());
        send("meeting at 5");
        for (Inbox inbox : inboxes) {
            assertEquals(Arrays.asList("meeting at 5"), inbox.texts);
        }
        assertTrue(texts().contains("meeting at 5"));
        // The sorted receivers show that one record was posted for each of the four contacts.
        assertEquals(Arrays.asList("1002", "1003", "1004", "1005"), receivers());
        for (Map<String, String> record : server.messageRecords()) {
            if (!record.get("receiverIdentifier").equals("1005")) {
                assertEquals("Delivered", record.get("deliveryStatus"));
            }
        }

        // The first contact's reply shows in the chat.
        ravi.getMessageClient().send(new WritableMessage("1001", "on my way"));
        phone.pump();
        assertTrue(texts().contains("on my way"));
    }

    @Test
    public void leavingAChatReleasesItsServiceBindings() {
        launch("wl-dm-1");
        tab("Contacts");
        // The count is taken with the contacts tab showing, so any binding the chat screen adds
        // must be gone once it finishes.
        int bound = shadowOf(phone.app).getBoundServiceConnections().size();
        tapRow("Asha Verma");
        phone.top().finish();
        phone.pump();
        assertEquals(bound, shadowOf(phone.app).getBoundServiceConnections().size());
    }

    @Test
    public void lhfChatListLearnsOfNewMessage() {
        launch("wl-lhf-1");
        tab("Chat");
        // The main screen is kept, because opening the notification puts another activity on top
        // of it.
        Activity main = phone.top();
        phone.push("1002 Message", "hi");
        open(notification());
        assertEquals("ContactsDetailsActivity", screen());
        peer("1002").getMessageClient().send(new WritableMessage("1001", "are you there?"));
        phone.pump();
        // The chat list behind the open chat has learnt of Ravi.
        assertEquals(Arrays.asList("Ravi Kumar"), Phone.texts(main.findViewById(R.id.contactsLHFFragmentRV)));
    }

    @Test
    public void pushesRaiseNotifications() {
        launch("wl-dm-1");
        phone.push("1001 Message", "hi");
        Notification n = notification();
        assertEquals("Asha Verma", n.extras.getString(Notification.EXTRA_TITLE));
        open(n);
        assertEquals("ContactsDetailsActivity", screen());
        assertTrue(texts().contains("Asha Verma"));

        // The test expects the first word, "Admin", among the shown texts; the second word selects
        // the notification screen.
        phone.push("Admin Notification", "office closed");
        open(notification());
        assertEquals("NotificationViewActivity", screen());
        assertTrue(texts().containsAll(Arrays.asList("Admin", "office closed")));
    }

    @Test
    public void pushTitleRules() {
        launch("wl-dm-1");
        // An unknown contact and a one-word Message title name no contact: no notification.
        phone.push("9999 Message", "who?");
        phone.push("Message", "who?");
        // Neither push raised a notification, because id 0 is where the app would have posted one.
        assertNull(shadowOf(manager()).getNotification(0));
        // A one-word Notification title is both the shown title and the type.
        phone.push("Notification", "all well");
        assertEquals("Notification", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void reopenedChatWithAllRecordsEachMessageOnce() {
        launch("wl-lhf-1");
        tab("Chat");
        click(R.id.startChatLL);
        phone.top().finish();
        phone.pump();
        // The chat is opened a second time; four records, not eight, show that the first opening
        // left no second sender behind.
        click(R.id.startChatLL);
        send("again");
        assertEquals(Arrays.asList("1002", "1003", "1004", "1005"), receivers());
    }

    /** The receivers of the message records on the backend, sorted (the posts race). */
    private List<String> receivers() {
        List<String> receivers = new ArrayList<>();
        for (Map<String, String> record : server.messageRecords()) {
            receivers.add(record.get("receiverIdentifier"));
        }
        // Sorting makes the order fixed, because the records are posted concurrently.
        Collections.sort(receivers);
        return receivers;
    }

    private NotificationManager manager() {
        return (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification shown now (the app posts all under id 0). */
    private Notification notification() {
        // The assertion fails the test when no notification was raised.
        Notification n = shadowOf(manager()).getNotification(0);
        assertNotNull(n);
        return n;
    }

    /** Taps the notification: its content intent is started. */
    private void open(Notification n) {
        // The saved intent of the content PendingIntent is started from the application context,
        // which needs FLAG_ACTIVITY_NEW_TASK; the pump then lets Phone build the activity.
        phone.app.startActivity(shadowOf(n.contentIntent).getSavedIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        phone.pump();
    }

    /** A peer's incoming messages. */
    private static class Inbox implements MessageClientListener {
        /**
         * Message bodies in arrival order.
         */
        final List<String> texts = new ArrayList<>();

        Inbox(SinchClient client) {
            // Registering in the constructor means the Inbox must be built before any message is
            // sent to it.
            client.getMessageClient().addMessageClientListener(this);
        }

        @Override
        public void onIncomingMessage(MessageClient client, Message message) {
            texts.add(message.getTextBody());
        }

        /**
         * Only incoming bodies matter here, so the remaining callbacks do nothing.
         */
        @Override
        public void onMessageSent(MessageClient client, Message message, String recipientId) {
        }

        @Override
        public void onMessageFailed(MessageClient client, Message message, MessageFailureInfo info) {
        }

        @Override
        public void onMessageDelivered(MessageClient client, MessageDeliveryInfo info) {
        }

        @Override
        public void onShouldSendPushData(MessageClient client, Message message, List<PushPair> pairs) {
        }
    }

    /** Launches on this device, opens the Contacts tab and taps the contact. */
    private void openChat(String androidId, String name) {
        // This fails unless the tapped contact row opens ContactsDetailsActivity.
        launch(androidId);
        tab("Contacts");
        tapRow(name);
        assertEquals("ContactsDetailsActivity", screen());
    }

    private void send(String text) {
        // The text is set on the app's own field, so the click sends exactly what a user would
        // have typed.
        this.<EditText>view(R.id.messageBodyField).setText(text);
        click(R.id.sendButton);
    }

}
