/*
 * Adapts a caller-owned member list to contact rows. In the normal mode each row shows the name,
 * detail text and picture. Once setHidden has been called, every row shows only the name. The
 * picture is fetched through the application's shared Volley ImageLoader.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.Models.CreateGroupSelectedMemberModel;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.SelectMemberGroupViewHolder;

import java.util.List;

/**
 * The chosen members or recipients, shown as contact rows: name, detail line and picture.
 * setHidden() leaves only the name, for lists whose entries carry no detail or id to show
 * (ScheduleMessageActivity).
 */
public class CreateGroupSelectedMemberViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<CreateGroupSelectedMemberModel> list;
    ImageLoader imageLoader;
    /**
     * Starts false, and no method sets it back.
     */
    boolean hidden = false;

    public CreateGroupSelectedMemberViewAdapter(Context mContext, List<CreateGroupSelectedMemberModel> data) {
        this.context = mContext;
        this.list = data;
        imageLoader = AppController.getInstance().getImageLoader();
    }

    /**
     * Call this before the list is shown. Rows already bound keep their detail and picture until
     * they are bound again.
     */
    public void setHidden() {
        this.hidden = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contact_list, viewGroup, false);
        return new SelectMemberGroupViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectMemberGroupViewHolder holderUser = (SelectMemberGroupViewHolder) holder;
        configureBindViewHolder(holderUser, position);
    }

    private void configureBindViewHolder(SelectMemberGroupViewHolder holder, int position) {
        CreateGroupSelectedMemberModel mModel = list.get(position);
        if (mModel != null) {
            holder.getName().setText(mModel.getName());
            // Since hidden never returns to false, the other branch does not need to make these
            // views visible again.
            if (hidden) {
                holder.getEmail().setVisibility(View.GONE);
                holder.getProfile().setVisibility(View.GONE);
            } else {
                holder.getEmail().setText(mModel.getDetail());
                // The picture address is the base URL with the member id appended. An id of "42"
                // loads urlGetPersonalPicProfile + "42".
                holder.getProfile().setImageUrl(Url.urlGetPersonalPicProfile + mModel.getId(), imageLoader);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
