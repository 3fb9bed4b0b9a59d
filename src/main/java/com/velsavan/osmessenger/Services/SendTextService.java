/*
 * Sends a text message to a server over HTTP and records the outcome in the local chat database,
 * one queued intent at a time. onHandleIntent reads a group flag and up to twenty string extras,
 * then hands them to sendToGroup or sendToPersonal. Each of those builds a Volley POST and
 * enqueues it on the shared request queue from AppController. The response callbacks finish the
 * work, not onHandleIntent: they update the row keyed by the caller's temporary id with the
 * server's id, text and time key and a sendStatus of 1, or set sendStatus to -1, and then
 * broadcast the outcome locally. A timeout error resends the same message instead of marking it
 * failed.
 */
package com.velsavan.osmessenger.Services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields are reassigned on every intent. The request callbacks read sendText and dataUser from
 * the fields when they run, while db is copied into a local for each request.
 */
public class SendTextService extends IntentService {
    private LocalDBHandler db;
    private SessionLoginSharedPref loginSession;
    /**
     * User details from the login session, reloaded for each intent. getParams reads access_token
     * from this map, and the group send also reads user_id and nama. These reads happen when
     * Volley builds the request body, so they use whichever map the most recent intent loaded.
     */
    private HashMap<String, String> dataUser;
    private Intent sendText;

