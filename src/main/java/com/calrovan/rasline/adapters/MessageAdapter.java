/*
 * Feeds a ListView with chat messages, picking one of two layouts by each message's direction. A
 * date header is shown only where the day or the sender changes from the previous message. Rows
 * come from the Msg list given to the constructor, and addMessage(Msg) appends to that list and
 * refreshes. getView compares each message with the one before it, so the header rule depends on
 * list order.
 */
package com.calrovan.rasline.adapters;

import android.app.Activity;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrovan.rasline.R;
import com.calrovan.warmline.models.Msg;
import com.sinch.android.rtc.messaging.WritableMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    /**
     * These are the direction codes from Msg.getDirection, and they also serve as view types. They
     * must stay 0 and 1 to fit within getViewTypeCount of 2.
     */
    public static final int DIRECTION_INCOMING = 0;
    public static final int DIRECTION_OUTGOING = 1;

    private List<Pair<WritableMessage, Integer>> messages;
    private List<Msg> msgList;
    private LayoutInflater layoutInflater;

    public MessageAdapter(Activity activity, List<Msg> messageList) {
        layoutInflater = activity.getLayoutInflater();
        messages = new ArrayList<Pair<WritableMessage, Integer>>();
        this.msgList = messageList;
    }

    public void addMessage(WritableMessage message, int direction) {
        messages.add(new Pair(message, direction));
        notifyDataSetChanged();
    }

    public void addMessage(Msg msg) {
        msgList.add(msg);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int i) {
        return msgList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Using direction as the view type makes ListView pass back only a convertView inflated from
     * the same layout. getView relies on that when it skips inflation.
     */
    @Override
    public int getItemViewType(int i) {
        return msgList.get(i).getDirection();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Msg msg = msgList.get(position);
        Log.i("DELIVEED_TIME", msg.getDeliveredTime());
        int direction = msg.getDirection();
        // Inflation happens only when no recycled view is given: direction 0 uses message_right
        // and 1 uses message_left.
        if (convertView == null) {
            int res = 0;
            if (direction == DIRECTION_INCOMING) {
                res = R.layout.message_right;
            } else if (direction == DIRECTION_OUTGOING) {
                res = R.layout.message_left;
            }
            convertView = layoutInflater.inflate(res, viewGroup, false);
        }

        TextView txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
        TextView dateTV = (TextView) convertView.findViewById(R.id.txtDate);

        txtMessage.setText(msg.getMessageBody());
        // The full send time is set first; setTimeTextVisibility then replaces it with the day
        // part or hides it.
        dateTV.setText(msg.getSendTime());

        // The send time is split on spaces and the first token is taken as the day; e.g. "d1
        // 10:30" gives "d1".
        String date = msg.getSendTime().split(" ")[0];
        String previousDate = null;
        int previousDirection = 0;

        // The first row has no previous message, so previousDate stays null and its header is
        // always shown.
        if(position>0){
            Msg pm = msgList.get(position-1);
            previousDate = pm.getSendTime().split(" ")[0];
            previousDirection = pm.getDirection();
        }

        setTimeTextVisibility(date, previousDate, direction, previousDirection, dateTV);
        return convertView;
    }

    /**
     * Shows the header on the first row. It hides the header when the previous row has the same
     * day and direction, and shows it otherwise. Example: previous row "d1" incoming and this row
     * "d1" incoming gives hidden; this row "d1" outgoing gives shown with "d1". A hidden header
     * also gets empty text, so a recycled row shows no stale date.
     */
    private void setTimeTextVisibility(String date, String previousDate, int direction, int previousDirection, TextView dateTV) {

        if(previousDate==null){
            dateTV.setVisibility(View.VISIBLE);
            dateTV.setText(date);
        }
        else {
            boolean sameDay = date.equals(previousDate);
            boolean sameDirection;
            if(direction==previousDirection){
                sameDirection = true;
            }
            else {
                sameDirection = false;
            }

            if(sameDay && sameDirection){
                dateTV.setVisibility(View.GONE);
                dateTV.setText("");
            }
            else {
                dateTV.setVisibility(View.VISIBLE);
                dateTV.setText(date);
            }
        }
    }
}
