/*
 * Drives the contact screens under Robolectric against an in-process phone book and the app's
 * local database. setUp grants the contacts permission, registers PhoneBook as the contacts
 * provider and logs in, so a ContactActivity built afterwards reads PhoneBook's numbers and syncs
 * them with the server. The first test reaches the screen through MainActivity's drawer. The
 * second fills the local table by running the scheduled PeriodicJob, then opens both list screens.
 * The third swaps the server's sync route for a failing one and restores it. The names helper
 * reads back what a list shows.
 */
package com.velsavan.osmessenger.Activities;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.velsavan.osmessenger.Jobs.PeriodicJob;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone book synced with contacts/syncContacts, the matches stored encrypted in
 * tbl_contacts and listed by name; rows stored by PeriodicJob are read by ContactActivity and
 * SelectMemberGroupActivity. (Search and the tap that opens the chat: ContactViewAdapterTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
    /**
     * Kept in sorted order because names() sorts what the rows show, so the comparison does not
     * depend on adapter order.
     */
    private static final List<String> BUDI_AND_CITRA = Arrays.asList("Budi Santoso", "Citra Lestari");

    /** The device's phone book: Budi twice, Citra in the local form, the user's own number, a stranger. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Ignores the URI, projection, selection and sort order, so every query against the
         * contacts authority yields the same five rows in one NUMBER column. The tests expect two
         * listed contacts from these five rows, so the repeated number must count once, and the
         * row equal to the login number and the unknown one must drop out.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor numbers = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String number : new String[]{"+62 812-0000-0002", "+62 812-0000-0002", "0812 0000 0003", "6281200000001", "0811 1111 1111"}) {
                numbers.addRow(new Object[]{number});
            }
            return numbers;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private LocalDBHandler db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so the contact screens can query the phone book
        // without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registered under the real contacts authority, so the app's ContactsContract queries
        // resolve to PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // This login number equals the fourth PhoneBook row.
        TestSupport.login("6281200000001", "secret01");
        db = new LocalDBHandler(app);
    }

    @Test
    public void thePhoneBookIsSyncedStoredEncryptedAndListedByName() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation_drawer_bottom)).getMenu().performIdentifierAction(R.id.nav_contacts, 0);
        // The drawer item starts an activity. Its intent is captured here and used to build the
        // screen, so the test enters the screen the same way a user does.
        Intent open = shadowOf(main).getNextStartedActivity();

        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, open).setup().get();
        RecyclerView list = contacts.findViewById(R.id.contact_recyclerview);
        // The sync finishes off the main thread, so the test polls until the adapter holds both
        // contacts before reading rows.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(BUDI_AND_CITRA, names(list));

        // Read straight from the table through LocalDBHandler: two rows, and none holds the plain
        // name or plain phone, which shows the values are stored encrypted.
        Cursor rows = db.getContacts();
        assertEquals(2, rows.getCount());
        while (rows.moveToNext()) {
            assertNotEquals("Budi Santoso", rows.getString(rows.getColumnIndex("name")));
            assertNotEquals("Citra Lestari", rows.getString(rows.getColumnIndex("name")));
            assertNotEquals("6281200000002", rows.getString(rows.getColumnIndex("phone")));
        }
        rows.close();
    }

    @Test
    public void contactsStoredByThePeriodicJobAreListedByBothContactScreens() throws Exception {
        // the job as its JobService runs it: AppController scheduled it at start
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(PeriodicJob.TAG).iterator().next();
        // Runs the job as the platform JobService would, with PlatformJobService as host and the
        // scheduled request's id. The next() call above throws if no request carries
        // PeriodicJob.TAG.
        JobProxy.Common common = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat(), request.getJobId());
        assertEquals(Job.Result.SUCCESS, common.executeJobRequest(common.getPendingRequest(true, true)));
        // The job stores rows asynchronously, so both must be present before any screen opens; the
        // screens then only list what is stored.
        TestSupport.waitFor(() -> TestSupport.count(db.getContacts()) == 2);

        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        RecyclerView contactList = contacts.findViewById(R.id.contact_recyclerview);
        TestSupport.waitFor(() -> contactList.getAdapter().getItemCount() == 2);
        assertEquals(BUDI_AND_CITRA, names(contactList));

        SelectMemberGroupActivity select = Robolectric.buildActivity(SelectMemberGroupActivity.class).setup().get();
        RecyclerView memberList = select.findViewById(R.id.set_member_recyclerview);
        TestSupport.waitFor(() -> memberList.getAdapter().getItemCount() == 2);
        assertEquals(BUDI_AND_CITRA, names(memberList));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSyncTheServerRefusesStopsTheSpinnerWithAMessage() throws Exception {
        StubServer server = TestSupport.server();
        // The private routes map is read by reflection only to keep the original
        // contacts/syncContacts handler, so finally can put it back even when an assertion fails.
        Field routes = StubServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        StubServer.Route sync = ((Map<String, StubServer.Route>) routes.get(server)).get("contacts/syncContacts");
        server.route("contacts/syncContacts", req -> StubServer.fail("Contacts are unavailable"));
        try {
            ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
            // The refused sync reports back asynchronously, so the test polls until a toast
            // exists.
            TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Cannot sync contacts, please try again", ShadowToast.getTextOfLatestToast());
            // The spinner must stop after the failure; otherwise the screen would keep showing a
            // refresh that never ends.
            assertFalse(((SwipeRefreshLayout) contacts.findViewById(R.id.contact_refresh)).isRefreshing());

            // the member choice, with no stored contacts either, offers its retry
            SelectMemberGroupActivity select = Robolectric.buildActivity(SelectMemberGroupActivity.class).setup().get();
            TestSupport.waitFor(() -> "Cannot get contacts from server".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.VISIBLE, select.findViewById(R.id.loadingRetryLayout).getVisibility());
        } finally {
            server.route("contacts/syncContacts", sync);
        }
    }

    /** The names the rows show once the window has laid them out, sorted. */
    private static List<String> names(RecyclerView list) {
        // Idles the main looper so pending layout passes run and the adapter's rows become
        // children of the list.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        // Reads only attached child views, so it sees rows that have been laid out, which covers
        // these two-row lists.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.contact_profile_name)).getText().toString());
        }
        names.sort(null);
        return names;
    }
}
