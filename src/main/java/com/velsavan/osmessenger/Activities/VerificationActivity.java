/*
 * Confirms a login session with a code the user types in. The confirm button stays disabled until
 * the Sinch service connects. On tap it makes sure the calling client runs for the session's user,
 * restarting it if it is bound to another user, and then posts the code either right away or from
 * onStarted once the client reports it is running. A successful answer marks the session verified,
 * unlocks it and opens MainActivity, while the cancel button logs out and stops the client.
 */
package com.velsavan.osmessenger.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Services.SinchService;
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;
import com.velsavan.osmessenger.Utilities.LockSharedPref;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;
import com.sinch.android.rtc.SinchError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationActivity extends CustomBaseActivity implements SinchService.StartFailedListener{
    private Button cancel, next;
    private EditText verificationCode;
    private SessionLoginSharedPref dataSession;
    private Map<String,String> dataUser;
    private LockSharedPref lockSharedPref;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        cancel = (Button) findViewById(R.id.cancelVerification);
        next = (Button)  findViewById(R.id.nextVerification);
        verificationCode = (EditText)findViewById(R.id.verificationCode);

        dataSession = new SessionLoginSharedPref(this);
        dataUser = dataSession.getUserDetails();
        // Its unlockSession is called once verification succeeds.
        lockSharedPref = new LockSharedPref(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Verify");
        // Not cancelable, so the user cannot dismiss it while a request is outstanding; each
        // outcome handled in verify dismisses it.
        progressDialog.setCancelable(false);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Exceptions from logging out or stopping the client are ignored, so this tap
                    // cannot crash the screen.
                    dataSession.logoutUser();
                    getSinchServiceInterface().stopClient();
                } catch (Exception ex){

                }
            }
        });

        // Enabled in onServiceConnected, because the click handler needs the service interface.
        next.setEnabled(false);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();

                // A client started under a different user name is stopped, so the check below
                // starts it again for the session's user.
                if (!dataUser.get("user_id").equals(getSinchServiceInterface().getUserName())) {
                    getSinchServiceInterface().stopClient();
                }
                if (!getSinchServiceInterface().isStarted()) {
                    // Verification then continues from onStarted, once the client reports it is
                    // running. The listener is set here as well, since onServiceConnected skips it
                    // when a client (perhaps another user's) was already running.
                    getSinchServiceInterface().setStartListener(VerificationActivity.this);
                    getSinchServiceInterface().startClient(dataUser.get("user_id"));
                } else {
                    verify();
                }
            }
        });
    }



    /**
     * Posts the session's user id, access token, client id and the trimmed code as form fields
     * through the shared Volley queue; the listeners run on the main thread.
     */
    private void verify (){
        StringRequest strReq = new StringRequest(Request.Method.POST, Url.verification, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    progressDialog.dismiss();
                    // Check for error node in json
                    Boolean error = !jsonObj.getString("error").equals("false");
                    if (!error) {
                        dataSession.updateVerificationStatus(true);
                        lockSharedPref.unlockSession();
                        Intent i = new Intent(VerificationActivity.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(VerificationActivity.this, "Cannot verify your login session. Incorrect verification code.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    AlertDialogVerificationFalse();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // After a network or HTTP error the user stays on this screen with the code still
                // entered, so the button can be tapped again.
                Log.e("errorVerify",error.toString());
                Toast.makeText(VerificationActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters to verification url
                Map<String, String> params = new HashMap<>();
                params.put("user_id", dataUser.get("user_id"));
                params.put("accessToken", dataUser.get("access_token"));
                params.put("clientId", "YOUR_CLIENT_ID");
                params.put("code", verificationCode.getText().toString().trim());

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Shown when the response is not valid JSON. The dialog cannot be dismissed except by
     * confirming, and confirming logs the user out.
     */
    private void AlertDialogVerificationFalse () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Cannot verify your login session")
                .setCancelable(false)
                .setPositiveButton("Oke",   new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dataSession.logoutUser();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        // The button exists only after show(), so its color is set afterwards.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(VerificationActivity.this, R.color.colorPrimary));
    }

    @Override
    public void onStartFailed(SinchError error) {

    }

    @Override
    public void onStarted() {
         // Skipped when the session is already verified, so a client start reported later does not
         // send the code again.
         if (!dataSession.checkVerify()){
            verify();
         }
    }

    /**
     * Called once the service is bound; the start listener is registered only when no client is
     * running yet.
     */
    @Override
    protected void onServiceConnected() {
        next.setEnabled(true);
        if (!getSinchServiceInterface().isStarted()) {
            getSinchServiceInterface().setStartListener(this);
        }

    }

}
