/*
 * Uploads one file attachment per queued intent to the chat server as a multipart request, then
 * records the result locally and tells the UI. onHandleIntent reads the intent extras and the
 * stored login session, creates a new local database handler, and passes everything to the
 * personal or the group sender. Each sender builds the form parts and enqueues the Retrofit call.
 * On success it rewrites the temporary chat row with the server's id and file details, then
 * broadcasts "upload_has_finish". Every failure goes through downloadFailureNotification, which
 * marks the row failed, broadcasts the failure, posts a notification, closes the database and
 * stops the service.
 */
package com.velsavan.osmessenger.Services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.velsavan.osmessenger.Activities.MainActivity;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Networks.GsonModel.ResponseUploadGroup;
import com.velsavan.osmessenger.Networks.GsonModel.ResponseUploadPersonal;
import com.velsavan.osmessenger.Networks.RetrofitInterfaces.FileGroupMessageUploadInterface;
import com.velsavan.osmessenger.Networks.RetrofitInterfaces.FilePersonalMessageUploadInterface;
import com.velsavan.osmessenger.Notifications.NotificationUtils;
import com.velsavan.osmessenger.Utilities.RetrofitServiceGenerator;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadService extends IntentService {

    /**
     * Extras written to this intent build up until onHandleIntent replaces it, which is why each
     * result is sent as a copy.
     */
    private Intent uploadBroadcast;
    private SessionLoginSharedPref login;
    /**
     * Session details are read once per intent. Both senders take "access_token" from here, and
     * the group upload also takes "nama".
     */
    private HashMap<String, String> dataLogin;
    /**
     * Each sender opens it. It is closed by the success path or by downloadFailureNotification,
     * the two ways an upload ends.
     */
    private LocalDBHandler db;

    /**
     * IntentService uses this name for its worker thread.
     */
    public UploadService() {
        super(UploadService.class.getName());
    }

    /**
     * Runs on the IntentService worker thread and only starts the upload: enqueue returns at once
     * and the result arrives later in a callback. Every string extra the chosen sender uses must
     * be present, because neither new File nor RequestBody.create accepts a null string.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent i) {
        // A missing flag defaults to false, so intents without it take the personal path.
        boolean isGroup = i.getBooleanExtra("intent_group_upload", false); // true = Send With Group Feature

        final File file;

        // A new handler for each intent. It is opened at the start of the chosen sender, not here.
        db = new LocalDBHandler(this);

        // Replaced for each intent while an earlier upload's callback may still be pending, so
        // every result broadcasts its own copy.
        uploadBroadcast = new Intent("upload_has_finish");

        login = new SessionLoginSharedPref(this);
        // Read before branching because both senders take the access token from dataLogin rather
        // than from the intent.
        dataLogin = login.getUserDetails();

        // Both branches build the same File. They differ in which id is sent ("upload_recipientid"
        // or "upload_GROUP_id") and in which endpoint and local table receive the result.
        if (isGroup) {
            file = new File(i.getStringExtra("upload_filepath"));

            // upload service
            sendGroupFileMessage(i.getStringExtra("upload_temp_id"), i.getStringExtra("upload_message"), file,
                    i.getStringExtra("upload_mime"), i.getStringExtra("upload_mnc"),
                    i.getStringExtra("upload_mcc"), i.getStringExtra("upload_lac"),
                    i.getStringExtra("upload_cid"), i.getStringExtra("upload_longitude"),
                    i.getStringExtra("upload_latitude"), i.getStringExtra("upload_senderid"),
                    i.getStringExtra("upload_GROUP_id"), i.getStringExtra("upload_filetype"),
                    i.getStringExtra("upload_iv"), dataLogin.get("nama"),
                    i.getStringExtra("upload_isreply"), i.getStringExtra("upload_replyid"),
                    i.getStringExtra("upload_isburn"), i.getStringExtra("upload_burntime"),
                    i.getStringExtra("upload_isforward"), i.getStringExtra("upload_forwardfrom"));
        } else {
            file = new File(i.getStringExtra("upload_filepath"));

            // upload service
            sendPersonalFileMessage(i.getStringExtra("upload_temp_id"), i.getStringExtra("upload_message"), file,
                    i.getStringExtra("upload_mime"), i.getStringExtra("upload_mnc"),
                    i.getStringExtra("upload_mcc"), i.getStringExtra("upload_lac"),
                    i.getStringExtra("upload_cid"), i.getStringExtra("upload_latitude"),
                    i.getStringExtra("upload_longitude"), i.getStringExtra("upload_senderid"),
                    i.getStringExtra("upload_recipientid"), i.getStringExtra("upload_filetype"),
                    i.getStringExtra("upload_iv"), i.getStringExtra("upload_isreply"),
                    i.getStringExtra("upload_replyid"), i.getStringExtra("upload_isburn"),
                    i.getStringExtra("upload_burntime"), i.getStringExtra("upload_isforward"),
                    i.getStringExtra("upload_forwardfrom"));
        }
    }

    /**
     * Sends a file to one recipient. fileSession is the temporary id of the local chat row: it is
     * the key for updating that row on success and for marking it failed otherwise. Each string
     * parameter becomes a text form part, so none may be null.
     */
    private void sendPersonalFileMessage(String fileSession, String message, File file, String
            mime, String mnc, String mcc, String lac, String cid, String latitude, String longitude,
                                         String senderid, String recipientid, String filetype, String iv,
                                         String isReply, String replyId, String isBurn, String
                                                 burnTime, String isForward, String fromUser) {
        // Opened before the request is built so the asynchronous callback can write to it later.
        db.open();
        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(
                MediaType.parse(mime),
                file
        );

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("userfile", file.getName(), requestFile);
        // Each text value becomes its own multipart/form-data part. No part name is given here, so
        // the names come from the upload interface's parameter annotations.
        RequestBody a = RequestBody.create(MultipartBody.FORM, mnc);
        RequestBody b = RequestBody.create(MultipartBody.FORM, mcc);
        RequestBody c = RequestBody.create(MultipartBody.FORM, lac);
        RequestBody d = RequestBody.create(MultipartBody.FORM, cid);
        RequestBody e = RequestBody.create(MultipartBody.FORM, longitude);
        RequestBody f = RequestBody.create(MultipartBody.FORM, latitude);
        RequestBody g = RequestBody.create(MultipartBody.FORM, message);
        RequestBody h = RequestBody.create(MultipartBody.FORM, senderid);
        RequestBody i = RequestBody.create(MultipartBody.FORM, recipientid);
        // j, n, v, w and x are fixed values sent with every upload, whatever the intent holds.
        RequestBody j = RequestBody.create(MultipartBody.FORM, "1");
        RequestBody k = RequestBody.create(MultipartBody.FORM, filetype);
        RequestBody l = RequestBody.create(MultipartBody.FORM, iv);
        RequestBody n = RequestBody.create(MultipartBody.FORM, "1767");
        // The access token comes from the stored session, not the intent. A missing token makes
        // create throw before any request is made.
        RequestBody o = RequestBody.create(MultipartBody.FORM, dataLogin.get("access_token"));
        RequestBody p = RequestBody.create(MultipartBody.FORM, isReply);
        RequestBody q = RequestBody.create(MultipartBody.FORM, replyId);
        RequestBody r = RequestBody.create(MultipartBody.FORM, isBurn);
        RequestBody s = RequestBody.create(MultipartBody.FORM, burnTime);
        RequestBody t = RequestBody.create(MultipartBody.FORM, isForward);
        RequestBody u = RequestBody.create(MultipartBody.FORM, fromUser);
        RequestBody v = RequestBody.create(MultipartBody.FORM, "0");
        RequestBody w = RequestBody.create(MultipartBody.FORM, "0");
        RequestBody x = RequestBody.create(MultipartBody.FORM, "0");

        // Arguments to upload are positional: k (filetype) comes before j, and there is no m, so
        // this order must follow the personal interface's parameters exactly.
        FilePersonalMessageUploadInterface fileUploader = RetrofitServiceGenerator.createService(FilePersonalMessageUploadInterface.class);

        // Execute the request asynchronously.
        Call<ResponseUploadPersonal> call = fileUploader.upload(a, b, c, d, e, f, g, h, i, k, j, l
                , n, o, p, q, r, s, t, u, v, w, x, body);
        // enqueue returns immediately. onResponse or onFailure runs later, after onHandleIntent
        // has already returned.
        call.enqueue(new Callback<ResponseUploadPersonal>() {
            @Override
            public void onResponse(Call<ResponseUploadPersonal> call, Response<ResponseUploadPersonal> response) {
                // Stays null unless the server reports success; then only the failure is broadcast.
                String idOnServer = null;
                try {
                    // Retrofit gives a null body for non-2xx responses. An HTTP error therefore
                    // lands in the NullPointerException catch and takes the failure path.
                    ResponseUploadPersonal fileUploadResponse = response.body();
                    // The server's own error flag decides success, even when the HTTP status was
                    // fine.
                    if (!fileUploadResponse.getError()) {
                        idOnServer = fileUploadResponse.getMsgId();

                        ContentValues cVal = new ContentValues();
                        cVal.put("messageID", idOnServer); // Updated With message Id from Server

                        ResponseUploadPersonal.Message fileUploadResponseMessage = fileUploadResponse.getMessage();

                        cVal.put("textMessage", fileUploadResponseMessage.getMessage());
                        cVal.put("fileName", fileUploadResponseMessage.getFileName());
                        cVal.put("serverFilePath", fileUploadResponseMessage.getFilePath());
                        cVal.put("timeKey", fileUploadResponseMessage.getTimeKey());
                        // The row is flagged as sent (sendStatus 1), with isFileFinish set to 0.
                        cVal.put("isFileFinish", 0);
                        cVal.put("sendStatus", 1); // Set Send Status to Sukses == 1

                        // Finds the row by the temporary id fileSession. Its messageID is replaced
                        // with the server id, so later lookups of this row need idOnServer.
                        db.updatePersonalChatByMessageId(fileSession, cVal);
                    } else {
                        downloadFailureNotification(fileSession, recipientid, false);
                    }
                } catch (NullPointerException error) {
                    downloadFailureNotification(fileSession, recipientid, false);
                } catch (OutOfMemoryError error) {
                    downloadFailureNotification(fileSession, recipientid, false);
                } catch (Exception error) {
                    downloadFailureNotification(fileSession, recipientid, false);
                }
                if (idOnServer == null) return; // the failure was broadcast above
                // The temporary id and the server id together let a receiver map its pending
                // message to the one stored on the server.
                uploadBroadcast.putExtra("upload_has_finish_with_success", true);
                uploadBroadcast.putExtra("message_id_tmp_result_upload", fileSession);
                uploadBroadcast.putExtra("message_id_result_upload", idOnServer);
                LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(new Intent(uploadBroadcast));
                // The database is closed and the service stopped only here or inside
                // downloadFailureNotification.
                db.close();
                stopSelf();
            }

            @Override
            public void onFailure(Call<ResponseUploadPersonal> call, Throwable t) {

                // Network failures use the same handler, which also closes the database and stops
                // the service.
                downloadFailureNotification(fileSession, recipientid, false);

            }
        });
    }

    /**
     * Group counterpart of sendPersonalFileMessage. It sends the same parts plus the sender's
     * display name, uses the group endpoint and updates the group chat table. recipientid carries
     * the group id from "upload_GROUP_id", and longitude comes before latitude in this parameter
     * list.
     */
    private void sendGroupFileMessage(String fileSession, String message, File file, String mime, String mnc, String mcc, String lac, String cid, String longitude, String latitude, String senderid, String recipientid, String filetype, String iv, String senderName, String isReply, String replyId, String isBurn, String burnTime, String isForward, String fromUser) {
        db.open();
        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(
                MediaType.parse(mime),
                file
        );

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("userfile", file.getName(), requestFile);
        RequestBody a = RequestBody.create(MultipartBody.FORM, mnc);
        RequestBody b = RequestBody.create(MultipartBody.FORM, mcc);
        RequestBody c = RequestBody.create(MultipartBody.FORM, lac);
        RequestBody d = RequestBody.create(MultipartBody.FORM, cid);
        RequestBody e = RequestBody.create(MultipartBody.FORM, longitude);
        RequestBody f = RequestBody.create(MultipartBody.FORM, latitude);
        RequestBody g = RequestBody.create(MultipartBody.FORM, message);
        RequestBody h = RequestBody.create(MultipartBody.FORM, senderid);
        RequestBody i = RequestBody.create(MultipartBody.FORM, recipientid);
        RequestBody j = RequestBody.create(MultipartBody.FORM, "1");
        RequestBody k = RequestBody.create(MultipartBody.FORM, filetype);
        RequestBody l = RequestBody.create(MultipartBody.FORM, iv);
        // Only the group upload sends a sender name, taken from the session's "nama" value by
        // onHandleIntent.
        RequestBody m = RequestBody.create(MultipartBody.FORM, senderName);
        RequestBody n = RequestBody.create(MultipartBody.FORM, "1767");
        RequestBody o = RequestBody.create(MultipartBody.FORM, dataLogin.get("access_token"));
        RequestBody p = RequestBody.create(MultipartBody.FORM, isReply);
        RequestBody q = RequestBody.create(MultipartBody.FORM, replyId);
        RequestBody r = RequestBody.create(MultipartBody.FORM, isBurn);
        RequestBody s = RequestBody.create(MultipartBody.FORM, burnTime);
        RequestBody t = RequestBody.create(MultipartBody.FORM, isForward);
        RequestBody u = RequestBody.create(MultipartBody.FORM, fromUser);
        RequestBody v = RequestBody.create(MultipartBody.FORM, "0");
        RequestBody w = RequestBody.create(MultipartBody.FORM, "0");
        RequestBody x = RequestBody.create(MultipartBody.FORM, "0");

        // The argument order differs from the personal call: m goes between f and g. The call
        // below must therefore match the group interface's parameters, not the personal one's.
        FileGroupMessageUploadInterface fileUploader = RetrofitServiceGenerator.createService(FileGroupMessageUploadInterface.class);

        // Execute the request asynchronously.
        Call<ResponseUploadGroup> call = fileUploader.upload(a, b, c, d, e, f, m, g, h, i, k, j, l, n, o, p, q, r, s, t, u, v, w, x, body);
        call.enqueue(new Callback<ResponseUploadGroup>() {
            @Override
            public void onResponse(Call<ResponseUploadGroup> call, Response<ResponseUploadGroup> response) {
                String idOnServer = null;
                try {
                    ResponseUploadGroup fileUploadResponse = response.body();
                    if (!fileUploadResponse.getError()) {
                        idOnServer = fileUploadResponse.getMsgId();

                        ContentValues cVal = new ContentValues();
                        cVal.put("messageID", idOnServer); // Updated With message Id from Server

                        ResponseUploadGroup.Message fileUploadResponseMessage = fileUploadResponse.getMessage();

                        cVal.put("textMessage", fileUploadResponseMessage.getMessage());
                        cVal.put("fileName", fileUploadResponseMessage.getFileName());
                        cVal.put("serverFilePath", fileUploadResponseMessage.getFilePath());
                        cVal.put("timeKey", fileUploadResponseMessage.getTimeKey());
                        cVal.put("isFileFinish", 0);
                        cVal.put("sendStatus", 1); // Set Send Status to Sukses == 1

                        // Same temporary-id lookup as the personal path, but in the group chat
                        // table.
                        db.updateGroupChatByMessageId(fileSession, cVal);
                    } else {
                        downloadFailureNotification(fileSession, recipientid, true);
                    }
                } catch (NullPointerException error) {
                    downloadFailureNotification(fileSession, recipientid, true);
                } catch (OutOfMemoryError error) {
                    downloadFailureNotification(fileSession, recipientid, true);
                } catch (Exception error) {
                    downloadFailureNotification(fileSession, recipientid, true);
                }
                if (idOnServer == null) return; // the failure was broadcast above
                uploadBroadcast.putExtra("upload_has_finish_with_success", true);
                uploadBroadcast.putExtra("message_id_tmp_result_upload", fileSession);
                uploadBroadcast.putExtra("message_id_result_upload", idOnServer);
                LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(new Intent(uploadBroadcast));
                db.close();
                stopSelf();
            }

            @Override
            public void onFailure(Call<ResponseUploadGroup> call, Throwable t) {
                downloadFailureNotification(fileSession, recipientid, true);
                stopSelf();
            }
        });
    }

    /**
     * Sets flags on the passed intent so that tapping the notification starts MainActivity in a
     * new task, clearing the existing one. The caller's intent is changed in place.
     */
    private void showNotificationMessage(Context context, String title, String message, String
            timeStamp, Intent intent) {

        NotificationUtils notificationUtils
                = new NotificationUtils(context);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationUtils.showNotificationMessage(title,
                message, timeStamp, intent, 0);
    }

    /**
     * Common failure path for both senders and for both server errors and network failures. It
     * marks the row by its temporary id with -1 values, broadcasts the failure, alerts the user,
     * then closes the database and stops the service, so it must be the last thing a callback
     * does.
     */
    private void downloadFailureNotification(String idTmp, String recipientId, boolean isGroup) {
        // Any exception from the status update is swallowed, so the broadcast and notification
        // below still go out.
        try {
            if (isGroup) {
                // idTmp is passed as both id arguments of the update method.
                db.updateChatFileUploadStatusGroup(idTmp, idTmp, -1, -1);
            } else {
                db.updateChatFileUploadStatusPersonal(idTmp, idTmp, -1, -1);
            }
        } catch (Exception e) {
            // Ignore
        }
        // The failure broadcast puts recipientId under "message_id_result_upload", the same key
        // the success path uses for the server id.
        uploadBroadcast.putExtra("upload_has_finish_with_success", false);
        uploadBroadcast.putExtra("message_id_result_upload", recipientId);
        LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(new Intent(uploadBroadcast));

        // Tapping the notification opens MainActivity with a two-element "Detail" string array.
        Intent notIntent = new Intent(this.getApplicationContext(), MainActivity.class);
        notIntent.putExtra("Detail", new String[]{
                "message",
                "Network error, cannot upload file"});

        NotificationUtils notificationUtils = new NotificationUtils(this.getApplicationContext());
        notificationUtils.playNotificationSound();

        long timeNow = System.currentTimeMillis();
        // The timestamp is year-month-day and 24-hour time in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date resultnow = new Date(timeNow);
        String todayString = format.format(resultnow);

        showNotificationMessage(this.getApplicationContext(), "Upload failure",
                "Network error, cannot upload file", todayString, notIntent);

        // Closes the handle the sender opened before the service stops itself.
        db.close();
        stopSelf();
    }
}
