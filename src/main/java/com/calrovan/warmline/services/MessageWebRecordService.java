/*
 * Sends one chat message record to the server for each intent. The Msg in the extra
 * "key_message_record" is posted as form parameters to MESSAGE_RECORD_URL through the shared
 * Volley queue. onHandleIntent returns right after the request is queued, so the response or error
 * is only logged later on Volley's callback. Nothing is retried.
 */
package com.calrovan.warmline.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calrovan.warmline.helper.URLs;
import com.calrovan.warmline.libs.VolleySingleton;
import com.calrovan.warmline.models.Msg;

import java.util.HashMap;
import java.util.Map;

public class MessageWebRecordService extends IntentService {

    /**
     * Sets the name of the worker thread. The system itself creates the service with the
     * no-argument constructor below.
     */
    public MessageWebRecordService(String name) {
        super(name);
    }

    public MessageWebRecordService() {
        super("MessageWebRecordService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The intent must carry a Msg under this key. The cast expects a Msg and nothing else.
        Msg msg = (Msg) intent.getSerializableExtra("key_message_record");

        // Values are copied into locals of this request because getParams runs later on Volley's
        // thread, after this method has returned and maybe after the next intent.
        final String messageID = msg.getMessageID();
        final String senderIdentifier = msg.getSenderIdentifier();
        final String receiverIdentifier = msg.getReceiverIdentifier();
        final String sendTime = msg.getSendTime();
        final String deliveredTime = msg.getDeliveredTime();
        final String messageBody = msg.getMessageBody();
        final String deliverStatus = msg.getDeliverStatus();


        StringRequest postDataRequest = new StringRequest(Request.Method.POST, URLs.MESSAGE_RECORD_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("RESPONSE", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Form keys do not always match the getters: messageBody is sent as "message" and
                // deliverStatus as "deliveryStatus".
                Map<String, String> params = new HashMap<String, String>();
                params.put("messageId", messageID);
                params.put("senderIdentifier", senderIdentifier);
                params.put("receiverIdentifier", receiverIdentifier);
                params.put("sendTime", sendTime);
                params.put("deliveredTime", deliveredTime);
                params.put("message", messageBody);
                params.put("deliveryStatus", deliverStatus);
                return params;
            }
        };

        // Sending happens asynchronously through the app-wide queue, so the service may stop
        // before the request finishes.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(postDataRequest);

        Log.i("TAG", "ON HANDLE INTENT");
    }
}
