/*
 * Caches the views of an incoming message row in group chat: member picture, name, message, time,
 * forwarded-from text, and a reply block with its container, quoted text and quoted name. The
 * constructor resolves all eight by id once, the getters return those references, and the setters
 * replace them. getForwardName and getForwardFrom read the same field, and setForwardName and
 * setForwardFrom both write it, so a change through either setter is seen through both getters.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.CustomView.CircleImageView;

public class InGroupChatViewHolder extends RecyclerView.ViewHolder {

    CircleImageView profile_pic;
    TextView memberName, memberMessage, memberDateTime, forwardFrom;
    /**
     * replyContainer is the RelativeLayout found by the reply container id. replyText and
     * replyName are looked up from the whole row, not from inside this container.
     */
    RelativeLayout replyContainer;
    TextView replyText,replyName;

    /**
     * Every lookup depends on itemView being the group-in message row. A missing id leaves its
     * field null, and the profile cast needs a CircleImageView at that id.
     */
    public InGroupChatViewHolder(View itemView) {
        super(itemView);

        profile_pic = (CircleImageView) itemView.findViewById(R.id.profile_group_chat_member);
        memberName = (TextView) itemView.findViewById(R.id.group_chat_member_name);
        memberMessage = (TextView) itemView.findViewById(R.id.group_chat_member_message);
        memberDateTime = (TextView) itemView.findViewById(R.id.group_chat_member_datetime);
        forwardFrom = (TextView) itemView.findViewById(R.id.group_chat_message_forward_user);
        replyContainer = (RelativeLayout) itemView.findViewById(R.id.reply_message_container_group_in);
        replyText = (TextView) itemView.findViewById(R.id.reply_text_group_in);
        replyName = (TextView) itemView.findViewById(R.id.reply_name_group_in);
    }

    public CircleImageView getProfile_pic() {
        return profile_pic;
    }

    public TextView getMemberDateTime() {
        return memberDateTime;
    }

    public TextView getMemberMessage() {
        return memberMessage;
    }

    public TextView getMemberName() {
        return memberName;
    }

    public TextView getForwardName() {
        return forwardFrom;
    }

    public TextView getReplyName() {
        return replyName;
    }

    public RelativeLayout getReplyContainer() {
        return replyContainer;
    }

    public TextView getForwardFrom() {
        return forwardFrom;
    }

    public TextView getReplyText() {
        return replyText;
    }

    public void setReplyName(TextView replyName) {
        this.replyName = replyName;
    }

    public void setReplyContainer(RelativeLayout replyContainer) {
        this.replyContainer = replyContainer;
    }

    public void setForwardFrom(TextView forwardFrom) {
        this.forwardFrom = forwardFrom;
    }

    public void setReplyText(TextView replyText) {
        this.replyText = replyText;
    }

    public void setMemberDateTime(TextView memberDateTime) {
        this.memberDateTime = memberDateTime;
    }

    public void setMemberMessage(TextView memberMessage) {
        this.memberMessage = memberMessage;
    }

    public void setMemberName(TextView memberName) {
        this.memberName = memberName;
    }

    public void setProfile_pic(CircleImageView profile_pic) {
        this.profile_pic = profile_pic;
    }

    public void setForwardName(TextView forwardFrom){this.forwardFrom = forwardFrom;}
}
