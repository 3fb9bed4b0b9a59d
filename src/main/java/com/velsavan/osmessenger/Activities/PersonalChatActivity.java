/*
 * Runs a one-to-one chat screen. It loads the conversation from the local database, or, when that
 * is empty, fetches it from the server, stores it and reloads. Each message is decrypted with AES
 * keys built from prefixes of the two user ids plus a per-message time key, and shown in a
 * RecyclerView with date header rows. Outgoing text, files and picked locations are encrypted,
 * stored locally under a random UUID, appended to the list at once and handed to SendTextService
 * or UploadService. While the screen is resumed, local broadcasts swap that UUID for the server id
 * and deliver incoming, edited, deleted and read messages. Shared fields such as isReply, replyId,
 * isMap, latitude, longitude, isEdit and editedMessageId carry compose state from menus and
 * pickers to the next send; selection mode, search and Sinch voice calls work on the same list.
 */
package com.velsavan.osmessenger.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.iceteck.silicompressorr.SiliCompressor;
import com.master.permissionhelper.PermissionHelper;
import com.velsavan.osmessenger.Activities.CallVoiceIP.CallScreenActivity;
import com.velsavan.osmessenger.Activities.ProfilesActivities.PersonalProfileActivity;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Models.ForwardPassIntentModel;
import com.velsavan.osmessenger.Models.PersonalChatModel;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.Notifications.NotificationUtils;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Services.CopyRecordService;
import com.velsavan.osmessenger.Services.SendTextService;
import com.velsavan.osmessenger.Services.SinchService;
import com.velsavan.osmessenger.Services.UploadService;
import com.velsavan.osmessenger.Ui.CustomView.CircleImageView;
import com.velsavan.osmessenger.Ui.CustomView.ContextMenuRecyclerView;
import com.velsavan.osmessenger.Ui.ViewAdapter.PersonalChatViewAdapter;
import com.velsavan.osmessenger.Utilities.AESHelper;
import com.velsavan.osmessenger.Utilities.BitmapSizeReducer;
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;
import com.velsavan.osmessenger.Utilities.DateHeaderHelper;
import com.velsavan.osmessenger.Utilities.FileSizeHelper;
import com.velsavan.osmessenger.Utilities.GpsChecker;
import com.velsavan.osmessenger.Utilities.GpsLocationSharedPref;
import com.velsavan.osmessenger.Utilities.PhoneInfoHelper;
import com.velsavan.osmessenger.Utilities.RecyclerItemClickListener;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;
import com.schibstedspain.leku.LocationPickerActivity;
import com.sinch.android.rtc.MissingPermissionException;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;
import com.wang.avi.AVLoadingIndicatorView;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.FilePickerConst;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for Sinch client start results, search query submit and close, and the
 * search icon click; the View.OnClickListener implementation is attached only to the search view
 * in this class.
 */
