package com.calrovan.warmline.helper;

import com.sinch.android.rtc.SinchClient;

/**
 * Holds the calling SinchClient that SinchService builds, for CallActivity to use directly.
 */
public class GlobalState {

    public static SinchClient sinchClient;
}
