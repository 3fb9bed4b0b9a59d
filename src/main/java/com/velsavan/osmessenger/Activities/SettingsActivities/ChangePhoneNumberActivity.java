/*
 * Lets the user replace the account's phone number after re-entering the password. onCreate shows
 * the stored number. The toolbar action checks that both fields are filled and passes the trimmed
 * values to setNewPhoneNumber. That method normalises the number to a country-code form and posts
 * it with the stored credentials. On success it saves the same normalised number locally and
 * closes the screen.
 */
package com.velsavan.osmessenger.Activities.SettingsActivities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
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

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneNumberActivity extends AppCompatActivity {

    EditText newPhoneNumber, password;
    TextView currentNumber;
    HashMap<String, String> dataUser;
    SessionLoginSharedPref sessionData;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_number);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        newPhoneNumber = (EditText) findViewById(R.id.new_phone_number);
        password = (EditText) findViewById(R.id.user_password);
        currentNumber = (TextView) findViewById(R.id.current_phone);
        sessionData = new SessionLoginSharedPref(this);
        dataUser = sessionData.getUserDetails();
        // Unlike the other settings screens, this dialog is left cancelable.
        dialog = new ProgressDialog(this);

        // A stored value of "0" or an empty value shows a placeholder; otherwise the digits get a
        // "+" prefix, e.g. "628123456" displays as "+628123456".
        if(dataUser.get("user_phone_number").equals("0") || TextUtils.isEmpty(dataUser.get("user_phone_number"))) {
            currentNumber.setText("Phone number not found");
        }
        else {
            currentNumber.setText("+" + dataUser.get("user_phone_number"));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.change_pass_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.item_change_mark) {
            // isFilled() returns true when both fields are filled.
            if (isFilled()) {
                // The caller trims both values, so the prefix checks in setNewPhoneNumber see no
                // leading spaces.
                setNewPhoneNumber(newPhoneNumber.getText().toString().trim(), password.getText().toString().trim());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isFilled() {
        if (!TextUtils.isEmpty(newPhoneNumber.getText().toString().trim())
                && !TextUtils.isEmpty(password.getText().toString().trim())) {

            return true;
        }
        else {
            if (TextUtils.isEmpty(newPhoneNumber.getText().toString().trim())) {
                newPhoneNumber.setError(getString(R.string.phone_error_text));
            }
            if (TextUtils.isEmpty(password.getText().toString().trim())) {
                password.setError(getString(R.string.password_error_text));
            }
        }
        return false;
    }

    /**
     * Rewrites two prefixes and leaves any other input unchanged. "+6" loses its plus, e.g.
     * "+628123" becomes "628123". A leading "08" becomes "62" plus everything after the "0", e.g.
     * "08123" becomes "628123". "628123" passes through unchanged.
     */
    private void setNewPhoneNumber(String phoneNumber, final String password) {

        dialog.setMessage("Change phone number");
        dialog.show();

        // StringUtils.substring tolerates short input, so a one-character number yields a
        // one-character part and matches neither prefix.
        String part = StringUtils.substring(phoneNumber, 0, 2);

        if (part.equals("+6")) {
            part = StringUtils.substring(phoneNumber, 2);
            phoneNumber = "6"+part;
        } else if (part.equals("08")) {
            part = StringUtils.substring(phoneNumber, 1);
            phoneNumber = "62"+part;
        }

        // Copied into a final local because both the listener and getParams use it, and the
        // locally saved number must equal the one sent.
        final String formatedPhoneNumber = phoneNumber;

        StringRequest request = new StringRequest(Request.Method.POST, Url.changePhoneNumber,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            String error = object.getString("error");

                            if (error.equals("false")) {
                                dialog.dismiss();
                                // Updates the stored number only after the server accepts it, so
                                // the next open of this screen shows the new value.
                                sessionData.updatePhoneNumber(formatedPhoneNumber);
                                Toast.makeText(ChangePhoneNumberActivity.this, "Phone number has been change", Toast.LENGTH_LONG).show();
                                finish();
                            }
                            else {
                                // Only "status_change" "2" is reported as a wrong password; any
                                // other status just closes the dialog without a message. A reply
                                // missing this key falls into the JSONException branch.
                                String status = object.getString("status_change");
                                if (status.equals("2")) {
                                    dialog.dismiss();
                                    Toast.makeText(ChangePhoneNumberActivity.this, "Password incorrect", Toast.LENGTH_LONG).show();
                                }
                                else {
                                    dialog.dismiss();
                                }
                            }

                        } catch (JSONException e) {
                            dialog.dismiss();
                            Toast.makeText(ChangePhoneNumberActivity.this, "Some thing happen in server, cannot change phone number", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(ChangePhoneNumberActivity.this, "Some thing happen in server, cannot change phone number", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                // The password parameter shadows the EditText field of the same name, so the value
                // put here is the trimmed string passed in, not the view.
                params.put("accountId",dataUser.get("user_id"));
                params.put("accessToken", dataUser.get("access_token"));
                params.put("clientId","1767");
                params.put("password", password);
                params.put("phone",formatedPhoneNumber);

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(request);

    }

}
