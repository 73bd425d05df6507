/*
 * Chooses the first screen from two saved flags and then closes itself. If the user is logged in
 * or the device is registered, it starts StartingActivity; otherwise it starts LoginActivity.
 * Calling finish removes it from the back stack, so Back from the next screen does not return
 * here.
 */
package com.calrovan.rasline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.calrovan.warmline.helper.PreferenceTags;
import com.calrovan.warmline.helper.SharedPreferencesManager;

public class InitialActivity extends AppCompatActivity {

    SharedPreferencesManager spm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);

        spm = new SharedPreferencesManager(this);

        // Logged in takes priority; the registration flag is checked only when it is false.
        if (spm.getBoolean(PreferenceTags.KEY_LOGGED_IN)) {
            startActivity(new Intent(InitialActivity.this, StartingActivity.class));
            Log.i("TAG", "STARTINGACTIITY");
        } else {
            if (spm.getBoolean(PreferenceTags.KEY_DEVICE_REGISTERED)) {
                startActivity(new Intent(InitialActivity.this, StartingActivity.class));
            } else {
                startActivity(new Intent(InitialActivity.this, LoginActivity.class));
            }
            Log.i("TAG", "LOGINACTIVITY");
        }

        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishes again on resume in case the activity is still shown when it comes to the
        // foreground.
        finish();
    }
}
