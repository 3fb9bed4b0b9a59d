/*
 * Lists group members in a RecyclerView, with each member's name, last-seen text, picture and an
 * admin badge. Tapping a member's picture opens their profile. The constructor reads the logged-in
 * user's details from the session prefs once. The click handler compares each member's account id
 * with that user's "user_id", so tapping your own picture starts nothing. Rows are bound straight
 * from the list passed in, with no filtering.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.velsavan.osmessenger.Activities.ProfilesActivities.PersonalProfileActivity;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.Models.GroupMemberModel;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.GroupMemberListViewHolder;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class GroupMemberListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<GroupMemberModel> list;
    Context mContext;
    private ImageLoader imageLoader;
    /**
     * The session user's details, read once at construction. Only the "user_id" entry is used, in
     * the picture click handler.
     */
    HashMap<String, String> dataUser;
    SessionLoginSharedPref sessionLoginSharedPref;

    public GroupMemberListViewAdapter(Context context, List<GroupMemberModel> data_list) {
        this.mContext = context;
        this.list = data_list;
        this.imageLoader = AppController.getInstance().getImageLoader();
        sessionLoginSharedPref = new SessionLoginSharedPref(context);
        dataUser = sessionLoginSharedPref.getUserDetails();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the contact list row layout for member rows.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_list, parent, false);
        return new GroupMemberListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupMemberListViewHolder viewHolder = (GroupMemberListViewHolder) holder;
        configureBindViewHolder(viewHolder, position);
    }


    private void configureBindViewHolder(GroupMemberListViewHolder holder, final int position) {
        // The member model at this position must have non-null member type and account id, because
        // equals is called on both.
        final GroupMemberModel mMemberModel = list.get(position);
        if (mMemberModel != null) {
            // Member type "1" shows the admin badge and the name exactly as stored. Any other type
            // hides the badge and passes the name through WordUtils.capitalizeFully, so "jOHN doe"
            // shows as "John Doe". The badge is set in both branches because rows are recycled.
            if (mMemberModel.getMemberType().equals("1")) {
                holder.getIcon_admin().setVisibility(View.VISIBLE);
                holder.getName().setText(mMemberModel.getName());
                holder.getLastSeen().setText("Last seen "+mMemberModel.getLastSeen());
                // The profile pic value is used directly as the image URL.
                holder.getProfile().setImageUrl(mMemberModel.getProfilePic(), imageLoader);
            } else {
                holder.getIcon_admin().setVisibility(View.GONE);
                holder.getName().setText(WordUtils.capitalizeFully(mMemberModel.getName()));
                holder.getLastSeen().setText("Last seen "+mMemberModel.getLastSeen());
                holder.getProfile().setImageUrl(mMemberModel.getProfilePic(), imageLoader);
            }
            holder.getProfile().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the member again at the position captured when the row was bound.
                    GroupMemberModel mMemberModel = list.get(position);
                    // No profile is opened when the tapped member is the logged-in user.
                    if (!mMemberModel.getAccountId().equals(dataUser.get("user_id"))) {
                        Intent mIntent = new Intent(mContext, PersonalProfileActivity.class);
                        // The keys "target_user_id" and "calle_name" must match what
                        // PersonalProfileActivity reads.
                        mIntent.putExtra("target_user_id", mMemberModel.getAccountId());
                        mIntent.putExtra("calle_name", mMemberModel.getName());
                        mContext.startActivity(mIntent);
                    }
                }
            });
        }

    }


    @Override
    public int getItemCount() {
        return list.size();
    }
}
