/*
 * Lets the user write one message and have the server deliver it to one or more chats at a chosen
 * date and time. Recipients arrive as three pipe-joined intent extras (names, ids and group flags)
 * whose entries line up by position. They fill a read-only list and later drive the request. The
 * send button first checks that the message is not empty and that the picked moment is in the
 * future. It then encrypts the text once per recipient with AES under a per-chat key and posts all
 * entries in one call. A successful reply restarts the app at the main screen as a fresh task.
 */
package com.velsavan.osmessenger.Activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.velsavan.osmessenger.Models.CreateGroupSelectedMemberModel;
import com.velsavan.osmessenger.Networks.GsonModel.RequestScheduleModel;
import com.velsavan.osmessenger.Networks.RetrofitInterfaces.ScheduleInterface;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.CustomView.DatePickerDialogFixedNougatSpinner;
import com.velsavan.osmessenger.Ui.CustomView.TimePickerDialogFixedNougatSpinner;
import com.velsavan.osmessenger.Ui.ViewAdapter.CreateGroupSelectedMemberViewAdapter;
import com.velsavan.osmessenger.Utilities.AESHelper;
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;
import com.velsavan.osmessenger.Utilities.RetrofitServiceGenerator;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScheduleMessageActivity extends CustomBaseActivity {

    private FloatingActionButton fab;
    private EditText date, time, recipient, message;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    private SessionLoginSharedPref dataLogin;
    private HashMap<String, String> dataUser;
    private List<CreateGroupSelectedMemberModel> list;
    private CreateGroupSelectedMemberModel model;
    private CreateGroupSelectedMemberViewAdapter adapter;
    private String chatIdList = "";
    private String recipientName, recipientId, isGroup;
    /**
     * One fixed IV string is used for every encryption on this screen and is also written into
     * every request entry through setIv.
     */
    private String IV = "1234567890asdfgh";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_message);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        //view initialized
        fab = findViewById(R.id.fab_schedule);
        date = findViewById(R.id.datePickSchedule);
        time = findViewById(R.id.TimePickSchedule);
        message = findViewById(R.id.schedule_message_body);
        recyclerView = findViewById(R.id.recycler_schedule_recipients);
        dataLogin = new SessionLoginSharedPref(this);
        dataUser = dataLogin.getUserDetails();

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        list = new ArrayList<>();
        adapter = new CreateGroupSelectedMemberViewAdapter(this,list);
        adapter.setHidden();
        recyclerView.setAdapter(adapter);

        // Without extras, recipientName, recipientId and isGroup stay null and the recipient list
        // stays empty.
        Bundle data;
        data = getIntent().getExtras();
        if (data != null){
            recipientName = data.getString("scheduleName");
            recipientId = data.getString("scheduleRecipient");
            isGroup = data.getString("scheduleIsGroup");
            populated(recipientName, recipientId);
        }

        progressDialog = new ProgressDialog(this);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: an empty or whitespace-only message is rejected before
                // anything is parsed, so checkDate runs only when there is text to send.
                if (!TextUtils.isEmpty(message.getText().toString().trim())){

                    if (checkDate()) {
                        setScheduleMessage(recipientId, isGroup);
                    }else {
                        Toast.makeText(ScheduleMessageActivity.this, "Schedule date time cannot be same or older than current date time", Toast.LENGTH_SHORT).show();
                    }

                }else {
                    Toast.makeText(ScheduleMessageActivity.this, "Message cannot be empty", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // shows a time picker for the time field
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;

                mTimePicker = new TimePickerDialogFixedNougatSpinner(ScheduleMessageActivity.this, TimePickerDialogFixedNougatSpinner.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Both parts are zero-padded to two digits, so hour 9 and minute 5 become
                        // "09:05". checkDate and the request later append ":00" seconds to this.
                        String minInt = selectedMinute < 10 ? "0" + String.valueOf(selectedMinute) : String.valueOf(selectedMinute);
                        String hourInt = selectedHour < 10 ? "0" + selectedHour : String.valueOf(selectedHour);
                        time.setText(hourInt + ":" + minInt);
                    }
                }, hour, minute, true);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        // shows a date picker for the date field
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar calendar = Calendar.getInstance();
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                int mMonth = calendar.get(Calendar.MONTH);
                int mYear = calendar.get(Calendar.YEAR);

                DatePickerDialog dialog = new DatePickerDialogFixedNougatSpinner(ScheduleMessageActivity.this, DatePickerDialogFixedNougatSpinner.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based, hence month + 1. Month and day are not
                        // zero-padded, so month 3, day 5 ends in "-3-5". The yyyy-MM-dd parse in
                        // checkDate still accepts this, because the fields are separated by
                        // dashes.
                        String date_string = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(day);
                        date.setText(date_string);
                    }
                }, mYear, mMonth, mDay);
                dialog.setTitle("Select Date");
                dialog.show();
            }
        });
    }

    /**
     * Builds one RequestScheduleModel per recipient and sends the whole list in a single Retrofit
     * call. The progress dialog stays up until the callback dismisses it, whatever the outcome.
     */
    private void setScheduleMessage(String recipient, String isGroup) {
        progressDialog.show();
        // String.split drops trailing empty strings, so the trailing pipe the recipient screen
        // appends is harmless: "id1|id2|" yields two entries. The i-th group flag must belong to
        // the i-th id, because both arrays are read with the same index.
        final String[] recipients = recipient.split("\\|");
        final String[] isGroups = isGroup.split("\\|");

        ScheduleInterface scheduleInterface = RetrofitServiceGenerator.createService(ScheduleInterface.class);

        ArrayList<RequestScheduleModel> jsonData = new ArrayList<>();
        AESHelper aes = null;
        String secretKey = "";
        String cipherText = "";
        String msgToSend = message.getText().toString().trim();
        for (int i = 0; i < recipients.length; i++) {
            RequestScheduleModel model = new RequestScheduleModel();
            // Direct chat (flag 0): the key is the first 8 characters of the sender's user_id
            // followed by the first 8 of the recipient id. For example, "abcdefghXY" and
            // "12345678Z" give "abcdefgh12345678". StringUtils.substring clamps at the string's
            // end, so a shorter id gives a shorter key.
            if (Integer.valueOf(isGroups[i]) == 0) {
                secretKey = StringUtils.substring(dataUser.get("user_id"), 0, 8) + StringUtils.substring(recipients[i], 0, 8);
                aes = new AESHelper(secretKey, IV);
                cipherText = aes.encryptAES(msgToSend);
                model.setMessage(cipherText);
            } else if (Integer.valueOf(isGroups[i]) == 1) {
                // Group (flag 1): the key is the first 16 characters of the group id. Any other
                // flag value leaves the message unset on that entry, while the other fields are
                // still filled.
                secretKey = StringUtils.substring(recipients[i], 0, 16);
                aes = new AESHelper(secretKey, IV);
                cipherText = aes.encryptAES(msgToSend);
                model.setMessage(cipherText);
            }
            model.setRecipient(recipients[i]);
            model.setIsGroup(Integer.valueOf(isGroups[i]));
            model.setSender(dataUser.get("user_id"));
            model.setIv(IV);
            // This is the same text checkDate parsed: the date, a space, HH:mm, then ":00".
            model.setDateTime(date.getText().toString().trim() + " " + time.getText().toString().trim() + ":00");
            jsonData.add(model);
        }

        Call<ResponseBody> call = scheduleInterface.scheduleMessage(jsonData);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    // Reading the body consumes it. A missing body, which Retrofit gives for a
                    // non-success status, throws NullPointerException and lands in the error
                    // branch. So only a response that has a body counts as scheduled.
                    response.body().string();

                    Intent intent = new Intent(ScheduleMessageActivity.this, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK discards the back stack, so pressing back
                    // from MainActivity does not return to this composer or to the recipient
                    // picker.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    progressDialog.dismiss();
                    Toast.makeText(ScheduleMessageActivity.this,"Your message will be send_mark at "+date.getText().toString().trim() + " " + time.getText().toString().trim() + ":00",Toast.LENGTH_LONG).show();
                    startActivity(intent);
                } catch (IOException | NullPointerException e) {
                    progressDialog.dismiss();
                    Toast.makeText(ScheduleMessageActivity.this,"Network Time Out",Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(ScheduleMessageActivity.this,"Network Time Out",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(ScheduleMessageActivity.this,"Network Time Out",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only when the picked moment is strictly later than now, compared at
     * whole-second precision. An unset or unparsable date or time makes parse throw, and that case
     * also returns false.
     */
    private boolean checkDate() {
        boolean date_check;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date selected_date = sdf.parse(date.getText().toString().trim() + " " + time.getText().toString().trim() + ":00");

            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The current time is formatted and parsed back to drop its milliseconds, so the
            // equals check below can match a pick on the current second. For example, 10:15:00
            // picked at 10:15:00.4 counts as equal and is rejected.
            String date_current = sdf1.format(new Date());
            Date currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date_current);

            if (selected_date.equals(currentDate)) {
                date_check = false;
            } else date_check = !selected_date.before(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return date_check;
    }

    /**
     * Fills the read-only list from the pipe-joined names and ids, pairing them by position. The
     * loop counts ids, so the names string needs at least as many entries. A single notify
     * refreshes the view once all rows are added.
     */
    private void populated(String recipient_name, String recipient_id)  {
        String[] recipient_name_array = recipient_name.split("\\|");
        String[] recipient_id_array = recipient_id.split("\\|");

        for (int i = 0; i < recipient_id_array.length; i++) {
            model = new CreateGroupSelectedMemberModel(recipient_name_array[i], recipient_id_array[i], "");
            list.add(model);
        }
        adapter.notifyDataSetChanged();
    }
}
