/*
 * Drives LoginActivity and then VerificationActivity against the server from TestSupport. It
 * checks the saved SessionLoginSharedPref state, the next activity each screen starts and the user
 * name of the call client. setUp gives the device an ANDROID_ID and makes every bind to
 * SinchService return the binder of one service built by Robolectric, so the verification screen
 * can enable Next. The sinch field keeps that same binder, so a test can start the client itself
 * and read its user name afterwards. The login helper only fills the form and presses the button;
 * each test then waits on isFinishing or a toast, because the reply is asynchronous.
 */
package com.velsavan.osmessenger.Activities;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Services.SinchService;
import com.velsavan.osmessenger.TestSupport;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * This is the phone number of every login in this class. Its verification code is read back
     * from the server with it, and the saved-session test stores it as the phone.
     */
    private static final String PHONE = "6281200000001";

    private StubServer server;
    private Application app;
    private SinchService.SinchServiceInterface sinch;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // A device always has an ANDROID_ID; Robolectric's is unset.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Robolectric does not create bound services: CustomBaseActivity gets the binder of a real
        // SinchService, and its onServiceConnected runs when the main looper is idled.
        SinchService service = Robolectric.setupService(SinchService.class);
        // The binder comes from onBind on the service built above. The shadow application returns
        // this same object for any bindService call aimed at SinchService, so the activities and
        // the test drive one client.
        sinch = (SinchService.SinchServiceInterface) service.onBind(new Intent(app, SinchService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SinchService.class), sinch);
    }

    /**
     * Runs a new LoginActivity through its full lifecycle, types PHONE and the given password, and
     * presses the button. It returns at once without waiting for the server.
     */
    private LoginActivity login(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void loginAndTheServersCodeReachMainActivityWithTheSessionSaved() {
        LoginActivity login = login("secret01");
        TestSupport.waitFor(login::isFinishing);
        // getNextStartedActivity removes the intent from the queue, so it is read once here and
        // reused below to build the verification screen with its extras.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(VerificationActivity.class.getName(), next.getComponent().getClassName());
        SessionLoginSharedPref session = new SessionLoginSharedPref(app);
        assertTrue(session.checkLogin());
        // Right after login the session is saved but unverified; checkVerify turns true only once
        // the code is accepted, as checked further down.
        assertFalse(session.checkVerify());

        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Next is enabled by onServiceConnected, once the SinchService binder has arrived.
        assertTrue(verification.findViewById(R.id.nextVerification).isEnabled());
        ((EditText) verification.findViewById(R.id.verificationCode)).setText(server.verificationCodeFor(PHONE));
        verification.findViewById(R.id.nextVerification).performClick();
        TestSupport.waitFor(verification::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(verification).getNextStartedActivity().getComponent().getClassName());
        assertTrue(session.checkVerify());
        // The saved user details keep the display name under the key nama.
        assertEquals("Alice Wibowo", session.getUserDetails().get("nama"));
    }

    @Test
    public void nextRestartsACallClientStillRunningForAnotherUser() {
        // The call client is started for the BUDI user id before anyone logs in, so the
        // verification step finds a client already running under another name.
        sinch.startClient("b2c3d4e5f6g7h8i9");
        TestSupport.waitFor(sinch::isStarted);
        LoginActivity login = login("secret01");
        TestSupport.waitFor(login::isFinishing);
        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) verification.findViewById(R.id.verificationCode)).setText(server.verificationCodeFor(PHONE));
        verification.findViewById(R.id.nextVerification).performClick();
        TestSupport.waitFor(verification::isFinishing);
        // After Next, the client's user name is the logged-in user's id instead of BUDI's, so the
        // earlier client was replaced.
        assertEquals("a1b2c3d4e5f6g7h8", sinch.getUserName());
        assertTrue(new SessionLoginSharedPref(app).checkVerify());
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() {
        LoginActivity login = login("not-her-password");
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong phone number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A refused login must leave no saved session behind.
        assertFalse(new SessionLoginSharedPref(app).checkLogin());
    }

    @Test
    public void emptyFieldsGetTheirErrorTextAndNothingIsSent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        assertEquals(app.getString(R.string.phone_error_text), ((EditText) login.findViewById(R.id.login_phone)).getError());
        assertEquals(app.getString(R.string.password_error_text), ((EditText) login.findViewById(R.id.login_password)).getError());
        // No dialog of any kind appeared; that is how this test tells that the empty form started
        // no request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSavedSessionSkipsTheLoginScreen() {
        SessionLoginSharedPref session = new SessionLoginSharedPref(app);
        // A session saved before the activity exists makes LoginActivity finish during setup.
        // While unverified it forwards to VerificationActivity; after
        // updateVerificationStatus(true), a second instance forwards to MainActivity.
        session.createLoginSession("a1b2c3d4e5f6g7h8", "Alice Wibowo", PHONE, "token");
        LoginActivity notVerified = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(notVerified.isFinishing());
        assertEquals(VerificationActivity.class.getName(), shadowOf(notVerified).getNextStartedActivity().getComponent().getClassName());

        session.updateVerificationStatus(true);
        LoginActivity verified = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(verified).getNextStartedActivity().getComponent().getClassName());
    }
}
