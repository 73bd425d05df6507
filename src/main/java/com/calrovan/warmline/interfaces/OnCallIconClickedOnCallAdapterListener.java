/*
 * Tells the listener which CallItem's call icon was tapped in the adapter.
 */
package com.calrovan.warmline.interfaces;

import com.calrovan.warmline.models.CallItem;

public interface OnCallIconClickedOnCallAdapterListener {
    void onCallIconClickedOnCallAdapter(CallItem callItem);
}
