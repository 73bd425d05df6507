// Stand-in for Google Play services (GCM): a plain in-process replacement so the app runs
// without it; only the members the app calls. Pushes are not sent by this stand-in.

package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
