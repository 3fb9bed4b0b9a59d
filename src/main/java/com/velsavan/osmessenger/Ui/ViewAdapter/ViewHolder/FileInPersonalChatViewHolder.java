/*
 * Caches the views of an incoming file message row in personal chat: progress bar, time, file
 * name, file icon, row layout, forwarded-from text and menu icon. Each is found by id once in the
 * constructor. The getters return those references, and there are no setters.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsavan.osmessenger.R;

public class FileInPersonalChatViewHolder extends RecyclerView.ViewHolder{

    TextView filename, time,forwardFromText;
    ImageView icon,menu_popup;
    ProgressBar progressBar;
    LinearLayout itemLayout;

    /**
     * The ProgressBar, ImageView and LinearLayout casts need matching widget types at those ids in
     * itemView. A missing id yields a null field rather than an exception.
     */
    public FileInPersonalChatViewHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.bubble_file_progress_in);
        time = (TextView) itemView.findViewById(R.id.bubble_file_in_personal_datetime);
        filename = (TextView) itemView.findViewById(R.id.bubble_file_in_personal_message);
        icon = (ImageView) itemView.findViewById(R.id.bubble_file_in_icon);
        itemLayout = (LinearLayout) itemView.findViewById(R.id.item_file_in_layout);
        forwardFromText = (TextView) itemView.findViewById(R.id.bubble_in_message_file_forward_user);
        menu_popup = (ImageView) itemView.findViewById(R.id.item_menu_popup);
    }

    public ImageView getMenu_popup() {
        return menu_popup;
    }

    public TextView getForwardFromText() {
        return forwardFromText;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public ImageView getIcon() {
        return icon;
    }

    public LinearLayout getItemLayout() {
        return itemLayout;
    }

    public TextView getFilename() {
        return filename;
    }

    public TextView getTime() {
        return time;
    }
}
