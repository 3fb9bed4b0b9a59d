/*
 * Drives DownloadService and CopyRecordService the way the chat screens start them, against the
 * stub server. A file message is first sent by a real multipart post. One test downloads it from
 * an adapter row, copies the file password from the row's menu, and extracts the saved zip in
 * ZipperActivity, with the right password and with a wrong one. Another download has no server
 * message and must fail. A copied message must be recorded on the server. A local broadcast
 * receiver registered in setUp records which chat each download reported as finished.
 */
package com.velsavan.osmessenger.Services;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velsavan.osmessenger.Activities.Zipper.ZipperActivity;
import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Models.PersonalChatModel;
import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;
import com.velsavan.osmessenger.Ui.ViewAdapter.PersonalChatViewAdapter;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.FileInPersonalChatViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.State;
import stubserver.StubServer;

import static com.velsavan.osmessenger.Activities.ChatScreen.ALICE;
import static com.velsavan.osmessenger.Activities.ChatScreen.BUDI;
import static com.velsavan.osmessenger.Activities.ChatScreen.runService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** DownloadService and CopyRecordService, started as the chat and its adapter start them, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ChatServicesTest {
    /**
     * Creation time given to the local message rows and models.
     */
    private static final String AT = "2024-05-01 10:00:00";

    private Application app;
    private StubServer server;
    private String aliceToken;
    /**
     * Set by the "download_has_finish" broadcast; it holds the chat partner's id passed to the
     * download, Alice or Budi here, not a message id.
     */
    private String finishedFor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.server();
        TestSupport.forgetFileProviderRoots();
        // Alice's token is kept for the direct multipart post in sendFile.
        aliceToken = TestSupport.login("6281200000001", "secret01").get("access_token");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registered anew before each test, so every test reads finishedFor from its own
        // downloads.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finishedFor = intent.getStringExtra("message_id_result");
            }
        }, new IntentFilter("download_has_finish"));
    }

    @Test
    public void aDownloadedFileIsExtractedByZipperActivityWithThePasswordTheAdapterCopies() throws Exception {
        // Alice sends first; the test then logs in as Budi, who receives and downloads the file.
        String id = sendFile("catatan.txt", "isi catatan");
        TestSupport.login("6281200000002", "secret02");
        // The theme wrapper gives the adapter's inflated layouts the app theme's attributes.
        Context context = new ContextThemeWrapper(app, R.style.AppTheme);
        // The local row for the received message is what DownloadService updates; its state and
        // path are read back below.
        new LocalDBHandler(context).setPersonalMessage("c1", ALICE, "Alice Wibowo", BUDI, id, "catatan.txt", "1", 1, "catatan.txt",
                "", "", Url.urlGetPersonalFile + id, "", 0, 0, "", 0, "", "", 0, "", "", 0, "", 1, "", AT, 0);
        List<PersonalChatModel> list = Collections.singletonList(new PersonalChatModel(id, "catatan.txt", true, "catatan.txt",
                Url.urlGetPersonalFile + id, AT, false, "", "0", "", "0", "", "", "Alice Wibowo", "0", "", "", false));
        PersonalChatViewAdapter adapter = new PersonalChatViewAdapter(context, list, ALICE);
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        // The cast asserts that item 0 maps to the holder for an incoming file.
        FileInPersonalChatViewHolder row = (FileInPersonalChatViewHolder) adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);

        row.getItemLayout().performClick();
        // Clicking the row started DownloadService; runService runs it here so the results can be
        // checked.
        runService(DownloadService.class);

        assertEquals(ALICE, finishedFor);
        Cursor record = new LocalDBHandler(context).getFileRecordPersonal(id);
        // 2 marks a finished download; the failure test expects -1 with no file path.
        assertEquals(2, record.getInt(record.getColumnIndex("isFileFinish")));
        String filePath = record.getString(record.getColumnIndex("filePath"));
        record.close();

        // the file's menu, "Copy file password"
        row.getMenu_popup().performClick();
        // The row's menu opens as a popup whose content is a ListView; the loop clicks the entry
        // titled "Copy file password", and the clipboard then holds the password.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        ListAdapter items = menu.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if ("Copy file password".equals(String.valueOf(items.getItem(i)))) {
                menu.performItemClick(items.getView(i, null, menu), i, items.getItemId(i));
            }
        }
        String password = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();

        // the saved zip opens in the ZipperActivity that DownloadService started, with that password
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ZipperActivity.class.getName(), open.getComponent().getClassName());
        // ZipperActivity receives the same password the menu copied.
        assertEquals(password, open.getStringExtra("password"));
        ZipperActivity zipper = Robolectric.buildActivity(ZipperActivity.class, open).setup().get();
        zipper.findViewById(R.id.actionZip).performClick();
        View openButton = zipper.findViewById(R.id.openZip);
        // Extraction runs off the click and enables Open when done, so the test polls for that.
        TestSupport.waitFor(openButton::isEnabled);
        // The file is extracted beside the saved zip under its original name.
        File extracted = new File(new File(filePath).getParent(), "catatan.txt");
        assertEquals("isi catatan", new String(Files.readAllBytes(extracted.toPath()), StandardCharsets.UTF_8));

        // Open offers the extracted file to the apps that view text
        IntentFilter viewer = new IntentFilter(Intent.ACTION_VIEW);
        viewer.addCategory(Intent.CATEGORY_DEFAULT);
        viewer.addDataType("text/plain");
        // A made-up viewer app is registered for text/plain, so Open has a target to offer.
        ComponentName reader = new ComponentName("org.example.reader", "org.example.reader.ViewActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(reader);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(reader, viewer);
        openButton.performClick();
        Intent chooser = shadowOf(zipper).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a VIEW intent whose data is the FileProvider uri of the extracted
        // file, using the authority from R.string.profidence.
        assertEquals(FileProvider.getUriForFile(app, app.getString(R.string.profidence), extracted), view.getData());

        // with a wrong password the extraction fails, and the screen says so
        ZipperActivity wrong = Robolectric.buildActivity(ZipperActivity.class, new Intent(open).putExtra("password", "salah")).setup().get();
        wrong.findViewById(R.id.actionZip).performClick();
        TestSupport.waitFor(() -> "Cannot extract file".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.findViewById(R.id.openZip).isEnabled());
    }

    @Test
    public void aFailedDownloadMarksTheRowFailedAndStillTellsTheChat() {
        // A local row for a message id the server does not know, so the download fails.
        new LocalDBHandler(app).setPersonalMessage("c1", BUDI, "Budi Santoso", ALICE, "no-such-message", "hilang.txt", "1", 1, "hilang.txt",
                "", "", "", "", 1, 0, "", 0, "", "", 0, "", "", 0, "", 1, "", AT, 0);
        app.startService(new Intent(app, DownloadService.class).putExtra("message_id", "no-such-message")
                .putExtra("intent_group_download", false).putExtra("download_has_targetID", BUDI));
        runService(DownloadService.class);

        // A failed download still reports the target chat, so the chat can refresh.
        assertEquals(BUDI, finishedFor);
        Cursor record = new LocalDBHandler(app).getFileRecordPersonal("no-such-message");
        assertEquals(-1, record.getInt(record.getColumnIndex("isFileFinish")));
        assertNull(record.getString(record.getColumnIndex("filePath")));
        record.close();
        // Nothing is opened when the download fails.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void copiedMessagesAreRecordedOnTheServer() throws Exception {
        String id = sendFile("salinan.txt", "teks");
        // as PersonalChatActivity's copy action starts it
        app.startService(new Intent(app, CopyRecordService.class).putExtra("copy_message_id", id + "|").putExtra("copy_from_group", "0"));
        runService(CopyRecordService.class);

        // The service posts to the server asynchronously, so the test polls the server's copy
        // records.
        TestSupport.waitFor(() -> record(id) != null);
        assertEquals(ALICE, record(id).userId);
        assertEquals("0", record(id).isGroup);
    }

    /**
     * First copy record for the message id, searched under the state's lock; null when none exists
     * yet.
     */
    private State.CopyRecord record(String messageId) {
        synchronized (server.state) {
            for (State.CopyRecord record : server.state.copyRecords) {
                if (record.messageId.equals(messageId)) {
                    return record;
                }
            }
        }
        return null;
    }

    /** Alice sends Budi a file message, as a plain multipart post to personalmessages/saveMessage; returns its id. */
    private String sendFile(String name, String content) throws Exception {
        // Posts the same form fields the app sends, including the file under "userfile" as
        // text/plain.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("accessToken", aliceToken).addFormDataPart("accountId", ALICE)
                .addFormDataPart("profileId", BUDI).addFormDataPart("containtFile", "1")
                .addFormDataPart("messageText", name).addFormDataPart("clientId", "1767")
                .addFormDataPart("userfile", name, RequestBody.create(MediaType.parse("text/plain"), content)).build();
        // Runs synchronously on the test thread; the reply is JSON whose "msgId" is the new
        // message's id.
        String reply = new OkHttpClient().newCall(new Request.Builder().url(Url.sendPersonalMessage).post(body).build())
                .execute().body().string();
        return (String) StubServer.GSON.fromJson(reply, Map.class).get("msgId");
    }
}
