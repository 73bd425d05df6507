/*
 * Displays chat messages in a RecyclerView, choosing a row layout for each message from its
 * direction and showing the message body, the time and, for the first message of each day, a date
 * header. getItemViewType returns the direction, which onCreateViewHolder maps to a layout.
 * onBindViewHolder then splits each send time into date and time and compares the date with the
 * previous message's date. Messages are appended through addMessage, which refreshes all rows.
 */
package com.calrovan.warmline.adapters;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrovan.warmline.R;
import com.calrovan.warmline.models.Msg;
import com.sinch.android.rtc.messaging.WritableMessage;

import java.util.List;

public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.ViewHolder> {

    private Context context;
    private List<Msg> msgList;
    private List<Pair<WritableMessage, Integer>> messages;
    public static final int DIRECTION_INCOMING = 0;
    public static final int DIRECTION_OUTGOING = 1;

    public MsgAdapter(Context context, List<Msg> msgList) {
        this.context = context;
        this.msgList = msgList;
    }

    public void addMessage(Msg msg) {
        msgList.add(msg);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int res = 0;
        // viewType is the message's direction from getItemViewType: DIRECTION_INCOMING inflates
        // message_right and DIRECTION_OUTGOING inflates message_left.
        switch (viewType) {
            case DIRECTION_INCOMING:
                res = R.layout.message_right;
                break;
            case DIRECTION_OUTGOING:
                res = R.layout.message_left;
                break;
            default:
                break;
        }
        View view = LayoutInflater.from(context).inflate(res, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Msg msg = msgList.get(position);
        holder.txtMessage.setText(msg.getMessageBody());

        // The send time must hold a date and a time separated by a space: the first part becomes
        // the date and the second is shown as the time, and a value without a space makes
        // separated[1] throw.
        String[] separated = msg.getSendTime().split(" ");
        String date = separated[0];
        int direction = msg.getDirection();
        holder.timeTV.setText(separated[1]);
        String previousDate = null;
        int previousDirection = 0;
        // Position 0 leaves previousDate null, which always shows the header; later rows read the
        // message just above them.
        if (position > 0) {
            Msg pm = msgList.get(position - 1);
            String[] previousSeparated = pm.getSendTime().split(" ");
            previousDate = previousSeparated[0];
            previousDirection = pm.getDirection();
        }
        setTimeTextVisibility(date, previousDate, direction, previousDirection, holder.dateTV);
    }

    // Shows the date header only for the first message of each day.
    private void setTimeTextVisibility(String currentDate, String previousDate, int currentDirection
            , int previousDirection, TextView dateTV) {
        if (previousDate == null) {
            dateTV.setVisibility(View.VISIBLE);
            dateTV.setText(currentDate);
        } else {
            // Only the date part is compared, as an exact string match; on a match the header is
            // hidden and cleared, so a recycled row shows none.
            boolean sameDay = currentDate.equals(previousDate);
            if (sameDay) {
                dateTV.setVisibility(View.GONE);
                dateTV.setText("");
            } else {
                dateTV.setVisibility(View.VISIBLE);
                dateTV.setText(currentDate);
            }
        }
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return msgList.get(position).getDirection();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtMessage, dateTV, timeTV;

        public ViewHolder(View itemView) {
            super(itemView);

            txtMessage = (TextView) itemView.findViewById(R.id.txtMessage);
            dateTV = (TextView) itemView.findViewById(R.id.txtDate);
            timeTV = (TextView) itemView.findViewById(R.id.txtTime);
        }
    }
}
