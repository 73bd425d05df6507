package com.calrovan.rasline.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.calrovan.warmline.helper.ConstantVariables;
import com.calrovan.rasline.services.ReloadService;

/**
 * Receives GcmMessageHandler's "Reload" broadcast: reloads the stored contacts through
 * ReloadService and tells the open contact lists to reload theirs.
 */
public class ReloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra counts as a reload, as the lists read it.
        if (!intent.getBooleanExtra(ConstantVariables.KEY_RELOAD, true)) {
            return;
        }
        Log.i("RELOAD", "RELOAD RECEIVED");
        context.startService(new Intent(context, ReloadService.class));

        // ContactsFragment and LHFChatFragment listen for this local broadcast.
        Intent reloadIntent = new Intent("com.calrovan.rasline.ContactFragment");
        reloadIntent.putExtra(ConstantVariables.KEY_RELOAD, true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(reloadIntent);
    }
}
