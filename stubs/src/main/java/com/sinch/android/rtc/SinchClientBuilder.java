// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc;

import android.content.Context;

import com.sinch.android.rtc.internal.SinchCloud;
import com.sinch.android.rtc.internal.StandInSinchClient;

/**
 * Collects what a client needs. Key, secret and host are accepted but not checked: there is no
 * server to check them.
 */
public final class SinchClientBuilder {

    private Context context;
    private String userId;

    SinchClientBuilder() {
    }

    public SinchClientBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SinchClientBuilder userId(String userId) {
        this.userId = userId;
        return this;
    }

    public SinchClientBuilder applicationKey(String applicationKey) {
        return this;
    }

    public SinchClientBuilder applicationSecret(String applicationSecret) {
        return this;
    }

    public SinchClientBuilder environmentHost(String environmentHost) {
        return this;
    }

    /** A client without a user id can be built, but its start() reports onClientFailed. */
    public SinchClient build() {
        if (context == null) {
            throw new IllegalStateException("context(Context) must be set before build()");
        }
        return new StandInSinchClient(SinchCloud.of(context), userId);
    }
}
