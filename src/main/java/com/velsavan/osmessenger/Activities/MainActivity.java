/*
 * Shows the signed-in user's chat list, loads it from the local database, refreshes it from the
 * server and keeps it current through local broadcasts. onCreate sets up the drawer, the list, the
 * hide-on-scroll button and the receiver, decides from the saved close time and lock duration
 * whether to open the lock screen, then requests the server list. onStart rebuilds the list from
 * the local database each time the screen shows. The server callback writes each returned chat
 * into the database and then rebuilds listModels from it, so listModels, shared by the adapter,
 * the receiver and the delete flow, is always rebuilt from the database. The receiver is
 * registered in onResume and removed in onPause, so broadcasts only reach it while the screen is
 * in front.
 */
package com.velsavan.osmessenger.Activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.velsavan.osmessenger.Activities.SettingsActivities.SettingsActivity;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Models.ChatListModel;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.Notifications.NotificationUtils;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Services.LocationService;
import com.velsavan.osmessenger.Ui.CustomView.CircleImageView;
import com.velsavan.osmessenger.Ui.ViewAdapter.ChatsListViewAdapter;
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;
import com.velsavan.osmessenger.Utilities.GpsLocationSharedPref;
import com.velsavan.osmessenger.Utilities.LockSharedPref;
import com.velsavan.osmessenger.Utilities.RecyclerItemClickListener;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceConfigurationError;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item listener for all three navigation views and as the search box's query listener.
 */
public class MainActivity extends CustomBaseActivity implements NavigationView.OnNavigationItemSelectedListener, SearchView.OnQueryTextListener {

    private CircleImageView profileImage;
    private TextView profileName;
    private ImageLoader imageLoader;
    private SessionLoginSharedPref sessionLoginSharedPref;
    private HashMap<String, String> userSession;
    private FloatingActionButton mFloatingActionButton;
    private BroadcastReceiver broadcastReceiver;
    private RecyclerView recyclerView;
    private ChatsListViewAdapter adapter;
    /**
     * Created once in onCreate and handed to the adapter; after that it is cleared and refilled in
     * place, never reassigned.
     */
    private List<ChatListModel> listModels;
    /**
     * Holds the last row built by getChatListFormLocal; it is overwritten on each row.
     */
    private ChatListModel model;
    private LocalDBHandler db;
    private LockSharedPref lockSharedPref;
    private LinearLayout loadingLayout, retryLayout;
    private AVLoadingIndicatorView loadingView;
    private Button retry;
    private GpsLocationSharedPref locationSharedPref;
    /**
     * Read once in onCreate, so every chat list request sends these stored coordinates, not a
     * fresh reading.
     */
    private HashMap<String, String> dataLocation;
    /**
     * Empty string when the "Messenger" preferences have no "regId" entry; sent as fcm_regid with
     * each chat list request.
     */
    private String firebaseRegID;
    /**
     * Assigned in onCreate and sent as "Android " plus this value.
     */
    private String appVersion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // FLAG_SECURE stops screenshots and hides the window content in the recent apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        imageLoader = AppController.getInstance().getImageLoader();
        loadingLayout = (LinearLayout) findViewById(R.id.loadingIndicatorMain);
        loadingView = (AVLoadingIndicatorView)findViewById(R.id.loadingAnim);
        retryLayout = (LinearLayout)findViewById(R.id.loadingRetryLayout);
        retry = (Button)findViewById(R.id.retryGetmessageGroup);

        mFloatingActionButton = (FloatingActionButton) findViewById(R.id.fab_write);
        locationSharedPref = new GpsLocationSharedPref(this);
        dataLocation = locationSharedPref.getLocationValues();

        SharedPreferences pref = getApplicationContext().getSharedPreferences("Messenger", MODE_PRIVATE);
        firebaseRegID = pref.getString("regId", "");
        db = new LocalDBHandler(this);
        // Opened here and closed in onDestroy; the termination and logout paths open and close it
        // again around their deletes.
        db.open();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        NavigationView navigationViewTop = (NavigationView) findViewById(R.id.navigation_drawer_top);
        navigationViewTop.setNavigationItemSelectedListener(this);

