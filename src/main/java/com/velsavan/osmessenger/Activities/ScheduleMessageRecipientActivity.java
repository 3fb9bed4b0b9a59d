/*
 * Lets the user pick one or more existing chats from the local database as targets for a scheduled
 * message. Rows are read through LocalDBHandler into ChatListModel objects, sorted, and filtered
 * live through the adapter as the search text changes. Tapping a row toggles its selection: the
 * first selection opens a contextual action bar, and clearing the last one closes it. The bar's
 * confirm item packs the selected ids, names and group flags into three pipe-joined extras and
 * opens ScheduleMessageActivity, which splits them apart again.
 */
package com.velsavan.osmessenger.Activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Models.ChatListModel;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.ViewAdapter.ScheduleRecipientsViewAdapter;
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;
import com.velsavan.osmessenger.Utilities.RecyclerItemClickListener;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ScheduleMessageRecipientActivity extends CustomBaseActivity {

    private RecyclerView recyclerView;
    private LocalDBHandler db;
    private LinearLayout loadingLayout, retryLayout;
    private Button retry;
    private SearchView search;
    private SessionLoginSharedPref loginSession;
    private HashMap<String, String> dataLogin;
    private List<ChatListModel> list;
    private ChatListModel model;

    /**
     * Non-null only while the contextual bar is open; onDestroyActionMode resets it together with
     * isMultiSelect.
     */
    private ActionMode actionMode;
    private boolean isMultiSelect = false;
    private ScheduleRecipientsViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_message_recipient);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        //view initialize
        recyclerView = findViewById(R.id.recyclerRecipientSchedule);
        loadingLayout = findViewById(R.id.loadingIndicatorMain);
        retryLayout = findViewById(R.id.loadingRetryLayout);
        retry = findViewById(R.id.retryGetmessageGroup);
        search = findViewById(R.id.search_bar_schedule);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        loginSession = new SessionLoginSharedPref(this);
        dataLogin = loginSession.getUserDetails();

        db = new LocalDBHandler(this);

        list = new ArrayList<>();
        adapter = new ScheduleRecipientsViewAdapter(this, list);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onListItemSelect(position);
            }

            @Override
            public void onItemLongClick(int position) {
            }
        }));

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getRecipientList();
            }
        });

        search.setActivated(true);
        search.setQueryHint("Search recipient");
        // Expanding the search view and then clearing focus shows the field open without raising
        // the keyboard when the screen opens.
        search.onActionViewExpanded();
        search.setIconified(false);
        search.clearFocus();
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke re-filters the list through the adapter's Filter. The same
                // adapter and list are used for selection, so positions refer to whatever is
                // currently shown.
                adapter.getFilter().filter(newText);
                return false;
            }
        });

        getRecipientList();
    }

    /**
     * Shows the loading layout while reading, then either the list or the retry layout; the retry
     * button calls this method again. Any exception, SQLite or otherwise, closes the database and
     * shows the retry layout.
     */
    private void getRecipientList() {
        recyclerView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        try {
            db.open();
            Cursor cx = db.getChatList();

            // The list is cleared only when the cursor has rows, so an empty result leaves rows
            // from an earlier load in place.
            if (cx != null && cx.getCount() != 0) {
                list.clear();
                while (cx.moveToNext()) {
                    String name = cx.getString(cx.getColumnIndex("recipient_name"));
                    String unread_count = cx.getString(cx.getColumnIndex("new_message_count"));
                    String chat_id = cx.getString(cx.getColumnIndex("chat_list_id"));
                    // The last message text is left empty; this picker reads only the name, time,
                    // ids, unread count and group flag.
                    String message = "";
                    String time = cx.getString(cx.getColumnIndex("last_message_created_at"));
                    String recipient_id = cx.getString(cx.getColumnIndex("recipient_id"));
                    String isGroup = cx.getString(cx.getColumnIndex("is_group"));

                    model = new ChatListModel(message, name, "", time, chat_id, unread_count, recipient_id, isGroup);
                    list.add(model);
                }
            }
            if (cx != null) cx.close();
            // Sorting uses ChatListModel's own ordering. It runs on whatever the list holds, even
            // when no rows were read.
            Collections.sort(list);
            adapter.notifyDataSetChanged();
            db.close();
            recyclerView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
        } catch (SQLiteException error) {
            db.close();
            recyclerView.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        } catch (Exception error) {
            db.close();
            recyclerView.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.set_group_member_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.item_set_member) {
                String recipient_id = "";
                String contactName = "";
                String isGroup = "";

                // Walks the selection from last to first and appends each field followed by a
                // pipe, so all three strings share one order and end with a trailing pipe. For
                // example, if the adapter holds A (id 1, flag 0) then B (id 2, flag 1), the result
                // is ids "2|1|", names "B|A|" and flags "1|0|".
                for (int i = adapter.getSelectedContact().size() - 1; i >= 0; i--) {
                    ChatListModel model = adapter.getSelectedContact().get(i);
                    recipient_id = recipient_id + model.getRecipent_id() + "|";
                    contactName = contactName + model.getName() + "|";
                    isGroup = isGroup + model.getIsGroup() + "|";
                }

                Intent intent = new Intent(ScheduleMessageRecipientActivity.this, ScheduleMessageActivity.class);
                intent.putExtra("scheduleName", contactName);
                intent.putExtra("scheduleIsGroup", isGroup);
                intent.putExtra("scheduleRecipient", recipient_id);
                // Finishing the mode runs onDestroyActionMode, which clears the adapter's
                // selection. The selected-contact list is then emptied as well, so returning to
                // this screen starts with nothing selected.
                mode.finish();
                adapter.getSelectedContact().clear();
                startActivity(intent);
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            isMultiSelect = false;
            adapter.removeSelection();
        }
    };

    /**
     * Toggles the tapped row, then keeps the action bar in step with the count. It opens the bar
     * on the first selection, finishes it when none remain, and otherwise retitles it with the
     * current count.
     */
    private void onListItemSelect(int position) {
        adapter.toggleSelection(position);//Toggle the selection
        isMultiSelect = adapter.getSelectedCount() > 0; //Check if any items are already selected or not
        if (isMultiSelect) {
            if (actionMode == null) {
                //Start the CAB using the ActionMode.Callback defined above
                actionMode = startSupportActionMode(callback);
            }
        } else {
            if (actionMode != null) {
                //Finish action mode when no items are selected
                actionMode.finish();
            }
        }
        if (actionMode != null) {
            //Set action mode title on item selection
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " selected");
        }
    }
}
