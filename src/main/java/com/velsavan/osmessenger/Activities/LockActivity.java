package com.velsavan.osmessenger.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;
import com.velsavan.osmessenger.Utilities.LockSharedPref;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lock screen MainActivity starts when the lock timeout has passed or a lock is active. The
 * account password is checked by the server; when it is right the lock is lifted and the screen
 * below shows again, otherwise the server's message is shown.
 */
public class LockActivity extends CustomBaseActivity {

    private EditText password;
    private Button unlock;
    private LockSharedPref lockSharedPref;
    private HashMap<String, String> dataLoginSession;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        // FLAG_SECURE keeps the password field out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        password = (EditText) findViewById(R.id.lock_password);
        unlock = (Button) findViewById(R.id.lock_unlock);
        lockSharedPref = new LockSharedPref(this);
        dataLoginSession = new SessionLoginSharedPref(this).getUserDetails();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(password.getText().toString().trim())) {
                    password.setError(getString(R.string.password_error_text));
                }
                else {
                    setUnlock();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves the app instead of showing the locked screens below.
        moveTaskToBack(true);
    }

    /**
     * Sends the password. On success the lock is lifted and this screen closes; otherwise the
     * server's message is shown and the lock stays.
     */
    private void setUnlock() {

        progressDialog.setMessage("Unlocking");
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, Url.setUnlockUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("error").equals("false")) {
                        lockSharedPref.unlockSession();
                        finish();
                    }
                    else {
                        Toast.makeText(LockActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException j) {
                    Toast.makeText(LockActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(LockActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("accountId", dataLoginSession.get("user_id"));
                params.put("clientId", "1767");
                params.put("accessToken", dataLoginSession.get("access_token"));
                params.put("password", password.getText().toString().trim());

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
}
