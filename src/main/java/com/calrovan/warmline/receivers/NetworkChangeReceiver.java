/*
 * Records connectivity on each broadcast in a static flag and shows or hides a text view on the
 * current MainActivity to match. An active Wi-Fi or mobile network counts as connected. No active
 * network, or any other network type, counts as disconnected.
 */
package com.calrovan.warmline.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.calrovan.warmline.MainActivity;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "NetworkChangeReceiver";

    /**
     * Static, so it is shared by every instance. It is written only in onReceive and stays false
     * until the first broadcast arrives.
     */
    public static boolean isConnected = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Log.v(LOG_TAG, "Receieved notification about network status");
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        // Wi-Fi and mobile are handled the same way. Any other type, such as Ethernet, falls
        // through to the else branch and is treated as offline.
        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {

            MainActivity.getInstance().makeTextViewInvisible();
            isConnected = true;

        } else if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

            MainActivity.getInstance().makeTextViewInvisible();
            isConnected = true;

        } else {

            MainActivity.getInstance().makeTextViewVisible();
            isConnected = false;
        }

    }
}
