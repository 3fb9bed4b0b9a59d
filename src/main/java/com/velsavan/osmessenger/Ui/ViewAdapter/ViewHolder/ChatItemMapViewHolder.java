/*
 * Caches the views of an outgoing map bubble row in a RecyclerView: date, forwarded-from text,
 * bubble layout and the mark image. The constructor finds each one by its out-map id once. The
 * getters and setters read or swap those references without touching the row itself.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsavan.osmessenger.R;

public class ChatItemMapViewHolder extends RecyclerView.ViewHolder {

    LinearLayout linearLayout;
    TextView forwardFrom;
    TextView date;
    ImageView mark;

    /**
     * The mark lookup casts to ImageView, so the row layout must put an ImageView, or a subclass,
     * at that id or construction throws ClassCastException.
     */
    public ChatItemMapViewHolder(View itemView) {
        super(itemView);
        date  = (TextView) itemView.findViewById(R.id.bubble_out_datetime_map);
        forwardFrom = (TextView) itemView.findViewById(R.id.bubble_map_out_message_forward_user);
        linearLayout = (LinearLayout) itemView.findViewById(R.id.layout_map_out);
        mark = (ImageView) itemView.findViewById(R.id.mark_map_out);
    }

    public void setForwardFrom(TextView forwardFrom) {
        this.forwardFrom = forwardFrom;
    }

    public void setDate(TextView date) {
        this.date = date;
    }

    public void setLinearLayout(LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
    }

    public void setMark(ImageView mark) {
        this.mark = mark;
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

    public ImageView getMark() {
        return mark;
    }
}
