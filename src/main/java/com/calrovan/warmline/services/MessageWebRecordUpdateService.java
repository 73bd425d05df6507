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
import com.calrovan.warmline.jsonTags.MESSAGE_RECORD_JSON;
import com.calrovan.warmline.libs.VolleySingleton;
import com.calrovan.warmline.models.Msg;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a message's new delivery state (id, delivered time, status) to the web record that
 * MessageWebRecordService created for it.
 */
public class MessageWebRecordUpdateService extends IntentService {

    public MessageWebRecordUpdateService(String name) {
        super(name);
    }

    public MessageWebRecordUpdateService() {
        super("MessageWebRecordUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing "key_message_record_update" extra leaves msg null, and the next line throws.
        Msg msg = (Msg) intent.getSerializableExtra("key_message_record_update");

        // Copied into locals of this request because getParams runs later on Volley's thread,
        // maybe after the next intent.
        final String messageID = msg.getMessageID();
        final String deliveredTime = msg.getDeliveredTime();
        final String deliverStatus = msg.getDeliverStatus();

        // Queued only: the response or error is logged and never retried.
        StringRequest postDataRequest = new StringRequest(Request.Method.POST, URLs.MESSAGE_RECORD_UPDATE_URL,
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
                Map<String, String> params = new HashMap<String, String>();
                params.put(MESSAGE_RECORD_JSON.MESSAGE_ID, messageID);
                params.put(MESSAGE_RECORD_JSON.DELIVERED_TIME, deliveredTime);
                params.put(MESSAGE_RECORD_JSON.DELIVERED_STATUS, deliverStatus);
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(postDataRequest);

        Log.i("TAG", "ON HANDLE INTENT");
    }
}
