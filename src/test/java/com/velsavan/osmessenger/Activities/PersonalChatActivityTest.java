/*
 * Drives PersonalChatActivity through the ChatScreen helper against the server from TestSupport.
 * It checks the server's stored messages, the LocalDBHandler rows and the tick drawn on each
 * bubble. setUp resets server state and logs in before every test. The tests then send, reply,
 * edit, search, copy, delete, resend, and attach files or a place in the chat between ALICE and
 * BUDI. Robolectric does not run the services the chat starts, so the tests run SendTextService,
 * UploadService and CopyRecordService with runService or by calling onHandleIntent. They then wait
 * for the server state or the bubble mark to change. Upload outcomes are watched through the local
 * broadcast upload_has_finish.
 */
package com.velsavan.osmessenger.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.schibstedspain.leku.LocationPickerActivity;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Services.CopyRecordService;
import com.velsavan.osmessenger.Services.SendTextService;
import com.velsavan.osmessenger.Services.UploadService;
import com.velsavan.osmessenger.TestSupport;
import com.velsavan.osmessenger.Ui.ViewAdapter.PersonalChatViewAdapter;
import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import stubserver.State;
import stubserver.StubServer;

import static com.velsavan.osmessenger.Activities.ChatScreen.ALICE;
import static com.velsavan.osmessenger.Activities.ChatScreen.BUDI;
import static com.velsavan.osmessenger.Activities.ChatScreen.chooseFromDialog;
import static com.velsavan.osmessenger.Activities.ChatScreen.dateRows;
import static com.velsavan.osmessenger.Activities.ChatScreen.mark;
import static com.velsavan.osmessenger.Activities.ChatScreen.runService;
import static com.velsavan.osmessenger.Activities.ChatScreen.stored;
import static com.velsavan.osmessenger.Activities.ChatScreen.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal chat against the replacement server, and files and places sent from its attachment popup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PersonalChatActivityTest {
    private Application app;
    private StubServer server;
    /**
     * Some tests replace this field when they reopen the screen. The lambdas passed to waitFor
     * read the field, not a copy, so they always see the newest screen.
     */
    private ChatScreen chat;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.server();
        TestSupport.forgetFileProviderRoots();
        // Every test starts from reset server state, so messages stored by an earlier test cannot
        // show up in the chat.
        server.state.reset();
        TestSupport.login("6281200000001", "secret01");
    }

    @Test
    public void theChatLoadsDecryptedAndSendsRepliesEditsAndMarksRead() {
        // The message from BUDI is on the server before the screen opens, so it arrives with the
        // first load.
        State.Message fromBudi = budiSays("Halo Alice");
        chat = new ChatScreen(ALICE);
        TestSupport.waitFor(() -> chat.bubble("Halo Alice") != null);
        // A loaded incoming message has read status 1; it turns 2 only after the server has been
        // told it was read, as checked below.
        assertEquals(1, new LocalDBHandler(app).getStatusReadPersonal(fromBudi.id));

        // back to the chat: onStart tells the server that Budi's message was read
        chat.controller.pause().stop().restart().start().resume();
        // The local status reaching 2 and the server's read flag together show that both sides
        // recorded the read.
        TestSupport.waitFor(() -> new LocalDBHandler(app).getStatusReadPersonal(fromBudi.id) == 2);
        synchronized (server.state) {
            assertTrue(fromBudi.read);
        }

        // reply to Budi's message (its context menu), then send
        chat.tap(chat.bubble("Halo Alice"));
        chooseFromDialog("Reply");
        assertEquals("Halo Alice", ((TextView) chat.activity.findViewById(R.id.reply_text)).getText().toString());
        chat.send("Baik, terima kasih");
        // stored gives the server's copy of the message that ALICE sent with this text. isReply is
        // the string flag "1", and replyId points at BUDI's message.
        State.Message reply = stored(ALICE, "Baik, terima kasih");
        synchronized (server.state) {
            assertEquals("1", reply.isReply);
            assertEquals(fromBudi.id, reply.replyId);
        }
        // Sending closes the reply bar.
        assertEquals(View.GONE, chat.activity.findViewById(R.id.reply_text_personal).getVisibility());
        // send_mark is the tick for a message the server accepted; no_send_mark, used in the
        // resend tests, marks one that failed.
        TestSupport.waitFor(() -> mark(chat.bubble("Baik, terima kasih"), R.id.mark_out) == R.drawable.send_mark);
        // An outgoing message the server has accepted has local read status 1.
        assertEquals(1, new LocalDBHandler(app).getStatusReadPersonal(reply.id));

        // edit the sent message (its context menu)
        chat.tap(chat.bubble("Baik, terima kasih"));
        chooseFromDialog("Edit");
        EditText field = chat.activity.findViewById(R.id.content_message);
        assertEquals("Baik, terima kasih", field.getText().toString());
        field.setText("Baik sekali");
        chat.activity.findViewById(R.id.send_message_group_button).performClick();
        TestSupport.waitFor(() -> chat.bubble("Baik sekali") != null);
        synchronized (server.state) {
            // text(reply) gives the readable form of the server's message, which must now be the
            // edited text.
            assertEquals("Baik sekali", text(reply));
        }
        Cursor row = new LocalDBHandler(app).getPersonalMessageById(reply.id);
        // The local row's textMessage must equal the server's message field exactly, in the form
        // the server stores it.
        assertEquals(reply.message, row.getString(row.getColumnIndex("textMessage")));
        row.close();
    }

    @Test
    public void selectedMessagesAreCopiedAndDeletedAndTheChatIsSearched() {
        State.Message fromBudi = budiSays("Halo Alice");
        chat = new ChatScreen(ALICE);
        TestSupport.waitFor(() -> chat.bubble("Halo Alice") != null);
        // reopened, the chat loads its one message from the local history; a send on the same day adds no date row
        chat = new ChatScreen(ALICE);
        TestSupport.waitFor(() -> chat.bubble("Halo Alice") != null);
        chat.send("Rapat jam tiga");
        State.Message mine = stored(ALICE, "Rapat jam tiga");
        // dateRows counts the date separator rows; one means both messages fall on the same day.
        assertEquals(1, dateRows(chat.messages));

        // search: the search button opens the result bar, a query counts the matches
        SearchView search = (SearchView) ((Toolbar) chat.activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_to_search_chat).getActionView();
        search.setIconified(false);
        assertEquals(View.VISIBLE, chat.activity.findViewById(R.id.search_result_personal).getVisibility());
        // Passing true submits the query. JAM matches only the message "Rapat jam tiga", so the
        // label reads Founds 1, which shows that case is ignored.
        search.setQuery("JAM", true);
        assertEquals("Founds 1", ((TextView) chat.activity.findViewById(R.id.text_search_personal)).getText().toString());
        // two hits: the last is selected, previous and next step between them
        search.setQuery("A", true);
        // A matches both the message from BUDI and the one sent here, giving Founds 2.
        assertEquals("Founds 2", ((TextView) chat.activity.findViewById(R.id.text_search_personal)).getText().toString());
        // getSelectedIds is static on the adapter; its first key is the hit currently selected.
        int last = PersonalChatViewAdapter.getSelectedIds().keyAt(0);
        chat.activity.findViewById(R.id.search_result_previous).performClick();
        assertNotEquals(last, PersonalChatViewAdapter.getSelectedIds().keyAt(0));
        chat.activity.findViewById(R.id.search_result_next).performClick();
        assertEquals(last, PersonalChatViewAdapter.getSelectedIds().keyAt(0));
        search.setQuery("malam", true);
        // No message contains malam, so the count drops to 0.
        assertEquals("Founds 0", ((TextView) chat.activity.findViewById(R.id.text_search_personal)).getText().toString());
        search.setQuery("", false);
        search.setIconified(true);
        // Once the query is cleared and the search collapsed, the message list is visible again.
        assertEquals(View.VISIBLE, chat.activity.findViewById(R.id.body_message).getVisibility());

        // copy: a long press starts the selection, a tap adds to it
        chat.longPress(chat.bubble("Halo Alice"));
        chat.tap(chat.bubble("Rapat jam tiga"));
        chat.actionItem(R.id.item_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each copied message goes on its own line. The one selected second comes first here,
        // ahead of BUDI's message that was selected first.
        assertEquals("Rapat jam tiga\nHalo Alice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy also queues CopyRecordService, which is run here by hand; the server must end
        // up with one copy record for each of the two copied messages.
        runService(CopyRecordService.class);
        TestSupport.waitFor(() -> {
            synchronized (server.state) {
                return server.state.copyRecords.size() == 2;
            }
        });

        // delete: only after the confirmation
        chat.longPress(chat.bubble("Rapat jam tiga"));
        chat.actionItem(R.id.item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> chat.bubble("Rapat jam tiga") == null);
        synchronized (server.state) {
            // Only the selected message sent from this side is deleted on the server; BUDI's
            // message stays.
            assertTrue(mine.deleted);
            assertFalse(fromBudi.deleted);
        }
    }

    @Test
    public void aFailedMessageInAChatWithABurnTimerIsResent() {
        chat = new ChatScreen(ALICE);
        // The burn menu item opens a list of times; choosing 30 Minute turns burning on, as the
        // toast confirms.
        shadowOf(chat.activity).clickMenuItem(R.id.action_to_set_burn);
        chooseFromDialog("30 Minute");
        assertEquals("Burn message on", ShadowToast.getTextOfLatestToast());

        // the server cannot be reached: the row and its bubble are marked failed
        String serverUrl = Url.sendPersonalMessage;
        // Url.sendPersonalMessage is a static field read when a message is sent. Pointing it at
        // port 1 on localhost makes the send fail to connect. The finally block puts the old value
        // back, so the resend and later tests reach the server again.
        Url.sendPersonalMessage = "http://127.0.0.1:1/osmessenger/personalmessages/saveMessage";
        try {
            chat.send("Kode pintu 4321");
        } finally {
            Url.sendPersonalMessage = serverUrl;
        }
        // A send that cannot connect leaves the bubble marked with no_send_mark.
        TestSupport.waitFor(() -> mark(chat.bubble("Kode pintu 4321"), R.id.mark_out) == R.drawable.no_send_mark);

        chat.tap(chat.bubble("Kode pintu 4321"));
        chooseFromDialog("Resend message");
        // The resend goes through SendTextService, which must be run here by hand.
        runService(SendTextService.class);
        State.Message sent = stored(ALICE, "Kode pintu 4321");
        synchronized (server.state) {
            // The resent message keeps the chat's burn setting: isBurn is "1" and burnTime is "30"
            // from the 30 Minute choice.
            assertEquals("1", sent.isBurn);
            assertEquals("30", sent.burnTime);
        }
        TestSupport.waitFor(() -> mark(chat.bubble("Kode pintu 4321"), R.id.mark_out) == R.drawable.send_mark);

        // the server refuses the send (the session was ended elsewhere): marked failed as well
        synchronized (server.state) {
            // The saved access token's session is marked ended on the server, so the server
            // refuses the next send.
            server.state.sessions.get(new SessionLoginSharedPref(app).getUserDetails().get("access_token")).ended = true;
        }
        chat.send("Sampai besok");
        TestSupport.waitFor(() -> mark(chat.bubble("Sampai besok"), R.id.mark_out) == R.drawable.no_send_mark);
    }

    @Test
    public void aPhotoADocumentAndAPlaceFromTheAttachmentPopupAreStoredOnTheServer() throws Exception {
        // The permission is granted before the screen opens, so the chat can read the picked
        // files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat = new ChatScreen(ALICE);

        File photo = pickedFile("pantai.jpg", "jpeg bytes");
        pick(R.id.gallery_button, "SELECTED_PHOTOS", photo);
        // Each pick queues UploadService, run here by hand; the server's message is then found by
        // its file name.
        runService(UploadService.class);
        State.Message photoMessage = stored(ALICE, "pantai.jpg");
        File document = pickedFile("notulen.pdf", "pdf bytes");
        pick(R.id.document_button, "SELECTED_DOCS", document);
        runService(UploadService.class);
        State.Message documentMessage = stored(ALICE, "notulen.pdf");
        synchronized (server.state) {
            assertEquals("1", photoMessage.hasFile);
            // The bytes the server received must equal the bytes of the picked file exactly.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), photoMessage.fileBytes);
            assertArrayEquals(Files.readAllBytes(document.toPath()), documentMessage.fileBytes);
        }
        TestSupport.waitFor(() -> mark(chat.bubble("pantai.jpg"), R.id.mark_file_out) == R.drawable.send_mark
                && mark(chat.bubble("notulen.pdf"), R.id.mark_file_out) == R.drawable.send_mark);

        // a place shared while a draft stands in the field
        ((EditText) chat.activity.findViewById(R.id.content_message)).setText("Sampai nanti");
        ShadowActivity.IntentForResult picker = popup(R.id.location_button);
        assertEquals(LocationPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker's result carries latitude, longitude, address and zip code as extras.
        shadowOf(chat.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LocationPickerActivity.LATITUDE, -6.1754).putExtra(LocationPickerActivity.LONGITUDE, 106.8272)
                .putExtra(LocationPickerActivity.LOCATION_ADDRESS, "Jl. Medan Merdeka").putExtra(LocationPickerActivity.ZIPCODE, "10110"));
        runService(SendTextService.class);
        // The stored text joins the address and the zip code with ", ", giving "Jl. Medan Merdeka,
        // 10110".
        State.Message place = stored(ALICE, "Jl. Medan Merdeka, 10110");
        synchronized (server.state) {
            assertEquals("1", place.isMap);
            // The coordinates are stored on the server as strings.
            assertEquals("-6.1754", place.mapLatitude);
            assertEquals("106.8272", place.mapLongitude);
        }
        // The place bubble is the newest row, so it is taken as the last bubble.
        TestSupport.waitFor(() -> mark(chat.lastBubble(), R.id.mark_map_out) == R.drawable.send_mark);
        chat.lastBubble().findViewById(R.id.layout_map_out).performClick();
        // Tapping the map part of the bubble starts an activity that gets the place text as
        // map_text.
        assertEquals("Jl. Medan Merdeka, 10110", shadowOf(chat.activity).getNextStartedActivity().getStringExtra("map_text"));
    }

    @Test
    public void aFailedUploadIsMarkedFailedOnlyTheFailureIsBroadcastAndTheResendSucceeds() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat = new ChatScreen(ALICE);
        // Collects the success flag of each upload broadcast; a missing flag would count as true.
        List<Boolean> outcomes = uploadResults(intent -> intent.getBooleanExtra("upload_has_finish_with_success", true));

        pick(R.id.document_button, "SELECTED_DOCS", pickedFile("laporan.pdf", "pdf bytes"));
        String serverUrl = Url.baseUrl;
        // the upload reaches a path the server does not serve: it answers with an error status
        Url.baseUrl = serverUrl + "moved/";
        try {
            runService(UploadService.class);
        } finally {
            Url.baseUrl = serverUrl;
        }
        TestSupport.waitFor(() -> mark(chat.bubble("laporan.pdf"), R.id.mark_file_out) == R.drawable.no_send_mark);
        // Exactly one broadcast arrived, and it reported failure.
        assertEquals(Collections.singletonList(false), outcomes);
        Cursor row = new LocalDBHandler(app).getPersonalChat(ALICE, BUDI);
        assertTrue(row.moveToFirst());
        // The failed upload leaves the local row's sendStatus at -1.
        assertEquals(-1, row.getInt(row.getColumnIndex("sendStatus")));
        row.close();

        // resent, the file goes up under its name in plain, as the first send puts it
        chat.tap(chat.bubble("laporan.pdf"));
        chooseFromDialog("Resend message");
        runService(UploadService.class);
        stored(ALICE, "laporan.pdf");
        TestSupport.waitFor(() -> mark(chat.bubble("laporan.pdf"), R.id.mark_file_out) == R.drawable.send_mark);
    }

    @Test
    public void twoQueuedUploadsAreEachBroadcastWithTheirOwnTempId() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat = new ChatScreen(ALICE);
        // Collects the temp id each upload_has_finish broadcast reports, in the order they arrive.
        List<String> finished = uploadResults(intent -> intent.getStringExtra("message_id_tmp_result_upload"));

        // two documents picked at once: one service handles both intents in turn, as its worker does
        ShadowActivity.IntentForResult picker = popup(R.id.document_button);
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(pickedFile("satu.pdf", "pdf 1").getAbsolutePath(),
                pickedFile("dua.pdf", "pdf 2").getAbsolutePath()));
        shadowOf(chat.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_DOCS", paths));
        List<String> tempIds = new ArrayList<>();
        // A single service instance is created but never started. onHandleIntent is protected, so
        // it is called through ReflectionHelpers for each queued intent, one after another.
        UploadService service = Robolectric.buildIntentService(UploadService.class).create().get();
        // Drains every started-service intent and handles only those for UploadService, keeping
        // each one's upload_temp_id in start order.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (UploadService.class.getName().equals(started.getComponent().getClassName())) {
                tempIds.add(started.getStringExtra("upload_temp_id"));
                ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, started));
                Thread.sleep(1000); // its reply is in, and its callback waits for the main thread
            }
        }
        TestSupport.waitFor(() -> finished.size() == 2);
        // The broadcasts carry the same temp ids in the same order as the intents that were
        // started, so each upload reports its own id.
        assertEquals(tempIds, finished);
    }

    /** What each "upload_has_finish" broadcast from now on carries, read as it arrives. */
    private <T> List<T> uploadResults(Function<Intent, T> read) {
        // The list is synchronized because the receiver adds to it while waitFor reads it.
        List<T> results = Collections.synchronizedList(new ArrayList<>());
        // The receiver listens on LocalBroadcastManager, so it sees only broadcasts sent through
        // it after this call.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(read.apply(intent));
            }
        }, new IntentFilter("upload_has_finish"));
        return results;
    }

    private State.Message budiSays(String text) {
        synchronized (server.state) {
            // Creates a message from BUDI to ALICE on the server while holding the state's
            // monitor, and returns it so tests can check its read and deleted flags later.
            return server.state.newPersonalMessage(BUDI, ALICE, text);
        }
    }

    /** A file as the file picker hands it over (copied into the app's cache). */
    private File pickedFile(String name, String content) throws Exception {
        // The file goes under the cache directory's filepicker folder, and mkdirs creates that
        // folder when it is not there yet.
        File file = new File(new File(app.getCacheDir(), "filepicker"), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Opens the attachment popup, presses one of its buttons and returns the picker the chat started. */
    private ShadowActivity.IntentForResult popup(int button) {
        chat.activity.findViewById(R.id.attachment_personal).performClick();
        // The popup shown last is the attachment popup, and pressing one of its buttons starts a
        // picker for a result.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        // The started-for-result intent is returned because receiveResult needs it to route the
        // picker's answer back to the chat.
        return shadowOf(chat.activity).getNextStartedActivityForResult();
    }

    /** Picks the file with the popup's button, as the file picker returns it to the chat. */
    private void pick(int button, String resultKey, File file) {
        ShadowActivity.IntentForResult picker = popup(button);
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(file.getAbsolutePath()));
        // The result key depends on the button: SELECTED_PHOTOS for the gallery, SELECTED_DOCS for
        // documents. The value is a list holding the file's absolute path.
        shadowOf(chat.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(resultKey, paths));
    }
}