public class PersonalChatActivity extends CustomBaseActivity implements SinchService.StartFailedListener,SearchView.OnQueryTextListener,SearchView.OnCloseListener,View.OnClickListener {
    private TextView titleName;
    private ContextMenuRecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout loadingLayout,retryLayout;
    private FloatingActionButton sendButton;
    private Button retry;
    private EditText message;
    private CircleImageView profilePic;
    private RelativeLayout mRelativeLayout,containerReply,searchResult,messageInput;
    private ImageView attachmentBtn,emoticonBtn,closeReply,searchPrev,searchNext;
    private AVLoadingIndicatorView loadingView;
    private PopupWindow mPopupWindow;
    private Context mContext;
    private PhoneInfoHelper phoneInfoHelper;
    private SessionLoginSharedPref sessionSharePref;
    private GpsLocationSharedPref locationSharedPref;
    /**
     * dataSession holds the login session values read by key (user_id, nama, access_token).
     * dataLocation holds the last stored GPS position (latitudeGps, longitudeGps). Both maps are
     * read once in onCreate and then reused for every send.
     */
    private HashMap<String,String> dataSession,dataLocation;
    private LocalDBHandler db;
    private List<PersonalChatModel> list;
    private PersonalChatViewAdapter chatAdapter;
    private BroadcastReceiver broadcastReceiver;
    private DateHeaderHelper dateHeaderHelper;
    private FileSizeHelper fileSizeHelper;
    /**
     * senderID is the signed-in user and recipientId the chat partner from the intent. mnc, mcc,
     * cid and lac start empty and are filled from PhoneInfoHelper only when coarse location
     * permission is available; they go out as metadata with every text and upload.
     */
    private String senderID,recipientId,recipientName,mnc = "",mcc = "",cid = "",lac = "";
    /**
     * Camera output URI: a FileProvider content URI from Android M on, a plain file URI below it.
     * onActivityResult reads its path only on the pre-M branch.
     */
    private Uri ImageCaptureUri;
    /**
     * Most recently captured or picked file, reused as scratch by the camera and picker result
     * handlers before sendFileMessage receives it.
     */
    private File file;
    private PermissionHelper permissionHelper;
    private com.android.volley.toolbox.ImageLoader imageLoader;
    /**
     * Request code for the location picker; its value differs from every SELECT_* code, so
     * onActivityResult can tell the two apart.
     */
    private static final int MAP_BUTTON_REQUEST_CODE = 10;
    private Menu context_manu;
    /**
     * isMultiSelect mirrors whether the adapter has any selected row.
     */
    private boolean isMultiSelect = false;
    /**
     * Non-null only while the selection action bar is shown; the item click handler uses this to
     * switch taps from opening options to toggling selection.
     */
    private ActionMode actionMode;
    /**
     * fileMIME remembers the type pattern given to the KitKat-and-later file picker, so its result
     * can be sent with that MIME. IV is the fixed initialisation vector set in onCreate and paired
     * with the session key SenderKey8 + RecipientKey8.
     */
    private String fileMIME = "",IV;
    /**
     * Permission request codes and picker request codes. onActivityResult switches on the SELECT_*
     * values as literals (0 camera, 1 gallery, 3 audio, 5 video, 7 document), so a change here
     * needs the matching case changed. Permission codes reach onRequestPermissionsResult instead,
     * so ASSES_COARSE_LOCATION sharing 1 with SELECT_GALLERY_1 and ASSES_CAMERA sharing 3 with
     * SELECT_AUDIO_1 do not meet.
     */
    private int ASSES_COARSE_LOCATION = 1,READ_STORAGE = 2,ASSES_CAMERA = 3,SELECT_CAMERA = 0,SELECT_GALLERY_1= 1,SELECT_AUDIO_1 = 3,SELECT_VIDEO_1 = 5,SELECT_DOCUMENT_1 = 7;
    /**
     * Compose state sent with the next message as "0"/"1" strings. isBurn and burnTime are
     * refreshed from the burn record on each send. isReply and replyId are set by the reply menu
     * or a file_reply broadcast and cleared after a text send. isForward and forwardForm stay "0"
     * in this class. The Key8 and Key6 strings are id prefixes used to build AES keys.
     */
    private String file_type,chatListId = "",isBurn = "0",isForward = "0",isReply = "0",replyId = "0",burnTime ="0",forwardForm = "0",SenderKey8,SenderKey6,RecipientKey8,RecipientKey6,sendEncripted,editedMessageId;
    /**
     * fromMe and hasFile are scratch values while models are built. isEdit together with
     * editedMessageId routes the send button to editMessage instead of sendTextMessage.
     */
    private boolean fromMe,isEdit = false,hasFile;
    /**
     * Scratch reference reused for each row built. The list keeps every instance, so reassigning
     * it leaves earlier rows untouched.
     */
    private PersonalChatModel model;
    /**
     * Passed to the file picker as the already selected paths; nothing in this class adds entries
     * to it.
     */
    private ArrayList<String> DocumentPaths;
    /**
     * filePath holds the camera target path or the compressed image path. isMap, latitude and
     * longitude are set by the location picker for one send, then restored from the stored GPS
     * values.
     */
    private String filePath,isMap = "0",longitude = "0.0",latitude = "0.0";
    /**
     * Index into the current search match list, moved by the next and previous buttons.
     */
    private int resultCount;
    private TextView textMessageReply,resultFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_chat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //toolbar title with back button
        getSupportActionBar().setDisplayShowTitleEnabled(false);    //toolbar title not show
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);    //prevent screen shoot

        titleName = (TextView)findViewById(R.id.title_toolbar);
        recyclerView = (ContextMenuRecyclerView) findViewById(R.id.personal_chat_recycler_view);
        message = (EditText)findViewById(R.id.content_message);
        sendButton = (FloatingActionButton)findViewById(R.id.send_message_group_button);
        attachmentBtn = (ImageView)findViewById(R.id.attachment_personal);
        emoticonBtn = (ImageView)findViewById(R.id.emoticon_personal);
        profilePic = (CircleImageView)findViewById(R.id.profile_pic_title);
        mRelativeLayout = (RelativeLayout)findViewById(R.id.relativeChatLayout);
        loadingLayout = (LinearLayout)findViewById(R.id.loadingIndicatorPersonal);
        loadingView = (AVLoadingIndicatorView)findViewById(R.id.loadingAnimPersonal);
        containerReply = (RelativeLayout)findViewById(R.id.reply_text_personal);
        textMessageReply = (TextView)findViewById(R.id.reply_text);
        closeReply = (ImageView)findViewById(R.id.close_button_reply);
        retry = (Button)findViewById(R.id.retryGetmessageGroup);
        retryLayout = (LinearLayout)findViewById(R.id.loadingRetryLayout);
        searchResult = (RelativeLayout)findViewById(R.id.search_result_personal);
        messageInput = (RelativeLayout)findViewById(R.id.body_message);
        resultFound = (TextView)findViewById(R.id.text_search_personal);
        searchNext = (ImageView)findViewById(R.id.search_result_next);
        searchPrev = (ImageView)findViewById(R.id.search_result_previous);

        //set background
        try {
            // Decodes the chat wallpaper through BitmapSizeReducer with the screen width and
            // height as the target size. Any failure, including OutOfMemoryError, just leaves the
            // layout's default background.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            Bitmap decodedBitmap = new BitmapSizeReducer().decodeSampledBitmapFromResource(this.getResources(), R.drawable.back_chat, width, height);
            Drawable d = new BitmapDrawable(decodedBitmap);
            mRelativeLayout.setBackground(d);
        }catch (OutOfMemoryError ome){/*ignore*/}catch (Exception e){/*ignore*/}

        // Application context, used later for the popup inflater, FileProvider URIs and service
        // intents.
        mContext = getApplicationContext();
        db = new LocalDBHandler(this);
        dateHeaderHelper = new DateHeaderHelper();
        fileSizeHelper = new FileSizeHelper();
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        imageLoader = AppController.getInstance().getImageLoader();

        // With coarse location granted, the user is either sent to location settings or the cell
        // info is read. Without it the permission is requested, and its grant callback reads the
        // same cell info.
        if(ContextCompat.checkSelfPermission(PersonalChatActivity.this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            GpsChecker gpsChecker = new GpsChecker(this);
            // When cekGps returns true, a non-cancelable dialog opens whose only button launches
            // the location settings and finishes this activity. The chat cannot be used from this
            // instance after that.
            if (gpsChecker.cekGps()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PersonalChatActivity.this);
                builder.setMessage("Please enable your location service and set to high accuracy mode.")
                        .setTitle("Location")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                phoneInfoHelper = new PhoneInfoHelper(PersonalChatActivity.this);
                // If PhoneInfoHelper throws a NullPointerException partway through, the remaining
                // cell identifiers keep their empty defaults.
                try {
                    mnc = phoneInfoHelper.getMnc();
                    mcc = phoneInfoHelper.getMcc();
                    lac = phoneInfoHelper.getLac();
                    cid = phoneInfoHelper.getCid();

                } catch (NullPointerException nPE) {
                    //ignore
                }

            }
        }else {
            setCoarsePermission();
        }

        // Last stored GPS position. latitude and longitude double as the start point of the
        // location picker and are restored to these values after each text send.
        locationSharedPref = new GpsLocationSharedPref(this);
        dataLocation = locationSharedPref.getLocationValues();
        latitude = dataLocation.get("latitudeGps");
        longitude = dataLocation.get("longitudeGps");
        sessionSharePref =  new SessionLoginSharedPref(this);
        dataSession = sessionSharePref.getUserDetails();
        senderID = dataSession.get("user_id");
        DocumentPaths = new ArrayList<>();
        // Fixed IV shared by every message encrypted with the session key. It is also passed on as
        // sendtext_iv, upload_iv and the edit request's iv.
        IV = "1234567890asdfgh";

        Bundle extras = getIntent().getExtras();
        // Intent extras supply the partner's name, id and chat list id. The id also forms the
        // profile picture URL and all four key prefixes.
        if (extras != null) {
            recipientName = extras.getString("recipient_name");
            titleName.setText(WordUtils.capitalizeFully(recipientName));
            recipientId      = extras.getString("recipient_id");
            chatListId = extras.getString("chatListID");
            profilePic.setImageUrl(Url.urlGetPersonalPicProfile + recipientId, imageLoader);
            // Key material is cut from the ids with StringUtils.substring, which clamps to the
            // string length. For a recipient id "ABCDEFGHIJ", RecipientKey8 is "ABCDEFGH" and
            // RecipientKey6 is "ABCDEF"; an id shorter than 8 characters is used whole.
            RecipientKey8 = StringUtils.substring(recipientId,0,8);
            SenderKey8 = StringUtils.substring(senderID,0,8);
            RecipientKey6 = StringUtils.substring(recipientId,0,6);
            SenderKey6 = StringUtils.substring(senderID,0,6);
        }

        // Session cipher for this pair: key SenderKey8 + RecipientKey8 (16 characters when both
        // ids have at least 8) with the fixed IV. It encrypts outgoing text and decrypts own rows
        // whose sendStatus is still below 1.
        final AESHelper aes = new AESHelper(SenderKey8 + RecipientKey8,IV);
        list = new ArrayList<>();
        // The adapter is handed this same list instance, so every add or remove on list must be
        // followed by a notify call to keep the RecyclerView consistent.
        chatAdapter = new PersonalChatViewAdapter(this, list,recipientId);
        recyclerView.setAdapter(chatAdapter);

        // Enables onCreateContextMenu for rows; the item click handler opens the menu explicitly
        // through showContextMenuForChild.
        registerForContextMenu(recyclerView);

        // One receiver handles every action registered in onResume and branches on the action
        // string. Each delivery opens the database, zeroes the partner's new-message counter, and
        // closes the database at the end.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                db.open();
                db.updateNewCount(recipientId,0);
                if (intent.getAction().equals("incomingMessage")) {
                    // Only messages whose sender is the open partner are added; messages from
                    // other chats fall through this branch untouched.
                    if (intent.getStringExtra("sender").equals(recipientId)) {
                        hasFile = intent.getStringExtra("hasfile").equals("1") ? true : false;
                        fromMe = intent.getStringExtra("sender").equals(senderID) ? true : false;
                        try {
                            // Per-message cipher: key RecipientKey6 + time_key with IV SenderKey6
                            // + time_key. This mirrors the pair used for own sent rows in
                            // getMessage, so the author's id prefix always sits in the key
                            // position.
                            AESHelper helper = new AESHelper(RecipientKey6 + intent.getStringExtra("time_key"), SenderKey6 + intent.getStringExtra("time_key"));
                            model = new PersonalChatModel(intent.getStringExtra("messageID"), helper.decryptAES(intent.getStringExtra("message")), hasFile, intent.getStringExtra("fileName"), intent.getStringExtra("filePath"),
                                    intent.getStringExtra("timestamp"), fromMe, "", intent.getStringExtra("is_reply"), intent.getStringExtra("reply"), intent.getStringExtra("ifForward"), intent.getStringExtra("forward"),
                                    intent.getStringExtra("forward_name"),titleName.getText().toString(),intent.getStringExtra("ismap"),intent.getStringExtra("latitude"),intent.getStringExtra("longitude"), false);
                            // The new message goes to the end of the list and updateListItem
                            // scrolls to it. A decryption failure skips the add, but the unread
                            // clear below still runs.
                            list.add(model);
                            updateListItem();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Sends read confirmation for the partner's unread messages, using the
                        // chat id carried by the broadcast.
                        setClearUnread(intent.getStringExtra("chatId"));
                    }
                }

                // download_has_finish carries an id that is compared with the partner id; on a
                // match all rows are redrawn.
                if (intent.getAction().equals("download_has_finish")) {
                    if (intent.getStringExtra("message_id_result").equals(recipientId)) {
                        chatAdapter.notifyDataSetChanged();
                    }
                }

                // Once SendTextService reports the server id, it replaces the temporary UUID given
                // in sendTextMessage. The list is redrawn even when the broadcast is for another
                // chat.
                if(intent.getAction().equals("send_text_broadcast")){
                    if(intent.getStringExtra("id_sendtext_broadcast").equals(recipientId)){
                        for (PersonalChatModel con : list) {
                            if (con.getMessageID().equals(intent.getStringExtra("message_tmp_id_sendtext_braodcast"))) {
                                con.setMessageID(intent.getStringExtra("message_id_sendtext_braodcast"));
                            }
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                }

                if(intent.getAction().equals("upload_has_finish")){
                    try {
                        // A missing success flag defaults to true, so the temporary id is swapped
                        // unless the upload explicitly reports failure.
                        if(intent.getBooleanExtra("upload_has_finish_with_success",true)){
                            for(PersonalChatModel con: list){
                                if(con.getMessageID().equals(intent.getStringExtra("message_id_tmp_result_upload"))){
                                    con.setMessageID(intent.getStringExtra("message_id_result_upload"));
                                }
                            }
                        }
                        chatAdapter.notifyDataSetChanged();
                    }catch (Exception e){/*ignore*/}
                }

                // Lets another component put this chat into reply mode, the same state the reply
                // context menu sets.
                if(intent.getAction().equals("file_reply")){
                    try {
                        if (intent.getStringExtra("file_reply_recipient").equals(recipientId)) {
                            containerReply.setVisibility(View.VISIBLE);
                            textMessageReply.setText(intent.getStringExtra("file_reply_text"));
                            isReply = "1";
                            replyId = intent.getStringExtra("file_reply_id");
                        }
                    }catch (Exception e){/*ignore*/}
                }

                // Edits match any row whose lowercased id contains the broadcast id. The new text
                // is decrypted with the broadcast's timeKey, in the same key order used for
                // incoming messages.
                if (intent.getAction().equals("incomingMessageEDit")) {
                    try {
                        if (intent.getStringExtra("sender").equals(recipientId)) {
                            for (PersonalChatModel con : list) {
                                if (con.getMessageID().toLowerCase().contains(intent.getStringExtra("messageID"))) {
                                    AESHelper helper = new AESHelper(RecipientKey6 + intent.getStringExtra("timeKey"), SenderKey6 + intent.getStringExtra("timeKey"));
                                    con.setTextMessage(helper.decryptAES(intent.getStringExtra("message")));
                                }
                            }
                            chatAdapter.notifyDataSetChanged();
                        }
                    }catch (Exception e){/*ignore*/}
                }

                if(intent.getAction().equals("incomingMessageDelete")){
                    try {
                        if(intent.getStringExtra("sender").equals(recipientId)) {
                            // Removal goes through the iterator because removing from the list
                            // inside a for-each loop would throw ConcurrentModificationException.
                            Iterator<PersonalChatModel> itr = list.iterator();
                            while (itr.hasNext()) {
                                PersonalChatModel con = itr.next();
                                if (con.getMessageID().equals(intent.getStringExtra("messageID"))) {
                                    itr.remove();
                                }
                            }
                            chatAdapter.notifyDataSetChanged();
                        }
                    }catch (Exception e){/*ignore*/}
                }

                // A read-status broadcast for this partner changes no list data and only triggers
                // a full redraw of the rows.
                if(intent.getAction().equals("personal_read_status")){
                    try{
                        if(intent.getStringExtra("recipient").equals(recipientId)){
                            chatAdapter.notifyDataSetChanged();
                        }
                    }catch (Exception e){}
                }

                db.close();
            }
        };

        // Emptying the input cancels edit mode, so the next send creates a new message. This
        // includes the programmatic setText("") after a send or an edit.
        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(message.getText().toString().trim())) {
                    isEdit = false;
                    editedMessageId = "";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMessage();
            }
        });

        // isMap is reset so a typed message is never tagged as a location, even if a picker result
        // left it set. Blank or whitespace-only input sends nothing.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMap = "0";
                if (isTextNotEmpty()) {
                    try {
                        // Trimmed text is encrypted with the session cipher first, so both send
                        // paths receive only ciphertext.
                        sendEncripted = aes.encryptAES(message.getText().toString().trim());
                        if (isEdit) {
                            editMessage(editedMessageId, sendEncripted);
                        } else {
                            sendTextMessage(sendEncripted);
                        }
                    } catch (NullPointerException nPE) {
                        //ignore
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        closeReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isReply = "0";
                replyId = "0";
                textMessageReply.setText("");
                containerReply.setVisibility(View.GONE);
            }
        });

        attachmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the popup is open so another tap cannot stack a second popup.
                // Each button's path and both onStart and onActivityResult enable it again.
                attachmentBtn.setEnabled(false);
                isMap = "0";
                LayoutInflater layoutInflater
                        = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View selector = layoutInflater.inflate(R.layout.attachment_type_selector, null);
                // Full-width popup holding one button per attachment type.
                mPopupWindow = new PopupWindow(selector, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    mPopupWindow.setElevation(5.0f);
                }

                ImageView closeButton = (ImageView)selector.findViewById(R.id.close_button);
                ImageView galleryButton = (ImageView)selector.findViewById(R.id.gallery_button);
                ImageView audioButton = (ImageView)selector.findViewById(R.id.audio_button);
                ImageView documentButton = (ImageView)selector.findViewById(R.id.document_button);
                ImageView videoButton = (ImageView)selector.findViewById(R.id.video_button);
                ImageView cameraButton = (ImageView)selector.findViewById(R.id.camera_button);
                ImageView locationButton = (ImageView)selector.findViewById(R.id.location_button);

                galleryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // file_type is recorded for the upload_filetype extra built in
                        // sendFileMessage. Without storage permission only the request is made,
                        // and the user has to tap again after granting.
                        if(ContextCompat.checkSelfPermission(PersonalChatActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            callFileSellectory("image/*","Select image",SELECT_GALLERY_1);
                            file_type = "image";
                        }else {
                            setReadStoragePermission();
                        }
                        mPopupWindow.dismiss();
                    }
                });

                audioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(ContextCompat.checkSelfPermission(PersonalChatActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            callFileSellectory("audio/*","Select audio",SELECT_AUDIO_1);
                            file_type = "audio";
                        }else {
                            setReadStoragePermission();
                        }
                        mPopupWindow.dismiss();
                    }
                });

                videoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(ContextCompat.checkSelfPermission(PersonalChatActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            callFileSellectory("video/*","Select video",SELECT_VIDEO_1);
                            file_type = "video";
                        }else {
                            setReadStoragePermission();
                        }
                        mPopupWindow.dismiss();
                    }
                });

                documentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(ContextCompat.checkSelfPermission(PersonalChatActivity.this,android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            callFileSellectory("application/*","Select document",SELECT_DOCUMENT_1);
                            file_type = "document";
                        }else {
                            setReadStoragePermission();
                        }
                        mPopupWindow.dismiss();
                    }
                });

                cameraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Camera capture needs both CAMERA and READ_EXTERNAL_STORAGE. Camera is
                        // checked first, so a single tap requests at most one permission.
                        if(ContextCompat.checkSelfPermission(PersonalChatActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            if(ContextCompat.checkSelfPermission(PersonalChatActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                callCamera();
                                file_type = "image";
                            }else {
                                setReadStoragePermission();
                            }
                        }else {
                            setCameraPermission();
                        }
                        mPopupWindow.dismiss();
                    }
                });

                locationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Location needs no permission check here; the picker opens at the stored
                        // or fallback coordinates.
                        callLocation();
                        attachmentBtn.setEnabled(true);
                        mPopupWindow.dismiss();
                    }
                });

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attachmentBtn.setEnabled(true);
                        mPopupWindow.dismiss();
                    }
                });

                // Anchored at the bottom of the chat layout, 100 pixels up.
                mPopupWindow.showAtLocation(mRelativeLayout, Gravity.BOTTOM, 0, 100);
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Taps and long presses are judged by the local send status of the row's message
                // id, read from the database on each event.
                final String messageId = list.get(position).getMessageID();
                try {
                    db.open();
                    int status = db.getStatusReadPersonal(messageId);
                    // In selection mode a tap toggles rows whose status is at least 1. File rows
                    // are selectable only while their isFileFinish column is not 1, and date
                    // header rows never are.
                    if(actionMode != null){
                        Cursor fileRecord = db.getFileRecordPersonal(messageId);
                        if (status >= 1) {
                            if (fileRecord != null && fileRecord.getCount() > 0) {
                                if (fileRecord.getInt(fileRecord.getColumnIndex("isFileFinish")) != 1) {
                                    onListItemSelect(position);
                                }
                            } else {
                                if (!list.get(position).isDateHeader())
                                    onListItemSelect(position);
                            }
                        }
                    }else {
                        // Status -1 marks a failed send (resendFailMessage writes it on error).
                        // The dialog offers either re-queuing the stored message, or removing it
                        // from the list and calling updatePersonalChatDeleteStatusByMessageId with
                        // 1.
                        if (status == -1) {
                            final List<String> optionList = new ArrayList<>();
                            optionList.add("Resend message");
                            optionList.add("Delete message");
                            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(PersonalChatActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, optionList);
                            AlertDialog.Builder builder = new AlertDialog.Builder(PersonalChatActivity.this);
                            builder.setTitle("Option");
                            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String strName = optionList.get(which);
                                    switch (strName) {
                                        case "Resend message":
                                            // hasFile decides whether the row is re-queued to
                                            // UploadService or to SendTextService.
                                            boolean hasFile = list.get(position).isHasFile();
                                            resendFailMessage(messageId, hasFile);
                                            break;
                                        case "Delete message":
                                            Iterator<PersonalChatModel> itr = list.iterator();
                                            while (itr.hasNext()) {
                                                PersonalChatModel con = itr.next();
                                                if (con.getMessageID().equals(messageId)) {
                                                    itr.remove();
                                                }
                                                db.updatePersonalChatDeleteStatusByMessageId(messageId, 1);
                                            }
                                            chatAdapter.notifyDataSetChanged();
                                            break;
                                        default:
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else if (status != 0) {
                            if (!list.get(position).isHasFile() && list.get(position).getIsMap().equals("0") && status > 0) {
                                recyclerView.showContextMenuForChild(view);
                            } else if (list.get(position).isHasFile() && status > 0) {
                                if(ContextCompat.checkSelfPermission(PersonalChatActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                                    //ignore
                                }else {
                                    setReadStoragePermission();
                                }
                            }
                        }
                    }

                    // The database is closed on the success path and in both catch blocks.
                    db.close();
                } catch (SQLException sQLE) {
                    db.close();
                } catch (Exception e) {
                    db.close();
                }
            }

            @Override
            public void onItemLongClick(int position) {
                try{
                    db.open();
                    String messageId = list.get(position).getMessageID();
                    Cursor fileRecord = db.getFileRecordPersonal(messageId);
                    int status = db.getStatusReadPersonal(messageId);
                    if(fileRecord != null && fileRecord.getCount() > 0 && status > 0){
                        if(fileRecord.getInt(fileRecord.getColumnIndex("isFileFinish")) != 1){
                            onListItemSelect(position);
                        }
                    }else
                    {
                        if(!list.get(position).isDateHeader() && status > 0)
                            onListItemSelect(position);
                    }
                    db.close();
                }catch (SQLException sQLE ){
                    db.close();
                }catch (Exception e){
                    db.close();
                }
            }
        }));

        profilePic.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Opens the partner's profile with the partner's id and name.
                Intent profileActivity = new Intent(PersonalChatActivity.this, PersonalProfileActivity.class);
                profileActivity.putExtra("target_user_id",recipientId);
                profileActivity.putExtra("calle_name",recipientName);
                startActivity(profileActivity);
            }
        });

        // Initial load: local rows if any exist, otherwise a server fetch.
        getMessage();
    }

    @Override
    protected void onStart() {
        // Runs each time the screen becomes visible. It zeroes the partner's new-message counter,
        // re-enables the attachment button in case a popup or picker left it disabled, and
        // confirms any unread messages for chatListId.
        super.onStart();
        try {
            db.open();
            db.updateNewCount(recipientId,0);
            db.close();
        }catch (Exception e){/*ignore*/}
        attachmentBtn.setEnabled(true);
        setClearUnread(chatListId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered once per action and removed as a whole in onPause, so
        // broadcasts sent while paused are missed. The list is reloaded from the database only
        // through getMessage.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("incomingMessageDelete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("incomingMessageEDit"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("incomingMessage"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("download_has_finish"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("upload_has_finish"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("file_reply"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("send_text_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("personal_read_status"));
        // Clears the app's pending notifications through NotificationUtils.
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat_info,menu);
        //define search view
        MenuItem item = menu.findItem(R.id.action_to_search_chat);
        // The activity is the query, close and search-click listener, so onQueryTextSubmit,
        // onClose and onClick below drive the search bar.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setOnSearchClickListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The burn labels map to minutes passed to setBurn: "Disable" gives 0, "30 Minute" gives
        // 30, and so on up to 90. The switch compares label strings, so renaming a label means
        // updating its case.
        if(id == R.id.action_to_set_burn){
            final List<String> burnTime = new ArrayList<>();
            burnTime.add("Disable");
            burnTime.add("30 Minute");
            burnTime.add("45 Minute");
            burnTime.add("60 Minute");
            burnTime.add("90 Minute");
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(PersonalChatActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, burnTime);
            AlertDialog.Builder builder = new AlertDialog.Builder(PersonalChatActivity.this);
            builder.setTitle("Burn message duration");
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strName = burnTime.get(which);
                    switch (strName){
                        case "Disable":
                            setBurn(0);
                            break;
                        case "30 Minute":
                            setBurn(30);
                            break;
                        case "45 Minute":
                            setBurn(45);
                            break;
                        case "60 Minute":
                            setBurn(60);
                            break;
                        case "90 Minute":
                            setBurn(90);
                            break;
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            return true;

        }else if(id == R.id.action_to_set_call){
            // After starting the call, the handler falls through to the superclass handler and
            // returns its result.
            startCall();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Inflates the same edit/reply menu for every row. The row it applies to is read later
        // from the RecyclerViewContextMenuInfo position.
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.chat_context_menu,menu);
        int position = ((ContextMenuRecyclerView.RecyclerViewContextMenuInfo)menuInfo).position;
        menu.setHeaderTitle("Option");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        ContextMenuRecyclerView.RecyclerViewContextMenuInfo info = (ContextMenuRecyclerView.RecyclerViewContextMenuInfo)item.getMenuInfo();

        // Editing is allowed only for own, non-forwarded messages. The text is copied into the
        // input and isEdit is set, so the next send goes to editMessage with editedMessageId.
        // Otherwise a toast names the first matching reason: forwarded, then has a file, then not
        // the user's.
        if(id == R.id.action_set_edit_chat){
            if(list.get(info.position).isFromMe() && list.get(info.position).getIsForward().equals("0")){
                editedMessageId = list.get(info.position).getMessageID();
                isEdit = true;
                message.setText(list.get(info.position).getTextMessage());
            }else {
                if(list.get(info.position).getIsForward().equals("1"))
                    Toast.makeText(this, "This message was forwarded, it can't be edited", Toast.LENGTH_LONG).show();
                else if(list.get(info.position).isHasFile())
                    Toast.makeText(this, "This message has a file, it can't be edited", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(this, "This message isn't your,it can't be edited.", Toast.LENGTH_LONG).show();
            }
             return true;
        }else if(id == R.id.action_set_reply_chat){
            containerReply.setVisibility(View.VISIBLE);
            textMessageReply.setText(list.get(info.position).getTextMessage());
            isReply = "1";
            replyId = list.get(info.position).getMessageID();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP instead of calling super, which
        // finishes the activities above an existing MainActivity in the task.
        Intent intent = new Intent(this,MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 comes only from startCall's requestPermissions for a permission Sinch
        // reported missing. Other codes go to the PermissionHelper that made the last request. If
        // no helper exists yet, every result is treated as the call permission result.
        if (permissionHelper != null && requestCode != 0){
            permissionHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }else {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "You may now place a call", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "This application needs permission to use your microphone to function properly.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every picker, camera and location result. The attachment button is re-enabled
        // first, even for cancelled results, and only RESULT_OK results are handled.
        attachmentBtn.setEnabled(true);
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                // Camera result. Both branches read the path chosen in callCamera:
                // ImageCaptureUri's path before M, and the saved filePath from M on, because a
                // FileProvider URI path is not a file system path.
                case 0:
                    if (data != null && data.getData() != null){
                        try{
                            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
                                file = new File(ImageCaptureUri.getPath());
                            }else {
                                file = new File(filePath);
                            }

                            // check file size here
                            if (fileSizeHelper.fileSizeChecker(file, 200000000)) {
                                sendFileMessage(file.getName(), file, "image/*");
                            } else {
                                Toast.makeText(this, "Cannot send file, file must less than 200 MB", Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
                            Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        try{
                            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
                                file = new File(ImageCaptureUri.getPath());
                            }else {
                                file = new File(filePath);
                            }

                            // Without returned data the captured file must exist as a regular file
                            // before it is sent.
                            if (file.exists() && !file.isDirectory()) {
                                // check file size here
                                if (fileSizeHelper.fileSizeChecker(file, 200000000)) {
                                    sendFileMessage(file.getName(), file, "image/*");
                                } else {
                                    Toast.makeText(this, "Cannot send file, file must less than 200 MB", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
                            Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // Gallery result from the pre-KitKat chooser. The image is compressed with
                // SiliCompressor into a fresh, emptied directory from generateFile, and the
                // compressed copy is what gets sent.
                case 1:
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        try {
                            //compress image first if mime type is image
                            filePath = SiliCompressor.with(this).compress(uri.getPath(), generateFile());
                            file = new File(filePath);
                            // check file size here
                            if (fileSizeHelper.fileSizeChecker(file, 200000000)) {
                                sendFileMessage(file.getName(), file, "image/*");
                            } else {
                                Toast.makeText(this, "Cannot send file, file must less than 200 MB", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // Audio, video (5) and document (7) results from the pre-KitKat chooser send the
                // file at the URI path directly, each with a fixed MIME pattern.
                case 3:
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();

                        try {
                            file = new File(uri.getPath());
                            // check file size here
                            if (fileSizeHelper.fileSizeChecker(file,200000000)) {
                                sendFileMessage(file.getName(),file,"audio/*");
                            }else {
                                Toast.makeText(this, "Cannot send file, file must less than 200 MB", Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
                            Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 5:
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();

                        try {
                            file = new File(uri.getPath());
                            // check file size here
                            if (fileSizeHelper.fileSizeChecker(file,200000000)) {
                                sendFileMessage(file.getName(),file,"video/*");
                            }else {
                                Toast.makeText(this, "Cannot send file, file must less than 200 MB", Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
                            Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 7:
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();

                        try {
                            file = new File(uri.getPath());
                            // check file size here
                            if (fileSizeHelper.fileSizeChecker(file,200000000)) {
                                sendFileMessage(file.getName(),file,"application/*");
                            }else {
                                Toast.makeText(this, "Cannot send file, file must less than 200 MB", Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception ex){
                            Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // Location picker result. The address and zip code, joined as "address, zipcode",
                // become the encrypted message text, while isMap "1" and the picked coordinates
                // travel as fields. sendTextMessage resets that state afterwards.
                case MAP_BUTTON_REQUEST_CODE:
                    double lat = data.getDoubleExtra("latitude",0.0);
                    double lont = data.getDoubleExtra("longitude",0.0);
                    String address = data.getStringExtra("location_address");
                    String zipcode = data.getStringExtra("zipcode");
                    isMap = "1";
                    try {
                        latitude = String.valueOf(lat);
                        longitude = String.valueOf(lont);
                        AESHelper aes = new AESHelper(SenderKey8 + RecipientKey8,IV);
                        sendEncripted = aes.encryptAES(address + ", " + zipcode);
                        sendTextMessage(sendEncripted);
                    }catch (NullPointerException nPE){
                        Toast.makeText(PersonalChatActivity.this,"Cannot get location coordinat",Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e){
                        Toast.makeText(PersonalChatActivity.this,"Cannot get location coordinat",Toast.LENGTH_LONG).show();
                    }
                    break;
                // Photo or video picker result (KitKat and later). Each selected path is checked
                // and sent as its own message with the MIME pattern saved in fileMIME, so five
                // picks give five uploads with five UUIDs.
                case FilePickerConst.REQUEST_CODE_PHOTO:
                    if (resultCode == RESULT_OK && data != null) {
                        ArrayList<String> selectedPhotos = new ArrayList<>();
                        selectedPhotos.addAll(data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA));
                        try {
                            for (String path : selectedPhotos) {
                                file = new File(path);
                                if (file.exists() && !file.isDirectory()) {
                                    // check file size here
                                    if (fileSizeHelper.fileSizeChecker(file, 200000000)) {
                                        sendFileMessage(file.getName(), file, fileMIME);
                                    } else {
                                        Toast.makeText(this, "Cannot send " + file.getName() + ", file must less than 200 MB", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, "Cannot get " + file.getName() + " from external sd card", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // Document picker results follow the same per-file loop as photos, using fileMIME
                // from callFileSellectory.
                case FilePickerConst.REQUEST_CODE_DOC:
                    if (resultCode == RESULT_OK && data != null) {
                        ArrayList<String> selectedDocs = new ArrayList<>();
                        selectedDocs.addAll(data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS));
                        try {
                            for (String path : selectedDocs) {
                                file = new File(path);
                                if (file.exists() && !file.isDirectory()) {
                                    // check file size here
                                    if (fileSizeHelper.fileSizeChecker(file, 200000000)) {
                                        sendFileMessage(file.getName(), file, fileMIME);
                                    } else {
                                        Toast.makeText(this, "Cannot send " + file.getName() + ", file must less than 200 MB", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, "Cannot get " + file.getName() + " from external sd card", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStarted() {
        // Called once the Sinch client started by startCall is running, so the call abandoned
        // while the client was starting is placed now.
        startCall();
    }

    @Override
    protected void onServiceConnected() {
        // Registers for client start and failure callbacks as soon as the Sinch service binds.
        getSinchServiceInterface().setStartListener(this);
    }

    private void callCamera(){
        // Builds a unique capture target under external storage from the current second
        // (yyyyMMddHHmmss): a folder named after the stamp holding IMAGE<stamp>.jpg. filePath is
        // saved before launch so onActivityResult can find the file from M on.
        attachmentBtn.setEnabled(true);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String CameraDir = Environment.getExternalStorageDirectory().toString();
        long dateTimeStatus = System.currentTimeMillis();
        SimpleDateFormat sdfs = new SimpleDateFormat("yyyyMMddHHmmss");
        Date thedtd = new Date(dateTimeStatus);
        String dirName = CameraDir+"/OSmesseger/Media/App/Images/FileUpload/"+sdfs.format(thedtd)+"/";

        File outputFile = new File(dirName);
        outputFile.mkdirs();

        String tmpPhotoName = "IMAGE"+sdfs.format(thedtd)+".jpg";

        file = new File(outputFile,tmpPhotoName);
        //set temp filePath
        filePath = file.getAbsolutePath();

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // From Android M on, the camera gets a FileProvider content URI whose authority comes
            // from the profidence string resource; below M it gets a plain file URI.
            ImageCaptureUri = FileProvider.getUriForFile(mContext,mContext.getResources().getString(R.string.profidence),file);
        }
        else{
            ImageCaptureUri = Uri.fromFile(file);

        }

        try {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT,ImageCaptureUri);
            intent.putExtra("return-data", true);
            // The result comes back to onActivityResult as case 0. A launch failure is ignored and
            // nothing is sent.
            startActivityForResult(intent, SELECT_CAMERA);
        } catch (Exception e) {
            //ignore
        }

    }

    private void callLocation(){
        // With no stored GPS position (both "0.0"), the picker starts at a fixed default
        // coordinate. Those values stay in latitude and longitude until a text send restores the
        // stored GPS values.
        if(latitude.equals("0.0") && longitude.equals("0.0")){
            latitude = "-6.1753924";
            longitude = "106.8271743";

        }
        // The picker returns latitude, longitude, location_address and zipcode to onActivityResult
        // under MAP_BUTTON_REQUEST_CODE.
        startActivityForResult(new LocationPickerActivity.Builder()
                .withLocation(Double.valueOf(latitude), Double.valueOf(longitude))
                .withGeolocApiKey("<GEOLOC_API_KEY>")
                .withSearchZone("id_ID")
                .build(getApplicationContext()),MAP_BUTTON_REQUEST_CODE);
    }

    private void callFileSellectory(String fileType,String msg,int SELECT_CODE){
        // Below KitKat the system chooser answers under the given SELECT_* code. From KitKat on
        // the droidninja picker is used, which answers under FilePickerConst codes, so fileMIME is
        // saved to tell onActivityResult what MIME to send with. Each picker allows up to 5 files.
        attachmentBtn.setEnabled(true);
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            Intent intent = new Intent();
            intent.setType(fileType);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent,msg),SELECT_CODE);
        }else {
            fileMIME = fileType;
            if(fileType.equals("image/*")){
                FilePickerBuilder.getInstance().setMaxCount(5)
                        .setSelectedFiles(DocumentPaths)
                        .setActivityTheme(R.style.AppTheme)
                        .enableVideoPicker(false)
                        .enableCameraSupport(false)
                        .enableImagePicker(true)
                        .pickPhoto(this);
            }else if(fileType.equals("video/*")){
                FilePickerBuilder.getInstance().setMaxCount(5)
                        .setSelectedFiles(DocumentPaths)
                        .setActivityTheme(R.style.AppTheme)
                        .enableVideoPicker(true)
                        .enableCameraSupport(false)
                        .enableImagePicker(false)
                        .pickPhoto(this);
            }else if(fileType.equals("audio/*")){
                // Audio goes through the generic file picker, with document types turned off and a
                // custom "Audio" extension filter.
                FilePickerBuilder.getInstance().setMaxCount(5)
                        .setSelectedFiles(DocumentPaths)
                        .setActivityTheme(R.style.AppTheme)
                        .enableDocSupport(false)
                        .addFileSupport("Audio",new String[]{".wma", ".alac",".mp3",".m4a",".acc",".ogg",".flac",".aiff",".wav"})
                        .pickFile(this);
            }else {
                FilePickerBuilder.getInstance().setMaxCount(5)
                        .setSelectedFiles(DocumentPaths)
                        .setActivityTheme(R.style.AppTheme)
                        .enableDocSupport(true)
                        .pickFile(this);
            }

        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView default; matching happens only on
        // submit.
        return false;
    }

    @Override
    public boolean onClose() {
        // Restores the compose bar and clears any search highlight. Returning false lets
        // SearchView collapse normally.
        searchResult.setVisibility(View.GONE);
        messageInput.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        chatAdapter.removeSelection();
        return false;
    }

    @Override
    public void onClick(View v) {
        // Search icon tapped: the result bar replaces the compose bar, and navigation stays
        // disabled until a submit finds matches.
        searchResult.setVisibility(View.VISIBLE);
        messageInput.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        searchPrev.setEnabled(false);
        searchNext.setEnabled(false);
    }

    public void setCoarsePermission(){
        // On grant the cell identifiers are read for later message metadata; a denial leaves them
        // empty.
        permissionHelper = new PermissionHelper(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},ASSES_COARSE_LOCATION);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                phoneInfoHelper = new PhoneInfoHelper(PersonalChatActivity.this);
                mnc = phoneInfoHelper.getMnc();
                mcc = phoneInfoHelper.getMcc();
                lac = phoneInfoHelper.getLac();
                cid = phoneInfoHelper.getCid();
            }

            @Override
            public void onPermissionDenied() {

            }

            @Override
            public void onPermissionDeniedBySystem() {

            }
        });
    }

    private void setCameraPermission(){
        // Only requests the permission; nothing is launched after a grant, so the user has to
        // choose the camera again.
        attachmentBtn.setEnabled(true);
        permissionHelper = new PermissionHelper(this,new String[]{Manifest.permission.CAMERA},ASSES_CAMERA);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied() {

            }

            @Override
            public void onPermissionDeniedBySystem() {

            }
        });
    }

    private void setReadStoragePermission(){
       // Same as the camera case: after a grant the user must choose the attachment type again.
       attachmentBtn.setEnabled(true);
       permissionHelper = new PermissionHelper(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},READ_STORAGE);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied() {

            }

            @Override
            public void onPermissionDeniedBySystem() {

            }
        });
    }

    private void getMessage(){
        // Builds the visible list from the local store in cursor order, inserting date header rows
        // and decrypting every message. Rows are appended, not replaced; the server path clears
        // the list before calling back into this method.
        db.open();
        try {

            Cursor list_cursor = db.getPersonalChat(senderID,recipientId);

            // An empty local store triggers the server fetch, which stores the messages and calls
            // this method again.
            if(list_cursor!= null && list_cursor.getCount() ==0 ){
                getMesageFromServer();
            }else {
                loadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                while (list_cursor.moveToNext()){
                    // With exactly one row, a header is always added; isHeader is still called
                    // with that date, just as it is for every other row. With more rows, a header
                    // goes in whenever isHeader reports true for the row's createdAt.
                    if(list_cursor.getCount() ==1){
                        model = new PersonalChatModel("","",false,"","",list_cursor.getString(list_cursor.getColumnIndex("createdAt")),false,"","","","","","","","","","",true);
                        list.add(model);
                        dateHeaderHelper.isHeader(list_cursor.getString(list_cursor.getColumnIndex("createdAt")));

                    }else if(dateHeaderHelper.isHeader(list_cursor.getString(list_cursor.getColumnIndex("createdAt")))){
                        model = new PersonalChatModel("","",false,"","",list_cursor.getString(list_cursor.getColumnIndex("createdAt")),false,"","","","","","","","","","",true);
                        list.add(model);
                    }

                    // A hasFile column value of 1 marks a file message.
                    hasFile = list_cursor.getInt(list_cursor.getColumnIndex("hasFile")) == 1?true:false;


                    if (list_cursor.getString(list_cursor.getColumnIndex("sender")).equals(senderID)) {
                        //me
                        fromMe = true;
                        AESHelper helper = null;
                        // Own rows below sendStatus 1 still hold text encrypted by sendTextMessage
                        // with the session cipher. From status 1 on they use the timeKey pair: key
                        // SenderKey6 + timeKey, IV RecipientKey6 + timeKey. With an own id
                        // starting "AAAAAA", a partner id starting "BBBBBB" and timeKey "K", that
                        // gives key "AAAAAAK" and IV "BBBBBBK".
                        if (list_cursor.getInt(list_cursor.getColumnIndex("sendStatus")) < 1) {
                            helper = new AESHelper(SenderKey8 + RecipientKey8, IV);
                        } else {
                            helper = new AESHelper(SenderKey6 + list_cursor.getString(list_cursor.getColumnIndex("timeKey")), RecipientKey6 + list_cursor.getString(list_cursor.getColumnIndex("timeKey")));
                        }
                        // Own rows read isReply, isForward and isMap as integers turned into
                        // strings, and take the sender name from the session's nama value.
                        model = new PersonalChatModel(list_cursor.getString(list_cursor.getColumnIndex("messageID")),helper.decryptAES(list_cursor.getString(list_cursor.getColumnIndex("textMessage"))),hasFile,list_cursor.getString(list_cursor.getColumnIndex("fileName")),list_cursor.getString(list_cursor.getColumnIndex("fileUrl")),
                                list_cursor.getString(list_cursor.getColumnIndex("createdAt")),fromMe,list_cursor.getString(list_cursor.getColumnIndex("serverFilePath")),String.valueOf(list_cursor.getInt(list_cursor.getColumnIndex("isReply"))) ,
                                list_cursor.getString(list_cursor.getColumnIndex("replyID")),String.valueOf(list_cursor.getInt(list_cursor.getColumnIndex("isForward"))),list_cursor.getString(list_cursor.getColumnIndex("forwardFrom")),list_cursor.getString(list_cursor.getColumnIndex("forwardName")),dataSession.get("nama"),String.valueOf(list_cursor.getInt(list_cursor.getColumnIndex("isMap"))),list_cursor.getString(list_cursor.getColumnIndex("latitude")),list_cursor.getString(list_cursor.getColumnIndex("longitude")), false);
                        list.add(model);
                    } else {
                        //notme
                        fromMe = false;
                        // Partner rows use the mirrored pair, key RecipientKey6 + timeKey and IV
                        // SenderKey6 + timeKey; with the example above that is key "BBBBBBK" and
                        // IV "AAAAAAK". Their flag columns are read as strings and the name comes
                        // from the toolbar title.
                        AESHelper helper = new AESHelper(RecipientKey6 + list_cursor.getString(list_cursor.getColumnIndex("timeKey")),SenderKey6 + list_cursor.getString(list_cursor.getColumnIndex("timeKey")));
                        model = new PersonalChatModel(list_cursor.getString(list_cursor.getColumnIndex("messageID")),helper.decryptAES(list_cursor.getString(list_cursor.getColumnIndex("textMessage"))),hasFile,list_cursor.getString(list_cursor.getColumnIndex("fileName")),list_cursor.getString(list_cursor.getColumnIndex("fileUrl")),
                                list_cursor.getString(list_cursor.getColumnIndex("createdAt")),fromMe,list_cursor.getString(list_cursor.getColumnIndex("serverFilePath")),list_cursor.getString(list_cursor.getColumnIndex("isReply")) ,
                                list_cursor.getString(list_cursor.getColumnIndex("replyID")),list_cursor.getString(list_cursor.getColumnIndex("isForward")),list_cursor.getString(list_cursor.getColumnIndex("forwardFrom")),list_cursor.getString(list_cursor.getColumnIndex("forwardName")),titleName.getText().toString(),list_cursor.getString(list_cursor.getColumnIndex("isMap")),list_cursor.getString(list_cursor.getColumnIndex("latitude")),list_cursor.getString(list_cursor.getColumnIndex("longitude")), false);
                        list.add(model);
                    }
                }
                // One redraw and a scroll to the newest row, after all rows are added.
                updateListItem();
            }
            if (list_cursor != null) list_cursor.close();
            db.close();
        }catch (SQLiteException sQLE){
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            db.close();
        }catch (Exception e){
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            db.close();
        }


    }

    private void getMesageFromServer(){
        // Fetches the whole conversation from the server when nothing is stored locally. The list
        // and retry views are hidden while the request runs.
        recyclerView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);

        //call server api

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Url.getPersonalMessages, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                db.open();
                try {
                    // The in-memory list is emptied first, so the getMessage call after storing
                    // does not duplicate rows.
                    list.clear();
                    JSONObject jObj = new JSONObject(response);
                    String error = jObj.getString("error");
                    if (error.equals("false")) {

                        // The server's chat id replaces chatListId; it is stored with every row
                        // and used for later unread clearing.
                        chatListId = jObj.getString("chatId");

                        JSONArray datas = jObj.getJSONArray("messages");

                        // An empty message array leaves the empty list shown without reloading, so
                        // the next getMessage call asks the server again.
                        if (datas.length() == 0) {
                            loadingView.hide();
                            loadingLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            retryLayout.setVisibility(View.GONE);
                        } else {
                            for (int i = 0; i < datas.length(); i++) {
                                JSONObject dataCall = datas.getJSONObject(i);

                                //check wheter message from recipient or from me
                                if (dataCall.getString("fromUserId").equals(senderID)) {
                                    fromMe = true;
                                    db.setPersonalMessage(chatListId, dataCall.getString("fromUserId"), dataCall.getString("fromUserFullname"), recipientId,
                                            dataCall.getString("id"), dataCall.getString("message"), dataCall.getString("timeKey"), Integer.valueOf(dataCall.getString("containtFile"))
                                            , dataCall.getString("fileName"), "", dataCall.getString("filePath"), Url.baseUrl + dataCall.getString("fileUrl"), "", 0, Integer.valueOf(dataCall.getString("is_reply"))
                                            , dataCall.getString("reply_id"), Integer.valueOf(dataCall.getString("forward")), dataCall.getString("forwarded_from"), dataCall.getString("forward_name"),Integer.valueOf(dataCall.getString("ismap")),dataCall.getString("map_longitude"),dataCall.getString("map_latitude"),Integer.valueOf(dataCall.getString("is_burn")),dataCall.getString("burn_time"),Integer.valueOf(dataCall.getString("readMessage")),dataCall.getString("readTime"),dataCall.getString("date"),0);
                                } else {
                                    fromMe = false;
                                    db.setPersonalMessage(chatListId, dataCall.getString("fromUserId"), dataCall.getString("fromUserFullname"), senderID,
                                            dataCall.getString("id"), dataCall.getString("message"), dataCall.getString("timeKey"), Integer.valueOf(dataCall.getString("containtFile"))
                                            , dataCall.getString("fileName"), "", dataCall.getString("filePath"), Url.baseUrl + dataCall.getString("fileUrl"), "", 0, Integer.valueOf(dataCall.getString("is_reply"))
                                            , dataCall.getString("reply_id"), Integer.valueOf(dataCall.getString("forward")), dataCall.getString("forwarded_from"), dataCall.getString("forward_name"),Integer.valueOf(dataCall.getString("ismap")),dataCall.getString("map_longitude"),dataCall.getString("map_latitude"),Integer.valueOf(dataCall.getString("is_burn")),dataCall.getString("burn_time"),Integer.valueOf(dataCall.getString("readMessage")),dataCall.getString("readTime"),dataCall.getString("date"),0);
                                }


                            }
                            loadingView.hide();
                            loadingLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // Reloads from the database so server rows get the same decryption and
                            // date headers as local ones.
                            getMessage();
                        }

                    } else {
                        loadingView.hide();
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        retryLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException jsonException) {
                    // Malformed JSON, or a non-numeric flag rejected by Integer.valueOf, shows the
                    // retry layout.
                    loadingView.hide();
                    loadingLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    loadingView.hide();
                    loadingLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                }
                db.close();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A timeout re-issues the same request immediately, with no limit on attempts;
                // other errors show the retry layout.
                if(error instanceof TimeoutError){
                    getMesageFromServer();
                }else {
                    loadingView.hide();
                    loadingLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // chatId carries whatever chatListId holds when the request is built, and
                // fcm_regid is sent empty.
                Map<String, String> params = new HashMap<>();
                params.put("accountId", senderID);
                params.put("profileId", recipientId);
                params.put("clientId", "<CLIENT_ID>");
                params.put("chatId", chatListId);
                params.put("fcm_regid","");
                params.put("accessToken",dataSession.get("access_token"));

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    private void sendTextMessage(String sendEncripted){
        // Queues a new text or location message. It stores the message locally under a random
        // UUID, updates or creates the chat list entry, starts SendTextService and shows the
        // plaintext at once; send_text_broadcast later replaces the UUID with the server id.
        db.open();
        final Cursor burnRecord = db.getBurnRecord(recipientId);
        // The ciphertext is decrypted back with the session cipher only for display; the stored
        // and sent copies stay encrypted.
        String originalMessage = new AESHelper(SenderKey8 + RecipientKey8, IV).decryptAES(sendEncripted);
        // Clearing the input also fires the TextWatcher, which drops any edit state.
        message.setText("");
        String message_id = String.valueOf(UUID.randomUUID());
        long dateTimeStatus = System.currentTimeMillis();
        final SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final Date date = new Date(dateTimeStatus);

        try {
            // The partner's burn record sets the burn flags. A non-zero is_burn sends isBurn "1"
            // with the stored minutes, so a record of (1, 45) gives burnTime "45"; no record or
            // is_burn 0 gives "0" for both.
            if (burnRecord != null && burnRecord.getCount() != 0) {
                final int is_burn =  burnRecord.getInt(burnRecord.getColumnIndex("is_burn"));
                final int duration = burnRecord.getInt(burnRecord.getColumnIndex("burn_time"));
                if(is_burn != 0){
                    isBurn = "1";
                    burnTime = String.valueOf(duration);
                }else {
                    isBurn = "0";
                    burnTime = "0";
                }
            }
            else {
                isBurn = "0";
                burnTime = "0";
            }

            // Stored with the session-encrypted text and an empty timeKey; getMessage decrypts own
            // rows with the session cipher while their sendStatus is below 1.
            db.setPersonalMessage(chatListId,senderID,dataSession.get("nama"),recipientId,message_id,sendEncripted,"",0,"","","","","",0,Integer.valueOf(isReply),replyId,0,"","",Integer.valueOf(isMap),longitude,latitude,Integer.valueOf(isBurn),burnTime,0,"",sdfs.format(date),0);

            // Updates the partner's existing chat list row, or creates one with the toolbar name
            // and the profile picture URL.
            if(db.isChatListExistByRecipientId(recipientId)){
                db.updateChatListFromSenderByRecipientId(recipientId,"",sdfs.format(date),0,senderID,"");
            }else {
                db.setChatList("",senderID,recipientId,titleName.getText().toString(), Url.urlGetPersonalPicProfile + recipientId,0,"",sdfs.format(date),0,senderID,0,0);
            }

        }catch (Exception e){}
        if (burnRecord != null) burnRecord.close();
        db.close();

        // The service receives the ciphertext, the IV and the temporary id. Its latitude and
        // longitude extras come from the stored GPS values, while the picked map coordinates go
        // separately as latitudemap and longitudemap.
        Intent intent = new Intent(mContext, SendTextService.class);
        intent.putExtra("is_intent_group_send_text",false);
        intent.putExtra("sendtext_mnc", mnc);
        intent.putExtra("sendtext_mcc", mcc);
        intent.putExtra("sendtext_lac", lac);
        intent.putExtra("sendtext_cid", cid);
        intent.putExtra("sendtext_latitude", dataLocation.get("latitudeGps"));
        intent.putExtra("sendtext_longitude", dataLocation.get("longitudeGps"));
        intent.putExtra("sendtext_messagecontent", sendEncripted);
        intent.putExtra("sendtext_iv",IV);
        intent.putExtra("sendtext_senderid",senderID);
        intent.putExtra("sendtext_recipientid",recipientId);
        intent.putExtra("sendtext_tempid",message_id);
        intent.putExtra("sendtext_isreply",isReply);
        intent.putExtra("sendtext_replyid",replyId);
        intent.putExtra("sendtext_isburn",isBurn);
        intent.putExtra("sendtext_burntime",burnTime);
        intent.putExtra("sendtext_isforward",isForward);
        intent.putExtra("sendtext_forwardfrom",forwardForm);
        intent.putExtra("sendtext_ismap",isMap);
        intent.putExtra("sendtext_longitudemap",longitude);
        intent.putExtra("sendtext_latitudemap",latitude);
        startService(intent);

        // A date header row comes before the message when the list is empty or when isHeader
        // reports a new date for its timestamp.
        if(list.size() ==0){
            model = new PersonalChatModel("","",false,"","",sdfs.format(date),false,"","","","","","","","","","",true);
            list.add(model);

        }else if(dateHeaderHelper.isHeader(sdfs.format(date))){
            model = new PersonalChatModel("","",false,"","",sdfs.format(date),false,"","","","","","","","","","",true);
            list.add(model);
        }
        // The local row shows the plaintext as the user's own message, carrying the reply and map
        // state that was sent, before that state is reset below.
        model = new PersonalChatModel(message_id,originalMessage,false,"","",sdfs.format(date),true,"",isReply,replyId,"0","","",dataSession.get("nama"),isMap,latitude,longitude, false);
        list.add(model);

        //clear reply
        isReply = "0";
        replyId = "0";
        containerReply.setVisibility(View.GONE);
        //clear map data
        longitude = dataLocation.get("longitudeGps");
        latitude = dataLocation.get("latitudeGps");
        isMap = "0";
        updateListItem();
    }

    private void sendFileMessage(String message, File file, String mimeType){
        // Queues a file message. The stored row's text is the session-encrypted file name and its
        // local path is the file; UploadService gets the plain name, and a file row is shown at
        // once. upload_has_finish replaces the UUID on success.
        String message_id = String.valueOf(UUID.randomUUID());
        db.open();
        long dateTimeStatus = System.currentTimeMillis();
        final SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final Date date = new Date(dateTimeStatus);
        AESHelper helper = new AESHelper(SenderKey8 + RecipientKey8,IV);

        try {
            final Cursor burnRecord = db.getBurnRecord(recipientId);
            if (burnRecord != null && burnRecord.getCount() != 0) {
                final int is_burn =  burnRecord.getInt(burnRecord.getColumnIndex("is_burn"));
                final int duration = burnRecord.getInt(burnRecord.getColumnIndex("burn_time"));
                if(is_burn != 0){
                    isBurn = "1";
                    burnTime = String.valueOf(duration);
                }else {
                    isBurn = "0";
                    burnTime = "0";
                }
            }
            else {
                isBurn = "0";
                burnTime = "0";
            }

            // A fresh UUID has no file record, so the row is inserted; insertion is skipped only
            // when a record already exists for the id.
            Cursor fileRecord = db.getFileRecordPersonal(message_id);
            if(fileRecord!=null && fileRecord.getCount() == 0){
                db.setPersonalMessage(chatListId,senderID,dataSession.get("nama"),recipientId,message_id,helper.encryptAES(message),"",1,"",file.getAbsolutePath(),"","","",1,Integer.valueOf(isReply),replyId,0,"","",Integer.valueOf(isMap),longitude,latitude,Integer.valueOf(isBurn),burnTime,0,"",sdfs.format(date),0);
            }
            if (burnRecord != null) burnRecord.close();
            if (fileRecord != null) fileRecord.close();

            if(db.isChatListExistByRecipientId(recipientId)){
                db.updateChatListFromSenderByRecipientId(recipientId,"",sdfs.format(date),0,senderID,"");
            }else {
                db.setChatList("",senderID,recipientId,titleName.getText().toString(), Url.urlGetPersonalPicProfile + recipientId,0,"",sdfs.format(date),0,senderID,0,0);
            }
        }catch (Exception e){}


        // Upload extras mirror those of the text service. upload_filetype is file_type from the
        // last attachment button pressed, and upload_message is the plain file name.
        Intent intent = new Intent(mContext, UploadService.class);
        intent.putExtra("intent_group_upload",false);
        intent.putExtra("upload_mnc", mnc);
        intent.putExtra("upload_mcc", mcc);
        intent.putExtra("upload_lac", lac);
        intent.putExtra("upload_cid", cid);
        intent.putExtra("upload_filetype", file_type);
        intent.putExtra("upload_filepath",file.getAbsolutePath());
        intent.putExtra("upload_latitude", dataLocation.get("latitudeGps"));
        intent.putExtra("upload_longitude", dataLocation.get("longitudeGps"));
        intent.putExtra("upload_message",message);
        intent.putExtra("upload_mime",mimeType);
        intent.putExtra("upload_iv",IV);
        intent.putExtra("upload_senderid",senderID);
        intent.putExtra("upload_recipientid",recipientId);
        intent.putExtra("upload_temp_id",message_id);
        intent.putExtra("upload_isreply",isReply);
        intent.putExtra("upload_replyid",replyId);
        intent.putExtra("upload_isburn",isBurn);
        intent.putExtra("upload_burntime",burnTime);
        intent.putExtra("upload_isforward",isForward);
        intent.putExtra("upload_forwardfrom",forwardForm);
        startService(intent);

        if(list.size() ==0){
            model = new PersonalChatModel("","",false,"","",sdfs.format(date),false,"","","","","","","","","","",true);
            list.add(model);

        }else if(dateHeaderHelper.isHeader(sdfs.format(date))){
            model = new PersonalChatModel("","",false,"","",sdfs.format(date),false,"","","","","","","","","","",true);
            list.add(model);
        }

        // The local row shows the file name as its text, marks it as the user's own, and carries a
        // fixed server folder path; its reply and map fields are "0".
        model = new PersonalChatModel(message_id,file.getName(),true,file.getName(),"",sdfs.format(date),true,"/upload/personalFiles/","0","0","0","","",dataSession.get("nama"),"0","0.0","0.0", false);
        list.add(model);
        updateListItem();
        db.close();
    }

    private void deleteMessage(final String messageId, final String userID){
        // Asks the server to delete one message. On success it removes matching rows from the list
        // and flags, in the database, the id the server returns. Errors are silent, so a failed
        // delete leaves the row shown.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Url.deletePersonalMessages, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jObj = new JSONObject(response);
                    String error = jObj.getString("error");
                    if (error.equals("false")) {
                        Iterator<PersonalChatModel> itr = list.iterator();
                        while (itr.hasNext()) {
                            PersonalChatModel con = itr.next();
                            if (con.getMessageID().equals(messageId)) {
                                itr.remove();
                            }
                            db.open();
                            // The database update sits inside the loop, so it runs once per list
                            // row, each time with the server-returned id.
                            db.updatePersonalChatDeleteStatusByMessageId(jObj.getString("messageId"),1);
                            db.close();
                        }
                        chatAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("messageId", messageId);
                params.put("user_id", userID);
                params.put("clientId", "<CLIENT_ID>");
                params.put("accessToken",dataSession.get("access_token"));

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    private void editMessage(final String messageId,final String message){
        // Clearing the input fires the TextWatcher, which already clears isEdit and
        // editedMessageId. The request keeps its own copies of the id and ciphertext through the
        // final parameters.
        this.message.setText("");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Url.editPersonalMessage, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    String error = jObj.getString("error");
                    // On success the server returns the message id, the new ciphertext and a new
                    // timeKey; matching rows take the decrypted text, and both values are stored
                    // locally so getMessage decrypts the row the same way.
                    if (error.equals("false")) {
                        for (PersonalChatModel con : list) {
                            if (con.getMessageID().toLowerCase().contains(jObj.getString("messageId"))) {
                                // Only own rows are updated, decrypted with key SenderKey6 +
                                // timeKey and IV RecipientKey6 + timeKey, the own-message order
                                // used in getMessage.
                                if(con.isFromMe()){
                                    AESHelper helper = new AESHelper(SenderKey6 + jObj.getString("timeKey"), RecipientKey6 + jObj.getString("timeKey"));
                                    con.setTextMessage(helper.decryptAES(jObj.getString("message")));
                                    //update local store
                                    ContentValues values = new ContentValues();
                                    values.put("textMessage",jObj.getString("message"));
                                    values.put("timeKey",jObj.getString("timeKey"));

                                    db.open();
                                    db.updatePersonalChatByMessageId(jObj.getString("messageId"),values);
                                    db.close();
                                }
                            }
                        }
                    } else {
                        // A server error result and a parse failure both show the timeout message
                        // text.
                        Toast.makeText(PersonalChatActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                    }
                    isEdit = false;
                    editedMessageId = "";
                    chatAdapter.notifyDataSetChanged();
                } catch (JSONException jsonException) {
                    isEdit = false;
                    editedMessageId = "";
                    Toast.makeText(PersonalChatActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isEdit = false;
                editedMessageId = "";
                Toast.makeText(PersonalChatActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("iv",IV);
                params.put("messageId", messageId);
                params.put("message", message);
                params.put("accountId", senderID);
                params.put("profileId",recipientId);
                params.put("clientId", "<CLIENT_ID>");
                params.put("accessToken",dataSession.get("access_token"));

                return params;
            }

        };

        // no socket timeout, at most one retry
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1F));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private void setClearUnread(final String chatListId){
        // Joins the ids of the partner's unread messages with pipes and posts them for the given
        // chat; ids a and b give "a|b|", with a trailing pipe. Each id in the response is marked
        // sendStatus 2 locally. The database opened here stays open until a request callback
        // closes it; with no unread rows it is closed at once.
        try {
            db.open();
            Cursor data = db.getUnreadPersonalMessage(recipientId);
            if (data != null && data.getCount() != 0) {
                String idMessage = "";
                while (data.moveToNext()) {
                    idMessage += data.getString(data.getColumnIndex("messageID"))+"|";
                }
                data.close();

                final String finalIdMessage = idMessage;
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        Url.clearUnread, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String error = jObj.getString("error");
                            if (error.equals("false")) {
                                JSONArray readMessage = jObj.getJSONArray("messages");
                                for (int i = 0; i < readMessage.length(); i++) {
                                    JSONObject messageData = readMessage.getJSONObject(i);
                                    ContentValues values = new ContentValues();
                                    values.put("sendStatus", 2);
                                    db.updatePersonalChatByMessageId(messageData.getString("id"), values);
                                }
                            }
                            db.close();
                        } catch (JSONException jsonException) {
                            db.close();
                        }catch (Exception e){
                            db.close();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        db.close();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("accountId", dataSession.get("user_id"));
                        params.put("sender", recipientId);
                        params.put("chatId", chatListId);
                        params.put("clientId", "<CLIENT_ID>");
                        params.put("accessToken", dataSession.get("access_token"));
                        params.put("messageId", finalIdMessage);

                        return params;
                    }

                };

                AppController.getInstance().addToRequestQueue(strReq);
            }else {
                if (data != null) data.close();
                db.close();
            }
        }catch (Exception e){}
    }

    private void resendFailMessage(final String messageId, final boolean hasFile){
        // Re-queues a failed message from its stored row. The burn flag comes from the row's own
        // isBurn column, but the duration comes from the partner's current burn record; with no
        // record both are "0". Any exception sets sendStatus back to -1, so the row can be resent
        // again.
        try {
            db.open();
            final Cursor getMessage = db.getPersonalMessageById(messageId);
            final Cursor burnRecord = db.getBurnRecord(recipientId);

            if (burnRecord != null && burnRecord.getCount() != 0) {
                final int is_burn =  getMessage.getInt(getMessage.getColumnIndex("isBurn"));
                final int duration = burnRecord.getInt(burnRecord.getColumnIndex("burn_time"));
                if(is_burn != 0){
                    isBurn = "1";
                    burnTime = String.valueOf(duration);
                }else {
                    isBurn = "0";
                    burnTime = "0";
                }
            }
            else {
                isBurn = "0";
                burnTime = "0";
            }

            if(getMessage != null && getMessage.getCount() > 0){
                // File resend needs the stored local path to still exist. The MIME type is derived
                // from the URI's extension, so "clip.MP4" becomes "mp4" and then "video/mp4". The
                // stored text is decrypted with the session cipher back to the file name, and the
                // reply and forward flags are reset.
                if(hasFile){
                    //upload
                    String file_path = getMessage.getString(getMessage.getColumnIndex("filePath"));
                    File filr = new File(file_path);
                    if(filr.exists()){
                        Uri fileUri;

                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                            fileUri = FileProvider.getUriForFile(mContext,mContext.getResources().getString(R.string.profidence),filr);
                        }
                        else{
                            fileUri = Uri.fromFile(filr);

                        }

                        String MimeType = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
                        String mimeTypes =  MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeType.toLowerCase());


                        Intent intent = new Intent(mContext, UploadService.class);
                        intent.putExtra("intent_group_upload",false);
                        intent.putExtra("upload_mnc", mnc);
                        intent.putExtra("upload_mcc", mcc);
                        intent.putExtra("upload_lac", lac);
                        intent.putExtra("upload_cid", cid);
                        intent.putExtra("upload_filetype", "");
                        intent.putExtra("upload_filepath",filr.getAbsolutePath());
                        intent.putExtra("upload_latitude", dataLocation.get("latitudeGps"));
                        intent.putExtra("upload_longitude", dataLocation.get("longitudeGps"));
                        intent.putExtra("upload_message",new AESHelper(SenderKey8 + RecipientKey8,IV).decryptAES(getMessage.getString(getMessage.getColumnIndex("textMessage"))));
                        intent.putExtra("upload_mime",mimeTypes);
                        intent.putExtra("upload_iv",IV);
                        intent.putExtra("upload_senderid",getMessage.getString(getMessage.getColumnIndex("sender")));
                        intent.putExtra("upload_recipientid",getMessage.getString(getMessage.getColumnIndex("recipient")));
                        intent.putExtra("upload_temp_id",messageId);
                        intent.putExtra("upload_isreply","0");
                        intent.putExtra("upload_replyid","0");
                        intent.putExtra("upload_isburn",isBurn);
                        intent.putExtra("upload_burntime",burnTime);
                        intent.putExtra("upload_isforward","0");
                        intent.putExtra("upload_forwardfrom","0");

                        ContentValues values = new ContentValues();
                        // Status 0 and a redraw before the service starts mark the row as in
                        // flight, so taps on it no longer offer resend.
                        values.put("sendStatus", 0);
                        db.updatePersonalChatByMessageId(messageId, values);
                        chatAdapter.notifyDataSetChanged();

                        startService(intent);

                    }else {
                        Toast.makeText(this,"File not exist,cannot resend this message.",Toast.LENGTH_LONG).show();
                    }
                }else {
                    //send text
                    Intent intent = new Intent(mContext, SendTextService.class);
                    // Text resend sends the stored ciphertext unchanged, with the reply and map
                    // fields taken from the row and the forward flags cleared.
                    intent.putExtra("is_intent_group_send_text",false);
                    intent.putExtra("sendtext_mnc", mnc);
                    intent.putExtra("sendtext_mcc", mcc);
                    intent.putExtra("sendtext_lac", lac);
                    intent.putExtra("sendtext_cid", cid);
                    intent.putExtra("sendtext_latitude", dataLocation.get("latitudeGps"));
                    intent.putExtra("sendtext_longitude", dataLocation.get("longitudeGps"));
                    intent.putExtra("sendtext_messagecontent", getMessage.getString(getMessage.getColumnIndex("textMessage")));
                    intent.putExtra("sendtext_iv",IV);
                    intent.putExtra("sendtext_senderid",getMessage.getString(getMessage.getColumnIndex("sender")));
                    intent.putExtra("sendtext_recipientid",getMessage.getString(getMessage.getColumnIndex("recipient")));
                    intent.putExtra("sendtext_tempid",messageId);
                    intent.putExtra("sendtext_isreply",String.valueOf(getMessage.getInt(getMessage.getColumnIndex("isReply"))));
                    intent.putExtra("sendtext_replyid",getMessage.getString(getMessage.getColumnIndex("replyID")));
                    intent.putExtra("sendtext_isburn",isBurn);
                    intent.putExtra("sendtext_burntime",burnTime);
                    intent.putExtra("sendtext_isforward","0");
                    intent.putExtra("sendtext_forwardfrom","");
                    intent.putExtra("sendtext_ismap",String.valueOf(getMessage.getInt(getMessage.getColumnIndex("isMap"))));
                    intent.putExtra("sendtext_longitudemap",getMessage.getString(getMessage.getColumnIndex("longitude")));
                    intent.putExtra("sendtext_latitudemap",getMessage.getString(getMessage.getColumnIndex("latitude")));

                    ContentValues values = new ContentValues();
                    values.put("sendStatus", 0);
                    db.updatePersonalChatByMessageId(messageId, values);
                    chatAdapter.notifyDataSetChanged();
                    startService(intent);
                }
            }
            if (burnRecord != null) burnRecord.close();
            if (getMessage != null) getMessage.close();
            db.close();
        }catch (SQLException sQLE){
            ContentValues values = new ContentValues();
            // On failure the row goes back to sendStatus -1.
            values.put("sendStatus", -1);
            db.updatePersonalChatByMessageId(messageId, values);
            db.close();
        }catch (Exception e){
            ContentValues values = new ContentValues();
            values.put("sendStatus", -1);
            db.updatePersonalChatByMessageId(messageId, values);
            db.close();
        }
    }

    private void updateListItem() {
        // Redraws all rows and jumps to the last one, where new messages are appended.
        chatAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(list.size() - 1);
    }

    private void onListItemSelect(int position) {
        // Toggles one row and keeps the action bar in step. The first selected row starts action
        // mode, deselecting the last one finishes it, and the title shows the count, e.g. "3
        // selected".
        chatAdapter.toggleSelection(position);//Toggle the selection
        chatAdapter.actionModeIsActive(true);
        isMultiSelect = chatAdapter.getSelectedCount() > 0;//Check if any items are already selected or not


        if (isMultiSelect && actionMode == null)
            // there are some selected items, start the actionMode
            actionMode = startSupportActionMode(callback);
        else if (!isMultiSelect && actionMode != null)
            // there no selected items, finish the actionMode
            actionMode.finish();

        if (actionMode != null)
            //set action mode title on item selection
            actionMode.setTitle(String.valueOf(chatAdapter.getSelectedCount()) + " selected");

    }

    public void deleteRows(ActionMode mode) {
        // Sends one delete request per selected row, walking positions from the highest key down.
        // Positions are used only to read ids now, because rows are removed later as each response
        // arrives. Finishing the mode clears the selection through onDestroyActionMode.
        SparseBooleanArray selected = PersonalChatViewAdapter.getSelectedIds();//Get selected ids
        //Loop all selected ids
        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {
                //If current id is selected delete the message on the server
                String messageId = list.get(selected.keyAt(i)).getMessageID();
                deleteMessage(messageId,senderID);
            }
        }
        mode.finish();//Finish action mode after items are deleted

    }

    /**
     * Action bar for selected rows: delete asks for confirmation, copy puts the texts on the
     * clipboard and records their ids, and forward hands the rows to ForwardActivity.
     */
    private ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.context_action_bar_message, menu);//Inflate the menu over action mode
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                case R.id.item_delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(PersonalChatActivity.this);
                    builder.setMessage("Only your messages will be deleted")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    deleteRows(mode);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                    // Button colours are set after show(), because AlertDialog creates its buttons
                    // only when shown and getButton would return null before that.
                    Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    nbutton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                    Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    pbutton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                    return false;

                case R.id.item_copy:
                    // get selected items
                    SparseBooleanArray selected = PersonalChatViewAdapter.getSelectedIds();
                    int size = selected.size();//Get selected ids
                    String msg = "";
                    String messageID = "";
                    //Loop all selected ids
                    for (int i = (size - 1); i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            String text = list.get(selected.keyAt(i)).getTextMessage();
                            msg+= "\n"+text;
                            String strId = list.get(selected.keyAt(i)).getMessageID();
                            messageID+=strId+"|";
                        }
                    }
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("persoanlMessage",msg.trim());
                    clipboard.setPrimaryClip(clip);
                    // CopyRecordService receives the copied ids, with copy_from_group "0" marking
                    // a personal chat.
                    Intent intent = new Intent(PersonalChatActivity.this, CopyRecordService.class);
                    intent.putExtra("copy_message_id",messageID);
                    intent.putExtra("copy_from_group","0");
                    startService(intent);
                    mode.finish();//Finish action mode after items are copied
                    return false;

                case R.id.item_forward:
                    // get selected items
                    SparseBooleanArray selectedForward = PersonalChatViewAdapter.getSelectedIds();
                    int sizeForward = selectedForward.size();//Get selected ids

                    ArrayList<ForwardPassIntentModel> arrayList = new ArrayList<>();
                    arrayList.clear();

                    for (int i = (sizeForward - 1); i >= 0; i--) {
                        if (selectedForward.valueAt(i)) {

                            PersonalChatModel model = list.get(selectedForward.keyAt(i));
                            String strId = model.getMessageID();
                            String textMessageTmp = model.getTextMessage();
                            String hasFileTmp = model.isHasFile() ? "1" : "0";
                            String fileNameTmp = model.getFileName();
                            String filePathTmp = model.getFilePath();
                            String idForwardFrom = "0";
                            String forwardName = "";
                            String isForward = "0";
                            String forwardFrom = "0";
                            String isMap = "0";
                            String latitude = "";
                            String longitude = "";

                            // The sender name is the user's session name for own rows and the
                            // partner's name otherwise.
                            String senderName = model.isFromMe() ? dataSession.get("nama") : recipientName;

                            if(model.getIsForward().equals("1")){
                                strId = model.getForwardFrom();
                                senderName = model.getForwardName();
                            }

                            isMap = model.getIsMap();
                            latitude = model.getLatitude();
                            longitude = model.getLongitude();

                            ForwardPassIntentModel forwardPassIntentModel = new ForwardPassIntentModel(textMessageTmp, hasFileTmp, fileNameTmp, filePathTmp, idForwardFrom, forwardName, isForward, forwardFrom, strId, senderName,isMap,latitude,longitude);

                            arrayList.add(forwardPassIntentModel);
                        }
                    }

                    Intent forwardActivity = new Intent(PersonalChatActivity.this, ForwardActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("forwardList", arrayList);
                    forwardActivity.putExtras(bundle);
                    startActivity(forwardActivity);

                    mode.finish();//Finish action mode after items are forwarded

                    return false;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs whenever the action bar closes, whether by finish or back. It clears actionMode
            // so taps open options again, and clears the adapter selection.
            actionMode = null;
            isMultiSelect = false;
            chatAdapter.removeSelection();//remove selection
            chatAdapter.actionModeIsActive(false);

        }
    };

    private boolean isTextNotEmpty(){
        // Input is trimmed first, so whitespace-only text counts as empty.
        String text = message.getText().toString().trim();
        return!TextUtils.isEmpty(text);
    }

    private File generateFile(){
        // Returns a directory, not a file, named after the current second under the temporary
        // upload folder on external storage. It creates the directory and deletes any plain files
        // already in it, so SiliCompressor writes into an empty folder.
        String CameraDir = Environment.getExternalStorageDirectory().toString();
        long dateTimeStatus = System.currentTimeMillis();
        SimpleDateFormat sdfs = new SimpleDateFormat("yyyyMMddHHmmss");
        Date thedtd = new Date(dateTimeStatus);
        String dirName = CameraDir + "/OSmesseger/Media/App/TmpFileUpload/" + sdfs.format(thedtd) + "/";

        File outputFile = new File(dirName);
        outputFile.mkdirs();

        for (File myFile : outputFile.listFiles())
            if (!myFile.isDirectory())
                myFile.delete();

        return outputFile;
    }

    private void startCall() {
        // Places a Sinch call to the partner and opens CallScreenActivity with the call id. If
        // callUser returns null and the client is not started, it starts the client with the user
        // id and returns; onStarted then calls this method again. A MissingPermissionException
        // requests the missing permission with code 0, which onRequestPermissionsResult answers
        // with a toast.
        try {
            Call call = getSinchServiceInterface().callUser(recipientId);
            if (call == null) {
                // client not started yet, start it and abort this call
                if(!getSinchServiceInterface().isStarted()){
                    getSinchServiceInterface().startClient(dataSession.get("user_id"));
                }
                return;
            }
            String callId = call.getCallId();
            Intent callScreen = new Intent(this, CallScreenActivity.class);
            callScreen.putExtra("CALL_ID", callId);
            callScreen.putExtra("calle_name", recipientName);
            startActivity(callScreen);
        }
        catch (MissingPermissionException e) {
            ActivityCompat.requestPermissions(this, new String[]{e.getRequiredPermission()}, 0);
        }catch (Exception ex){
        }
    }

    private void setBurn(int duration){
        // Inserts or updates the partner's burn record. A non-zero duration stores flag 1 with
        // that many minutes; zero stores flag 0 and 0 minutes. sendTextMessage and sendFileMessage
        // read this record on every send.
        db.open();
        try {
            Cursor data = db.getBurnRecord(recipientId);
            if(data!=null && data.getCount()!=0){
                if(duration!=0){
                    db.updateBurnRecord(recipientId,1,duration);
                    Toast.makeText(this,"Burn message on",Toast.LENGTH_SHORT).show();
                }else {
                    db.updateBurnRecord(recipientId,0,duration);
                    Toast.makeText(this,"Burn message off",Toast.LENGTH_SHORT).show();
                }

            }else {
                if(duration !=0){
                    db.setBurnRecord(recipientId,1,duration);
                    Toast.makeText(this,"Burn message on",Toast.LENGTH_SHORT).show();
                }else {
                    db.setBurnRecord(recipientId,0,duration);
                    Toast.makeText(this,"Burn message off",Toast.LENGTH_SHORT).show();
                }
            }

            db.close();
        }catch (Exception e){/*ignore*/}
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // filter reports whether any message matched, and getListMessageIdForSearch returns the
        // matching ids. resultCount starts at the last index, so the last entry of idList is
        // highlighted first and Previous walks toward index 0. Each step finds the row whose
        // lowercased id contains the match id, selects it and scrolls it half a screen down, e.g.
        // 960 pixels on a 1920-pixel display.
        boolean result = chatAdapter.filter(query);
        if(result){
            //do something conditional
            chatAdapter.removeSelection();
            final List<String> idList = chatAdapter.getListMessageIdForSearch();
            resultCount = idList.size() - 1;
            searchPrev.setEnabled(true);
            searchNext.setEnabled(true);
            resultFound.setText("Founds "+String.valueOf(idList.size()));

            final DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int position = 0;
            for (PersonalChatModel con : list) {
                if(con.getMessageID().toLowerCase().contains(idList.get(resultCount))){
                    break;
                }
                position++;
            }
            chatAdapter.toggleSelection(position);
            linearLayoutManager.scrollToPositionWithOffset(position,displayMetrics.heightPixels/2);

            // Listeners are re-created on every submit and capture that submit's idList. Next at
            // the last index re-selects the same row instead of wrapping around.
            searchNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(resultCount == (idList.size()-1)){
                        chatAdapter.removeSelection();
                        int position = 0;
                        for (PersonalChatModel con : list) {
                            if(con.getMessageID().toLowerCase().contains(idList.get(resultCount))){
                                break;
                            }
                            position++;
                        }
                        chatAdapter.toggleSelection(position);
                        linearLayoutManager.scrollToPositionWithOffset(position,displayMetrics.heightPixels/2);
                    }else if(resultCount < (idList.size()-1)){
                        chatAdapter.removeSelection();
                        resultCount++;
                        int position = 0;
                        for (PersonalChatModel con : list) {
                            if(con.getMessageID().toLowerCase().contains(idList.get(resultCount))){
                                break;
                            }
                            position++;
                        }
                        chatAdapter.toggleSelection(position);
                        linearLayoutManager.scrollToPositionWithOffset(position,displayMetrics.heightPixels/2);
                    }
                }
            });

            searchPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Previous stops at index 0.
                    if(resultCount > 0){
                        chatAdapter.removeSelection();
                        resultCount--;
                        int position = 0;
                        for (PersonalChatModel con : list) {
                            if(con.getMessageID().toLowerCase().contains(idList.get(resultCount))){
                                break;
                            }
                            position++;
                        }
                        chatAdapter.toggleSelection(position);
                        linearLayoutManager.scrollToPositionWithOffset(position,displayMetrics.heightPixels/2);
                    }
                }
            });

        }else {
            chatAdapter.removeSelection();
            resultFound.setText("Founds "+String.valueOf(0));
            searchPrev.setEnabled(false);
            searchNext.setEnabled(false);
        }

        return true;
    }

    @Override
    public void onStartFailed(SinchError error) {
    }
}
