/*
 * Drives the incoming side of a call. The microphone is granted, a real SinchService binder is
 * served to every bind, and the client runs as BUDI. A Firebase data message carrying a Sinch
 * payload from ALICE is then fed to the messaging service. The test follows the intent this starts
 * to IncomingCallActivity, waits for the caller's name and answers. It then checks that the call
 * screen shows an established call, which hanging up ends.
 */
package com.velsavan.osmessenger.Activities.CallVoiceIP;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.velsavan.osmessenger.Notifications.MyFirebaseMessagingService;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Services.SinchService;
import com.velsavan.osmessenger.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallActivityTest {
    /**
     * These hold the same values as ChatScreen's ALICE and BUDI.
     */
    private static final String ALICE = "a1b2c3d4e5f6g7h8";
    private static final String BUDI = "b2c3d4e5f6g7h8i9";

    @Test
    public void aCallPushedThroughFirebaseRingsWithTheCallersNameAndIsAnsweredAndHungUp() {
        TestSupport.server();
        TestSupport.login("6281200000002", "secret02");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric creates no bound services: the binds get the binder of a real SinchService.
        SinchService sinch = Robolectric.setupService(SinchService.class);
        SinchService.SinchServiceInterface binder = (SinchService.SinchServiceInterface) sinch.onBind(new Intent(app, SinchService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SinchService.class), binder);
        binder.startClient(BUDI);

        // The call id in this payload, call-1, is the one looked up in the binder at the end.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("fcm")
                .addData("sinch", "{\"callId\":\"call-1\",\"from\":\"" + ALICE + "\"}").build());
        // Runs what handling the push posted to the main thread, so the ringing screen has been
        // started before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();

        // Read from the application, because the service, not an activity, starts the ringing
        // screen.
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), ring.getComponent().getClassName());
        IncomingCallActivity incoming = Robolectric.buildActivity(IncomingCallActivity.class, ring).setup().get();
        TextView caller = incoming.findViewById(R.id.remoteUser);
        // The name shows up after setup, so the test polls for it instead of asserting once.
        TestSupport.waitFor(() -> "Alice Wibowo".contentEquals(caller.getText()));

        incoming.findViewById(R.id.answerButton).performClick();
        Intent call = shadowOf(incoming).getNextStartedActivity();
        assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
        // Answering hands over to the call screen and closes the ringing one.
        assertTrue(incoming.isFinishing());
        CallScreenActivity screen = Robolectric.buildActivity(CallScreenActivity.class, call).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alice Wibowo", ((TextView) screen.findViewById(R.id.remoteUser)).getText().toString());
        // ESTABLISHED, where the outgoing test sees PROGRESSING, because this call was answered.
        assertEquals("ESTABLISHED", ((TextView) screen.findViewById(R.id.callState)).getText().toString());

        screen.findViewById(R.id.hangupButton).performClick();
        assertTrue(screen.isFinishing());
        // Hanging up drops call-1 from the binder.
        assertNull(binder.getCall("call-1"));
    }
}
