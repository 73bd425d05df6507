package com.calrovan.warmline.interfaces;

import com.calrovan.warmline.models.User;

/**
 * Reports a button click with an int call type and the chosen user.
 */
public interface OnButtonClickedListener {
    public void onButtonClicked(int typeOfCall, User user);
}
