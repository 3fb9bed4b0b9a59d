/*
 * Shows the locally stored chat list so the user can pick one recipient, then forwards the
 * messages passed in the launching intent to that chat. onCreate wires the views, reads the login
 * and location preferences, collects cell tower values when coarse location is allowed, and fills
 * the list from the local database through getForwardList. Tapping a row sends all the messages to
 * the server in one batch, encrypted with a key built from the recipient and user ids, via
 * setForwardToGroup or setForwardToPersonal depending on the row's group flag. A successful reply
 * is written into the local message and chat list tables, and then the app returns to MainActivity
 * in a fresh task.
 */
package com.velsavan.osmessenger.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.master.permissionhelper.PermissionHelper;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Models.ChatListModel;
import com.velsavan.osmessenger.Models.ForwardPassIntentModel;
import com.velsavan.osmessenger.Networks.GsonModel.RequestForwardGroupModel;
import com.velsavan.osmessenger.Networks.GsonModel.RequestForwardPersonalModel;
import com.velsavan.osmessenger.Networks.GsonModel.ResponseForward;
import com.velsavan.osmessenger.Networks.GsonModel.ResponseForwardDataList;
import com.velsavan.osmessenger.Networks.RetrofitInterfaces.ForwardInterface;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.ViewAdapter.ForwardViewAdapter;
import com.velsavan.osmessenger.Utilities.AESHelper;
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;
import com.velsavan.osmessenger.Utilities.GpsLocationSharedPref;
import com.velsavan.osmessenger.Utilities.PhoneInfoHelper;
import com.velsavan.osmessenger.Utilities.RecyclerItemClickListener;
import com.velsavan.osmessenger.Utilities.RetrofitServiceGenerator;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForwardActivity extends CustomBaseActivity {
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    private LinearLayout loadingLayout;
    private LocalDBHandler db;
    /**
     * getForwardList clears and refills this list in place and then notifies the adapter that was
     * built from it.
     */
    private List<ChatListModel> list;
    private ForwardViewAdapter adapter;
    private ChatListModel model;
    private SearchView search;
    /**
     * dataLogin supplies user_id, access_token and nama for every request and stored row;
     * dataLocation supplies latitudeGps and longitudeGps for the request payloads.
     */
    private HashMap<String, String> dataLogin, dataLocation;

    private SessionLoginSharedPref loginSession;
    private GpsLocationSharedPref locationSharedPref;

    private boolean toGroup = false;
    /**
     * recipientName is set when a row is tapped and read later in the response callbacks when a
     * new chat list row must be created; mcc, mnc, lac and cid stay null unless coarse location
     * was granted and PhoneInfoHelper returned them.
     */
    private String recipientName, forwardName, mcc, mnc, lac, cid, burnTime, forwardFrom, isBurn;
    /**
     * Request code handed to PermissionHelper for the coarse location request.
     */
    private int ASSES_COARSE_LOCATION = 1;
    private PermissionHelper permissionHelper;

    private PhoneInfoHelper infoHelper;
    /**
     * Messages to forward, read from the "forwardList" extra; each one becomes one request model
     * in the forwarding batch.
     */
    private ArrayList<ForwardPassIntentModel> forwardListIntent;

    /**
     * Personal forwards send these fixed values as the reply flag and reply id for every message,
     * while group forwards take them from each message.
     */
    private String isReply = "0", replyId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /*block screenshots*/
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,     WindowManager.LayoutParams.FLAG_SECURE);

        loadingLayout = (LinearLayout)findViewById(R.id.loadingIndicatorForward);
        recyclerView = (RecyclerView)findViewById(R.id.chat_list_recyclerview_forward);
        search = (SearchView)findViewById(R.id.search_bar_forward);

        // setHasFixedSize lets RecyclerView skip re-measuring itself when the item contents
        // change.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        db = new LocalDBHandler(this);
        list = new ArrayList<>();
        adapter = new ForwardViewAdapter(this, list);
        recyclerView.setAdapter(adapter);

        /*session login*/
        loginSession = new SessionLoginSharedPref(this);
        // get user data from session
        dataLogin = loginSession.getUserDetails();

        /*session location*/
        locationSharedPref = new GpsLocationSharedPref(this);
        dataLocation = locationSharedPref.getLocationValues();

        // Not cancelable, so the user cannot dismiss it while a forward request is in flight; each
        // callback branch dismisses it.
        progressDialog = new ProgressDialog(this);

        progressDialog.setCancelable(false);
        progressDialog.setMessage("Forwarding");

        //messages to forward, passed in the intent
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            // Stays null if the activity was started without extras; both forward methods iterate
            // it without a check, so the caller must pass the list.
            forwardListIntent = extras.getParcelableArrayList("forwardList");
        }

        // Cell values are read at once when the permission is already held; otherwise the request
        // below reads them after the user grants it. The empty catch leaves any value not yet read
        // as null.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            infoHelper = new PhoneInfoHelper(this);
            try {
                mnc = infoHelper.getMnc();
                mcc = infoHelper.getMcc();
                lac = infoHelper.getLac();
                cid = infoHelper.getCid();
            }catch (NullPointerException e){
            }
        }else {
            setCoarsePermission();
        }

        // The position is resolved against adapter.getList() at click time, so it indexes the list
        // the adapter returns, which is the filtered list while a search is active.
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(ForwardActivity.this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        // A row whose group flag is "1" takes the group path with only the
                        // recipient id; every other row takes the personal path, which also sends
                        // the chat list id.
                        if (adapter.getList().get(position).getIsGroup().equals("1")){
                            //group
                            setForwardToGroup(adapter.getList().get(position).getRecipent_id(),
                                    forwardListIntent);
                        }else {
                            //personal
                            setForwardToPersonal(adapter.getList().get(position).getIdList(), adapter.getList().get(position).getRecipent_id(),
                                    forwardListIntent);
                        }
                        // This is set after the request is queued. Retrofit delivers Android
                        // callbacks on the main thread, so this assignment finishes before
                        // onResponse reads recipientName.
                        recipientName = adapter.getList().get(position).getName();
                    }
                    @Override public void onItemLongClick(int position) {

                    }
                })
        );

        search.setActivated(true);
        search.setQueryHint("Search recipient");
        // onActionViewExpanded and setIconified(false) show the search field open, and clearFocus
        // then keeps the keyboard from appearing at start.
        search.onActionViewExpanded();
        search.setIconified(false);
        search.clearFocus();

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke re-filters the shown rows; returning false leaves default
                // handling to the SearchView.
                adapter.getFilter().filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        // Runs synchronously on the main thread against the local database; no network call is
        // made until a row is tapped.
        getForwardList();
    }

    //get coarse permission handler
    public void setCoarsePermission(){
        // Kept in a field so that onRequestPermissionsResult can pass the system's answer back to
        // this helper.
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}
                ,
                ASSES_COARSE_LOCATION);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                // Same reads as in onCreate. If the user denies, the empty callbacks below leave
                // the cell values null in every request.
                infoHelper = new PhoneInfoHelper(ForwardActivity.this);
                try {
                    mnc = infoHelper.getMnc();
                    mcc = infoHelper.getMcc();
                    lac = infoHelper.getLac();
                    cid = infoHelper.getCid();
                }catch (NullPointerException e){
                }
            }

            @Override
            public void onPermissionDenied() {

            }

            @Override
            public void onPermissionDeniedBySystem() {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissionHelper is created only when the permission was missing at start, so it is null
        // otherwise.
        if( permissionHelper != null ) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*this method to get all chat list*/
    private void getForwardList(){
        // The loading indicator is hidden before the query because the read blocks until it is
        // done.
        loadingLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        try{
            /*fetch chat list from local database*/
            db.open();
            Cursor curster = db.getChatList();
            // A null or empty cursor leaves the list as it was, which is empty on the first load.
            if (curster != null && curster.getCount() != 0) {
                // Cleared only when rows exist, so a repeat call replaces the rows instead of
                // appending to them.
                list.clear();
                while (curster.moveToNext()) {
                    // Empty strings fill the model fields that the cursor does not supply; a
                    // missing column makes getString fail, and the catches below then close the
                    // database.
                    model = new ChatListModel("",
                            curster.getString(curster.getColumnIndex("recipient_name")) ,
                            "",
                            curster.getString(curster.getColumnIndex("last_message_created_at")),
                            curster.getString(curster.getColumnIndex("chat_list_id")),
                            curster.getString(curster.getColumnIndex("new_message_count")),
                            curster.getString(curster.getColumnIndex("recipient_id")),
                            curster.getString(curster.getColumnIndex("is_group")));
                    list.add(model);
                }

            }
            if (curster != null) curster.close();
            // The order comes from ChatListModel's own comparison.
            Collections.sort(list);
            /*update chat list into recyclerview*/
            adapter.notifyDataSetChanged();
            // Every path closes the database; on an exception the list is neither sorted nor
            // re-notified.
            db.close();
        }catch (SQLiteException e){
            db.close();
        }catch (Exception e){
            db.close();
        }
    }

    //forward to group
    private void setForwardToGroup(final String recipientId, final ArrayList<ForwardPassIntentModel> forwardListIntent){
        // Shown before the batch is built; each branch of the callback dismisses it.
        progressDialog.show();
        ForwardInterface forwardInterface = RetrofitServiceGenerator.createService(ForwardInterface.class);
        // The iv is the first 8 characters of the group id followed by the first 8 of the user id,
        // and the key is the first 16 of the group id. Example: group id "G1234567ABCDEFGH" and
        // user id "U7654321" give iv "G1234567U7654321" and key "G1234567ABCDEFGH".
        // StringUtils.substring returns shorter pieces for shorter ids instead of throwing.
        String iv = StringUtils.substring(recipientId, 0, 8) + StringUtils.substring(dataLogin.get("user_id"), 0, 8);
        AESHelper aesHelper = new AESHelper(StringUtils.substring(recipientId, 0, 16), iv);

        ArrayList<RequestForwardGroupModel> requestForwardGroupModels = new ArrayList<>();

        // One request model per message; the same key and iv encrypt every message, and the iv is
        // sent with each model.
        for (ForwardPassIntentModel models : forwardListIntent){
            RequestForwardGroupModel requestForwardGroupModel = new RequestForwardGroupModel();
            // Group forwards keep each message's own reply flag and reply id.
            requestForwardGroupModel.setIsReply(models.getIsReply());
            requestForwardGroupModel.setMessage(aesHelper.encryptAES(models.getMessageToForward()));
            requestForwardGroupModel.setIv(iv);
            requestForwardGroupModel.setGroupId(recipientId);
            requestForwardGroupModel.setAccessToken(dataLogin.get("access_token"));
            requestForwardGroupModel.setAccountId(dataLogin.get("user_id"));
            requestForwardGroupModel.setClientId("YOUR_CLIENT_ID");
            requestForwardGroupModel.setContaintFile(models.getContaintFile());
            requestForwardGroupModel.setFileName(models.getFilename());
            requestForwardGroupModel.setFilePath(models.getPathfile());
            requestForwardGroupModel.setForwardedFrom(models.getForwardFrom());
            requestForwardGroupModel.setForwardName(models.getForwardName());
            // Cell and GPS values are the same for every message in the batch, and null for any
            // value that was never read.
            requestForwardGroupModel.setMcc(mcc);
            requestForwardGroupModel.setMnc(mnc);
            requestForwardGroupModel.setCid(cid);
            requestForwardGroupModel.setLac(lac);
            requestForwardGroupModel.setLatitude(dataLocation.get("latitudeGps"));
            requestForwardGroupModel.setLongitude(dataLocation.get("longitudeGps"));
            requestForwardGroupModel.setIsBurn(models.getIsBurn());
            requestForwardGroupModel.setBurnTime(models.getBurnTime());
            requestForwardGroupModel.setReplayId(models.getReplyId());
            requestForwardGroupModel.setIsMap(models.getIsMap());
            requestForwardGroupModel.setLongitudeForMap(models.getMapLongitude());
            requestForwardGroupModel.setLatitudeForMap(models.getMapLatitude());
            requestForwardGroupModels.add(requestForwardGroupModel);
        }

        // All messages go out in a single request; each entry in the reply's data list is then
        // stored locally.
        Call<ResponseForward> call = forwardInterface.forwardToGroup(
                requestForwardGroupModels);

        call.enqueue(new Callback<ResponseForward>() {
            @Override
            public void onResponse(Call<ResponseForward> call, Response<ResponseForward> response) {
                try {
                    ResponseForward responseForward = response.body();
                    // A null body, as on an HTTP error status, throws here and lands in the
                    // NullPointerException catch, which reports a time-out.
                    if (!responseForward.getError()){
                        List<ResponseForwardDataList> responseForwardDataLists = responseForward.getData();
                        // Opened once for the whole batch and closed after the loop.
                        db.open();
                        for (ResponseForwardDataList responseForwardDataList : responseForwardDataLists){
                            /*set all message to group_message_list in local database*/
                            db.setGroupMessage(responseForwardDataList.getSenderId(),
                                    dataLogin.get("nama"),
                                    responseForwardDataList.getRecipientId(),
                                    responseForwardDataList.getId(),
                                    responseForwardDataList.getMessage(),
                                    responseForwardDataList.getTimeKey(),
                                    responseForwardDataList.getHasFile(),
                                    responseForwardDataList.getFileName(),
                                    "",
                                    responseForwardDataList.getFilePath(),
                                    Url.urlGetPersonalFile+responseForwardDataList.getId(),
                                    "",
                                    0,
                                    responseForwardDataList.getIsReply(),
                                    responseForwardDataList.getReplyId(),
                                    responseForwardDataList.getIsForwarded(),
                                    responseForwardDataList.getForwardedFrom(),
                                    responseForwardDataList.getForwardName(),
                                    responseForwardDataList.getIsmap(),
                                    responseForwardDataList.getMapLongitude(),
                                    responseForwardDataList.getMapLatitude(),
                                    responseForwardDataList.getIsBurn(),
                                    responseForwardDataList.getBurnTime(),
                                    1,
                                    "",
                                    responseForwardDataList.getCreatedAt(),
                                    0);
                            /*check if chat list is exist, just update last message and timestamp*/
                            if (db.isChatListExistByRecipientId(responseForwardDataList.getRecipientId())){
                                // An existing chat row for this recipient only gets its last
                                // message, time, file flag, sender and time key refreshed.
                                db.updateChatListFromSenderByRecipientId(responseForwardDataList.getRecipientId(),
                                        responseForwardDataList.getMessage(),
                                        responseForwardDataList.getCreatedAt(),
                                        responseForwardDataList.getHasFile(),
                                        responseForwardDataList.getSenderId(),
                                        responseForwardDataList.getTimeKey());
                            }
                            /*but if chat list is not exist, set new chat list data*/
                            else {
                                // A new row takes recipientName from the tapped row and a profile
                                // picture URL built from the recipient id; Integer.valueOf throws
                                // on a non-numeric time key, and the generic catch reports that as
                                // a time-out.
                                db.setChatList(responseForwardDataList.getChatListId(),
                                        responseForwardDataList.getSenderId(),
                                        responseForwardDataList.getRecipientId(),
                                        recipientName,
                                        Url.urlGetPersonalPicProfile+responseForwardDataList.getRecipientId(),
                                        1,
                                        responseForwardDataList.getMessage(),
                                        responseForwardDataList.getCreatedAt(),
                                        responseForwardDataList.getHasFile(),
                                        responseForwardDataList.getSenderId(),
                                        Integer.valueOf(responseForwardDataList.getTimeKey()),
                                        0);
                            }
                        }
                        db.close();
                    }else {
                        // The server flagged an error: nothing is written locally and the user
                        // stays on this screen to pick again.
                        progressDialog.dismiss();
                        Toast.makeText(ForwardActivity.this, "Cannot forward message", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(ForwardActivity.this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK removes this activity and everything under it, so
                    // MainActivity starts as the only screen in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progressDialog.dismiss();
                }catch (NullPointerException e){
                    Log.e("Null?", e.toString());
                    progressDialog.dismiss();
                    Toast.makeText(ForwardActivity.this, "Network Time Out", Toast.LENGTH_SHORT).show();
                }catch(Exception e){
                    Log.e("error?", e.toString());
                    progressDialog.dismiss();
                    Toast.makeText(ForwardActivity.this, "Network Time Out", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseForward> call, Throwable t) {
                // Transport failures only dismiss the dialog and show a toast; no retry is made.
                progressDialog.dismiss();
                Toast.makeText(ForwardActivity.this, "Network Time Out", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //forward to personal chat
    private void setForwardToPersonal(String idList, final String recipientId, final ArrayList<ForwardPassIntentModel> forwardListIntent){
        progressDialog.show();
        ForwardInterface forwardInterface = RetrofitServiceGenerator.createService(ForwardInterface.class);
        // Same iv layout as the group path, but the key swaps the halves and puts the user id
        // prefix first. Example: recipient "R1234567" and user "U7654321" give iv
        // "R1234567U7654321" and key "U7654321R1234567".
        String ivFirst = StringUtils.substring(recipientId, 0, 8);
        String ivSecond = StringUtils.substring(dataLogin.get("user_id"), 0, 8);
        String iv = ivFirst + ivSecond;
        AESHelper aesHelper = new AESHelper(ivSecond + ivFirst, iv);

        List<RequestForwardPersonalModel> requestForwardPersonalModels = new ArrayList<>();
        for (ForwardPassIntentModel models : forwardListIntent){
            RequestForwardPersonalModel requestForwardPersonalModel = new RequestForwardPersonalModel();
            requestForwardPersonalModel.setAccessToken(dataLogin.get("access_token"));
            requestForwardPersonalModel.setAccountId(dataLogin.get("user_id"));
            requestForwardPersonalModel.setClientId("YOUR_CLIENT_ID");
            requestForwardPersonalModel.setContaintFile(models.getContaintFile());
            requestForwardPersonalModel.setFileName(models.getFilename());
            requestForwardPersonalModel.setFilePath(models.getPathfile());
            requestForwardPersonalModel.setForwardedFrom(models.getForwardFrom());
            requestForwardPersonalModel.setForwardName(models.getForwardName());
            requestForwardPersonalModel.setMcc(mcc);
            requestForwardPersonalModel.setMnc(mnc);
            requestForwardPersonalModel.setCid(cid);
            requestForwardPersonalModel.setLac(lac);
            requestForwardPersonalModel.setLatitude(dataLocation.get("latitudeGps"));
            requestForwardPersonalModel.setLongitude(dataLocation.get("longitudeGps"));
            requestForwardPersonalModel.setIsBurn(models.getIsBurn());
            requestForwardPersonalModel.setBurnTime(models.getBurnTime());
            // Uses the activity's fixed reply fields rather than each message's own values.
            requestForwardPersonalModel.setReplayId(replyId);
            requestForwardPersonalModel.setIsReply(isReply);
            requestForwardPersonalModel.setMessage(aesHelper.encryptAES(models.getMessageToForward()));
            requestForwardPersonalModel.setRecipient(recipientId);
            requestForwardPersonalModel.setIv(iv);
            // The tapped row's chat list id is sent with every message.
            requestForwardPersonalModel.setChatId(idList);
            requestForwardPersonalModel.setIsMap(models.getIsMap());
            requestForwardPersonalModel.setLongitudeForMap(models.getMapLongitude());
            requestForwardPersonalModel.setLatitudeForMap(models.getMapLatitude());
            requestForwardPersonalModels.add(requestForwardPersonalModel);
        }


        Call<ResponseForward> call = forwardInterface.forwardToPersonal(
                requestForwardPersonalModels);

        call.enqueue(new Callback<ResponseForward>() {
            @Override
            public void onResponse(Call<ResponseForward> call, Response<ResponseForward> response) {
                try {
                    ResponseForward responseForward = response.body();
                    // A null body lands in the NullPointerException catch below, which shows a
                    // time-out without logging.
                    if (!responseForward.getError()){
                        List<ResponseForwardDataList> responseForwardDataLists = responseForward.getData();
                        db.open();
                        // Each returned entry is stored as a personal message that carries its
                        // chat list id, and then its chat list row is updated or created as in the
                        // group path.
                        for (ResponseForwardDataList responseForwardDataList : responseForwardDataLists){
                            /*set all message to personal message list in local database*/
                            db.setPersonalMessage(responseForwardDataList.getChatListId(),
                                    responseForwardDataList.getSenderId(),
                                    dataLogin.get("nama"),
                                    responseForwardDataList.getRecipientId(),
                                    responseForwardDataList.getId(),
                                    responseForwardDataList.getMessage(),
                                    responseForwardDataList.getTimeKey(),
                                    responseForwardDataList.getHasFile(),
                                    responseForwardDataList.getFileName(),
                                    "",
                                    responseForwardDataList.getFilePath(),
                                    Url.urlGetPersonalFile+responseForwardDataList.getId(),
                                    "",
                                    0,
                                    responseForwardDataList.getIsReply(),
                                    responseForwardDataList.getReplyId(),
                                    responseForwardDataList.getIsForwarded(),
                                    responseForwardDataList.getForwardedFrom(),
                                    responseForwardDataList.getForwardName(),
                                    responseForwardDataList.getIsmap(),
                                    responseForwardDataList.getMapLongitude(),
                                    responseForwardDataList.getMapLatitude(),
                                    responseForwardDataList.getIsBurn(),
                                    responseForwardDataList.getBurnTime(),
                                    1,
                                    "",
                                    responseForwardDataList.getCreatedAt(),
                                    0);
                            /*check if chat list is exist, just update last message and timestamp*/
                            if (db.isChatListExistByRecipientId(responseForwardDataList.getRecipientId())){
                                db.updateChatListFromSenderByRecipientId(responseForwardDataList.getRecipientId(),
                                        responseForwardDataList.getMessage(),
                                        responseForwardDataList.getCreatedAt(),
                                        responseForwardDataList.getHasFile(),
                                        responseForwardDataList.getSenderId(),
                                        responseForwardDataList.getTimeKey());
                            }
                            /*but if chat list is not exist, set new chat list data*/
                            else {
                                // Passes 0 where the group path passes 1 for the same argument.
                                db.setChatList(responseForwardDataList.getChatListId(),
                                        responseForwardDataList.getSenderId(),
                                        responseForwardDataList.getRecipientId(),
                                        recipientName,
                                        Url.urlGetPersonalPicProfile+responseForwardDataList.getRecipientId(),
                                        0,
                                        responseForwardDataList.getMessage(),
                                        responseForwardDataList.getCreatedAt(),
                                        responseForwardDataList.getHasFile(),
                                        responseForwardDataList.getSenderId(),
                                        Integer.valueOf(responseForwardDataList.getTimeKey()),
                                        0);
                            }
                        }
                        db.close();
                    }else {
                        progressDialog.dismiss();
                        Toast.makeText(ForwardActivity.this, "Cannot forward message", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reached only on success, because the server-error branch returns before
                    // this.
                    Intent intent = new Intent(ForwardActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progressDialog.dismiss();
                }catch (NullPointerException e){
                    progressDialog.dismiss();
                    Toast.makeText(ForwardActivity.this, "Network Time Out", Toast.LENGTH_SHORT).show();
                }catch(Exception e){
                    Log.e("error?", e.toString());
                    progressDialog.dismiss();
                    Toast.makeText(ForwardActivity.this, "Network Time Out", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseForward> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(ForwardActivity.this, "Network Time Out", Toast.LENGTH_SHORT).show();
                // Unlike the group path, the failure cause is logged here.
                Log.e("Upload error:", t.toString());
            }
        });
    }
}
