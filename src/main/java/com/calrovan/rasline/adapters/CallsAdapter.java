/*
 * Shows a RecyclerView list of call records, each row with a picture, a name, a time and an icon
 * for the call's direction. Rows report two kinds of tap through optional listeners set after
 * construction. A tap on the row goes to the recycler-view callback with the row position and the
 * backing list. A tap on the call layout goes to the call-icon listener with that row's item. Both
 * listeners are read when the tap happens, so setting them after binding still takes effect.
 */
package com.calrovan.rasline.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovan.rasline.R;
import com.calrovan.warmline.interfaces.CallFragmentRecyclerViewCallbacks;
import com.calrovan.warmline.interfaces.OnCallIconClickedOnCallAdapterListener;
import com.calrovan.warmline.models.CallItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CallsAdapter extends RecyclerView.Adapter<CallsAdapter.ViewHolder>{

    private Context context;
    /**
     * Held by reference from the constructor; item count and binding read it directly, so outside
     * changes show only after a notify call.
     */
    private List<CallItem> callItemList;
    private CallFragmentRecyclerViewCallbacks callFragmentRecyclerViewCallbacks;
    private OnCallIconClickedOnCallAdapterListener onCallIconClickedOnCallAdapterListener;

    public void setOnCallIconClickedOnCallAdapterListener(OnCallIconClickedOnCallAdapterListener onCallIconClickedOnCallAdapterListener) {
        this.onCallIconClickedOnCallAdapterListener = onCallIconClickedOnCallAdapterListener;
    }

    public void setCallFragmentRecyclerViewCallbacks(CallFragmentRecyclerViewCallbacks callFragmentRecyclerViewCallbacks) {
        this.callFragmentRecyclerViewCallbacks = callFragmentRecyclerViewCallbacks;
    }

    public CallsAdapter(Context context, List<CallItem> callItemList){
        this.context = context;
        this.callItemList = callItemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_calls, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final CallItem callItem = callItemList.get(i);
        // Picasso shows the placeholder until the load finishes, and fit() scales the result to
        // the ImageView's measured size; the load source passed in is the item's id.
        Picasso.with(context).load(callItem.getId()).placeholder(R.drawable.placeholder).fit().into(viewHolder.imageView);
        viewHolder.nameTextView.setText(callItem.getFullName());
        viewHolder.timeTextView.setText(callItem.getTime());

        // Flag 1 picks the outgoing icon. Flag 2 picks the missed icon when the missed flag is 1,
        // and the incoming icon otherwise. Any other value sets no icon here, so a reused row
        // keeps the icon from its earlier item.
        if(callItem.getIOCallFlag()==1){
            viewHolder.ioImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_out));
        }
        else if(callItem.getIOCallFlag()==2){
            if(callItem.getMissedCallFlag()==1){
                viewHolder.ioImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_missed));
            }else {
                viewHolder.ioImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_inc));
            }
        }

        // A new listener is attached on every bind so the captured callItem always matches the
        // item now shown in the reused row; with no listener set, the tap does nothing.
        viewHolder.callLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if(onCallIconClickedOnCallAdapterListener!=null){
                  onCallIconClickedOnCallAdapterListener.onCallIconClickedOnCallAdapter(callItem);
              }
            }
        });
    }

    @Override
    public int getItemCount() {
        return callItemList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView imageView, ioImageView;
        TextView nameTextView, timeTextView;
        LinearLayout callLinearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.callsAdapterIV);
            nameTextView = (TextView) itemView.findViewById(R.id.callsAdapterNameTV);
            timeTextView = (TextView) itemView.findViewById(R.id.callsAdapterTimeTV);
            ioImageView = (ImageView) itemView.findViewById(R.id.callAdapterIOIV);
            callLinearLayout = (LinearLayout) itemView.findViewById(R.id.callAdapterCallLL);
            // Taps on the row outside the call layout reach onClick below, because the call layout
            // has its own click listener from binding.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(callFragmentRecyclerViewCallbacks!=null){
                // getAdapterPosition gives the row's current position, which is NO_POSITION (-1)
                // if the item was removed before the tap was handled; the callback receives the
                // whole list to look the item up.
                callFragmentRecyclerViewCallbacks.onCallFragmentRecyclerViewItemSelected(v, getAdapterPosition(), callItemList);
            }
        }
    }
}
