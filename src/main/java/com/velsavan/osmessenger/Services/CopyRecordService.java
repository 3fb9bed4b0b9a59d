/*
 * Handles each intent on the IntentService worker thread: it reads the two extras and the stored
 * session, then queues one Volley form POST to Url.sendCopyRecord. The request completes on
 * Volley's threads after onHandleIntent has returned, and its listeners only log the answer or the
 * error. Each post carries the account id, the message ids, the group flag, a fixed client id and
 * the access token.
 */
package com.velsavan.osmessenger.Services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server which messages the user copied to the clipboard. One intent per copy: the ids
 * (copy_message_id, each followed by "|") and whether they come from a group chat
 * (copy_from_group, "1" or "0"). Nothing is shown to the user either way.
 */
public class CopyRecordService extends IntentService {

    /**
     * IntentService needs a no-argument constructor; the name labels its worker thread.
     */
    public CopyRecordService() {
        super(CopyRecordService.class.getName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        final String messageId = intent.getStringExtra("copy_message_id");
        final String isGroup = intent.getStringExtra("copy_from_group");
        // Read once here as a final local so the anonymous request can use it later, when Volley
        // calls getParams.
        final HashMap<String, String> dataUser = new SessionLoginSharedPref(this).getUserDetails();

        StringRequest strreq = new StringRequest(Request.Method.POST, Url.sendCopyRecord,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Success is logged at error level too; the answer text is not checked.
                        Log.e("copyRecord", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("copyRecord", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Built afresh each time Volley asks for the body; the values come from the extras
                // and session captured above.
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", dataUser.get("user_id"));
                params.put("messageId", messageId);
                params.put("isGroup", isGroup);
                params.put("clientId", "1767");
                params.put("accessToken", dataUser.get("access_token"));
                return params;
            }
        };
        // Queued rather than run here, so onHandleIntent returns at once and the service may stop
        // before the answer arrives.
        AppController.getInstance().addToRequestQueue(strreq);
    }
}
