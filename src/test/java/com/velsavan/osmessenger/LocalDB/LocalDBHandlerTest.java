/*
 * Exercises LocalDBHandler directly on the Robolectric application: a chat-list row, two personal
 * messages and two contacts are written and read back. Deleting only sets a flag. A flagged chat
 * or message leaves the normal queries, but its id still counts as existing. Read-status lookups
 * return 0 for ids never stored, and contacts come back in name order rather than insertion order.
 */
package com.velsavan.osmessenger.LocalDB;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalDBHandlerTest {

    @Test
    public void storesAndReadsBackChatListPersonalChatAndContactRows() {
        // Each Robolectric test gets a fresh application, so the database starts empty here.
        LocalDBHandler db = new LocalDBHandler(RuntimeEnvironment.getApplication());

        db.setChatList("CL0000000000000001", "me00000000000001", "you0000000000001", "You", "",
                0, "cipher", "2026-12-01 10:00:00", 0, "me00000000000001", 1764583200, 2);
        assertTrue(db.isChatListExistByRecipientId("you0000000000001"));
        // Setting the delete status to 1 hides the chat: getChatList then returns zero rows even
        // though the row still exists.
        db.updateChatListDeleteStatus("you0000000000001", 1);
        Cursor chats = db.getChatList();
        assertEquals(0, chats.getCount());
        chats.close();

        db.setPersonalMessage("CL0000000000000001", "me00000000000001", "Me", "you0000000000001",
                "MSG000000000000000001", "hello", "1764583200", 0, "", "", "", "", "", 0, 0, "", 0, "", "",
                0, "", "", 0, "", 1, "", "2026-12-01 10:00:00", 0);
        db.setPersonalMessage("CL0000000000000001", "you0000000000001", "You", "me00000000000001",
                "MSG000000000000000002", "hi", "1764583260", 0, "", "", "", "", "", 0, 0, "", 0, "", "",
                0, "", "", 0, "", 1, "", "2026-12-01 10:01:00", 0);
        // The second message is flagged as deleted, so the chat query returns only "hello", while
        // isPersonalMessageIdExist below still finds the flagged id.
        db.updatePersonalChatDeleteStatusByMessageId("MSG000000000000000002", 1);
        Cursor chat = db.getPersonalChat("me00000000000001", "you0000000000001");
        assertEquals(1, chat.getCount());
        chat.moveToFirst();
        assertEquals("hello", chat.getString(chat.getColumnIndex("textMessage")));
        chat.close();
        assertTrue(db.isPersonalMessageIdExist("MSG000000000000000002"));
        // a message id with no stored row has no send status yet
        assertEquals(1, db.getStatusReadPersonal("MSG000000000000000001"));
        assertEquals(0, db.getStatusReadPersonal("MSG000000000000000003"));
        // The group table follows the same rule: an unknown id reads 0.
        assertEquals(0, db.getStatusReadGroup("MSG000000000000000003"));

        // Zed is inserted before Amy, yet the first row read is Amy, so getContacts orders by
        // name.
        db.setContacts("zed0000000000001", "Zed", "zed@example.org", "6281100000003");
        db.setContacts("amy0000000000001", "Amy", "amy@example.org", "6281100000002");
        assertTrue(db.isContactExist("amy0000000000001"));
        // An id that was never inserted is reported absent.
        assertFalse(db.isContactExist("nobody0000000001"));
        Cursor contacts = db.getContacts();
        contacts.moveToFirst();
        assertEquals("Amy", contacts.getString(contacts.getColumnIndex("name")));
        contacts.close();
    }
}
