/*
 * Runs one group conversation screen. Messages are loaded from the local database, or fetched from
 * the server into it when none are stored, then decrypted and shown in a RecyclerView with date
 * header rows. Outgoing text, files and map locations are stored locally under a random temporary
 * id and handed to SendTextService or UploadService. Local broadcasts later swap in the server id,
 * add incoming messages, and apply edits, deletions and read updates. The shared list and adapter,
 * plus the reply, edit and map fields, connect these paths, and each database use is bracketed by
 * db.open() and db.close().
 */
package com.velsavan.osmessenger.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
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
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.iceteck.silicompressorr.SiliCompressor;
import com.master.permissionhelper.PermissionHelper;
import com.velsavan.osmessenger.Activities.ProfilesActivities.GroupProfileActivity;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Models.ForwardPassIntentModel;
import com.velsavan.osmessenger.Models.GroupChatModel;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.Notifications.NotificationUtils;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Services.CopyRecordService;
import com.velsavan.osmessenger.Services.SendTextService;
import com.velsavan.osmessenger.Services.UploadService;
import com.velsavan.osmessenger.Ui.CustomView.CircleImageView;
import com.velsavan.osmessenger.Ui.CustomView.ContextMenuRecyclerView;
import com.velsavan.osmessenger.Ui.ViewAdapter.GroupChatViewAdapter;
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
 * Also acts as the SearchView query and close listener, and as the View.OnClickListener that
 * onCreateOptionsMenu registers for the search icon click, so the search bar and the message input
 * swap visibility from these callbacks.
 */
public class GroupChatActivity extends CustomBaseActivity implements SearchView.OnQueryTextListener,SearchView.OnCloseListener,View.OnClickListener {

    String tag = "sendMessage";
    /**
     * Request codes handed to PermissionHelper. They only tell the permission requests apart and
     * are separate from the activity-result codes below, even though some values coincide.
     */
    private final int ASSES_COARSE_LOCATION = 1;
    private final int READ_STORAGE = 2;
    private final int ASSES_CAMERA = 3;

    /**
     * Cell network values read by PhoneInfoHelper. They are filled only when coarse location is
     * granted and the GPS check passes; otherwise they stay "" and are still sent as extras with
     * every text, upload and resend.
     */
    private String mnc = "", mcc = "", lac = "", cid = "", groupName = "";
    private ContextMenuRecyclerView recyclerView;
    /**
     * Backing list shared with GroupChatViewAdapter. It holds both message rows and date header
     * rows (the last constructor argument is true for headers), so every adapter position used in
     * this class indexes into this mixed list.
     */
    private List<GroupChatModel> list;
    private LocalDBHandler db;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Group-level cipher built in onCreate from the first 16 characters of the group id and IV. It
     * encrypts outgoing text and decrypts this user's rows that are not yet confirmed; messages
     * from the server use a per-message helper instead.
     */
    private AESHelper aes;
    private String senderID, GroupRecipientID;
    private GroupChatViewAdapter chatAdapter;
    /**
     * Set from the "hasfile" extra of each incoming group message; only the value "1" counts as
     * true.
     */
    private boolean hasFile;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Scratch slot reused by every method that builds a GroupChatModel before adding it to list.
     */
    private GroupChatModel model;
    private EditText message;
    private FloatingActionButton sendButton;
    private ImageView attachmentBtn, emoticonBtn,closeReply,searchNext,searchPrev;
    private SessionLoginSharedPref sessionSharePref;
    private RelativeLayout relativeLayout, messageInput,containerReply,searchResult;
    private HashMap<String, String> dataSession, dataLocation;
    private PopupWindow mPopupWindow;
    private Context mContext;
    private Uri ImageCaptureUri;
    private ImageLoader imageLoader ;
    private CircleImageView profilePic;

    private LinearLayout groupLoading,groupRetry;
    private Button retryGetmessageGroup;
    private DateHeaderHelper dateHeaderHelper;
    private TextView titleName,textMessageReply,resultFound;
    private PermissionHelper permissionHelper;
    private PhoneInfoHelper phoneInfoHelper;
    private FileSizeHelper fileSizeHelper;
    private GpsLocationSharedPref locationSharedPref;
    private ProgressDialog progressDialog;

    /**
     * isEdit is turned on by the Edit context menu item and decides whether the send button edits
     * or sends. Clearing the input to blank text turns it off again through the TextWatcher.
     */
    private boolean isMultiSelect = false,isEdit;

//    Text Encryption
    private final String IV = "1234567890abcdef";

    //File Upload
    private final int SELECT_CAMERA = 0;
    /**
     * Activity-result codes for the camera and for the chooser used below KitKat, matched in
     * onActivityResult. The KitKat-and-newer pickers answer with FilePickerConst codes instead.
     */
    private final int SELECT_GALLERY_1 = 1;
    private final int SELECT_AUDIO_1 = 3;
    private final int SELECT_VIDEO_1 = 5;
    private final int SELECT_DOCUMENT_1 = 7;
    /**
     * callCamera sets file and filePath before the camera starts, and onActivityResult reads
     * filePath back on API 23 and above. fileMIME is set by callCamera or by the KitKat-and-newer
     * branch of callFileSellectory and is passed on to sendGroupFile.
     */
    private File file;
    /**
     * Passed to every file picker as its preselected files.
     */
    private ArrayList<String> DocumentPaths ;
    private String file_type,filePath,fileMIME = "";

    //Forward Message,Burn Message
    private final String isBurn = "0";
    private final String isForward = "0";
    private final String burnTime = "0";
    private final String forwardForm = "0";

    //Reply Message
    private String isReply = "0";
    private String replyId = "0";

    /**
     * Id of the message being edited; read by the send button only while isEdit is true.
     */
    private String editedMessageId;
    /**
     * Non-null only while multi-select is active. onItemClick checks it to choose between toggling
     * a selection and the normal tap actions.
     */
    private ActionMode actionMode;
    private Menu context_manu;
    /**
     * isMap becomes "1" only for the duration of a map send. The coordinates start from the stored
     * GPS values and hold the picked location until sendGroupMessages restores them.
     */
    private String isMap = "0",latitude="0.0",longitude="0.0";
    /**
     * Index into the current search hit list. The prev and next buttons move it within 0 to
     * size-1.
     */
    private int resultCount;

