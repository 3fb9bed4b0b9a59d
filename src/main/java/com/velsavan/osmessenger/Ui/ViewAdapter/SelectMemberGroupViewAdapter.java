/*
 * Lets the user pick contacts to add as group members. The contacts are shown in a RecyclerView
 * with name, email and personal picture, plus a name search. Picks are recorded two ways, both
 * updated by selectView. One is the isSelected flag on each contact model in the full list
 * listTmp, which binding reads to highlight rows. The other is listSelectedValue, returned by
 * getSelectedContact and counted by getSelectedCount. The filter only replaces list, and the
 * filtered list holds the same model objects, so picks stay marked across searches. Contacts are
 * matched by user id.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.android.volley.toolbox.ImageLoader;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.Models.ContactForListModel;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.SelectMemberGroupViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectMemberGroupViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    Context context;
    ValueFilter valueFilter;
    List<ContactForListModel> list;
    ImageLoader imageLoader;
    /**
     * Picked contacts in the order chosen. Callers get this same list, not a copy.
     */
    List<ContactForListModel> listSelectedValue;
    /**
     * The full contact set. It starts as the same object as list and is never replaced by
     * filtering.
     */
    List<ContactForListModel> listTmp;

    public SelectMemberGroupViewAdapter(Context mContext, List<ContactForListModel> data) {
        this.context = mContext;
        this.list = data;
        this.listTmp = list;
        listSelectedValue = new ArrayList<>();
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contact_list, viewGroup, false);
        return new SelectMemberGroupViewHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectMemberGroupViewHolder holderUser = (SelectMemberGroupViewHolder) holder;
        configureViewHolderContact(holderUser, position);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    private void configureViewHolderContact(SelectMemberGroupViewHolder holder, final int position) {
        // position indexes the list currently shown, which is filtered while a search is active.
        final ContactForListModel mContactModel = list.get(position);

        if (mContactModel != null) {
            holder.getName().setText(mContactModel.getName());
            holder.getEmail().setText(mContactModel.getEmail());
            // The picture URL is the personal profile endpoint followed by the contact's user id.
            holder.getProfile().setImageUrl(Url.urlGetPersonalPicProfile + mContactModel.getUserId(), imageLoader);

            // Both states set a color because rows are recycled. Color.TRANSPARENT clears a
            // highlight left over from another row.
            holder.itemView.setBackgroundColor(mContactModel.isSelected() ? 0x9934B5E4 : Color.TRANSPARENT);

        }

    }

    /**
     * Flips the pick state of the row at pos in the shown list. An unpicked contact becomes picked
     * and is appended to listSelectedValue.
     */
    public void toggleSelection(int pos) {
        // updating the selected item position
        selectView(pos, !list.get(pos).isSelected());
    }


    /**
     * Clears all picks, both the list and the flags across the full set, then redraws every row.
     */
    public void removeSelection() {
        listSelectedValue.clear();
        for (ContactForListModel model : listTmp) {
            if (model.isSelected()) model.setSelected(false);
        }
        notifyDataSetChanged();
    }

    public List<ContactForListModel> getSelectedContact() {
        return listSelectedValue;
    }

    /**
     * Sets the selection state of a contact.
     *
     * @param position Position of the item to toggle the selection state
     */
    public void selectView(int position, boolean value) {

        // Picking appends the row's contact once. It then flags every full-list entry with the
        // same user id, so the highlight also shows when that contact appears in another filtered
        // view.
        if (value) {
            ContactForListModel mModel = list.get(position);
            listSelectedValue.add(mModel);
            for (ContactForListModel mModel2 : listTmp) {
                if (mModel2.getUserId().equals(mModel.getUserId())) {
                    mModel2.setSelected(true);
                }
            }
        } else {
            // Unpicking removes every picked contact with this row's user id. It uses the
            // iterator's remove to change the list safely during the loop.
            for (Iterator<ContactForListModel> iterator = listSelectedValue.iterator(); iterator.hasNext(); ) {
                ContactForListModel mContactForListModel = iterator.next();
                if (mContactForListModel.getUserId().equals(list.get(position).getUserId())) {
                    iterator.remove();
                }
            }

            // Clears the matching flags in the full list, so no filtered view keeps the highlight.
            for (ContactForListModel mModel2 : listTmp) {
                if (mModel2.getUserId().equals(list.get(position).getUserId())) {

                    mModel2.setSelected(false);
                }
            }
        }

        // Redraws all rows, since flags changed through listTmp may belong to rows at other
        // positions.
        notifyDataSetChanged();
    }

    /**
     * Return the selected contact count
     *
     * @return selected contact count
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

            // A non-empty constraint keeps contacts whose upper-cased name contains the
            // upper-cased text, so "li" matches "Alice". An empty or null constraint returns the
            // whole of listTmp.
            if (constraint != null && constraint.length() > 0) {
                List<ContactForListModel> filterList = new ArrayList<>();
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
            // Runs on the UI thread after performFiltering. It replaces the shown list and
            // redraws, and getItemCount then reports the match count.
            list = (List<ContactForListModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
