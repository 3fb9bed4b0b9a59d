/*
 * Caches the views of one group member row and opens the row's context menu on a long press. The
 * constructor finds the picture, name, second text, layout and admin icon by id. It then registers
 * this holder as the row's long-click listener, and the getters hand out the cached views.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.CustomView.CircleImageView;

public class GroupMemberListViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

    CircleImageView profile;
    TextView name, lastSeen;
    RelativeLayout item_layout;
    ImageView icon_admin;

    public GroupMemberListViewHolder(View itemView) {
        super(itemView);
        profile = (CircleImageView) itemView.findViewById(R.id.contact_profile_pic);
        name = (TextView) itemView.findViewById(R.id.contact_profile_name);
        lastSeen = (TextView) itemView.findViewById(R.id.contact_profile_email);
        item_layout = (RelativeLayout) itemView.findViewById(R.id.item_contact_layout);
        icon_admin = (ImageView) itemView.findViewById(R.id.icon_admin);
        itemView.setOnLongClickListener(this);
    }


    public CircleImageView getProfile() {
        return profile;
    }

    public ImageView getIcon_admin() {
        return icon_admin;
    }

    public RelativeLayout getItem_layout() {
        return item_layout;
    }

    public TextView getLastSeen() {
        return lastSeen;
    }

    public TextView getName() {
        return name;
    }

    /**
     * Returning true consumes the long press, so no other handling of that long click follows. The
     * menu shown comes from whatever context menu creation is registered for the row or its
     * parents.
     */
    @Override
    public boolean onLongClick(View v) {
        itemView.showContextMenu();
        return true;
    }
}
