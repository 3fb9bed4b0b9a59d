/*
 * Caches three views of an incoming map bubble row in a RecyclerView: the date text, the
 * forwarded-from text and the bubble's LinearLayout. They are looked up once in the constructor so
 * binding code can reuse them.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsavan.osmessenger.R;

public class ChatItemMapInViewHolder extends RecyclerView.ViewHolder {

    LinearLayout linearLayout;
    TextView forwardFrom;
    TextView date;

    /**
     * A row without one of these ids leaves that field null instead of failing here.
     */
    public ChatItemMapInViewHolder(View itemView) {
        super(itemView);
        date  = (TextView) itemView.findViewById(R.id.bubble_in_datetime_map);
        forwardFrom = (TextView) itemView.findViewById(R.id.bubble_map_in_message_forward_user);
        linearLayout = (LinearLayout) itemView.findViewById(R.id.layout_map_in);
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

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    public TextView getDate() {
        return date;
    }

    public TextView getForwardFrom() {
        return forwardFrom;
    }
}
