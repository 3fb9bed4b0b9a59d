/*
 * Shows the signed-in account's sessions and lets the user end one other session or all of them.
 * onCreate wires the views and the stored login details, then calls getActiveSession. In the
 * server's reply, the row whose access token matches the stored one fills the header views, and
 * every other row becomes an ActiveSessionModel in list, which ActiveSessionViewAdapter renders.
 * Tapping a row asks for confirmation and then calls setTerminateSession; the terminate-all label
 * calls setTerminateAllSession. On success both edit list in place. All three requests share one
 * non-cancelable progressDialog, which each reply path dismisses.
 */
package com.velsavan.osmessenger.Activities.SettingsActivities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.Models.ActiveSessionModel;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.ViewAdapter.ActiveSessionViewAdapter;
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;
import com.velsavan.osmessenger.Utilities.DateChatFormater;
import com.velsavan.osmessenger.Utilities.RecyclerItemClickListener;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveSessionsActivity extends CustomBaseActivity {

    private TextView deviceName, ip, currentTime,terminateAll,version;
    private RecyclerView activeSessions;
    private SessionLoginSharedPref dataLogin;
    private HashMap<String, String> dataUser;
    /**
     * Backing list handed to the adapter by reference, so each add, remove or clear here must be
     * followed by notifyDataSetChanged. It holds only sessions other than the one this device is
     * using.
     */
    private List<ActiveSessionModel> list;
    private ActiveSessionViewAdapter adapter;
    /**
     * Scratch reference reassigned for each parsed row; list keeps each created object, so
     * reassigning it does not change earlier rows.
     */
    private ActiveSessionModel model;
    private ProgressDialog progressDialog;
    private Button retry;
    /**
     * Read once in onCreate and sent as currentFirebaseToken by both terminate requests, not by
     * the fetch.
     */
    private String firebaseRegID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_sessions);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // FLAG_SECURE blocks screenshots and screen recording of this window, and shows it blank
        // in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        //All initiate
        deviceName = (TextView) findViewById(R.id.active_session_device_name_current);
        ip = (TextView) findViewById(R.id.active_session_ip_current);
        currentTime = (TextView) findViewById(R.id.active_session_last_access_current);
        terminateAll = (TextView) findViewById(R.id.terminateAllSession);
        activeSessions = (RecyclerView) findViewById(R.id.recyclerViewActiveSessions);
        retry = (Button) findViewById(R.id.retryGetSession);
        version = (TextView)findViewById(R.id.active_session_version_current);
        // Retry starts hidden. It is shown only after a session fetch fails or returns an
        // unreadable or error reply.
        retry.setVisibility(View.GONE);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Auto-measure with nested scrolling off lets the list size itself to its content rather
        // than scroll on its own.
        llm.setAutoMeasureEnabled(true);
        activeSessions.setLayoutManager(llm);
        activeSessions.setNestedScrollingEnabled(false);
        activeSessions.setItemAnimator(new DefaultItemAnimator());
        activeSessions.setHasFixedSize(true);

        dataLogin = new SessionLoginSharedPref(this);
        // Holds the stored "user_id" and "access_token" that every request in this class sends,
        // and the token that tells the current session apart from the others.
        dataUser = dataLogin.getUserDetails();

        list = new ArrayList<>();
        adapter = new ActiveSessionViewAdapter(this, list);
        activeSessions.setAdapter(adapter);

        progressDialog = new ProgressDialog(this);
        // Non-cancelable, so the user cannot dismiss it; each response and error path must call
        // dismiss.
        progressDialog.setCancelable(false);

        // The tapped position indexes list, which excludes the current session, so a row tap can
        // only target another device's session.
        activeSessions.addOnItemTouchListener(new RecyclerItemClickListener(this, activeSessions, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                AlertDialog.Builder builder = new AlertDialog.Builder(ActiveSessionsActivity.this);
                builder.setMessage("Terminate this session?")
                        .setTitle("OS Messenger")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Sends the tapped row's token and its position;
                                // setTerminateSession removes that same index on success.
                                setTerminateSession(list.get(position).getAccessToken(), position);
                            }
                        })
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            // No action; the builder closes the dialog on either button.
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                builder.create().show();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        }));

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActiveSession();
            }
        });

        terminateAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTerminateAllSession();
            }
        });

        SharedPreferences pref = getApplicationContext().getSharedPreferences("Messenger", MODE_PRIVATE);

        // This is empty when no "regId" has been stored. It is sent as is with both terminate
        // requests.
        this.firebaseRegID = pref.getString("regId", "");

        // The first fetch runs only after list, adapter, progressDialog and dataUser are set,
        // since the reply handlers use all of them.
        getActiveSession();

    }

    /**
     * Asks the server to end the session identified by targetAccessToken, authenticating with this
     * device's own token. Only a reply whose "error" field is the string "false" removes the row;
     * any other value, unparseable JSON, another exception or a network error leaves list
     * unchanged and shows the same toast.
     */
    private void setTerminateSession(final String targetAccessToken, final int position) {

        progressDialog.setMessage("Terminating sessions");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url.setTerminateOneSession,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            String erorMsg = object.getString("error");
                            // The flag is compared as a string, so a reply must carry "error" as
                            // text; a missing key throws and lands in the JSONException branch.
                            if (erorMsg.equals("false")) {
                                progressDialog.dismiss();
                                // Removes by the index captured when the row was tapped, e.g.
                                // tapping the third row removes list.get(2).
                                list.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                            else {
                                Toast.makeText(ActiveSessionsActivity.this, "Cannot terminate this session, please try again", Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        }
                        catch (JSONException j) {
                            progressDialog.dismiss();
                            Toast.makeText(ActiveSessionsActivity.this, "Cannot terminate this session, please try again", Toast.LENGTH_LONG).show();
                        }
                        catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(ActiveSessionsActivity.this, "Cannot terminate this session, please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ActiveSessionsActivity.this, "Cannot terminate this session, please try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", dataUser.get("user_id"));
                // The same fixed clientId is sent with every request in this class and in the
                // other settings screens.
                params.put("clientId", "1767");
                params.put("accessToken", dataUser.get("access_token"));
                params.put("targetAccessToken", targetAccessToken);
                params.put("currentFirebaseToken",firebaseRegID);

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Ends every session the server chooses for this account, sending no target token. On success
     * only the other-sessions list is cleared; the header views for this device keep their values.
     */
    private void setTerminateAllSession() {

        progressDialog.setMessage("Terminate Sessions");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url.setTerminateAllSession,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            String erorMsg = object.getString("error");
                            if (erorMsg.equals("false")) {
                                progressDialog.dismiss();
                                list.clear();
                                adapter.notifyDataSetChanged();
                            }
                            else {
                                progressDialog.dismiss();
                                Toast.makeText(ActiveSessionsActivity.this, "Cannot terminate this session, please try again", Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (JSONException j) {
                            progressDialog.dismiss();
                            Toast.makeText(ActiveSessionsActivity.this, "Cannot terminate this session, please try again", Toast.LENGTH_LONG).show();
                        }
                        catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(ActiveSessionsActivity.this, "Cannot terminate this session, please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ActiveSessionsActivity.this, "Cannot terminate this session, please try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", dataUser.get("user_id"));
                params.put("clientId", "1767");
                params.put("accessToken", dataUser.get("access_token"));
                params.put("currentFirebaseToken",firebaseRegID);

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the account's sessions and rebuilds the screen. Retry is also wired to this method,
     * so it must cope with being called again, for example after a failure.
     */
    private void getActiveSession() {

        progressDialog.setMessage("Getting active sessions");
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, Url.getActiveSessionList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            String errorMsg = object.getString("error");

                            if (errorMsg.equals("false")) {
                                // An error "false" reply without "activeSession" throws here and
                                // is handled by the JSONException branch, which shows retry.
                                JSONArray array = object.getJSONArray("activeSession");

                                // With an empty array nothing is cleared, so rows from an earlier
                                // fetch stay on screen, and retry keeps whatever visibility it
                                // had; the dialog is still dismissed after the if.
                                if (array.length() > 0) {
                                    // Cleared only once a non-empty reply is in hand, so a failed
                                    // retry keeps the previously shown rows.
                                    list.clear();
                                    progressDialog.dismiss();
                                    for (int i = 0; i< array.length(); i++) {
                                        JSONObject objects = array.getJSONObject(i);

                                        // The row whose accessToken equals this device's stored
                                        // token fills the header instead of the list. If no row
                                        // matches, the header keeps its earlier text.
                                        if (objects.getString("accessToken").equals(dataUser.get("access_token"))) {
                                            currentTime.setText(new DateChatFormater(objects.getString("updated_at")).getTanggalChatlist());
                                            ip.setText(objects.getString("ip"));
                                            deviceName.setText(objects.getString("device_name"));
                                            version.setText(objects.getString("app_version"));
                                        }
                                        else {
                                            // Constructor order is ip, device name, token,
                                            // formatted time, app version; the token is later read
                                            // back by getAccessToken for termination.
                                            model = new ActiveSessionModel(objects.getString("ip"),
                                                    objects.getString("device_name"),
                                                    objects.getString("accessToken"),
                                                    new DateChatFormater(objects.getString("updated_at")).getTanggalChatlist(),
                                                    objects.getString("app_version"));
                                            list.add(model);

                                        }
                                    }
                                    retry.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            else {
                                // A reply flagged as an error shows retry and the timeout message,
                                // the same as a network failure.
                                retry.setVisibility(View.VISIBLE);
                                Toast.makeText(ActiveSessionsActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                            }
                            // the dialog is not cancelable, so close it on every outcome
                            progressDialog.dismiss();

                        }
                        catch (JSONException j) {
                            progressDialog.dismiss();
                            retry.setVisibility(View.VISIBLE);
                            Toast.makeText(ActiveSessionsActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                        }
                        catch (Exception e) {
                            progressDialog.dismiss();
                            retry.setVisibility(View.VISIBLE);
                            Toast.makeText(ActiveSessionsActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                retry.setVisibility(View.VISIBLE);
                Toast.makeText(ActiveSessionsActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("accountId", dataUser.get("user_id"));
                params.put("clientId", "1767");
                params.put("accessToken", dataUser.get("access_token"));

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
}
