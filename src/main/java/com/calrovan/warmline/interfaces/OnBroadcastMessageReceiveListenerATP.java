/*
 * Hands a CallItem, taken from a received broadcast, to its listener.
 */
package com.calrovan.warmline.interfaces;

import com.calrovan.warmline.models.CallItem;

public interface OnBroadcastMessageReceiveListenerATP {
    public void onBroadcastMessageReceive(CallItem callItem);
}
