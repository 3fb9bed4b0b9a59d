/*
 * Binds a group conversation's GroupChatModel list to a RecyclerView, with one of seven row
 * layouts per item: a date header, or an incoming or outgoing text, file or map message.
 * getItemViewType classifies each item, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder hands each row to one configure method per type. Several of those
 * methods read file download state and delivery status through LocalDBHandler. File rows start
 * DownloadService, open or share downloaded files through FileProvider, copy a file password to
 * the clipboard and send a file_reply local broadcast, while map rows open ViewMapGroupActivity.
 * Row selection is kept in a static SparseBooleanArray keyed by position, filter collects matching
 * message IDs for search, and actionModeIsActive stops link taps from opening URLs while it is
 * set.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.velsavan.osmessenger.Activities.ViewMap.ViewMapGroupActivity;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Models.GroupChatModel;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Services.DownloadService;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.ChatItemMapGroupInViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.ChatItemMapViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.DateChatRecordViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.FileInGroupChatViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.FileOutPersonalChatViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.InGroupChatViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.OutPersonalChatViewHolder;
import com.velsavan.osmessenger.Utilities.DateChatFormater;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The adapter keeps the caller's list reference rather than a copy, so the caller changes that
 * list and then calls a notify method for the rows to be rebound.
 */
