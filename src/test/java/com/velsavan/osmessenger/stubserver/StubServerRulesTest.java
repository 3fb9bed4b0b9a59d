/*
 * Checks the StubServer's session and contact rules over plain HTTP, with its own copy of the form
 * and send helpers. A made-up token must be refused with both error and terminated set, the way
 * the app recognises a dead session. One device's token ending another's must refuse only the
 * ended one, and after logout the token is refused even on unLock. Contact sync must match phone
 * numbers written in local or international form, drop unknown numbers and keep the request order.
 */
package com.velsavan.osmessenger.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** The replacement server's own rules, over plain HTTP: token refusal, ended sessions, contact matching. */
public class StubServerRulesTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port is stub.port plus one, 18081 by default, which is the same port
        // MessageAndGroupRulesTest uses.
        server = StubServer.start(Integer.getInteger("stub.port", 18080) + 1); // the Robolectric tests hold stub.port
    }

    @Test
    public void unknownTokenIsRefusedAsTheAppReadsIt() throws Exception {
        // The flags come back as the strings "true", not as JSON booleans.
        JsonObject reply = post("accessChats/getChatList", "accountId", "a1i7z9g9m8a1f3s3", "accessToken", "no-such-token");
        assertEquals("true", reply.get("error").getAsString());
        assertEquals("true", reply.get("terminated").getAsString());
    }

    @Test
    public void endedSessionsAreRefusedAndOthersGoOn() throws Exception {
        // The same account logs in twice with different device ids, giving two separate tokens.
        String first = login("device-one");
        String second = login("device-two");
        // The second token ends the first one's session, which is named through targetAccessToken.
        assertEquals("false", post("accessChats/terminateActiveSession", "accessToken", second, "targetAccessToken", first)
                .get("error").getAsString());
        // After that, the first token is refused as terminated while the second one still gets its
        // chat list.
        assertEquals("true", post("accessChats/getChatList", "accessToken", first).get("terminated").getAsString());
        assertEquals("false", post("accessChats/getChatList", "accessToken", second).get("error").getAsString());

        assertEquals("false", post("accessChats/logout", "accessToken", second, "deviceId", "device-two").get("error").getAsString());
        // A token that was logged out counts as terminated even for unLock with the account's
        // correct password.
        assertEquals("true", post("accessChats/unLock", "accessToken", second, "password", "secret01").get("terminated").getAsString());
    }

    @Test
    public void contactsMatchByPhoneNumber() throws Exception {
        // "081200000002" is local notation for 6281200000002 and matches Budi. "6289999999999"
        // matches no user and is dropped. The reply lists the two matches in the order they were
        // sent.
        JsonObject reply = send("contacts/syncContacts", "application/json",
                "[{\"phone\":\"081200000002\"},{\"phone\":\"6289999999999\"},{\"phone\":\"6281200000003\"}]");
        JsonArray contacts = reply.getAsJsonArray("contacts");
        assertEquals(2, contacts.size());
        assertEquals("b2c3d4e5f6g7h8i9", contacts.get(0).getAsJsonObject().get("userid").getAsString());
        assertEquals("Citra Lestari", contacts.get(1).getAsJsonObject().get("name").getAsString());
    }

    /**
     * Always logs in the seeded account 6281200000001, varying only the device id.
     */
    private static String login(String deviceId) throws Exception {
        return post("accessChats/loginWithVerification", "phone", "6281200000001", "password", "secret01",
                "deviceId", deviceId, "deviceName", "Test device").get("access_token").getAsString();
    }

    private static JsonObject post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // The form string is encoded to UTF-8 only in send, to match the charset declared in the
        // header.
        return send(path, "application/x-www-form-urlencoded; charset=UTF-8", form.toString());
    }

    private static JsonObject send(String path, String contentType, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // The loop ends when read returns -1 at the end of the reply.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return new JsonParser().parse(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
