/*
 * Fills the two text views from intent extras. There is no other state or logic.
 */
package com.calrovan.warmline;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.calrovan.warmline.helper.ConstantVariables;

/**
 * Shows the title and message of a "Notification" push, as GcmMessageHandler puts them in the
 * intent of the notification it posts.
 */
public class NotificationViewActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView titleTV, messageTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_view);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Notification");
        setSupportActionBar(toolbar);

        titleTV = (TextView) findViewById(R.id.notificationViewActivityTitleTV);
        messageTV = (TextView) findViewById(R.id.notificationViewActivityMessageTV);

        // getStringExtra returns null when the extra is missing, and TextView shows null as empty
        // text rather than failing.
        titleTV.setText(getIntent().getStringExtra(ConstantVariables.KEY_NOTIFICATION_TITLE));
        messageTV.setText(getIntent().getStringExtra(ConstantVariables.KEY_NOTIFICATION_MESSAGE));
    }
}
