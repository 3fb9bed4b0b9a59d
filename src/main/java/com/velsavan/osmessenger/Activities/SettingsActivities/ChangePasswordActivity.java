/*
 * Lets the user change the account password from a toolbar menu action. onOptionsItemSelected
 * checks, in order, that all three fields are filled, that the trimmed new password has at least 6
 * characters and that the repeat matches. Only then does setNewPassword post the trimmed current
 * and new passwords together with the stored account id and access token. A success reply closes
 * the screen; numbered error codes map to toasts.
 */
package com.velsavan.osmessenger.Activities.SettingsActivities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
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
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends CustomBaseActivity {

    EditText currentPassword, newPassword, repeatNewPassword;
    SessionLoginSharedPref loginSession;
    HashMap<String, String> dataLoginSession;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        loginSession = new SessionLoginSharedPref(this);

        // Provides the stored "user_id" and "access_token" sent in getParams.
        dataLoginSession = loginSession.getUserDetails();
        //All View initiate
        currentPassword = (EditText) findViewById(R.id.old_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        repeatNewPassword = (EditText) findViewById(R.id.new_password_repeat);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.change_pass_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The change-mark item always returns true, so the menu event is consumed even when
        // validation fails; other items fall through to the base class.
        if (item.getItemId() == R.id.item_change_mark) {

            // isFilled() returns true when every field is filled, so this branch is the path for
            // valid input.
            if (isFilled()) {
                // Length is measured after trimming, e.g. "  abc12 " counts as 5 characters and is
                // rejected.
                if (newPassword.getText().toString().trim().length() >= 6) {
                    // The repeat check also compares trimmed text, so "secret1 " matches
                    // "secret1".
                    if (newPassword.getText().toString().trim().equals(repeatNewPassword.getText().toString().trim())) {
                        setNewPassword();
                    }
                    else {
                        Toast.makeText(this, "New password not same", Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, "New Password must have at least 6 character", Toast.LENGTH_LONG).show();
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the trimmed values read from the fields when Volley builds the request body. A reply
     * with "error" "false" finishes the activity; otherwise "errorCode" "1", "2" or "3" picks a
     * toast, and any other code shows nothing.
     */
    private void setNewPassword() {

        progressDialog.setMessage("Change Password");
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, Url.changePersonalPassword, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    String error = object.getString("error");

                    if (error.equals("false")) {
                        finish();
                    }
                    else {
                        // A failure reply without "errorCode" throws here and is reported by the
                        // catch as a timeout-style message.
                        String errorCode = object.getString("errorCode");
                        switch (errorCode) {
                            case "1":
                                Toast.makeText(ChangePasswordActivity.this, "current password not match", Toast.LENGTH_LONG).show();
                                break;
                            case "2":
                                Toast.makeText(ChangePasswordActivity.this, "new password format not right", Toast.LENGTH_LONG).show();
                                break;
                            case "3":
                                Toast.makeText(ChangePasswordActivity.this, "not have access to server", Toast.LENGTH_LONG).show();
                                break;
                        }
                    }

                }
                catch (JSONException j) {
                    progressDialog.dismiss();
                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                }
                // Runs after the try for every outcome, including success, so the dialog is closed
                // before or while the activity finishes; the catch branch dismisses it as well.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ChangePasswordActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                params.put("accountId",dataLoginSession.get("user_id"));
                params.put("currentPass",currentPassword.getText().toString().trim());
                params.put("newPass",newPassword.getText().toString().trim());
                params.put("clientId","1767");
                params.put("accessToken", dataLoginSession.get("access_token"));

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);

    }

    /**
     * Uses trimmed text, so a field holding only spaces counts as empty. On failure every empty
     * field gets its own error mark, not only the first one.
     */
    private boolean isFilled() {

        if (!TextUtils.isEmpty(currentPassword.getText().toString().trim())
                && !TextUtils.isEmpty(newPassword.getText().toString().trim())
                && !TextUtils.isEmpty(repeatNewPassword.getText().toString().trim())) {

            return true;
        }
        else {
            if (TextUtils.isEmpty(currentPassword.getText().toString().trim())) {
                currentPassword.setError(getString(R.string.password_error_text));
            }
            if (TextUtils.isEmpty(newPassword.getText().toString().trim())) {
                newPassword.setError(getString(R.string.password_error_text));
            }
            if (TextUtils.isEmpty(repeatNewPassword.getText().toString().trim())) {
                repeatNewPassword.setError(getString(R.string.password_error_text));
            }
        }
        return false;
    }

}
