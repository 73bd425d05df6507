// Stand-in for the Sinch SDK: a plain in-process replacement of the Sinch cloud so the app runs
// without it; only the members the app calls.

package com.sinch.android.rtc;

/** Never handed out by the stand-in: it asks for no credentials. */
public interface ClientRegistration {
}
