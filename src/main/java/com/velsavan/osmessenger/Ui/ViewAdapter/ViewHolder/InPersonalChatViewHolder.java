/*
 * Looks up the views of an incoming message row once, when the holder is created. The chat adapter
 * then reaches them through getters on every bind, without searching the layout again.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavan.osmessenger.R;

/**
 * Holder for an incoming text message in a personal chat: message, time, forward label, and a
 * reply container with its text and name.
 */
public class InPersonalChatViewHolder extends RecyclerView.ViewHolder {

    TextView messagePersonalIn, dateTimePersonalIn, forwardNamePersonalIn;
    RelativeLayout replyContainer;
    TextView replyText, replyName;

    /**
     * The inflated layout must contain each of these ids. Otherwise findViewById returns null, the
     * getter passes it on, and the adapter fails when it uses it. The casts likewise depend on the
     * layout's view types.
     */
    public InPersonalChatViewHolder(View itemView) {
        super(itemView);
        messagePersonalIn = (TextView) itemView.findViewById(R.id.bubble_in_message);
        dateTimePersonalIn = (TextView) itemView.findViewById(R.id.bubble_in_datetime);
        forwardNamePersonalIn = (TextView) itemView.findViewById(R.id.bubble_in_message_forward_user);
        replyContainer = (RelativeLayout) itemView.findViewById(R.id.reply_message_container_in);
        replyText = (TextView) itemView.findViewById(R.id.reply_text_in);
        replyName = (TextView) itemView.findViewById(R.id.reply_name_in);
    }

    public TextView getMessagePersonalIn() {
        return messagePersonalIn;
    }

    public TextView getDateTimePersonalIn() {
        return dateTimePersonalIn;
    }

    public TextView getForwardNamePersonalIn() {
        return forwardNamePersonalIn;
    }

    public RelativeLayout getReplyContainer() {
        return replyContainer;
    }

    public TextView getReplyText() {
        return replyText;
    }

    public TextView getReplyName() {
        return replyName;
    }
}
