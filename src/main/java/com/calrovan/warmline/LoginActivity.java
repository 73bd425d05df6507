/*
 * Validates the mobile and password fields, then POSTs them with the device's Android ID to the
 * login URL through the shared Volley queue. The JSON reply decides the outcome. On status "true"
 * the name, district, level and identifier are saved with the registered and logged-in flags, and
 * StartingActivity replaces this screen. Any other reply, or a network error, shows a toast and
 * enables the button again so the user can retry.
 */
package com.calrovan.warmline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calrovan.warmline.helper.ConstantMethods;
import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;
import com.calrovan.warmline.helper.URLs;
import com.calrovan.warmline.jsonTags.LOGIN_JSON;
import com.calrovan.warmline.libs.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Login for a device the server does not know. A successful login saves the same preferences as
 * the splash device check and opens StartingActivity.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText mobileET;
    private EditText passwordET;
    private Button loginButton;
    /**
     * Created in onCreate; it holds the preferences written after a successful login.
     */
    private SharedPreferencesManager spm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Log.i("Activity", "LoginActivity");

        spm = new SharedPreferencesManager(this);
        mobileET = (EditText) findViewById(R.id.loginMobileET);
        passwordET = (EditText) findViewById(R.id.loginPasswordET);
        loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    private void login() {
        // Only the mobile number is trimmed, so spaces typed in the password are sent as part of
        // it.
        final String mobile = mobileET.getText().toString().trim();
        final String password = passwordET.getText().toString();

        // Empty fields are refused here, without a request.
        if (mobile.isEmpty()) {
            mobileET.setError("Enter your mobile number");
            return;
        }
        if (password.isEmpty()) {
            passwordET.setError("Enter your password");
            return;
        }

        // Disabled while the request is out so a second tap does not send it twice.
        loginButton.setEnabled(false);
        StringRequest loginRequest = new StringRequest(Request.Method.POST, URLs.LOGIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("LOGIN RESPONSE", response);
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            // getString throws JSONException when a key is absent, which lands in
                            // the catch below and ends as a failed login.
                            String status = responseJson.getString(LOGIN_JSON.STATUS);
                            if (status.equals("true")) {
                                String fullName = responseJson.getString(LOGIN_JSON.FULLNAME);
                                String districtName = responseJson.getString(LOGIN_JSON.DISTRICT_NAME);
                                String level = responseJson.getString(LOGIN_JSON.LEVEL);
                                String identifier = responseJson.getString(LOGIN_JSON.IDENTIFIER);

                                Toast.makeText(getApplicationContext(), "Login Successful", Toast.LENGTH_LONG).show();
                                // Saved before StartingActivity starts, because its onCreate reads
                                // IDENTIFIER from these preferences to start the services and
                                // fetch contacts.
                                spm.saveBoolean(PreferenceTags.KEY_DEVICE_REGISTERED, true);
                                spm.saveBoolean(PreferenceTags.KEY_LOGGED_IN, true);
                                spm.saveString(PreferenceTags.KEY_FULLNAME, fullName);
                                spm.saveString(PreferenceTags.KEY_DISTRICT_NAME, districtName);
                                spm.saveString(PreferenceTags.KEY_LEVEL, level);
                                spm.saveString(PreferenceTags.IDENTIFIER, identifier);

                                startActivity(new Intent(LoginActivity.this, StartingActivity.class));
                                // The return skips the failure toast and the re-enabling below,
                                // which only run when success was not reached.
                                finish();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Any answer but status "true" with all login fields is a failed login.
                        Toast.makeText(getApplicationContext(), "Login failed", Toast.LENGTH_LONG).show();
                        loginButton.setEnabled(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("LOGIN ERROR", error.toString());
                Toast.makeText(getApplicationContext(), "Couldn't connect. Please try again.", Toast.LENGTH_LONG).show();
                // Re-enabled here too, since the button was disabled before the request went out.
                loginButton.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("password", password);
                params.put("android_id", ConstantMethods.getAndroidID(getApplicationContext()));
                return params;
            }
        };
        // The first attempt times out after 20000 ms and one retry is allowed. With multiplier 1.0
        // the retry's timeout grows by 20000 × 1.0, to 40000 ms.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        // Volley delivers both listeners on the main thread, so they can show toasts and touch the
        // button directly.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(loginRequest);
    }
}
