/*
 * Runs the outgoing call end to end under Robolectric. A real SinchService's binder is registered
 * so that every bind from the app receives it, and its client is started as ALICE. The personal
 * chat is opened with Budi's extras, and its call item is clicked twice, first without and then
 * with the microphone permission. The intent from the second click starts a CallScreenActivity,
 * whose hang-up button must finish the screen and end the call in the service.
 */
package com.velsavan.osmessenger.Activities.CallVoiceIP;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velsavan.osmessenger.Activities.PersonalChatActivity;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Services.SinchService;
import com.velsavan.osmessenger.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.velsavan.osmessenger.Activities.ChatScreen.ALICE;
import static com.velsavan.osmessenger.Activities.ChatScreen.BUDI;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A call, the outgoing side: the personal chat's call item rings the recipient on the call screen, which hangs up. */
@RunWith(RobolectricTestRunner.class)
public class CallScreenActivityTest {

    @Test
    public void theChatsCallItemRingsTheRecipientAndTheCallScreenHangsUp() {
        TestSupport.server();
        TestSupport.login("6281200000001", "secret01");
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates no bound services: the binds get the binder of a real SinchService.
        SinchService sinch = Robolectric.setupService(SinchService.class);
        SinchService.SinchServiceInterface binder = (SinchService.SinchServiceInterface) sinch.onBind(new Intent(app, SinchService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SinchService.class), binder);
        // The client runs as ALICE, the caller whose call to BUDI is checked below.
        binder.startClient(ALICE);

        // opened as the contact screen opens it
        Intent open = new Intent(app, PersonalChatActivity.class).putExtra("recipient_name", "Budi Santoso").putExtra("recipient_id", BUDI)
                .putExtra("chatListID", "");
        // setup() takes the chat through create, start, resume and its first layout.
        PersonalChatActivity chat = Robolectric.buildActivity(PersonalChatActivity.class, open).setup().get();
        // Runs what the chat posted to the main thread, such as the service connection, before its
        // menu is used.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(chat).clickMenuItem(R.id.action_to_set_call);
        // without the microphone the call item asks for it
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(chat).getLastRequestedPermission().requestedPermissions);
        // Drops anything the first click started, so getNextStartedActivity below sees only the
        // second click's intent.
        shadowOf(chat).clearNextStartedActivities();

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(chat).clickMenuItem(R.id.action_to_set_call);
        Intent ring = shadowOf(chat).getNextStartedActivity();
        assertEquals(CallScreenActivity.class.getName(), ring.getComponent().getClassName());
        // The call screen gets the call only by this id, which the binder resolves to the live
        // call; the remote user of that call must be BUDI.
        String callId = ring.getStringExtra(SinchService.CALL_ID);
        assertEquals(BUDI, binder.getCall(callId).getRemoteUserId());

        CallScreenActivity screen = Robolectric.buildActivity(CallScreenActivity.class, ring).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Budi Santoso", ((TextView) screen.findViewById(R.id.remoteUser)).getText().toString());
        // PROGRESSING: the call has been placed, but nothing in this test answers it.
        assertEquals("PROGRESSING", ((TextView) screen.findViewById(R.id.callState)).getText().toString());

        screen.findViewById(R.id.hangupButton).performClick();
        assertTrue(screen.isFinishing());
        // Hanging up removes the call from the binder, so the id no longer resolves.
        assertNull(binder.getCall(callId));
    }
}
