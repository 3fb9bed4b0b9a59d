/*
 * Binds each session entry to one row layout. The adapter keeps the caller's list rather than a
 * copy, and getItemCount reads its size live. After changing the list, the caller must notify the
 * adapter before the next layout.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsavan.osmessenger.Models.ActiveSessionModel;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.ActiveSessionViewHolder;

import java.util.List;

/**
 * The account's other sessions. Rows only show values; ActiveSessionsActivity handles the tap that
 * ends a session.
 */
public class ActiveSessionViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * The caller's list, shared with the activity that owns it.
     */
    List<ActiveSessionModel> list;

    public ActiveSessionViewAdapter(Context mContext, List<ActiveSessionModel> data) {
        this.context = mContext;
        this.list = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_active_session, parent, false);
        return new ActiveSessionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always holds, because onCreateViewHolder creates only this holder type.
        ActiveSessionViewHolder viewHolder = (ActiveSessionViewHolder) holder;
        configureBindViewHolder(viewHolder, position);
    }

    private void configureBindViewHolder(ActiveSessionViewHolder holder, int position) {
        ActiveSessionModel mSessionModel = list.get(position);
        // A null entry is skipped, and its row's views are left as they are.
        if (mSessionModel != null) {
            holder.getDeviceName().setText(mSessionModel.getDeviceName());
            holder.getIp().setText(mSessionModel.getIp());
            // The activity stores the date already formatted.
            holder.getDate().setText(mSessionModel.getDate());
            holder.getVersion().setText(mSessionModel.getAppVersion());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
