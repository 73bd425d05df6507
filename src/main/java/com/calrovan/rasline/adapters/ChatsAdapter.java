/*
 * Shows a RecyclerView list of chat users, each row with a profile picture, a full name and a
 * message line. A tap on a row goes to an optional callback with the row position and the whole
 * user list. addUser appends to the same list the rows read from and then redraws every row.
 */
package com.calrovan.rasline.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovan.rasline.R;
import com.calrovan.warmline.interfaces.RecyclerViewCallbacks;
import com.calrovan.warmline.models.User;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ViewHolder>{

    private RecyclerViewCallbacks callbacks;
    private Context context;
    private List<User> userList;
    private int flag;

    public RecyclerViewCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(RecyclerViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public ChatsAdapter(Context context, List<User> userList, int flag){
        this.context = context;
        this.userList = userList;
        this.flag = flag;
    }

    /**
     * Appends to the list passed to the constructor, so the caller's list grows too; that list
     * must be modifiable. notifyDataSetChanged then rebinds all rows rather than animating one
     * insert.
     */
    public void addUser(User user){
        this.userList.add(user);
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_chats, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        User user = userList.get(i);
        // The placeholder shows until the profile picture loads, and fit() resizes the image to
        // the ImageView bounds.
        Picasso.with(context).load(user.getProfilePic()).placeholder(R.drawable.placeholder).fit().into(viewHolder.imageView);
        viewHolder.nameTextView.setText(user.getFullName());
        viewHolder.messageTextView.setText(user.getMessage());
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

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
            // The callback is optional and read when the tap happens; getAdapterPosition is
            // NO_POSITION (-1) if the row was removed before the tap was handled.
            if(callbacks!=null){
                callbacks.onRecyclerViewItemSelected(v, getAdapterPosition(), userList);
            }
        }
    }
}
