/*
 * Lists the individual calls on a detail screen, one row per call item, with a direction icon, a
 * status label and the call time; rows have no click handling.
 */
package com.calrovan.rasline.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovan.rasline.R;
import com.calrovan.warmline.models.CallItem;

import java.util.List;

public class CallsDetailAdapter extends RecyclerView.Adapter<CallsDetailAdapter.ViewHolder>{

    private Context context;
    /**
     * Held by reference; getItemCount and binding read it directly.
     */
    private List<CallItem> callItems;

    public CallsDetailAdapter(Context context, List<CallItem> callItems){
        this.context = context;
        this.callItems = callItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_call_details, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        CallItem callItem = callItems.get(i);

        // Flag 1 means outgoing. Flag 2 means missed when the missed flag is 1, and incoming
        // otherwise. For any other value, the icon and label keep whatever an earlier bind of this
        // reused row set, while the time is always refreshed.
        if(callItem.getIOCallFlag()==1){
            viewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_out));
            viewHolder.statusTextView.setText("Outgoing Call");
        }
        else if(callItem.getIOCallFlag()==2){
            if(callItem.getMissedCallFlag()==1){
                viewHolder.statusTextView.setText("Missed Call");
                viewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_missed));
            }else {
                viewHolder.statusTextView.setText("Incoming Call");
                viewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_inc));
            }
        }
        viewHolder.timeTextView.setText(callItem.getTime());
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
