/*
 * Holds the views of one row of a RecyclerView list so the row can be filled again without
 * searching its view tree. The constructor finds each child by id once. The getters return the
 * stored references, and the setters only replace them, leaving the row layout unchanged.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavan.osmessenger.R;

public class ActiveSessionViewHolder extends RecyclerView.ViewHolder{

    TextView deviceName,ip,date,version;
    RelativeLayout itemLayout;

    /**
     * itemView must be a row that contains all five ids with matching widget types. A missing id
     * leaves its field null, and a view of another type makes the cast throw ClassCastException.
     */
    public ActiveSessionViewHolder(View itemView) {
        super(itemView);

        deviceName = (TextView) itemView.findViewById(R.id.active_session_device_name);
        ip = (TextView) itemView.findViewById(R.id.active_session_ip);
        date = (TextView) itemView.findViewById(R.id.active_session_last_access);
        itemLayout = (RelativeLayout) itemView.findViewById(R.id.active_session_item_layout);
        version = (TextView) itemView.findViewById(R.id.active_session_version);
    }

    public void setItemLayout(RelativeLayout itemLayout) {
        this.itemLayout = itemLayout;
    }

    public void setIp(TextView ip) {
        this.ip = ip;
    }

    public void setDeviceName(TextView deviceName) {
        this.deviceName = deviceName;
    }

    public void setDate(TextView date) {
        this.date = date;
    }

    public void setVersion(TextView version) {
        this.version = version;
    }

    public TextView getVersion() {
        return version;
    }

    public TextView getDate() {
        return date;
    }

    public TextView getDeviceName() {
        return deviceName;
    }

    public TextView getIp() {
        return ip;
    }

    public RelativeLayout getItemLayout() {
        return itemLayout;
    }
}