public class GroupChatViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so every instance of the adapter shares one selection set, and each constructor call
     * replaces it with an empty one. Keys are adapter positions rather than message IDs, and a key
     * is present only while its row is selected.
     */
    private static SparseBooleanArray mSelectedItemsIds;
    /**
     * View type codes returned by getItemViewType and used as case labels in both
     * onCreateViewHolder and onBindViewHolder. They are final ints with constant initializers,
     * which is what lets them appear as case labels, and the seven values must stay distinct or
     * two layouts would share one holder class.
     */
    final int consTextMessageIn = 0;
    final int consTextMessageOut = 1;
    final int consFileMessageIn = 2;
    final int consFileMessageOut = 3;
    final int consMapMessageOut = 4;
    final int consMapMessageIn = 5;
    final int consDateHeader = 6;
    List<GroupChatModel> list;
    Context mContext;
    /**
     * Message IDs found by the most recent filter call, in list order; the same list object is
     * cleared and refilled on every call, and getListMessageIdForSearch hands it out.
     */
    List<String> listMessageIdForSearch;
    private String groupID;
    private ImageLoader imageLoader;
    /**
     * One flag shared by every text row's long-click and touch listeners: a long press sets it,
     * and the following touch events clear it.
     */
    private boolean isLongClick = false;
    /**
     * Opened and closed around the file and map-out binds, and closed again inside some click
     * listeners after they update the file status.
     */
    private LocalDBHandler db;
    private SessionLoginSharedPref loginSharedPref;
    private HashMap<String, String> dataSession;
    /**
     * Read by urlClickListener when a link is tapped, so a change takes effect on the next tap
     * without any rebind.
     */
    private boolean actionIsActive = false;

    /**
     * Sets up the shared collaborators once per adapter: the Volley ImageLoader from AppController
     * for profile pictures, a LocalDBHandler for file and status lookups, and the login session
     * details.
     */
    public GroupChatViewAdapter(Context context, List<GroupChatModel> list, String groupID) {

        this.mContext = context;
        this.list = list;
        this.groupID = groupID;
        this.imageLoader = AppController.getInstance().getImageLoader();
        // Replacing the static array here drops any selection left over from an earlier adapter
        // instance.
        mSelectedItemsIds = new SparseBooleanArray();

        db = new LocalDBHandler(mContext);
        loginSharedPref = new SessionLoginSharedPref(mContext);
        dataSession = loginSharedPref.getUserDetails();

        listMessageIdForSearch = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case consTextMessageIn:
                View itemView = inflater.inflate(R.layout.item_chat_group_bubble_in, parent, false);
                viewHolder = new InGroupChatViewHolder(itemView);
                break;

            case consTextMessageOut:
                View itemView2 = inflater.inflate(R.layout.item_chat_bubble_out, parent, false);
                viewHolder = new OutPersonalChatViewHolder(itemView2);
                break;

            case consFileMessageIn:
                View itemView3 = inflater.inflate(R.layout.item_chat_group_file_bubble_in, parent, false);
                viewHolder = new FileInGroupChatViewHolder(itemView3);
                break;

            case consFileMessageOut:
                View itemView4 = inflater.inflate(R.layout.item_chat_file_bubble_out, parent, false);
                viewHolder = new FileOutPersonalChatViewHolder(itemView4);
                break;

            case consMapMessageOut:
                View itemview5 = inflater.inflate(R.layout.item_chat_map_out, parent, false);
                viewHolder = new ChatItemMapViewHolder(itemview5);
                break;

            case consMapMessageIn:
                View itemView6 = inflater.inflate(R.layout.item_chat_map_group_in, parent, false);
                viewHolder = new ChatItemMapGroupInViewHolder(itemView6);
                break;

            case consDateHeader:
                View itemView7 = inflater.inflate(R.layout.item_chat_date, parent, false);
                viewHolder = new DateChatRecordViewHolder(itemView7);
                break;

        }

        return viewHolder;
    }


    /**
     * The switch uses the type the holder was created with, and each cast is valid because
     * onCreateViewHolder pairs each type code with exactly one holder class.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {

            case consTextMessageIn:
                InGroupChatViewHolder vh1 = (InGroupChatViewHolder) holder;
                configureViewHolderTextIn(vh1, position);
                break;

            case consTextMessageOut:
                OutPersonalChatViewHolder vh2 = (OutPersonalChatViewHolder) holder;
                configureViewHolderTextOut(vh2, position);
                break;

            case consFileMessageIn:
                FileInGroupChatViewHolder vh3 = (FileInGroupChatViewHolder) holder;
                configureViewHolderFileIn(vh3, position);
                break;

            case consFileMessageOut:
                FileOutPersonalChatViewHolder vh4 = (FileOutPersonalChatViewHolder) holder;
                configureViewHolderFileOut(vh4, position);
                break;

            case consMapMessageOut:
                ChatItemMapViewHolder vh5 = (ChatItemMapViewHolder) holder;
                configureViewHolderMapOut(vh5, position);
                break;
            case consMapMessageIn:
                ChatItemMapGroupInViewHolder vh6 = (ChatItemMapGroupInViewHolder) holder;
                configureViewHolderMapIn(vh6, position);
                break;
            case consDateHeader:
                DateChatRecordViewHolder vh7 = (DateChatRecordViewHolder) holder;
                configureViewHolderDateRecord(vh7, position);
                break;

        }

        // Applied on every bind, because a recycled view would otherwise keep the highlight of the
        // row it last showed. Selected positions get the ARGB color 0x9934B5E4, whose 0x99 alpha
        // leaves it partly see-through, and all other positions are transparent.
        holder.itemView.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x9934B5E4 : Color.TRANSPARENT);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Checks run in a fixed order: date header first, then sender side, then file before map
     * before text. For example, an item with isFromMe true, isHasFile true and getIsMap "1" yields
     * consFileMessageOut (3), because the file test wins. getIsMap must not be null for non-file
     * items, since equals is called on it.
     */
    @Override
    public int getItemViewType(int position) {
        GroupChatModel model = list.get(position);
        if (model.isDateHeader())
            return consDateHeader;

        else if (model.isFromMe()) {
            if (model.isHasFile())
                return consFileMessageOut;
            else if (model.getIsMap().equals("1"))
                return consMapMessageOut;
            else
                return consTextMessageOut;

        } else {
            if (model.isHasFile())
                return consFileMessageIn;
            else if (model.getIsMap().equals("1"))
                return consMapMessageIn;
            else
                return consTextMessageIn;
        }
    }


    /**
     * Binds an outgoing file bubble. It shows the file name and time, adds the forwarded label,
     * sets up a popup menu for copying the password, replying and sharing, and then uses the
     * isFileFinish column of the local file record to pick the icon, the progress bar and the tap
     * action. It ends with the delivery mark from getStatusReadGroup.
     */
    private void configureViewHolderFileOut(final FileOutPersonalChatViewHolder holder, final int position) {
        final GroupChatModel model = list.get(position);
        // The database is opened before the cursor query and closed once at the end of this
        // method, whichever branch ran.
        db.open();

        if (model != null) {

            try {
                // Final so that the popup menu and click listeners can capture it; they read
                // isFileFinish and filePath from it later, at tap time, not at bind time.
                final Cursor cursor = db.getFileRecordGroup(model.getMessageID());
                holder.getFileName().setText(model.getTextMessage());
                DateChatFormater dateTime = new DateChatFormater(model.getDatetime());
                holder.getTime().setText(dateTime.getTanggal());
                // Below API 21 (Lollipop) the file name, time and forward label are recolored to
                // colorPrimary in code; on newer devices the layout's own colors are kept.
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion < Build.VERSION_CODES.LOLLIPOP) {
                    holder.getFileName().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    holder.getTime().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    holder.getForwardNameText().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                }
                // getIsForward must be "1" exactly for the label to show;
                // WordUtils.capitalizeFully makes each word of the forward name start with a
                // capital and lowercases the rest.
                if (model.getIsForward().equals("1")) {
                    holder.getForwardNameText().setVisibility(View.VISIBLE);
                    holder.getForwardNameText().setText("Forwarded from \n" + WordUtils.capitalizeFully(model.getForwardName()));
                } else
                    holder.getForwardNameText().setVisibility(View.GONE);

                // The menu is built fresh on every tap, so each action sees the model and cursor
                // captured by this bind.
                holder.getPopUpMenu().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popupMenu = new PopupMenu(mContext, holder.getPopUpMenu());
                        popupMenu.inflate(R.menu.file_item_menu);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_get_password_file:
                                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                        // The file password is taken from characters 12-18 of the (original) message ID
                                        String dataFileExstract = model.getMessageID();
                                        // StringUtils.substring clamps its indices, so an ID
                                        // shorter than 18 characters gives fewer than six
                                        // characters, and an ID of 12 characters or fewer gives an
                                        // empty string before trim.
                                        String filePassword = StringUtils.substring(dataFileExstract, 12, 18).trim();
                                        // A forwarded file takes the same character range from
                                        // getForwardFrom instead of from this message's own ID.
                                        ClipData clip = ClipData.newPlainText("filePasswordGroup", model.getIsForward().equals("1") ? StringUtils.substring(model.getForwardFrom(),12,18).trim() : filePassword);
                                        clipboard.setPrimaryClip(clip);

                                        Toast.makeText(mContext, "File password copied", Toast.LENGTH_SHORT).show();
                                        break;
                                    case R.id.action_set_reply_file:
                                        // The local broadcast reaches only receivers registered
                                        // with LocalBroadcastManager in this process for the
                                        // action file_reply. It carries the message ID, this
                                        // group's ID as the recipient and the file name text.
                                        Intent replyIntent = new Intent("file_reply");
                                        replyIntent.putExtra("file_reply_id", model.getMessageID());
                                        replyIntent.putExtra("file_reply_recipient", groupID);
                                        replyIntent.putExtra("file_reply_text", model.getTextMessage());
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(replyIntent);
                                        break;

                                    case R.id.action_set_share_file:
                                        // Sharing is allowed only when isFileFinish is 2, the same
                                        // value that the bind treats as a finished download with a
                                        // stored filePath; any other value shows a toast instead.
                                        int fileFinishStat = cursor.getInt(cursor.getColumnIndex("isFileFinish"));
                                        if (fileFinishStat == 2) {
                                            Intent shareFileIntent = new Intent(Intent.ACTION_SEND);
                                            String title = mContext.getResources().getString(R.string.title_file_chooser);
                                            String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                                            File file = new File(filePath);
                                            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                                            if (mimeType == null) {
                                                mimeType = "*/*";
                                            }
                                            // The file is exposed through FileProvider under the
                                            // authority held in R.string.profidence.
                                            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving
                                            // app read that content URI without storage permission
                                            // of its own.
                                            Uri uri = FileProvider.getUriForFile(mContext, mContext.getResources().getString(R.string.profidence), file);
                                            shareFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            shareFileIntent.setType(mimeType);
                                            shareFileIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                            shareFileIntent.setDataAndType(uri, mimeType);
                                            Intent chooser = Intent.createChooser(shareFileIntent, title);

                                            // startActivity is called only when some activity can
                                            // handle the share intent, which avoids
                                            // ActivityNotFoundException when none is installed.
                                            if (shareFileIntent.resolveActivity(mContext.getPackageManager()) != null) {

                                                mContext.startActivity(chooser);
                                            }

                                        } else {
                                            Toast.makeText(mContext, "Only downloaded file can be shared", Toast.LENGTH_SHORT).show();
                                        }
                                        break;


                                }
                                // Returning false reports the item as not consumed here; each
                                // action has already run by this point.
                                return false;
                            }
                        });
                        popupMenu.show();
                    }
                });

                // Cleared first because a recycled holder may still carry the tap action from the
                // file state it showed before; only states 0 and 2 install a new one below.
                holder.getItemLayout().setOnClickListener(null);
                // isFileFinish acts as a download state: -1 shows the failure icon, 0 the download
                // icon with tap-to-download, 1 the progress bar, and 2 the file icon with
                // tap-to-open. With no record, or an unknown value, the views keep whatever the
                // recycled holder had.
                if (cursor != null && cursor.getCount() > 0) {

                    if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == -1) {
                        holder.getIcon().setVisibility(View.VISIBLE);
                        holder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_file_failure));
                        holder.getProgressBar().setVisibility(View.GONE);
                    } else if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 0) {
                        holder.getIcon().setVisibility(View.VISIBLE);
                        holder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_download2));
                        holder.getProgressBar().setVisibility(View.GONE);

                        holder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Without READ_EXTERNAL_STORAGE granted, the tap does nothing and
                                // the row stays in the not-downloaded state.
                                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    // The item is read again from the list at tap time, using the
                                    // position captured when the row was bound.
                                    GroupChatModel models = list.get(position);

                                    holder.getProgressBar().setVisibility(View.VISIBLE);
                                    holder.getIcon().setVisibility(View.INVISIBLE);

                                    // The row is marked as downloading (1) before the service
                                    // starts, so a rebind during the download shows the progress
                                    // bar rather than the download icon.
                                    db.updateChatFileStatusGroup(models.getMessageID(), null, 1);


                                    // DownloadService gets the message ID, a flag marking this as
                                    // a group download, and the group ID as the target.
                                    Intent i = new Intent(mContext, DownloadService.class);
                                    i.putExtra("message_id", models.getMessageID());
                                    i.putExtra("intent_group_download", true);
                                    i.putExtra("download_has_targetID", groupID);
                                    mContext.startService(i);
                                    db.close();
                                }
                            }
                        });

                    } else if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 1) {
                        // The database is closed here, ahead of the end of the method; the UI
                        // calls that follow only change views.
                        db.close();
                        holder.getProgressBar().setVisibility(View.VISIBLE);
                        holder.getIcon().setVisibility(View.INVISIBLE);
                        holder.getProgressBar().setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.proggres_bar_dark));

                    } else if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 2) {
                        holder.getProgressBar().setVisibility(View.GONE);
                        holder.getIcon().setVisibility(View.VISIBLE);
                        holder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.attach_file));

                        // The path is read from the cursor at bind time, so the open action below
                        // uses the path that was stored when the row was bound.
                        final File file = new File(cursor.getString(cursor.getColumnIndex("filePath")));

                        holder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        if (file.exists() && !file.isDirectory()) {

                                            String extension2 = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                                            String mimetype2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension2);

                                            if (mimetype2 == null) {
                                                mimetype2 = "*/*";
                                            }

                                            Intent openIntent = new Intent();
                                            openIntent.setAction(Intent.ACTION_VIEW);
                                            openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                            // From API 23 (M) the file is passed as a FileProvider
                                            // content URI with a read grant; on older devices a
                                            // plain file URI from Uri.fromFile is used.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                Uri contentPath = FileProvider.getUriForFile(mContext, mContext.getResources().getString(R.string.profidence), file);
                                                openIntent.setType(mimetype2);
                                                openIntent.putExtra(Intent.EXTRA_STREAM, contentPath);
                                                openIntent.setDataAndType(contentPath, mimetype2);

                                            } else {
                                                openIntent.setDataAndType(Uri.fromFile(file), mimetype2);
                                            }

                                            Intent chooser2 = Intent.createChooser(openIntent, "Open with");
                                            if (openIntent.resolveActivity(mContext.getPackageManager()) != null) {
                                                mContext.startActivity(chooser2);
                                            }

                                        } else {
                                            // When the recorded file is gone or is a directory,
                                            // the status is reset to 0 and the whole list is
                                            // rebound, so this row shows the download icon again.
                                            db.updateChatFileStatusGroup(model.getMessageID(), null, 0);
                                            notifyDataSetChanged();
                                            db.close();
                                        }
                                    }

                                } catch (Exception ignored) {

                                }
                            }
                        });
                    }
                }
                // Delivery marks: -1 not sent, 0 in process, 1 sent, 2 read. Any other value
                // leaves the mark visible with whatever drawable the recycled view had.
                int status = db.getStatusReadGroup(model.getMessageID());
                holder.getMark().setVisibility(View.VISIBLE);
                switch (status) {
                    case -1:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.no_send_mark));
                        break;

                    case 0:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.process_mark));
                        break;

                    case 1:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.send_mark));
                        break;

                    case 2:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.read_mark));
                        break;
                }

            } catch (SQLException | NullPointerException ignored) {
                holder.getMark().setVisibility(View.GONE);
            } catch (Exception ignored) {
                holder.getMark().setVisibility(View.GONE);
            }

        }
        db.close();
    }

    /**
     * Binds an incoming file bubble the same way as the outgoing one, adding the sender's name and
     * profile picture. It has no delivery mark and no branch for isFileFinish -1. The popup lists
     * the same three actions, which behave exactly as in the outgoing row.
     */
    private void configureViewHolderFileIn(final FileInGroupChatViewHolder holder, final int position) {

        final GroupChatModel model = list.get(position);
        db.open();
        if (model != null) {
            try {
                final Cursor cursor = db.getFileRecordGroup(model.getMessageID());
                DateChatFormater dateTime = new DateChatFormater(model.getDatetime());
                holder.getFilename().setText(model.getTextMessage());
                holder.getTime().setText(dateTime.getTanggal());
                holder.getName().setText(model.getSenderName());
                // The profile picture URL is Url.urlGetPersonalPicProfile with the sender ID
                // appended directly; the NetworkImageView-style setImageUrl loads it through the
                // shared Volley ImageLoader.
                holder.getProfilePic().setImageUrl(Url.urlGetPersonalPicProfile + model.getSenderId(), imageLoader);
                if (model.getIsForward().equals("1")) {
                    holder.getForwardNameText().setVisibility(View.VISIBLE);
                    holder.getForwardNameText().setText("Forwarded from \n" + WordUtils.capitalizeFully(model.getForwardName()));
                } else
                    holder.getForwardNameText().setVisibility(View.GONE);
                holder.getMenu_popup().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popupMenu = new PopupMenu(mContext, holder.getMenu_popup());
                        popupMenu.inflate(R.menu.file_item_menu);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_set_reply_file:
                                        Intent replyIntent = new Intent("file_reply");
                                        replyIntent.putExtra("file_reply_id", model.getMessageID());
                                        replyIntent.putExtra("file_reply_recipient", groupID);
                                        replyIntent.putExtra("file_reply_text", model.getTextMessage());
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(replyIntent);
                                        break;

                                    case R.id.action_set_share_file:
                                        int fileFinishStat = cursor.getInt(cursor.getColumnIndex("isFileFinish"));
                                        if (fileFinishStat == 2) {
                                            Intent shareFileIntent = new Intent(Intent.ACTION_SEND);
                                            shareFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            String title = mContext.getResources().getString(R.string.title_file_chooser);
                                            String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                                            File file = new File(filePath);
                                            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                                            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                                            if (mimeType == null) {
                                                mimeType = "*/*";
                                            }
                                            Uri uri = FileProvider.getUriForFile(mContext, mContext.getResources().getString(R.string.profidence), file);
                                            shareFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            shareFileIntent.setType(mimeType);
                                            shareFileIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                            shareFileIntent.setDataAndType(uri, mimeType);
                                            Intent chooser = Intent.createChooser(shareFileIntent, title);

                                            if (shareFileIntent.resolveActivity(mContext.getPackageManager()) != null) {

                                                mContext.startActivity(chooser);
                                            }

                                        } else {
                                            Toast.makeText(mContext, "Only downloaded file can be shared", Toast.LENGTH_SHORT).show();
                                        }
                                        break;

                                    case R.id.action_get_password_file:
                                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                        // The file password is taken from characters 12-18 of the (original) message ID
                                        String dataFileExstract = model.getMessageID();
                                        String filePassword = StringUtils.substring(dataFileExstract, 12, 18).trim();
                                        ClipData clip = ClipData.newPlainText("filePasswordGroup", model.getIsForward().equals("1") ? StringUtils.substring(model.getForwardFrom(),12,18).trim() : filePassword);
                                        clipboard.setPrimaryClip(clip);

                                        Toast.makeText(mContext, "File password copied", Toast.LENGTH_SHORT).show();
                                        break;

                                }
                                return false;
                            }
                        });

                        popupMenu.show();
                    }
                });
               // Same reset as in the outgoing file row: a recycled holder must not keep a tap
               // action from another file state.
               holder.getItemLayout().setOnClickListener(null);
               if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 0) {
                        holder.getIcon().setVisibility(View.VISIBLE);
                        holder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_download2));
                        holder.getProgressBar().setVisibility(View.GONE);
                        holder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    // This local shadows the captured model and re-reads the list
                                    // at the bound position when the tap happens.
                                    GroupChatModel model = list.get(position);
                                    holder.getProgressBar().setVisibility(View.VISIBLE);
                                    holder.getIcon().setVisibility(View.INVISIBLE);
                                    // The dark progress drawable is set here as well as in state
                                    // 1, so the look of a download started by a tap matches a row
                                    // rebound mid-download.
                                    holder.getProgressBar().setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.proggres_bar_dark));
                                    db.updateChatFileStatusGroup(model.getMessageID(), null, 1);
                                    Intent i = new Intent(mContext, DownloadService.class);
                                    i.putExtra("message_id", model.getMessageID());
                                    i.putExtra("intent_group_download", true);
                                    i.putExtra("download_has_targetID", groupID);
                                    mContext.startService(i);
                                    db.close();
                                }
                            }
                        });

                    } else if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 1) {
                        holder.getProgressBar().setVisibility(View.VISIBLE);
                        holder.getIcon().setVisibility(View.INVISIBLE);
                        holder.getProgressBar().setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.proggres_bar_dark));

                    } else if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 2) {
                        holder.getProgressBar().setVisibility(View.GONE);
                        holder.getIcon().setVisibility(View.VISIBLE);
                        holder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.attach_file));

                        final File file = new File(cursor.getString(cursor.getColumnIndex("filePath")));
                        holder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        if (file.exists() && !file.isDirectory()) {

                                            String extension2 = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                                            String mimetype2 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension2);

                                            if (mimetype2 == null) {
                                                mimetype2 = "*/*";
                                            }

                                            Intent openIntent = new Intent();
                                            openIntent.setAction(Intent.ACTION_VIEW);
                                            // On a freshly created Intent, addFlags and setFlags
                                            // give the same flag set, since no flags were set
                                            // before.
                                            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                Uri contentPath = FileProvider.getUriForFile(mContext, mContext.getResources().getString(R.string.profidence), file);
                                                openIntent.setType(mimetype2);
                                                openIntent.putExtra(Intent.EXTRA_STREAM, contentPath);
                                                openIntent.setDataAndType(contentPath, mimetype2);

                                            } else {
                                                openIntent.setDataAndType(Uri.fromFile(file), mimetype2);
                                            }

                                            Intent chooser2 = Intent.createChooser(openIntent, "Open with");
                                            if (openIntent.resolveActivity(mContext.getPackageManager()) != null) {
                                                mContext.startActivity(chooser2);
                                            }

                                        } else {
                                            db.updateChatFileStatusGroup(model.getMessageID(), null, 0);
                                            notifyDataSetChanged();
                                            db.close();
                                        }
                                    }

                                } catch (Exception ignored) {

                                }
                            }
                        });
                    }
                }
            } catch (Exception ignored) {

            }
        }
        db.close();

    }

    /**
     * Binds an outgoing text bubble. It shows the text and time, links web URLs, shows the
     * forwarded label and a reply preview looked up in the current list, and sets the delivery
     * mark from the database.
     */
    private void configureViewHolderTextOut(final OutPersonalChatViewHolder holder, int position) {
        GroupChatModel model = list.get(position);

        if (model != null) {
            holder.getMessage().setText(model.getTextMessage());
            DateChatFormater dateTime = new DateChatFormater(model.getDatetime());
            holder.getDateTime().setText(dateTime.getTanggal());

            // Returning true marks the long press as consumed, so no click fires after it; the
            // touch listener below relies on the flag set here.
            holder.getMessage().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    isLongClick = true;
                    return true;
                }
            });

            // After a long press, the finger-up event is swallowed so that the link movement
            // method does not also treat it as a link tap. Each new ACTION_DOWN clears the flag,
            // and all other events go to the view's own onTouchEvent, which keeps long-press
            // detection and link handling working.
            holder.getMessage().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && isLongClick) {
                        isLongClick = false;
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isLongClick = false;
                    }
                    return v.onTouchEvent(event);
                }
            });

            // Turns web URLs in the message into links and routes link taps to urlClickListener,
            // so a tap during action mode can be ignored.
            BetterLinkMovementMethod linkMovementMethod = BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, holder.getMessage());
            linkMovementMethod.setOnLinkClickListener(urlClickListener);
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion < Build.VERSION_CODES.LOLLIPOP) {
                holder.getMessage().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                holder.getDateTime().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            }

            if (model.getIsForward().equals("1")) {
                holder.getForwardName().setVisibility(View.VISIBLE);
                holder.getForwardName().setText("Forwarded from \n" + WordUtils.capitalizeFully(model.getForwardName()));
            } else {
                holder.getForwardName().setVisibility(View.GONE);
            }

            // The reply preview is found by scanning the whole list: an item matches when its
            // lower-cased message ID contains getReplyId as given. Because the loop never stops
            // early, the last match in list order supplies the text and name.
            if (model.getIsReply().equals("1")) {
                holder.getReplyContainer().setVisibility(View.VISIBLE);
                String findMessageText = "";
                String findMessageName = "";

                for (GroupChatModel modelForText : list) {
                    try {
                        // An item whose ID or reply ID throws during the comparison, for example a
                        // null ID, is skipped rather than ending the scan.
                        if (!modelForText.getMessageID().toLowerCase().contains(model.getReplyId())) {
                            continue;
                        }
                        findMessageText = modelForText.getTextMessage();
                    } catch (Exception ignored) {
                        continue;
                    }
                    try {
                        findMessageName = modelForText.getSenderName();

                    } catch (Exception ignored) {

                    }
                }
                // No match, or a match with empty text, shows the placeholder text instead, while
                // the name stays as found, which may be empty.
                if (TextUtils.isEmpty(findMessageText)) {
                    findMessageText = "Message has been deleted";
                }
                holder.getReplyMessage().setText(findMessageText);
                holder.getReplyName().setText(findMessageName);
            } else {
                holder.getReplyContainer().setVisibility(View.GONE);
            }
            // Same delivery-mark mapping as the file row: -1 not sent, 0 in process, 1 sent, 2
            // read, and any exception hides the mark.
            try {
                int status = db.getStatusReadGroup(model.getMessageID());
                holder.getMark().setVisibility(View.VISIBLE);
                switch (status) {
                    case -1:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.no_send_mark));
                        break;

                    case 0:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.process_mark));
                        break;

                    case 1:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.send_mark));
                        break;

                    case 2:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.read_mark));
                        break;
                }

            } catch (SQLException | NullPointerException ignored) {
                holder.getMark().setVisibility(View.GONE);
            } catch (Exception ignored) {
                holder.getMark().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds an incoming text bubble with the sender's name and picture. It uses the same
     * long-press touch handling, link handling, forwarded label and reply lookup as the outgoing
     * text row, but has no delivery mark.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void configureViewHolderTextIn(final InGroupChatViewHolder vh1, int position) {
        final GroupChatModel model = list.get(position);
        if (model != null) {
            DateChatFormater dateChatFormater = new DateChatFormater(model.getDatetime());
            vh1.getMemberMessage().setText(model.getTextMessage());
            vh1.getMemberDateTime().setText(dateChatFormater.getTanggal());
            vh1.getMemberName().setText(model.getSenderName());

            vh1.getMemberMessage().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    isLongClick = true;
                    return true;
                }
            });

            vh1.getMemberMessage().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && isLongClick) {
                        isLongClick = false;
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isLongClick = false;
                    }
                    return v.onTouchEvent(event);
                }
            });

            BetterLinkMovementMethod linkMovementMethod = BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, vh1.getMemberMessage());
            linkMovementMethod.setOnLinkClickListener(urlClickListener);

            vh1.getProfile_pic().setImageUrl(Url.urlGetPersonalPicProfile + model.getSenderId(), imageLoader);
            if (model.getIsForward().equals("1")) {
                vh1.getForwardName().setVisibility(View.VISIBLE);
                vh1.getForwardName().setText("forwarded from \n" + WordUtils.capitalizeFully(model.getForwardName()));
            } else
                vh1.getForwardName().setVisibility(View.GONE);
            if (model.getIsReply().equals("1")) {
                vh1.getReplyContainer().setVisibility(View.VISIBLE);
                String findMessageText = "";
                String findSenderName = "";
                // Same lookup as in the outgoing row, but without the try blocks, so an item with
                // a null message ID throws out of this bind.
                for (GroupChatModel modelForText : list) {
                    if (modelForText.getMessageID().toLowerCase().contains(model.getReplyId())) {
                        findMessageText = modelForText.getTextMessage();
                        findSenderName = modelForText.getSenderName();
                    }
                }

                if (TextUtils.isEmpty(findMessageText)) {
                    findMessageText = "Message has been deleted";
                }
                vh1.getReplyText().setText(findMessageText);
                vh1.getReplyName().setText(findSenderName);
            } else {
                vh1.getReplyContainer().setVisibility(View.GONE);
            }

        }

    }

    /**
     * Binds an incoming map bubble. The model is stored as the item view's tag, and a tap opens
     * ViewMapGroupActivity with the parsed coordinates and the message text.
     */
    private void configureViewHolderMapIn(final ChatItemMapGroupInViewHolder holder, final int position) {
        final GroupChatModel model = list.get(position);
        holder.itemView.setTag(model);

        DateChatFormater dateChatFormater = new DateChatFormater(model.getDatetime());
        holder.getDate().setText(dateChatFormater.getTanggal());

        holder.getProfilePic().setImageUrl(Url.urlGetPersonalPicProfile + model.getSenderId(), imageLoader);

        holder.getName().setText(model.getSenderName());

        if (model.getIsForward().equals("1")) {
            holder.getForwardFrom().setVisibility(View.VISIBLE);
            holder.getForwardFrom().setText("Forwarded from \n" + WordUtils.capitalizeFully(model.getForwardName()));
        } else {
            holder.getForwardFrom().setVisibility(View.GONE);
        }

        holder.getLinearLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Double.valueOf throws NumberFormatException if the stored latitude or longitude
                // is not numeric text, and NullPointerException if it is null, so the activity is
                // not started.
                GroupChatModel model = list.get(position);
                Intent intent = new Intent(mContext, ViewMapGroupActivity.class);
                intent.putExtra("lat", Double.valueOf(model.getLatitude()));
                intent.putExtra("lng", Double.valueOf(model.getLongitude()));
                intent.putExtra("map_text", model.getTextMessage());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Binds an outgoing map bubble. It has the same tap action as the incoming one, with no sender
     * details, plus the delivery mark read inside a try block that opens and closes the database
     * itself.
     */
    private void configureViewHolderMapOut(final ChatItemMapViewHolder holder, final int position) {

        final GroupChatModel model = list.get(position);
        holder.itemView.setTag(model);

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion < Build.VERSION_CODES.LOLLIPOP) {
            holder.getDate().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            holder.getForwardFrom().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        }

        DateChatFormater dateChatFormater = new DateChatFormater(model.getDatetime());
        holder.getDate().setText(dateChatFormater.getTanggal());
        if (model.getIsForward().equals("1")) {
            holder.getForwardFrom().setVisibility(View.VISIBLE);
            holder.getForwardFrom().setText("Forwarded from \n" + WordUtils.capitalizeFully(model.getForwardName()));
        } else {
            holder.getForwardFrom().setVisibility(View.GONE);
        }

        holder.getLinearLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupChatModel model = list.get(position);
                Intent intent = new Intent(mContext, ViewMapGroupActivity.class);
                intent.putExtra("lat", Double.valueOf(model.getLatitude()));
                intent.putExtra("lng", Double.valueOf(model.getLongitude()));
                intent.putExtra("map_text", model.getTextMessage());
                mContext.startActivity(intent);
            }
        });

        // The database is opened and closed inside the try, so on the success path the connection
        // is released before the method returns.
        try {
            db.open();
            int status = db.getStatusReadGroup(model.getMessageID());
            holder.getMark().setVisibility(View.VISIBLE);
            switch (status) {
                case -1:
                    holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.no_send_mark));
                    break;

                case 0:
                    holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.process_mark));
                    break;

                case 1:
                    holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.send_mark));
                    break;

                case 2:
                    holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.read_mark));
                    break;
            }
            db.close();

        } catch (SQLException | NullPointerException ignored) {
            holder.getMark().setVisibility(View.GONE);
        } catch (Exception ignored) {
            holder.getMark().setVisibility(View.GONE);
        }
    }

    /**
     * Turns the header item's datetime, in the form yyyy-MM-dd HH:mm:ss, into day, full month name
     * and year, using Joda's default locale for the month name. If parsing fails, the header keeps
     * its previous text.
     */
    private void configureViewHolderDateRecord(final DateChatRecordViewHolder holder, int position) {

        final GroupChatModel model = list.get(position);
        try {
            LocalDateTime messageDate = LocalDateTime.parse(model.getDatetime(), DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
            DateTimeFormatter sf = DateTimeFormat.forPattern("dd MMMM yyyy");
            String finalDate = sf.print(messageDate);
            holder.getDateChatRecord().setText(finalDate);
        } catch (Exception ignored) {

        }
    }

    /**
     * SparseBooleanArray.get returns false for a missing key, so an unselected position becomes
     * selected, and a selected one is deselected.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * Replaces the shared static array instead of clearing it, then rebinds every row so all
     * highlights are removed.
     */
    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Deselecting deletes the key rather than storing false, so getSelectedCount and the static
     * getter see only selected positions. Every call rebinds the whole list.
     */
    public void selectView(int position, boolean value) {
        if (value) mSelectedItemsIds.put(position, value);
        else mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    /**
     * Counts positions currently stored in the selection array, which holds only selected ones.
     */
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Static and returns the live shared array, so later toggles are visible to the caller, while
     * removeSelection swaps in a new array that the caller's old reference no longer follows.
     */
    public static SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * Returns true for every tap, telling BetterLinkMovementMethod the link was handled. While
     * action mode is active, the tap is therefore consumed without starting anything; otherwise
     * the URL opens through an ACTION_VIEW intent.
     */
    private final BetterLinkMovementMethod.OnLinkClickListener urlClickListener = new BetterLinkMovementMethod.OnLinkClickListener() {
        @Override
        public boolean onClick(TextView textView, String url) {

            if (!actionIsActive) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                mContext.startActivity(i);
            }
            return true;
        }
    };

    /**
     * Case-insensitive search over the loaded messages, returning whether anything matched. Only
     * items whose getIsMap is "0" are checked, so map messages never match. For example, the query
     * "Hi" becomes "hi" and matches the text "Oh hi there". An empty query matches every checked
     * item, since every string contains "". An empty list returns false after the results are
     * cleared.
     */
    public boolean filter(String charText) {
        listMessageIdForSearch.clear();
        int total = 0;
        if (list.size() > 0) {
            charText = charText.toLowerCase();
            for (GroupChatModel messageModel : list) {
                if (messageModel.getTextMessage().toLowerCase().contains(charText) && messageModel.getIsMap().equals("0")) {
                    listMessageIdForSearch.add(messageModel.getMessageID());
                    total++;
                }
            }
            return total > 0;

        } else {
            return false;
        }
    }

    /**
     * Returns the same list object that filter clears and refills, so a caller holding it sees the
     * newest results.
     */
    public List<String> getListMessageIdForSearch() {
        return listMessageIdForSearch;
    }

    /**
     * Set by the screen as action mode starts or ends; urlClickListener checks it on each link
     * tap.
     */
    public void actionModeIsActive(boolean actionModeIsActive) {
        this.actionIsActive = actionModeIsActive;
    }

}
