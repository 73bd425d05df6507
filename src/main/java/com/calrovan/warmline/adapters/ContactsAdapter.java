/*
 * Binds each User at a position to a row inflated from adapter_contacts, with Picasso loading the
 * picture. Each ViewHolder listens for taps on its whole row. It forwards the tapped position and
 * the adapter's list to the callbacks, if any have been set.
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

/**
 * Lists contacts with their picture, name and level. Taps are reported through the optional
 * callbacks, with the list the adapter was given.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {
    private Context context;
    private List<User> userList;
    private RecyclerViewCallbacks callbacks;

    public ContactsAdapter(Context context, List<User> userList) {
        // The list is kept by reference. Changes the caller makes to it show up once the
        // RecyclerView is notified, and getItemCount follows its size.
        this.context = context;
        this.userList = userList;
    }

    public void setCallbacks(RecyclerViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // gives the row its layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_contacts, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        User user = userList.get(position);

        // The placeholder shows until the profile picture loads.
        Picasso.with(context).load(user.getProfilePic())
                .placeholder(R.drawable.placeholder).fit().into(holder.imageView);
        holder.nameTextView.setText(user.getFullName());
        holder.levelTextView.setText(user.getLevel());
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        TextView nameTextView, levelTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.contactsAdapterIV);
            nameTextView = (TextView) itemView.findViewById(R.id.contactsAdapterNameTV);
            levelTextView = (TextView) itemView.findViewById(R.id.contactsAdapterLevelTV);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no callbacks set, taps are ignored.
            if (callbacks != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a removed row is
                // still on screen. A receiver indexing the list should check for that.
                callbacks.onRecyclerViewItemSelected(v, getAdapterPosition(), userList);
            }
        }
    }
}
