/*
 * Binds a list of setting entries into RecyclerView rows. Each row is inflated from the setting
 * item layout and shows the entry's name and status text. Rows read straight from the list given
 * to the constructor. The adapter never notifies itself, so after the caller changes that list,
 * the caller must notify before the rows update.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsavan.osmessenger.Models.SettingModel;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.SettingMenuViewHolder;

import java.util.List;

public class SettingMenuViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<SettingModel> list;

    public SettingMenuViewAdapter(Context mContext, List<SettingModel> data) {
        this.context = mContext;
        this.list = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_setting, parent, false);
        return new SettingMenuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingMenuViewHolder viewHolder = (SettingMenuViewHolder) holder;
        configureBindViewHolder(viewHolder, position);
    }

    private void configureBindViewHolder(SettingMenuViewHolder holder, int position) {
          // Entries must be non-null, because the name and status are read without a null check.
          SettingModel mSettingModel = list.get(position);
          holder.getMenuName().setText(mSettingModel.getName());
          holder.getStatus().setText(mSettingModel.getStatus());
    }



    @Override
    public int getItemCount() {
        // The row count always matches the current size of the caller's list.
        return list.size();
    }
}
