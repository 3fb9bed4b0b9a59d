package com.velsavan.osmessenger.Activities.ProfilesActivities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Networks.GsonModel.ResponseEditGroup;
import com.velsavan.osmessenger.Networks.RetrofitInterfaces.GroupProfileEditInterface;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.CustomView.CircleImageView;
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;
import com.velsavan.osmessenger.Utilities.ProfilePictureHelper;
import com.velsavan.osmessenger.Utilities.RetrofitServiceGenerator;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.io.File;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Gives a group (extras "groupId", "groupName", and "groupProfilePic", the picture's path relative
 * to baseUrl) a new name and, when one is picked, a new picture. On success the local chat list
 * row takes the new name and the screen closes; GroupProfileActivity reloads in onStart.
 */
public class GroupProfileEdit extends CustomBaseActivity {

    private EditText groupName;
    private CircleImageView groupPic;
    private Button save;
    private ImageLoader imageLoader;
    private String groupId;
    private File picture;
    private HashMap<String, String> dataLoginSession;
    private ProgressDialog progressDialog;
    private LocalDBHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        groupName = (EditText) findViewById(R.id.edit_group_name);
        groupPic = (CircleImageView) findViewById(R.id.edit_group_pic);
        save = (Button) findViewById(R.id.edit_group_save);
        imageLoader = AppController.getInstance().getImageLoader();
        db = new LocalDBHandler(this);
        dataLoginSession = new SessionLoginSharedPref(this).getUserDetails();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupId = bundle.getString("groupId");
            groupName.setText(bundle.getString("groupName"));
            groupPic.setImageUrl(Url.baseUrl + bundle.getString("groupProfilePic"), imageLoader);
        }

        groupPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfilePictureHelper.pick(GroupProfileEdit.this);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(groupName.getText().toString().trim())) {
                    groupName.setError(getString(R.string.group_name_error_text));
                } else {
                    updateGroup(groupName.getText().toString().trim());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File picked = ProfilePictureHelper.picked(requestCode, resultCode, data);
        if (picked != null) {
            picture = picked;
            // With no address the view shows its default image, here the picked picture.
            groupPic.setDefaultImageBitmap(BitmapFactory.decodeFile(picture.getPath()));
            groupPic.setImageUrl(null, imageLoader);
        }
    }

    private void updateGroup(final String name) {
        progressDialog.setMessage("Update group profile");
        progressDialog.show();

        RequestBody nameBody = RequestBody.create(MultipartBody.FORM, name);
        RequestBody groupIdBody = RequestBody.create(MultipartBody.FORM, groupId);
        RequestBody accountId = RequestBody.create(MultipartBody.FORM, dataLoginSession.get("user_id"));
        RequestBody clientId = RequestBody.create(MultipartBody.FORM, "1767");
        RequestBody accessToken = RequestBody.create(MultipartBody.FORM, dataLoginSession.get("access_token"));

        GroupProfileEditInterface service = RetrofitServiceGenerator.createService(GroupProfileEditInterface.class);
        Call<ResponseEditGroup> call;
        if (picture != null) {
            call = service.uploadWithFile(nameBody, groupIdBody, accountId, clientId, accessToken, ProfilePictureHelper.part(picture));
        } else {
            call = service.uploadWithOutFile(nameBody, groupIdBody, accountId, clientId, accessToken);
        }
        call.enqueue(new Callback<ResponseEditGroup>() {
            @Override
            public void onResponse(Call<ResponseEditGroup> call, retrofit2.Response<ResponseEditGroup> response) {
                progressDialog.dismiss();
                ResponseEditGroup myResponse = response.body();
                if (myResponse != null && !myResponse.getError()) {
                    ContentValues cv = new ContentValues();
                    cv.put("recipient_name", name);
                    db.open();
                    db.updateGroupNameChatList(groupId, cv);
                    db.close();
                    if (picture != null) {
                        // The picture keeps its address, so the cached copy is dropped.
                        AppController.getInstance().clearCache();
                    }
                    finish();
                } else {
                    Toast.makeText(GroupProfileEdit.this, "Cannot update group profile", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseEditGroup> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(GroupProfileEdit.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
            }
        });
    }
}
