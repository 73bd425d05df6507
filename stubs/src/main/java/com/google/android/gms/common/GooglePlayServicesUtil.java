// Stand-in for Google Play services (GCM): a plain in-process replacement so the app runs
// without it; only the members the app calls. Pushes are not sent by this stand-in.

package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/** Play services are always there: every check answers ConnectionResult.SUCCESS. */
public final class GooglePlayServicesUtil {

    /** The Play services version this stand-in plays. */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 8400000;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Any code other than SUCCESS is shown to the user (getErrorDialog). */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode != ConnectionResult.SUCCESS;
    }

    /** A plain dialog naming the error code; null for SUCCESS, which needs none. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