        // The top drawer's header holds the name and picture views filled in below.
        View headerLayout = navigationViewTop.getHeaderView(0); // 0-index header
        NavigationView navigationViewBottom = (NavigationView) findViewById(R.id.navigation_drawer_bottom);
        navigationViewBottom.setNavigationItemSelectedListener(this);

        sessionLoginSharedPref = new SessionLoginSharedPref(this);
        lockSharedPref = new LockSharedPref(this);

        //start lock
        int durationSelect = lockSharedPref.getLockTimeDuration();
        // A positive duration, in minutes, turns on auto-lock after the app has been closed that
        // long; zero or less means the lock screen shows only when a lock session is already
        // flagged.
        if(durationSelect > 0) {
            //lock timeout set
            if (lockSharedPref.checkLockSession()) {
                Intent intent = new Intent(this, LockActivity.class);
                startActivity(intent);
            } else {
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    // The close time is the string onDestroy saved in this same pattern; if it is
                    // missing or cannot be parsed, the catch below ends the check with no lock
                    // screen and the session left unchanged.
                    Date date = dateFormat.parse(lockSharedPref.getTimeClose());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);//time the app was last closed
                    // Example: closed at 10:00:00 with a duration of 5 gives an expiry of
                    // 10:05:00.
                    calendar.add(Calendar.MINUTE, durationSelect);
                    SimpleDateFormat convertFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Formatting and re-parsing drops the milliseconds, so the expiry is a whole
                    // second.
                    Date timeExp = convertFormat.parse(convertFormat.format(calendar.getTime()));
                    SimpleDateFormat convertFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The current time goes through the same format-and-parse step, so both sides
                    // are compared at second precision.
                    Date timeNow = convertFormat2.parse(convertFormat.format(new Date()));
                    if(timeExp != null){
                        // Example with expiry 10:05:00: at 10:07:00 the expiry is before now, so a
                        // lock session is created and the lock screen opens; at 10:03:00 or
                        // exactly 10:05:00 the session is unlocked.
                        if (timeExp.before(timeNow)) {
                            lockSharedPref.createLockSession();
                            Intent intent = new Intent(this, LockActivity.class);
                            startActivity(intent);
                        } else {
                            lockSharedPref.unlockSession();
                        }
                    }

                } catch (Exception e) {}
            }
        } else {
            //no lock timeout
            if (lockSharedPref.checkLockSession()) {
                Intent intent = new Intent(this, LockActivity.class);
                startActivity(intent);
            }
        }
        //end lock

        appVersion = "1.7.8.2";

        // The "nama" entry holds the display name shown in the drawer header.
        userSession = sessionLoginSharedPref.getUserDetails();
        profileName = (TextView)headerLayout.findViewById(R.id.nameSidebar);
        profileImage = (CircleImageView)headerLayout.findViewById(R.id.profilePicSideBar);
        // capitalizeFully lowercases each word and then capitalizes its first letter, so "HELLO
        // wORLD" shows as "Hello World".
        profileName.setText(WordUtils.capitalizeFully(userSession.get("nama")));
        recyclerView = (RecyclerView)findViewById(R.id.chat_list_recyclerview);
        // Tells RecyclerView that changes to the items never change its own size, so it can skip a
        // full layout pass.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        listModels = new ArrayList<>();
        adapter = new ChatsListViewAdapter(this, listModels);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the list moved down, which hides the button, and a negative
                // dy shows it again; the visibility checks avoid repeating the hide or show on
                // each scroll event.
                if (dy > 0 &&
                        mFloatingActionButton.getVisibility() == View.VISIBLE) {
                    mFloatingActionButton.hide();
                } else if (dy < 0 &&
                        mFloatingActionButton.getVisibility() != View.VISIBLE) {
                    mFloatingActionButton.show();
                }
            }
        });

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) { }
                    // A long press offers a single option, whose label depends on whether the row
                    // is a group.
                    @Override public void onItemLongClick(final int position) {
                        final List<String> optionList = new ArrayList<>();
                        // isGroup is held as a string, and only the exact value "1" counts as a
                        // group.
                        if (listModels.get(position).getIsGroup().equals("1")){
                            optionList.add("Delete and exit group");
                        } else {
                            optionList.add("Delete");
                        }
                        final ArrayAdapter<String> optionAdapter = new ArrayAdapter<>(MainActivity.this,
                                android.R.layout.simple_list_item_1, android.R.id.text1, optionList);
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("Option");
                        // Both option labels lead to the same deleteChatListItem call with the
                        // row's recipient id and chat list id; position is the one captured at the
                        // long press.
                        builder.setAdapter(optionAdapter, new DialogInterface.OnClickListener() {@Override
                        public void onClick(DialogInterface dialog, int which) {
                            String selectedItem = optionList.get(which);
                            switch (selectedItem) {
                                case "Delete":
                                    deleteChatListItem(listModels.get(position).getRecipent_id(),
                                            listModels.get(position).getIdList());
                                    break;
                                case "Delete and exit group":
                                    deleteChatListItem(listModels.get(position).getRecipent_id(),
                                            listModels.get(position).getIdList());
                                    break;
                            }
                            dialog.dismiss();
                        }});
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                })
        );

        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the lock session flag that onCreate checks, then opens contacts with
                // onlyContact false; the drawer's Contacts item passes true instead.
                lockSharedPref.unlockSession();
                Intent intent = new Intent(MainActivity.this, ContactActivity.class);
                intent.putExtra("onlyContact", false);
                startActivity(intent);
            }
        });

        // Handles four actions; LocalBroadcastManager delivers on the main thread, so listModels
        // and the adapter are changed here without locking.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A direct message is matched to rows by comparing the sender id with each row's
                // recipient id; counter records whether any row matched.
                if (intent.getAction().equals("incomingMessage")) {
                    int counter = 0;
                    for (ChatListModel chatListModel : listModels){
                        if (chatListModel.getRecipent_id().equals(intent.getStringExtra("sender"))){
                            // The unread count goes up only when the sender is not the signed-in
                            // user; the time is updated either way.
                            if(!userSession.get("user_id").equals(intent.getStringExtra("sender"))){
                                // The count is stored as a string, so "3" becomes "4" through an
                                // int and back.
                                int newMessage = Integer.valueOf(chatListModel.getNewMessageCount())+1;
                                chatListModel.setNewMessageCount(String.valueOf(newMessage));
                            }
                            chatListModel.setDateTime(intent.getStringExtra("timestamp"));
                            try {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // If the timestamp does not parse, the row keeps its new dateTime
                                // string but its previous Date.
                                Date date = dateFormat.parse(intent.getStringExtra("timestamp"));
                                chatListModel.setDate(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            counter++;
                        }
                    }
                    // Re-sorts by ChatListModel's natural order after the time changes, then
                    // redraws.
                    Collections.sort(listModels);
                    adapter.notifyDataSetChanged();
                    // No matching row means a chat not yet in the list, so the whole list is
                    // fetched from the server again.
                    if (counter == 0){
                        getChatListFormServer();
                    }
                } else if (intent.getAction().equals("incomingMessageGroup")){
                    for (ChatListModel chatListModel : listModels){
                        if (chatListModel.getRecipent_id().equals(intent.getStringExtra("groupID"))){
                            if(!userSession.get("user_id").equals(intent.getStringExtra("sender"))){
                                int newMessage = Integer.valueOf(chatListModel.getNewMessageCount())+1;
                                chatListModel.setNewMessageCount(String.valueOf(newMessage));
                            }
                            chatListModel.setDateTime(intent.getStringExtra("timestamp"));
                            try {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = dateFormat.parse(intent.getStringExtra("timestamp"));
                                chatListModel.setDate(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Collections.sort(listModels);
                    adapter.notifyDataSetChanged();
                } else if (intent.getAction().equals("new_group_was_created")){
                    try {
                        int check = 0;
                        for (ChatListModel chatListModel : listModels){
                            if (chatListModel.getRecipent_id().equals(intent.getStringExtra("groupID"))){
                                check++;
                            }
                        }
                        if (check == 0){
                            // Arguments follow the same order as in getChatListFormLocal: picture,
                            // name, message text, date, chat id, unread count "0", recipient id
                            // and group flag "1".
                            ChatListModel groupModel = new ChatListModel(intent.getStringExtra("groupProfilePic"), intent.getStringExtra("groupName"),"You just join a new group",
                                    intent.getStringExtra("dateCreated"), intent.getStringExtra("chatID"), "0", intent.getStringExtra("groupID"), "1");
                            listModels.add(groupModel);
                            Collections.sort(listModels);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e){ }
                } else if (intent.getAction().equals("remove_from_chat_list")){
                    // Removing through the iterator is what allows rows to be dropped while
                    // walking the list; removing inside a for-each would throw
                    // ConcurrentModificationException.
                    try {
                        Iterator<ChatListModel> iter = listModels.iterator();
                        while (iter.hasNext()) {
                            ChatListModel chatListModel = iter.next();
                            if (chatListModel.getRecipent_id().equals(intent.getStringExtra("recipient"))) {
                                iter.remove();
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e){ }
                }
            }
        };

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //start service
        if(!isMyServiceRunning(LocationService.class)){
            // Starts the location service only when isMyServiceRunning, from the base activity,
            // reports that it is not running.
            startService(new Intent(this, LocationService.class));
        }

        // The request is asynchronous, so onStart's local rebuild shows first and the server
        // response rebuilds the list again when it arrives.
        getChatListFormServer();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each item opens its screen, except logout, which goes through setLogout; the drawer
        // closes for any item, and returning true marks the item as selected.
        if (id == R.id.nav_groups) {
            startActivity(new Intent(MainActivity.this,SelectMemberGroupActivity.class));
        } else if (id == R.id.nav_contacts) {
            Intent intent = new Intent(MainActivity.this, ContactActivity.class);
            intent.putExtra("onlyContact", true);
            startActivity(intent);
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        } else if (id == R.id.nav_logout) {
            setLogout();
        } else if (id == R.id.nav_schedule_message){
            startActivity(new Intent(this, ScheduleMessageRecipientActivity.class));
        } else if (id == R.id.nav_nearby){
            startActivity(new Intent(this, NearbyActivity.class));
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search_main);
        // The support-library MenuItemCompat reads the action view from the menu item; typing and
        // submitting both filter the adapter.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The picture URL is the base URL followed by the user id and is reloaded on each start.
        String imgurl = Url.urlGetPersonalPicProfile + userSession.get("user_id");
        profileImage.setImageUrl(imgurl, imageLoader);
        // Rebuilds the list from the database each time the screen becomes visible.
        getChatListFormLocal();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is registered under four filters, and the single unregister in onPause
        // removes all of them.
        LocalBroadcastManager.getInstance(MainActivity.this)
                .registerReceiver(broadcastReceiver, new IntentFilter("incomingMessage"));
        LocalBroadcastManager.getInstance(MainActivity.this)
                .registerReceiver(broadcastReceiver, new IntentFilter("incomingMessageGroup"));
        LocalBroadcastManager.getInstance(MainActivity.this)
                .registerReceiver(broadcastReceiver, new IntentFilter("remove_from_chat_list"));
        LocalBroadcastManager.getInstance(MainActivity.this)
                .registerReceiver(broadcastReceiver, new IntentFilter("new_group_was_created"));
        // Clears the app's notifications whenever this screen comes to the front.
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy()
    {
        // Saves the close time in the same pattern that onCreate parses; the auto-lock duration
        // counts from this time.
        super.onDestroy();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String strDate = dateFormat.format(new Date());
            lockSharedPref.saveTimeClose(strDate);
        }catch (ServiceConfigurationError | Exception e){}
        // Matches the db.open in onCreate.
        db.close();
    }

    /**
     * Posts the account and session details, then upserts each returned chat into the database
     * keyed by toUserId, and finally rebuilds listModels through getChatListFormLocal.
     */
    private void getChatListFormServer(){
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Url.getChatList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("error");
                    // The "error" field is read as a string, and only the text "false" counts as
                    // success.
                    if (status.equals("false")){
                        JSONArray jsonArray = jObj.getJSONArray("chats");
                        // An empty "chats" array leaves both the database and listModels
                        // untouched.
                        if (jsonArray.length() != 0){
                            // Cleared here because getChatListFormLocal below refills it from the
                            // database.
                            listModels.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                // An existing row gets only the updated chat fields and name; a
                                // new row also stores the sender, the photo URL, the group flag
                                // and the unread count.
                                if (db.isChatListExistByRecipientId(jo.getString("toUserId"))){
                                    db.updateChatList(jo.getString("id"), jo.getString("toUserId"),
                                            jo.getString("lastMessage"), jo.getString("lastMessageCreatedAt"),
                                            Integer.valueOf(jo.getString("lastMessageHasFile")),
                                            jo.getString("lastMessageFromUserId"), jo.getString("timeKey"), jo.getString("withUserFullname"));
                                } else {
                                    // The numeric fields arrive as strings and go through
                                    // Integer.valueOf; a non-numeric value throws, which leaves
                                    // the rows already written in place and skips the local
                                    // rebuild.
                                    db.setChatList(jo.getString("id"), jo.getString("fromUserId"), jo.getString("toUserId"),
                                            jo.getString("withUserFullname"), jo.getString("withUserPhotoUrl"),
                                            Integer.valueOf(jo.getString("isGroup")), jo.getString("lastMessage"), jo.getString("lastMessageCreatedAt"),
                                            Integer.valueOf(jo.getString("lastMessageHasFile")), jo.getString("lastMessageFromUserId"),
                                            Integer.valueOf(jo.getString("timeKey")), Integer.valueOf(jo.getString("unreadMessage")));
                                }
                            }
                        }
                    } else {
                        // On an error response, a missing "terminated" field throws and skips the
                        // local rebuild; "true" wipes burn records, contacts and the chat list,
                        // resets the lock settings and ends the session.
                        String terminated = jObj.getString("terminated");
                        if (terminated.equals("true")){
                            db.open();
                            db.deleteBurnRecord();
                            db.deleteAllContact();
                            db.deleteChatList();
                            db.close();
                            lockSharedPref.unlockSession();
                            lockSharedPref.saveScreenOfLock(false);
                            lockSharedPref.setLockTimeDurationSetting(0);
                            // The service interface comes from the base activity and may be null,
                            // so it is checked before stopping its client.
                            if (getSinchServiceInterface() != null) {
                                getSinchServiceInterface().stopClient();
                            }
                            sessionLoginSharedPref.logoutUser();
                        }
                    }
                    // Runs after both a successful sync and a termination, so the list always
                    // reflects the database.
                    getChatListFormLocal();
                } catch (Exception e){
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A timeout sends a completely new request through this method; a server error
                // shows a toast, and any other error is ignored.
                if(error instanceof TimeoutError){
                    getChatListFormServer();
                } else if(error instanceof ServerError){
                    Toast.makeText(MainActivity.this, "Cannot connect to server", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", userSession.get("user_id"));
                params.put("clientId", "1767");
                params.put("accessToken", userSession.get("access_token"));
                params.put("fcm_regid", firebaseRegID);
                params.put("lat", dataLocation.get("latitudeGps"));
                params.put("lng", dataLocation.get("longitudeGps"));
                params.put("app_version", "Android " + appVersion );
                return params;
            }
        };
        // Each attempt waits 15000 ms; with Volley's default of one retry and a backoff multiplier
        // of 1, the retry waits 30000 ms, so a TimeoutError arrives after about 45 seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Builds rows with an empty picture and placeholder text, because the database query returns
     * only name, time, ids, unread count and group flag.
     */
    private void getChatListFormLocal(){
        try {
            Cursor cursor = db.getChatList();
            // A null or empty cursor leaves listModels as it was, so an empty database does not
            // blank a list that is already shown.
            if (cursor == null || cursor.getCount() == 0) {}
            else {
                listModels.clear();
                while (cursor.moveToNext()) {
                    model = new ChatListModel("",
                            cursor.getString(cursor.getColumnIndex("recipient_name")),
                            "Tap to see messages", cursor.getString(cursor.getColumnIndex("last_message_created_at")),
                            cursor.getString(cursor.getColumnIndex("chat_list_id")),
                            cursor.getString(cursor.getColumnIndex("new_message_count")),
                            cursor.getString(cursor.getColumnIndex("recipient_id")),
                            cursor.getString(cursor.getColumnIndex("is_group")));
                    listModels.add(model);
                }
                Collections.sort(listModels);
                // The sorted rows are handed to the adapter's copyContent after each rebuild.
                adapter.copyContent(listModels);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e){}
        // Sorting and redrawing run even when the query failed or returned nothing.
        Collections.sort(listModels);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a dialog that cannot be dismissed, asks the server to remove the chat, and changes
     * local state only when the server reports success.
     */
    private void deleteChatListItem(final String recipient, final String chatListId){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Deleting");
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Url.removeFromChatLIst, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("error");
                    if (status.equals("false")){
                        progressDialog.dismiss();
                        // The database row is flagged as deleted with status 1 rather than
                        // removed, keyed by recipient id.
                        db.updateChatListDeleteStatus(recipient, 1);
                        Iterator<ChatListModel> iter = listModels.iterator();
                        while (iter.hasNext()) {
                            ChatListModel chatListModel = iter.next();
                            // Every row with this recipient id is dropped, and the adapter's
                            // filterDeleteItem gets the same id.
                            if (chatListModel.getRecipent_id().equals(recipient)) {
                                iter.remove();
                            }
                        }
                        adapter.filterDeleteItem(recipient);
                        adapter.notifyDataSetChanged();

                    } else {
                        // Each response and error path dismisses the dialog; only JSON or other
                        // exceptions end without a toast.
                        progressDialog.dismiss();
                        Toast.makeText(MainActivity.this, "Cannot delete this chat because network error"
                                , Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e){
                    progressDialog.dismiss();
                } catch (Exception e){
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(MainActivity.this, "Cannot delete this chat because network error"
                        , Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("clientId", "1767");
                params.put("accessToken", userSession.get("access_token"));
                params.put("fromUserId", userSession.get("user_id"));
                params.put("toUserId", recipient);
                params.put("chatListId", chatListId);
                Log.e("params", params.get("clientId") + " | " +
                        params.get("fromUserId") + " | " +
                        params.get("toUserId") + " | " + params.get("chatListId"));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Logs out on the server first; only an "error" value of "false" clears local data, so a
     * failed request leaves the user signed in.
     */
    private void setLogout() {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Logout");
        progress.setCancelable(false);
        progress.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Url.urlLogout, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog closes however the response turns out.
                progress.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("error");
                    if (status.equals("false")){
                        db.open();
                        db.deleteBurnRecord();
                        db.deleteAllContact();
                        db.deleteChatList();
                        // Logout also deletes all stored chats, which the termination path in
                        // getChatListFormServer does not.
                        db.deleteAllChat();
                        db.close();
                        lockSharedPref.unlockSession();
                        lockSharedPref.saveScreenOfLock(false);
                        lockSharedPref.setLockTimeDurationSetting(0);
                        if (getSinchServiceInterface() != null) {
                            getSinchServiceInterface().stopClient();
                        }
                        sessionLoginSharedPref.logoutUser();
                    } else {
                        Toast.makeText(MainActivity.this, "Cannot Logout, Please try again", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e){
                    Toast.makeText(MainActivity.this, "Cannot Logout, Please try again", Toast.LENGTH_LONG).show();
                } catch (Exception e){
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Toast.makeText(MainActivity.this, "Cannot Logout, Please try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", userSession.get("user_id"));
                // deviceId is the platform's ANDROID_ID for this device.
                params.put("deviceId", Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                params.put("clientId", "1767");
                params.put("accessToken", userSession.get("access_token"));
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Returning true marks the query as handled, so SearchView does not run its default submit
     * action.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        adapter.filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on each change of text, so the list narrows as the user types.
        adapter.filter(newText);
        return true;
    }
}