    public SendTextService() {
        // The name only labels the IntentService worker thread; it does not decide which intents
        // this service receives.
        super(UploadService.class.getName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A missing flag defaults to false, so an intent without it is sent as a personal message.
        boolean group = intent.getBooleanExtra("is_intent_group_send_text", false);
        db = new LocalDBHandler(this);
        // This one broadcast intent is reused for every result of this intent. Each send
        // overwrites the same three extras and broadcasts a copy, which later results leave as is.
        sendText = new Intent("send_text_broadcast");
        loginSession = new SessionLoginSharedPref(this);
        dataUser = loginSession.getUserDetails();
        Log.e("send", "called");

        if (group) {
            // Extras are passed in each method's own parameter order, and the two orders differ.
            // The group call takes the recipient id and text first, then mnc, lac, mcc, cid. The
            // personal call takes mnc, mcc, lac, cid first. Keep each argument list aligned with
            // its method's signature when adding a field.
            sendToGroup(intent.getStringExtra("sendtext_recipientid"),
                    intent.getStringExtra("sendtext_messagecontent"),
                    intent.getStringExtra("sendtext_mnc"),
                    intent.getStringExtra("sendtext_lac"),
                    intent.getStringExtra("sendtext_mcc"),
                    intent.getStringExtra("sendtext_cid"),
                    intent.getStringExtra("sendtext_iv"),
                    intent.getStringExtra("sendtext_longitude"),
                    intent.getStringExtra("sendtext_latitude"),
                    intent.getStringExtra("sendtext_isreply"),
                    intent.getStringExtra("sendtext_replyid"),
                    intent.getStringExtra("sendtext_isburn"),
                    intent.getStringExtra("sendtext_burntime"),
                    intent.getStringExtra("sendtext_isforward"),
                    intent.getStringExtra("sendtext_forwardfrom"),
                    intent.getStringExtra("sendtext_ismap"),
                    intent.getStringExtra("sendtext_latitudemap"),
                    intent.getStringExtra("sendtext_longitudemap"),
                    intent.getStringExtra("sendtext_tempid")
            );

        } else {
            // Only the personal send forwards sendtext_senderid; the group send takes its sender
            // from the session user instead. Any extra not set on the intent arrives here as null.
            sendToPersonal(
                    intent.getStringExtra("sendtext_mnc"),
                    intent.getStringExtra("sendtext_mcc"),
                    intent.getStringExtra("sendtext_lac"),
                    intent.getStringExtra("sendtext_cid"),
                    intent.getStringExtra("sendtext_longitude"),
                    intent.getStringExtra("sendtext_latitude"),
                    intent.getStringExtra("sendtext_iv"),
                    intent.getStringExtra("sendtext_messagecontent"),
                    intent.getStringExtra("sendtext_senderid"),
                    intent.getStringExtra("sendtext_recipientid"),
                    intent.getStringExtra("sendtext_isreply"),
                    intent.getStringExtra("sendtext_replyid"),
                    intent.getStringExtra("sendtext_isburn"),
                    intent.getStringExtra("sendtext_burntime"),
                    intent.getStringExtra("sendtext_isforward"),
                    intent.getStringExtra("sendtext_forwardfrom"),
                    intent.getStringExtra("sendtext_ismap"),
                    intent.getStringExtra("sendtext_latitudemap"),
                    intent.getStringExtra("sendtext_longitudemap"),
                    intent.getStringExtra("sendtext_tempid")
            );
        }
    }

    /**
     * Posts one personal message to Url.sendPersonalMessage and returns at once; the result is
     * handled later in the callbacks. tempId keys the local row for this message, and every
     * outcome updates that row and broadcasts recipientId with it. The location goes out twice
     * under different keys: lang and lat as lng and lat, and latitude and longitude as
     * latitudeForMap and longitudeForMap.
     */
    private void sendToPersonal(final String mnc,
                                final String mcc,
                                final String lac,
                                final String cid,
                                final String lang,
                                final String lat,
                                final String IV,
                                final String messageContent,
                                final String senderID,
                                final String recipientId,
                                final String isReply,
                                final String replyId,
                                final String isBurn,
                                final String burnTime,
                                final String isForward,
                                final String forwardForm,
                                final String isMap,
                                final String latitude,
                                final String longitude,
                                final String tempId
    ) {
        Log.e("sendToPersonal", "called");
        // This request's own handle: a later intent replaces the field while the callbacks run.
        final LocalDBHandler db = this.db;
        StringRequest strreq = new StringRequest(Request.Method.POST, Url.sendPersonalMessage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("hasil", response);
                            // A body that is not a JSON object throws JSONException here and is
                            // recorded as a failure.
                            JSONObject jsonObj = new JSONObject(response);
                            // A missing "error" key throws JSONException, which the catch below
                            // handles as a failed send. Only the exact text "false" counts as
                            // success. Any other value, such as a refused token, is thrown to the
                            // same catch.
                            String error = jsonObj.getString("error");
                            if (error.equals("false")) {
                                db.open();
                                ContentValues cv = new ContentValues();
                                // If msgId, the message object, or its message or timeKey is
                                // missing, the read throws before the row is updated, and the
                                // catch records a failure instead.
                                cv.put("messageID", jsonObj.getString("msgId"));
                                JSONObject json = jsonObj.getJSONObject("message");
                                cv.put("textMessage", json.getString("message"));
                                cv.put("timeKey", json.getString("timeKey"));
                                cv.put("sendStatus", 1);
                                db.updatePersonalChatByMessageId(tempId, cv);
                                db.close();

                                // On success the broadcast carries the server's msgId and the
                                // tempId as separate extras, so a receiver can match its pending
                                // item by tempId and learn its server id.
                                sendText.putExtra("id_sendtext_broadcast", recipientId);
                                sendText.putExtra("message_id_sendtext_braodcast", jsonObj.getString("msgId"));
                                sendText.putExtra("message_tmp_id_sendtext_braodcast", tempId);
                                LocalBroadcastManager.getInstance(SendTextService.this).sendBroadcast(new Intent(sendText));

                            } else {
                                throw new JSONException("error " + error);
                            }
                        } catch (Exception e) {
                            // Catches every exception from the try, including the one thrown for
                            // an error value other than false. A rejected or malformed response is
                            // therefore still written as -1 and broadcast.
                            e.printStackTrace();
                            Log.e("errorSend", e.toString());
                            //sendStatus set to -1 when send failed
                            db.open();
                            ContentValues cv = new ContentValues();
                            cv.put("sendStatus", -1);
                            db.updatePersonalChatByMessageId(tempId, cv);
                            db.close();
                            // On failure both id extras carry tempId, since no server id exists.
                            sendText.putExtra("id_sendtext_broadcast", recipientId);
                            sendText.putExtra("message_id_sendtext_braodcast", tempId);
                            sendText.putExtra("message_tmp_id_sendtext_braodcast", tempId);
                            LocalBroadcastManager.getInstance(SendTextService.this).sendBroadcast(new Intent(sendText));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A timeout arrives here only after Volley's one internal retry has also
                        // timed out. The message is then sent again by calling this method with
                        // the same arguments, which builds and enqueues a new request. The row and
                        // the broadcast are left alone until that new attempt ends.
                        if (error instanceof TimeoutError) {
                            sendToPersonal(mnc,
                                    mcc,
                                    lac,
                                    cid,
                                    lang,
                                    lat,
                                    IV,
                                    messageContent,
                                    senderID,
                                    recipientId,
                                    isReply,
                                    replyId,
                                    isBurn,
                                    burnTime,
                                    isForward,
                                    forwardForm,
                                    isMap,
                                    latitude,
                                    longitude,
                                    tempId);
                        } else {
                            //sendStatus set to -1 when send failed

                            Log.e("serviceSendText", error.toString());
                            // Any other Volley error, such as a network failure or an HTTP error
                            // status, marks the row -1 and broadcasts exactly as the parse-failure
                            // path does.
                            db.open();
                            ContentValues cv = new ContentValues();
                            cv.put("sendStatus", -1);
                            db.updatePersonalChatByMessageId(tempId, cv);
                            db.close();
                            sendText.putExtra("id_sendtext_broadcast", recipientId);
                            sendText.putExtra("message_id_sendtext_braodcast", tempId);
                            sendText.putExtra("message_tmp_id_sendtext_braodcast", tempId);
                            LocalBroadcastManager.getInstance(SendTextService.this).sendBroadcast(new Intent(sendText));
                        }
                    }
                }) {
            // Volley calls this when it builds the request body, after the request leaves the
            // queue, and sends the pairs form-encoded.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                //Adding parameters to request
                params.put("mnc", mnc);
                params.put("mcc", mcc);
                params.put("lac", lac);
                params.put("cid", cid);
                params.put("lng", lang);
                params.put("lat", lat);
                params.put("iv", IV);
                params.put("messageText", messageContent);
                params.put("accountId", senderID);
                params.put("profileId", recipientId);
                // Fixed to 0 because only text goes through this service.
                params.put("containtFile", "0");
                params.put("clientId", "1767");
                params.put("accessToken", dataUser.get("access_token"));
                params.put("isReply", isReply);
                params.put("replayId", replyId);
                params.put("isBurn", isBurn);
                params.put("burnTime", burnTime);
                params.put("isForward", isForward);
                params.put("forwardedFrom", forwardForm);
                params.put("isMap", isMap);
                params.put("latitudeForMap", latitude);
                params.put("longitudeForMap", longitude);


                return params;

            }
        };
        // Timeout in milliseconds for the first attempt. Volley's backoff adds timeout ×
        // multiplier on each retry, so 0 + 0 × multiplier stays 0 and every attempt uses the same
        // value.
        int socketTimeout = 0;
        // maxNumRetries of 1: Volley itself resends a timed-out request once before calling the
        // error listener.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strreq.setRetryPolicy(policy);

        //Adding request to request queue
        AppController.getInstance().addToRequestQueue(strreq);
    }

    /**
     * Posts one group message to Url.sendGroupMessages with the same callback scheme as
     * sendToPersonal, but it updates the group chat table and broadcasts the group id. The sender
     * id and name come from the session user map, not from the intent. The location goes out as
     * longitude and latitude plus the separate map pair.
     */
    private void sendToGroup(
            final String GroupRecipientID,
            final String message,
            final String mnc,
            final String lac,
            final String mcc,
            final String cid,
            final String IV,
            final String longitude,
            final String latitude,
            final String isReply,
            final String replyId,
            final String isBurn,
            final String burnTime,
            final String isForward,
            final String forwardForm,
            final String isMap,
            final String latitudeMap,
            final String longitudeMap,
            final String tempId) {
        // This request's own handle, as in the personal send.
        final LocalDBHandler db = this.db;
        StringRequest strreqGroup = new StringRequest(Request.Method.POST, Url.sendGroupMessages,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("JSONSEND", response.toString());
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String error = jsonObj.getString("error");
                            // Same success and failure rule as the personal send, but the update
                            // goes to the group chat table.
                            if (error.equals("false")) {
                                db.open();
                                ContentValues cv = new ContentValues();
                                cv.put("messageID", jsonObj.getString("msgId"));
                                JSONObject json = jsonObj.getJSONObject("message");
                                cv.put("textMessage", json.getString("message"));
                                cv.put("timeKey", json.getString("timeKey"));
                                cv.put("sendStatus", 1);
                                db.updateGroupChatByMessageId(tempId, cv);
                                db.close();
                                sendText.putExtra("id_sendtext_broadcast", GroupRecipientID);
                                sendText.putExtra("message_id_sendtext_braodcast", jsonObj.getString("msgId"));
                                sendText.putExtra("message_tmp_id_sendtext_braodcast", tempId);
                                LocalBroadcastManager.getInstance(SendTextService.this).sendBroadcast(new Intent(sendText));

                            } else {
                                throw new JSONException("error " + error);
                            }
                        } catch (JSONException e1) {
                            //sendStatus set to -1 when send failed
                            db.open();
                            // A JSON failure, including a missing key or an error value other than
                            // false, is recorded as sendStatus -1 with tempId in both id extras.
                            // Unlike the personal send, it is not logged.
                            ContentValues cv = new ContentValues();
                            cv.put("sendStatus", -1);
                            db.updateGroupChatByMessageId(tempId, cv);
                            db.close();
                            sendText.putExtra("id_sendtext_broadcast", GroupRecipientID);
                            sendText.putExtra("message_id_sendtext_braodcast", tempId);
                            sendText.putExtra("message_tmp_id_sendtext_braodcast", tempId);
                            LocalBroadcastManager.getInstance(SendTextService.this).sendBroadcast(new Intent(sendText));
                        } catch (Exception e1) {
                            //sendStatus set to -1 when send failed
                            db.open();
                            // Any other exception from the try, such as one from the database
                            // calls, gets the same -1 update and broadcast.
                            ContentValues cv = new ContentValues();
                            cv.put("sendStatus", -1);
                            db.updateGroupChatByMessageId(tempId, cv);
                            db.close();
                            sendText.putExtra("id_sendtext_broadcast", GroupRecipientID);
                            sendText.putExtra("message_id_sendtext_braodcast", tempId);
                            sendText.putExtra("message_tmp_id_sendtext_braodcast", tempId);
                            LocalBroadcastManager.getInstance(SendTextService.this).sendBroadcast(new Intent(sendText));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same resend on timeout as the personal send: a new request with
                        // identical arguments, leaving the group row untouched until that attempt
                        // ends.
                        if (error instanceof TimeoutError) {
                            sendToGroup(GroupRecipientID,
                                    message,
                                    mnc,
                                    lac,
                                    mcc,
                                    cid,
                                    IV,
                                    longitude,
                                    latitude,
                                    isReply,
                                    replyId,
                                    isBurn,
                                    burnTime,
                                    isForward,
                                    forwardForm,
                                    isMap,
                                    latitudeMap,
                                    longitudeMap,
                                    tempId);
                        } else {
                            //sendStatus set to -1 when send failed
                            db.open();
                            // Other Volley errors mark the group row -1; this path logs nothing.
                            ContentValues cv = new ContentValues();
                            cv.put("sendStatus", -1);
                            db.updateGroupChatByMessageId(tempId, cv);
                            db.close();
                            sendText.putExtra("id_sendtext_broadcast", GroupRecipientID);
                            sendText.putExtra("message_id_sendtext_braodcast", tempId);
                            sendText.putExtra("message_tmp_id_sendtext_braodcast", tempId);
                            LocalBroadcastManager.getInstance(SendTextService.this).sendBroadcast(new Intent(sendText));
                        }
                    }
                }) {
            // Built when Volley writes the body, like the personal params; the sender fields are
            // read from dataUser at that moment.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                //Adding parameters to request
                params.put("group_chat_id", GroupRecipientID);
                params.put("sender_id", dataUser.get("user_id"));
                params.put("sender_name", dataUser.get("nama"));
                params.put("message", message);
                // Fixed to 0 because only text goes through this service.
                params.put("has_file", "0");
                params.put("file_type", "");
                params.put("mnc", mnc);
                params.put("lac", lac);
                params.put("mcc", mcc);
                params.put("cid", cid);
                params.put("iv", IV);
                // The device position goes out under the keys longitude and latitude here, unlike
                // lng and lat in the personal send. The map pair below uses the same keys in both
                // sends.
                params.put("longitude", longitude);
                params.put("latitude", latitude);
                params.put("clientId", "1767");
                params.put("accessToken", dataUser.get("access_token"));
                params.put("isReply", isReply);
                params.put("replayId", replyId);
                params.put("isBurn", isBurn);
                params.put("burnTime", burnTime);
                params.put("isForward", isForward);
                params.put("forwardedFrom", forwardForm);
                params.put("isMap", isMap);
                params.put("latitudeForMap", latitudeMap);
                params.put("longitudeForMap", longitudeMap);


                return params;

            }
        };
        // Same policy as the personal send: one internal retry, and a 0 ms timeout that backoff
        // keeps at 0.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strreqGroup.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strreqGroup);
    }
}
