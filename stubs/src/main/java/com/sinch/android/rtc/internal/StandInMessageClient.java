// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc.internal;

import com.sinch.android.rtc.ErrorType;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.messaging.Message;
import com.sinch.android.rtc.messaging.MessageClient;
import com.sinch.android.rtc.messaging.MessageClientListener;
import com.sinch.android.rtc.messaging.MessageDeliveryInfo;
import com.sinch.android.rtc.messaging.MessageFailureInfo;
import com.sinch.android.rtc.messaging.WritableMessage;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends text messages through the cloud. For each recipient, on the main looper: onMessageSent,
 * then either onIncomingMessage at the recipient's started messaging clients and onMessageDelivered,
 * or onShouldSendPushData if the recipient only registered push data, or else onMessageFailed.
 */
final class StandInMessageClient implements MessageClient {

    private final StandInSinchClient client;
    private final List<MessageClientListener> listeners =
            new CopyOnWriteArrayList<MessageClientListener>();

    StandInMessageClient(StandInSinchClient client) {
        this.client = client;
    }

    @Override
    public void addMessageClientListener(MessageClientListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeMessageClientListener(MessageClientListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void send(WritableMessage message) {
        final SinchCloud cloud = client.cloud;
        final SinchError notReady;
        final Message sent;
        synchronized (cloud) {
            notReady = client.notReadyFor(false);
            sent = new Values.MessageValue(UUID.randomUUID().toString(), message.getTextBody(),
                    client.userId, message.getRecipientIds(), cloud.now());
        }
        // The message never leaves the process: it reaches only clients started in this app's
        // cloud, unlike the real Sinch SDK, which sends it through Sinch's servers to other
        // devices.
        cloud.post(new Runnable() {
            @Override
            public void run() {
                for (String recipientId : sent.getRecipientIds()) {
                    deliver(sent, recipientId, notReady);
                }
            }
        });
    }

    /** Runs on the main looper. */
    private void deliver(Message message, String recipientId, SinchError notReady) {
        if (notReady != null) {
            fail(message, recipientId, notReady);
            return;
        }
        for (MessageClientListener listener : listeners) {
            listener.onMessageSent(this, message, recipientId);
        }
        final SinchCloud cloud = client.cloud;
        List<StandInSinchClient> recipients = cloud.startedClients(recipientId, false, client);
        byte[] pushData = cloud.pushData(recipientId);
        if (!recipients.isEmpty()) {
            for (StandInSinchClient recipient : recipients) {
                recipient.messageClient().receive(message);
            }
            final MessageDeliveryInfo info = new Values.DeliveryInfoValue(message.getMessageId(),
                    recipientId, cloud.now());
            // The receipt crosses the network back to the sender.
            cloud.post(new Runnable() {
                @Override
                public void run() {
                    for (MessageClientListener listener : listeners) {
                        listener.onMessageDelivered(StandInMessageClient.this, info);
                    }
                }
            });
        } else if (pushData != null) {
            List<PushPair> pushPairs = Collections.<PushPair>singletonList(
                    new Values.PushPairValue(pushData, message.getMessageId()));
            for (MessageClientListener listener : listeners) {
                listener.onShouldSendPushData(this, message, pushPairs);
            }
        } else {
            fail(message, recipientId, new Values.ErrorValue(ErrorType.OTHER, "User " + recipientId
                    + " is not reachable: no started messaging client and no push data"));
        }
    }

    private void fail(Message message, String recipientId, SinchError error) {
        MessageFailureInfo info = new Values.FailureInfoValue(message.getMessageId(), recipientId, error);
        for (MessageClientListener listener : listeners) {
            listener.onMessageFailed(this, message, info);
        }
    }

    /** Runs on the main looper. */
    void receive(Message message) {
        for (MessageClientListener listener : listeners) {
            listener.onIncomingMessage(this, message);
        }
    }
}
