/*
 * Screen that lists the user's messenger contacts and lets them start a new message or, unless
 * started with onlyContact true, a new group. On first display and on swipe it reads the encrypted
 * contact table through getContact, asking for READ_CONTACTS first when needed (request code 120).
 * An empty table, the toolbar refresh action or a newly granted permission runs
 * syncAndroidContacts. That method sends the phone's numbers to the server, stores the matches
 * encrypted and hands the table to populatedList. populatedList decrypts the rows into the list
 * shared with the adapter, stops the spinner and closes the cursor and database. Search text
 * filters the adapter.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Models.Contact;
import com.velsavan.osmessenger.Models.ContactForListModel;
import com.velsavan.osmessenger.Networks.GsonModel.RequestContactsModel;
import com.velsavan.osmessenger.Networks.GsonModel.ResponseContacts;
import com.velsavan.osmessenger.Networks.RetrofitInterfaces.SyncContactsInterface;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.ViewAdapter.ContactViewAdapter;
import com.velsavan.osmessenger.Utilities.AESHelper;
import com.velsavan.osmessenger.Utilities.CustomBaseActivity;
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

/*
 * Contact Activity is Used for Create New Conversation,
 * and also gives intent to create New Group unless started with "onlyContact"
 * Data Contacts are read from Local Database, synced from the Phone's Contacts after read permission was granted,
 **/

