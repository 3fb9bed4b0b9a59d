package com.velsavan.osmessenger.Ui.ViewAdapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.velsavan.osmessenger.Activities.GroupChatActivity;
import com.velsavan.osmessenger.Activities.PersonalChatActivity;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.Models.ChatListModel;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.ChatListViewHolder;
import com.velsavan.osmessenger.Utilities.DateChatFormater;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The conversations of MainActivity. list is the activity's own list object, so the filter
 * empties and refills it in place (positions of the activity's long press keep matching); listCopy
 * holds the full set given by copyContent. A tap on a row opens the personal or the group chat.
 */
public class ChatsListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<ChatListModel> list;
    private List<ChatListModel> listCopy;
    private ImageLoader imageLoader;

    public ChatsListViewAdapter(Context context, List<ChatListModel> items) {
        this.context = context;
        this.list = items;
        this.listCopy = new ArrayList<>();
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat_list, viewGroup, false);
        return new ChatListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatListViewHolder holderChat = (ChatListViewHolder) holder;
        configureBindViewHolder(holderChat, position);
    }

    private void configureBindViewHolder(ChatListViewHolder holder, final int position) {
        final ChatListModel mChatListModel = list.get(position);
        if (mChatListModel != null) {
            holder.getName().setText(mChatListModel.getName());
            holder.getLastMessage().setText(mChatListModel.getLastMessage());
            holder.getLastDateTime().setText(new DateChatFormater(mChatListModel.getDateTime()).getTanggalChatlist());
            // Rows are recycled, so the count and the group icon are set in both branches.
            if (mChatListModel.getNewMessageCount().equals("0")) {
                holder.getCount().setVisibility(View.GONE);
            } else {
                holder.getCount().setVisibility(View.VISIBLE);
                holder.getCount().setText(mChatListModel.getNewMessageCount());
            }
            if (mChatListModel.getIsGroup().equals("0")) {
                holder.getGroupIconTitle().setVisibility(View.GONE);
                holder.getProfilePic().setImageUrl(Url.urlGetPersonalPicProfile + mChatListModel.getRecipent_id(), imageLoader);
            } else {
                holder.getGroupIconTitle().setVisibility(View.VISIBLE);
                holder.getProfilePic().setImageUrl(Url.urlGetGroupPicProfile + mChatListModel.getRecipent_id(), imageLoader);
            }

            holder.getItem_layout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ChatListModel mChatModel = list.get(position);
                    Intent intent;
                    if (mChatModel.getIsGroup().equals("0")) {
                        intent = new Intent(context, PersonalChatActivity.class);
                        intent.putExtra("recipient_name", mChatModel.getName());
                        intent.putExtra("recipient_id", mChatModel.getRecipent_id());
                        intent.putExtra("chatListID", mChatModel.getIdList());
                    } else {
                        intent = new Intent(context, GroupChatActivity.class);
                        intent.putExtra("recipient_id", mChatModel.getRecipent_id());
                        intent.putExtra("recipient_name", mChatModel.getName());
                    }
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Keeps a copy of the full list for the filter to search; called after each reload.
     */
    public void copyContent(List<ChatListModel> items) {
        listCopy.clear();
        listCopy.addAll(items);
    }

    /**
     * Case-insensitive name match against the copy; an empty text restores the full list.
     */
    public void filter(String text) {
        list.clear();
        if (text.isEmpty()) {
            list.addAll(listCopy);
        } else {
            for (ChatListModel mChatListModel : listCopy) {
                if (mChatListModel.getName().toUpperCase().contains(text.toUpperCase())) {
                    list.add(mChatListModel);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Drops a deleted chat from the copy too, so a later filter does not bring it back.
     */
    public void filterDeleteItem(String recipientId) {
        Iterator<ChatListModel> iter = listCopy.iterator();
        while (iter.hasNext()) {
            if (iter.next().getRecipent_id().equals(recipientId)) {
                iter.remove();
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
