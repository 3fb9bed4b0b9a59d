/*
 * Caches the views of one entry in the chat list RecyclerView: profile picture, name, time of the
 * last message, its text, the new-message count, the row layout and a group icon. The constructor
 * resolves all seven by id when the holder is created, so a recycled row can be bound again
 * through these references without searching the tree. Getters return the cached views, and
 * setters only replace which view is cached.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.CustomView.CircleImageView;

public class ChatListViewHolder extends RecyclerView.ViewHolder{

    CircleImageView profilePic;
    /**
     * These four text views share one declaration. Like the other fields they are package-private,
     * so classes in this package can reach them without the accessors.
     */
    TextView name, lastDateTime, lastMessage, count;
    LinearLayout item_layout;
    ImageView groupIconTitle;

    /**
     * itemView is the inflated chat list row; any id absent from it leaves its field null.
     */
    public ChatListViewHolder(View itemView) {
        super(itemView);
        profilePic = (CircleImageView) itemView.findViewById(R.id.chat_list_profile_pic);
        name = (TextView) itemView.findViewById(R.id.chat_list_name);
        lastDateTime = (TextView) itemView.findViewById(R.id.chat_list_datetime);
        lastMessage = (TextView) itemView.findViewById(R.id.chat_list_last_message);
        count = (TextView) itemView.findViewById(R.id.chat_list_new_message_count);
        item_layout = (LinearLayout) itemView.findViewById(R.id.chat_list_item_layout);
        groupIconTitle = (ImageView)itemView.findViewById(R.id.chat_list_group_icon_title);
    }

    public void setGroupIconTitle(ImageView groupIconTitle) {
        this.groupIconTitle = groupIconTitle;
    }

    public void setName(TextView name) {
        this.name = name;
    }

    public void setLastMessage(TextView lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setCount(TextView count) {
        this.count = count;
    }

    public void setItem_layout(LinearLayout item_layout) {
        this.item_layout = item_layout;
    }

    public void setLastDateTime(TextView lastDateTime) {
        this.lastDateTime = lastDateTime;
    }

    public void setProfilePic(CircleImageView profilePic) {
        this.profilePic = profilePic;
    }

    public CircleImageView getProfilePic() {
        return profilePic;
    }

    public TextView getCount() {
        return count;
    }

    public LinearLayout getItem_layout() {
        return item_layout;
    }

    public TextView getLastDateTime() {
        return lastDateTime;
    }

    public TextView getLastMessage() {
        return lastMessage;
    }

    public TextView getName() {
        return name;
    }

    public ImageView getGroupIconTitle() {
        return groupIconTitle;
    }
}
