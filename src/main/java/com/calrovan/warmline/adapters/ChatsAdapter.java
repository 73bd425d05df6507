/*
 * Shows a list of users as chat rows with a Picasso-loaded profile picture, full name and message
 * text. addUser appends to the shared list and refreshes the whole view, and a tap on a row is
 * forwarded to an optional RecyclerViewCallbacks with the row position and the entire list.
 */
package com.calrovan.warmline.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovan.warmline.R;
import com.calrovan.warmline.interfaces.RecyclerViewCallbacks;
import com.calrovan.warmline.models.User;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ViewHolder> {
    private Context context;
    /**
     * Stored by reference, so addUser also changes the list the caller passed in.
     */
    private List<User> userList;
    private RecyclerViewCallbacks callbacks;
    private int flag;

    public RecyclerViewCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(RecyclerViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public ChatsAdapter(Context context, List<User> userList, int flag) {
        this.context = context;
        this.userList = userList;
        this.flag = flag;
    }

    /**
     * notifyDataSetChanged rebinds every visible row rather than only the new one at the end.
     */
    public void addUser(final User user) {
        userList.add(user);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_chats, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        User user = userList.get(position);

        // The placeholder covers the image until Picasso finishes loading, and fit() scales the
        // image to the view's measured size.
        Picasso.with(context).load(user.getProfilePic())
                .placeholder(R.drawable.placeholder).fit().into(holder.imageView);
        holder.nameTextView.setText(user.getFullName());
        holder.messageTextView.setText(user.getMessage());
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        TextView nameTextView, messageTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.chatsAdapterIV);
            nameTextView = (TextView) itemView.findViewById(R.id.chatsAdapterNameTV);
            messageTextView = (TextView) itemView.findViewById(R.id.chatsAdapterMessageTV);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without callbacks set, the tap is ignored; getAdapterPosition may be -1
            // (NO_POSITION) if the data changed and layout has not yet run.
            if (callbacks != null) {
                callbacks.onRecyclerViewItemSelected(v, getAdapterPosition(), userList);
            }
        }
    }
}
