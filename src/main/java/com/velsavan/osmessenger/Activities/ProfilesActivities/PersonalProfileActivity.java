package com.velsavan.osmessenger.Activities.ProfilesActivities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.velsavan.osmessenger.Activities.ImageViewerActivity;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.Networks.RetrofitInterfaces.PersonalProfileEditInterface;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.CustomView.CircleImageView;
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;
import com.velsavan.osmessenger.Utilities.ProfilePictureHelper;
import com.velsavan.osmessenger.Utilities.RetrofitServiceGenerator;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Shows a user's picture, name, phone number and email (extras "target_user_id" and
 * "calle_name"). On the user's own profile a tap on the picture picks a new one from the gallery
 * and uploads it; on another user's profile it opens the picture in ImageViewerActivity.
 */
public class PersonalProfileActivity extends CustomBaseActivity {

    private CircleImageView profileImage;
    private TextView name, phone, email;
    private ImageLoader imageLoader;
    private String targetUserId, calleName, pictureUrl;
    private HashMap<String, String> dataLoginSession;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        profileImage = (CircleImageView) findViewById(R.id.personal_profile_pic);
        name = (TextView) findViewById(R.id.personal_profile_name);
        phone = (TextView) findViewById(R.id.personal_profile_phone);
        email = (TextView) findViewById(R.id.personal_profile_email);
        imageLoader = AppController.getInstance().getImageLoader();
        dataLoginSession = new SessionLoginSharedPref(this).getUserDetails();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            targetUserId = extras.getString("target_user_id");
            calleName = extras.getString("calle_name");
            name.setText(WordUtils.capitalizeFully(calleName));
        }

        // Only the user's own picture can be changed.
        if (dataLoginSession.get("user_id").equals(targetUserId)) {
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfilePictureHelper.pick(PersonalProfileActivity.this);
                }
            });
        } else {
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PersonalProfileActivity.this, ImageViewerActivity.class).putExtra("url_image", pictureUrl));
                }
            });
        }

        getProfile();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File picked = ProfilePictureHelper.picked(requestCode, resultCode, data);
        if (picked != null) {
            uploadProfilePic(picked);
        }
    }

    /**
     * Loads the profile of targetUserId. The server sends the picture path relative to baseUrl.
     */
    private void getProfile() {

        progressDialog.setMessage("Get profile");
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, Url.getPersonalProfile, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("error").equals("false")) {
                        name.setText(WordUtils.capitalizeFully(object.getString("userFullname")));
                        phone.setText("+" + object.getString("phone"));
                        email.setText(object.getString("email"));
                        pictureUrl = Url.baseUrl + object.getString("profilePic");
                        profileImage.setImageUrl(pictureUrl, imageLoader);
                    }
                    else {
                        Toast.makeText(PersonalProfileActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException j) {
                    Toast.makeText(PersonalProfileActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(PersonalProfileActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("accountId", dataLoginSession.get("user_id"));
                params.put("userId", targetUserId);
                params.put("clientId", "1767");
                params.put("accessToken", dataLoginSession.get("access_token"));

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends the picked picture as the user's new profile picture, then shows it in place of the
     * cached old one.
     */
    private void uploadProfilePic(File file) {

        progressDialog.setMessage("Change profile picture");
        progressDialog.show();

        RequestBody accountId = RequestBody.create(MultipartBody.FORM, dataLoginSession.get("user_id"));
        RequestBody clientId = RequestBody.create(MultipartBody.FORM, "1767");
        RequestBody accessToken = RequestBody.create(MultipartBody.FORM, dataLoginSession.get("access_token"));

        PersonalProfileEditInterface editor = RetrofitServiceGenerator.createService(PersonalProfileEditInterface.class);
        editor.uploadWithFile(accountId, clientId, accessToken, ProfilePictureHelper.part(file)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getString("error").equals("false")) {
                        // The picture keeps its address, so the cached copy is dropped before it
                        // is loaded again.
                        AppController.getInstance().clearCache();
                        profileImage.setImageUrl(null, imageLoader);
                        profileImage.setImageUrl(Url.baseUrl + object.getString("profilePic"), imageLoader);
                    }
                    else {
                        Toast.makeText(PersonalProfileActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e) {
                    Toast.makeText(PersonalProfileActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(PersonalProfileActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
            }
        });
    }
}
