/*
 * Rings for an incoming call and lets the user answer or decline it. onCreate only reads the call
 * id and wires the buttons. The call itself is looked up when the Sinch service connects: that
 * step attaches a listener that closes the screen when the call ends, and starts a POST that fills
 * in the caller's name. Answering hands the call id and the name known so far to
 * CallScreenActivity, then closes this screen; declining hangs up and closes it. Each button
 * handler looks the call up again, so a call that has already gone just closes the screen.
 */
package com.velsavan.osmessenger.Activities.CallVoiceIP;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sinch.android.rtc.MissingPermissionException;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallListener;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Services.SinchService;
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Rings for the incoming call named by the CALL_ID extra (from SinchService): shows the caller's
 * name, asked from the server by the caller's user id, and answers (then the call screen takes
 * over) or declines. Closes when the caller hangs up first.
 */
public class IncomingCallActivity extends CustomBaseActivity {

    /**
     * Id of the call from the starting intent; every lookup in the service goes through it.
     */
    private String mCallId;
    /**
     * Set only by a successful name lookup, so it stays null until the server has answered.
     */
    private String mCallerName;
    private TextView mRemoteUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call);

        mCallId = getIntent().getStringExtra(SinchService.CALL_ID);
        mRemoteUser = (TextView) findViewById(R.id.remoteUser);

        Button answer = (Button) findViewById(R.id.answerButton);
        answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerClicked();
            }
        });
        Button decline = (Button) findViewById(R.id.declineButton);
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                declineClicked();
            }
        });
    }

    @Override
    protected void onServiceConnected() {
        Call call = getSinchServiceInterface().getCall(mCallId);
        if (call == null) {
            // The caller hung up before this screen was bound.
            finish();
            return;
        }
        call.addCallListener(new SinchCallListener());
        // The call gives only the remote user id; the display name comes from the server in
        // getCallerName.
        getCallerName(call.getRemoteUserId());
    }

    private void getCallerName(final String callerId) {
        final HashMap<String, String> dataUser = new SessionLoginSharedPref(this).getUserDetails();
        StringRequest strreq = new StringRequest(Request.Method.POST, Url.getCallerName,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // Only the string "false" counts as success. Any other value, or a
                            // reply that is not JSON, leaves the name field empty and mCallerName
                            // null.
                            if (jsonObj.getString("error").equals("false")) {
                                mCallerName = jsonObj.getString("callerName");
                                mRemoteUser.setText(mCallerName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("callerId", callerId);
                params.put("clientId", "1767");
                params.put("accessToken", dataUser.get("access_token"));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strreq);
    }

    private void answerClicked() {
        // Before the service is bound the interface is null, and that is treated like a call that
        // no longer exists: the screen just closes.
        Call call = getSinchServiceInterface() == null ? null : getSinchServiceInterface().getCall(mCallId);
        if (call == null) {
            finish();
            return;
        }
        try {
            // answer throws MissingPermissionException when a needed permission is not granted.
            // The catch then requests that permission and the screen stays open, so another tap on
            // answer is needed.
            call.answer();
            Intent callScreen = new Intent(this, CallScreenActivity.class);
            callScreen.putExtra(SinchService.CALL_ID, mCallId);
            // If the name lookup has not answered yet, mCallerName is still null and so is this
            // extra.
            callScreen.putExtra("calle_name", mCallerName);
            startActivity(callScreen);
            finish();
        } catch (MissingPermissionException e) {
            ActivityCompat.requestPermissions(this, new String[]{e.getRequiredPermission()}, 0);
        }
    }

    private void declineClicked() {
        // Hangs up only when the call can still be found; the screen closes either way.
        Call call = getSinchServiceInterface() == null ? null : getSinchServiceInterface().getCall(mCallId);
        if (call != null) {
            call.hangup();
        }
        finish();
    }

    private class SinchCallListener implements CallListener {

        /**
         * Progress and establishment need no action while ringing; only the end of the call
         * matters here.
         */
        @Override
        public void onCallProgressing(Call call) {
        }

        @Override
        public void onCallEstablished(Call call) {
        }

        @Override
        public void onCallEnded(Call call) {
            finish();
        }
    }
}
