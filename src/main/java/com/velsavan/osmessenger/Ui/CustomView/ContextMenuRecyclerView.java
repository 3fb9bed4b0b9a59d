/*
 * Long-pressing a row's view calls showContextMenuForChild. This records the row's adapter
 * position and then lets the normal menu open. The framework reads the recorded value back through
 * getContextMenuInfo and hands it to the menu callbacks.
 */
package com.velsavan.osmessenger.Ui.CustomView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

/**
 * A RecyclerView whose context menu (registerForContextMenu) tells which row it was opened for:
 * the menu info is a RecyclerViewContextMenuInfo with the adapter position of the row that holds
 * the pressed view.
 */
public class ContextMenuRecyclerView extends RecyclerView {
    /**
     * Holds only the most recent press. It is replaced before each menu opens.
     */
    private RecyclerViewContextMenuInfo mContextMenuInfo;

    public ContextMenuRecyclerView(Context context) {
        super(context);
    }

    public ContextMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return mContextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        // The && runs super only after the position has been saved. If there is no position, no
        // menu is shown.
        return saveContextMenuInfo(originalView) && super.showContextMenuForChild(originalView);
    }

    @Override
    public boolean showContextMenuForChild(View originalView, float x, float y) {
        return saveContextMenuInfo(originalView) && super.showContextMenuForChild(originalView, x, y);
    }

    private boolean saveContextMenuInfo(View originalView) {
        // The pressed view can sit deep inside a row, so this walks up to the row's own item view.
        // It gives null if the view is not inside a row.
        View itemView = findContainingItemView(originalView);
        int position = itemView == null ? NO_POSITION : getChildAdapterPosition(itemView);
        // Also false for a row that has no adapter position, such as one removed but not yet laid
        // out again.
        if (position == NO_POSITION) {
            return false;
        }
        mContextMenuInfo = new RecyclerViewContextMenuInfo(position);
        return true;
    }

    public static class RecyclerViewContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public int position;

        public RecyclerViewContextMenuInfo(int position) {
            this.position = position;
        }
    }
}
