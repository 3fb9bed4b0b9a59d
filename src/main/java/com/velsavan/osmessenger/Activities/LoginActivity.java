/*
 * Routes the user at start-up and handles login by phone number and password. onCreate first
 * checks the stored session; if there is one, it forwards to the main or the verification screen
 * and finishes before any layout is set. Otherwise the login form is shown, and a tap on login
 * runs isFilled and then setLogin, which POSTs the credentials together with device and push
 * details. A success reply is written to SessionLoginSharedPref before moving on to
 * VerificationActivity. Failures leave the form in place with a toast.
 */
package com.velsavan.osmessenger.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: logs in with phone number and password, saves the session and sends the user on to
 * VerificationActivity. A session that is already verified goes straight to MainActivity, one that
 * is not yet verified goes back to VerificationActivity.
 */
public class LoginActivity extends AppCompatActivity {

    EditText phone, password;
    SessionLoginSharedPref sessionLogin;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionLogin = new SessionLoginSharedPref(this);
        // A stored session skips the form entirely: finish and return stop onCreate before the
        // layout is set, so the login screen is never drawn.
        if (sessionLogin.checkLogin()) {
            if (sessionLogin.checkVerify()) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                startActivity(new Intent(this, VerificationActivity.class));
            }
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // FLAG_SECURE keeps the password field out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        phone = (EditText) findViewById(R.id.login_phone);
        password = (EditText) findViewById(R.id.login_password);
        Button login = (Button) findViewById(R.id.login_button);
        TextView forgotPassword = (TextView) findViewById(R.id.forgot_password);

        // Built once and shown for each attempt; it is not cancelable, so it covers the form until
        // the request answers or fails.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Login");
        progressDialog.setCancelable(false);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setLogin gets the same trimmed values that isFilled tested.
                if (isFilled()) {
                    setLogin(phone.getText().toString().trim(), password.getText().toString().trim());
                }
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Password recovery opens on top, and this screen stays in the back stack below
                // it.
                startActivity(new Intent(LoginActivity.this, PasswordRecoveryActivity.class));
            }
        });
    }

    /**
     * Returns true only when both fields hold non-blank text. Blank fields get an error and false
     * is returned.
     */
    private boolean isFilled() {
        if (!TextUtils.isEmpty(phone.getText().toString().trim())
                && !TextUtils.isEmpty(password.getText().toString().trim())) {

            return true;
        }
        else {
            // Each field is checked on its own, so two blank fields get two errors at once.
            if (TextUtils.isEmpty(phone.getText().toString().trim())) {
                phone.setError(getString(R.string.phone_error_text));
            }
            if (TextUtils.isEmpty(password.getText().toString().trim())) {
                password.setError(getString(R.string.password_error_text));
            }
        }
        return false;
    }

    private void setLogin(final String phoneNumber, final String userPassword) {
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, Url.LoginUrlWithVerification, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);

                    // The "error" field is compared as a string. Only "false" counts as success;
                    // otherwise the server's "message" is shown.
                    if (object.getString("error").equals("false")) {
                        // The session stays unverified until VerificationActivity accepts the code.
                        sessionLogin.createLoginSession(object.getString("user_id"), object.getString("nama"),
                                object.getString("user_phone_number"), object.getString("access_token"));
                        startActivity(new Intent(LoginActivity.this, VerificationActivity.class));
                        finish();
                    }
                    else {
                        Toast.makeText(LoginActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks one of the fields read above, ends
                    // here and no session is saved.
                    Toast.makeText(LoginActivity.this, "Cannot login, please try again", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so these values are read
                // when the request is sent, not when the button is tapped.
                Map<String, String> params = new HashMap<>();
                params.put("phone", phoneNumber);
                params.put("password", userPassword);
                // The device id is the one setLogout sends, so the server can match the session.
                params.put("deviceId", Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                // Manufacturer and model, joined by a single space.
                params.put("deviceName", Build.MANUFACTURER + " " + Build.MODEL);
                // getVersionName gives "" when the package can't be found, so the value is then
                // just "Android ".
                params.put("app_version", "Android " + getVersionName());
                SharedPreferences pref = getApplicationContext().getSharedPreferences("Messenger", MODE_PRIVATE);
                // The push registration id read from the "Messenger" preferences; an empty string
                // is sent when none was stored.
                params.put("fcm_regid", pref.getString("regId", ""));
                params.put("clientId", "1767");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Returns the versionName from this app's package info, or "" if the package lookup fails.
     */
    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
