/*
 * Reports a selected call row: its view, its position, and the list that the position indexes.
 */
package com.calrovan.warmline.interfaces;

import android.view.View;

import com.calrovan.warmline.models.CallItem;

import java.util.List;

public interface CallFragmentRecyclerViewCallbacks {
    void onCallFragmentRecyclerViewItemSelected(View v, int position, List<CallItem> dataSource);
}
