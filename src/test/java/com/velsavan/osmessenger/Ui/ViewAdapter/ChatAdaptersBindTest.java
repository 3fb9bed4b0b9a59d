/*
 * Checks that PersonalChatViewAdapter and GroupChatViewAdapter each build and bind a seven-item
 * list in which item i is made to have view type i: incoming and outgoing text, incoming and
 * outgoing file, outgoing and incoming map, then a date row. Rows written first to LocalDBHandler
 * under the same message ids carry the send and file states that the adapters read to pick marks
 * and icons. bindAll drives each adapter the way a RecyclerView would. Each test then rebinds one
 * used holder for a message in another state and checks that no click listener is left on it.
 */
package com.velsavan.osmessenger.Ui.ViewAdapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;

import com.velsavan.osmessenger.LocalDB.LocalDBHandler;
import com.velsavan.osmessenger.Models.GroupChatModel;
import com.velsavan.osmessenger.Models.PersonalChatModel;
import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.ChatItemMapGroupInViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.ChatItemMapInViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.ChatItemMapViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.DateChatRecordViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.FileInGroupChatViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.FileInPersonalChatViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.FileOutPersonalChatViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.InGroupChatViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.InPersonalChatViewHolder;
import com.velsavan.osmessenger.Ui.ViewAdapter.ViewHolder.OutPersonalChatViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Each of the two chat adapters binds a row of each of its seven view types, with the marks the local DB asks for. */
@RunWith(RobolectricTestRunner.class)
public class ChatAdaptersBindTest {
    /**
     * ME and BUDI are the two parties; the personal adapter is given BUDI and the group adapter
     * GROUP.
     */
    private static final String ME = "a1b2c3d4e5f6g7h8";
    private static final String BUDI = "b2c3d4e5f6g7h8i9";
    private static final String GROUP = "g1h2i3j4k5l6m7n8";
    /**
     * Every model and DB row uses this one timestamp, and the date row is expected to show it as
     * 01 May 2024.
     */
    private static final String AT = "2024-05-01 10:00:00";

