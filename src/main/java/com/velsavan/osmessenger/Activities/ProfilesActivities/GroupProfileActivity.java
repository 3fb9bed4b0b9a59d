/*
 * Shows a chat group's profile (picture, name, member count and member list) and lets the viewer
 * act on the group according to their role in it. onCreate wires the views and reads groupId,
 * picture and name from the intent extras, plus the user id and access token from the login
 * session. onStart then calls getProfileGroup, a Volley POST whose response fills the shared list
 * and sets memberAccountTipe. That role value decides which options-menu items and long-press
 * member actions are offered. Every action posts groupId and the access token, shows the one
 * shared progressDialog while the request runs, and on success edits list in place or leaves the
 * screen.
 */
package com.velsavan.osmessenger.Activities.ProfilesActivities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.velsavan.osmessenger.Activities.GroupChatActivity;
import com.velsavan.osmessenger.Activities.MainActivity;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Models.GroupMemberModel;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.CustomView.CircleImageView;
import com.velsavan.osmessenger.Ui.CustomView.ContextMenuRecyclerView;
import com.velsavan.osmessenger.Ui.ViewAdapter.GroupMemberListViewAdapter;
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupProfileActivity extends CustomBaseActivity {
    private LocalDBHandler db;
    private ContextMenuRecyclerView recyclerView;
    private TextView namaGroup, memberSize;
    private CircleImageView profileImage;
    /**
     * Scratch reference reused for each member parsed in getProfileGroup; each row added to list
     * is a fresh object.
     */
    private GroupMemberModel model;
    /**
     * The same list instance is handed to the adapter, so it is only ever cleared or edited in
     * place and followed by notifyDataSetChanged; context-menu positions index straight into it.
     */
    private List<GroupMemberModel> list;
    private GroupMemberListViewAdapter adapter;
    private ImageLoader imageLoader;
    private Button retry;
    private LinearLayout retryLayout;
    private String userID, groupId,profileImageUrl, groupName;
    /**
     * Comma-joined accountIds of the last loaded members, e.g. "a,b,c", passed to
     * AddNewMemberActivity; rebuilt on each successful load that returns at least one member.
     */
    private String memberIdList = "";
    private HashMap<String, String> dataLoginSession;
    private SessionLoginSharedPref sessionLoginSharedPref;
    /**
     * The viewer's role from the server's "accountIdMemberType"; 0 limits the menus to leaving the
     * group, any other value unlocks add, edit, burn and member management. It stays 0 until the
     * first profile load succeeds.
     */
    private int memberAccountTipe = 0;
    /**
     * Shared by every request in this screen; it is made non-cancelable in onCreate so the user
     * waits for each reply.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // FLAG_SECURE stops screenshots and screen recording of this window and blanks it in the
        // recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        recyclerView = (ContextMenuRecyclerView) findViewById(R.id.recycelerViewGroupMemberEditGroup);
        namaGroup = (TextView) findViewById(R.id.profileGroupName);
        memberSize = (TextView) findViewById(R.id.profileGroupCountMember);
        profileImage = (CircleImageView)findViewById(R.id.profileGroupPic);
        retryLayout = (LinearLayout) findViewById(R.id.loadingRetryLayout);
        retry = (Button) findViewById(R.id.retryGetmessageGroup);

        // Retry stays hidden until a profile load fails; getProfileGroup shows it on every failure
        // path.
        retryLayout.setVisibility(View.GONE);
        list = new ArrayList<>();
        adapter = new GroupMemberListViewAdapter(this, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Long-pressing a row calls onCreateContextMenu; the ContextMenuRecyclerView supplies the
        // row position through its RecyclerViewContextMenuInfo.
        registerForContextMenu(recyclerView);
        db = new LocalDBHandler(this);
        Bundle bundle = getIntent().getExtras();
        // Without extras, groupId, profileImageUrl and groupName stay null until a successful
        // profile response sets them.
        if (bundle != null){
            groupId = bundle.getString("groupId");
            profileImageUrl = bundle.getString("groupProfilePic");
            groupName = bundle.getString("groupName");
        }
        sessionLoginSharedPref = new SessionLoginSharedPref(this);
        dataLoginSession = sessionLoginSharedPref.getUserDetails();
        // Used to spot the viewer's own row in the member list and sent as accountId when loading
        // or leaving the group.
        userID = dataLoginSession.get("user_id");
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // Retry just repeats the load; getProfileGroup hides the retry layout again before it
        // sends.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getProfileGroup();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The loader is set before getProfileGroup runs, because the response handler passes it to
        // profileImage.setImageUrl.
        imageLoader = AppController.getInstance().getImageLoader();
        // Loading in onStart rather than onCreate means that coming back from AddNewMemberActivity
        // or GroupProfileEdit refetches the name, picture and members.
        getProfileGroup();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group_profile_menu, menu);
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Role gate: a regular member (0) sees only the leave item, while any other role sees all
        // four items.
        if (memberAccountTipe == 0){
            menu.findItem(R.id.action_add_member_group).setVisible(false);
            menu.findItem(R.id.action_to_edit_group).setVisible(false);
            menu.findItem(R.id.action_out_member_group).setVisible(true);
            menu.findItem(R.id.action_set_to_burn_group).setVisible(false);
        }else{
            menu.findItem(R.id.action_add_member_group).setVisible(true);
            menu.findItem(R.id.action_to_edit_group).setVisible(true);
            menu.findItem(R.id.action_out_member_group).setVisible(true);
            menu.findItem(R.id.action_set_to_burn_group).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // The role arrives asynchronously, so the menu is invalidated on each open to make
        // onPrepareOptionsMenu reapply visibility from the current memberAccountTipe.
        invalidateOptionsMenu();
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_add_member_group) {
            Intent moveToAdd = new Intent(this, AddNewMemberActivity.class);
            moveToAdd.putExtra("groupId", groupId);
            // Sends the comma-joined account ids so the add screen knows who already belongs to
            // the group.
            moveToAdd.putExtra("memberId", memberIdList);
            startActivity(moveToAdd);
            return true;
        }else if (id == R.id.action_to_edit_group) {
            Intent moveToEditGroup = new Intent(this, GroupProfileEdit.class);
            moveToEditGroup.putExtra("groupId", groupId);
            moveToEditGroup.putExtra("groupProfilePic", profileImageUrl);
            moveToEditGroup.putExtra("groupName", groupName);
            startActivity(moveToEditGroup);
            return true;
        }else if (id == R.id.action_out_member_group) {
            leaveGroup();
            return true;
        } else if (id == R.id.action_set_to_burn_group) {
            // Dialog labels map to minute strings sent to the server. For example, tapping "45
            // Minute" gives which = 2, so burnTime.get(2) becomes setBurn("45"), and "Disable"
            // sends "0".
            final List<String> burnTime = new ArrayList<>();
            burnTime.add("Disable");
            burnTime.add("30 Minute");
            burnTime.add("45 Minute");
            burnTime.add("60 Minute");
            burnTime.add("90 Minute");
            ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, burnTime);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Burn message duration");
            builder.setAdapter(stringArrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    String strName = burnTime.get(which);
                    // The switch matches on label text, so each entry in burnTime needs an
                    // identical case string; a label with no case sends nothing, but the dialog
                    // still closes.
                    switch (strName){
                        case "Disable":
                            setBurn("0");
                            break;
                        case "30 Minute":
                            setBurn("30");
                            break;
                        case "45 Minute":
                            setBurn("45");
                            break;
                        case "60 Minute":
                            setBurn("60");
                            break;
                        case "90 Minute":
                            setBurn("90");
                            break;
                    }
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the chosen burn duration for groupId. The toast reflects the server's "burn" field:
     * "false" reads as off and anything else as on. A reply whose error is not "false" only closes
     * the dialog, with no toast.
     */
    private void setBurn(final String timeBurn){
        progressDialog.setMessage("Updating group setting");
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, Url.setToGroupBurn, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // The "error" field is compared as the string "false", so a reply that lacks
                    // it throws JSONException and falls into the catch toast.
                    if (jsonObject.getString("error").equals("false")){
                        if (jsonObject.getString("burn").equals("false")){
                            Toast.makeText(GroupProfileActivity.this, "Burn message off", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(GroupProfileActivity.this, "Burn message on", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("groupId", groupId);
                params.put("accessToken", dataLoginSession.get("access_token"));
                params.put("clientId", "YOUR_CLIENT_ID");
                params.put("burnTime", timeBurn);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * The context menu is only inflated for non-zero roles, so a regular member's long-press
     * builds an empty menu and nothing is shown.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (memberAccountTipe != 0){
            MenuInflater muMenuInflater = getMenuInflater();
            muMenuInflater.inflate(R.menu.group_profile_context_menu, menu);
            final ContextMenuRecyclerView.RecyclerViewContextMenuInfo info = (ContextMenuRecyclerView.RecyclerViewContextMenuInfo) menuInfo;
            int position = info.position;
            menu.setHeaderTitle("Option");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Position of the long-pressed row, used as an index into list for every branch below.
        final ContextMenuRecyclerView.RecyclerViewContextMenuInfo info = (ContextMenuRecyclerView.RecyclerViewContextMenuInfo) item.getMenuInfo();
        if (id == R.id.action_remove_member_group){
            // The viewer cannot remove their own row here; leaving goes through leaveGroup from
            // the options menu instead.
            if (list.get(info.position).getAccountId().equals(userID)){
                Toast.makeText(this, "Please use leave 'group menu' if you want to leave this group", Toast.LENGTH_LONG).show();
            }else {
                removeMember(list.get(info.position).getMemberId(), info.position);
            }
            return true;
        }else if (id == R.id.action_set_member_to_admin){
            // memberType arrives as a string and is parsed; only type 0 can be promoted, and its
            // current type is passed on so updateStatus picks the promote endpoint.
            if (Integer.valueOf(list.get(info.position).getMemberType()) == 0){
                updateStatus(list.get(info.position).getMemberId(), Integer.valueOf(list.get(info.position).getMemberType()), info.position);
            }else{
                Toast.makeText(this, "This member already set as admin", Toast.LENGTH_LONG).show();
            }
            return true;
        }else if (id == R.id.action_set_admin_to_member){
            // Only type 1 can be demoted; passing 1 makes updateStatus choose the admin-to-member
            // endpoint.
            if (Integer.valueOf(list.get(info.position).getMemberType()) == 1){
                updateStatus(list.get(info.position).getMemberId(), Integer.valueOf(list.get(info.position).getMemberType()), info.position);
            }else{
                Toast.makeText(this, "This member already set as regular member", Toast.LENGTH_LONG).show();
            }
            return true;

        }


        return super.onContextItemSelected(item);
    }

    /**
     * Back opens GroupChatActivity for this group; CLEAR_TOP reuses an existing chat instance in
     * the task and clears activities above it. The picture URL is built as urlGetGroupPicProfile
     * followed by groupId.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, GroupChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("recipient_id", groupId);
        intent.putExtra("profil_pic", Url.urlGetGroupPicProfile+groupId);
        intent.putExtra("recipient_name", groupName);

        startActivity(intent);
        finish();
    }

    /**
     * Loads the group and its members for the viewer's accountId. On success it updates role,
     * name, id and picture, then rebuilds list and memberIdList. A server error flag, a JSON parse
     * failure or a network error each close the dialog and show the retry layout.
     */
    private void getProfileGroup(){
        retryLayout.setVisibility(View.GONE);
        progressDialog.setMessage("Get group profile");
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, Url.getGroupProfileAndMember, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("error").equals("false")){
                        // Setting the role here takes effect at the next menu open through
                        // onMenuOpened, and at the next long-press.
                        memberAccountTipe = Integer.valueOf(jsonObject.getString("accountIdMemberType"));
                        groupName = jsonObject.getString("groupName");
                        // groupId is overwritten with the server's value, which later requests and
                        // onBackPressed then use.
                        groupId = jsonObject.getString("groupId");
                        // The server returns a relative path; the image view gets baseUrl plus
                        // that path, while profileImageUrl keeps the raw path for
                        // GroupProfileEdit.
                        profileImage.setImageUrl(Url.baseUrl+jsonObject.getString("groupProfilePic"), imageLoader);
                        profileImageUrl = jsonObject.getString("groupProfilePic");
                        JSONArray jsonMember = jsonObject.getJSONArray("groupMember");
                        // An empty member array leaves the old rows, memberIdList, name text and
                        // count text as they were.
                        if (jsonMember.length() != 0){
                            list.clear();
                            memberIdList = "";
                            for (int i = 0; i < jsonMember.length(); i++){
                                JSONObject jsonObject1 = jsonMember.getJSONObject(i);
                                model = new GroupMemberModel(jsonObject1.getString("memberId"), jsonObject1.getString("accountId"),
                                        jsonObject1.getString("memberType"), jsonObject1.getString("userFullname"), jsonObject1.getString("timeAgo")
                                        , Url.baseUrl+jsonObject1.getString("memberProfilePic"));
                                // Appends a comma after every id but the last. With three members
                                // a, b, c the string grows "a," then "a,b," then "a,b,c".
                                if (i == (jsonMember.length() - 1)){
                                    memberIdList += jsonObject1.getString("accountId");
                                }else{
                                    memberIdList += jsonObject1.getString("accountId")+",";
                                }

                                list.add(model);
                            }
                            // capitalizeFully lowercases and then capitalises each word, so "my
                            // GROUP chat" shows as "My Group Chat".
                            namaGroup.setText(WordUtils.capitalizeFully(groupName));
                            // The count text comes from the server's memberSize field, not from
                            // list.size().
                            memberSize.setText(jsonObject.getString("memberSize")+" Member");
                            adapter.notifyDataSetChanged();
                        }
                        progressDialog.dismiss();

                    }else{
                        progressDialog.dismiss();
                        retryLayout.setVisibility(View.VISIBLE);

                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    retryLayout.setVisibility(View.VISIBLE);

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                retryLayout.setVisibility(View.VISIBLE);

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("groupId", groupId);
                params.put("accountId", userID);
                params.put("clientId", "YOUR_CLIENT_ID");
                params.put("accessToken", dataLoginSession.get("access_token"));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }
    /**
     * Promotes or demotes one member. memberType selects the endpoint (0 goes to setMemberToAdmin,
     * anything else to setAdminToMember). On success the row at position takes the memberType
     * string the server returns.
     */
    private void updateStatus(final String memberId, final int memberType, final int position){
        progressDialog.setMessage("Update data");
        progressDialog.show();
        String url = "";

        if (memberType == 0){
            url = Url.setMemberToAdmin;
        }else{
            url = Url.setAdminToMember;
        }
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("error").equals("false")){
                        progressDialog.dismiss();
                        list.get(position).setMemberType(jsonObject.getString("memberType"));
                    }else{
                        progressDialog.dismiss();
                        Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();
                }
                // Runs after both the success and error branches, so the rows are redrawn whatever
                // the reply was.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("groupId", groupId);
                params.put("memberId", memberId);
                params.put("clientId", "YOUR_CLIENT_ID");
                params.put("accessToken", dataLoginSession.get("access_token"));
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq);
    }
    /**
     * Removes one member by memberId. The row at position is dropped only when the server reports
     * error "false"; other outcomes show a toast and leave list unchanged.
     */
    private void removeMember(final String memberId, final int position){
        progressDialog.setMessage("Update data");
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, Url.setRemoveFromGroup, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("error").equals("false")){
                        progressDialog.dismiss();
                        // Removing by index shifts every later row up by one, and
                        // notifyDataSetChanged redraws the whole list.
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                    }else{
                        progressDialog.dismiss();
                        Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("groupId", groupId);
                params.put("memberId", memberId);
                params.put("clientId", "YOUR_CLIENT_ID");
                params.put("accessToken", dataLoginSession.get("access_token"));
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq);
    }
    /**
     * Removes the viewer (userID) from the group. On success it marks this group's chat-list entry
     * with delete status 1 through updateChatListDeleteStatus, then restarts MainActivity in a
     * fresh task.
     */
    private void leaveGroup(){
        progressDialog.setMessage("Update data");
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, Url.setLeaveFromGroup, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("error").equals("false")){
                        progressDialog.dismiss();
                        //----------------UPDATE CHAT LIST UNTUK KETIKA MENGHAPUS OBROLAN ------------------///
                        db.open();
                        db.updateChatListDeleteStatus(groupId, 1);
                        db.close();
                        //------------------END ------------------------------//!!
                        Intent moveToMainApp = new Intent(GroupProfileActivity.this, MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK wipes the back stack, so Back cannot
                        // return to this group's profile or chat screens after leaving.
                        moveToMainApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(moveToMainApp);
                    }else{
                        progressDialog.dismiss();
                        Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("groupId", groupId);
                params.put("accountId", userID);
                params.put("clientId", "YOUR_CLIENT_ID");
                params.put("accessToken", dataLoginSession.get("access_token"));
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

}
