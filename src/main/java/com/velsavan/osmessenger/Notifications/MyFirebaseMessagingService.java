/*
 * Receives Firebase Cloud Messaging pushes and turns them into local database changes, in-process
 * broadcasts, sounds and tray notifications. onMessageReceived handles a message's notification
 * payload through handleNotification, converts its data payload to JSON and dispatches on the
 * integer "type" field to one handler per kind of event: new message, new group, edit, delete,
 * read receipts, group rename, burn, chat-list removal and forced logout. The storage handlers put
 * a fresh LocalDBHandler into the shared db field, open it, and close it on their normal and
 * caught-error paths. NotificationUtils.isAppIsInBackground decides whether open screens are told
 * through LocalBroadcastManager or the user gets a tray notification. Data payloads recognised as
 * Sinch pushes are also relayed to SinchService by binding to it.
 */
package com.velsavan.osmessenger.Notifications;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.SQLException;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velsavan.osmessenger.Activities.MainActivity;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.Services.SinchService;
import com.velsavan.osmessenger.Utilities.LockSharedPref;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;
import com.sinch.android.rtc.SinchHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as the app's push receiver; storage handlers do not share an open connection, because each
 * one replaces db with a new handler before it opens it.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Log tag; handleDataMessage logs the raw payload and any dispatch failure under it.
     */
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Set only by showNotificationMessage; the other methods make their own local
     * NotificationUtils for sounds.
     */
    private NotificationUtils notificationUtils;
    /**
     * Reassigned at the start of every storage handler and closed by that handler, so it holds at
     * most the most recent connection.
     */
    private LocalDBHandler db;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A null message is ignored before any payload is read.
        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Only the notification body is forwarded; its title is not used.
            handleNotification(remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // A message may carry both payloads, so this runs even after the notification branch
            // above.
            try {
                // JSONObject built from the data map holds every value as a string, so a payload
                // such as {"type":"9"} stores the text "9", which getInt later parses to 9 and
                // routes to newMessageNotify.
                JSONObject json = new JSONObject(remoteMessage.getData());
                // handleDataMessage catches its own errors, so this catch only guards the JSON
                // construction.
                handleDataMessage(json);
            } catch (Exception e) {
            }
        }

        //Start Sinch Services Here

        Map<String, String> data = remoteMessage.getData();
        // Checked on the same data map regardless of whether the data handlers above succeeded, so
        // a Sinch push is both dispatched by type and relayed.
        if (SinchHelpers.isSinchPushPayload(data)) {
            // An anonymous connection carries the payload from this method to the moment the
            // service binder becomes available.
            new ServiceConnection() {
                // Holds the data between relayMessageData and onServiceConnected; null means
                // nothing is waiting to be relayed.
                private Map payload;

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // If the connection is reported again after a reconnect, payload is already
                    // null and nothing is relayed twice.
                    if (payload != null) {
                        // The binder returned by SinchService is cast to its interface; a
                        // different binder type would throw ClassCastException here.
                        SinchService.SinchServiceInterface sinchService = (SinchService.SinchServiceInterface) service;
                        if (sinchService != null) {
                            sinchService.relayRemotePushNotificationPayload(payload);
                        }
                    }
                    // Cleared after a relay attempt, and also when it was null, so a single
                    // payload reaches the service at most once.
                    payload = null;
                }

                // The payload is stored before bindService because the connection callback arrives
                // later on the main thread, and it must find the data already set.
                public void relayMessageData(Map<String, String> data) {
                    payload = data;
                    // BIND_AUTO_CREATE starts SinchService if it is not already running, so a call
                    // push can wake it.
                    getApplicationContext().bindService(new Intent(getApplicationContext(), SinchService.class), this, Context.BIND_AUTO_CREATE);
                }

                // No state needs resetting when the service drops; a pending payload was already
                // cleared when it was relayed.
                @Override
                public void onServiceDisconnected(ComponentName name) {}

            }.relayMessageData(data);
        }
    }

    /**
     * Broadcasts the notification body under action "pushNotification" with extra "message" and
     * plays the default sound.
     */
    private void handleNotification(String message) {
        // Both branches send the same broadcast and play the same sound, so the app's foreground
        // state does not change the outcome.
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            // Only receivers registered with LocalBroadcastManager in this process for
            // "pushNotification" get the body.
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // play notification sound
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            // A new NotificationUtils is made for each sound rather than reusing the
            // notificationUtils field.
            notificationUtils.playNotificationSound();
        } else {
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // play notification sound
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound();
        }
    }

    /**
     * Payloads without "type", or whose "type" does not parse as an int, end in the exception
     * below, which is logged and dropped. Unlisted type values are ignored without error.
     */
    private void handleDataMessage(JSONObject json) {
        // The whole payload is logged before parsing, so a push that fails dispatch still leaves
        // its content in the debug log.
        Log.d(TAG, "push json: " + json.toString());
        try {
            int type = json.getInt("type");

            // Cases are listed out of numeric order; each value maps to exactly one handler and
            // break stops fall-through.
            switch (type) {
                case 0:
                    logout(json);
                    break;
                case 9:
                    newMessageNotify(json);
                    break;
                case 6:
                    newGroupNotify(json);
                    break;
                case 7:
                    editMessageNotify(json);
                    break;
                case 8:
                    deleteMessgeNotify(json);
                    break;
                case 5:
                    updateReadStatus(json);
                    break;
                case 10:
                    updateGroupProfile(json);
                    break;
                case 11:
                    burnMessages(json);
                    break;
                case 12:
                    removeFromChatList(json);
                    break;

            }
        } catch (Exception e) {
            // Handler exceptions that escape their own catches, and a missing or non-numeric
            // "type", end here.
            Log.e(TAG, "push not handled: " + e);
        }
    }


    /**
     * Stores an incoming chat message, tells open screens or the tray about it, then updates or
     * creates the chat-list row in a second pass that re-reads the same keys. Every field comes
     * from getString, which throws JSONException when a key is missing, so a payload lacking any
     * one of them stops the method at that point.
     */
    private void newMessageNotify(JSONObject data) {
        // The database is opened before the try, and every catch below closes it, so a failed
        // parse never leaves it open.
        db = new LocalDBHandler(this);
        db.open();
        SessionLoginSharedPref sp = new SessionLoginSharedPref(this);
        // The logged-in user's details are read once; "user_id" is compared with the sender to
        // keep the user's own messages from sounding or notifying.
        HashMap<String, String> user = sp.getUserDetails();
        try {

                // Only the exact string "1" selects the group path; "0" or any other value is
                // treated as a personal message.
                if (data.getString("is_group").equals("1")){
                    // GROUP MESSAGE
                    data.getString("msg");
                    String msg = data.getString("msgMessage");
                    String timestamp = data.getString("msgDate");
                    String fromUserId = data.getString("msgFromUserId");
                    String fromUserName = data.getString("msgFromUserFullname");
                    String groupChatListId = data.getString("id");
                    String messageId = data.getString("msgId");
                    String is_file = data.getString("is_file");
                    String file = data.getString("file");
                    // Stays empty for messages without an attachment, and is passed to storage as
                    // the file URL.
                    String hasfile = "";
                    if(is_file.equals("1")) {
                        // The download URL is the group-file base URL with the message id
                        // appended, for example base plus "42" for msgId "42"; only is_file equal
                        // to "1" triggers it.
                        hasfile = Url.urlGetGroupFile+messageId;
                    }

                    String filePath = data.getString("file_path");
                    String timeKey = data.getString("timeKey");
                    String isReply = data.getString("is_reply");
                    String reply = data.getString("reply");
                    String isForward = data.getString("is_forward");
                    String forward = data.getString("forward");
                    String forwardName = data.getString("forward_name");
                    String isBurn = data.getString("is_burn");
                    String burn = data.getString("burn");
                    String isMap = data.getString("is_map");
                    String latitude = data.getString("map_latitude");
                    // Coordinates are kept as strings and passed on unchanged to storage and the
                    // broadcast.
                    String longitude = data.getString("map_longitude");

                    // SAVE MESSAGE TO LOCAL DB
                    if(!db.isGroupMessageExist(messageId)) {
                        //save to local db
                        db.setGroupMessage(fromUserId, fromUserName, groupChatListId, messageId, msg, timeKey,
                                Integer.valueOf(is_file), file, "", filePath, hasfile, msg, 0,
                                Integer.valueOf(isReply), reply, Integer.valueOf(isForward), forward, forwardName,
                                Integer.valueOf(isMap), longitude, latitude,
                                Integer.valueOf(isBurn), burn, 1, "",timestamp, 0);
                    }
                    // END SAVE MESSAGE TO LOCAL DB

                    // BROADCAST NEW MESSAGE TO MESSAGE ACTIVITY
                    if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                        // app is in foreground, broadcast the push message
                        Intent pushNotification = new Intent("incomingMessageGroup");
                        // Extra keys here are what the group chat screen reads; renaming any key
                        // means changing its receiver too.
                        pushNotification.putExtra("message", msg);
                        pushNotification.putExtra("timestamp", timestamp);
                        pushNotification.putExtra("sender", fromUserId);
                        pushNotification.putExtra("senderName", fromUserName);
                        pushNotification.putExtra("groupID", groupChatListId);
                        pushNotification.putExtra("messageID", messageId);
                        pushNotification.putExtra("hasfile", is_file);
                        pushNotification.putExtra("fileName", file);
                        pushNotification.putExtra("filePath", filePath);
                        pushNotification.putExtra("time_key", timeKey);
                        pushNotification.putExtra("isReply", isReply);
                        pushNotification.putExtra("replyId", reply);
                        pushNotification.putExtra("isForward", isForward);
                        pushNotification.putExtra("forwardFrom", forward);
                        pushNotification.putExtra("forwardName", forwardName);
                        pushNotification.putExtra("ismap", isMap);
                        pushNotification.putExtra("latitude", latitude);
                        pushNotification.putExtra("longitude", longitude);
                        // Sent on every foreground delivery, even when the message was already
                        // stored, so an open screen always hears about the push.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                        // play notification sound
                        if (!user.get("user_id").equals(fromUserId)) {
                            // The group sound plays only when the sender is someone other than the
                            // logged-in user; if no "user_id" is stored, equals on null throws and
                            // the generic catch ends the method.
                            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                            notificationUtils.playGroupNotificationSound();
                        }

                    } else {
                        // app is in background, show the message in notification tray
                        if (!user.get("user_id").equals(fromUserId)){
                            // Tapping the tray notification opens MainActivity, which receives the
                            // title and text in the "Detail" array.
                            Intent pushNotification = new Intent(getApplicationContext(), MainActivity.class);
                            String PushText = "You got a new message";

                            String MessageTitle = "Message";
                            pushNotification.putExtra("Detail", new String[]{MessageTitle, PushText});
                            if (!user.get("user_id").equals(fromUserId)){
                                // The final argument 1 is passed through showNotificationMessage
                                // to NotificationUtils for group messages, while personal messages
                                // pass 0.
                                showNotificationMessage(getApplicationContext(), MessageTitle, PushText, timestamp, pushNotification, 1);
                            }
                        }

                    }
                }
                else {
                    // PERSONAL MESSAGE
                    String msg = data.getString("msgMessage");
                    String timestamp = data.getString("msgDate");
                    String fromUserId = data.getString("msgFromUserId");
                    // accountId is the recipient of a personal message and decides below which way
                    // round the chat-list row is created.
                    String recipient = data.getString("accountId");
                    String chatListId = data.getString("id");
                    String messageId = data.getString("msgId");
                    String is_file = data.getString("is_file");
                    String file = data.getString("file");
                    String hasfile = "";
                    if(is_file.equals("1")) {
                        // Personal attachments use the personal-file base URL, again suffixed with
                        // the message id.
                        hasfile = Url.urlGetPersonalFile+messageId;
                    }
                    String filePath = data.getString("file_path");
                    String timeKey = data.getString("timeKey");
                    String isForward = data.getString("is_forward");
                    String forward = data.getString("forward");
                    String forward_name = data.getString("forward_name");
                    String isReply = data.getString("is_reply");
                    String reply = data.getString("reply");
                    String isBurn = data.getString("is_burn");
                    String burn = data.getString("burn");
                    String isMap = data.getString("is_map");
                    String latitude = data.getString("map_latitude");
                    String longitude = data.getString("map_longitude");

                    // SAVE MESSAGE TO LOCAL DB
                    if(!db.isPersonalMessageIdExist(messageId)) {
                        // The sender's full name is read inline here, so a missing
                        // "msgFromUserFullname" aborts only when the message is not already
                        // stored.
                        db.setPersonalMessage(chatListId, fromUserId, data.getString("msgFromUserFullname"), recipient, messageId, msg, timeKey,
                                Integer.valueOf(is_file), file, "", filePath, hasfile, "", 0,
                                Integer.valueOf(isReply), reply, Integer.valueOf(isForward), forward, forward_name,
                                Integer.valueOf(isMap), longitude, latitude,
                                Integer.valueOf(isBurn), burn, 1, "",timestamp, 0);
                    }
                    // END SAVE MESSAGE TO LOCAL DB

                    // BROADCAST NEW MESSAGE TO MESSAGE ACTIVITY
                    if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                        // app is in foreground, broadcast the push message
                        Intent pushNotification = new Intent("incomingMessage");
                        // Personal broadcasts use their own extra names, such as "ifForward",
                        // "is_reply" and "chatId", which differ from the group ones; receivers
                        // must read these exact keys.
                        pushNotification.putExtra("message", msg);
                        pushNotification.putExtra("timestamp", timestamp);
                        pushNotification.putExtra("sender", fromUserId);
                        pushNotification.putExtra("recipient", recipient);
                        pushNotification.putExtra("messageID", messageId);
                        pushNotification.putExtra("hasfile", is_file);
                        pushNotification.putExtra("fileName", file);
                        pushNotification.putExtra("filePath", filePath);
                        pushNotification.putExtra("time_key", timeKey);
                        pushNotification.putExtra("ifForward", isForward);
                        pushNotification.putExtra("forward", forward);
                        pushNotification.putExtra("forward_name", forward_name);
                        pushNotification.putExtra("is_reply", isReply);
                        pushNotification.putExtra("reply", reply);
                        pushNotification.putExtra("is_burn", isBurn);
                        pushNotification.putExtra("burn", burn);
                        pushNotification.putExtra("chatId", chatListId);
                        pushNotification.putExtra("ismap", isMap);
                        pushNotification.putExtra("latitude", latitude);
                        pushNotification.putExtra("longitude", longitude);
                        // Action "incomingMessage" is separate from the group action, so personal
                        // and group screens filter their own messages.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                        // play notification sound
                        if (!user.get("user_id").equals(fromUserId)) {
                            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                            // Personal messages use the regular sound, not the group sound, and
                            // only for messages from someone else.
                            notificationUtils.playNotificationSound();
                        }

                    } else {
                        // app is in background, show the message in notification tray
                        Intent pushNotification = new Intent(getApplicationContext(), MainActivity.class);
                        // The tray intent is built in every background case, but the notification
                        // is shown only when the sender is not the logged-in user.
                        String PushText = "You got a new message";

                        String MessageTitle = "Message";
                        pushNotification.putExtra("Detail", new String[]{MessageTitle, PushText});
                        if (!user.get("user_id").equals(fromUserId)){
                            // Group value 0 marks a personal notification.
                            showNotificationMessage(getApplicationContext(), MessageTitle, PushText, timestamp, pushNotification, 0);
                        }

                    }
                }
                //UPDATE CHATLIST
                if(data.getString("is_group").equals("1")){
                    //GROUP MESSAGE
                    db.updateChatListForNotificationGroup(data.getString("id"),
                            data.getString("msgMessage"),
                            data.getString("msgDate"),
                            Integer.valueOf(data.getString("is_file")),
                            data.getString("msgFromUserId"),
                            data.getString("timeKey"), 1);
                }
                else {
                    // Group messages always take updateChatListForNotificationGroup; personal
                    // messages update the row keyed by "id" when it exists, otherwise insert one.
                    // On insert, accountId and sender are passed first as owner and other party
                    // when the message was sent to the logged-in user, and swapped otherwise.
                    // timeKey must parse as an Integer there, or the generic catch ends the method
                    // with the message stored but the chat list untouched.
                    if (db.isChatListExist(data.getString("id"))) {
                        //CHATLIST ALREADY CREATED, JUST UPDATE
                        db.updateChatListForNotification(data.getString("id"),
                                data.getString("msgMessage"),
                                data.getString("msgDate"),
                                Integer.valueOf(data.getString("is_file")),
                                data.getString("msgFromUserId"),
                                data.getString("timeKey"), 1);

                    }
                    else {
                        //NEW CHATLIST, INSERT TO DATABASE
                        if(data.getString("accountId").equals(user.get("user_id"))) {
                            //MESSAGE SEND TO ME
                            db.setChatList(data.getString("id"),
                                    data.getString("accountId"),
                                    data.getString("msgFromUserId"),
                                    data.getString("msgFromUserFullname"),
                                    data.getString("msgFromUserPhotoUrl"),
                                    Integer.valueOf(data.getString("is_group")),
                                    data.getString("msgMessage"),
                                    data.getString("msgDate"),
                                    Integer.valueOf(data.getString("is_file")),
                                    data.getString("msgFromUserId"),
                                    Integer.valueOf(data.getString("timeKey")),1);
                        }
                        else {
                            //MESSAGE SEND TO 3RD PARTY
                            db.setChatList(data.getString("id"),
                                    data.getString("msgFromUserId"),
                                    data.getString("accountId"),
                                    data.getString("msgFromUserFullname"),
                                    data.getString("msgFromUserPhotoUrl"),
                                    Integer.valueOf(data.getString("is_group")),
                                    data.getString("msgMessage"),
                                    data.getString("msgDate"),
                                    Integer.valueOf(data.getString("is_file")),
                                    data.getString("msgFromUserId"),
                                    Integer.valueOf(data.getString("timeKey")),1);
                        }

                    }
                }
                //END CHATLIST UPDATE
            db.close();
        } catch (JSONException e) {
            // The message may already be saved when a later key is missing, so a failure here can
            // leave the chat list behind the stored messages.
            db.close();
        } catch (SQLException e){
            // android.database.SQLException is unchecked, so it is listed before the broader
            // Exception catch to reach its own branch.
            db.close();
        } catch (Exception e){
            db.close();
        }
    }

    /**
     * Records that the user joined a group by creating or refreshing its chat-list row, then
     * broadcasts or notifies.
     */
    private void newGroupNotify(JSONObject data) {
        db = new LocalDBHandler(this);
        db.open();
        SessionLoginSharedPref sp = new SessionLoginSharedPref(this);
        HashMap<String, String> user = sp.getUserDetails();
        try {
                String groupId = data.getString("groupId");
                String groupName = data.getString("groupName");
                String groupProfilePic = data.getString("profilePic");
                String dateCreated = data.getString("dateCreated");
                // Existence is checked by the group id as recipient, but an existing row is
                // updated by the chat-list id from "id"; both must refer to the same row for the
                // update to apply.
                String groupChatListId = data.getString("id");

                // SAVE MESSAGE TO LOCAL DB
                if (db.isChatListExistByRecipientId(groupId)) {
                    //CHATLIST ALREADY CREATED, JUST UPDATE
                    db.updateChatListForNotification(groupChatListId,
                            "",
                            dateCreated,
                            0,
                            "",
                            "",1);

                } else {
                    //NEW CHATLIST, INSERT TO DATABASE
                    db.setChatList(groupChatListId,
                            user.get("user_id"),
                            groupId,
                            groupName,
                            "",
                            1,
                            "",
                            dateCreated,
                            0,
                            "", 0, 0);

                }
                // END SAVE MESSAGE TO LOCAL DB

                // SEND TO CHATLIST ACTIVITY
                if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                    // app is in foreground, broadcast the push message
                    Intent intent = new Intent("new_group_was_created");
                    // Screens listening for "new_group_was_created" get the group id, name,
                    // picture, creation date and chat id.
                    intent.putExtra("groupID", groupId);
                    intent.putExtra("groupName", groupName);
                    intent.putExtra("groupProfilePic", groupProfilePic);
                    intent.putExtra("dateCreated", dateCreated);
                    intent.putExtra("chatID", groupChatListId);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    // play notification sound
                    NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                    // The group sound plays in both branches, including for the user who created
                    // the group.
                    notificationUtils.playGroupNotificationSound();
                } else {
                    NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                    // In the background the sound plays before the tray notification is posted.
                    notificationUtils.playGroupNotificationSound();
                    // app is in background. show the message in notification try
                    Intent pushNotification = new Intent(getApplicationContext(), MainActivity.class);
                    String PushText = "You just join a new group";

                    String MessageTitle = "Message";
                    pushNotification.putExtra("Detail", new String[]{MessageTitle, PushText});
                    // The creation date doubles as the notification timestamp, and 1 marks it as a
                    // group notification.
                    showNotificationMessage(getApplicationContext(), MessageTitle, PushText, dateCreated, pushNotification, 1);

                }


        } catch (Exception e) {
        }
        // Closed after the try on both normal and exceptional paths; any exception inside is
        // dropped with no log.
        db.close();
    }

    /**
     * Marks a deleted message with delete status 1 rather than removing the row. Only the exact
     * string "0" selects the personal path here, so an is_group value other than "0" or "1" is
     * treated as group, the reverse of newMessageNotify.
     */
    private void deleteMessgeNotify(JSONObject data){
        db = new LocalDBHandler(this);
        db.open();
        try {
                if(data.getString("is_group").equals("0")) {
                    //PERSONAL MESSAGE
                    String sender = data.getString("msgFromUserId");
                    String chatListId = data.getString("id");
                    String messageID = data.getString("msgId");
                    String recipient = data.getString("accountId");
                    //UPDATE LOCAL DATABASE
                    if (db.isPersonalMessageIdExist(messageID)) {
                        // Rows not yet stored are skipped, so a delete that arrives before its
                        // message has nothing to mark.
                        db.updatePersonalChatDeleteStatusByMessageId(messageID, 1);
                    }
                    //END UPDATE LOCAL DATABASE
                    if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                        // app is in foreground, broadcast the push message
                        Intent pushNotification = new Intent("incomingMessageDelete");
                        // Only foreground screens are told; in the background the status change is
                        // the only effect and no notification is shown.
                        pushNotification.putExtra("sender", sender);
                        pushNotification.putExtra("chatListId", chatListId);
                        pushNotification.putExtra("messageID", messageID);
                        pushNotification.putExtra("recipient", recipient);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                    }
                }
                else {
                    //GROUP MESSAGE
                    String sender = data.getString("msgFromUserId");
                    // For groups the "id" field is sent as the group id extra.
                    String groupId = data.getString("id");
                    String messageID = data.getString("msgId");
                    //UPDATE LOCAL DB
                    if (db.isGroupMessageExist(messageID)) {
                        db.updateGroupChatDeleteStatusByMessageId(messageID, 1);
                    }
                    //END UPDATE LOCAL DB
                    if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                        // app is in foreground, broadcast the push message
                        Intent pushNotification = new Intent("incomingMessageGroupDelete");
                        pushNotification.putExtra("sender", sender);
                        pushNotification.putExtra("groupId", groupId);
                        pushNotification.putExtra("messageID", messageID);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                    }
                }
        } catch (Exception e){}
        // Runs whether the try completed or failed, since the catch does nothing.
        db.close();
    }

    /**
     * Applies an edited text and its new timeKey to a stored message, then tells any open chat
     * screen.
     */
    private void editMessageNotify(JSONObject data) {
        db = new LocalDBHandler(this);
        db.open();
        new SessionLoginSharedPref(this).getUserDetails();
        try {
            if(data.getString("is_group").equals("1")){
                //group message
                String sender = data.getString("msgFromUserId");
                String groupId = data.getString("id");
                String messageID = data.getString("msgId");
                String message = data.getString("msgMessage");
                String timeKey = data.getString("timeKey");
                // SAVE TO MESSAGE TO LOCAL DB
                if (db.isGroupMessageExist(messageID)) {
                    //UPDATE GROUP MESSAGE
                    ContentValues cv = new ContentValues();
                    // Column names "textMessage" and "timeKey" are written directly through
                    // ContentValues, so they must match the local table columns.
                    cv.put("textMessage", message);
                    cv.put("timeKey", timeKey);
                    // Edits for messages not stored locally are dropped; no row is created for
                    // them.
                    db.updateGroupChatByMessageId(messageID, cv);
                }
                // END SAVE MESSAGE TO LOCAL DB

                if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                    // app is in foreground, broadcast the push message
                    Intent pushNotification = new Intent("incomingMessageGroupEdit");
                    // The group edit broadcast goes out even when no local row was updated.
                    pushNotification.putExtra("message", message);
                    pushNotification.putExtra("sender", sender);
                    pushNotification.putExtra("groupId", groupId);
                    pushNotification.putExtra("messageID", messageID);
                    pushNotification.putExtra("timeKey", timeKey);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                }
            }
            else {
                //personal message
                String sender = data.getString("msgFromUserId");
                String chatListId = data.getString("id");
                String messageID = data.getString("msgId");
                String message = data.getString("msgMessage");
                String timeKey = data.getString("timeKey");
                String recipient = data.getString("accountId");
                // SAVE TO MESSAGE TO LOCAL DB
                if (db.isPersonalMessageIdExist(messageID)) {
                    //UPDATE PERSONAL MESSAGE
                    ContentValues cv = new ContentValues();
                    cv.put("textMessage", message);
                    cv.put("timeKey", timeKey);
                    db.updatePersonalChatByMessageId(messageID, cv);
                }
                // END SAVE MESSAGE TO LOCAL DB

                if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                    // app is in foreground, broadcast the push message
                    Intent pushNotification = new Intent("incomingMessageEDit");
                    // The personal edit action string is "incomingMessageEDit" with a capital D;
                    // receivers must register exactly that string.
                    pushNotification.putExtra("message", message);
                    pushNotification.putExtra("sender", sender);
                    pushNotification.putExtra("chatListId", chatListId);
                    pushNotification.putExtra("messageID", messageID);
                    pushNotification.putExtra("timeKey", timeKey);
                    pushNotification.putExtra("recipient", recipient);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                }
            }
            // Closed here on success and in each catch, so every path through the try closes the
            // connection.
            db.close();
        } catch (JSONException e) {
            db.close();
        } catch (Exception e){
            db.close();
        }
    }

    /**
     * Forces a local logout only when the push says the session was terminated and its access
     * token equals the one stored for this device; any other payload changes nothing.
     */
    private void logout(JSONObject json){
        try {
            SessionLoginSharedPref sp = new SessionLoginSharedPref(this);
            HashMap<String, String> user = sp.getUserDetails();
            LockSharedPref lockSp = new LockSharedPref(this);

            String terminate = json.getString("accessToken");
            // getBoolean accepts the string "true" or "false", which matters because data-payload
            // values arrive as strings.
            boolean terminated = json.getBoolean("terminated");

            // Matching the token keeps a termination for another session of the same account from
            // logging this device out.
            if(terminated && terminate.equals(user.get("access_token"))){
                // The session is cleared first, then the local tables are emptied, then lock
                // settings are reset to unlocked with a zero duration.
                sp.logoutUser();
                db = new LocalDBHandler(this);
                db.open();
                db.deleteBurnRecord();
                db.deleteAllContact();
                db.deleteChatList();
                // Burn records, contacts, chat lists and all chat rows are deleted, leaving no
                // cached conversation on the device.
                db.deleteAllChat();
                lockSp.unlockSession();
                lockSp.saveScreenOfLock(false);
                // A zero duration resets the lock timer setting along with the unlocked session
                // and disabled lock screen.
                lockSp.setLockTimeDurationSetting(0);
                // SinchService is bound only to stop its client once the interface is available, and
                // released then.
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        SinchService.SinchServiceInterface sinchService = (SinchService.SinchServiceInterface) service;
                        if (sinchService != null) {
                            // Stopping the client ends the Sinch session for the logged-out user.
                            sinchService.stopClient();
                        }
                        // Unbinding from inside the callback releases the binding as soon as its
                        // one job is done.
                        getApplicationContext().unbindService(this);
                    }
                    public void setConnection(){
                        // BIND_AUTO_CREATE starts SinchService if it is not running, purely so its
                        // client can be stopped.
                        getApplicationContext().bindService(new Intent(getApplicationContext(), SinchService.class), this, Context.BIND_AUTO_CREATE);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {}
                }.setConnection();
                // Closed right after the bind is requested, because the connection callback does
                // not use the database.
                db.close();
            }
        } catch (Exception e){}
    }

    /**
     * Marks the listed messages as read, storing send status 2 and the device's current time, then
     * tells open screens which conversation changed.
     */
    private void updateReadStatus(JSONObject json){
        db = new LocalDBHandler(this);
        db.open();
        long timestamp = System.currentTimeMillis();
        // The pattern gives a 24-hour year-month-day hours:minutes:seconds string in the device's
        // default time zone.
        SimpleDateFormat timestampFormatString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = new Date(timestamp);
        try {
            // "isGroup" picks which table's send status is updated; both branches otherwise do the
            // same work.
            boolean isGroup = json.getBoolean("isGroup");
            if(isGroup){
                ContentValues cv = new ContentValues();
                cv.put("sendStatus", 2);
                cv.put("readTime", timestampFormatString.format(currentDate));
                // "messages" arrives as a string holding a JSON array of objects with an "id"; for
                // example two objects with ids "5" and "6" cause two updates with the same values.
                JSONArray ja = new JSONArray(json.getString("messages"));
                // An empty array makes no updates and sends no broadcast.
                if(ja.length()!=0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject theJsonObject = ja.getJSONObject(i);
                        // The same ContentValues is reused for every id, so all listed messages
                        // get an identical read time.
                        db.updateSendStatusGroup(theJsonObject.getString("id"), cv);
                    }
                    Intent intent = new Intent("group_read_status");
                    // The "recipient" extra identifies the conversation whose read state changed;
                    // for groups it carries the group id.
                    intent.putExtra("recipient", json.getString("recipient"));//group id
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
            } else {
                ContentValues cv = new ContentValues();
                cv.put("sendStatus", 2);
                cv.put("readTime", timestampFormatString.format(currentDate));
                JSONArray ja = new JSONArray(json.getString("messages"));
                if(ja.length()!=0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject theJsonObject = ja.getJSONObject(i);
                        db.updateSendStatusPersonal(theJsonObject.getString("id"), cv);
                    }
                    // Personal read updates use their own action, so only personal chat screens
                    // react.
                    Intent intent = new Intent("personal_read_status");
                    intent.putExtra("recipient", json.getString("recipient"));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
            }
        } catch (JSONException e) {}
        // Reached after a JSONException, since only that exception is caught here.
        db.close();
    }

    /**
     * Renames a group in the chat list by writing the new name into "recipient_name" for rows
     * matched by group id; no broadcast is sent, so open screens show the new name only after they
     * reload.
     */
    private void updateGroupProfile(JSONObject json) {
        db = new LocalDBHandler(this);
        db.open();
        try {
            ContentValues cv = new ContentValues();
            cv.put("recipient_name", json.getString("name"));
            // Both keys are read before the update, so a missing name or group id leaves the row
            // unchanged.
            db.updateGroupNameChatList(json.getString("groupId"), cv);
        } catch (JSONException e) {
            // The trace goes to standard error, not to the TAG log used elsewhere.
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Marks a single burned message as deleted with status 1; here "messages" holds one message id
     * rather than the array used for read receipts, and no broadcast is sent.
     */
    private void burnMessages(JSONObject json){
        db = new LocalDBHandler(this);
        db.open();
        try {
            boolean is_group = json.getBoolean("isGroup");
            if(is_group){
                //group message
                if(db.isGroupMessageExist(json.getString("messages"))) {
                    // The id is read again from the payload for the update, so both calls use the
                    // same value.
                    db.updateGroupChatDeleteStatusByMessageId(json.getString("messages"), 1);
                }
            }
            else {
                //personal message
                if(db.isPersonalMessageIdExist(json.getString("messages"))) {
                    // Personal burns mark the personal table the same way and skip ids not stored
                    // locally.
                    db.updatePersonalChatDeleteStatusByMessageId(json.getString("messages"), 1);
                }
            }
            db.close();
        } catch (JSONException e) {
            db.close();
        } catch (SQLException e){
            db.close();
        } catch (Exception e){
            db.close();
        }
    }

    /**
     * Hides a conversation by setting the chat-list delete status to 1 for rows matched by
     * recipient, then asks an open chat list to refresh.
     */
    private void removeFromChatList(JSONObject json){
        db = new LocalDBHandler(this);
        db.open();
        try {
            String id = json.getString("id");
            String recipient = json.getString("recipient");
            String sender = json.getString("sender");
            // The update is keyed by recipient, not by the "id" field, which is only passed on in
            // the broadcast.
            db.updateChatListDeleteStatus(recipient, 1);
            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                // app is in foreground, broadcast the push message to refresh chatlist
                Intent intent = new Intent("remove_from_chat_list");
                // Foreground receivers get id, sender and recipient, so they can drop the row
                // without reloading.
                intent.putExtra("id", id);
                intent.putExtra("sender", sender);
                intent.putExtra("recipient", recipient);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            // Closed on success here and in each catch below, so every path through the try closes
            // the connection.
            db.close();
        } catch (JSONException e) {
            db.close();
        } catch (SQLException e){
            db.close();
        } catch (Exception e){
            db.close();
        }
    }

    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent, int group) {
        // The new NotificationUtils is kept in the field, replacing any earlier one.
        notificationUtils = new NotificationUtils(context);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context, and
        // FLAG_ACTIVITY_CLEAR_TASK clears the task's existing activities so MainActivity opens
        // fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The group value is passed through unchanged: 1 from group messages and new groups, 0
        // from personal messages.
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, group);
    }


}
