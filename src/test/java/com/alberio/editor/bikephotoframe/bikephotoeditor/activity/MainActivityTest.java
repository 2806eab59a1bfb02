/*
 * Tests the home screen under Robolectric: the splash that gives way once the native ad reports no
 * fill, the language dialog, the rate and exit dialog shown on back, and where each home button
 * leads. Most tests start through EditorTestSupport.startHome, which is already past the splash;
 * the first builds the activity itself so that the splash can be observed. labels reads the seven
 * home labels in LABELS order so that a whole language can be compared in one assertion, and
 * nextStarted takes the class of the next started activity.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.alberio.editor.bikephotoframe.bikephotoeditor.activity.EditorTestSupport.startHome;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alberio.editor.bikephotoframe.bikephotoeditor.MyApplication;
import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The order matches the French array asserted in the language test, and index 0 is the Edit
     * label.
     */
    private static final int[] LABELS = {R.id.tvEdit, R.id.tvCutout, R.id.tvCreation, R.id.tvRateApps,
            R.id.tvGames, R.id.tvQuiz, R.id.tvPrivacyPolicy};
    // The home screen keeps the language in the preferences named by its prefName, which is unset.
    private static final String HOME_PREFS = null;

    private static String[] labels(MainActivity main) {
        String[] texts = new String[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) {
            texts[i] = ((TextView) main.findViewById(LABELS[i])).getText().toString();
        }
        return texts;
    }

    private static String nextStarted(MainActivity main) {
        // Each call consumes one recorded intent; if nothing was started the result is null and
        // getComponent throws.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startShowsSplashUntilTheAdsNoFillThenHomeWithChannelAndTopic() {
        // Only create is run here, so the splash can be seen before any ad callback arrives.
        ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = launch.get();
        assertTrue(main.getApplication() instanceof MyApplication);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llSplash).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.clContent).getVisibility());

        // The native ad's "no fill" arrives on the main looper.
        launch.start().resume().visible();
        // Running the main looper delivers the posted no-fill callback that swaps the splash for
        // the home content.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.llSplash).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.clContent).getVisibility());
        assertEquals("Edit", ((TextView) main.findViewById(R.id.tvEdit)).getText().toString());

        NotificationManager manager = main.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("BikeNotification"));
        // The log text is compared exactly as the app writes it, spelling included.
        assertEquals("subscribeToTopic bikes", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> "Successfull".equals(log.msg)));
    }

    @Test
    public void languageDialogRestoresTheStoredChoiceAndRelabelsTheHomeWithANewOne() {
        // A choice stored by an earlier run (Hindi) is applied when the dialog next opens.
        Application app = RuntimeEnvironment.getApplication();
        // Position 1 is Hindi in the dialog's list; commit writes it synchronously before the home
        // screen starts.
        app.getSharedPreferences(HOME_PREFS, Context.MODE_PRIVATE).edit().putInt("pos", 1).commit();
        MainActivity main = startHome();
        // The stored language does not relabel the home at start; the labels change only once the
        // dialog opens.
        assertEquals("Edit", labels(main)[0]);

        main.findViewById(R.id.ivLanguagedialog).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.list_item);
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("हिंदी", list.getAdapter().getItem(1));
        assertEquals("संपादित करें", labels(main)[0]);

        // Item 3 is French: choosing it closes the dialog, relabels every home label and stores 3
        // under "pos".
        shadowOf(list).performItemClick(3);
        assertFalse(dialog.isShowing());
        assertArrayEquals(new String[]{"Modifier", "Détourage", "Mes créations", "Noter l'appli",
                "Jeux", "Quiz", "Politique de confidentialité"}, labels(main));
        assertEquals(3, app.getSharedPreferences(HOME_PREFS, Context.MODE_PRIVATE).getInt("pos", -1));
    }

    @Test
    public void backOpensTheRateDialogWhoseButtonsCloseRateOrExit() {
        MainActivity main = startHome();
        String market = "market://details?id=" + main.getPackageName();

        // The first back press shows the rate dialog; Cancel closes it and the activity stays.
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.ivCancel).performClick();
        assertFalse(rate.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlRateUs).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(market, store.getDataString());

        main.findViewById(R.id.llRateApp).performClick();
        assertEquals(market, shadowOf(main).getNextStartedActivity().getDataString());

        // Without a store app the market page cannot open: a toast says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlRateUs).performClick();
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlExit).performClick();
        // Exit is the one rate-dialog button that finishes the home screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void gamesQuizPolicyOpenTheirScreensAndMyWorkAsksForStorageFirst() {
        MainActivity main = startHome();
        main.findViewById(R.id.llGame).performClick();
        assertEquals(GameActivity.class.getName(), nextStarted(main));
        main.findViewById(R.id.llQuiz).performClick();
        assertEquals(QuizActivity.class.getName(), nextStarted(main));
        main.findViewById(R.id.llPrivacyPolicy).performClick();
        assertEquals(PolicyActivity.class.getName(), nextStarted(main));

        // Without storage permission, My Work asks first with request code 102; Robolectric
        // records the request as a started REQUEST_PERMISSIONS intent.
        main.findViewById(R.id.llCreation).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(102, shadowOf(main).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        main.onRequestPermissionsResult(102, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // After permission is granted and the result arrives, the album screen opens.
        assertEquals(MyAlbumActivity.class.getName(), nextStarted(main));

        main.findViewById(R.id.llCreation).performClick();
        // Once permission is held, a second tap opens the album directly.
        assertEquals(MyAlbumActivity.class.getName(), nextStarted(main));
    }
}
