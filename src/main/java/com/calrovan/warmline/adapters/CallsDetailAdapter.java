/*
 * Fills call-detail rows from a list of CallItem records, each showing a direction icon, a status
 * label and the call time. Layouts come from adapter_call_details, onBindViewHolder derives the
 * icon and label together from the IO and missed flags, and no clicks are handled.
 */
package com.calrovan.warmline.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovan.warmline.R;
import com.calrovan.warmline.models.CallItem;

import java.util.List;

public class CallsDetailAdapter extends RecyclerView.Adapter<CallsDetailAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's list, kept by reference; getItemCount reads its current size.
     */
    private List<CallItem> callItems;

    public CallsDetailAdapter(Context context, List<CallItem> callItems) {
        this.context = context;
        this.callItems = callItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_call_details, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CallItem callItem = callItems.get(position);

        // Same mapping as the call list: 1 is outgoing, 2 is incoming, or missed when the missed
        // flag is 1. Example: IO flag 2 with missed flag 0 shows the incoming icon and "Incoming
        // Call". For any other IO flag neither view is set, so a recycled row keeps its old icon
        // and label.
        if (callItem.getIOCallFlag() == 1) {
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_out));
            holder.statusTextView.setText("Outgoing Call");
        } else if (callItem.getIOCallFlag() == 2) {
            if (callItem.getMissedCallFlag() == 1) {
                holder.statusTextView.setText("Missed Call");
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_missed));
            } else {
                holder.statusTextView.setText("Incoming Call");
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_inc));
            }
        }

        // The time is set on every bind, whatever the flags.
        holder.timeTextView.setText(callItem.getTime());
    }

    @Override
    public int getItemCount() {
        return callItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView statusTextView, timeTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.callDetailsAdapterIV);
            statusTextView = (TextView) itemView.findViewById(R.id.callDetailsAdapterCallTV);
            timeTextView = (TextView) itemView.findViewById(R.id.callDetailsAdapterTimeTV);
        }
    }
}
