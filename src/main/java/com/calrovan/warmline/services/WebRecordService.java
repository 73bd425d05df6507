/*
 * Uploads one call record for each intent. The Record in the extra "KEY_RECORD" has its eight
 * fields posted as form parameters, under CALL_RECORD_JSON keys, to CALL_RECORD_URL through the
 * shared Volley queue. The request runs after onHandleIntent returns, and its success or failure
 * is only logged.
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
import com.calrovan.warmline.jsonTags.CALL_RECORD_JSON;
import com.calrovan.warmline.libs.VolleySingleton;
import com.calrovan.warmline.models.Record;

import java.util.HashMap;
import java.util.Map;

public class WebRecordService extends IntentService {

    /**
     * Calls the super IntentService(String) constructor with a name for the worker thread.
     */
    public WebRecordService(String name) {
        super(name);
    }

    public WebRecordService() {
        super("WebRecordService");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // The intent must carry a Record under "KEY_RECORD". The extra is cast straight to Record.
        Record record = (Record) intent.getSerializableExtra("KEY_RECORD");

        // Copied into locals of this request because getParams is called later by Volley, after
        // this method returns and maybe after the next intent.
        final String startTime = record.getStartTime();
        final String establishTime = record.getEstablishTime();
        final String endTime = record.getEndTime();
        final String progressTime = record.getProgressTime();
        final String terminationCause = record.getTerminationCause();
        final String error = record.getError();
        final String callerIdentifier = record.getCallerIdentifier();
        final String receiverIdentifier = record.getReceiverIdentifier();

        StringRequest postDataRequest = new StringRequest(Request.Method.POST, URLs.CALL_RECORD_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("RESPONSE", response);
                        Log.d("RESPONSE", "DATA SEND");


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Here error is the VolleyError parameter. It hides the record's captured
                        // error string, which getParams uses instead.
                        Log.d("ERROR", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put(CALL_RECORD_JSON.START_TIME, startTime);
                // String.valueOf turns a null establishTime, progressTime or terminationCause into
                // the text "null". The other values are put in the map exactly as read, so they
                // can be null.
                params.put(CALL_RECORD_JSON.ESTABLISH_TIME, String.valueOf(establishTime));
                params.put(CALL_RECORD_JSON.END_TIME, endTime);
                params.put(CALL_RECORD_JSON.PROGRESS_TIME, String.valueOf(progressTime));
                params.put(CALL_RECORD_JSON.TERMINATION_CAUSE, String.valueOf(terminationCause));
                params.put(CALL_RECORD_JSON.ERROR, error);
                params.put(CALL_RECORD_JSON.CALLER_IDENTIFIER, callerIdentifier);
                params.put(CALL_RECORD_JSON.RECEIVER_IDENTIFIER, receiverIdentifier);
                return params;
            }
        };

        // Only adds the request to the queue. The service may stop before the POST completes.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(postDataRequest);

        Log.i("TAG", "ON HANDLE INTENT");
    }
}
