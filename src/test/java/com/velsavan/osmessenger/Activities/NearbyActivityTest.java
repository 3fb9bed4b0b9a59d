/*
 * Places the BUDI user on the server near a GPS fix handed to Robolectric's LocationManager,
 * starts LocationService, logs in and opens NearbyActivity. The list filled from the server must
 * show that user, and a tap on the row must start PersonalChatActivity with the user's id and name
 * as extras. Order matters: the permission, the enabled provider and the last known location are
 * set before the service starts, and the service runs before the activity asks for nearby users.
 */
package com.velsavan.osmessenger.Activities;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Services.LocationService;
import com.velsavan.osmessenger.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** LocationService keeps the position, NearbyActivity lists the users near it, a tap opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class NearbyActivityTest {
    private static final String BUDI = "b2c3d4e5f6g7h8i9";

    @Test
    public void theUsersNearTheKeptPositionAreListedAndOpenTheChat() {
        StubServer server = TestSupport.server();
        // The user's coordinates are set while holding the state's monitor, like every other
        // change to server state in these tests.
        synchronized (server.state) {
            server.state.user(BUDI).lat = -6.2100;
            server.state.user(BUDI).lng = 106.8200;
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.2000);
        here.setLongitude(106.8166);
        // The fix is about 1.2 km from the BUDI user: 0.01 degrees of latitude is about 1.11 km,
        // and 0.0034 degrees of longitude at 6 degrees south is about 0.38 km.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        TestSupport.login("6281200000001", "secret01");

        NearbyActivity activity = Robolectric.setupActivity(NearbyActivity.class);
        ListView list = activity.findViewById(R.id.nearby_list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        // The row view is taken straight from the adapter, so its text can be read without the
        // ListView laying it out.
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        assertEquals("Budi Santoso", row.getText().toString());

        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(BUDI, chat.getStringExtra("recipient_id"));
        assertEquals("Budi Santoso", chat.getStringExtra("recipient_name"));
    }
}
