/*
 * Shows chat list entries for choosing scheduled-message recipients, with name search and
 * multi-select. Selection is kept in two places that selectView updates together. One is the
 * isSelected flag on the models in listTmp, which binding reads to highlight rows. The other is
 * listSelectedValue, which callers read through getSelectedContact and getSelectedCount. The
 * filter only changes which list rows are drawn from, and both lists hold the same model objects.
 * So a pick made during a search stays highlighted after the search is cleared. Entries are
 * matched across the lists by recipient id.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.android.volley.toolbox.ImageLoader;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.Models.ChatListModel;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.ForwardViewHolder;
import com.velsavan.osmessenger.Utilities.DateChatFormater;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScheduleRecipientsViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    Context context;
    List<ChatListModel> list;
    private ImageLoader imageLoader;
    /**
     * The full, unfiltered set. It starts as the same object as list and is the list whose flags
     * selection updates.
     */
    private List<ChatListModel> listTmp;
    private ValueFilter valueFilter;
    /**
     * Picked entries in the order they were chosen. getSelectedContact returns this same list, so
     * callers see later changes.
     */
    private List<ChatListModel> listSelectedValue;

    public ScheduleRecipientsViewAdapter(Context context, List<ChatListModel> items) {
        this.context = context;
        this.list = items;
        this.listTmp = list;
        this.listSelectedValue = new ArrayList<>();
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_forward_list, viewGroup, false);
        return new ForwardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ForwardViewHolder holderUser = (ForwardViewHolder) holder;
        configureBindViewHolder(holderUser, position);
    }

    private void configureBindViewHolder(ForwardViewHolder holder, final int position) {
        // position indexes the list currently shown, which may be filtered.
        final ChatListModel mChatListModel = list.get(position);
        if (mChatListModel != null) {
            DateChatFormater dateChatFormater = new DateChatFormater(mChatListModel.getDateTime());

            holder.getName().setText(mChatListModel.getName());
            holder.getTipe().setText("Last chat was " + dateChatFormater.getTanggalChatlist());
            // "0" means the personal picture endpoint with no group icon. Any other value shows
            // the group icon and uses the group endpoint.
            if (mChatListModel.getIsGroup().equals("0")) {
                holder.getGroupIcon().setVisibility(View.GONE);
                holder.getProfilePic().setImageUrl(Url.urlGetPersonalPicProfile + mChatListModel.getRecipent_id(), imageLoader);
            } else {
                holder.getGroupIcon().setVisibility(View.VISIBLE);
                holder.getProfilePic().setImageUrl(Url.urlGetGroupPicProfile + mChatListModel.getRecipent_id(), imageLoader);
            }

            // Both states set a color because rows are recycled. Transparent clears a highlight
            // left over from another row.
            holder.itemView.setBackgroundColor(mChatListModel.isSelected() ? 0x9934B5E4 : Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Flips the selection of the row at pos in the shown list. For example, an unselected row
     * becomes selected and is appended to listSelectedValue.
     */
    public void toggleSelection(int pos) {
        // updating the selected item position
        selectView(pos, !list.get(pos).isSelected());
    }


    /**
     * Clears every pick. It empties listSelectedValue and resets the flags across the full list,
     * not just the visible rows, then redraws.
     */
    public void removeSelection() {
        listSelectedValue.clear();
        for (ChatListModel model : listTmp) {
            if (model.isSelected()) model.setSelected(false);
        }
        notifyDataSetChanged();
    }

    public List<ChatListModel> getSelectedContact() {
        return listSelectedValue;
    }

    /**
     * Sets the selection state of an item.
     *
     * @param position Position of the item to toggle the selection state
     */
    public void selectView(int position, boolean value) {

        // Selecting appends the row's model to listSelectedValue once. It flags every full-list
        // entry that shares its recipient id.
        if (value) {
            ChatListModel mChatListModel = list.get(position);
            listSelectedValue.add(mChatListModel);
            for (ChatListModel mChatList : listTmp) {
                if (mChatList.getRecipent_id().equals(mChatListModel.getRecipent_id())) {
                    mChatList.setSelected(true);
                }
            }
            Log.e("selectView", "put :" + String.valueOf(listSelectedValue.size()));
        } else {
            // Deselecting removes every picked entry with this row's recipient id. The iterator's
            // remove lets the list shrink during the loop without a
            // ConcurrentModificationException.
            for (Iterator<ChatListModel> iterator = listSelectedValue.iterator(); iterator.hasNext(); ) {
                ChatListModel chatListModel = iterator.next();
                if (chatListModel.getRecipent_id().equals(list.get(position).getRecipent_id())) {
                    iterator.remove();
                }
            }

            // Clears the flag on matching full-list entries, so their highlight goes away in any
            // later filtered view too.
            for (ChatListModel mChatList : listTmp) {
                if (mChatList.getRecipent_id().equals(list.get(position).getRecipent_id())) {

                    mChatList.setSelected(false);
                }
            }
            Log.e("selectView", "delete :" + String.valueOf(listSelectedValue.size()));
        }

        // Redraws every row, because flags changed through listTmp can belong to rows at other
        // positions.
        notifyDataSetChanged();
    }

    /**
     * Return the selected item count
     *
     * @return selected item count
     */
    public int getSelectedCount() {
        return listSelectedValue.size();
    }


    @Override
    public Filter getFilter() {
        if (valueFilter == null) {

            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results;

            // With no search text, performFiltering returns the full listTmp. Otherwise it returns
            // entries whose upper-cased name contains the upper-cased text.
            if (constraint != null && constraint.length() > 0) {
                List<ChatListModel> filterList = new ArrayList<>();
                for (int i = 0; i < listTmp.size(); i++) {
                    if ((listTmp.get(i).getName().toUpperCase()).contains(constraint.toString().toUpperCase())) {

                        filterList.add(listTmp.get(i));
                    }
                }

                results = new FilterResults();
                results.count = filterList.size();
                results.values = filterList;
            } else {

                results = new FilterResults();
                results.count = listTmp.size();
                results.values = listTmp;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. It swaps list for the filter result and redraws. Selection
            // flags survive because the models are shared with listTmp.
            list = (List<ChatListModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
