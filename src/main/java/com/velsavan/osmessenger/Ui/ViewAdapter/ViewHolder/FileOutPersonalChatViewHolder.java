/*
 * Caches the views of an outgoing file message row in personal chat: progress bar, time, file
 * name, file icon, row layout, forwarded-from text, popup menu icon and mark image. The
 * constructor resolves each one by its out-row id once, and the getters return those references
 * for binding.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsavan.osmessenger.R;

public class FileOutPersonalChatViewHolder extends RecyclerView.ViewHolder {

    ProgressBar progressBar;
    TextView time,fileName,forwardNameText;
    LinearLayout itemLayout;
    ImageView icon,popUpMenu,mark;

    /**
     * A layout lacking any of these eight ids leaves that field null. The casts throw
     * ClassCastException if a view of another type sits at an id.
     */
    public FileOutPersonalChatViewHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.bubble_file_progress_out);
        time = (TextView) itemView.findViewById(R.id.bubble_file_out_datetime);
        fileName = (TextView) itemView.findViewById(R.id.bubble_file_out_message);
        icon = (ImageView) itemView.findViewById(R.id.bubble_file_out_icon);
        itemLayout = (LinearLayout) itemView.findViewById(R.id.item_file_out_layout);
        forwardNameText = (TextView) itemView.findViewById(R.id.bubble_out_message_file_forward_user);
        popUpMenu = (ImageView) itemView.findViewById(R.id.item_menu_popup_out);
        mark = (ImageView) itemView.findViewById(R.id.mark_file_out);
    }

    public ImageView getPopUpMenu() {
        return popUpMenu;
    }

    public TextView getForwardNameText() {
        return forwardNameText;
    }

    public TextView getTime() {
        return time;
    }

    public LinearLayout getItemLayout() {
        return itemLayout;
    }

    public ImageView getIcon() {
        return icon;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getFileName() {
        return fileName;
    }

    public ImageView getMark() {
        return mark;
    }

    /**
     * mark is the only field with a setter here. It swaps the cached reference and leaves the
     * row's own view in place.
     */
    public void setMark(ImageView mark) {
        this.mark = mark;
    }
}
