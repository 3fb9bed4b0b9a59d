/*
 * Stores an incoming map message from BUDI to ALICE on the stub server, opens the personal chat,
 * and waits for its map bubble. Tapping the bubble must start ViewMapPersonalActivity; that
 * activity is then built from the started intent and must show the place text and the coordinates.
 * A tall, narrow screen qualifier is set for the whole class.
 */
package com.velsavan.osmessenger.Activities;

import android.content.Intent;
import android.widget.TextView;

import com.velsavan.osmessenger.Activities.ViewMap.ViewMapPersonalActivity;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.State;
import stubserver.StubServer;

import static com.velsavan.osmessenger.Activities.ChatScreen.ALICE;
import static com.velsavan.osmessenger.Activities.ChatScreen.BUDI;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A place shared in the personal chat, its bubble tapped, shown with its text and coordinates. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ViewMapPersonalActivityTest {

    @Test
    public void aTappedMapBubbleShowsItsPlace() {
        StubServer server = TestSupport.server();
        server.state.reset();
        // The login number is the receiving side of the message created below, so the bubble
        // arrives as an incoming one.
        TestSupport.login("6281200000001", "secret01");
        synchronized (server.state) {
            State.Message place = server.state.newPersonalMessage(BUDI, ALICE, "Jl. Medan Merdeka, 10110");
            // The "1" flag turns the message into a map message; latitude and longitude travel as
            // strings and are shown unchanged.
            place.isMap = "1";
            place.mapLatitude = "-6.1754";
            place.mapLongitude = "106.8272";
        }

        ChatScreen chat = new ChatScreen(ALICE);
        // The chat loads messages from the server asynchronously, so the test waits until the last
        // bubble has its incoming map layout.
        TestSupport.waitFor(() -> chat.lastBubble() != null && chat.lastBubble().findViewById(R.id.layout_map_in) != null);
        chat.lastBubble().findViewById(R.id.layout_map_in).performClick();
        // The bubble's click only starts the map screen; the intent is caught here and used to
        // build that screen.
        Intent map = shadowOf(chat.activity).getNextStartedActivity();
        assertEquals(ViewMapPersonalActivity.class.getName(), map.getComponent().getClassName());

        ViewMapPersonalActivity screen = Robolectric.buildActivity(ViewMapPersonalActivity.class, map).setup().get();
        assertEquals("Jl. Medan Merdeka, 10110", ((TextView) screen.findViewById(R.id.map_text)).getText().toString());
        // Latitude and longitude are shown joined by a comma and a space, "-6.1754" and "106.8272"
        // becoming "-6.1754, 106.8272".
        assertEquals("-6.1754, 106.8272", ((TextView) screen.findViewById(R.id.map_coordinates)).getText().toString());
    }
}
