/*
 * Checks the StubServer's rules for personal messages, groups and file attachments by calling it
 * over plain HTTP. Each test logs in seeded users by phone and password to get tokens. It then
 * builds requests through post (form), multipart (multipart form) or a raw JSON body, and all
 * three go through send and read, which parse the reply as a JSON object. Message text is
 * encrypted with Crypto under a key made from the two account ids. One server is shared by all
 * tests in the class, so messages from earlier tests remain, and the unread checks compare against
 * a starting count.
 */
package com.velsavan.osmessenger.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.lingala.zip4j.core.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.Crypto;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The replacement server's rules for messages, groups and files, over plain HTTP. */
public class MessageAndGroupRulesTest {

    /**
     * Account ids of the seeded users whose phones log in below. The first eight characters of two
     * ids join into a 16-character message key; for ALICE to BUDI that is "a1b2c3d4" + "b2c3d4e5".
     */
    private static final String ALICE = "a1b2c3d4e5f6g7h8";
    private static final String BUDI = "b2c3d4e5f6g7h8i9";
    private static final String CITRA = "c3d4e5f6g7h8i9j0";
    private static final String DEWI = "d4e5f6g7h8i9j0k1";
    /**
     * The IV sent with each encrypted text is 16 characters long.
     */
    private static final String IV = "1234567890asdfgh";

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port is the stub.port system property plus one, so 18081 when the property is unset.
        server = StubServer.start(Integer.getInteger("stub.port", 18080) + 1); // the Robolectric tests hold stub.port
    }

    @Test
    public void onlyTheSenderEditsOrDeletesAMessage() throws Exception {
        String alice = login("6281200000001", "secret01");
        String budi = login("6281200000002", "secret02");
        String id = sendText(alice, ALICE, BUDI, "first").get("msgId").getAsString();

        String edit = Crypto.encrypt("second", ALICE.substring(0, 8) + BUDI.substring(0, 8), IV);
        // Budi is only the recipient, so the server refuses his edit with error "true".
        assertEquals("true", post("personalmessages/editMessage", "accessToken", budi, "accountId", BUDI,
                "messageId", id, "message", edit, "iv", IV).get("error").getAsString());
        // Alice's edit is accepted, and the reply carries the message again under a per-edit
        // timeKey. It decrypts with two values built from the first six characters of each account
        // id followed by that timeKey.
        JsonObject edited = post("personalmessages/editMessage", "accessToken", alice, "accountId", ALICE,
                "messageId", id, "message", edit, "iv", IV, "profileId", BUDI);
        String timeKey = edited.get("timeKey").getAsString();
        assertEquals("second", Crypto.decrypt(edited.get("message").getAsString(),
                ALICE.substring(0, 6) + timeKey, BUDI.substring(0, 6) + timeKey));

        // Delete names the user with the user_id field rather than accountId. The recipient is
        // refused and the sender gets the deleted id back.
        assertEquals("true", post("personalmessages/deleteMessage", "accessToken", budi, "user_id", BUDI,
                "messageId", id).get("error").getAsString());
        assertEquals(id, post("personalmessages/deleteMessage", "accessToken", alice, "user_id", ALICE,
                "messageId", id).get("messageId").getAsString());
        // Once deleted, the message must be missing from the recipient's own listing of the
        // conversation.
        for (JsonElement m : post("personalmessages/getMessages", "accessToken", budi, "accountId", BUDI,
                "profileId", ALICE).getAsJsonArray("messages")) {
            assertTrue(!id.equals(m.getAsJsonObject().get("id").getAsString()));
        }
    }

    @Test
    public void unreadCountsFollowTheReadMarks() throws Exception {
        String citra = login("6281200000003", "secret03");
        String dewi = login("6281200000004", "secret04");
        // Earlier tests may already have left messages between these two users, so the count is
        // taken relative to this starting value.
        int before = unread(dewi, CITRA);
        String first = sendText(citra, CITRA, DEWI, "one").get("msgId").getAsString();
        sendText(citra, CITRA, DEWI, "two");
        assertEquals(before + 2, unread(dewi, CITRA));

        // messageId takes pipe-terminated ids, here a single "id|". The reply lists the messages
        // it marked as read.
        JsonArray read = post("personalmessages/clearUnreadMessage", "accessToken", dewi, "accountId", DEWI,
                "sender", CITRA, "messageId", first + "|").getAsJsonArray("messages");
        assertEquals(first, read.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(before + 1, unread(dewi, CITRA));
        for (JsonElement m : post("personalmessages/getMessages", "accessToken", citra, "accountId", CITRA,
                "profileId", DEWI).getAsJsonArray("messages")) {
            if (first.equals(m.getAsJsonObject().get("id").getAsString())) {
                // On the sender's side, the message Dewi read now reports readMessage "2".
                assertEquals("2", m.getAsJsonObject().get("readMessage").getAsString());
            }
        }
    }

    @Test
    public void onlyAdminsAdministerAGroupAndMembersReadItsMessages() throws Exception {
        String alice = login("6281200000001", "secret01");
        String budi = login("6281200000002", "secret02");
        String citra = login("6281200000003", "secret03");
        // The group is created as a multipart form without a file part. Alice is the creator, and
        // the two members are given as a pipe-terminated list.
        JsonObject group = multipart("groups/createGroup", null, null, "groupName", "Team", "accountId", ALICE,
                "memberId", BUDI + "|" + CITRA + "|", "accessToken", alice);
        String groupId = group.get("groupId").getAsString();
        // Group operations take a member id that differs from the account id, so memberIdOf looks
        // it up in the member list.
        String citraMember = memberIdOf(alice, groupId, CITRA);

        // Budi is not yet an admin, so the server refuses his attempt to promote Citra.
        assertEquals("true", post("groups/setMemberToAdmin", "accessToken", budi, "groupId", groupId,
                "memberId", citraMember).get("error").getAsString());
        // Alice promotes Budi, and the reply's memberType becomes "1".
        assertEquals("1", post("groups/setMemberToAdmin", "accessToken", alice, "groupId", groupId,
                "memberId", memberIdOf(alice, groupId, BUDI)).get("memberType").getAsString());
        // Now an admin, Budi can remove Citra from the group.
        assertEquals("false", post("groups/removeFromGroup", "accessToken", budi, "groupId", groupId,
                "memberId", citraMember).get("error").getAsString());
        // Once removed, Citra may no longer read the group's profile and member list.
        assertEquals("true", post("groups/getGroupProfileAndMemberList", "accessToken", citra, "groupId", groupId)
                .get("error").getAsString());

        // Group messages are encrypted with the first 16 characters of the group id as the key.
        String id = post("groupmessages/saveGroupMessage", "accessToken", alice, "sender_id", ALICE,
                "group_chat_id", groupId, "has_file", "0", "iv", IV,
                "message", Crypto.encrypt("hello", groupId.substring(0, 16), IV)).get("msgId").getAsString();
        // In the chat list, a group's entry uses the group id as toUserId, which is why unread can
        // look it up.
        assertEquals(1, unread(budi, groupId));
        post("groupmessages/clearUnreadMessage", "accessToken", budi, "groupId", groupId, "messageId", id + "|");
        assertEquals(0, unread(budi, groupId));
    }

    @Test
    public void aFileZipOpensWithThePasswordTheAppDerives() throws Exception {
        String alice = login("6281200000001", "secret01");
        byte[] content = "the file's own bytes".getBytes(StandardCharsets.UTF_8);
        // The file goes in the "userfile" part, and containtFile "1" marks the message as carrying
        // one. The message text is the file name in plain text.
        String id = multipart("personalmessages/saveMessage", "note.txt", content, "accessToken", alice,
                "accountId", ALICE, "profileId", BUDI, "containtFile", "1", "messageText", "note.txt", "iv", IV)
                .get("msgId").getAsString();
        // The download is an encrypted zip whose password is characters 12 to 17 of the message
        // id. This means the id must be at least 18 characters long.
        assertArrayEquals(content, unzip("tofile/getPersonalFile/" + id, id.substring(12, 18)));

        // The forward request is a JSON array built by hand. Each entry names the original through
        // forwardedFrom and carries the file name encrypted under the Alice-and-Citra key.
        String forward = "[{\"accessToken\":\"" + alice + "\",\"accountId\":\"" + ALICE + "\",\"recipient\":\"" + CITRA
                + "\",\"containtFile\":\"1\",\"forwardedFrom\":\"" + id + "\",\"iv\":\"" + IV + "\",\"message\":\""
                + Crypto.encrypt("note.txt", ALICE.substring(0, 8) + CITRA.substring(0, 8), IV) + "\"}]";
        JsonObject copy = send("personalmessages/forwardMultipleMessage", "application/json", forward.getBytes(StandardCharsets.UTF_8))
                .getAsJsonArray("data").get(0).getAsJsonObject();
        // The forwarded copy still opens with the password taken from the original message's id,
        // not from the copy's id.
        assertArrayEquals(content, unzip("tofile/getPersonalFile/" + copy.get("id").getAsString(), id.substring(12, 18)));
    }

    /**
     * Writes the downloaded zip into a new temporary folder and fails unless the zip is encrypted.
     * It then extracts the zip and reads note.txt, the name the upload used.
     */
    private static byte[] unzip(String path, String password) throws Exception {
        File dir = Files.createTempDirectory("stub-zip-test").toFile();
        File zip = new File(dir, "download.zip");
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        Files.write(zip.toPath(), read(connection));
        ZipFile file = new ZipFile(zip);
        assertTrue(file.isEncrypted());
        file.setPassword(password);
        file.extractAll(dir.getPath());
        return Files.readAllBytes(new File(dir, "note.txt").toPath());
    }

    /**
     * The key is the first eight characters of the sender id followed by the first eight of the
     * recipient id.
     */
    private static JsonObject sendText(String token, String from, String to, String text) throws Exception {
        return post("personalmessages/saveMessage", "accessToken", token, "accountId", from, "profileId", to,
                "containtFile", "0", "iv", IV, "messageText", Crypto.encrypt(text, from.substring(0, 8) + to.substring(0, 8), IV));
    }

    /**
     * Returns 0 when the chat list has no entry for that user or group yet, which is the case
     * before the first message.
     */
    private static int unread(String token, String with) throws Exception {
        for (JsonElement chat : post("accessChats/getChatList", "accessToken", token).getAsJsonArray("chats")) {
            if (with.equals(chat.getAsJsonObject().get("toUserId").getAsString())) {
                return chat.getAsJsonObject().get("unreadMessage").getAsInt();
            }
        }
        return 0;
    }

    private static String memberIdOf(String token, String groupId, String userId) throws Exception {
        for (JsonElement m : post("groups/getGroupProfileAndMemberList", "accessToken", token, "groupId", groupId)
                .getAsJsonArray("groupMember")) {
            if (userId.equals(m.getAsJsonObject().get("accountId").getAsString())) {
                return m.getAsJsonObject().get("memberId").getAsString();
            }
        }
        // Throwing AssertionError fails the calling test when the user isn't in the group.
        throw new AssertionError("no member " + userId);
    }

    private static String login(String phone, String password) throws Exception {
        return post("accessChats/loginWithVerification", "phone", phone, "password", password)
                .get("access_token").getAsString();
    }

    /**
     * fields alternates names and values. Values are URL-encoded but names are not, and the first
     * pair gets no leading "&".
     */
    private static JsonObject post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return send(path, "application/x-www-form-urlencoded; charset=UTF-8", form.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A multipart form as Retrofit sends it, with the file part "userfile" when fileName is set. */
    private static JsonObject multipart(String path, String fileName, byte[] file, String... fields) throws Exception {
        // Every field becomes a part under the fixed boundary "b0undary". Values are written raw
        // in UTF-8, so none may contain that boundary.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--b0undary\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                    + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The file part is added only when fileName is set. It follows the text fields, and its
        // bytes are closed by CRLF before the final delimiter.
        if (fileName != null) {
            body.write(("--b0undary\r\nContent-Disposition: form-data; name=\"userfile\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: text/plain\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(file);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The trailing "--" after the boundary marks the end of the multipart body.
        body.write("--b0undary--\r\n".getBytes(StandardCharsets.UTF_8));
        return send(path, "multipart/form-data; boundary=b0undary", body.toByteArray());
    }

    private static JsonObject send(String path, String contentType, byte[] body) throws Exception {
        // HttpURLConnection's getInputStream throws for an HTTP 4xx or 5xx status, so a server
        // error fails the test instead of being parsed.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        // Every reply is expected to be a JSON object. A reply that is an array or plain text
        // makes getAsJsonObject throw.
        return new JsonParser().parse(new String(read(connection), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] read(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream. The 4096-byte buffer is never empty, so
            // the "> 0" test stops only at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }
}
