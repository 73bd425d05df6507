/*
 * Reports whether a sent message was delivered, with true meaning delivered.
 */
package com.calrovan.warmline.interfaces;

public interface OnMessageDeliveredListener {

    public void OnMessageDelivered(boolean isDelivered );
}
