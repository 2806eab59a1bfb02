/*
 * Robolectric tests for the app's web-backed screens: the games and quiz launchers, the games
 * WebView fallback and the policy page. Each test sets up an activity, clicks a view by id, then
 * checks what the click left behind: the next started intent, the latest toast, the WebView's last
 * loaded address, or whether the activity is finishing. goOffline and withoutChrome change the
 * test's application before the activity acts.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * Compared as an exact string with both the Chrome tab's data and the fallback WebView's
     * loaded address, so both launch paths must build the same address.
     */
    private static final String GAMES_URL = "https://www.gamezop.com/?id=GAMEZOP_PUBLISHER_ID";

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes getActiveNetworkInfo return null, which the games screen is
        // expected to read as having no connection; Robolectric gives each test a fresh
        // application, so this lasts only for the calling test.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Makes startActivity throw ActivityNotFoundException for intents nothing resolves, as without Chrome. */
    private static void withoutChrome() {
        // No Chrome package is installed in the test environment, so the intent aimed at it stops
        // resolving, while an explicit intent for one of this app's own activities still resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void gamesPlayOpensCustomTabInChrome() {
        GameActivity game = Robolectric.setupActivity(GameActivity.class);
        game.findViewById(R.id.rlPlayGames).performClick();

        // Pops the next intent the activity started, or gives null when it started none.
        Intent tab = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("com.android.chrome", tab.getPackage());
        assertEquals(GAMES_URL, tab.getDataString());
        // The Custom Tabs builder always puts the session extra, even without a session, so its
        // presence tells a Custom Tab apart from a plain view intent.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        game.findViewById(R.id.rlBack).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void gamesWithoutNetworkOnlyToasts() {
        goOffline();
        GameActivity game = Robolectric.setupActivity(GameActivity.class);
        game.findViewById(R.id.rlPlayGames).performClick();

        assertEquals("Internet Connection is required to Play Quiz", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void gamesWithoutChromeFallBackToTheWebViewWhoseBackWalksHistory() {
        withoutChrome();
        GameActivity game = Robolectric.setupActivity(GameActivity.class);
        game.findViewById(R.id.rlPlayGames).performClick();

        Intent fallback = shadowOf(game).getNextStartedActivity();
        assertEquals(GamesActivity.class.getName(), fallback.getComponent().getClassName());

        GamesActivity games = Robolectric.buildActivity(GamesActivity.class, fallback).setup().get();
        WebView web = games.findViewById(R.id.gameWebView);
        assertEquals(GAMES_URL, shadowOf(web).getLastLoadedUrl());

        // Robolectric loads no real page, so the WebView's history is faked on the shadow: first
        // with a page to go back to, then without one.
        shadowOf(web).setCanGoBack(true);
        games.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(!games.isFinishing());

        shadowOf(web).setCanGoBack(false);
        games.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(games.isFinishing());
    }

    @Test
    public void quizPlayOpensItsAddressAndToastsWithoutChrome() {
        QuizActivity quiz = Robolectric.setupActivity(QuizActivity.class);
        quiz.findViewById(R.id.rlPlayQuiz).performClick();
        Intent tab = shadowOf(quiz).getNextStartedActivity();
        assertEquals("https://play86.qureka.com/", tab.getDataString());
        assertEquals("com.android.chrome", tab.getPackage());

        // Turned on after the first click, whose intent was already popped above, so the null
        // below reflects only the second click.
        withoutChrome();
        quiz.findViewById(R.id.rlPlayQuiz).performClick();
        assertEquals("Please Install Chrome Browser to Play Quiz", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(quiz).getNextStartedActivity());
    }

    @Test
    public void policyLoadsItsPageAndBackIconCloses() {
        Activity policy = Robolectric.setupActivity(PolicyActivity.class);
        WebView web = policy.findViewById(R.id.webSnstPolicy);
        assertEquals("https://store-policy.example/?m=1", shadowOf(web).getLastLoadedUrl());

        policy.findViewById(R.id.ivBack).performClick();
        assertTrue(policy.isFinishing());
    }
}
