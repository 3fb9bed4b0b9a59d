/*
 * Builds a searchable, multi-select list of contacts who are also users of the messaging service,
 * so the user can pick members for a new group. If the local database already holds contacts, they
 * are read straight from it. Otherwise the device's phone numbers are normalized and posted to the
 * sync endpoint, the returned users are stored encrypted, and the table is read back.
 * getLocalContact turns a cursor into the rows the adapter shows. Tapping rows toggles selection
 * and drives a contextual action mode, whose confirm item passes the chosen members to
 * CreateGroupActivity.
 */
package com.velsavan.osmessenger.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Models.Contact;
import com.velsavan.osmessenger.Models.ContactForListModel;
import com.velsavan.osmessenger.Networks.GsonModel.RequestContactsModel;
import com.velsavan.osmessenger.Networks.GsonModel.ResponseContacts;
import com.velsavan.osmessenger.Networks.RetrofitInterfaces.SyncContactsInterface;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.ViewAdapter.SelectMemberGroupViewAdapter;
import com.velsavan.osmessenger.Utilities.AESHelper;
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;
import com.velsavan.osmessenger.Utilities.RecyclerItemClickListener;
import com.velsavan.osmessenger.Utilities.RetrofitServiceGenerator;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectMemberGroupActivity extends CustomBaseActivity{

    private RecyclerView recyclerView;
    private LinearLayout loadingLayout, retryLayout;
    private Button retry;
    private SearchView search;

    /**
     * Phone numbers gathered from the device; the list is rebuilt on each sync and sent as the
     * request body.
     */
    private List<RequestContactsModel> phone;
    private SelectMemberGroupViewAdapter adapter;
    /**
     * Backing list shared with the adapter: rows are appended in getLocalContact and the adapter
     * is then notified, so this instance must stay the one the adapter holds.
     */
    private List<ContactForListModel> list;
    private SessionLoginSharedPref sessionLoginSharedPref;
    private HashMap<String,String> dataUser;
    /**
     * Decrypts stored names and emails for display, and encrypts server results before they are
     * written to the local database.
     */
    private AESHelper aes;
    private ContactForListModel model;
    private LocalDBHandler db;

    private Menu selectMenu;
    private  ActionMode actionMode;
    /**
     * True while at least one row is selected; recomputed on each tap and reset when the action
     * mode ends.
     */
    private boolean isMultiSelect = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_set_member);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        loadingLayout = (LinearLayout)findViewById(R.id.loadingIndicatorMain);
        retryLayout = (LinearLayout)findViewById(R.id.loadingRetryLayout);
        retry = (Button) findViewById(R.id.retryGetmessageGroup);
        search = (SearchView)findViewById(R.id.search_bar_member);
        recyclerView = (RecyclerView)findViewById(R.id.set_member_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        db = new LocalDBHandler(this);
        aes = new AESHelper("PLACEHOLDER_KEY1","PLACEHOLDER_IV_1");

        list = new ArrayList<>();
        phone = new ArrayList<>();
        adapter = new SelectMemberGroupViewAdapter(this, list);
        recyclerView.setAdapter(adapter);

        sessionLoginSharedPref = new SessionLoginSharedPref(this);
        dataUser = sessionLoginSharedPref.getUserDetails();

        // Loading starts right away; the retry button reuses the same entry point and only becomes
        // visible after a sync fails.
        getContact();

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContact();
            }
        });


        // Only single taps matter; long presses do nothing, so selection works by tapping alone.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onListItemSelect(position);
            }

            @Override
            public void onItemLongClick(int position) {

            }
        }));

        search.setActivated(true);
        search.setQueryHint("Search contacts");
        search.onActionViewExpanded();
        search.setIconified(false);
        search.clearFocus();

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filtering is handed to the adapter's Filter on every keystroke; returning false
                // leaves the default SearchView handling in place.
                adapter.getFilter().filter(s);
                return false;
            }
        });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 120 is the request code passed in getContact, so only the result of that request
        // triggers the contact sync.
        if (requestCode == 120) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                syncAndroidContacts();
            } else {
                Toast.makeText(SelectMemberGroupActivity.this, "permission to read contacts denied", Toast.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Uses the local cache when it has any rows, and runs a full sync from the device when the
     * table is empty. Without the contacts permission it asks for it, and the flow continues in
     * onRequestPermissionsResult. Exceptions here are swallowed, leaving the screen as it was.
     */
    private void getContact() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            try {
                db.open();
                Cursor cSet = db.getContacts();
                if (cSet!=null && cSet.getCount() != 0) {
                    getLocalContact(cSet);
                } else {
                    syncAndroidContacts();
                    cSet.close();
                }
            }catch (Exception e)
            {

            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 120);
        }
    }

    /**
     * Each cursor row becomes one list row: name and email are decrypted and the name is
     * title-cased (for example "jane DOE" becomes "Jane Doe"), while the user id is used as
     * stored. The cursor and database are closed on both the success and the failure path; on
     * failure only the loading view is hidden and a toast is shown.
     */
    private void getLocalContact(Cursor cSet) {

        try {
            db.open();

            retryLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            if (cSet!=null && cSet.getCount() > 0) {
                // moveToNext starts from before the first row, so every row is visited once.
                while (cSet.moveToNext()) {

                    model = new ContactForListModel(
                            "",
                            WordUtils.capitalizeFully(aes.decryptAES(cSet.getString(cSet.getColumnIndex("name")))),
                            cSet.getString(cSet.getColumnIndex("userid")),
                            aes.decryptAES(cSet.getString(cSet.getColumnIndex("email")))
                    );
                    list.add(model);
                }

            }
            loadingLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();

            cSet.close();
            db.close();
        }catch (Exception e)
        {
            cSet.close();
            db.close();
            loadingLayout.setVisibility(View.GONE);
            Toast.makeText(SelectMemberGroupActivity.this, "Database Error", Toast.LENGTH_SHORT).show();
        }
    }





    /**
     * Builds the phone list from the device and posts it with Retrofit. The callback runs later,
     * so the loading view stays up until the server answers or the call fails.
     */
    private void syncAndroidContacts (){

        /** Get contacts from android and normalize the phone numbers */
        phone.clear();

        retryLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        Cursor pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        String temp = "";

        // Normalization strips spaces, turns a leading "+6" into "6" and a leading "08" into
        // "628". For example "+62 812-345" becomes "+62812-345", then "62812-345", and is stored
        // as "62812345"; "0812 345" becomes "62812345".
        while (pCur.moveToNext()) {
            String number = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "");
            String prefix = StringUtils.substring(number,0,2);
            if(prefix.equals("+6")){
                String subpram = StringUtils.substring(number, 2);
                number = "6"+subpram;
            }else if (prefix.equals("08")){
                String subpram = StringUtils.substring(number, 1);
                number = "62"+subpram;
            }
            // A number is skipped only when it equals the one just before it, so duplicates are
            // dropped only when the provider returns them one after another; the comparison
            // happens before hyphens are removed.
            if(!number.equals(temp)){
                RequestContactsModel contacts = new RequestContactsModel();
                contacts.setPhone(number.replace("-",""));
                phone.add(contacts);
            }
            temp = number;
        }
        pCur.close();

        SyncContactsInterface service = RetrofitServiceGenerator.createService(SyncContactsInterface.class);
        Call<ResponseContacts> call = service.syncContact(phone);
        call.enqueue(new Callback<ResponseContacts>() {
            @Override
            public void onResponse(Call<ResponseContacts> call, Response<ResponseContacts> response) {
                try {
                    loadingLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    ResponseContacts myResponse = response.body();
                    // A null body makes this line throw a NullPointerException, which is reported
                    // below as a network time-out.
                    if (!myResponse.getError()) {
                        List<Contact> resultList = new ArrayList<Contact>();
                        resultList = myResponse.getContacts();
                        if (resultList != null && resultList.size() > 0) {

                            for(Contact c: resultList) {
                                // The signed-in user is never stored as a contact, and a user id
                                // already in the table is not inserted again, so repeated syncs
                                // add only new users.
                                if (!c.getUserid().equals(dataUser.get("user_id"))){
                                    if (!db.isContactExist(c.getUserid())){
                                        // Name, email and phone are encrypted with the same helper
                                        // that getLocalContact decrypts with.
                                        db.setContacts(c.getUserid(), aes.encryptAES(c.getName()),  aes.encryptAES(c.getEmail()), aes.encryptAES(c.getPhone()));
                                    }
                                }
                            }

                            // The whole table is read back instead of resultList, so rows stored
                            // by earlier syncs also appear.
                            Cursor cSet = db.getContacts();
                            if (cSet!=null && cSet.getCount() != 0) {
                                getLocalContact(cSet);
                            } else {
                                Toast.makeText(SelectMemberGroupActivity.this, "Not found any avaliable contact from server", Toast.LENGTH_SHORT).show();
                                cSet.close();
                                db.close();
                            }

                        }else{
                            Toast.makeText(SelectMemberGroupActivity.this, "Not found any avaliable contact from server", Toast.LENGTH_SHORT).show();
                            db.close();
                        }

                    }else{
                        recyclerView.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(SelectMemberGroupActivity.this, "Cannot get contacts from server", Toast.LENGTH_SHORT).show();
                        db.close();
                    }
                }catch (NullPointerException e){
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(SelectMemberGroupActivity.this, "Network Time Out", Toast.LENGTH_SHORT).show();
                } catch (SQLiteException e){
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(SelectMemberGroupActivity.this, "Database Error", Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(SelectMemberGroupActivity.this, "Network Time Out", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseContacts> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                // A transport failure, like the server's error flag, shows the retry button.
                // Exceptions inside onResponse just hide the loading view.
                retryLayout.setVisibility(View.VISIBLE);
                Toast.makeText(SelectMemberGroupActivity.this, "Network Time Out", Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Tapping toggles a row: the first selection opens the action mode, and clearing the last one
     * finishes it, which runs onDestroyActionMode. The title shows the current count, e.g. "2
     * selected".
     */
    private void onListItemSelect(int position) {
        adapter.toggleSelection(position);//Toggle the selection
        isMultiSelect = adapter.getSelectedCount()>0?true:false;
        if (isMultiSelect && actionMode ==null)
            actionMode = startSupportActionMode(callback);
        else if (!isMultiSelect && actionMode !=null)
            actionMode.finish();

        if (actionMode!=null){
            int count = adapter.getSelectedCount();
            actionMode.setTitle(String.valueOf(count) + " selected");
        }
    }


    /**
     * Action mode shown while rows are selected; it holds the item that confirms the chosen
     * members.
     */
    private ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            MenuInflater menuInflater = actionMode.getMenuInflater();
            menuInflater.inflate(R.menu.set_group_member_menu, menu);
            selectMenu=menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the framework the menu was not changed here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            if (menuItem.getItemId()==R.id.item_set_member){
                String id = "";
                String name = "";
                String email = "";
                // Selected contacts are read from last to first, and each value gets a trailing
                // "|". For selected ids 5 then 7 the id extra becomes "7|5|". Names and emails are
                // built in the same order, so the three strings line up by position.
                for (int i=adapter.getSelectedContact().size()-1; i>=0; i--){
                    ContactForListModel cObject = adapter.getSelectedContact().get(i);
                    id = id+cObject.getUserId()+"|";
                    name = name+cObject.getName()+"|";
                    email = email+cObject.getEmail()+"|";
                }
                Intent i = new Intent(SelectMemberGroupActivity.this, CreateGroupActivity.class);
                i.putExtra("setGroupMemberName", name);
                i.putExtra("setGroupMemberID", id);
                i.putExtra("setGroupMemberEmail", email);
                // Finishing first runs onDestroyActionMode, which clears the adapter's selection
                // before the next screen opens.
                actionMode.finish();
                adapter.getSelectedContact().clear();
                startActivity(i);
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Cleared so that the next selection starts a new action mode in onListItemSelect.
            SelectMemberGroupActivity.this.actionMode =null;
            isMultiSelect=false;
            adapter.removeSelection();
        }
    };
}
