/*
 * Shows chat list entries in a RecyclerView and lets the user search them by name. Each row shows
 * the name, the last chat date, and either a personal or a group picture. The constructor points
 * list and listTmp at the same list object. Rows are always drawn from list. The cached
 * ValueFilter builds its matches from listTmp, then publishResults swaps list for those matches
 * and redraws. Bound positions therefore always index the list currently shown, which is filtered
 * while a search is active.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import java.util.List;

public class ForwardViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    Context context;
    List<ChatListModel> list;
    private ImageLoader imageLoader;
    /**
     * The full, unfiltered set of entries. Filtering never replaces it, so clearing the search can
     * bring every entry back.
     */
    private List<ChatListModel> listTmp;
    /**
     * Created on the first getFilter call and reused for every later search.
     */
    private ValueFilter valueFilter;

    public ForwardViewAdapter(Context context, List<ChatListModel> items) {
        this.context = context;
        this.list = items;
        this.listTmp = list;
        // The image loader from the app controller, passed to every setImageUrl call when rows are
        // bound.
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself. Passing the parent
        // still lets the row layout's size parameters apply.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_forward_list, viewGroup, false);
        return new ForwardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ForwardViewHolder holderUser = (ForwardViewHolder) holder;
        configureBindViewHolder(holderUser, position);
    }

    private void configureBindViewHolder(ForwardViewHolder holder, final int position) {
        // After a search, position indexes the filtered list, not listTmp.
        final ChatListModel mChatListModel = list.get(position);
        if (mChatListModel != null) {
            DateChatFormater dateChatFormater = new DateChatFormater(mChatListModel.getDateTime());

            holder.getName().setText(mChatListModel.getName());
            holder.getTipe().setText("Last chat was " + dateChatFormater.getTanggalChatlist());
            // The value "0" hides the group icon and loads the picture from the personal endpoint
            // by recipient id. Any other value shows the icon and uses the group endpoint.
            // Visibility is set in both branches because a recycled row keeps the previous row's
            // state.
            if (mChatListModel.getIsGroup().equals("0")) {
                holder.getGroupIcon().setVisibility(View.GONE);
                holder.getProfilePic().setImageUrl(Url.urlGetPersonalPicProfile + mChatListModel.getRecipent_id(), imageLoader);
            } else {
                holder.getGroupIcon().setVisibility(View.VISIBLE);
                holder.getProfilePic().setImageUrl(Url.urlGetGroupPicProfile + mChatListModel.getRecipent_id(), imageLoader);
            }

            holder.getRelativeLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ChatListModel mChatModels = list.get(position);
                }
            });
        }
    }

    /**
     * Returns the list currently shown, which is filtered while a search is active.
     */
    public List<ChatListModel> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        // The count follows list, so after a search it equals the number of matches.
        return list.size();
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

            // A null or empty constraint means no search. The whole of listTmp comes back, so
            // publishResults restores the full set.
            if (constraint != null && constraint.length() > 0) {
                List<ChatListModel> filterList = new ArrayList<>();
                for (int i = 0; i < listTmp.size(); i++) {
                    // Both sides are upper-cased and matched anywhere in the name, so "ann"
                    // matches "Joanna".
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
            // Runs on the UI thread after performFiltering. The unchecked cast holds because both
            // branches of performFiltering store a List<ChatListModel> in values.
            list = (List<ChatListModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
