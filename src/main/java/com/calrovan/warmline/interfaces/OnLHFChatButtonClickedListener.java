/*
 * Passes the chosen recipients, as a list, when the chat button is clicked.
 */
package com.calrovan.warmline.interfaces;

import com.calrovan.warmline.models.User;

import java.util.ArrayList;

public interface OnLHFChatButtonClickedListener {
    public void onLHFChatbuttonClicked(ArrayList<User> recipients);
}
