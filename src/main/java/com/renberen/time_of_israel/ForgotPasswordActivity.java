/*
 * Shows the password-reset web page in a WebView with JavaScript enabled, drawn over the login
 * screen's background colour. The close button just finishes the activity and returns to whatever
 * screen opened it.
 */
package com.renberen.time_of_israel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class ForgotPasswordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        WebView myWebView = findViewById(R.id.webview);
        myWebView.setBackgroundColor(getResources().getColor(R.color.login_background));
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl("https://crm.newsportal.example/reset-password");
    }

    public void closeButtonClicked(View view) {
        finish();
    }
}
