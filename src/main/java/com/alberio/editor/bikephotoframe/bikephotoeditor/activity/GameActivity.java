/*
 * Shows a screen with a back control and a play control, and each tap logs a Firebase Analytics
 * event before it acts. Back closes the activity. Play checks for an active network and, if there
 * is one, opens the games web page in a Chrome custom tab tinted with the app's primary colour;
 * otherwise it shows a short toast. When Chrome cannot be resolved, the same page opens in
 * GamesActivity's in-app WebView, and any other launch failure ends in a generic error toast.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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

public class GameActivity extends AppCompatActivity {

    /**
     * Both layouts act as buttons; they are bound in onCreate after setContentView and are null
     * before that.
     */
    public RelativeLayout playLayout,backLayout;

    /**
     * Set in onCreate before the listeners are attached, since both click handlers log through it.
     */
    public FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        analytics = FirebaseAnalytics.getInstance(this);

        backLayout = findViewById(R.id.rlBack);
        playLayout = findViewById(R.id.rlPlayGames);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // analytics
                Bundle bundle = new Bundle();
                bundle.putString("game_back_btn", "game_back_click");
                analytics.logEvent("game_back_bpe", bundle);

                finish();
            }
        });

        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // analytics
                Bundle bundle = new Bundle();
                bundle.putString("game_play_btn", "game_play_click");
                analytics.logEvent("game_play_bpe", bundle);

                // open the games only when the network is available
                if (isNetworkAvailable()) {
                    openGameInChrome();
                }
                else {
                    Toast.makeText(GameActivity.this, "Internet Connection is required to Play Quiz", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns true only when the system reports an active network that is connected or connecting.
     * With no active network, getActiveNetworkInfo gives null and the result is false. Because
     * "connecting" also counts, true does not promise that the page will load.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public final void openGameInChrome() {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            CustomTabsIntent customTabsIntent = builder.build();
            // Pinning the intent to Chrome makes launchUrl throw ActivityNotFoundException when
            // Chrome is missing or disabled, which routes control to the in-app fallback below.
            customTabsIntent.intent.setPackage("com.android.chrome");
            customTabsIntent.launchUrl(GameActivity.this, Uri.parse("https://www.gamezop.com/?id=GAMEZOP_PUBLISHER_ID"));
        }catch (ActivityNotFoundException ex){
            // Chrome is not installed, so open the games in the in-app web view instead
            Intent intent = new Intent(GameActivity.this, GamesActivity.class);
            // GamesActivity loads the same page, so the user still reaches the games without the
            // browser.
            startActivity(intent);
        }
        catch (Exception e){
            // Any other failure while building or launching the tab lands here; the activity stays
            // open and only this toast appears.
            Toast.makeText(GameActivity.this, "An unknown error occurred", Toast.LENGTH_SHORT).show();
        }
    }
}
