/*
 * Caches the single text view of a date row in the chat RecyclerView, found by id once in the
 * constructor so binding code can set the date text on a recycled row.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velsavan.osmessenger.R;

public class DateChatRecordViewHolder extends RecyclerView.ViewHolder{

    TextView dateChatRecord;
    public DateChatRecordViewHolder(View itemView) {
        super(itemView);

        dateChatRecord = (TextView) itemView.findViewById(R.id.chat_date_record);
    }

    public TextView getDateChatRecord() {
        return dateChatRecord;
    }

    public void setDateChatRecord(TextView dateChatRecord) {
        this.dateChatRecord = dateChatRecord;
    }
}
