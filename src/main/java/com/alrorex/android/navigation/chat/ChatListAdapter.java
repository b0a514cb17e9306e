/*
 * Binds chat messages to two row layouts, one for this device's own messages and one for others',
 * by comparing each message's chattable id with the device id. getItemViewType picks the layout,
 * onCreateViewHolder inflates it, and the inner holders read the message at their position
 * straight from the adapter's list. That list is the one given to the constructor and changes only
 * through clear and addAll, each of which redraws every row.
 */
package com.alrorex.android.navigation.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrorex.android.R;
import com.alrorex.android.navigation.chat.model.GetMessagesResult.Message;

import java.util.ArrayList;

public class ChatListAdapter extends RecyclerView.Adapter<MessageViewHolder> {

    private static final String TAG = ChatListAdapter.class.getSimpleName();

    private static final int VIEW_TYPE_MY_MESSAGE = 0;
    private static final int VIEW_TYPE_OTHERS_MESSAGE = 1;

    private final Context mContext;
    /**
     * The very list passed in, not a copy; clear and addAll modify it in place.
     */
    private final ArrayList<Message> mList;
    private String mDeviceId;

    public ChatListAdapter(Context context,
                           ArrayList<Message> list,
                           String deviceId) {
        mContext = context;
        mList = list;
        mDeviceId = deviceId;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageViewHolder viewHolder = null;

        // getItemViewType returns only these two constants, so one case always matches and the
        // holder is never left null.
        switch (viewType) {
            case VIEW_TYPE_MY_MESSAGE: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_my_message, parent, false);
                viewHolder = new MyMessageViewHolder(view);

                break;
            }
            case VIEW_TYPE_OTHERS_MESSAGE: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_others_message, parent, false);
                viewHolder = new OthersMessageViewHolder(view);

                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // Each holder type fills its own views, indexing mList by this position.
        holder.setDataOnView(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Retrieve message's view type by comparing its chattable id value and this device's id value
     *
     * @param position position of item in list
     * @return message view type (inbound or outbound)
     */
    @Override
    public int getItemViewType(int position) {
        // "-" marks a missing id on either side, and then the row falls back to the own-message
        // layout. Example: device id "a1" with chattable id "a1" gives VIEW_TYPE_MY_MESSAGE, while
        // chattable id "b2" gives VIEW_TYPE_OTHERS_MESSAGE.
        if (!mDeviceId.equals("-")) {
            if (!mList.get(position).getChattableId().equals("-")) {

                return mDeviceId.equals(mList.get(position).getChattableId()) ?
                        VIEW_TYPE_MY_MESSAGE :
                        VIEW_TYPE_OTHERS_MESSAGE;

            } else {

                Log.e(TAG, "getItemViewType: mList.get(position).getChattableId() == null");

            }
        } else {

            Log.e(TAG, "getItemViewType: deviceId == null");

        }

        return VIEW_TYPE_MY_MESSAGE;
    }

    /**
     * Clearing list data
     */
    public void clear() {
        mList.clear();
        // The whole list is reported as changed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    /**
     * Adding new values to list data
     *
     * @param list new data
     */
    public void addAll(ArrayList<Message> list) {
        // Items are appended after what is already held; the fragment calls clear first so nothing
        // is doubled.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * ViewHolder for list items with received message (Inbound message)
     */
    private class OthersMessageViewHolder extends MessageViewHolder {

        private final View vContainer;
        private final TextView tvSenderEmail;
        private final TextView tvMessage;

        private OthersMessageViewHolder(View itemView) {
            super(itemView);

            vContainer = itemView;
            tvSenderEmail = vContainer.findViewById(R.id.textView_sender_email);
            tvMessage = vContainer.findViewById(R.id.textView_message);
        }

        @Override
        public void setDataOnView(int position) {
            // The holders are inner classes, so they read the adapter's mList directly; a "-"
            // content is shown as is and logged.
            if (!mList.get(position).getContent().equals("-")) {
                tvMessage.setText(mList.get(position).getContent());
            } else {
                tvMessage.setText("-");
                Log.e(TAG, "setDataOnView: mList.get(position).getContent() == null");
            }

            // The sender name goes into tvSenderEmail; a "-" name is shown and logged the same way
            // as the content.
            if (!mList.get(position).getSenderName().equals("-")) {
                tvSenderEmail.setText(mList.get(position).getSenderName());
            } else {
                tvSenderEmail.setText("-");
                Log.e(TAG, "setDataOnView: mList.get(position).getSenderName() == null");
            }
        }
    }

    /**
     * ViewHolder for list items with sent message (Outbound message)
     */
    private class MyMessageViewHolder extends MessageViewHolder {

        private final View vContainer;
        private final TextView tvMessage;

        private MyMessageViewHolder(View itemView) {
            super(itemView);

            vContainer = itemView;
            tvMessage = vContainer.findViewById(R.id.textView_message);
        }

        @Override
        public void setDataOnView(int position) {
            // Own messages carry no sender line, only the content with the same "-" handling.
            if (!mList.get(position).getContent().equals("-")) {
                tvMessage.setText(mList.get(position).getContent());
            } else {
                tvMessage.setText("-");
                Log.e(TAG, "setDataOnView: mList.get(position).getContent() == null");
            }
        }
    }
}
