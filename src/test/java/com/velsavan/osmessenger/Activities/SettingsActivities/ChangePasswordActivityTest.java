/*
 * Saves the change-password screen three times through the toolbar's tick: with empty fields, with
 * a wrong current password, then with the right one. It checks the field errors, then the toast
 * and that the screen stays open, then that the screen finishes and the server stores the new
 * password. Each test ends by resetting the server state.
 */
package com.velsavan.osmessenger.Activities.SettingsActivities;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The password changed on the server; a wrong current password or an empty field gets the code's message. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    /**
     * Server-side user id read at the end to confirm the stored password; the test expects the
     * login with 6281200000004 to belong to this user.
     */
    private static final String DEWI = "d4e5f6g7h8i9j0k1";
    private final StubServer server = TestSupport.server();

    /**
     * Runs after each test so the changed password is undone; SettingsActivityTest logs in with
     * the same number and "secret04" and would fail otherwise.
     */
    @After
    public void restoreTheUsers() {
        synchronized (server.state) {
            server.state.reset();
        }
    }

    @Test
    public void thePasswordIsChangedOnTheServerAndMistakesGetTheirMessages() {
        TestSupport.login("6281200000004", "secret04");
        ChangePasswordActivity screen = Robolectric.setupActivity(ChangePasswordActivity.class);
        EditText current = screen.findViewById(R.id.old_password);
        EditText fresh = screen.findViewById(R.id.new_password);
        EditText repeat = screen.findViewById(R.id.new_password_repeat);

        // With every field empty, the current and repeat fields get the same error text; the
        // new-password field is not checked here.
        save(screen);
        assertEquals(screen.getString(R.string.password_error_text), current.getError().toString());
        assertEquals(screen.getString(R.string.password_error_text), repeat.getError().toString());

        current.setText("not-secret04");
        fresh.setText("newsecret04");
        repeat.setText("newsecret04");
        // The mismatch is only known after the server answers, so the test waits for the toast
        // before reading it.
        save(screen);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("current password not match", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Only the current password changes; the new and repeat fields still hold "newsecret04",
        // so this save is accepted and the activity finishes.
        current.setText("secret04");
        save(screen);
        TestSupport.waitFor(screen::isFinishing);
        synchronized (server.state) {
            // Read under the state's lock, the server now holds the new password for this user.
            assertEquals("newsecret04", server.state.user(DEWI).password);
        }
    }

    /** The tick in the toolbar. */
    static void save(android.app.Activity screen) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_change_mark, 0);
    }
}
