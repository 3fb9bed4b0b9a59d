/*
 * Looks up the three views of the contact row layout once, when the holder is created.
 * ContactViewAdapter and CreateGroupSelectedMemberViewAdapter both inflate that layout and bind
 * through these getters.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.CustomView.CircleImageView;

/**
 * Holder for a contact row (item_contact_list): picture, name and email.
 */
public class SelectMemberGroupViewHolder extends RecyclerView.ViewHolder {

    CircleImageView profile;
    TextView name, email;

    public SelectMemberGroupViewHolder(View itemView) {
        super(itemView);
        // Typed as CircleImageView so adapters can call setImageUrl on it and get the circular
        // clip.
        profile = (CircleImageView) itemView.findViewById(R.id.contact_profile_pic);
        name = (TextView) itemView.findViewById(R.id.contact_profile_name);
        email = (TextView) itemView.findViewById(R.id.contact_profile_email);
    }

    public CircleImageView getProfile() {
        return profile;
    }

    public TextView getName() {
        return name;
    }

    public TextView getEmail() {
        return email;
    }
}
