package com.calrovan.warmline.interfaces;

import com.calrovan.warmline.models.User;

/**
 * Reports a button click with the fragment it came from (AppConstants.CALL_FRAGMENT) and the
 * chosen user.
 */
public interface OnButtonClickedListener {
    public void onButtonClicked(int fragmentName, User user);
}
