/*
 * Finds the row's two text views once, when the holder is built, so each later bind reuses them
 * through the getters instead of searching the row again.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velsavan.osmessenger.R;

/**
 * Holder for one settings row: the menu name and its current status.
 */
public class SettingMenuViewHolder extends RecyclerView.ViewHolder {

    TextView menuName, status;

    public SettingMenuViewHolder(View itemView) {
        super(itemView);
        // Each lookup returns null when the inflated row lacks that id.
        menuName = (TextView) itemView.findViewById(R.id.setting_menu_name);
        status = (TextView) itemView.findViewById(R.id.setting_status);
    }

    public TextView getMenuName() {
        return menuName;
    }

    public TextView getStatus() {
        return status;
    }
}
