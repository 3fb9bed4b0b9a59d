/*
 * Fetches the users near the saved GPS position and shows them in a two-line list. onCreate reads
 * the session and the stored latitude and longitude once, binds a SimpleAdapter to the list field
 * and starts a single POST. The reply's contacts become row maps in that same list, so notifying
 * the adapter is all it takes to redraw. A tap on a row opens PersonalChatActivity with that row's
 * user id, name and chat id.
 */
package com.velsavan.osmessenger.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;
import com.velsavan.osmessenger.Utilities.GpsLocationSharedPref;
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
 * Lists the users the server finds near the position LocationService last saved, nearest first,
 * with their distance. A tap opens the personal chat with that user.
 */
public class NearbyActivity extends CustomBaseActivity {

    private ListView listView;
    /**
     * Each row is a map with the keys "userid", "name", "distance" and "chatId". The adapter shows
     * only "name" and "distance"; the tap handler reads the rest.
     */
    private List<HashMap<String, String>> list;
    private SimpleAdapter adapter;
    private HashMap<String, String> dataUser, dataLocation;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.nearby_list);
        dataUser = new SessionLoginSharedPref(this).getUserDetails();
        // Read once, so a position saved later is not used until the screen is created again.
        dataLocation = new GpsLocationSharedPref(this).getLocationValues();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        list = new ArrayList<>();
        // The adapter holds this same list object, which is why later changes need only
        // notifyDataSetChanged and why the list is never replaced.
        adapter = new SimpleAdapter(this, list, android.R.layout.simple_list_item_2,
                new String[]{"name", "distance"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NearbyActivity.this, PersonalChatActivity.class);
                // position indexes the list in the order the server sent the contacts.
                intent.putExtra("recipient_name", list.get(position).get("name"));
                intent.putExtra("recipient_id", list.get(position).get("userid"));
                intent.putExtra("chatListID", list.get(position).get("chatId"));
                startActivity(intent);
            }
        });

        // Each creation of the screen asks the server again; no earlier result is kept.
        getNearbyContacts();
    }

    private void getNearbyContacts() {

        progressDialog.setMessage("Looking for people nearby");
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, Url.getNearByContacts, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("error").equals("false")) {
                        JSONArray array = object.getJSONArray("contacts");
                        // Cleared first so that the rows are exactly the contacts in this reply.
                        list.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject contact = array.getJSONObject(i);
                            HashMap<String, String> row = new HashMap<>();
                            row.put("userid", contact.getString("userid"));
                            // capitalizeFully lowercases each word and capitalises its first
                            // letter, so "aNNa maRIA" becomes "Anna Maria".
                            row.put("name", WordUtils.capitalizeFully(contact.getString("name")));
                            // The server's figure is shown as it came, with a unit added: "1.5"
                            // becomes "1.5 km".
                            row.put("distance", contact.getString("distance") + " km");
                            row.put("chatId", contact.getString("chatId"));
                            list.add(row);
                        }
                        adapter.notifyDataSetChanged();
                        // An empty contacts array is a success with no rows, so it gets its own
                        // message instead of a blank list.
                        if (list.isEmpty()) {
                            Toast.makeText(NearbyActivity.this, "Nobody found near you", Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(NearbyActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException j) {
                    // A reply that is not JSON, or that lacks a field read above, shows the
                    // generic network message.
                    Toast.makeText(NearbyActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(NearbyActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("accountId", dataUser.get("user_id"));
                params.put("clientId", "1767");
                params.put("accessToken", dataUser.get("access_token"));
                // Sent as the strings GpsLocationSharedPref stored, without conversion.
                params.put("lat", dataLocation.get("latitudeGps"));
                params.put("lng", dataLocation.get("longitudeGps"));

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
}
