package com.velsavan.osmessenger.Ui.ViewAdapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.velsavan.osmessenger.Activities.PersonalChatActivity;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.Models.ContactForListModel;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.SelectMemberGroupViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts of ContactActivity. list is the activity's own list object, which the filter
 * empties and refills from listCopy (set by copyContent). A tap opens the personal chat with that
 * contact.
 */
public class ContactViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<ContactForListModel> list;
    List<ContactForListModel> listCopy;
    ImageLoader imageLoader;

    public ContactViewAdapter(Context mContext, List<ContactForListModel> data) {
        this.context = mContext;
        this.list = data;
        this.listCopy = new ArrayList<>();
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
        final ContactForListModel mContactModel = list.get(position);

        if (mContactModel != null) {
            holder.getName().setText(mContactModel.getName());
            holder.getEmail().setText(mContactModel.getEmail());
            holder.getProfile().setImageUrl(Url.urlGetPersonalPicProfile + mContactModel.getUserId(), imageLoader);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactForListModel mModel = list.get(position);
                    Intent intent = new Intent(context, PersonalChatActivity.class);
                    intent.putExtra("recipient_name", mModel.getName());
                    intent.putExtra("recipient_id", mModel.getUserId());
                    // No chat list id is known here yet; the chat's first server load returns it.
                    intent.putExtra("chatListID", "");
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Keeps a copy of the full list for the filter to search; called after each reload.
     */
    public void copyContent(List<ContactForListModel> data) {
        listCopy.clear();
        listCopy.addAll(data);
    }

    /**
     * Case-insensitive name match against the copy; an empty text restores the full list.
     */
    public void filter(String text) {
        list.clear();
        if (text.isEmpty()) {
            list.addAll(listCopy);
        } else {
            for (ContactForListModel mContactModel : listCopy) {
                if (mContactModel.getName().toUpperCase().contains(text.toUpperCase())) {
                    list.add(mContactModel);
                }
            }
        }
        notifyDataSetChanged();
    }
}