public class ContactActivity extends CustomBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        SearchView.OnQueryTextListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ContactViewAdapter adapter;
    /**
     * Backing list handed to the adapter at creation; populatedList clears and refills this same
     * instance, so the adapter sees the new rows.
     */
    private List<ContactForListModel> list;
    /**
     * Request body for the server sync, one entry per normalized phone number; rebuilt on every
     * sync.
     */
    private List<RequestContactsModel> phone;
    private AESHelper aes;
    private LocalDBHandler db;
    /**
     * Holds only the most recently built row while populatedList runs.
     */
    private ContactForListModel model;
    private SessionLoginSharedPref sessionLoginSharedPref;
    /**
     * Session details of the logged-in user; its "user_id" entry keeps the user's own account out
     * of the stored contacts.
     */
    private HashMap<String, String> dataUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        recyclerView = findViewById(R.id.contact_recyclerview);
        refreshLayout = findViewById(R.id.contact_refresh);
        final LinearLayout layoutOnlyMessage = findViewById(R.id.layoutOnlyForNewMessage);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //init Swipe Layout
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorOsRed));
        refreshLayout.setOnRefreshListener(this);
        //Init Database
        db = new LocalDBHandler(this);
        phone = new ArrayList<>();
        list = new ArrayList<>();
        adapter = new ContactViewAdapter(this, list);
        recyclerView.setAdapter(adapter);
        // The same helper decrypts stored names and emails in populatedList and encrypts server
        // fields before they are stored, so existing rows can only be read back with this same key
        // and IV pair.
        aes = new AESHelper("PLACEHOLDER_KEY1","PLACEHOLDER_IV_1");
        sessionLoginSharedPref = new SessionLoginSharedPref(this);
        dataUser = sessionLoginSharedPref.getUserDetails();
        // Posted to the refresh layout so the permission check and the first load run after
        // onCreate returns, when the spinner started by getContact can show.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (ContextCompat.checkSelfPermission(ContactActivity.this
                        , Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    getContact();
                } else {
                    // The request code 120 is the one matched in onRequestPermissionsResult, where
                    // a grant starts a full sync.
                    ActivityCompat.requestPermissions(ContactActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            120);
                }
            }
        });

        //Check if params were not null
        Bundle params = getIntent().getExtras();
        // Without extras neither branch runs: the new-message layout stays visible, but the
        // create-group row gets no click listener.
        if (params != null) {
            //If exists and value is true hide layout only for new message (CREATE NEW GROUP)
            if (!params.getBoolean("onlyContact")) {
                setTitle("New Message");
                LinearLayout linearLayoutCreateGroup = findViewById(R.id.NewMessageCreateGroup);
                linearLayoutCreateGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ContactActivity.this, SelectMemberGroupActivity.class);
                        startActivity(intent);
                        // Finishing here means pressing back from the group screen does not return
                        // to this list.
                        finish();
                    }
                });
            } else {
                layoutOnlyMessage.setVisibility(View.GONE);
            }
        }
    }

    //SwipeRefresh, Reload Contacts from Local Database
    @Override
    public void onRefresh() {
        // A swipe only reloads the local table; getContact falls through to a server sync only
        // when the table is empty.
        if (ContextCompat.checkSelfPermission(ContactActivity.this
                , Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            getContact();
        } else {
            ActivityCompat.requestPermissions(ContactActivity.this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    120);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Create Option Menu Add Search, And Refresh
        getMenuInflater().inflate(R.menu.contact_search, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    //Refresh item Pressed
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the refresh action is handled here; it always syncs with the server, even when the
        // local table already has rows.
        if (id == R.id.action_refresh_contacts) {
            if (ContextCompat.checkSelfPermission(ContactActivity.this
                    , Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                syncAndroidContacts();
            } else {
                ActivityCompat.requestPermissions(ContactActivity.this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        120);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    //When user Search,Sort Data List
    @Override
    public boolean onQueryTextSubmit(String s) {
        // Filtering runs both on submit and on every keystroke, so the list follows the typed text
        // as it changes.
        adapter.filter(s);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        adapter.filter(s);
        return true;
    }

    //Response user when user decline or Accept
    //If User grant Access to Read Contacts we give Sync from Device to Server and Push Local Database
    //If Declined show Toast Permission denied
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 120: {
                // An empty grantResults array counts as a denial, just like an explicit refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The spinner is started here because the sync is asynchronous and only its
                    // callback or populatedList stops it.
                    refreshLayout.setRefreshing(true);
                    syncAndroidContacts();

                } else {
                    Toast.makeText(this,
                            "permission to read contacts denied",
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    //Read data from Local Database, If empty use Sync Operation
    private void getContact() {
        // Any exception while opening or reading closes the database, stops the spinner and shows
        // a toast.
        try {
            // The database opened here is closed by populatedList or by the sync callback, and by
            // this method only when reading fails.
            db.open();
            Cursor cursor = db.getContacts();
            refreshLayout.setRefreshing(true);
            // A table with no rows is treated as a first run, so the contacts are fetched from the
            // phone and server instead.
            if (cursor != null && cursor.getCount() != 0) {
                populatedList(cursor);
            } else {
                syncAndroidContacts();
                cursor.close();
            }
        } catch (Exception e) {
            db.close();
            refreshLayout.setRefreshing(false);
            Toast.makeText(ContactActivity.this, "Database Error", Toast.LENGTH_SHORT).show();
        }

    }

    //populated Cursor Data from Local Database
    private void populatedList(Cursor cursor) {
        // Clearing first means each load replaces the list, so repeated refreshes never duplicate
        // rows.
        list.clear();
        while (cursor.moveToNext()) {
            // Name and email are stored encrypted and are decrypted here; userid is stored in
            // plain text. capitalizeFully lowercases each word and then capitalizes it, so "jOHN
            // doe" becomes "John Doe".
            model = new ContactForListModel(
                    "",
                    WordUtils.capitalizeFully(aes.decryptAES(cursor.getString(cursor.getColumnIndex("name")))),
                    cursor.getString(cursor.getColumnIndex("userid")),
                    aes.decryptAES(cursor.getString(cursor.getColumnIndex("email"))));
            list.add(model);
        }
        // The adapter is given the refreshed list through copyContent before it is notified of the
        // change.
        adapter.copyContent(list);
        refreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
        cursor.close();
        // Closing here ends the database session that getContact or the sync callback relied on,
        // so callers must not use the cursor or database afterwards.
        db.close();
    }

    //Sync From Local Device to Server
    private void syncAndroidContacts() {
        // Cleared so a repeated sync does not send the numbers collected last time again.
        phone.clear();
        // With no projection, selection or sort order, this returns every phone row of every
        // contact, in the provider's default order.
        Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                null);
        String prevPhone = "";
        while (phoneCursor.moveToNext()) {
            // Spaces are removed first so the two-character prefix check sees the real start of
            // the number.
            String phoneNumbers = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "");
            // Example: "+62 812-3456" becomes "+62812-3456"; its prefix "+6" gives "6" +
            // "2812-3456" = "62812-3456". Likewise "0812-3456" has prefix "08" and gives "62" +
            // "812-3456". Strings shorter than two characters are returned whole by substring, so
            // they match neither case.
            String substr = StringUtils.substring(phoneNumbers, 0, 2);
            if (substr.equals("+6")) {
                phoneNumbers = "6" + StringUtils.substring(phoneNumbers, 2);
            } else if (substr.equals("08")) {
                phoneNumbers = "62" + StringUtils.substring(phoneNumbers, 1);
            }
            // Only a number equal to the one on the row just before it is skipped, and the check
            // uses the form that still has its dashes, so repeats on rows that are not next to
            // each other are still sent.
            if (!phoneNumbers.equals(prevPhone)) {
                RequestContactsModel requestBodyPhone = new RequestContactsModel();
                // Dashes are removed only in the value that is sent, so "62812-3456" goes out as
                // "628123456".
                requestBodyPhone.setPhone(phoneNumbers.replace("-", ""));
                phone.add(requestBodyPhone);
            }
            prevPhone = phoneNumbers;
        }
        phoneCursor.close();
        SyncContactsInterface generator = RetrofitServiceGenerator.createService(SyncContactsInterface.class);
        // enqueue runs the request in the background, and Retrofit delivers the callbacks on
        // Android's main thread, so they may touch the views and show toasts.
        generator.syncContact(phone)
                .enqueue(new Callback<ResponseContacts>() {
                    @Override
                    public void onResponse(Call<ResponseContacts> call, Response<ResponseContacts> response) {
                        try {
                            // A non-successful HTTP response has a null body, so the getError call
                            // below throws a NullPointerException, which is reported as a network
                            // time out.
                            ResponseContacts responseBodyContact = response.body();
                            if (!responseBodyContact.getError()) {
                                List<Contact> contactSyncFromServer;
                                contactSyncFromServer = new ArrayList<>();
                                contactSyncFromServer = responseBodyContact.getContacts();
                                if (contactSyncFromServer != null && contactSyncFromServer.size() > 0) {
                                    for (Contact entityResponseSetter : contactSyncFromServer) {
                                        // A contact is stored only if it is not the logged-in user
                                        // and its userid is not in the table yet, so repeated
                                        // syncs do not create duplicate rows.
                                        if (!entityResponseSetter.getUserid().equals(dataUser.get("user_id")) && !db.isContactExist(entityResponseSetter.getUserid())) {
                                            // Name, email and phone are encrypted before storage
                                            // while userid is kept in plain text, matching what
                                            // populatedList decrypts.
                                            db.setContacts(entityResponseSetter.getUserid(), aes.encryptAES(entityResponseSetter.getName()), aes.encryptAES(entityResponseSetter.getEmail()), aes.encryptAES(entityResponseSetter.getPhone()));
                                        }
                                    }
                                    // Re-reading the whole table shows both the new matches and
                                    // the contacts stored by earlier syncs.
                                    Cursor contactCursor = db.getContacts();
                                    if (contactCursor != null && contactCursor.getCount() != 0) {
                                        populatedList(contactCursor);
                                    } else {
                                        Toast.makeText(ContactActivity.this, "Not found any avaliable contact from server", Toast.LENGTH_SHORT).show();
                                        contactCursor.close();
                                        db.close();
                                        refreshLayout.setRefreshing(false);
                                    }
                                } else {
                                    Toast.makeText(ContactActivity.this, "Not found any avaliable contact from server", Toast.LENGTH_SHORT).show();
                                    db.close();
                                    refreshLayout.setRefreshing(false);
                                }
                            } else {
                                Toast.makeText(ContactActivity.this, "Cannot sync contacts, please try again", Toast.LENGTH_SHORT).show();
                                db.close();
                                refreshLayout.setRefreshing(false);
                            }
                        } catch (NullPointerException ex) {
                            refreshLayout.setRefreshing(false);
                            Toast.makeText(ContactActivity.this, "Network Time Out", Toast.LENGTH_SHORT).show();
                        } catch (SQLiteException sql) {
                            refreshLayout.setRefreshing(false);
                            Toast.makeText(ContactActivity.this, "Database Error", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            refreshLayout.setRefreshing(false);
                            Toast.makeText(ContactActivity.this, "Network Time Out", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseContacts> call, Throwable t) {
                        // Called for connection failures and for responses that cannot be
                        // converted into ResponseContacts; the list is left as it was.
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(ContactActivity.this, "Network Time Out", Toast.LENGTH_SHORT).show();
                    }
                });
    }


}
