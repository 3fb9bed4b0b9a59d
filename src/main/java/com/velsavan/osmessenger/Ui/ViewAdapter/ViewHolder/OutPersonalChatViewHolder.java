/*
 * Looks up the views of an outgoing message row once, when the holder is created. The chat
 * adapters reach them through getters while binding, without searching the layout again.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavan.osmessenger.R;

/**
 * Holder for an outgoing text message, in personal and group chats alike: message, time, forward
 * label, a reply container with its text and name, and the sending-status mark.
 */
public class OutPersonalChatViewHolder extends RecyclerView.ViewHolder {

    TextView message, dateTime, forwardName;
    RelativeLayout replyContainer;
    TextView replyMessage, replyName;
    /**
     * The image the adapter sets to show the message's sending status.
     */
    ImageView mark;

    /**
     * Each id must exist in the inflated layout with the cast type. A missing id gives a null that
     * the getter passes on to the adapter.
     */
    public OutPersonalChatViewHolder(View itemView) {
        super(itemView);
        message = (TextView) itemView.findViewById(R.id.bubble_out_message);
        dateTime = (TextView) itemView.findViewById(R.id.bubble_out_datetime);
        forwardName = (TextView) itemView.findViewById(R.id.bubble_out_message_forward_user);
        replyContainer = (RelativeLayout) itemView.findViewById(R.id.reply_message_container_out);
        replyMessage = (TextView) itemView.findViewById(R.id.reply_text_out);
        replyName = (TextView) itemView.findViewById(R.id.reply_name_out);
        mark = (ImageView) itemView.findViewById(R.id.mark_out);
    }

    public TextView getMessage() {
        return message;
    }

    public TextView getDateTime() {
        return dateTime;
    }

    public TextView getForwardName() {
        return forwardName;
    }

    public RelativeLayout getReplyContainer() {
        return replyContainer;
    }

    public TextView getReplyMessage() {
        return replyMessage;
    }

    public TextView getReplyName() {
        return replyName;
    }

    public ImageView getMark() {
        return mark;
    }
}
