/*
 * Changes the phone number on its settings screen, first with a wrong password and then with the
 * right one. It checks the refusal toast, then the number stored on the server and in the login
 * session prefs. The server state is reset after each test so other tests can log in with the
 * original number.
 */
package com.velsavan.osmessenger.Activities.SettingsActivities;

import android.widget.EditText;
import android.widget.TextView;

import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The phone number changed on the server and in the session; a wrong password gets the code's message. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneNumberActivityTest {
    /**
     * Server-side user id whose phone field is read at the end; the login with 6281200000003 is
     * expected to belong to it.
     */
    private static final String CITRA = "c3d4e5f6g7h8i9j0";
    private final StubServer server = TestSupport.server();

    @After
    public void restoreTheUsers() {
        synchronized (server.state) {
            server.state.reset();
        }
    }

    @Test
    public void theNumberIsChangedOnTheServerAndInTheSession() {
        TestSupport.login("6281200000003", "secret03");
        ChangePhoneNumberActivity screen = Robolectric.setupActivity(ChangePhoneNumberActivity.class);
        // The stored number 6281200000003 is shown with a leading "+".
        assertEquals("+6281200000003", ((TextView) screen.findViewById(R.id.current_phone)).getText().toString());
        ((EditText) screen.findViewById(R.id.new_phone_number)).setText("081299990003");

        ((EditText) screen.findViewById(R.id.user_password)).setText("not-secret03");
        // Both settings screens save through the same toolbar menu item, so the helper from
        // ChangePasswordActivityTest is reused.
        ChangePasswordActivityTest.save(screen);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        // A wrong password leaves the screen open and only shows the toast.
        assertEquals("Password incorrect", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.user_password)).setText("secret03");
        ChangePasswordActivityTest.save(screen);
        TestSupport.waitFor(screen::isFinishing);
        synchronized (server.state) {
            // The typed "081299990003" is stored as "6281299990003": its leading 0 is replaced by
            // 62, the prefix the original number also carries.
            assertEquals("6281299990003", server.state.user(CITRA).phone);
        }
        // The new number is also written into the local login session, under "user_phone_number".
        assertEquals("6281299990003", new SessionLoginSharedPref(screen).getUserDetails().get("user_phone_number"));
    }
}
