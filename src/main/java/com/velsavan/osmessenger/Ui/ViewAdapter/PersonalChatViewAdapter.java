/*
 * Binds a one-to-one conversation's messages to a RecyclerView, turning each PersonalChatModel
 * into one of seven row layouts: a date header, or an incoming or outgoing text, file or map
 * bubble. getItemViewType picks the layout from the model's flags, and onCreateViewHolder inflates
 * the matching holder. onBindViewHolder then hands the row to a configure method that fills it,
 * reads send status and file state through LocalDBHandler, and wires taps for links, downloads,
 * opening, sharing, replies and maps. Action-mode selection lives in a static SparseBooleanArray
 * keyed by adapter position, and every bind repaints the row background from it. filter collects
 * matching message ids for the host's search, and actionModeIsActive tells the link handler to
 * ignore taps while rows are being selected.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.velsavan.osmessenger.Activities.ViewMap.ViewMapPersonalActivity;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Models.PersonalChatModel;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Services.DownloadService;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.ChatItemMapInViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.ChatItemMapViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.DateChatRecordViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.FileInPersonalChatViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.FileOutPersonalChatViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.InPersonalChatViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.OutPersonalChatViewHolder;
import com.velsavan.osmessenger.Utilities.DateChatFormater;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Chat adapter with RecyclerView
 *
 */