    private static final int MAP_BUTTON_REQUEST_CODE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        sendButton = (FloatingActionButton) findViewById(R.id.send_message_group_button);
        recyclerView = (ContextMenuRecyclerView) findViewById(R.id.group_chat_recycler_view);
        message = (EditText) findViewById(R.id.group_content_message);
        attachmentBtn = (ImageView) findViewById(R.id.group_attachment);
        emoticonBtn = (ImageView) findViewById(R.id.group_emoticon);
        profilePic = (CircleImageView) findViewById(R.id.group_chat_pic);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeGroupChatLayout);
        titleName = (TextView) findViewById(R.id.group_title_toolbar);
        groupLoading = (LinearLayout) findViewById(R.id.loadingAnimGroupLayout);
        containerReply = (RelativeLayout)findViewById(R.id.reply_text_group);
        textMessageReply = (TextView) findViewById(R.id.reply_text);
        closeReply = (ImageView)findViewById(R.id.close_button_reply);
        groupRetry = (LinearLayout)findViewById(R.id.loadingRetryLayout);
        retryGetmessageGroup = (Button) findViewById(R.id.retryGetmessageGroup);
        searchResult = (RelativeLayout) findViewById(R.id.search_result_group);
        searchNext = (ImageView) findViewById(R.id.search_result_next_group);
        searchPrev = (ImageView) findViewById(R.id.search_result_previous_group);
        resultFound = (TextView) findViewById(R.id.text_search_group);
        messageInput = (RelativeLayout) findViewById(R.id.body_message);

        // Decodes the chat background sampled to the screen size to limit memory use. If decoding
        // fails, including OutOfMemoryError, the layout keeps its default background.
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int heightPix = displayMetrics.heightPixels;
            int widthPix = displayMetrics.widthPixels;
            BitmapSizeReducer reducer = new BitmapSizeReducer();
            Bitmap bitmap = reducer.decodeSampledBitmapFromResource(getResources(), R.drawable.back_chat,widthPix, heightPix);
            Drawable drawable = new BitmapDrawable(bitmap);
            relativeLayout.setBackground(drawable);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }

        db = new LocalDBHandler(this);
        dateHeaderHelper = new DateHeaderHelper();
        fileSizeHelper = new FileSizeHelper();
        locationSharedPref = new GpsLocationSharedPref(this);

        // Starting coordinates come from the shared-preference keys "latitudeGps" and
        // "longitudeGps"; sendGroupMessages restores them after each map message.
        dataLocation = locationSharedPref.getLocationValues();
        latitude = dataLocation.get("latitudeGps");
        longitude = dataLocation.get("longitudeGps");

        DocumentPaths = new ArrayList<>();

        /**
         * Session Management
         */
        sessionSharePref = new SessionLoginSharedPref(this);
        dataSession = sessionSharePref.getUserDetails();
        senderID = dataSession.get("user_id");

        mContext = getApplicationContext();
        imageLoader = AppController.getInstance().getImageLoader();

        // The group id and name come from the launching intent. aes exists only when extras were
        // passed, and sending relies on it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            GroupRecipientID = bundle.getString("recipient_id");
            groupName = bundle.getString("recipient_name");

            // StringUtils.substring clamps to the string length, so a group id shorter than 16
            // characters is used whole as the key. For example "g1234567890abcdefXYZ" becomes
            // "g1234567890abcde".
            aes = new AESHelper(StringUtils.substring(GroupRecipientID, 0, 16), IV);
        }
        // Opens the group profile, passing the id, the name and the picture URL built from
        // Url.urlGetGroupPicProfile plus the group id.
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupChatActivity.this, GroupProfileActivity.class);
                intent.putExtra("groupId", GroupRecipientID);
                intent.putExtra("groupProfilePic", Url.urlGetGroupPicProfile+GroupRecipientID);
                intent.putExtra("groupName", groupName);
                startActivity(intent);
            }
        });
        // The retry button is shown only after a failed server fetch; it re-runs the local-first
        // load.
        retryGetmessageGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGroupMessages();
            }
        });

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter keeps this same list instance, so later code mutates list directly and then
        // notifies the adapter instead of handing it a new list.
        list = new ArrayList<>();
        chatAdapter = new GroupChatViewAdapter(GroupChatActivity.this, list,GroupRecipientID);
        recyclerView.setAdapter(chatAdapter);
        // Registering the recycler for context menus lets onItemClick open the Edit and Reply menu
        // through showContextMenuForChild.
        registerForContextMenu(recyclerView);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // With coarse location granted, GpsChecker decides between a blocking dialog and reading
        // cell information. Without it, permission is requested and the cell values are read in
        // the grant callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            GpsChecker currentLocationChecker = new GpsChecker(this);
            // When cekGps() returns true, a dialog that cannot be cancelled sends the user to the
            // location settings and finishes this screen.
            if (currentLocationChecker.cekGps()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Please enable your location service and set to high accuracy mode.")
                        .setTitle("Location")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent callGPSSettingIntent = new Intent(
                                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(callGPSSettingIntent);
                                        finish();
                                    }
                                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                // A NullPointerException from the phone helper is swallowed, so any cell values
                // not yet read stay "".
                phoneInfoHelper = new PhoneInfoHelper(this);
                try {
                    mnc = phoneInfoHelper.getMnc();
                    mcc = phoneInfoHelper.getMcc();
                    lac = phoneInfoHelper.getLac();
                    cid = phoneInfoHelper.getCid();
                } catch (NullPointerException e) {
                }

            }
        } else {
            setCoarsePermission();
        }
        // Clearing the input to blank text drops edit mode. The setText("") calls in editedMessage
        // and sendGroupMessages reset isEdit and editedMessageId this way too.
        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (TextUtils.isEmpty(message.getText().toString().trim())) {
                    isEdit = false;
                    editedMessageId = "";
                }


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isMap is forced back to "0" so typed text is never sent as a map message.
                isMap = "0";
                // Whitespace-only input is ignored because isTextNotEmpty trims first.
                if (isTextNotEmpty()) {
                    if(isEdit){
                        // Edited text is encrypted with the group cipher before upload; the server
                        // reply carries a new timeKey and ciphertext that editedMessage decrypts.
                        editedMessage(editedMessageId,aes.encryptAES(message.getText().toString().trim()));
                    }else{
                        sendGroupMessages(message.getText().toString().trim());
                    }
                }
            }
        });

        attachmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while the popup is open so a second tap cannot stack
                // another popup. It is re-enabled by close, location, the permission helpers,
                // onActivityResult and onStart.
                attachmentBtn.setEnabled(false);
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
                View container = inflater.inflate(R.layout.attachment_type_selector, null);
                mPopupWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mPopupWindow.setElevation(5.0f);
                }

                ImageView closeBtn = container.findViewById(R.id.close_button);
                ImageView gallery_image = container.findViewById(R.id.gallery_button);
                ImageView audio_button = container.findViewById(R.id.audio_button);
                ImageView document_button = container.findViewById(R.id.document_button);
                ImageView video_button = container.findViewById(R.id.video_button);
                ImageView camera_button = container.findViewById(R.id.camera_button);
                ImageView location_button = container.findViewById(R.id.location_button);

                gallery_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each media button needs read-storage permission. Without it permission
                        // is requested instead, and in both cases the popup is dismissed.
                        if (ContextCompat.checkSelfPermission(GroupChatActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                PackageManager.PERMISSION_GRANTED) {
                            // file_type is stored after the picker is launched; sendGroupFile
                            // sends it later as "upload_filetype".
                            callFileSellectory("image/*", "Select image", SELECT_GALLERY_1);
                            file_type = "image";
                        } else {
                            setReadStoragePermission();
                        }

                        mPopupWindow.dismiss();
                    }
                });

                audio_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ContextCompat.checkSelfPermission(GroupChatActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                PackageManager.PERMISSION_GRANTED) {
                            callFileSellectory("audio/*", "Select audio", SELECT_AUDIO_1);
                            file_type = "audio";
                        } else {
                            setReadStoragePermission();
                        }

                        mPopupWindow.dismiss();
                    }
                });
                video_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ContextCompat.checkSelfPermission(GroupChatActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                PackageManager.PERMISSION_GRANTED) {
                            callFileSellectory("video/*", "Select video", SELECT_VIDEO_1);
                            file_type = "video";
                        } else {
                            setReadStoragePermission();
                        }

                        mPopupWindow.dismiss();
                    }
                });
                document_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ContextCompat.checkSelfPermission(GroupChatActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                PackageManager.PERMISSION_GRANTED) {
                            callFileSellectory("application/*", "Select document", SELECT_DOCUMENT_1);
                            file_type = "document";
                        } else {
                            setReadStoragePermission();
                        }

                        mPopupWindow.dismiss();
                    }
                });
                camera_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera needs both CAMERA and read-storage permission. The camera
                        // permission is checked first, so a missing camera grant is requested even
                        // when storage is also missing.
                        if (ContextCompat.checkSelfPermission(GroupChatActivity.this, Manifest.permission.CAMERA) ==
                                PackageManager.PERMISSION_GRANTED) {
                            if (ContextCompat.checkSelfPermission(GroupChatActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED) {
                                callCamera();
                                file_type = "image";
                            } else {
                                setReadStoragePermission();
                            }
                        } else {
                            setCameraPermission();
                        }
                        mPopupWindow.dismiss();
                    }
                });
                location_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The location picker result comes back as MAP_BUTTON_REQUEST_CODE, so the
                        // button is re-enabled here rather than in onActivityResult.
                        callLocation();
                        attachmentBtn.setEnabled(true);
                        mPopupWindow.dismiss();
                    }
                });
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        attachmentBtn.setEnabled(true);
                        mPopupWindow.dismiss();
                    }
                });
                // Shown at the bottom of the chat layout, lifted 100 pixels.
                mPopupWindow.showAtLocation(relativeLayout, Gravity.BOTTOM, 0, 100);
            }
        });

        // One receiver handles all eight actions registered in onResume. It checks each action in
        // turn, and most branches ignore intents that belong to another group.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every delivered broadcast, whatever its action, resets this group's new-message
                // count to 0 inside one db.open()/db.close() pair.
                db.open();
                db.updateNewCount(GroupRecipientID,0);
                if (intent.getAction().equals("incomingMessageGroup")) {
                    if (intent.getStringExtra("groupID").equals(GroupRecipientID)) {
                        hasFile = intent.getStringExtra("hasfile").equals("1");
                        // Messages sent by this user are skipped because sendGroupMessages or
                        // sendGroupFile already added them under a temporary id.
                        if (!intent.getStringExtra("sender").equals(senderID)) {
                            try {
                                // The per-message key is the first 6 characters of the sender id
                                // plus time_key, and the IV is the first 6 characters of the group
                                // id plus time_key. For example sender "abcdef99", group
                                // "ghijkl77" and time_key "123" give key "abcdef123" and IV
                                // "ghijkl123".
                                AESHelper aes = new AESHelper(StringUtils.substring(intent.getStringExtra("sender"), 0, 6) + intent.getStringExtra("time_key"), StringUtils.substring(GroupRecipientID, 0, 6) + intent.getStringExtra("time_key"));
                                model = new GroupChatModel(intent.getStringExtra("messageID"),
                                        aes.decryptAES(intent.getStringExtra("message")),
                                        WordUtils.capitalizeFully(intent.getStringExtra("senderName")),
                                        intent.getStringExtra("sender"),
                                        intent.getStringExtra("fileName"),
                                        intent.getStringExtra("filePath"),
                                        intent.getStringExtra("timestamp"),
                                        false,
                                        hasFile,
                                        GroupRecipientID,
                                        intent.getStringExtra("filePath"),
                                        intent.getStringExtra("isReply"),
                                        intent.getStringExtra("replyId"),
                                        intent.getStringExtra("isForward"),
                                        intent.getStringExtra("forwardFrom"),
                                        intent.getStringExtra("forwardName"),
                                        intent.getStringExtra("ismap"),
                                        intent.getStringExtra("latitude"),
                                        intent.getStringExtra("longitude"),
                                        false);
                                // Unread rows are cleared with the server before the new model is
                                // added. If decryption throws, the message is dropped from the
                                // screen, although the list is still refreshed below.
                                setClearUnread();
                                list.add(model);
                            } catch (Exception e) {

                            }
                        }
                        updateListItem();
                    }
                }

                // Downloads change nothing in the list, so a redraw lets the adapter show the
                // finished file.
                if (intent.getAction().equals("download_has_finish")) {
                    chatAdapter.notifyDataSetChanged();
                }
                if (intent.getAction().equals("upload_has_finish")) {
                    try {
                        // A missing success extra counts as success. On success the temporary UUID
                        // row takes the server id sent as "message_id_result_upload".
                        if (intent.getBooleanExtra("upload_has_finish_with_success", true)) {
                            for (GroupChatModel gm : list) {
                                if (gm.getMessageID().equals(intent.getStringExtra("message_id_tmp_result_upload"))) {
                                    gm.setMessageID(intent.getStringExtra("message_id_result_upload"));
                                }
                            }
                        }
                        chatAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
                // Shows the reply banner and arms isReply and replyId only when the broadcast
                // names this group.
                if (intent.getAction().equals("file_reply")) {
                    try {
                        if(intent.getStringExtra("file_reply_recipient").equals(GroupRecipientID)){
                            containerReply.setVisibility(View.VISIBLE);
                            textMessageReply.setText(intent.getStringExtra("file_reply_text"));
                            isReply = "1";
                            replyId = intent.getStringExtra("file_reply_id");
                        }
                    } catch (Exception e) {
                    }
                }
                if (intent.getAction().equals("incomingMessageGroupDelete")) {
                    try {
                        // Removes by exact id through the iterator, which avoids concurrent
                        // modification while scanning list.
                        if (intent.getStringExtra("groupId").equals(GroupRecipientID)) {
                            Iterator<GroupChatModel> iterator = list.iterator();
                            while (iterator.hasNext()) {
                                GroupChatModel chatModel = iterator.next();
                                if (chatModel.getMessageID().equals(intent.getStringExtra("messageID"))) {
                                    iterator.remove();
                                }
                            }
                        }
                        chatAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
                // Sent after SendTextService delivers a text. The temporary UUID is replaced so
                // later edits, deletes and read updates match the server id.
                if (intent.getAction().equals("send_text_broadcast")) {
                    if (intent.getStringExtra("id_sendtext_broadcast").equals(GroupRecipientID)) {
                        for (GroupChatModel pm : list) {
                            if (pm.getMessageID().equals(intent.getStringExtra("message_tmp_id_sendtext_braodcast"))) {
                                pm.setMessageID(intent.getStringExtra("message_id_sendtext_braodcast"));
                            }
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                }
                if (intent.getAction().equals("incomingMessageGroupEdit")) {
                    try {
                        if (intent.getStringExtra("groupId").equals(GroupRecipientID)) {
                            for (GroupChatModel cm : list) {
                                // Matching uses contains on the lowercased local id, not equality,
                                // so the incoming id only has to appear inside the stored one.
                                if (cm.getMessageID().toLowerCase().contains(intent.getStringExtra("messageID"))) {
                                    // Edits by this user are skipped because editedMessage already
                                    // applied them from its own server response.
                                    if (!intent.getStringExtra("sender").equals(senderID)) {
                                        AESHelper aesHelper = new AESHelper(StringUtils.substring(intent.getStringExtra("sender"), 0, 6) + intent.getStringExtra("timeKey"), StringUtils.substring(GroupRecipientID, 0, 6) + intent.getStringExtra("timeKey"));
                                        cm.setTextMessage(aesHelper.decryptAES(intent.getStringExtra("message")));
                                    }
                                }
                            }
                        }
                        chatAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
                // Read status lives in the database, so a redraw is enough once the broadcast
                // names this group.
                if(intent.getAction().equals("group_read_status")){
                    try{
                        if(intent.getStringExtra("recipient").equals(GroupRecipientID)){
                            chatAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                }
                db.close();
            }
        };

        // Taps and long presses are handled here rather than in the adapter, and both read the
        // row's read status from the database first.
        recyclerView.addOnItemTouchListener( new RecyclerItemClickListener(this, recyclerView,new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        String messageId = new String(list.get(position).getMessageID());
                        db.open();
                        // statusRead drives every branch: -1 gets the resend or delete dialog, 0
                        // does nothing, and values above 0 allow the context menu, file access or
                        // selection.
                        int statusRead = db.getStatusReadGroup(messageId);

                        // In selection mode a tap toggles the row when the status is at least 1.
                        // With a file record, it toggles only when isFileFinish is not 1; date
                        // header rows are never toggled.
                        if (actionMode != null) {
                            Cursor cFileUpload = db.getFileRecordGroup(list.get(position).getMessageID());
                            if (statusRead >= 1) {
                                if (cFileUpload != null && cFileUpload.getCount() > 0) {
                                    if (cFileUpload.getInt(cFileUpload.getColumnIndex("isFileFinish")) != 1) {
                                        onListItemSelect(position);
                                    }
                                } else {
                                    if(list.get(position).isDateHeader()){
                                    }else{
                                        onListItemSelect(position);
                                    }
                                }
                            }
                            cFileUpload.close();
                        } else {
                            // A failed send (-1) offers Resend, which re-queues the stored row,
                            // and Delete, which removes it locally and sets its delete status
                            // without any server request.
                            if (statusRead == -1){
                                final List<String> actionList = new ArrayList<>();
                                actionList.add("Resend message");
                                actionList.add("Delete message");
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(GroupChatActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, actionList);
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(GroupChatActivity.this);
                                builder1.setTitle("Option");
                                builder1.setAdapter(adapter, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (actionList.get(which)) {
                                            case "Resend message":
                                                // Reads hasFile from the tapped row so
                                                // resendFailMessage picks UploadService or
                                                // SendTextService.
                                                boolean hasfile = list.get(position).isHasFile();
                                                resendFailMessage(messageId, hasfile);
                                                break;
                                            case "Delete message":
                                                Iterator<GroupChatModel> iterator = list.iterator();
                                                while (iterator.hasNext()) {
                                                    GroupChatModel chatModel = iterator.next();
                                                    if (chatModel.getMessageID().equals(messageId)) {
                                                        iterator.remove();
                                                    }
                                                    db.updateGroupChatDeleteStatusByMessageId(messageId,1);
                                                }
                                                chatAdapter.notifyDataSetChanged();
                                                break;
                                        }

                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alertDialog = builder1.create();
                                alertDialog.show();
                            }else if(statusRead == 0){
                            }else{
                                // Plain delivered text that is not a map opens the Edit and Reply
                                // context menu; delivered file rows only prompt for read-storage
                                // permission when it is missing.
                                if(!list.get(position).isHasFile() && list.get(position).getIsMap().equals("0") && statusRead > 0 ){
                                    recyclerView.showContextMenuForChild(view);

                                }else if(list.get(position).isHasFile() && statusRead > 0){
                                    if(ContextCompat.checkSelfPermission(GroupChatActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                                            PackageManager.PERMISSION_GRANTED){
                                        setReadStoragePermission();
                                    }
                                }

                            }
                        }
                        db.close();
                    }catch (SQLiteException s){
                        db.close();
                    }
                    catch (Exception e){
                        db.close();
                    }

                }

                // A long press starts selection under the same rule as a tap in selection mode:
                // delivered rows, no finished-flag file record, and no date header rows.
                @Override
                public void onItemLongClick(int position) {
                    try {
                        db.open();
                        String messageId = new String(list.get(position).getMessageID());
                        Cursor cFileUpload = db.getFileRecordGroup(list.get(position).getMessageID());
                        int statusRead = db.getStatusReadGroup(messageId);

                        if (cFileUpload != null && cFileUpload.getCount() > 0 && statusRead > 0) {
                            if (cFileUpload.getInt(cFileUpload.getColumnIndex("isFileFinish")) != 1) {
                                onListItemSelect(position);
                            }
                        } else {
                            if (list.get(position).isDateHeader()) {
                            } else {
                                if (statusRead > 0) {
                                    onListItemSelect(position);
                                }
                            }
                        }
                        cFileUpload.close();
                        db.close();
                    }catch (Exception e){
                        db.close();
                    }
                }

            })
        );

        // Cancels a pending reply: the flags go back to "0" and the banner is hidden.
        closeReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isReply = "0";
                replyId = "0";
                textMessageReply.setText("");
                containerReply.setVisibility(View.GONE);
            }
        });

        // The first load runs only from onCreate: local rows if any exist, otherwise the server
        // fetch.
        getGroupMessages();
    }

    /**
     * super is not called, so Back always opens MainActivity with CLEAR_TOP instead of returning
     * to whatever screen came before.
     */
    @Override
    public void onBackPressed() {
        Intent toMain = new Intent(GroupChatActivity.this,MainActivity.class);
        toMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(toMain);
    }

    @Override
    protected void onStart() {
        super.onStart();
        attachmentBtn.setEnabled(true);
        try {
            db.open();
            db.updateNewCount(GroupRecipientID,0);
            db.close();
        }catch (Exception w){

        }
        setClearUnread();
        profilePic.setImageUrl(Url.urlGetGroupPicProfile+GroupRecipientID,imageLoader);
        titleName.setText(WordUtils.capitalizeFully(groupName));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is registered under eight separate filters and then removed by a
        // single unregister call in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("incomingMessageGroup"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("incomingMessageGroupDelete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("incomingMessageGroupEdit"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("download_has_finish"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("upload_has_finish"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("file_reply"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("send_text_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("group_read_status"));

        // Clears notifications while the conversation is in front.
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Broadcasts sent while the screen is paused are not delivered to this receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * The search action view reports submit and close to this activity; the search icon click also
     * lands in onClick.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_chat_info, menu);
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_to_search_group_chat));
        search.setOnQueryTextListener(this);
        search.setOnCloseListener(this);
        search.setOnSearchClickListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Leaving the group is the only item handled here; every other item goes to super.
        if (id == R.id.action_out_member_group) {
            leaveGroup();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Inflates the Edit and Reply items under an "Option" title; the chosen row is read back
        // from menu info in onContextItemSelected.
        super.onCreateContextMenu(menu, v, menuInfo);
        this.getMenuInflater().inflate(R.menu.chat_context_menu, menu);

        final int position = ((ContextMenuRecyclerView.RecyclerViewContextMenuInfo) menuInfo).position;

        menu.setHeaderTitle("Option");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int itemClicked_id = item.getItemId();
        final ContextMenuRecyclerView.RecyclerViewContextMenuInfo info = (ContextMenuRecyclerView.RecyclerViewContextMenuInfo)item.getMenuInfo();
        if(itemClicked_id == R.id.action_set_edit_chat){
            // Editing is allowed only for this user's messages that were not forwarded. The
            // forwarded check runs before the file check, so a forwarded file message shows the
            // forwarded toast.
            if (list.get(info.position).isFromMe() && !list.get(info.position).getIsForward().equals("1")) {
                editedMessageId = list.get(info.position).getMessageID();

                // Arms edit mode and preloads the text; the next send routes to editedMessage with
                // this id.
                isEdit = true;
                message.setText(list.get(info.position).getTextMessage());
            } else if (list.get(info.position).getIsForward().equals("1")){
                Toast.makeText(this,"This message was forwarded, it can't be edited",Toast.LENGTH_LONG).show();
            }else if(list.get(info.position).isHasFile()){
                Toast.makeText(this,"This message has a file, it can't be edited",Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(this,"This message isn't your,it can't be edited.",Toast.LENGTH_LONG).show();
            }

            return true;
        }else if(itemClicked_id == R.id.action_set_reply_chat){
            // Shows the quoted text and arms the reply, which sendGroupMessages attaches to the
            // next text.
            containerReply.setVisibility(View.VISIBLE);
            textMessageReply.setText(list.get(info.position).getTextMessage());
            isReply = "1";
            replyId = list.get(info.position).getMessageID();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-enables the attachment button for any result, including a cancelled one, but only
        // RESULT_OK results are processed.
        attachmentBtn.setEnabled(true);
        if (resultCode == RESULT_OK) {
            switch(requestCode){
                // The camera result is handled the same way with or without returned data. The
                // file path comes from ImageCaptureUri below API 23 and from the filePath saved in
                // callCamera otherwise.
                case SELECT_CAMERA:
                    if (data != null && data.getData() != null) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            file = new File(ImageCaptureUri.getPath());
                        } else {
                            file = new File(filePath);
                        }

                        if (file.exists() && !file.isDirectory()) {
                            // The limit passed is 200000000, which the toast reports as 200 MB;
                            // larger files are refused and are not stored.
                            boolean isValidForUpload = fileSizeHelper.fileSizeChecker(file, 200000000);
                            if (isValidForUpload) {
                                sendGroupFile(file.getName(), file, fileMIME);
                            } else {
                                Toast.makeText(this, "Cannot send_mark file, file must less than 200 MB", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        try {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                file = new File(ImageCaptureUri.getPath());
                            } else {
                                file = new File(filePath);
                            }

                            if (file.exists() && !file.isDirectory()) {
                                boolean isValidForUpload = fileSizeHelper.fileSizeChecker(file, 200000000);
                                if (isValidForUpload) {
                                    sendGroupFile(file.getName(), file, fileMIME);
                                } else {
                                    Toast.makeText(this, "Cannot send_mark file, file must less than 200 MB", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case SELECT_GALLERY_1:
                    if (data != null && data.getData() != null) {
                        try {
                            Uri uri = data.getData();
                            // Gallery images are compressed into a fresh folder from generateFile,
                            // and the compressed copy is what gets uploaded.
                            filePath = SiliCompressor.with(this).compress(uri.getPath(),generateFile());
                            file = new File(filePath);

                            if (file.exists() && !file.isDirectory()) {
                                boolean isValidForUpload = fileSizeHelper.fileSizeChecker(file, 200000000);
                                if (isValidForUpload) {
                                    sendGroupFile(file.getName(), file, fileMIME);
                                } else {
                                    Toast.makeText(this, "Cannot send_mark file, file must less than 200 MB", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                        }

                    }

                    break;
                case SELECT_AUDIO_1:
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();

                        try {
                            // Audio, video and document results from the chooser are turned into a
                            // File from the URI path directly; if that path does not exist, the
                            // "external sd card" toast appears.
                            file = new File(uri.getPath());
                            if (file.exists() && !file.isDirectory()) {
                                boolean isValidForUpload = fileSizeHelper.fileSizeChecker(file, 200000000);
                                if (isValidForUpload) {
                                    sendGroupFile(file.getName(), file, fileMIME);
                                } else {
                                    Toast.makeText(this, "Cannot send_mark file, file must less than 200 MB", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                        }
                    }

                    break;
                case SELECT_VIDEO_1:
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();


                        try {
                            file = new File(uri.getPath());
                            if (file.exists() && !file.isDirectory()) {
                                boolean isValidForUpload = fileSizeHelper.fileSizeChecker(file, 200000000);
                                if (isValidForUpload) {
                                    sendGroupFile(file.getName(), file, fileMIME);
                                } else {
                                    Toast.makeText(this, "Cannot send_mark file, file must less than 200 MB", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                        }

                    }

                    break;
                case SELECT_DOCUMENT_1:
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();

                        try {
                            file = new File(uri.getPath());
                            if (file.exists() && !file.isDirectory()) {
                                boolean isValidForUpload = fileSizeHelper.fileSizeChecker(file, 200000000);
                                if (isValidForUpload) {
                                    sendGroupFile(file.getName(), file, fileMIME);
                                } else {
                                    Toast.makeText(this, "Cannot send_mark file, file must less than 200 MB", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                        }

                    }

                    break;
                // photo picker result
                case FilePickerConst.REQUEST_CODE_PHOTO:
                    if (resultCode == RESULT_OK && data != null) {
                        ArrayList<String> photoPaths = new ArrayList<>();
                        photoPaths.addAll(data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA));
                        try {
                            for (String photo: photoPaths) {
                                file = new File(photo);
                                if (file.exists() && !file.isDirectory()) {
                                    boolean isValidForUpload = fileSizeHelper.fileSizeChecker(file, 200000000);
                                    if (isValidForUpload) {
                                        sendGroupFile(file.getName(), file, fileMIME);
                                    } else {
                                        Toast.makeText(this, "Cannot send_mark "+file.getName()+", file must less than 200 MB", Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    Toast.makeText(this, "Cannot get "+file.getName()+" from external sd card", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(this, "Cannot get file from external sd card", Toast.LENGTH_LONG).show();
                        }

                    }
                    break;
                // document picker result
                case FilePickerConst.REQUEST_CODE_DOC:
                    if (resultCode == RESULT_OK && data != null) {

                        ArrayList<String> docPaths = new ArrayList<>();
                        docPaths.addAll(data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS));

                        try {
                            for (String docPath: docPaths) {
                                file = new File(docPath);
                                if (file.exists() && !file.isDirectory()) {
                                    boolean isValidForUpload = fileSizeHelper.fileSizeChecker(file, 200000000);
                                    if (isValidForUpload) {
                                        sendGroupFile(file.getName(), file, fileMIME);
                                    } else {
                                        Toast.makeText(this, "Cannot send_mark file, file must less than 200 MB", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, "Cannot get "+file.getName()+" from external sd card", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(this, "Cannot get "+file.getName()+" from external sd card", Toast.LENGTH_LONG).show();
                        }

                    }
                    break;
                case MAP_BUTTON_REQUEST_CODE:
                    // Coordinates default to 0.0 when the picker omits them; the message text is
                    // the address and zipcode joined with no separator, so "X" and "Y" become
                    // "XY".
                    double latitude = data.getDoubleExtra("latitude", 0.0);
                    double longitude = data.getDoubleExtra("longitude", 0.0);
                    String address = data.getStringExtra("location_address");
                    String postalCode = data.getStringExtra("zipcode");

                    // isMap "1" tags the local row and the service extras as a location message;
                    // sendGroupMessages puts it back to "0" afterwards.
                    isMap = "1";

                    try{
                        this.latitude = String.valueOf(latitude);
                        this.longitude = String.valueOf(longitude);
                        sendGroupMessages(address+postalCode);
                    }catch (NullPointerException e){
                        Toast.makeText(this,"Cannot get location coordinat",Toast.LENGTH_LONG).show();
                    }catch (Exception e){
                        Toast.makeText(this,"Cannot get location coordinat",Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the helper created most recently receives the result, because each permission
        // request replaces this field.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    private void setCoarsePermission() {
        // Reads the cell values once coarse location is granted; denial leaves them as "" and only
        // logs.
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},ASSES_COARSE_LOCATION);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                phoneInfoHelper = new PhoneInfoHelper(GroupChatActivity.this);
                mnc = phoneInfoHelper.getMnc();
                mcc = phoneInfoHelper.getMcc();
                lac = phoneInfoHelper.getLac();
                cid = phoneInfoHelper.getCid();
            }

            @Override
            public void onPermissionDeniedBySystem() {

            }

            @Override
            public void onPermissionDenied() {
                Log.d("Permission", "onPermissionDenied() called");
            }
        });
    }
    private void setCameraPermission() {
        // Re-enables the attachment button because the popup closes without starting a picker. The
        // grant callbacks do nothing, so the user taps the option again after granting.
        attachmentBtn.setEnabled(true);
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.CAMERA},ASSES_CAMERA);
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

    private void setReadStoragePermission() {
        // Same pattern as the camera request: the button is re-enabled and nothing is launched
        // automatically after a grant.
        attachmentBtn.setEnabled(true);
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},READ_STORAGE);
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

    private void callCamera() {
        // The photo is written to a folder named by the current second, for example
        // ".../FileUpload/<14-digit stamp>/IMAGE<same stamp>.jpg", so two shots in the same second
        // share a path.
        Intent intentCameraActivity = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String fullPath = Environment.getExternalStorageDirectory().toString();
        long dateTimeInMilis = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date dateStamp = new Date(dateTimeInMilis);
        String newPath = "/OSmesseger/Media/App/Images/FileUpload/";
        File folder = new File(fullPath + newPath + dateFormat.format(dateStamp) + "/");
        folder.mkdirs();

        String file_new_name = "IMAGE" + dateFormat.format(dateStamp) + ".jpg";
        File photo = new File(folder, file_new_name);

        // file and filePath are set before launch because the camera returns no path;
        // onActivityResult reads filePath back on API 23 and above.
        file = photo;
        filePath = file.getAbsolutePath();

        // From API 23 the URI comes from the FileProvider named by R.string.profidence; older
        // versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ImageCaptureUri = FileProvider.getUriForFile(
                    mContext,
                    mContext.getResources().getString(R.string.profidence),
                    photo);
        } else {
            ImageCaptureUri = Uri.fromFile(photo);
        }

        fileMIME = "image/*";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Adds a persistable-URI flag from KitKat on before passing the output URI to the
                // camera.
                intentCameraActivity.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            }
            intentCameraActivity.putExtra(MediaStore.EXTRA_OUTPUT, ImageCaptureUri);
            intentCameraActivity.putExtra("return-data", true);
            startActivityForResult(intentCameraActivity, SELECT_CAMERA);
        } catch (Exception e) {
        }
    }

    private void callFileSellectory(String type, String title,int requestCode) {
        // Below KitKat a system chooser is used with the given request code, and fileMIME is left
        // unchanged. From KitKat on the library picker is used and answers with FilePickerConst
        // codes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType(type);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, title), requestCode);
        } else {
            fileMIME = type;
            // Images and videos both go through pickPhoto, with only the matching picker enabled;
            // both allow up to 5 items.
            if (type.equals("image/*")) {
                FilePickerBuilder.getInstance()
                        .setMaxCount(5)
                        .setSelectedFiles(DocumentPaths)
                        .setActivityTheme(R.style.AppTheme)
                        .enableVideoPicker(false)
                        .enableCameraSupport(false)
                        .enableImagePicker(true)
                        .pickPhoto(this);
            } else if (type.equals("video/*")) {
                FilePickerBuilder.getInstance()
                        .setMaxCount(5)
                        .setSelectedFiles(DocumentPaths)
                        .setActivityTheme(R.style.AppTheme)
                        .enableVideoPicker(true)
                        .enableCameraSupport(false)
                        .enableImagePicker(false)
                        .pickPhoto(this);
            } else if (type.equals("audio/*")) {
                // Audio uses the file picker limited to the listed extensions, with document
                // support turned off.
                FilePickerBuilder.getInstance()
                        .setMaxCount(5)
                        .setSelectedFiles(DocumentPaths)
                        .setActivityTheme(R.style.AppTheme)
                        .enableDocSupport(false)
                        .addFileSupport("Audio", new String[]{".wma", ".alac", ".mp3", ".m4a", ".acc", ".ogg", ".flac", ".aiff", ".wav"})
                        .pickFile(this);
            } else {
                // Any other type opens the document picker.
                FilePickerBuilder.getInstance()
                        .setMaxCount(5)
                        .setSelectedFiles(DocumentPaths)
                        .setActivityTheme(R.style.AppTheme)
                        .enableDocSupport(true)
                        .pickFile(this);
            }
        }
    }

    private void callLocation() {
        // When both coordinates are still "0.0", fixed default coordinates are put into the fields
        // before the picker opens.
        if(latitude.equals("0.0") && longitude.equals("0.0")){
            latitude = "-6.1753924";
            longitude = "106.8271743";
        }

        Intent intent = new LocationPickerActivity.Builder()
                .withLocation(Double.valueOf(latitude), Double.valueOf(longitude))
                .withGeolocApiKey("<YOUR_GEOLOC_API_KEY>")
                .withSearchZone("id_ID")
                .build(getApplicationContext());
        startActivityForResult(intent, MAP_BUTTON_REQUEST_CODE);
    }

    /**
     * Rebuilds list from local rows. The server is asked only when the local cursor has no rows,
     * and the server callback calls back here after storing results.
     */
    private void getGroupMessages(){
        try{
            db.open();
            Cursor cursor = db.getGroupChat(GroupRecipientID);

            if(cursor != null && cursor.getCount() == 0){
                getGroupMessageFromServer();
            }else{
                // Clearing first makes a reload after a server fetch replace the list rather than
                // append to it.
                list.clear();
                while (cursor.moveToNext()){
                    // With a single stored row, a header is added unconditionally and isHeader's
                    // result is discarded here.
                    if(cursor.getCount() == 1){
                        model = new GroupChatModel(
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                cursor.getString(cursor.getColumnIndex("createdAt")),
                                false,
                                false,
                                GroupRecipientID,
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                true);
                        list.add(model);
                        dateHeaderHelper.isHeader(cursor.getString(cursor.getColumnIndex("createdAt")));
                    }else{
                        // With several rows, a header is inserted only when DateHeaderHelper
                        // reports this createdAt as needing one.
                        if(dateHeaderHelper.isHeader(cursor.getString(cursor.getColumnIndex("createdAt")))){
                            model = new GroupChatModel(
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    cursor.getString(cursor.getColumnIndex("createdAt")),
                                    false,
                                    false,
                                    GroupRecipientID,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    true);
                            list.add(model);
                        }
                    }

                    // A row counts as this user's when its sender equals the session "user_id".
                    boolean isFromMe = cursor.getString(cursor.getColumnIndex("sender")).equals(dataSession.get("user_id"));

                    boolean isFile = cursor.getInt(cursor.getColumnIndex("hasFile")) == 1;

                    // Same key scheme as incoming broadcasts: sender prefix plus timeKey as the
                    // key, group prefix plus timeKey as the IV.
                    AESHelper aesHelper = new AESHelper(StringUtils.substring(cursor.getString(cursor.getColumnIndex("sender")),0,6)+cursor.getString(cursor.getColumnIndex("timeKey")),StringUtils.substring(GroupRecipientID,0,6)+cursor.getString(cursor.getColumnIndex("timeKey")));
                    String textMessage;
                    // This user's rows with sendStatus below 1 still hold the text encrypted with
                    // the group cipher by sendGroupMessages, so they are decrypted with aes rather
                    // than the per-message helper.
                    if (isFromMe && cursor.getInt(cursor.getColumnIndex("sendStatus"))<1){
                        textMessage = aes.decryptAES(cursor.getString(cursor.getColumnIndex("textMessage"))).trim();
                    }else{
                        textMessage = aesHelper.decryptAES(cursor.getString(cursor.getColumnIndex("textMessage"))).trim();
                    }
                    model = new GroupChatModel(
                            cursor.getString(cursor.getColumnIndex("messageID")),
                            textMessage,
                            WordUtils.capitalizeFully(cursor.getString(cursor.getColumnIndex("senderName"))),
                            cursor.getString(cursor.getColumnIndex("sender")),
                            cursor.getString(cursor.getColumnIndex("fileName")),
                            cursor.getString(cursor.getColumnIndex("fileUrl")),
                            cursor.getString(cursor.getColumnIndex("createdAt")),
                            isFromMe,isFile,
                            GroupRecipientID,
                            cursor.getString(cursor.getColumnIndex("serverFilePath")),
                            String.valueOf(cursor.getInt(cursor.getColumnIndex("isReply"))),
                            cursor.getString(cursor.getColumnIndex("replyID")),
                            String.valueOf(cursor.getInt(cursor.getColumnIndex("isForward"))),
                            cursor.getString(cursor.getColumnIndex("forwardFrom")),
                            cursor.getString(cursor.getColumnIndex("forwardName")),
                            String.valueOf(cursor.getInt(cursor.getColumnIndex("isMap"))),
                            cursor.getString(cursor.getColumnIndex("latitude")),
                            cursor.getString(cursor.getColumnIndex("longitude")),
                            false);
                    list.add(model);
                }
                // The loading and retry views are hidden only when rows were found; an empty local
                // cursor leaves them to the server callbacks.
                groupLoading.setVisibility(View.GONE);
                groupRetry.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                updateListItem();
            }
            cursor.close();
            db.close();
        }catch (SQLiteException sqLiteException){
            groupLoading.setVisibility(View.GONE);
            groupRetry.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            db.close();
        }catch (Exception e){
            groupLoading.setVisibility(View.GONE);
            groupRetry.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            db.close();
        }

    }
    private void getGroupMessageFromServer(){
        // Shows the loading view and hides the recycler until the request finishes.
        recyclerView.setVisibility(View.GONE);
        groupRetry.setVisibility(View.GONE);
        groupLoading.setVisibility(View.VISIBLE);
        StringRequest sendRequest = new StringRequest(Request.Method.POST, Url.getGroupMessages, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    db.open();
                    JSONObject jsonObject = new JSONObject(response);
                    // The "error" value is read but not checked; a missing key throws
                    // JSONException and shows the retry view.
                    jsonObject.getString("error");
                    JSONArray jGroupMessages = jsonObject.getJSONArray("groupMessage");
                    // An empty array leaves list untouched and just shows the recycler.
                    if (jGroupMessages.length() != 0) {
                        list.clear();
                        for (int i = 0; i < jGroupMessages.length(); i++) {
                            JSONObject obj = jGroupMessages.getJSONObject(i);
                            // Each server message is stored with Url.baseUrl prefixed to fileUrl.
                            // The coordinates are passed longitude first, then latitude, matching
                            // the order used by sendGroupMessages. A non-numeric flag makes
                            // Integer.valueOf throw, which shows the retry view.
                            db.setGroupMessage(obj.getString("fromUserId"),
                                    obj.getString("fromUserFullname"),
                                    GroupRecipientID,
                                    obj.getString("memberMessageId"),
                                    obj.getString("message"),
                                    obj.getString("timeKey"),
                                    Integer.valueOf(obj.getString("containtFile")),
                                    obj.getString("fileName"),
                                    "",
                                    obj.getString("filePath"),
                                    Url.baseUrl+obj.getString("fileUrl"),
                                    "",
                                    0,
                                    Integer.valueOf(obj.getString("is_reply")),
                                    obj.getString("reply"),
                                    Integer.valueOf(obj.getString("is_forward")),
                                    obj.getString("forward"),
                                    obj.getString("forward_name"),
                                    Integer.valueOf(obj.getString("is_map")),
                                    obj.getString("map_longitude"),
                                    obj.getString("map_latitude"),
                                    Integer.valueOf(obj.getString("is_burn")),
                                    obj.getString("burn"),
                                    Integer.valueOf(obj.getString("readMessage")),
                                    obj.getString("readTime"),
                                    obj.getString("date"),
                                    0);
                        }
                        // After storing, the local load runs again and now finds rows, so it
                        // builds the list instead of fetching once more.
                        getGroupMessages();
                    }
                } catch (JSONException j) {
                    groupLoading.setVisibility(View.GONE);
                    groupRetry.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    db.close();
                    return;
                }catch (Exception e){
                    groupLoading.setVisibility(View.GONE);
                    groupRetry.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    db.close();
                    return;
                }
                db.close();
                groupLoading.setVisibility(View.GONE);
                groupRetry.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Network failure swaps the loader for the retry button.
                groupLoading.setVisibility(View.GONE);
                groupRetry.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                db.close();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posts the group id, the client id and the session access token.
                Map<String, String> map = new HashMap<>();

                map.put("groupId",GroupRecipientID);
                map.put("clientId","YOUR_CLIENT_ID");
                map.put("accessToken",dataSession.get("access_token"));
                return map;
            }
        };
        AppController.getInstance().addToRequestQueue(sendRequest);
    }
    private void editedMessage(final String MessageId,final String messageText){
        // Clearing the input also resets isEdit and editedMessageId through the TextWatcher; the
        // request still uses the captured MessageId parameter.
        message.setText("");
        StringRequest sendRequest = new StringRequest(Request.Method.POST, Url.editGroupMessage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String error = jsonObject.getString("error");
                    // Only the string "false" in "error" counts as success; anything else shows
                    // the timeout toast.
                    boolean status = error.equals("false");
                    if (status) {
                        for (GroupChatModel cm : list) {
                            // The server's messageId is matched with contains against each
                            // lowercased local id, and only this user's rows are updated.
                            if (cm.getMessageID().toLowerCase().contains(jsonObject.getString("messageId"))) {
                                if(cm.isFromMe()){
                                    // The server returns fresh ciphertext and a new timeKey, so
                                    // the text is decrypted with the per-message scheme and both
                                    // values are saved to the local row.
                                    AESHelper aesHelper = new AESHelper(StringUtils.substring(cm.getSenderId(), 0, 6) + jsonObject.getString("timeKey"), StringUtils.substring(GroupRecipientID, 0, 6) + jsonObject.getString("timeKey"));
                                    cm.setTextMessage(aesHelper.decryptAES(jsonObject.getString("message")));
                                    ContentValues cv = new ContentValues();
                                    cv.put("textMessage", jsonObject.getString("message"));
                                    cv.put("timeKey", jsonObject.getString("timeKey"));
                                    db.open();
                                    db.updateGroupChatByMessageId(jsonObject.getString("messageId"), cv);
                                    db.close();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(GroupChatActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                    }
                    chatAdapter.notifyDataSetChanged();
                    // Edit state is cleared after every response, success or failure.
                    isEdit = false;
                    editedMessageId = "";
                } catch (JSONException j) {
                    isEdit = false;
                    editedMessageId = "";
                    Toast.makeText(GroupChatActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                }catch(Exception e){
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                isEdit = false;
                editedMessageId = "";
                Toast.makeText(GroupChatActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("iv", IV);
                map.put("messageId", MessageId);
                map.put("message", messageText);
                map.put("accountId", dataSession.get("user_id"));
                map.put("groupId",GroupRecipientID);
                map.put("clientId","YOUR_CLIENT_ID");
                map.put("accessToken",dataSession.get("access_token"));
                return map;
            }
        };
        // Initial timeout of 0 ms and at most one retry.
        sendRequest.setRetryPolicy(new DefaultRetryPolicy(0,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(sendRequest);

    }
    private void sendGroupMessages(String content) {
        try{
            // Clearing the input here also ends any edit state through the TextWatcher.
            message.setText("");
            // A random UUID serves as the temporary id until the "send_text_broadcast" receiver
            // swaps in the server id.
            String tempMid = String.valueOf(UUID.randomUUID());
            long dateTimeInMilis = System.currentTimeMillis();
            // This format matches the createdAt values read back in getGroupMessages and passed to
            // DateHeaderHelper.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateStamp = new Date(dateTimeInMilis);

            db.open();
            // Stores the text encrypted with the group cipher and an empty timeKey, so
            // getGroupMessages decrypts it with aes while it is unconfirmed. The reply and map
            // fields are recorded as they are at this moment.
            db.setGroupMessage(senderID,dataSession.get("nama"),GroupRecipientID,tempMid,aes.encryptAES(content),"", 0,"","","","","",0,Integer.valueOf(isReply),replyId,0,"","",Integer.valueOf(isMap),longitude,latitude,0,"",0,"", dateFormat.format(dateStamp),0);

            // Updates or creates this group's chat-list entry with the send time.
            if (db.isChatListExistByRecipientId(GroupRecipientID)) {
                db.updateChatListFromSenderByRecipientId(GroupRecipientID,"",dateFormat.format(dateStamp),0, senderID,"");
            } else {
                db.setChatList("", senderID, GroupRecipientID,titleName.getText().toString(), Url.urlGetGroupPicProfile + GroupRecipientID, 1, "",dateFormat.format(dateStamp),0,senderID,0,0);
            }
            db.close();

            db.close();

            // The service gets the same ciphertext as the local row. The device GPS and the map
            // coordinates go as separate extras.
            Intent send_text_service = new Intent(mContext, SendTextService.class);
            send_text_service.putExtra("is_intent_group_send_text",true);
            send_text_service.putExtra("sendtext_mnc",mnc);
            send_text_service.putExtra("sendtext_mcc",mcc);
            send_text_service.putExtra("sendtext_lac",lac);
            send_text_service.putExtra("sendtext_cid",cid);
            send_text_service.putExtra("sendtext_latitude",dataLocation.get("latitudeGps"));
            send_text_service.putExtra("sendtext_longitude",dataLocation.get("longitudeGps"));
            send_text_service.putExtra("sendtext_messagecontent",aes.encryptAES(content));
            send_text_service.putExtra("sendtext_iv",IV);
            send_text_service.putExtra("sendtext_senderid",senderID);
            send_text_service.putExtra("sendtext_recipientid",GroupRecipientID);
            send_text_service.putExtra("sendtext_tempid",tempMid);
            send_text_service.putExtra("sendtext_isreply",isReply);
            send_text_service.putExtra("sendtext_replyid",replyId);
            send_text_service.putExtra("sendtext_isburn",isBurn);
            send_text_service.putExtra("sendtext_burntime",burnTime);
            send_text_service.putExtra("sendtext_isforward",isForward);
            send_text_service.putExtra("sendtext_forwardfrom",forwardForm);
            send_text_service.putExtra("sendtext_ismap",isMap);
            send_text_service.putExtra("sendtext_longitudemap",longitude);
            send_text_service.putExtra("sendtext_latitudemap",latitude);
            startService(send_text_service);

            // An empty list always gets a header first; otherwise DateHeaderHelper decides from
            // the new timestamp.
            if(list.size()==0){
                model = new GroupChatModel(
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        dateFormat.format(dateStamp),
                        false,
                        false,
                        GroupRecipientID,
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        true);
                list.add(model);
            }else{
                if(dateHeaderHelper.isHeader(dateFormat.format(dateStamp))){
                    model = new GroupChatModel(
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            dateFormat.format(dateStamp),
                            false,
                            false,
                            GroupRecipientID,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            true);
                    list.add(model);
                }
            }

            // The row on screen holds the plaintext and the temporary id, flagged as from this
            // user and without a file.
            model = new GroupChatModel(tempMid, content, dataSession.get("nama"), dataSession.get("user_id"),"", "", dateFormat.format(dateStamp), true, false,GroupRecipientID,"", isReply,replyId,isForward,"","",isMap,latitude,longitude,false);
            list.add(model);

            // Reply state is consumed by this send, and the banner is hidden.
            isReply = "0";
            replyId = "";
            containerReply.setVisibility(View.GONE);

            // Map state is reset and the coordinates go back to the stored GPS values, so only the
            // send that followed a picked location carries it.
            isMap = "0";
            longitude = dataLocation.get("longitudeGps");
            latitude = dataLocation.get("latitudeGps");
            updateListItem();
        }catch (Exception e){

        }
    }

    private void sendGroupFile(final String message,File file,String mimetype){
        // message is the file name, which is encrypted as the row text. Each call makes its own
        // UUID and header check, so a multi-file pick produces one row per file.
        db.open();
        String tempMid = String.valueOf(UUID.randomUUID());
        long dateTimeInMilis = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateStamp = new Date(dateTimeInMilis);

        try {

            Cursor cursor = db.getFileRecordGroup(tempMid);
            // The insert runs only when no file record exists for the new UUID.
            if (cursor != null && cursor.getCount() == 0) {
                db.setGroupMessage(senderID,dataSession.get("nama"),GroupRecipientID,tempMid,aes.encryptAES(message),"", 1,"",file.getAbsolutePath(),"","","",1,Integer.valueOf(isReply),replyId,0,"","",Integer.valueOf(isMap),longitude,latitude,0,"",0,"", dateFormat.format(dateStamp),0);
                if (db.isChatListExistByRecipientId(GroupRecipientID)) {
                    db.updateChatListFromSenderByRecipientId(GroupRecipientID,"",dateFormat.format(dateStamp),0, senderID,"");
                } else {
                    db.setChatList("", senderID, GroupRecipientID, titleName.getText().toString(), Url.urlGetGroupPicProfile + GroupRecipientID, 1,"",dateFormat.format(dateStamp),0,senderID,0,0);
                }
            }
        } catch (Exception e) {

        }

        // UploadService gets the plain file name, the MIME type, file_type and the reply state;
        // burn and forward are always "0".
        Intent intent = new Intent(mContext, UploadService.class);
        intent.putExtra("intent_group_upload", true);
        intent.putExtra("upload_mnc", mnc);
        intent.putExtra("upload_mcc", mcc);
        intent.putExtra("upload_lac", lac);
        intent.putExtra("upload_cid", cid);
        intent.putExtra("upload_filetype", file_type);
        intent.putExtra("upload_filepath", file.getAbsolutePath());
        intent.putExtra("upload_latitude", dataLocation.get("latitudeGps"));
        intent.putExtra("upload_longitude", dataLocation.get("longitudeGps"));
        intent.putExtra("upload_message", message);
        intent.putExtra("upload_mime", mimetype);
        intent.putExtra("upload_iv", IV);
        intent.putExtra("upload_senderid", senderID);
        intent.putExtra("upload_GROUP_id", GroupRecipientID);
        intent.putExtra("upload_temp_id", tempMid);
        intent.putExtra("upload_isreply", isReply);
        intent.putExtra("upload_replyid", replyId);

        intent.putExtra("upload_isburn", isBurn);
        intent.putExtra("upload_burntime", burnTime);
        intent.putExtra("upload_isforward", isForward);
        intent.putExtra("upload_forwardfrom", forwardForm);

        startService(intent);

        // Same header rule as text: always a header for an empty list, otherwise DateHeaderHelper
        // decides.
        if(list.size()==0){
            model = new GroupChatModel(
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    dateFormat.format(dateStamp),
                    false,
                    false,
                    GroupRecipientID,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    true);
            list.add(model);
        }else{
            if(dateHeaderHelper.isHeader(dateFormat.format(dateStamp))){
                model = new GroupChatModel(
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        dateFormat.format(dateStamp),
                        false,
                        false,
                        GroupRecipientID,
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        true);
                list.add(model);
            }
        }

        // The local row shows the file name as its text and the local absolute path, with hasFile
        // true, isReply and isMap "0", and "/upload/groupFiles/" as the server path field.
        model = new GroupChatModel(tempMid,
                file.getName(),
                dataSession.get("nama"),
                dataSession.get("user_id"),
                file.getName(),
                file.getAbsolutePath(),
                dateFormat.format(dateStamp),
                true,
                true,
                GroupRecipientID,
                "/upload/groupFiles/", "0","","0","","","0",latitude,longitude,false);
        list.add(model);

        updateListItem();
        db.close();
    }

    private void deleteGroupMessage(final String messageId, final String sender){
        // Removes the row from list and marks its delete status only after the server answers with
        // "error" equal to "false"; network errors change nothing.
        StringRequest sendRequest = new StringRequest(Request.Method.POST, Url.deleteGroupMessage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    String error = jsonObject.getString("error");
                    boolean status = error.equals("false");

                    if(status) {
                        Iterator<GroupChatModel> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            GroupChatModel chatModel = iterator.next();
                            if(chatModel.getMessageID().equals(messageId)){
                                iterator.remove();
                            }
                            db.open();
                            db.updateGroupChatDeleteStatusByMessageId(jsonObject.getString("messageId"),1);
                            db.close();
                            }

                        chatAdapter.notifyDataSetChanged();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }catch(Exception e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // accountId is the sender passed in, which deleteRows sets to this user's id.
                map.put("messageId",messageId);
                map.put("accountId",sender);
                map.put("groupId",GroupRecipientID);
                map.put("clientId","YOUR_CLIENT_ID");
                map.put("accessToken",dataSession.get("access_token"));
                return map;
            }
        };
        AppController.getInstance().addToRequestQueue(sendRequest);
    }

    private void setClearUnread(){
        try{
            db.open();
            // Collects this user's unread rows for the group and asks the server to clear them in
            // one request.
            Cursor cUnread = db.getUnreadGroupMessage(senderID,GroupRecipientID);

            if (cUnread !=null && cUnread.getCount() != 0){
                String messageID = "";
                while(cUnread.moveToNext()){
                    // Ids are joined with a trailing "|", so rows "a" and "b" become "a|b|".
                    messageID += cUnread.getString(cUnread.getColumnIndex("messageID"))+"|";
                }
                final String finalId = messageID;

                StringRequest sendRequest = new StringRequest(Request.Method.POST, Url.clearUnreadGroup, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String error = jsonObject.getString("error");
                            boolean status = error.equals("false");

                            if (status) {
                                JSONArray jsonArray = jsonObject.getJSONArray("messages");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    ContentValues contentValues = new ContentValues();
                                    // Each id the server returns gets sendStatus 2 locally. The
                                    // database opened above stays open until this response closes
                                    // it.
                                    contentValues.put("sendStatus", 2);
                                    db.updateGroupChatByMessageId(obj.getString("id"),contentValues);
                                }
                            }
                            db.close();
                        }catch (JSONException j) {
                            db.close();
                        } catch (Exception e) {
                            db.close();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        map.put("groupId",GroupRecipientID);
                        map.put("clientId","YOUR_CLIENT_ID");
                        map.put("accessToken",dataSession.get("access_token"));
                        map.put("messageId",finalId);
                        return map;
                    }
                };
                AppController.getInstance().addToRequestQueue(sendRequest);

            }else{
                // With nothing unread, the database is closed at once and no request is made.
                db.close();
            }
            cUnread.close();
        }catch (SQLiteException sqLiteException){
            db.close();
        }catch (Exception e){
            db.close();
        }

    }

    private void resendFailMessage(String messageId,boolean hasFile) {
        try {
            db.open();
            Cursor cursor = db.getGroupMessageById(messageId);
            // Resends from the stored row; file rows go to UploadService and text rows to
            // SendTextService under the same temporary id.
            if (cursor != null && cursor.getCount() > 0) {
                if (hasFile) {
                    File file = new File(cursor.getString(cursor.getColumnIndex("filePath")));
                    if (file.exists()) {
                        Uri getMimeUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            getMimeUri = FileProvider.getUriForFile(mContext, mContext.getResources().getString(R.string.profidence), file);
                        } else {
                            getMimeUri = Uri.fromFile(file);
                        }
                        // The MIME type comes from the file extension via MimeTypeMap, for example
                        // ".jpg" gives image/jpeg.
                        String extension = MimeTypeMap.getFileExtensionFromUrl(getMimeUri.toString());
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

                        Intent resendIntent = new Intent(mContext, UploadService.class);
                        resendIntent.putExtra("intent_group_upload", true);
                        resendIntent.putExtra("upload_mnc", mnc);
                        resendIntent.putExtra("upload_mcc", mcc);
                        resendIntent.putExtra("upload_lac", lac);
                        resendIntent.putExtra("upload_cid", cid);
                        resendIntent.putExtra("upload_filetype", "");
                        resendIntent.putExtra("upload_filepath", file.getAbsolutePath());
                        resendIntent.putExtra("upload_latitude", dataLocation.get("latitudeGps"));
                        resendIntent.putExtra("upload_longitude", dataLocation.get("longitudeGps"));
                        // The stored text was encrypted with aes, so it is decrypted to the plain
                        // file name that UploadService expects.
                        resendIntent.putExtra("upload_message", aes.decryptAES(cursor.getString(cursor.getColumnIndex("textMessage"))));
                        resendIntent.putExtra("upload_mime", mimeType);
                        resendIntent.putExtra("upload_iv", IV);
                        resendIntent.putExtra("upload_senderid", cursor.getString(cursor.getColumnIndex("sender")));
                        resendIntent.putExtra("upload_GROUP_id", cursor.getString(cursor.getColumnIndex("groupId")));
                        resendIntent.putExtra("upload_temp_id", messageId);
                        resendIntent.putExtra("upload_isreply", "0");
                        resendIntent.putExtra("upload_replyid", "0");

                        resendIntent.putExtra("upload_isburn", "0");
                        resendIntent.putExtra("upload_burntime", "");
                        resendIntent.putExtra("upload_isforward", "0");
                        resendIntent.putExtra("upload_forwardfrom", "0");
                        // sendStatus goes to 0 before the service starts, so a second tap finds
                        // status 0 and shows no resend dialog.
                        ContentValues cv = new ContentValues();
                        cv.put("sendStatus",0);
                        db.updateGroupChatByMessageId(messageId,cv);
                        chatAdapter.notifyDataSetChanged();
                        startService(resendIntent);

                    } else {
                        // If the file is gone, the row stays failed and only a toast appears.
                        Toast.makeText(this, "File not exist,cannot resend this message.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent resendIntent = new Intent(mContext, SendTextService.class);

                    resendIntent.putExtra("is_intent_group_send_text", true);
                    resendIntent.putExtra("sendtext_mnc", mnc);
                    resendIntent.putExtra("sendtext_mcc", mcc);
                    resendIntent.putExtra("sendtext_lac", lac);
                    resendIntent.putExtra("sendtext_cid", cid);
                    resendIntent.putExtra("sendtext_latitude", dataLocation.get("latitudeGps"));
                    resendIntent.putExtra("sendtext_longitude", dataLocation.get("longitudeGps"));
                    // Text rows already hold ciphertext made with aes, so it is passed through
                    // unchanged.
                    resendIntent.putExtra("sendtext_messagecontent", cursor.getString(cursor.getColumnIndex("textMessage")));
                    resendIntent.putExtra("sendtext_iv", IV);
                    resendIntent.putExtra("sendtext_senderid", cursor.getString(cursor.getColumnIndex("sender")));
                    resendIntent.putExtra("sendtext_recipientid", cursor.getString(cursor.getColumnIndex("groupId")));
                    resendIntent.putExtra("sendtext_tempid", messageId);
                    // Reply and map fields come from the stored row; burn and forward are always
                    // reset.
                    resendIntent.putExtra("sendtext_isreply", String.valueOf(cursor.getInt(cursor.getColumnIndex("isReply"))));
                    resendIntent.putExtra("sendtext_replyid", cursor.getString(cursor.getColumnIndex("replyID")));
                    resendIntent.putExtra("sendtext_isburn", "0");
                    resendIntent.putExtra("sendtext_burntime", "0");
                    resendIntent.putExtra("sendtext_isforward", "0");
                    resendIntent.putExtra("sendtext_forwardfrom", "");
                    resendIntent.putExtra("sendtext_ismap", String.valueOf(cursor.getInt(cursor.getColumnIndex("isMap"))));
                    resendIntent.putExtra("sendtext_longitudemap", cursor.getString(cursor.getColumnIndex("longitude")));
                    resendIntent.putExtra("sendtext_latitudemap", cursor.getString(cursor.getColumnIndex("latitude")));

                    ContentValues cv = new ContentValues();
                    cv.put("sendStatus",0);
                    db.updateGroupChatByMessageId(messageId,cv);
                    chatAdapter.notifyDataSetChanged();
                    startService(resendIntent);

                }
            }
            db.close();
        }catch (SQLException sqLiteException){
            // Any failure marks the row as failed (-1) again so the resend dialog remains
            // available.
            ContentValues cv = new ContentValues();
            cv.put("sendStatus",-1);
            db.updateGroupChatByMessageId(messageId,cv);
            db.close();
        }catch (Exception e){
            ContentValues cv = new ContentValues();
            cv.put("sendStatus",-1);
            db.updateGroupChatByMessageId(messageId,cv);
            db.close();
        }
    }

    private void updateListItem(){
        // Refreshes everything and jumps to the last row, so the newest message is visible after
        // any change.
        this.chatAdapter.notifyDataSetChanged();
        this.recyclerView.scrollToPosition(list.size() - 1);
    }

    private void onListItemSelect(int position) {
        // Toggling drives action mode: it starts on the first selection, finishes when the count
        // drops to 0, and the title shows the count.
        chatAdapter.toggleSelection(position);
        chatAdapter.actionModeIsActive(true);
        isMultiSelect = chatAdapter.getSelectedCount() > 0;

        if (isMultiSelect && actionMode == null) {
            actionMode = startSupportActionMode(callback);
        } else if(!isMultiSelect && actionMode !=null) {
            actionMode.finish();
        }

        if(actionMode != null){
            actionMode.setTitle(String.valueOf(chatAdapter.getSelectedCount()) + " selected");
        }
    }

    private void deleteRows(ActionMode actionMode) {
        // Walks the selected positions from highest to lowest and sends one delete request per
        // selected message, using this user's id as accountId.
        SparseBooleanArray selected = GroupChatViewAdapter.getSelectedIds();
        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {
                deleteGroupMessage(list.get(selected.keyAt(i)).getMessageID(),senderID);
            }
        }

        actionMode.finish();
    }

    /**
     * Action mode for multi-select. Forward, copy and delete read the adapter's selected
     * positions, and destroying the mode clears them.
     */
    private final ActionMode.Callback callback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.context_action_bar_message, menu);
            context_manu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false means the menu does not need updating after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

            switch (menuItem.getItemId()) {
                case R.id.item_forward:
                    // Each selected row becomes a ForwardPassIntentModel; burn fields go as "0",
                    // and this user's messages carry the session "nama" as sender name.
                    SparseBooleanArray selected = GroupChatViewAdapter.getSelectedIds();
                    int size = selected.size();
                    ArrayList<ForwardPassIntentModel> passArrayList = new ArrayList<>();
                    passArrayList.clear();
                    for (int i = (size - 1); i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            GroupChatModel chatModel = list.get(selected.keyAt(i));
                            String messageId = chatModel.getMessageID();
                            String textMesage = chatModel.getTextMessage();
                            String hasFile = chatModel.isHasFile() ? "1" : "0";
                            String senderName = chatModel.isFromMe() ? dataSession.get("nama") : chatModel.getSenderName();
                            String filename = chatModel.getFileName();
                            String filepath = chatModel.getFilePath();

                            // When the row was itself forwarded, the original message id and name
                            // are passed so the forward chain points to the source.
                            if(chatModel.getIsForward().equals("1")){
                                messageId = chatModel.getForwardFrom();
                                senderName = chatModel.getForwardName();
                            }
                            String isMap = chatModel.getIsMap();
                            String longitude  = chatModel.getLongitude();
                            String latitude = chatModel.getLatitude();
                            passArrayList.add(new ForwardPassIntentModel(textMesage, hasFile, filename, filepath, "0", "", "0","0",messageId,senderName,isMap,latitude,longitude));
                        }
                    }

                    Intent toForward = new Intent(GroupChatActivity.this, ForwardActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("forwardList", passArrayList);

                    toForward.putExtras(bundle);
                    startActivity(toForward);
                    actionMode.finish();
                    break;
                case R.id.item_copy:
                    // Iterating from the highest position puts later messages first; positions 3
                    // ("a") and 5 ("b") copy as "b\na" with ids "id5|id3|".
                    SparseBooleanArray selected_copy = GroupChatViewAdapter.getSelectedIds();
                    int size_copy = selected_copy.size();
                    String textCopy = "";
                    String messageID = "";
                    for (int i = (size_copy - 1); i >= 0; i--) {
                        if (selected_copy.valueAt(i)) {
                            GroupChatModel chatModel = list.get(selected_copy.keyAt(i));

                            textCopy += "\n" + chatModel.getTextMessage();
                            messageID += chatModel.getMessageID() + "|";
                        }
                    }
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("persoanlMessage", textCopy.trim());
                    clipboard.setPrimaryClip(clip);

                    Intent intent = new Intent(GroupChatActivity.this,CopyRecordService.class);
                    // CopyRecordService receives the joined ids and a group flag of "1".
                    intent.putExtra("copy_message_id",messageID);
                    intent.putExtra("copy_from_group","1");
                    startService(intent);

                    actionMode.finish();
                    break;
                case R.id.item_delete:
                    // Deletion happens only after the user confirms; deleteRows then finishes
                    // action mode.
                    AlertDialog.Builder builder = new AlertDialog.Builder(GroupChatActivity.this);
                    builder.setMessage("Only your messages will be deleted")
                            .setCancelable(false)
                            .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    deleteRows(actionMode);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();

                    alert.show();
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(GroupChatActivity.this, R.color.colorPrimary));
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(GroupChatActivity.this, R.color.colorPrimary));
                    break;
            }
            // Returns false for every item.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Clearing the field lets the next selection start a fresh action mode, and the
            // adapter drops its marks.
            GroupChatActivity.this.actionMode = null;
            isMultiSelect = false;
            chatAdapter.removeSelection();
            chatAdapter.actionModeIsActive(false);
        }

    };

    //File Generator
    private File generateFile(){
        // Makes a per-second folder under TmpFileUpload, deletes any plain files already in it,
        // and returns the folder as SiliCompressor's output directory.
        String fullPath = Environment.getExternalStorageDirectory().toString();
        long dateTimeInMilis = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date dateStamp = new Date(dateTimeInMilis);
        String newPath = "/OSmesseger/Media/App/TmpFileUpload/";
        File folder = new File(fullPath+newPath+dateFormat.format(dateStamp)+"/");
        folder.mkdirs();

        for(File tmpPath : folder.listFiles()){
            if(!tmpPath.isDirectory()){
                tmpPath.delete();
            }
        }
        return folder;
    }

    private void leaveGroup() {
        // The progress dialog cannot be cancelled and closes on a response or an error.
        progressDialog.setMessage("Update data");
        progressDialog.show();
        StringRequest froupRequest = new StringRequest(Request.Method.POST, Url.setLeaveFromGroup, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String error = jsonObject.getString("error");
                    boolean status = error.equals("false");
                    // On success the chat-list entry's delete status is set to 1 and MainActivity
                    // restarts as a new task, which clears this screen from the back stack.
                    if (status) {
                        progressDialog.dismiss();
                        db.open();
                        db.updateChatListDeleteStatus(GroupRecipientID, 1);
                        db.close();
                        Intent intent = new Intent(GroupChatActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (JSONException j) {
                    progressDialog.dismiss();
                }catch (Exception e){
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("groupId", GroupRecipientID);
                map.put("accountId", senderID);
                map.put("clientId","YOUR_CLIENT_ID");
                map.put("accessToken",dataSession.get("access_token"));
                return map;
            }
        };
        AppController.getInstance().addToRequestQueue(froupRequest);
    }

    private boolean isTextNotEmpty() {
        // Trimming makes spaces-only input count as empty.
        if (TextUtils.isEmpty(message.getText().toString().trim())) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // The adapter's filter reports whether anything matched, and getListMessageIdForSearch
        // supplies the ids of the matches.
        if(this.chatAdapter.filter(query)){
            chatAdapter.removeSelection();
            final List<String> itemList = chatAdapter.getListMessageIdForSearch();
            // The search begins at the last hit: with 3 hits resultCount is 2, and prev then steps
            // through 1 and 0.
            resultCount = itemList.size() - 1;

            searchPrev.setEnabled(true);
            searchNext.setEnabled(true);
            resultFound.setText("Founds "+String.valueOf(itemList.size()));

            final DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Finds the list position whose lowercased id contains the hit id; date header rows
            // are counted too, so the index matches adapter positions.
            int posscroll = 0;
            for(GroupChatModel chatModel:list){
                if(chatModel.getMessageID().toLowerCase().contains(itemList.get(resultCount))){
                    break;
                }
                posscroll++;
            }
            chatAdapter.toggleSelection(posscroll);
            // An offset of half the screen height (960 on a 1920-pixel screen) puts the hit near
            // mid-screen.
            linearLayoutManager.scrollToPositionWithOffset(posscroll, dm.heightPixels/2);

            // Next moves forward one hit; at the last hit it stays there and highlights it again.
            searchNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int posscrol = 0;
                    if(resultCount == itemList.size()-1 ){
                        chatAdapter.removeSelection();
                        for (GroupChatModel chatModel : list) {
                            if (chatModel.getMessageID().toLowerCase().contains(itemList.get(resultCount))) {
                                break;
                            }
                            posscrol++;
                        }
                        chatAdapter.toggleSelection(posscrol);
                        linearLayoutManager.scrollToPositionWithOffset(posscrol, dm.heightPixels/2);
                    }else if(resultCount < itemList.size()-1){
                        resultCount+=1;
                        chatAdapter.removeSelection();
                        for (GroupChatModel chatModel : list) {
                            if (chatModel.getMessageID().toLowerCase().contains(itemList.get(resultCount))) {
                                break;
                            }
                            posscrol++;
                        }
                        chatAdapter.toggleSelection(posscrol);
                        linearLayoutManager.scrollToPositionWithOffset(posscrol, dm.heightPixels/2);
                    }
                }
            });

            // Prev moves back one hit and stops at index 0.
            searchPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(resultCount > 0){
                        chatAdapter.removeSelection();
                        resultCount-=1;
                        int possrol = 0;
                        for(GroupChatModel cm:list){
                            if(cm.getMessageID().toLowerCase().contains(itemList.get(resultCount))){
                                break;
                            }
                            possrol++;
                        }
                        chatAdapter.toggleSelection(possrol);
                        linearLayoutManager.scrollToPositionWithOffset(possrol, dm.heightPixels/2);
                    }
                }
            });

        }else{
            // No match clears highlights, shows a count of 0 and disables both buttons.
            chatAdapter.removeSelection();
            resultFound.setText("Founds 0");
            searchPrev.setEnabled(false);
            searchNext.setEnabled(false);
        }
        return true;

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false lets the SearchView act normally; searching happens only on submit.
        return false;
    }

    @Override
    public boolean onClose() {
        chatAdapter.removeSelection();
        searchResult.setVisibility(View.GONE);
        messageInput.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public void onClick(View view) {
        searchResult.setVisibility(View.VISIBLE);
        messageInput.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        searchPrev.setEnabled(false);
        searchNext.setEnabled(false);
    }
}
