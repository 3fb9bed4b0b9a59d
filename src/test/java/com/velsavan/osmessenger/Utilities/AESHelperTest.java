package com.velsavan.osmessenger.Utilities;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/**
 * The keys are built with the chats' own expressions (PersonalChatActivity, GroupChatActivity):
 * a message is sent under the sender's key, the server stores it again under the time key, and
 * both parties must then read it with the keys each derives from its own side.
 */
@RunWith(RobolectricTestRunner.class)
public class AESHelperTest {
    private static final String ALICE = "5f0c8e1a-3b7d-4c2e-9a61-0d4b7f2e8c13";
    private static final String BOB = "a93d27b4-61ce-4f08-b5a2-7e1c9d04f6a8";
    private static final String GROUP = "c2e47a90-8d15-4b3f-a6c9-51f0e2b7d834";
    private static final String TIME_KEY = "1718035200";

    @Test
    public void roundTripGivesTheTextBackAsOneLineOfBase64() {
        AESHelper aes = new AESHelper("PLACEHOLDER_KEY1", "PLACEHOLDER_IV_1");
        String text = StringUtils.repeat("Halo, apa kabar? ", 20);
        String cipherText = aes.encryptAES(text);
        assertFalse(cipherText.contains("\n"));
        assertNotEquals(text, cipherText);
        assertEquals(text, new AESHelper("PLACEHOLDER_KEY1", "PLACEHOLDER_IV_1").decryptAES(cipherText));
    }

    @Test
    public void bothPartiesOfAPersonalChatReadTheStoredMessage() {
        // Alice's screen: senderID = Alice, recipientId = Bob
        String sent = new AESHelper(key8(ALICE) + key8(BOB), "1234567890asdfgh").encryptAES("see you at 8");
        String plain = new AESHelper(key8(ALICE) + key8(BOB), "1234567890asdfgh").decryptAES(sent);
        String stored = new AESHelper(key6(ALICE) + TIME_KEY, key6(BOB) + TIME_KEY).encryptAES(plain);

        // Alice's own row after the server's answer: SenderKey6 + timeKey, RecipientKey6 + timeKey
        assertEquals("see you at 8", new AESHelper(key6(ALICE) + TIME_KEY, key6(BOB) + TIME_KEY).decryptAES(stored));
        // Bob's screen: senderID = Bob, recipientId = Alice; RecipientKey6 + timeKey, SenderKey6 + timeKey
        String bobSender6 = key6(BOB), bobRecipient6 = key6(ALICE);
        assertEquals("see you at 8", new AESHelper(bobRecipient6 + TIME_KEY, bobSender6 + TIME_KEY).decryptAES(stored));
    }

    @Test
    public void everyGroupMemberReadsTheStoredGroupMessage() {
        String sent = new AESHelper(StringUtils.substring(GROUP, 0, 16), "1234567890abcdef").encryptAES("meeting moved");
        String plain = new AESHelper(StringUtils.substring(GROUP, 0, 16), "1234567890abcdef").decryptAES(sent);
        String stored = new AESHelper(key6(ALICE) + TIME_KEY, key6(GROUP) + TIME_KEY).encryptAES(plain);

        // any member: substring(sender, 0, 6) + timeKey, substring(GroupRecipientID, 0, 6) + timeKey
        assertEquals("meeting moved", new AESHelper(StringUtils.substring(ALICE, 0, 6) + TIME_KEY, StringUtils.substring(GROUP, 0, 6) + TIME_KEY).decryptAES(stored));
    }

    @Test
    public void failuresGiveEmptyTextInsteadOfThrowing() {
        String cipherText = new AESHelper(key8(ALICE) + key8(BOB), "1234567890asdfgh").encryptAES("secret");
        assertNotEquals("secret", new AESHelper(key8(BOB) + key8(ALICE), "1234567890asdfgh").decryptAES(cipherText));
        assertEquals("", new AESHelper("YOUR_AES_KEY", "YOUR_AES_IV").encryptAES("secret"));
        assertEquals("", new AESHelper(null, "1234567890asdfgh").decryptAES(cipherText));
        assertEquals("", new AESHelper(key8(ALICE) + key8(BOB), "1234567890asdfgh").decryptAES("not base64 cipher text"));
    }

    private static String key8(String id) {
        return StringUtils.substring(id, 0, 8);
    }

    private static String key6(String id) {
        return StringUtils.substring(id, 0, 6);
    }
}
