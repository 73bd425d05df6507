/*
 * Binds a list of CallItem records to call-log rows in a RecyclerView, showing a Picasso-loaded
 * image, a name, a time and a direction icon chosen from two flags. Rows are inflated from
 * adapter_calls and filled in onBindViewHolder, and the list is held by reference, not copied. Two
 * optional listeners, set through setters after construction, receive taps: the row itself reports
 * its adapter position and the whole list, while the inner call layout reports only the bound
 * CallItem.
 */
package com.calrovan.warmline.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovan.warmline.R;
import com.calrovan.warmline.interfaces.CallFragmentRecyclerViewCallbacks;
import com.calrovan.warmline.interfaces.OnCallIconClickedOnCallAdapterListener;
import com.calrovan.warmline.models.CallItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CallsAdapter extends RecyclerView.Adapter<CallsAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference, so items the caller adds or removes appear only after the caller notifies
     * the adapter.
     */
    private List<CallItem> callItemList;

    /**
     * Both listeners may stay null; each click path checks for null and then does nothing.
     */
    private OnCallIconClickedOnCallAdapterListener onCallIconClickedOnCallAdapterListener;
    private CallFragmentRecyclerViewCallbacks callFragmentRecyclerViewCallbacks;

    public void setOnCallIconClickedOnCallAdapterListener(OnCallIconClickedOnCallAdapterListener onCallIconClickedOnCallAdapterListener) {
        this.onCallIconClickedOnCallAdapterListener = onCallIconClickedOnCallAdapterListener;
    }

    public void setCallFragmentRecyclerViewCallbacks(CallFragmentRecyclerViewCallbacks callFragmentRecyclerViewCallbacks) {
        this.callFragmentRecyclerViewCallbacks = callFragmentRecyclerViewCallbacks;
    }

    public CallsAdapter(Context context, List<CallItem> callItemList) {
        this.context = context;
        this.callItemList = callItemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_calls, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CallItem callItem = callItemList.get(position);

        // fit() sizes the image to the ImageView's measured bounds, and the placeholder shows
        // until loading finishes.
        Picasso.with(context).load(callItem.getId())
                .placeholder(R.drawable.placeholder).fit().into(holder.imageView);
        holder.nameTextView.setText(callItem.getFullName());
        holder.timeTextView.setText(callItem.getTime());

        // Flag 1 gives the outgoing icon; flag 2 gives the missed icon when the missed flag is 1,
        // otherwise the incoming icon. Any other IO flag sets nothing, so a recycled holder keeps
        // the icon from the row it showed before.
        if (callItem.getIOCallFlag() == 1) {
            holder.ioImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_out));
        } else if (callItem.getIOCallFlag() == 2) {
            if (callItem.getMissedCallFlag() == 1)
                holder.ioImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_missed));
            else
                holder.ioImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_inc));
        }


        // The listener is replaced on every bind and captures this position's CallItem, so a
        // recycled holder reports the item it currently shows.
        holder.callLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCallIconClickedOnCallAdapterListener != null) {
                    onCallIconClickedOnCallAdapterListener.onCallIconClickedOnCallAdapter(callItem);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return callItemList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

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

            // The holder itself is the row's click listener; taps inside callLinearLayout go to
            // that view's own listener instead.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (callFragmentRecyclerViewCallbacks != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is
                // pending; it is passed on unchecked, together with the full list rather than a
                // single item.
                callFragmentRecyclerViewCallbacks.onCallFragmentRecyclerViewItemSelected(v, getAdapterPosition(), callItemList);
            }

        }
    }
}
