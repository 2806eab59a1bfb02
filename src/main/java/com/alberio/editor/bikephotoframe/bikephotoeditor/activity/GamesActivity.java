/*
 * Hosts the games page full screen in a WebView with JavaScript and DOM storage enabled, and keeps
 * the view hidden behind a progress bar until the first page load finishes. The loadState field is
 * shared between onCreate and the inner WebClient. It flips from "show" to "hide" on the first
 * onPageFinished, so later navigations start while the page stays visible. The hardware back key
 * walks back through the WebView history before it closes the activity.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import androidx.appcompat.app.AppCompatActivity;

public class GamesActivity extends AppCompatActivity {

    public WebView webView;
    public ProgressBar progressBar;
    /**
     * "show" means the first load is still pending; after it becomes "hide", onPageStarted no
     * longer hides the view.
     */
    public String loadState = "show";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView; the platform rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_games);

        ImageView ivBack = findViewById(R.id.ivBack);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView = findViewById(R.id.gameWebView);
        progressBar = findViewById(R.id.progressBar1);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
        // URLs to an external browser.
        webView.setWebViewClient(new GamesActivity.WebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        webView.loadUrl("https://www.gamezop.com/?id=GAMEZOP_PUBLISHER_ID");


    }

    public class WebClient extends WebViewClient{
        public WebClient() {

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // keep the page hidden until the first load has finished
            if (loadState.equals("show")) {
                view.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished can fire more than once per visit, for example on redirects; each
            // call only repeats the same hide-progress, show-page steps, so repeats are harmless.
            loadState = "hide";
            progressBar.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back-key presses are consumed. Returning true stops the default handling from also
        // finishing the activity right after goBack.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
