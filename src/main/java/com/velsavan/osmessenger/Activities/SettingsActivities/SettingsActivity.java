/*
 * Builds a five-row settings menu and sends each tap to another screen or to the lock-timeout
 * dialog. onCreate reads the signed-in user's details and the stored lock timeout once, then fills
 * the list that the adapter shows. Taps are dispatched on the row's settingId rather than on its
 * position. The lock dialog stores the chosen timeout and rewrites the lock row's status in the
 * shared list, and the adapter is then refreshed.
 */
package com.velsavan.osmessenger.Activities.SettingsActivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;

import com.velsavan.osmessenger.Activities.ProfilesActivities.PersonalProfileActivity;
import com.velsavan.osmessenger.Models.SettingModel;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.ViewAdapter.SettingMenuViewAdapter;
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;
import com.velsavan.osmessenger.Utilities.LockSharedPref;
import com.velsavan.osmessenger.Utilities.RecyclerItemClickListener;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The settings menu: the user's own profile, active sessions, password, phone number and the lock
 * timeout. Each row is a SettingModel whose settingId picks what a tap does; the lock row shows
 * the timeout that MainActivity reads from LockSharedPref.
 */
public class SettingsActivity extends CustomBaseActivity {

    /**
     * Rows carry these ids and the click switch matches them by value, so each must be distinct;
     * the order of the list does not affect dispatch.
     */
    private static final int SETTING_PROFILE = 1;
    private static final int SETTING_ACTIVE_SESSIONS = 2;
    private static final int SETTING_PASSWORD = 3;
    private static final int SETTING_PHONE_NUMBER = 4;
    private static final int SETTING_LOCK = 5;
    /** Lock timeouts offered, in minutes; 0 means no timeout. */
    private static final int[] LOCK_TIMES = {0, 1, 5, 15, 30, 60};

    private RecyclerView recyclerView;
    private List<SettingModel> list;
    private SettingMenuViewAdapter adapter;
    private LockSharedPref lockSharedPref;
    /**
     * Read once in onCreate; the profile tap takes its "user_id" and "nama" entries from this
     * snapshot.
     */
    private HashMap<String, String> dataUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewSetting);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        lockSharedPref = new LockSharedPref(this);
        dataUser = new SessionLoginSharedPref(this).getUserDetails();

        list = new ArrayList<>();
        list.add(new SettingModel(SETTING_PROFILE, "Profile", ""));
        list.add(new SettingModel(SETTING_ACTIVE_SESSIONS, "Active Sessions", ""));
        list.add(new SettingModel(SETTING_PASSWORD, "Change Password", ""));
        list.add(new SettingModel(SETTING_PHONE_NUMBER, "Change Phone Number", ""));
        // The status text comes from the stored minutes through lockTimeStatus, e.g. a stored 15
        // shows "15 Minute" and 0 shows "Disable".
        list.add(new SettingModel(SETTING_LOCK, "Lock Screen", lockTimeStatus(lockSharedPref.getLockTimeDuration())));
        adapter = new SettingMenuViewAdapter(this, list);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row at the tapped position supplies its settingId, so dispatch follows the
                // model and not the index; an id with no case does nothing.
                switch (list.get(position).getSettingId()) {
                    case SETTING_PROFILE:
                        Intent profile = new Intent(SettingsActivity.this, PersonalProfileActivity.class);
                        // The signed-in user's own id and name are sent as the profile target.
                        profile.putExtra("target_user_id", dataUser.get("user_id"));
                        profile.putExtra("calle_name", dataUser.get("nama"));
                        startActivity(profile);
                        break;
                    case SETTING_ACTIVE_SESSIONS:
                        startActivity(new Intent(SettingsActivity.this, ActiveSessionsActivity.class));
                        break;
                    case SETTING_PASSWORD:
                        startActivity(new Intent(SettingsActivity.this, ChangePasswordActivity.class));
                        break;
                    case SETTING_PHONE_NUMBER:
                        startActivity(new Intent(SettingsActivity.this, ChangePhoneNumberActivity.class));
                        break;
                    case SETTING_LOCK:
                        setLockTimeDuration();
                        break;
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        }));
    }

    /**
     * Lets the user pick the lock timeout; the choice is stored at once and shown in the lock row.
     */
    private void setLockTimeDuration() {
        // The labels are built in the same order as LOCK_TIMES, so the dialog's which index
        // selects both the label and the minutes.
        final List<String> lockTime = new ArrayList<>();
        for (int minutes : LOCK_TIMES) {
            lockTime.add(lockTimeStatus(minutes));
        }
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, lockTime);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Lock screen after");
        builder.setAdapter(stringArrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The stored value is the minutes, not the label: which 2 stores LOCK_TIMES[2] =
                // 5, and the row then shows "5 Minute".
                lockSharedPref.setLockTimeDurationSetting(LOCK_TIMES[which]);
                // The lock row is found by its id rather than by a fixed index, so it is updated
                // wherever it sits in the list.
                for (SettingModel setting : list) {
                    if (setting.getSettingId() == SETTING_LOCK) {
                        setting.setStatus(lockTime.get(which));
                    }
                }
                // The status was changed in place on the shared model, so the adapter must be told
                // in order to redraw the row.
                adapter.notifyDataSetChanged();
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    private String lockTimeStatus(int minutes) {
        // Any value of zero or below shows "Disable", and the unit stays singular, e.g. 30 gives
        // "30 Minute".
        return minutes > 0 ? minutes + " Minute" : "Disable";
    }
}
