/*
 * Checks forwarding end to end. The stub server is seeded with a text and a file message to ALICE,
 * a chat with CITRA and a group that ALICE belongs to. The test opens the chat with BUDI from
 * MainActivity's list, selects both messages and takes the forward intent. forwardTo replays that
 * intent in a fresh ForwardActivity for each recipient. The test then checks the copies stored on
 * the server. Finally it removes ALICE from the group and expects the next forward to be refused.
 */
package com.velsavan.osmessenger.Activities;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;

import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static com.velsavan.osmessenger.Activities.ChatScreen.ALICE;
import static com.velsavan.osmessenger.Activities.ChatScreen.BUDI;
import static com.velsavan.osmessenger.Activities.ChatScreen.CITRA;
import static com.velsavan.osmessenger.Activities.ChatScreen.row;
import static com.velsavan.osmessenger.Activities.ChatScreen.tap;
import static com.velsavan.osmessenger.Activities.ChatScreen.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Messages selected in the chat, forwarded from ForwardActivity to a person and to a group. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ForwardActivityTest {

    @Test
    public void theSelectedMessagesAreCopiedToEachChosenRecipient() {
        StubServer server = TestSupport.server();
        // Reset first, so the ids created below are the only messages and group this test counts.
        server.state.reset();
        State.Message text;
        State.Message file;
        String groupId;
        synchronized (server.state) {
            text = server.state.newPersonalMessage(BUDI, ALICE, "Halo Alice");
            file = server.state.newPersonalMessage(BUDI, ALICE, "denah.pdf");
            // Marking the message as a file with bytes and a path means a forward must carry the
            // file content as well.
            file.hasFile = "1";
            file.fileName = "denah.pdf";
            file.fileBytes = "pdf bytes".getBytes(StandardCharsets.UTF_8);
            file.filePath = "/upload/personalFiles/" + file.id + "/denah.pdf";
            // This message gives ALICE a chat with CITRA, whose row forwardTo later taps.
            server.state.newPersonalMessage(CITRA, ALICE, "Hai");
            State.Group group = server.state.newGroup("Tim Proyek", CITRA);
            // ALICE joins as a type 0 member so the test can later remove her to get a refusal.
            server.state.addMember(group, ALICE, "0");
            groupId = group.id;
        }
        TestSupport.login("6281200000001", "secret01");
        // location allowed and on: the screens read the cell info without asking
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // the chat list (stored locally by MainActivity) opens the chat with Budi
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView chats = main.findViewById(R.id.chat_list_recyclerview);
        // Waits until the chat list has loaded the group row before clicking anything.
        TestSupport.waitFor(() -> row(chats, "Tim Proyek") != null);
        row(chats, "Budi Santoso").performClick();
        ChatScreen chat = new ChatScreen(shadowOf(main).getNextStartedActivity());
        TestSupport.waitFor(() -> chat.bubble("denah.pdf") != null);

        // The long press starts the selection with the text message, and the tap adds the file
        // message, so both are forwarded.
        chat.longPress(chat.bubble("Halo Alice"));
        chat.tap(chat.bubble("denah.pdf"));
        chat.actionItem(R.id.item_forward).performClick();
        Intent forward = shadowOf(chat.activity).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());

        // The same intent is reused; each call builds a new ForwardActivity holding the same
        // selection.
        forwardTo(forward, "Citra Lestari");
        forwardTo(forward, "Tim Proyek");
        synchronized (server.state) {
            for (State.Message original : new State.Message[]{text, file}) {
                List<State.Message> copies = new ArrayList<>();
                for (State.Message m : server.state.messages.values()) {
                    // A copy is any message sent by ALICE whose forwardFrom is the original's id.
                    // It must keep the original sender's name, text and file bytes.
                    if (m.senderId.equals(ALICE) && original.id.equals(m.forwardFrom)) {
                        copies.add(m);
                        assertEquals("1", m.isForward);
                        assertEquals("Budi Santoso", m.forwardName);
                        assertEquals(text(original), text(m));
                        assertArrayEquals(original.fileBytes, m.fileBytes);
                    }
                }
                // Two copies per original, one per recipient. The order check needs
                // messages.values() to yield them in the order they were sent.
                assertEquals(2, copies.size());
                assertEquals(CITRA, copies.get(0).recipientId);
                assertEquals(groupId, copies.get(1).groupId);
            }
        }

        // once Alice has left the group, the server refuses the forward: the screen says so and stays
        synchronized (server.state) {
            State.Group group = server.state.groups.get(groupId);
            // Dropping ALICE's membership on the server is what makes the next forward to the
            // group fail.
            group.members.remove(group.member(ALICE));
        }
        ForwardActivity screen = Robolectric.buildActivity(ForwardActivity.class, forward).setup().get();
        RecyclerView recipients = screen.findViewById(R.id.chat_list_recyclerview_forward);
        tap(recipients, row(recipients, "Tim Proyek"));
        TestSupport.waitFor(() -> "Cannot forward message".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal no activity starts, so the screen stays where it is.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Opens ForwardActivity with the chat's selection, taps the recipient's row and waits for MainActivity. */
    private static void forwardTo(Intent forward, String recipient) {
        ForwardActivity screen = Robolectric.buildActivity(ForwardActivity.class, forward).setup().get();
        RecyclerView recipients = screen.findViewById(R.id.chat_list_recyclerview_forward);
        tap(recipients, row(recipients, recipient));
        // The send is asynchronous and ends by starting MainActivity, so the test waits for that
        // start before asserting it.
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
