/*
 * Shows the policy web page in a WebView with JavaScript enabled, with a back arrow that goes
 * through the normal back handling.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import androidx.appcompat.app.AppCompatActivity;

public class PolicyActivity extends AppCompatActivity {

    public WebView policyWebView;
    public ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to onBackPressed, so the arrow behaves like the system back key and
                // finishes the activity rather than stepping back through the WebView history.
                onBackPressed();
            }
        });

        policyWebView = findViewById(R.id.webSnstPolicy);

        WebSettings webSettings = policyWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets page scripts open windows through window.open without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // A plain WebViewClient keeps link taps inside this WebView instead of opening an external
        // browser.
        policyWebView.setWebViewClient(new WebViewClient());
        policyWebView.loadUrl("https://store-policy.example/?m=1");
    }
}