public class PersonalChatViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Positions currently selected. The field is static, so it is shared by every adapter
     * instance, and the constructor replaces it, dropping any earlier selection. getSelectedIds
     * hands out this same array rather than a copy.
     */
    private static SparseBooleanArray mSelectedItemsIds;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder. The three places must stay in step, and each value must stay distinct, or
     * two layouts would share recycled holders.
     */
    final int consTextMessageIn = 0;
    final int consTextMessageOut = 1;
    final int consFileMessageIn = 2;
    final int consFileMessageOut = 3;
    final int consMapMessageOut = 4;
    final int consMapMessageIn = 5;
    final int consDateHeader = 6;
    Context mContext;
    /**
     * Rows in display order, held by reference and read by position. The owner must call a notify
     * method after changing it, or positions captured in click handlers point at the wrong model.
     */
    List<PersonalChatModel> list;
    /**
     * Message ids matched by the last filter call. The list is cleared at the start of each call
     * and read back through getListMessageIdForSearch.
     */
    List<String> listMessageIdForSearch;
    /**
     * Database handler shared by all rows. The map and file configure methods open it before
     * querying and close it once the row is bound.
     */
    private LocalDBHandler db;
    //Conversation recipient id
    private String recipientID;
    /**
     * One flag for all text bubbles. A long press sets it, and that bubble's touch listener reads
     * it so the finger lift ending the press is swallowed; every ACTION_DOWN resets it.
     */
    private boolean isLongClick = false;
    /**
     * Mirrors the host's action mode through actionModeIsActive. While it is true, link taps do
     * not open anything, so a tap on a linked message can go to selection instead.
     */
    private boolean actionIsActive = false;
    /**
     * Link handler attached to every text bubble through BetterLinkMovementMethod. Outside action
     * mode it opens the URL with an ACTION_VIEW intent. It returns true in both cases, reporting
     * the click as handled whether or not anything was opened.
     */
    private final BetterLinkMovementMethod.OnLinkClickListener urlClickListener = (textView, url) -> {
        //if action mode is active. dont open the link, just select the item
        if (!actionIsActive) {
            //open the link
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            mContext.startActivity(intent);
        }
        return true;
    };

    /**
     * Keeps the given list by reference and creates a new static selection array, so no selection
     * carries over from an earlier adapter. LocalDBHandler is built once here and reopened by each
     * bind that queries it.
     */
    public PersonalChatViewAdapter(Context context, List<PersonalChatModel> list, String recipientID) {
        this.mContext = context;
        this.list = list;
        this.recipientID = recipientID;
        mSelectedItemsIds = new SparseBooleanArray();
        listMessageIdForSearch = new ArrayList<>();
        db = new LocalDBHandler(context);
    }

    /**
     * A date header wins over every other flag; then the sender side splits incoming from
     * outgoing. On each side a file attachment is checked before the map flag, so a model with
     * hasFile set and isMap "1" shows as a file bubble. For example, an outgoing row without a
     * file and with isMap "1" gives consMapMessageOut (4). getIsMap is called with equals, so it
     * must not be null for non-header, non-file rows.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        PersonalChatModel chatModel = list.get(position);

        if (chatModel.isDateHeader()) {
            viewType = consDateHeader;
        } else if (chatModel.isFromMe()) {
            if (chatModel.isHasFile()) viewType = consFileMessageOut;
            else if (chatModel.getIsMap().equals("1")) viewType = consMapMessageOut;
            else viewType = consTextMessageOut;
        } else {
            if (chatModel.isHasFile()) viewType = consFileMessageIn;
            else if (chatModel.getIsMap().equals("1")) viewType = consMapMessageIn;
            else viewType = consTextMessageIn;

        }
        return viewType;
    }

    /**
     * Inflates the layout with attachToRoot false, because RecyclerView attaches the view itself.
     * A code outside the seven constants matches no case, so the method returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());


        switch (viewType) {
            case consTextMessageOut:
                view = inflater.inflate(R.layout.item_chat_bubble_out, parent, false);
                viewHolder = new OutPersonalChatViewHolder(view);
                break;
            case consTextMessageIn:
                view = inflater.inflate(R.layout.item_chat_bubble_in, parent, false);
                viewHolder = new InPersonalChatViewHolder(view);
                break;
            case consFileMessageIn:
                view = inflater.inflate(R.layout.item_chat_file_bubble_in, parent, false);
                viewHolder = new FileInPersonalChatViewHolder(view);
                break;
            case consFileMessageOut:
                view = inflater.inflate(R.layout.item_chat_file_bubble_out, parent, false);
                viewHolder = new FileOutPersonalChatViewHolder(view);
                break;
            case consMapMessageOut:
                view = inflater.inflate(R.layout.item_chat_map_out, parent, false);
                viewHolder = new ChatItemMapViewHolder(view);
                break;
            case consMapMessageIn:
                view = inflater.inflate(R.layout.item_chat_map_in, parent, false);
                viewHolder = new ChatItemMapInViewHolder(view);
                break;
            case consDateHeader:
                view = inflater.inflate(R.layout.item_chat_date, parent, false);
                viewHolder = new DateChatRecordViewHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Fills the row through the configure method for its holder type, then paints the background
     * from the selection array. The paint runs after every bind, so a recycled holder never keeps
     * the highlight from its previous position; SparseBooleanArray.get returns false for positions
     * never stored, which gives them the transparent background.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case consTextMessageOut:
                configureViewHolderTextOut((OutPersonalChatViewHolder) holder, position);
                break;
            case consTextMessageIn:
                configureViewHolderTextIn((InPersonalChatViewHolder) holder, position);
                break;
            case consFileMessageIn:
                configureViewHolderFileIn((FileInPersonalChatViewHolder) holder, position);
                break;
            case consFileMessageOut:
                configureViewHolderFileOut((FileOutPersonalChatViewHolder) holder, position);
                break;
            case consMapMessageOut:
                configureViewHolderMapOut((ChatItemMapViewHolder) holder, position);
                break;
            case consMapMessageIn:
                configureViewHolderMapIn((ChatItemMapInViewHolder) holder, position);
                break;
            case consDateHeader:
                configureViewHolderDateRecord((DateChatRecordViewHolder) holder, position);
                break;
            default:
                break;
        }

        //Change color for selected view
        holder.itemView.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x9934B5E4
                : Color.TRANSPARENT);

    }

    /**
     * Binds an incoming location bubble: date text, optional forward label, and a tap that opens
     * ViewMapPersonalActivity. Incoming rows show no send-status mark.
     */
    private void configureViewHolderMapIn(final ChatItemMapInViewHolder viewHolder, final int position) {
        final PersonalChatModel chatModel = list.get(position);
        viewHolder.itemView.setTag(chatModel);
        viewHolder.getDate().setText(new DateChatFormater(chatModel.getDatetime()).getTanggal());
        // Only the exact string "1" counts as forwarded, and getIsForward must not be null because
        // equals is called on it.
        if (chatModel.getIsForward().equals("1")) {
            viewHolder.getForwardFrom().setVisibility(View.VISIBLE);
            // WordUtils.capitalizeFully lowercases the name and then capitalises each word, so
            // "sOME name" becomes "Some Name".
            viewHolder.getForwardFrom().setText("Forwarded from \n" + WordUtils.capitalizeFully(chatModel.getForwardName()));
        } else {
            viewHolder.getForwardFrom().setVisibility(View.GONE);
        }

        // The listener is replaced on every bind because the holder may be recycled. At tap time
        // it reads the model again at the captured position, so the list must still hold a map row
        // there.
        viewHolder.getLinearLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalChatModel chatModel = list.get(position);
                Intent intent = new Intent(mContext, ViewMapPersonalActivity.class);
                // Coordinates are stored as strings and parsed on tap; Double.valueOf throws
                // NumberFormatException on text that is not a number, and the exception is not
                // caught inside this handler.
                intent.putExtra("lat", Double.valueOf(chatModel.getLatitude()));
                intent.putExtra("lng", Double.valueOf(chatModel.getLongitude()));
                intent.putExtra("map_text", chatModel.getTextMessage());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Binds an outgoing location bubble the same way as the incoming one, and adds a send-status
     * mark read from the local database.
     */
    private void configureViewHolderMapOut(final ChatItemMapViewHolder mapOutPersonalChatViewHolder, final int position) {
        final PersonalChatModel chatModel = list.get(position);
        mapOutPersonalChatViewHolder.itemView.setTag(chatModel);
        // Below Lollipop the date and forward texts are recoloured to colorPrimary. The SDK level
        // is fixed on a device, so every bind takes the same branch and recycled holders stay
        // consistent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mapOutPersonalChatViewHolder.getDate().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            mapOutPersonalChatViewHolder.getForwardFrom().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        }
        mapOutPersonalChatViewHolder.getDate().setText(new DateChatFormater(chatModel.getDatetime()).getTanggal());
        if (chatModel.getIsForward().equals("1")) {
            mapOutPersonalChatViewHolder.getForwardFrom().setVisibility(View.VISIBLE);
            mapOutPersonalChatViewHolder.getForwardFrom().setText("Forwarded from \n" + WordUtils.capitalizeFully(chatModel.getForwardName()));
        } else {
            mapOutPersonalChatViewHolder.getForwardFrom().setVisibility(View.GONE);
        }
        mapOutPersonalChatViewHolder.getLinearLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalChatModel chatModel = list.get(position);
                Intent intent = new Intent(mContext, ViewMapPersonalActivity.class);
                intent.putExtra("lat", Double.valueOf(chatModel.getLatitude()));
                intent.putExtra("lng", Double.valueOf(chatModel.getLongitude()));
                intent.putExtra("map_text", chatModel.getTextMessage());
                mContext.startActivity(intent);
            }
        });
        //we need to check the message sending status
        db.open();
        // The status code picks one of four marks: -1 no_send_mark, 0 process_mark, 1 send_mark, 2
        // read_mark. Any other code leaves the mark visible with whatever image the holder last
        // had. Any exception from the lookup hides the mark instead.
        try {
            int status = db.getStatusReadPersonal(chatModel.getMessageID());
            mapOutPersonalChatViewHolder.getMark().setVisibility(View.VISIBLE);
            switch (status) {
                case -1:
                    mapOutPersonalChatViewHolder.getMark().setImageDrawable(ContextCompat.getDrawable
                            (mContext, R.drawable.no_send_mark));
                    break;
                case 0:
                    mapOutPersonalChatViewHolder.getMark().setImageDrawable(ContextCompat.getDrawable
                            (mContext, R.drawable.process_mark));
                    break;
                case 1:
                    mapOutPersonalChatViewHolder.getMark().setImageDrawable(ContextCompat.getDrawable
                            (mContext, R.drawable.send_mark));
                    break;
                case 2:
                    mapOutPersonalChatViewHolder.getMark().setImageDrawable(ContextCompat.getDrawable
                            (mContext, R.drawable.read_mark));
                    break;
            }
        } catch (SQLException e) {
            mapOutPersonalChatViewHolder.getMark().setVisibility(View.GONE);
        } catch (NullPointerException e) {
            mapOutPersonalChatViewHolder.getMark().setVisibility(View.GONE);
        } catch (Exception e) {
            mapOutPersonalChatViewHolder.getMark().setVisibility(View.GONE);
        }
        // Runs after the catch blocks, so the handler opened above is closed whether or not the
        // status lookup failed.
        db.close();
    }

    /**
     * Binds an outgoing file bubble: name, time, forward label, a popup menu for password, share
     * and reply, the tap action chosen from the stored file state, and the send-status mark. The
     * whole body shares one try, so an exception partway leaves later views as the recycled holder
     * had them and hides the mark.
     */
    private void configureViewHolderFileOut(final FileOutPersonalChatViewHolder fileHolder, final int position) {
        final PersonalChatModel chatModel = list.get(position);
        db.open();
        if (chatModel != null) {
            try {
                // The file record for this message is also captured by the menu and open handlers.
                // They read isFileFinish and filePath from this same cursor when tapped, not from
                // a fresh query.
                final Cursor cursor = db.getFileRecordPersonal(chatModel.getMessageID());

                fileHolder.getFileName().setText(chatModel.getTextMessage());
                fileHolder.getTime().setText(new DateChatFormater(chatModel.getDatetime()).getTanggal());

                //check version. for android less than 5
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    fileHolder.getFileName().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    fileHolder.getTime().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    fileHolder.getForwardNameText().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                }
                if (chatModel.getIsForward().equals("1")) {
                    fileHolder.getForwardNameText().setVisibility(View.VISIBLE);
                    fileHolder.getForwardNameText().setText("Forwarded from \n" + WordUtils.capitalizeFully(chatModel.getForwardName()));
                } else {
                    fileHolder.getForwardNameText().setVisibility(View.GONE);
                }
                //Set file pop menu
                fileHolder.getPopUpMenu().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new PopupMenu is built on every tap, inflated from file_item_menu and
                        // anchored to the menu icon.
                        PopupMenu popupMenu = new PopupMenu(mContext, fileHolder.getPopUpMenu());
                        popupMenu.inflate(R.menu.file_item_menu);

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                int item_id = item.getItemId();
                                switch (item_id) {
                                    case R.id.action_get_password_file:
                                        //copy password to clipboard
                                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                        // StringUtils.substring takes indexes 12 to 17 (end
                                        // exclusive), clamps them to the string length and returns
                                        // an empty string when the id is too short. A 20-character
                                        // id yields six characters; a 14-character id yields two.
                                        String password = StringUtils.substring(chatModel.getMessageID(), 12, 18).trim();
                                        // For a forwarded file the same slice is taken from
                                        // getForwardFrom instead of the message id, then the
                                        // chosen text is placed on the clipboard under the label
                                        // filePassword.
                                        ClipData clip = ClipData.newPlainText("filePassword",
                                                (chatModel.getIsForward().equals("1") ? StringUtils.substring(chatModel.getForwardFrom(), 12, 18).trim() : password));
                                        clipboard.setPrimaryClip(clip);
                                        //Toast message
                                        Toast.makeText(mContext, "File password copied", Toast.LENGTH_SHORT).show();
                                        break;
                                    case R.id.action_set_share_file:
                                        //share only if the file complete downloaded
                                        if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 2) {
                                            // Only state 2 in isFileFinish is treated as
                                            // downloaded; any other state shows the toast instead
                                            // of sharing.
                                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                            String chooserTitle = mContext.getResources().getString(R.string.title_file_chooser);
                                            File myFile = new File(cursor.getString(cursor.getColumnIndex("filePath")));
                                            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(myFile.getName()));
                                            if (mime == null) {
                                                mime = "*/*";
                                            }
                                            // FileProvider builds a content URI using the
                                            // authority held in the profidence string resource.
                                            // That authority has to match a provider declared for
                                            // the app, or getUriForFile throws
                                            // IllegalArgumentException.
                                            Uri uri = FileProvider.getUriForFile(mContext,
                                                    mContext.getResources().getString(R.string.profidence), myFile);
                                            // The flag grants the receiving app read access to the
                                            // URI. setDataAndType then sets the URI as data and
                                            // sets the type again to the same value.
                                            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            shareIntent.setType(mime);
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                            shareIntent.setDataAndType(uri, mime);
                                            Intent chooser = Intent.createChooser(shareIntent, chooserTitle);
                                            // resolveActivity is checked on the plain share intent
                                            // before launching the chooser; if no app can handle
                                            // it, nothing is shown.
                                            if (shareIntent.resolveActivity(mContext.getPackageManager()) != null) {
                                                mContext.startActivity(chooser);
                                            }
                                        } else {
                                            Toast.makeText(mContext, "Only downloaded file can be shared", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case R.id.action_set_reply_file:
                                        //broadcast the file reply
                                        Intent replyIntent = new Intent("file_reply");
                                        // The reply goes out as a local broadcast with action
                                        // "file_reply", carrying the message id, recipient id and
                                        // file name. Only receivers registered with
                                        // LocalBroadcastManager in this process get it.
                                        replyIntent.putExtra("file_reply_id", chatModel.getMessageID());
                                        replyIntent.putExtra("file_reply_recipient", recipientID);
                                        replyIntent.putExtra("file_reply_text", chatModel.getTextMessage());
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(replyIntent);
                                        break;
                                }
                                // Returning false tells PopupMenu the item was not consumed. The
                                // chosen action has already run by this point.
                                return false;
                            }
                        });
                        popupMenu.show();
                    }
                });
                //Check file status and set the download button
                fileHolder.getItemLayout().setOnClickListener(null);
                // The row tap was cleared just above because a recycled holder would otherwise
                // keep a download or open listener from another message. States with no handler
                // here (-1 and 1) then stay inert. A null or empty cursor leaves the icon and
                // progress views unchanged.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        // isFileFinish drives the row: -1 shows the failure icon, 0 the download
                        // icon with tap-to-download, 1 the progress bar, and 2 the file icon with
                        // tap-to-open. The checks are separate ifs on one value, so at most one
                        // branch runs, and codes outside -1 to 2 match none.
                        if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == -1) {
                            fileHolder.getIcon().setVisibility(View.VISIBLE);
                            fileHolder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_file_failure));
                            fileHolder.getProgressBar().setVisibility(View.GONE);
                        }
                        if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 0) {
                            fileHolder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_download2));
                            fileHolder.getProgressBar().setVisibility(View.GONE);
                            fileHolder.getIcon().setVisibility(View.VISIBLE);
                            fileHolder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //Start downloading the file
                                    if (ContextCompat.checkSelfPermission(mContext,
                                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        // This runs only when READ_EXTERNAL_STORAGE is already
                                        // granted; the handler never requests the permission, so
                                        // without it a tap does nothing. The model is read again
                                        // by the captured position.
                                        PersonalChatModel chat = list.get(position);
                                        fileHolder.getProgressBar().setVisibility(View.VISIBLE);
                                        fileHolder.getIcon().setVisibility(View.INVISIBLE);
                                        // The row is marked as downloading (state 1) before
                                        // DownloadService starts. A rebind during the download
                                        // then shows the progress bar instead of the download
                                        // button.
                                        int isfileFinish = 1;
                                        db.updateChatFileStatusPersonal(chat.getMessageID(), null, isfileFinish);
                                        // DownloadService receives the message id, false for
                                        // intent_group_download, and the recipient id as
                                        // download_has_targetID.
                                        Intent intent = new Intent(mContext, DownloadService.class);
                                        intent.putExtra("message_id", chat.getMessageID());
                                        intent.putExtra("intent_group_download", false);
                                        intent.putExtra("download_has_targetID", recipientID);
                                        mContext.startService(intent);
                                        db.close();
                                    }
                                }
                            });
                        }

                        if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 1) {
                            fileHolder.getProgressBar().setVisibility(View.VISIBLE);
                            fileHolder.getIcon().setVisibility(View.INVISIBLE);
                        }
                        if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 2) {
                            fileHolder.getProgressBar().setVisibility(View.GONE);
                            fileHolder.getIcon().setVisibility(View.VISIBLE);
                            fileHolder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.attach_file));
                            // The path is read from the cursor at bind time and captured, so the
                            // tap works on the file recorded when the row was bound.
                            final File myFile = new File(cursor.getString(cursor.getColumnIndex("filePath")));
                            fileHolder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (ContextCompat.checkSelfPermission(mContext,
                                                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                            // A missing path or a directory goes to the else
                                            // branch, which sends the row back to state 0.
                                            if (myFile.exists() && !myFile.isDirectory()) {

                                                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(myFile.getName()));
                                                if (mime == null) {
                                                    mime = "*/*";
                                                }
                                                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                // From Marshmallow on, the file is passed as a
                                                // FileProvider content URI and also as EXTRA_STREAM.
                                                // Older versions get a plain file URI from
                                                // Uri.fromFile.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    Uri uri = null;
                                                    uri = FileProvider.getUriForFile(mContext,
                                                            mContext.getResources().getString(R.string.profidence), myFile);
                                                    // setFlags replaces the flags added just above with
                                                    // the same read grant.
                                                    viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    viewIntent.setType(mime);
                                                    viewIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                                    viewIntent.setDataAndType(uri, mime);
                                                } else {
                                                    Uri uri = Uri.fromFile(myFile);
                                                    viewIntent.setDataAndType(uri, mime);
                                                }

                                                Intent chooser = Intent.createChooser(viewIntent, "Open with");

                                                // Only if some app can handle the view intent is the
                                                // chooser shown; otherwise a long toast tells the
                                                // user no app was found.
                                                if (viewIntent.resolveActivity(mContext.getPackageManager()) != null) {
                                                    mContext.startActivity(chooser);
                                                } else {
                                                    Toast.makeText(mContext, "Cannot find third party app to open this file", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                //if the file does not exists,
                                                // back to previous status,
                                                // ask user to click to download
                                                int isfileFinish = 0;
                                                // Resetting the state to 0 and rebinding every row
                                                // turns this row back into a download button, so the
                                                // file can be fetched again.
                                                db.updateChatFileStatusPersonal(chatModel.getMessageID(), null, isfileFinish);
                                                notifyDataSetChanged();
                                                //close db connection
                                                db.close();
                                            }
                                        }//end outer if for Manifest permission
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }
                            });

                        }
                    }
                }
                //Check status read then set
                int status = db.getStatusReadPersonal(chatModel.getMessageID());
                // Uses the same four status codes and drawables as the map bubble. It sits inside
                // the same try as the file setup above, so an exception earlier skips it and the
                // catch blocks hide the mark.
                fileHolder.getMark().setVisibility(View.VISIBLE);
                switch (status) {
                    case -1:
                        fileHolder.getMark().setImageDrawable(ContextCompat.getDrawable
                                (mContext, R.drawable.no_send_mark));
                        break;
                    case 0:
                        fileHolder.getMark().setImageDrawable(ContextCompat.getDrawable
                                (mContext, R.drawable.process_mark));
                        break;
                    case 1:
                        fileHolder.getMark().setImageDrawable(ContextCompat.getDrawable
                                (mContext, R.drawable.send_mark));
                        break;
                    case 2:
                        fileHolder.getMark().setImageDrawable(ContextCompat.getDrawable
                                (mContext, R.drawable.read_mark));
                        break;
                }

            } catch (SQLException e) {
                fileHolder.getMark().setVisibility(View.GONE);
            } catch (NullPointerException e) {
                fileHolder.getMark().setVisibility(View.GONE);
            } catch (Exception e) {
                fileHolder.getMark().setVisibility(View.GONE);
            }
        }
        // Closes the handler whether or not the row was bound; for a null model nothing else ran.
        db.close();
    }

    /**
     * Binds an incoming file bubble like the outgoing one, minus the colour override and
     * send-status mark. Its state handling differs: 0 offers download, 1 shows progress, and every
     * other code falls to the open branch.
     */
    private void configureViewHolderFileIn(final FileInPersonalChatViewHolder fileHolder, final int position) {
        db.open();
        final PersonalChatModel chatModel = list.get(position);
        if (chatModel != null) {
            try {
                // As in the outgoing bubble, this cursor is captured and read again when the share
                // item or the open tap fires.
                final Cursor cursor = db.getFileRecordPersonal(chatModel.getMessageID());
                DateChatFormater dateChatFormater = new DateChatFormater(chatModel.getDatetime());
                fileHolder.getFilename().setText(chatModel.getTextMessage());
                fileHolder.getTime().setText(dateChatFormater.getTanggal());
                //set forward name
                if (chatModel.getIsForward().equals("1")) {
                    fileHolder.getForwardFromText().setVisibility(View.VISIBLE);
                    fileHolder.getForwardFromText().setText("Forwarded from \n" + WordUtils.capitalizeFully(chatModel.getForwardName()));
                } else {
                    fileHolder.getForwardFromText().setVisibility(View.GONE);
                }

                //Set file popup menu
                fileHolder.getMenu_popup().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popupMenu = new PopupMenu(mContext, fileHolder.getMenu_popup());
                        popupMenu.inflate(R.menu.file_item_menu);

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                int item_id = item.getItemId();
                                switch (item_id) {
                                    case R.id.action_get_password_file:
                                        //copy password to clipboard
                                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                        // Same six-character slice of the message id as the
                                        // outgoing bubble; it is taken from getForwardFrom when
                                        // the file was forwarded.
                                        String password = StringUtils.substring(chatModel.getMessageID(), 12, 18).trim();
                                        ClipData clip = ClipData.newPlainText("filePassword",
                                                (chatModel.getIsForward().equals("1") ? StringUtils.substring(chatModel.getForwardFrom(), 12, 18).trim() : password));
                                        clipboard.setPrimaryClip(clip);
                                        //Toast message
                                        Toast.makeText(mContext, "File password copied", Toast.LENGTH_SHORT).show();
                                        break;
                                    case R.id.action_set_share_file:
                                        //share only if the file complete downloaded
                                        if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 2) {
                                            String chooserTitle = mContext.getResources().getString(R.string.title_file_chooser);
                                            //open chooser intent
                                            File myFile = new File(cursor.getString(cursor.getColumnIndex("filePath")));
                                            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(myFile.getName()));
                                            if (mime == null) {
                                                mime = "*/*";
                                            }
                                            Uri uri = FileProvider.getUriForFile(mContext,
                                                    mContext.getResources().getString(R.string.profidence), myFile);
                                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            shareIntent.setType(mime);
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                            shareIntent.setDataAndType(uri, mime);
                                            Intent chooser = Intent.createChooser(shareIntent, chooserTitle);
                                            if (shareIntent.resolveActivity(mContext.getPackageManager()) != null) {
                                                mContext.startActivity(chooser);
                                            }
                                        } else {
                                            Toast.makeText(mContext, "Only downloaded file can be shared", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case R.id.action_set_reply_file:
                                        //broadcast the file reply
                                        Intent replyIntent = new Intent("file_reply");
                                        replyIntent.putExtra("file_reply_id", chatModel.getMessageID());
                                        replyIntent.putExtra("file_reply_recipient", recipientID);
                                        replyIntent.putExtra("file_reply_text", chatModel.getTextMessage());
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(replyIntent);
                                        break;
                                }
                                return false;
                            }
                        });
                        popupMenu.show();
                    }
                });
                //Check file status and set the download button
                fileHolder.getItemLayout().setOnClickListener(null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        // State 0 gets the download icon and a tap that marks the record as state
                        // 1 and starts DownloadService. As with the outgoing bubble, it does
                        // nothing unless the storage permission is granted.
                        if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 0) {
                            fileHolder.getIcon().setVisibility(View.VISIBLE);
                            fileHolder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_download2));
                            fileHolder.getProgressBar().setVisibility(View.GONE);
                            fileHolder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //Start downloading the file
                                    if (ContextCompat.checkSelfPermission(mContext,
                                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        PersonalChatModel chat = list.get(position);
                                        fileHolder.getProgressBar().setVisibility(View.VISIBLE);
                                        fileHolder.getIcon().setVisibility(View.INVISIBLE);
                                        int isfileFinish = 1;
                                        db.updateChatFileStatusPersonal(chat.getMessageID(), null, isfileFinish);
                                        Intent intent = new Intent(mContext, DownloadService.class);
                                        intent.putExtra("message_id", chat.getMessageID());
                                        intent.putExtra("intent_group_download", false);
                                        intent.putExtra("download_has_targetID", recipientID);
                                        mContext.startService(intent);
                                        db.close();
                                    }
                                }
                            });
                        } else if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 1) {
                            fileHolder.getProgressBar().setVisibility(View.VISIBLE);
                            fileHolder.getIcon().setVisibility(View.INVISIBLE);
                        } else {
                            fileHolder.getProgressBar().setVisibility(View.GONE);
                            fileHolder.getIcon().setVisibility(View.VISIBLE);
                            fileHolder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.attach_file));
                            // filePath is read at bind time for every state that reaches this
                            // branch and captured for the tap.
                            final File myFile = new File(cursor.getString(cursor.getColumnIndex("filePath")));
                            fileHolder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (ContextCompat.checkSelfPermission(mContext,
                                                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                                            if (myFile.exists() && !myFile.isDirectory()) {

                                                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(myFile.getName()));
                                                if (mime == null) {
                                                    mime = "*/*";
                                                }
                                                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                                // The read grant is set at once with setFlags; the
                                                // Marshmallow branch sets the same flag again before
                                                // adding the content URI.
                                                viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    Uri uri = null;
                                                    uri = FileProvider.getUriForFile(mContext,
                                                            mContext.getResources().getString(R.string.profidence), myFile);
                                                    viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    viewIntent.setType(mime);
                                                    viewIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                                    viewIntent.setDataAndType(uri, mime);
                                                } else {
                                                    Uri uri = Uri.fromFile(myFile);
                                                    viewIntent.setDataAndType(uri, mime);
                                                }

                                                Intent chooser = Intent.createChooser(viewIntent, "Open with");

                                                if (viewIntent.resolveActivity(mContext.getPackageManager()) != null) {
                                                    mContext.startActivity(chooser);
                                                } else {
                                                    Toast.makeText(mContext, "Cannot find third party app to open this file", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                //if the file does not exists,
                                                // back to previous status,
                                                // ask user to click to download
                                                int isfileFinish = 0;
                                                // Same reset to state 0 as the outgoing bubble,
                                                // followed by a full rebind so the row shows the
                                                // download button again.
                                                db.updateChatFileStatusPersonal(chatModel.getMessageID(), null, isfileFinish);
                                                notifyDataSetChanged();
                                                //close db connection
                                                db.close();
                                            }
                                        }//end outer if for Manifest permission
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }
                            });

                        }
                    }
                }
            } catch (Exception e) {
                //do nothing
            }
        }
        // Closes the handler opened at the top; an exception inside the try is swallowed, so this
        // still runs.
        db.close();
    }

    /**
     * Binds an outgoing text bubble: text, time, long-press guard, link handling, forward label,
     * quoted reply and send-status mark.
     */
    private void configureViewHolderTextOut(final OutPersonalChatViewHolder holder, final int position) {

        PersonalChatModel chatModel = list.get(position);
        if (chatModel != null) {
            holder.getMessage().setText(chatModel.getTextMessage());
            holder.getDateTime().setText(new DateChatFormater(chatModel.getDatetime()).getTanggal());
            // The long press only sets the shared flag and returns true, so the press counts as
            // handled; it does nothing else here.
            holder.getMessage().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    isLongClick = true;
                    return true;
                }
            });
            // Sequence: DOWN clears the flag, a long press sets it, and the UP that follows sees
            // it, clears it and returns true. That lift is then never passed to the view, so it
            // cannot also count as a link tap. Every other event goes to the view's own
            // onTouchEvent.
            holder.getMessage().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP && isLongClick) {
                        isLongClick = false;
                        return true;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        isLongClick = false;
                    }
                    return view.onTouchEvent(motionEvent);
                }
            });

            //URL check, for new Linkifier
            BetterLinkMovementMethod
                    .linkify(Linkify.WEB_URLS, holder.getMessage())
                    .setOnLinkClickListener(urlClickListener);
            //check version. for android less than 5
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Below Lollipop the message and time are recoloured to colorPrimary; the branch
                // is the same on every bind on a device.
                holder.getMessage().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                holder.getDateTime().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            }
            if (chatModel.getIsForward().equals("1")) {
                holder.getForwardName().setVisibility(View.VISIBLE);
                holder.getForwardName().setText("Forwarded from \n" + WordUtils.capitalizeFully(chatModel.getForwardName()));
            } else {
                holder.getForwardName().setVisibility(View.GONE);
            }

            //set reply text or object
            if (chatModel.getIsReply().equals("1")) {
                // The quoted message is looked up only among rows already in the list. A reply
                // whose original is not loaded shows the fallback text below.
                holder.getReplyContainer().setVisibility(View.VISIBLE);
                String replyMessage = "";
                String replyName = "";
                //getvalue
                String replyId = chatModel.getReplyId();
                // Matching is by substring: any message id that contains replyId counts, and the
                // last match in list order wins. For example, replyId "ab" matches both "ab" and
                // "xab", and whichever comes later supplies the text and sender name.
                for (PersonalChatModel chat : list) {
                    if (chat.getMessageID().contains(replyId)) {
                        replyMessage = chat.getTextMessage();
                        replyName = chat.getSenderName();
                    }
                }
                // An empty quoted text, including the case where nothing matched, shows "Message
                // has been deleted"; the name then stays empty when nothing matched.
                String bMessage = (TextUtils.isEmpty(replyMessage)) ? "Message has been deleted" : replyMessage;
                //display the value
                holder.getReplyMessage().setText(bMessage);
                holder.getReplyName().setText(replyName);
            } else {
                holder.getReplyContainer().setVisibility(View.GONE);
            }
            //we need to check the message sending status
            try {
                // Uses the same four status codes and drawables as the other outgoing bubbles;
                // here each failure is also logged under the tag "error mark" before the mark is
                // hidden.
                int status = db.getStatusReadPersonal(chatModel.getMessageID());
                holder.getMark().setVisibility(View.VISIBLE);
                switch (status) {
                    case -1:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable
                                (mContext, R.drawable.no_send_mark));
                        break;
                    case 0:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable
                                (mContext, R.drawable.process_mark));
                        break;
                    case 1:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable
                                (mContext, R.drawable.send_mark));
                        break;
                    case 2:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable
                                (mContext, R.drawable.read_mark));
                        break;
                }
            } catch (SQLException e) {
                holder.getMark().setVisibility(View.GONE);
                Log.e("error mark", e.toString());
            } catch (NullPointerException e) {
                holder.getMark().setVisibility(View.GONE);
                Log.e("error mark", e.toString());
            } catch (Exception e) {
                holder.getMark().setVisibility(View.GONE);
                Log.e("error mark", e.toString());
            }


        }

    }

    /**
     * Binds an incoming text bubble with the same long-press guard, link handling, forward label
     * and quoted reply as the outgoing one, without colour override or status mark.
     */
    private void configureViewHolderTextIn(final InPersonalChatViewHolder holder, final int position) {
        //get PersonalChatModel
        PersonalChatModel chatModel = list.get(position);


        if (chatModel != null) {
            DateChatFormater dateChatFormater = new DateChatFormater(chatModel.getDatetime());
            //set views
            holder.getMessagePersonalIn().setText(chatModel.getTextMessage());
            holder.getDateTimePersonalIn().setText(dateChatFormater.getTanggal());
            holder.getMessagePersonalIn().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    isLongClick = true;
                    return true;
                }
            });
            holder.getMessagePersonalIn().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP && isLongClick) {
                        isLongClick = false;
                        return true;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        isLongClick = false;
                    }
                    return view.onTouchEvent(motionEvent);
                }
            });

            //URL check, for new Linkifier
            BetterLinkMovementMethod
                    .linkify(Linkify.WEB_URLS, holder.getMessagePersonalIn())
                    .setOnLinkClickListener(urlClickListener);
            //set forward name
            if (chatModel.getIsForward().equals("1")) {
                holder.getForwardNamePersonalIn().setVisibility(View.VISIBLE);
                holder.getForwardNamePersonalIn().setText("Forwarded from \n" + WordUtils.capitalizeFully(chatModel.getForwardName()));
            } else {
                holder.getForwardNamePersonalIn().setVisibility(View.GONE);
            }

            //set reply text or object
            if (chatModel.getIsReply().equals("1")) {
                holder.getReplyContainer().setVisibility(View.VISIBLE);
                String replyMessage = "";
                String replyName = "";
                //getvalue
                String replyId = chatModel.getReplyId();
                // Same substring lookup as the outgoing bubble: every id containing replyId
                // matches, and the last match in list order wins.
                for (PersonalChatModel chat : list) {
                    if (chat.getMessageID().contains(replyId)) {
                        replyMessage = chat.getTextMessage();
                        replyName = chat.getSenderName();
                    }
                }
                String bMessage = (TextUtils.isEmpty(replyMessage)) ? "Message has been deleted" : replyMessage;
                //display the value
                holder.getReplyText().setText(bMessage);
                holder.getReplyName().setText(replyName);
            } else {
                holder.getReplyContainer().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses getDatetime with the pattern yyyy-MM-dd HH:mm:ss and prints it as dd MMMM yyyy:
     * two-digit day, full month name in the default locale, and four-digit year.
     */
    private void configureViewHolderDateRecord(DateChatRecordViewHolder viewHolder, final int position) {
        PersonalChatModel chatModel = list.get(position);
        try {
            // Text in any other shape, or null, throws. The catch then leaves the view's text
            // unchanged, which on a recycled holder is the previous header's date.
            LocalDateTime dateTime = LocalDateTime.parse(chatModel.getDatetime(), DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd MMMM yyyy");
            String dateText = dateTimeFormatter.print(dateTime);
            viewHolder.getDateChatRecord().setText(dateText);
        } catch (Exception e) {
            //do nothing
        }
    }


    /**
     * Counts every row, date headers included, so positions here match indexes into list.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Flips one position; get returns false for a position never stored, so the first toggle
     * selects it.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * Drops every selection by swapping in a new array. A caller still holding the array from
     * getSelectedIds keeps the old one.
     */
    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Only true is stored and false deletes the key, so the array's size always equals the number
     * of selected rows. notifyDataSetChanged rebinds all rows so the highlights repaint.
     */
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    /**
     * Counts selected rows; this is valid because selectView never stores false entries.
     */
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live static array. Its keys are adapter positions at the time of selection, and
     * nothing here shifts them when rows are added or removed.
     */
    public static SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * Lowercases the query and each message text in the default locale, and records the id of
     * every message whose text contains the query and whose isMap is exactly "0". For example,
     * "Hi" matches "oh hi there", while a map row never matches, so one such hit returns true. An
     * empty query matches every non-map row; an empty list returns false with the id list left
     * empty.
     */
    public boolean filter(String query) {
        listMessageIdForSearch.clear();
        if (list.size() > 0) {
            query = query.toLowerCase();
            int count = 0;
            for (PersonalChatModel chatModel : list) {
                final String text = chatModel.getTextMessage().toLowerCase();
                if (text.contains(query) && chatModel.getIsMap().equals("0")) {
                    listMessageIdForSearch.add(chatModel.getMessageID());
                    count++;
                }
            }
            return (count > 0);
        } else {
            return false;
        }

    }

    /**
     * Returns the live list filled by the last filter call, in list order.
     */
    public List<String> getListMessageIdForSearch() {
        return listMessageIdForSearch;
    }

    /**
     * Called by the host when action mode starts or ends; only urlClickListener reads the flag.
     */
    public void actionModeIsActive(boolean bool) {
        actionIsActive = bool;
    }

}
