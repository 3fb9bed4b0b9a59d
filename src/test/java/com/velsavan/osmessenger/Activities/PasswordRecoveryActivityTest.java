package com.velsavan.osmessenger.Activities;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velsavan.osmessenger.R;
import com.velsavan.osmessenger.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Forgot password" on the login screen opens the server's recovery page; Up leads back. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryActivityTest {

    @Test
    public void forgotPasswordLoadsTheServersRecoveryPage() throws Exception {
        String base = TestSupport.server().baseUrl();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PasswordRecoveryActivity.class.getName(), next.getComponent().getClassName());

        PasswordRecoveryActivity recovery = Robolectric.buildActivity(PasswordRecoveryActivity.class, next).setup().get();
        String url = shadowOf((WebView) recovery.findViewById(R.id.passRecoverycovery)).getLastLoadedUrl();
        assertEquals(base + "recoverypass/recovery", url);

        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        try (Scanner body = new Scanner(page.getInputStream(), "UTF-8")) {
            assertTrue(body.useDelimiter("\\A").next().contains("<h3>Password recovery</h3>"));
        }

        // offline: the page fails, the help page is loaded in its place and fails too, which
        // loads nothing more (about:blank marks what was loaded before)
        WebView view = recovery.findViewById(R.id.passRecoverycovery);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url, null);
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        String help = shadowOf(view).getLastLoadedUrl();
        assertNotEquals(url, help);
        client.onPageStarted(view, help, null);
        view.loadUrl("about:blank");
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", help);
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());

        // the toolbar's Up arrow is handled: it leads to the login screen (the platform's navigateUpTo, a no-op here, goes there)
        assertTrue(shadowOf(recovery).clickMenuItem(android.R.id.home));
        assertEquals(LoginActivity.class.getName(), recovery.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
