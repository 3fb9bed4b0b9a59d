package com.velsavan.osmessenger.Activities.ProfilesActivities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.Models.ContactForListModel;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.ViewAdapter.SelectMemberGroupViewAdapter;
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;
import com.velsavan.osmessenger.Utilities.RecyclerItemClickListener;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the contacts that are not in the group (extra "groupId") as the server knows them. A tap
 * toggles a contact, and the menu item, shown once one is chosen, adds the chosen ones: one
 * through setOneNewMemberGroup, several through setMoreThanOneNewMember. Then the screen closes
 * and GroupProfileActivity reloads the members in onStart.
 */
public class AddNewMemberActivity extends CustomBaseActivity {

    private RecyclerView recyclerView;
    private List<ContactForListModel> list;
    private SelectMemberGroupViewAdapter adapter;
    private String groupId;
    private HashMap<String, String> dataLoginSession;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_member);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        recyclerView = (RecyclerView) findViewById(R.id.add_member_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();
        adapter = new SelectMemberGroupViewAdapter(this, list);
        recyclerView.setAdapter(adapter);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupId = bundle.getString("groupId");
        }
        dataLoginSession = new SessionLoginSharedPref(this).getUserDetails();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                adapter.toggleSelection(position);
                invalidateOptionsMenu();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        }));

        getNonMemberContacts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.set_group_member_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.item_set_member).setVisible(adapter.getSelectedCount() > 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_set_member) {
            List<ContactForListModel> selected = adapter.getSelectedContact();
            if (selected.size() == 1) {
                addMember(Url.setOneNewMemberGroup, selected.get(0).getUserId());
            } else if (selected.size() > 1) {
                // User ids joined by commas, as GroupProfileActivity joins the members' ids.
                String ids = "";
                for (int i = 0; i < selected.size(); i++) {
                    ids += (i == 0 ? "" : ",") + selected.get(i).getUserId();
                }
                addMember(Url.setMoreThanOneNewMember, ids);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getNonMemberContacts() {
        progressDialog.setMessage("Get contacts");
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, Url.getNonMemberContacts, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("error").equals("false")) {
                        JSONArray contacts = jsonObject.getJSONArray("contacts");
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject contact = contacts.getJSONObject(i);
                            list.add(new ContactForListModel("", WordUtils.capitalizeFully(contact.getString("name")),
                                    contact.getString("userid"), contact.getString("email")));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(AddNewMemberActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(AddNewMemberActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(AddNewMemberActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("groupId", groupId);
                params.put("accountId", dataLoginSession.get("user_id"));
                params.put("clientId", "1767");
                params.put("accessToken", dataLoginSession.get("access_token"));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private void addMember(String url, final String memberId) {
        progressDialog.setMessage("Add member");
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("error").equals("false")) {
                        finish();
                    } else {
                        Toast.makeText(AddNewMemberActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(AddNewMemberActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(AddNewMemberActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("groupId", groupId);
                params.put("memberId", memberId);
                params.put("accountId", dataLoginSession.get("user_id"));
                params.put("clientId", "1767");
                params.put("accessToken", dataLoginSession.get("access_token"));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }
}
