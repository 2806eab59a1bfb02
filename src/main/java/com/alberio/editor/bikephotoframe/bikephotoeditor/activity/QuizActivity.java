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

import unnamed.p;
import unnamed.p7;
import unnamed.v3;

/**
 * Start screen for the web quiz. It needs a network and opens the quiz only through Chrome.
 */
public class QuizActivity extends p {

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
                    openQuizInChrome();
                }
                else {
                    Toast.makeText(QuizActivity.this, "Internet Connection is required to Play Quiz", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same check as in GameActivity: a network that is still connecting counts as available, and a
     * null network info counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Unlike the games screen, this one has no in-app fallback. Any failure, including a missing
     * Chrome, ends in the install-Chrome toast.
     */
    public final void openQuizInChrome() {
       try {
           // open in a Chrome custom tab
           v3.a builder = new v3.a();
           builder.a(p7.a(QuizActivity.this, R.color.colorPrimary));
           v3 customTabsIntent = builder.a();

           customTabsIntent.a.setPackage("com.android.chrome");
           customTabsIntent.a(QuizActivity.this, Uri.parse("https://play86.qureka.com/"));
       }
       catch (Exception e) {
           Toast.makeText(QuizActivity.this, "Please Install Chrome Browser to Play Quiz", Toast.LENGTH_LONG).show();
       }
    }
}
