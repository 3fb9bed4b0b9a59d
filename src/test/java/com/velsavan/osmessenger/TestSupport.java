package com.velsavan.osmessenger;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.velsavan.osmessenger.Utilities.SessionLoginSharedPref;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * What the tests share: the replacement server from stubs/ on this machine, which the pom points
 * Url.baseUrl at (system property osmessenger.baseUrl), and a wait that lets the main looper
 * deliver the replies that arrive on network threads.
 */
public final class TestSupport {

    public static final int PORT = Integer.getInteger("stub.port", 18080);

    private TestSupport() {
    }

    /** Starts the replacement server once per JVM, on 127.0.0.1 and the pom's stub.port. */
    public static synchronized StubServer server() {
        try {
            return StubServer.start(PORT);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Logs in through the replacement server (loginWithVerification, then verification with the
     * code it "sent"), saves the verified session in SessionLoginSharedPref as the app does, and
     * returns the user's details from there.
     */
    public static HashMap<String, String> login(String phone, String password) {
        Map<?, ?> login = post("accessChats/loginWithVerification", "phone", phone, "password", password, "clientId", "1767");
        String userId = (String) login.get("user_id");
        String token = (String) login.get("access_token");
        post("accessChats/verification", "user_id", userId, "accessToken", token, "clientId", "1767",
                "code", server().verificationCodeFor(phone));
        SessionLoginSharedPref session = new SessionLoginSharedPref(RuntimeEnvironment.getApplication());
        session.createLoginSession(userId, (String) login.get("nama"), (String) login.get("user_phone_number"), token);
        session.updateVerificationStatus(true);
        return session.getUserDetails();
    }

    /** Posts form fields (name, value, ...) to the replacement server; fails unless "error" is "false". */
    private static Map<?, ?> post(String path, String... fields) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            Map<?, ?> reply = StubServer.GSON.fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), Map.class);
            assertEquals(path + ": " + reply, "false", reply.get("error"));
            return reply;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * FileProvider keeps the roots it found for an authority in a static cache, which outlives a
     * Robolectric test, while each test has data folders of its own: a test that shares files
     * through it starts with the cache empty.
     */
    public static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The cursor's row count; the cursor is closed. */
    public static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("condition not reached in 20 s");
    }
}
