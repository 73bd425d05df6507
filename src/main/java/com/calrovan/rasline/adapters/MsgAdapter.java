/*
 * Feeds a RecyclerView with chat messages, inflating one of two bubble layouts by direction. Each
 * send time is split into a date header and a time label. The header shows on the first message
 * and wherever the day differs from the previous message's day, whoever sent it. addMessage
 * appends to the list passed to the constructor and refreshes all rows.
 */
package com.calrovan.rasline.adapters;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrovan.rasline.R;
import com.calrovan.warmline.models.Msg;
import com.sinch.android.rtc.messaging.WritableMessage;

import java.util.List;

public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.ViewHolder> {

    public static final int DIRECTION_INCOMING = 0;
    public static final int DIRECTION_OUTGOING = 1;

    private Context context;
    private List<Pair<WritableMessage, Integer>> messages;
    private List<Msg> msgList;

    public MsgAdapter(Context context, List<Msg> messageList) {
        this.context = context;
        this.msgList = messageList;
    }

    public void addMessage(Msg msg) {
        msgList.add(msg);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int res = 0;
        // viewType is the message direction from getItemViewType: 0 uses message_right and 1 uses
        // message_left.
        switch (viewType){
            case DIRECTION_INCOMING:
                res = R.layout.message_right;
                break;
            case DIRECTION_OUTGOING:
                res = R.layout.message_left;
                break;
        }
        View view = LayoutInflater.from(context).inflate(res, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Msg msg = msgList.get(i);
        viewHolder.txtMessage.setText(msg.getMessageBody());

        // The send time must contain a space. Token 0 is the day for the header and token 1 is the
        // time label; e.g. "d1 10:30" gives day "d1" and time "10:30". With no space, reading
        // index 1 throws ArrayIndexOutOfBoundsException.
        String[] separated = msg.getSendTime().split(" ");
        String date = separated[0];

        int direction = msg.getDirection();

        viewHolder.timeTV.setText(separated[1]);
        String previousDate = null;
        int previousDirection = 0;
        // The first row has no previous message, so previousDate stays null and its header is
        // shown.
        if(i>0){
            Msg pm = msgList.get(i-1);
            String[] previousSeparated = pm.getSendTime().split(" ");
            previousDate = previousSeparated[0];
            previousDirection = pm.getDirection();
        }
        setTimeTextVisibility(date, previousDate, direction, previousDirection, viewHolder.dateTV);
    }

    /**
     * Only the day is compared here, unlike the ListView adapter's rule. The same day as the
     * previous row hides the header, and a new day or the first row shows it. GONE with empty text
     * keeps a reused holder from showing a stale date.
     */
    private void setTimeTextVisibility(String date, String previousDate, int direction, int previousDirection, TextView dateTV) {

        if(previousDate==null){
            dateTV.setVisibility(View.VISIBLE);
            dateTV.setText(date);
        }
        else {
            boolean sameDay = date.equals(previousDate);
            if(sameDay){
                dateTV.setVisibility(View.GONE);
                dateTV.setText("");
            }
            else {
                dateTV.setVisibility(View.VISIBLE);
                dateTV.setText(date);
            }
        }
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }

    /**
     * The item id is the position, so ids shift when messages are inserted before others.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }



    /**
     * Direction is the view type, so holders are reused only among rows of the same direction and
     * keep the right bubble layout.
     */
    @Override
    public int getItemViewType(int i) {
        return msgList.get(i).getDirection();
    }



    class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtMessage;
        TextView dateTV;
        TextView timeTV;

        public ViewHolder(View itemView) {
            super(itemView);
            txtMessage = (TextView) itemView.findViewById(R.id.txtMessage);
            dateTV = (TextView) itemView.findViewById(R.id.txtDate);
            timeTV = (TextView) itemView.findViewById(R.id.txtTime);
        }
    }
}
