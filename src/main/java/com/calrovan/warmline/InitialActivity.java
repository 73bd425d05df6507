/*
 * Routes the launch to StartingActivity when the user is logged in or the device is registered,
 * and to LoginActivity otherwise, then finishes so it leaves no entry on the back stack.
 */
package com.calrovan.warmline;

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

        if (spm.getBoolean(PreferenceTags.KEY_LOGGED_IN)) {
            Intent intentHome = new Intent(this, StartingActivity.class);
            startActivity(intentHome);

            Log.i("TAG", "STARTINGACTIITY");
        }else {

            if(spm.getBoolean(PreferenceTags.KEY_DEVICE_REGISTERED)) {
                Intent intentHome = new Intent(this, StartingActivity.class);
                startActivity(intentHome);
            }else {
                Intent login = new Intent(this, LoginActivity.class);
                startActivity(login);
            }

            // This is logged in both branches of the else, including the one that opens
            // StartingActivity.
            Log.i("TAG", "LOGINACTIVITY");
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        finish();
    }
}
