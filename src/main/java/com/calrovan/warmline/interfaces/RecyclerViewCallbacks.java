/*
 * Reports a selected user row: its view, its position, and the user list that the position
 * indexes.
 */
package com.calrovan.warmline.interfaces;

import android.view.View;

import com.calrovan.warmline.models.User;

import java.util.List;

public interface RecyclerViewCallbacks {
    public void onRecyclerViewItemSelected(View v, int position, List<User> dataSource);
}
