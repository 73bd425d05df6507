/*
 * Uploads one message record per intent. It reads the Msg passed under key_message_record and
 * posts its seven fields as form parameters to the message record URL through the app's shared
 * Volley queue. The server reply or error is only logged. onHandleIntent returns as soon as the
 * request is queued, so the upload finishes outside the service's handling of the intent.
 */
package com.calrovan.rasline.services;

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

    public MessageWebRecordService(String name) {
        super(name);
    }

    /**
     * No-argument constructor that the system uses to create the service; it names the worker
     * thread.
     */
    public MessageWebRecordService() {
        super("MessageWebRecordService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Msg msg =  (Msg) intent.getSerializableExtra("key_message_record");

        // getParams runs when Volley sends the request, after onHandleIntent returns and maybe
        // after the next intent, so each request reads its own copies of the values.
        final String messageID = msg.getMessageID();
        final String senderIdentifier = msg.getSenderIdentifier();
        final String receiverIdentifier = msg.getReceiverIdentifier();
        final String sendTime = msg.getSendTime();
        final String deliveredTime = msg.getDeliveredTime();
        final String messageBody = msg.getMessageBody();
        final String deliverStatus = msg.getDeliverStatus();

        // POST to URLs.MESSAGE_RECORD_URL; both listeners run when Volley delivers the result, and
        // they only log it.
        StringRequest postDataRequest = new StringRequest(
                Request.Method.POST,
                URLs.MESSAGE_RECORD_URL,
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
                }
        )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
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
        // Queued on the shared singleton queue, which sends the request on its own threads.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(postDataRequest);
        Log.i("TAG", "ON HANDLE INTENT");
    }
}
