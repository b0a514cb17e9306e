/*
 * Base row holder for the chat list; subclasses bind the item at an adapter position in
 * setDataOnView.
 */
package com.alrorex.android.navigation.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class MessageViewHolder extends RecyclerView.ViewHolder {

    public MessageViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void setDataOnView (int position);

}
