/*
 * Builds a group from members chosen earlier, a name typed here and an optional picture, then
 * creates it on the server with a multipart upload. onCreate splits the three "|"-joined extras
 * into one row model per member for the list, while the unsplit id string is kept and sent as the
 * members field. A picture chosen through ProfilePictureHelper arrives in onActivityResult and is
 * stored in a field that createGroup reads to choose between the two upload calls. A success reply
 * adds a chat list row to the local database unless one exists, then opens GroupChatActivity and
 * closes this screen. Failures keep the screen open with a toast.
 */
package com.velsavan.osmessenger.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velsavan.osmessenger.AppClass.AppController;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Models.CreateGroupSelectedMemberModel;
import com.velsavan.osmessenger.Networks.RetrofitInterfaces.CreateGroupInterface;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.CustomView.CircleImageView;
import com.velsavan.osmessenger.Ui.ViewAdapter.CreateGroupSelectedMemberViewAdapter;
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;
import com.velsavan.osmessenger.Utilities.ProfilePictureHelper;
import com.velsavan.osmessenger.Utilities.RetrofitServiceGenerator;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Names a new group of the members chosen in SelectMemberGroupActivity (extras
 * "setGroupMemberName", "setGroupMemberID", "setGroupMemberEmail", each value followed by "|"),
 * with an optional picture. The new group goes into the local chat list and its chat opens.
 */
public class CreateGroupActivity extends CustomBaseActivity {

    private EditText groupName;
    private CircleImageView groupPic;
    private Button create;
    private RecyclerView recyclerView;
    private List<CreateGroupSelectedMemberModel> list;
    private CreateGroupSelectedMemberViewAdapter adapter;
    /**
     * The ids as received, e.g. "12|34|", sent to the server unchanged; it stays empty when the
     * intent has no extras.
     */
    private String memberId = "";
    /**
     * Null until a picture is picked; it decides whether createGroup uploads a file.
     */
    private File picture;
    private HashMap<String, String> dataLoginSession;
    private ProgressDialog progressDialog;
    private LocalDBHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // FLAG_SECURE keeps this screen out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        groupName = (EditText) findViewById(R.id.create_group_name);
        groupPic = (CircleImageView) findViewById(R.id.create_group_pic);
        create = (Button) findViewById(R.id.create_group_button);
        recyclerView = (RecyclerView) findViewById(R.id.create_group_member_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        db = new LocalDBHandler(this);
        dataLoginSession = new SessionLoginSharedPref(this).getUserDetails();
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog blocks the screen, and a second tap on create, until the
        // server answers or the request fails.
        progressDialog.setCancelable(false);

        // The three strings are aligned by index; split drops the empty piece after the last "|".
        list = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            memberId = bundle.getString("setGroupMemberID");
            // With ids "12|34|" and names "Ann|Bo|", two rows are built, (Ann, 12) and (Bo, 34),
            // each with the email at the same index.
            String[] ids = memberId.split("\\|");
            String[] names = bundle.getString("setGroupMemberName").split("\\|");
            String[] emails = bundle.getString("setGroupMemberEmail").split("\\|");
            for (int i = 0; i < ids.length; i++) {
                list.add(new CreateGroupSelectedMemberModel(names[i], emails[i], ids[i]));
            }
        }
        adapter = new CreateGroupSelectedMemberViewAdapter(this, list);
        recyclerView.setAdapter(adapter);

        groupPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfilePictureHelper.pick(CreateGroupActivity.this);
            }
        });

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only name is rejected here; the name sent is the trimmed
                // text.
                if (TextUtils.isEmpty(groupName.getText().toString().trim())) {
                    groupName.setError(getString(R.string.group_name_error_text));
                } else {
                    createGroup(groupName.getText().toString().trim());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns a file only for a result that belongs to a pick, otherwise null, in which case
        // any earlier picture is kept for the upload.
        File picked = ProfilePictureHelper.picked(requestCode, resultCode, data);
        if (picked != null) {
            picture = picked;
            groupPic.setDefaultImageBitmap(BitmapFactory.decodeFile(picture.getPath()));
            groupPic.setImageUrl(null, AppController.getInstance().getImageLoader());
        }
    }

    /**
     * Sends the name, the members and the picture when one was picked. The reply names the group,
     * its chat list id and its creation time, which make the local chat list row.
     */
    private void createGroup(String name) {
        progressDialog.setMessage("Create group");
        progressDialog.show();

        // Every field is sent as a multipart form part: the session's user id as the creator and
        // the raw id string as the members.
        RequestBody nameBody = RequestBody.create(MultipartBody.FORM, name);
        RequestBody accountId = RequestBody.create(MultipartBody.FORM, dataLoginSession.get("user_id"));
        RequestBody members = RequestBody.create(MultipartBody.FORM, memberId);
        RequestBody clientId = RequestBody.create(MultipartBody.FORM, "1767");
        RequestBody accessToken = RequestBody.create(MultipartBody.FORM, dataLoginSession.get("access_token"));

        CreateGroupInterface service = RetrofitServiceGenerator.createService(CreateGroupInterface.class);
        Call<ResponseBody> call;
        // The two calls differ only in the picture part, which ProfilePictureHelper builds from
        // the stored file.
        if (picture != null) {
            call = service.upload(nameBody, accountId, members, clientId, accessToken, ProfilePictureHelper.part(picture));
        } else {
            call = service.uploadWithOutFile(nameBody, accountId, members, clientId, accessToken);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    // A missing body or a reply that is not JSON throws here and ends in the catch
                    // below with the timeout toast.
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getString("error").equals("false")) {
                        // This group id becomes both the local row's recipient id and the id that
                        // GroupChatActivity receives.
                        String groupId = object.getString("groupId");
                        String newGroupName = object.getString("groupName");
                        db.open();
                        // A push of the new group may have made the row already.
                        if (!db.isChatListExistByRecipientId(groupId)) {
                            db.setChatList(object.getString("chatId"),
                                    dataLoginSession.get("user_id"),
                                    groupId,
                                    newGroupName,
                                    "",
                                    1,
                                    "",
                                    object.getString("dateCreated"),
                                    0,
                                    "", 0, 0);
                        }
                        // The database is opened only for the check and the insert, and is closed
                        // before the chat screen starts.
                        db.close();

                        Intent intent = new Intent(CreateGroupActivity.this, GroupChatActivity.class);
                        intent.putExtra("recipient_id", groupId);
                        intent.putExtra("recipient_name", newGroupName);
                        startActivity(intent);
                        finish();
                    } else {
                        // The server refused: its message is shown and the screen stays, so the
                        // user can edit the form and try again.
                        Toast.makeText(CreateGroupActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(CreateGroupActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failure: the dialog is dismissed and the form is left as it was for
                // another try.
                progressDialog.dismiss();
                Toast.makeText(CreateGroupActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
            }
        });
    }
}
