/*
 * Shows the password recovery page in a WebView, in a window that blocks screenshots and has an up
 * arrow in the toolbar. A WebViewClient pairs each page load with a progress dialog: a new start
 * replaces any dialog still showing, and a finish or an error dismisses it. On a load error the
 * client shows a toast and redirects to a fixed help page. It skips the redirect when that help
 * page is itself the one that failed, so a broken help page cannot loop.
 */
package com.velsavan.osmessenger.Activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velsavan.osmessenger.Networks.Url;
import com.velsavan.osmessenger.R;

public class PasswordRecoveryActivity extends AppCompatActivity {

    WebView webView;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // FLAG_SECURE keeps this window out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        webView = findViewById(R.id.passRecoverycovery);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A redirect can start a new page before the previous one finishes, so the old
                // dialog is dismissed first; without this it would be left on screen with nothing
                // to close it.
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = ProgressDialog.show(PasswordRecoveryActivity.this,null,"Loading...");
                dialog.setCancelable(true);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dialog.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView View,int errorCode,String description,String failingUrl) {
                dialog.dismiss();
                Toast.makeText(PasswordRecoveryActivity.this,"The Requested Page Does Not Exist",Toast.LENGTH_LONG).show();
                if (!"http://recovery-help.example".equals(failingUrl)) {
                    webView.loadUrl("http://recovery-help.example");
                }
                super.onReceivedError(View, errorCode, description, failingUrl);

            }
        });
        WebSettings WebSettings = webView.getSettings();
        // JavaScript is on for the recovery page. Wide viewport plus overview mode lay the page
        // out at full width and then zoom out to fit the screen.
        WebSettings.setJavaScriptEnabled(true);
        WebSettings.setLoadWithOverviewMode(true);
        WebSettings.setUseWideViewPort(true);

        webView.loadUrl(Url.recoveryPass);
    }
}
