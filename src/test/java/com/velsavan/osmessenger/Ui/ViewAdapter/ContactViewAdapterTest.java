/*
 * Grants READ_CONTACTS, saves a login session and writes three contacts whose fields are
 * AES-encrypted. It then starts ContactActivity and runs the looper until its list holds all
 * three. The search is driven by calling onQueryTextChange directly and counting the adapter's
 * items after each query. The last query leaves one row, which is tapped with
 * ChatsListViewAdapterTest.tap.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.velsavan.osmessenger.Activities.ContactActivity;
import com.velsavan.osmessenger.Activities.PersonalChatActivity;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;
import com.velsavan.osmessenger.Utilities.AESHelper;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** ContactActivity's search narrows the stored contacts by name, and a tap opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class ContactViewAdapterTest {

    @Test
    public void theSearchFiltersByNameAndATapOpensThePersonalChat() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        new SessionLoginSharedPref(app).createLoginSession("a1b2c3d4e5f6g7h8", "Alice Wibowo", "6281200000001", "t");
        // tbl_contacts as PeriodicJob and the sync store it: encrypted with the pair ContactActivity reads with
        AESHelper aes = new AESHelper("PLACEHOLDER_KEY1", "PLACEHOLDER_IV_1");
        LocalDBHandler db = new LocalDBHandler(app);
        // Names are stored in lower case, while the list is expected to show them capitalised:
        // citra lestari appears as Citra Lestari.
        db.setContacts("b2c3d4e5f6g7h8i9", aes.encryptAES("budi santoso"), aes.encryptAES("budi@example.com"), aes.encryptAES("6281200000002"));
        db.setContacts("c3d4e5f6g7h8i9j0", aes.encryptAES("citra lestari"), aes.encryptAES("citra@example.com"), aes.encryptAES("6281200000003"));
        db.setContacts("d4e5f6g7h8i9j0k1", aes.encryptAES("dewi kusuma"), aes.encryptAES("dewi@example.com"), aes.encryptAES("6281200000004"));

        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.contact_recyclerview);
        // The list is filled after setup returns, so the main looper is run until all three
        // contacts are there.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);

        // Matching ignores case. SAN matches only budi santoso, u matches budi santoso and dewi
        // kusuma, and the empty query brings back all three.
        activity.onQueryTextChange("SAN");
        assertEquals(1, list.getAdapter().getItemCount());
        activity.onQueryTextChange("u");
        assertEquals(2, list.getAdapter().getItemCount());
        activity.onQueryTextChange("");
        assertEquals(3, list.getAdapter().getItemCount());

        // Narrowing the list to one contact puts the citra row among the laid-out children that
        // tap searches.
        activity.onQueryTextChange("citra");
        Intent chat = ChatsListViewAdapterTest.tap(activity, list, R.id.contact_profile_name, "Citra Lestari");
        assertEquals(PersonalChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("c3d4e5f6g7h8i9j0", chat.getStringExtra("recipient_id"));
        assertEquals("Citra Lestari", chat.getStringExtra("recipient_name"));
    }
}
