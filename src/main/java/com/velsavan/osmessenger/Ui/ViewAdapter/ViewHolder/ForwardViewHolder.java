/*
 * Caches the views of one row whose ids belong to the forward list layout: profile picture, name,
 * the tipe text, a group icon and the row's RelativeLayout. The constructor finds them by id once.
 * Each getter and setter pair reads or replaces one cached reference.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.CustomView.CircleImageView;

public class ForwardViewHolder extends RecyclerView.ViewHolder{

    CircleImageView profilePic;
    TextView name, tipe;
    ImageView groupIcon;
    RelativeLayout relativeLayout;

    /**
     * The row must hold these five ids with matching widget types. A missing id leaves its field
     * null, and a different view type makes its cast throw ClassCastException.
     */
    public ForwardViewHolder(View itemView) {
        super(itemView);
        relativeLayout = (RelativeLayout) itemView.findViewById(R.id.item_forward_layout);
        name = (TextView) itemView.findViewById(R.id.forward_profile_name);
        tipe = (TextView) itemView.findViewById(R.id.forward_profile_tipe);
        groupIcon = (ImageView) itemView.findViewById(R.id.forward_list_group_icon_title);
        profilePic = (CircleImageView) itemView.findViewById(R.id.forward_profile_pic);
    }

    public TextView getName() {
        return name;
    }

    public CircleImageView getProfilePic() {
        return profilePic;
    }

    public ImageView getGroupIcon() {
        return groupIcon;
    }

    public RelativeLayout getRelativeLayout() {
        return relativeLayout;
    }

    public TextView getTipe() {
        return tipe;
    }

    /**
     * Setters change only the holder's reference, not the view shown in the row.
     */
    public void setProfilePic(CircleImageView profilePic) {
        this.profilePic = profilePic;
    }

    public void setName(TextView name) {
        this.name = name;
    }

    public void setGroupIcon(ImageView groupIcon) {
        this.groupIcon = groupIcon;
    }

    public void setRelativeLayout(RelativeLayout relativeLayout) {
        this.relativeLayout = relativeLayout;
    }

    public void setTipe(TextView tipe) {
        this.tipe = tipe;
    }
}