    /**
     * The row layouts are inflated with the app's theme, so the application is wrapped in
     * AppTheme.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void personalChatAdapterBindsEachViewType() {
        // Robolectric gives each test fresh app data, so the DB starts without rows from other
        // tests.
        LocalDBHandler db = new LocalDBHandler(context);
        // read text, file waiting for download, downloaded file: sendStatus 2, isFileFinish 0 and 2
        db.setPersonalMessage("c1", ME, "Alice", BUDI, "p-out", "sampai jumpa", "1", 0, "", "", "", "", "", 0, 0, "", 0, "", "", 0, "", "", 0, "", 2, "", AT, 0);
        // An incoming file with no local path and isFileFinish 0, which is expected to offer a
        // download (ic_download2).
        db.setPersonalMessage("c1", BUDI, "Budi", ME, "p-file-in", "foto.jpg", "1", 1, "foto.jpg", "", "", "", "foto.jpg", 0, 0, "", 0, "", "", 0, "", "", 0, "", 1, "", AT, 0);
        // An outgoing file with local path /sdcard/doc.pdf and isFileFinish 2, which is expected
        // to show attach_file.
        db.setPersonalMessage("c1", ME, "Alice", BUDI, "p-file-out", "doc.pdf", "1", 1, "doc.pdf", "/sdcard/doc.pdf", "", "", "doc.pdf", 2, 0, "", 0, "", "", 0, "", "", 0, "", 1, "", AT, 0);
        // The order must follow the view type numbers, because bindAll asserts getItemViewType(i)
        // == i. p-in and the map and date rows have no DB row, since only their text or holder
        // class is checked. The date row is the only model whose last constructor flag is true.
        List<PersonalChatModel> list = Arrays.asList(
                personal("p-in", "halo", false, false, "0"),
                personal("p-out", "sampai jumpa", true, false, "0"),
                personal("p-file-in", "foto.jpg", false, true, "0"),
                personal("p-file-out", "doc.pdf", true, true, "0"),
                personal("p-map-out", "Monas", true, false, "1"),
                personal("p-map-in", "Kota Tua", false, false, "1"),
                new PersonalChatModel("p-date", "", false, "", "", AT, false, "", "0", "", "0", "", "", "", "0", "", "", true));
        RecyclerView.ViewHolder[] rows = bindAll(new PersonalChatViewAdapter(context, list, BUDI), list.size());

        assertEquals("halo", ((InPersonalChatViewHolder) rows[0]).getMessagePersonalIn().getText().toString());
        OutPersonalChatViewHolder out = (OutPersonalChatViewHolder) rows[1];
        assertEquals("sampai jumpa", out.getMessage().getText().toString());
        // read_mark follows from p-out's sendStatus 2 in the DB.
        assertSame(R.drawable.read_mark, out.getMark().getDrawable());
        assertSame(R.drawable.ic_download2, ((FileInPersonalChatViewHolder) rows[2]).getIcon().getDrawable());
        assertSame(R.drawable.attach_file, ((FileOutPersonalChatViewHolder) rows[3]).getIcon().getDrawable());
        // For map rows only the holder class, chosen by fromMe, is checked.
        assertTrue(rows[4] instanceof ChatItemMapViewHolder);
        assertTrue(rows[5] instanceof ChatItemMapInViewHolder);
        assertEquals("01 May 2024", ((DateChatRecordViewHolder) rows[6]).getDateChatRecord().getText().toString());

        // the downloaded file's row, shown again for a file still uploading, no longer opens the first file
        db.setPersonalMessage("c1", ME, "Alice", BUDI, "p-file-up", "draf.pdf", "1", 1, "draf.pdf", "/sdcard/draf.pdf", "", "", "draf.pdf", 1, 0, "", 0, "", "", 0, "", "", 0, "", 0, "", AT, 0);
        // rows[3] still holds the views bound to p-file-out. Binding it at position 0 of a
        // one-item adapter mimics RecyclerView reusing it for p-file-up, whose DB row has
        // isFileFinish 1 and sendStatus 0.
        new PersonalChatViewAdapter(context, Arrays.asList(personal("p-file-up", "draf.pdf", true, true, "0")), BUDI).bindViewHolder(rows[3], 0);
        // Recycled views keep their listeners, so this passes only if binding the uploading state
        // leaves none from the earlier bind.
        assertFalse(((FileOutPersonalChatViewHolder) rows[3]).getItemLayout().hasOnClickListeners());
    }

    @Test
    public void groupChatAdapterBindsEachViewType() {
        LocalDBHandler db = new LocalDBHandler(context);
        // sendStatus 0, the fourth number from the end, is expected to make the outgoing row show
        // process_mark.
        db.setGroupMessage(ME, "Alice", GROUP, "g-out", "oke", "1", 0, "", "", "", "", "", 0, 0, "", 0, "", "", 0, "", "", 0, "", 0, "", AT, 0);
        // An incoming group file with no local path and isFileFinish 0, which is expected to offer
        // ic_download2.
        db.setGroupMessage(BUDI, "Budi", GROUP, "g-file-in", "foto.jpg", "1", 1, "foto.jpg", "", "", "", "foto.jpg", 0, 0, "", 0, "", "", 0, "", "", 0, "", 1, "", AT, 0);
        List<GroupChatModel> list = Arrays.asList(
                group("g-in", "halo semua", BUDI, false, false, "0"),
                group("g-out", "oke", ME, true, false, "0"),
                group("g-file-in", "foto.jpg", BUDI, false, true, "0"),
                group("g-file-out", "doc.pdf", ME, true, true, "0"),
                group("g-map-out", "Monas", ME, true, false, "1"),
                group("g-map-in", "Kota Tua", BUDI, false, false, "1"),
                new GroupChatModel("g-date", "", "", "", "", "", AT, false, false, GROUP, "", "0", "", "0", "", "", "0", "", "", true));
        // The group adapter is given the group id rather than a person's id.
        RecyclerView.ViewHolder[] rows = bindAll(new GroupChatViewAdapter(context, list, GROUP), list.size());

        InGroupChatViewHolder in = (InGroupChatViewHolder) rows[0];
        assertEquals("halo semua", in.getMemberMessage().getText().toString());
        // The group adapter's outgoing text rows use the personal-chat holder, and its outgoing
        // file rows do too.
        assertSame(R.drawable.process_mark, ((OutPersonalChatViewHolder) rows[1]).getMark().getDrawable());
        assertSame(R.drawable.ic_download2, ((FileInGroupChatViewHolder) rows[2]).getIcon().getDrawable());
        assertTrue(rows[3] instanceof FileOutPersonalChatViewHolder);
        assertTrue(rows[4] instanceof ChatItemMapViewHolder);
        // Incoming group maps get a holder of their own, unlike the personal adapter's
        // ChatItemMapInViewHolder.
        assertTrue(rows[5] instanceof ChatItemMapGroupInViewHolder);
        assertEquals("01 May 2024", ((DateChatRecordViewHolder) rows[6]).getDateChatRecord().getText().toString());

        // the row that offered a download, shown again for a file still downloading, no longer starts that download
        db.setGroupMessage(BUDI, "Budi", GROUP, "g-file-wait", "peta.jpg", "1", 1, "peta.jpg", "", "", "", "peta.jpg", 1, 0, "", 0, "", "", 0, "", "", 0, "", 1, "", AT, 0);
        // The holder bound to g-file-in is reused for g-file-wait, whose DB row has isFileFinish
        // 1.
        new GroupChatViewAdapter(context, Arrays.asList(group("g-file-wait", "peta.jpg", BUDI, false, true, "0")), GROUP).bindViewHolder(rows[2], 0);
        assertFalse(((FileInGroupChatViewHolder) rows[2]).getItemLayout().hasOnClickListeners());
    }

    /**
     * A RecyclerView with a LinearLayoutManager is the parent each holder is inflated into. The
     * adapter's public createViewHolder and bindViewHolder then run onCreateViewHolder and
     * onBindViewHolder as a real list would. Holders are returned by position, so rows[i] is the
     * row for list item i.
     */
    private RecyclerView.ViewHolder[] bindAll(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int count) {
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        RecyclerView.ViewHolder[] rows = new RecyclerView.ViewHolder[count];
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            assertEquals(i, type);
            rows[i] = adapter.createViewHolder(parent, type);
            adapter.bindViewHolder(rows[i], i);
        }
        return rows;
    }

    /** The placeholder marks and icons are solid shapes told apart by their colour. */
    private void assertSame(int expected, Drawable shown) {
        // The expected resource is loaded through the same themed context as the adapter's, so
        // matching shapes resolve to the same colour.
        assertEquals(colour(ContextCompat.getDrawable(context, expected)), colour(shown));
    }

    private static int colour(Drawable drawable) {
        // Any drawable that is not a GradientDrawable throws ClassCastException here, which fails
        // the test.
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    /**
     * Builds an ordinary row. The file name is the text only when hasFile is true, and the sender
     * name follows fromMe. Every row gets the same coordinates whether or not it is a map, and the
     * last flag is false, unlike the date row's.
     */
    private static PersonalChatModel personal(String id, String text, boolean fromMe, boolean hasFile, String isMap) {
        return new PersonalChatModel(id, text, hasFile, hasFile ? text : "", "", AT, fromMe, "", "0", "", "0", "", "",
                fromMe ? "Alice" : "Budi", isMap, "-6.1754", "106.8272", false);
    }

    /**
     * Works like personal, but the sender id is passed separately from fromMe, and hasFile sets
     * both the file name and a flag of its own.
     */
    private static GroupChatModel group(String id, String text, String sender, boolean fromMe, boolean hasFile, String isMap) {
        return new GroupChatModel(id, text, fromMe ? "Alice" : "Budi", sender, hasFile ? text : "", "", AT, fromMe, hasFile, GROUP,
                "", "0", "", "0", "", "", isMap, "-6.1754", "106.8272", false);
    }
}
