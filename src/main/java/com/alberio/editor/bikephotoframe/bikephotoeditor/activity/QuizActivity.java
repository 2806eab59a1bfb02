/*
 * Works the same way as the games launcher: it logs analytics for back and play taps, finishes on
 * back, and on play opens the quiz page in a Chrome custom tab when a network is reported. Unlike
 * GameActivity it has no in-app fallback. Any launch failure, including Chrome being absent,
 * produces a long toast asking the user to install Chrome.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

public class QuizActivity extends AppCompatActivity {

    /**
     * Bound in onCreate after setContentView; both act as buttons.
     */
    public RelativeLayout backLayout, playLayout;

    public FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        analytics = FirebaseAnalytics.getInstance(this);

        backLayout = findViewById(R.id.rlBack);
        playLayout = findViewById(R.id.rlPlayQuiz);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // analytics
                Bundle bundle = new Bundle();
                bundle.putString("quiz_back_btn", "quiz_back_click");
                analytics.logEvent("quiz_back_bpe", bundle);

                finish();
            }
        });

        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // analytics
                Bundle bundle = new Bundle();
                bundle.putString("quiz_play_btn", "quiz_play_click");
                analytics.logEvent("quiz_play_bpe", bundle);

                // open the quiz only when the network is available
                if (isNetworkAvailable()) {
                    // Only the network check gates the launch, and the custom tab returns no
                    // result to this activity, which stays underneath.
                    openQuizInChrome();
                }
                else {
                    Toast.makeText(QuizActivity.this, "Internet Connection is required to Play Quiz", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * True only for an active network that is connected or connecting; a null active network gives
     * false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public final void openQuizInChrome() {
       try {
           // open in a Chrome custom tab
           CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
           // The toolbar colour comes from the app's primary colour resource, so the tab matches
           // the app theme.
           builder.setToolbarColor(ContextCompat.getColor(QuizActivity.this, R.color.colorPrimary));
           CustomTabsIntent customTabsIntent = builder.build();

           // Pinned to Chrome, launchUrl throws when Chrome cannot be resolved, and control
           // reaches the catch below.
           customTabsIntent.intent.setPackage("com.android.chrome");
           customTabsIntent.launchUrl(QuizActivity.this, Uri.parse("https://play86.qureka.com/"));
       }
       catch (Exception e) {
           // The catch takes every Exception, so errors other than a missing browser also show
           // this install message.
           Toast.makeText(QuizActivity.this, "Please Install Chrome Browser to Play Quiz", Toast.LENGTH_LONG).show();
       }
    }
}
