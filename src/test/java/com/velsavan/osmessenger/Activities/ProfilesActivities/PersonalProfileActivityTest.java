/*
 * Checks both ways the personal profile screen is used. On another user's profile, the fields come
 * from the server, and a click on the picture opens the image viewer with that user's picture
 * address. On one's own profile, the same click starts a picker for a result. The picked file's
 * path is returned, and the test waits until the stub server holds that file's bytes as the user's
 * picture. A helper builds the screen from a target_user_id and a calle_name extra.
 */
package com.velsavan.osmessenger.Activities.ProfilesActivities;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.velsavan.osmessenger.Activities.ImageViewerActivity;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import droidninja.filepicker.FilePickerConst;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Another user's profile is shown, its picture opens in the viewer; on one's own profile a picked picture is stored. */
@RunWith(RobolectricTestRunner.class)
public class PersonalProfileActivityTest {

    private static PersonalProfileActivity open(String userId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalProfileActivity.class)
                .putExtra("target_user_id", userId).putExtra("calle_name", name);
        // setup() runs the screen through its start-up, so the server request begins before the
        // helper returns.
        return Robolectric.buildActivity(PersonalProfileActivity.class, intent).setup().get();
    }

    @Test
    public void theProfileFromTheServerIsShown() {
        TestSupport.login("6281200000003", "secret03");
        PersonalProfileActivity activity = open("b2c3d4e5f6g7h8i9", "budi santoso");
        TextView email = activity.findViewById(R.id.personal_profile_email);
        // The email field is filled only when the server reply arrives, so its being non-empty
        // marks the load as done.
        TestSupport.waitFor(() -> email.length() > 0);
        assertEquals("budi@example.com", email.getText().toString());
        assertEquals("Budi Santoso", ((TextView) activity.findViewById(R.id.personal_profile_name)).getText().toString());
        // The phone is shown with a leading "+".
        assertEquals("+6281200000002", ((TextView) activity.findViewById(R.id.personal_profile_phone)).getText().toString());

        // another user's picture opens in the image viewer, from the address the profile shows it from
        activity.findViewById(R.id.personal_profile_pic).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer address is Url.baseUrl, then the fixed path, then the target's user id.
        assertEquals(Url.baseUrl + "tofile/viewImageProfilePic/b2c3d4e5f6g7h8i9", viewer.getStringExtra("url_image"));
    }

    @Test
    public void aPickedPictureBecomesTheOwnProfilePicture() throws Exception {
        StubServer server = TestSupport.server();
        HashMap<String, String> me = TestSupport.login("6281200000003", "secret03");
        // The user's own id and nama from the login make the screen treat this profile as one's
        // own.
        PersonalProfileActivity activity = open(me.get("user_id"), me.get("nama"));
        activity.findViewById(R.id.personal_profile_pic).performClick();
        // On one's own profile, the picture click starts an activity for a result instead of the
        // viewer.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File picture = new File(activity.getCacheDir(), "me.png");
        // The file's seven bytes are expected back unchanged on the server; they are never parsed
        // as an image here.
        Files.write(picture.toPath(), png);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA, new ArrayList<>(Arrays.asList(picture.getPath()))));
        // The check polls under the state lock until the upload has set the user's picture.
        TestSupport.waitFor(() -> {
            synchronized (server.state) {
                return server.state.user(me.get("user_id")).picture != null;
            }
        });
        synchronized (server.state) {
            assertArrayEquals(png, server.state.user(me.get("user_id")).picture);
        }
    }
}
