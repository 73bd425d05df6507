/*
 * Reacts to connectivity broadcasts by checking the active network. For Wi-Fi or mobile data it
 * hides MainActivity's offline text and sets isConnected; otherwise it shows the text and clears
 * the flag.
 */
package com.calrovan.rasline.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.calrovan.rasline.MainActivity;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "NetworkChangeReceiver";
    /**
     * Static flag shared with other code; it holds the result of the latest broadcast and stays
     * false until the first one arrives.
     */
    public static boolean isConnected = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Log.v(LOG_TAG, "Receieved notification about network status");
        ConnectivityManager connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMan.getActiveNetworkInfo();
        // No active network (null) and any other network type both count as offline.
        if ((networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) || (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE))
        {
            MainActivity.getInstance().makeTextViewInvisible();
            isConnected = true;
        } else {
            MainActivity.getInstance().makeTextViewVisible();
            isConnected = false;
        }
    }
}
