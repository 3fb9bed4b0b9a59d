/*
 * Caches the views of an incoming file message row in group chat: sender picture and name, file
 * name, time, forwarded-from text, file icon, menu icon, progress bar and row layout. The
 * constructor looks up each one by id once, and the getters then return those stored references.
 * The class has no setters, so the references change after construction only through direct access
 * from within the package.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.CustomView.CircleImageView;

public class FileInGroupChatViewHolder extends RecyclerView.ViewHolder{

    CircleImageView profilePic;
    TextView name, filename, time,forwardNameText;
    ImageView icon,menu_popup;
    ProgressBar progressBar;
    LinearLayout itemLayout;

    /**
     * itemView must be the group file-in row layout. Each id absent there leaves its field null,
     * and a view of another type at an id makes its cast throw.
     */
    public FileInGroupChatViewHolder(View itemView) {
        super(itemView);
        profilePic = (CircleImageView) itemView.findViewById(R.id.profile_group_chat_member_file);
        name = (TextView) itemView.findViewById(R.id.group_chat_member_name_file);
        filename = (TextView) itemView.findViewById(R.id.bubble_file_in_group_message);
        time  = (TextView) itemView.findViewById(R.id.bubble_file_in_group_datetime);
        icon =(ImageView) itemView.findViewById(R.id.bubble_file_group_in_icon);
        progressBar = (ProgressBar) itemView.findViewById(R.id.bubble_file_group_progress_in);
        itemLayout = (LinearLayout) itemView.findViewById(R.id.item_group_file_in_layout);
        forwardNameText = (TextView) itemView.findViewById(R.id.bubble_in_group_message_file_forward_user);
        menu_popup = (ImageView) itemView.findViewById(R.id.item_menu_popup_group);
    }

    public ImageView getMenu_popup() {
        return menu_popup;
    }

    public TextView getForwardNameText() {
        return forwardNameText;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getTime() {
        return time;
    }

    public CircleImageView getProfilePic() {
        return profilePic;
    }

    public TextView getFilename() {
        return filename;
    }

    public TextView getName() {
        return name;
    }

    public LinearLayout getItemLayout() {
        return itemLayout;
    }
}
