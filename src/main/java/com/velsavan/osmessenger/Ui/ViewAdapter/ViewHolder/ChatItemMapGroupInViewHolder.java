/*
 * Holds the views of one RecyclerView row built with the group-in map bubble ids: date,
 * forwarded-from text, bubble layout, member picture and member name. The constructor finds them
 * by id once, and the accessors hand out or replace those cached references.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.CustomView.CircleImageView;

public class ChatItemMapGroupInViewHolder extends RecyclerView.ViewHolder {

    LinearLayout linearLayout;
    TextView forwardFrom;
    TextView date;
    CircleImageView profilePic;
    TextView name;

    /**
     * Each lookup returns null when itemView lacks that id, so this holder suits only a row layout
     * that declares all five. The profile picture cast also needs a CircleImageView, or a
     * subclass, at that id.
     */
    public ChatItemMapGroupInViewHolder(View itemView) {
        super(itemView);
        date  = (TextView) itemView.findViewById(R.id.bubble_group_in_datetime_map);
        forwardFrom = (TextView) itemView.findViewById(R.id.bubble_map_group_in_message_forward_user);
        linearLayout = (LinearLayout) itemView.findViewById(R.id.group_bubble_map_group_in);
        profilePic = (CircleImageView) itemView.findViewById(R.id.profile_group_chat_member_map);
        name = (TextView) itemView.findViewById(R.id.group_chat_member_name_map);
    }

    /**
     * Setters change only which view this holder points to; the replaced view stays in the row.
     */
    public void setProfilePic(CircleImageView profilePic) {
        this.profilePic = profilePic;
    }

    public void setForwardFrom(TextView forwardFrom) {
        this.forwardFrom = forwardFrom;
    }

    public void setDate(TextView date) {
        this.date = date;
    }

    public void setName(TextView name) {
        this.name = name;
    }

    public void setLinearLayout(LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    public TextView getDate() {
        return date;
    }

    public TextView getForwardFrom() {
        return forwardFrom;
    }

    public CircleImageView getProfilePic() {
        return profilePic;
    }

    public TextView getName() {
        return name;
    }
}
