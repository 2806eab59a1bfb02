/*
 * Serves as the app's home menu: it shows a splash layout until a Facebook native ad loads or
 * fails, then reveals buttons for editing, cutout, saved work, games, quiz, policy and the store
 * page. Edit and Cutout share one flow: a tap records CacheFileNames.pickMode and targetMode, asks
 * for storage permission if needed, offers a gallery-or-camera dialog, hands the picker's result
 * to openEditor, and then waits for request 1032 to come back. onRequestPermissionsResult reads
 * pickMode to resume whichever action was waiting for permission, so that field must be set before
 * each request. Firebase Remote Config flags decide whether an AdMob interstitial follows several
 * of these navigations, and most taps log an analytics event. A language sheet stores the chosen
 * position and code in the preferences named by prefName and relabels the menu in place.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.CacheFileNames;
import unnamed.ImagePicker;
import unnamed.ImagePickerCallback;
import unnamed.ThemedActivity;

public class MainActivity extends ThemedActivity implements View.OnClickListener {
    ImageView languageButton;
    LinearLayout editLayout;
    LinearLayout creationLayout;
    LinearLayout privacyPolicyLayout;
    LinearLayout gameLayout;
    LinearLayout quizLayout;
    LinearLayout rateAppLayout;
    LinearLayout cutoutLayout;
    TextView editText;
    TextView cutoutText ;
    TextView cameraText ;
    TextView galleryText ;
    TextView creationText ;
    TextView gamesText ;
    TextView rateAppsText ;
    TextView quizText ;
    TextView privacyPolicyText;
    CoordinatorLayout contentLayout;
    RelativeLayout splashLayout;
    FirebaseAnalytics analytics;
    FirebaseRemoteConfig remoteConfig;
    /**
     * Starts as "en", but onCreate replaces it with the launching intent's string extra under
     * intentExtraKey, which is null when that extra is absent. changeLanguage compares against it
     * and never updates it, so it keeps the starting language for the life of the activity.
     */
    String languageCode="en";
    Dialog languageDialog;
    ArrayAdapter<String> languageAdapter;
    int languagePosition;
    public BottomSheetBehavior bottomSheetBehavior;
    private InterstitialAd interstitialAd;
    Locale locale ;
    /**
     * intentExtraKey names the language extra read in onCreate; prefName names the
     * SharedPreferences file that holds "pos" and "name".
     */
    public String intentExtraKey;
    public String prefName;
    /**
     * Only onBackPressed reads this flag; while it is true, back collapses bottomSheetBehavior
     * instead of showing the rate dialog.
     */
    boolean isBottomSheetOpen=false;
    private NativeAd nativeAd;
    NativeAdLayout nativeAdLayout;
    LinearLayout nativeAdView;
    private final String tag =MainActivity.class.getSimpleName() ;
    /**
     * The display order must match the switch in applyLanguagePosition: list index 0 to 6 maps to
     * the codes en, hi, pt, fr, es, in and ur, because the ListView row position is passed
     * straight through.
     */
    public ArrayList<String> languageNames =new ArrayList<String>(Arrays.asList("English", "हिंदी", "Português",
            "français", "Español", "Indonesia", "گیلری"));

    /**
     * Any exception from startActivity is printed and swallowed, so a failed launch makes the tap
     * do nothing instead of crashing; openGameActivity below works the same way.
     */
    public void startQuizActivity(){
        Intent intent=null;
        try {
            intent=new Intent(MainActivity.this, QuizActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK || requestCode != 1032){
            // 1032 is the request code openEditor uses for both EditActivity and CutActivity. An
            // OK result from either one closes this screen with RESULT_OK; any other result of
            // theirs is ignored. Every other result goes to the picker, which reads a result that
            // is not OK as a cancel.
            if(requestCode==1032){
                setResult(Activity.RESULT_OK);
                finish();
            }
            else {
                // Any other request code, with any result, goes to ImagePicker, which reports back
                // through the callback built here.
                ImagePicker.handleResult(requestCode, resultCode, data, this,
                        new ImagePickerCallback() {

                            @Override
                            public void onError(Exception e, ImagePicker.Source source, int requestCode) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onImagesPicked(List<File> imagesFiles, ImagePicker.Source source, int type) {
                                // The picker may return several files, but openEditor forwards
                                // only the first. When the remote flag is on, the interstitial is
                                // requested right after the editor is started; showInterstitialAd
                                // does nothing if no ad has loaded yet.
                                if(remoteConfig.getBoolean("main_imgsel_int")) {
                                    openEditor(imagesFiles);
                                    showInterstitialAd();
                                }
                                else openEditor(imagesFiles);

                            }

                            @Override
                            public void onCancel(ImagePicker.Source source, int requestCode) {
                                // A cancelled camera capture can leave the file that
                                // ImagePicker.getCameraFile reports for this activity, so it is
                                // deleted and the cancel leaves no file behind.
                                if (source == ImagePicker.Source.CAMERA) {
                                    File photoFile = ImagePicker.getCameraFile(MainActivity.this);
                                    if (photoFile != null) {
                                        photoFile.delete();
                                    }
                                }
                            }

                        });
            }

        }
    }
    @Override
    public void onBackPressed() {
        // The event is logged on every back press, including presses that only collapse the sheet.
        // super.onBackPressed is never called, so back never closes this screen directly; leaving
        // goes through the rate dialog's exit button.
        Bundle bundle = new Bundle();
        bundle.putString("main_rate_dlg", "main_rate_dlg_view");
        analytics.logEvent("main_rate_dlg_show", bundle);

        if(isBottomSheetOpen){
            isBottomSheetOpen=false;
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);}

        else showRateDialog();
    }

    @Override
    public void onClick(View v) {
        // One bundle serves whichever button case runs; each case adds its key and logs its event
        // after its action, whether that action succeeded, failed or was put off for permission.
        Bundle bundle=new Bundle();
        switch (v.getId()){
            case R.id.llEdit:
                try {
                    // pickMode 1 tells onRequestPermissionsResult to reopen showSelectDialog after
                    // a grant, and targetMode 0 makes openEditor start EditActivity once an image
                    // is picked. Both are static fields set before the permission check because
                    // the grant arrives later, in a separate callback.
                    CacheFileNames.pickMode=1;
                    CacheFileNames.targetMode=0;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermission(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                getString(R.string.permission_write_storage_rationale),
                                102);
                    } else
                       showSelectDialog();
                } catch (Exception e) {
                    Log.i("Photos to Collage", e.getMessage());
                }

                bundle.putString("main_edit_btn", "main_edit_click");
                analytics.logEvent("main_edit_bpe", bundle);
                break;

            case R.id.llCutout:
                try {
                    CacheFileNames.pickMode=1;
                    // Same flow as Edit, but targetMode 1 sends the picked image to CutActivity
                    // instead.
                    CacheFileNames.targetMode=1;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermission(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                getString(R.string.permission_write_storage_rationale),
                                102);
                    } else
                        showSelectDialog();
                } catch (Exception e) {
                    Log.i("Photos to Collage", e.getMessage());
                }
                bundle.putString("main_cutout_btn", "main_cutout_click");
                analytics.logEvent("main_cutout_bpe", bundle);
                break;

            case R.id.llCreation:
                // Both branches open MyAlbumActivity the same way and differ only in the
                // interstitial. pickMode 3 lets onRequestPermissionsResult open the album, and
                // show the ad under this same flag, after a late grant. targetMode stays as the
                // last Edit or Cutout tap left it.
                if(remoteConfig.getBoolean("main_creation_int")) {
                    try {
                        CacheFileNames.pickMode=3;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermission(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    getString(R.string.permission_write_storage_rationale),
                                    102);
                        } else {
                            startActivity(new Intent(MainActivity.this, MyAlbumActivity.class));
                            showInterstitialAd();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else{
                    try {
                        CacheFileNames.pickMode=3;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermission(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    getString(R.string.permission_write_storage_rationale),
                                    102);
                        } else
                            startActivity(new Intent(MainActivity.this, MyAlbumActivity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                bundle.putString("main_creation_btn", "main_creation_click");
                analytics.logEvent("main_creation_bpe", bundle);
                break;
            case R.id.llGame:
                // Game and quiz screens need no permission, so the remote flag only decides
                // whether an interstitial follows the launch.
                if(remoteConfig.getBoolean("main_game_int")) {
                    openGameActivity();
                    showInterstitialAd();
                }
                else {
                    openGameActivity();
                }
                bundle.putString("main_games_btn", "main_games_click");
                analytics.logEvent("main_games_bpe", bundle);
                break;

            case R.id.llQuiz:
                if(remoteConfig.getBoolean("main_quiz_int")) {
                    startQuizActivity();
                    showInterstitialAd();
                }
                else {
                    startQuizActivity();
                }
                bundle.putString("main_quiz_btn", "main_quiz_click");
                analytics.logEvent("main_quiz_bpe", bundle);
                break;

            case R.id.llPrivacyPolicy:
                try {
                    startActivity(new Intent(MainActivity.this, PolicyActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bundle.putString("main_policy_btn", "main_policy_click");
                analytics.logEvent("main_policy_bpe", bundle);
                break;
            case R.id.llRateApp:
                try {
                    // openMarket already turns a missing store app into a toast; this catch covers
                    // anything else that escapes it.
                    openMarket();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bundle.putString("main_rate_us_btn", "main_rate_us_click");
                analytics.logEvent("main_rate_us_bpe", bundle);
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        analytics = FirebaseAnalytics.getInstance(this);
        remoteConfig=FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder builder =new FirebaseRemoteConfigSettings.Builder();
        // With a one-hour minimum interval, fetchAndActivate reuses values fetched within the last
        // 3600 seconds instead of contacting the server. Until a fetch is activated, getBoolean
        // returns the values from remote_config_defaults.
        builder.setMinimumFetchIntervalInSeconds(3600L);
        FirebaseRemoteConfigSettings configSettings=builder.build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        fetchRemoteConfig();
        // The splash stays visible until this native ad either loads or fails, because its two
        // listener callbacks are the only callers of showContent.
        loadNativeAd();
        // initInterstitialAd must run first, because loadInterstitialAd skips loading while
        // interstitialAd is null.
        initInterstitialAd(this);
        loadInterstitialAd();
        // Notification channels exist only from Android 8.0 (API 26), so older versions skip this
        // block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("BikeNotification",
                    "BikeNotification",
                    NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }

        // Subscribes this install to the "bikes" messaging topic; the outcome is only logged, and
        // a failure is not retried here.
        FirebaseMessaging.getInstance().subscribeToTopic("bikes").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                String msg = "Successfull";
                if (!task.isSuccessful()) {
                    msg = "Failed";
                }
                Log.d(tag, msg);

            }
        });
        splashLayout=findViewById(R.id.llSplash);
        contentLayout=findViewById(R.id.clContent);
        editLayout = findViewById(R.id.llEdit);
        creationLayout = findViewById(R.id.llCreation);
        cutoutLayout= findViewById(R.id.llCutout);
        languageButton=findViewById(R.id.ivLanguagedialog);
        privacyPolicyLayout = findViewById(R.id.llPrivacyPolicy);
        gameLayout = findViewById(R.id.llGame);
        quizLayout = findViewById(R.id.llQuiz);
        rateAppLayout = findViewById(R.id.llRateApp);
        editLayout.setOnClickListener(this);
        creationLayout.setOnClickListener(this);
        cutoutLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        gameLayout.setOnClickListener(this);
        quizLayout.setOnClickListener(this);
        rateAppLayout.setOnClickListener(this);

        editText=findViewById(R.id.tvEdit);
        cutoutText = findViewById(R.id.tvCutout);
        cameraText = findViewById(R.id.tvCamera);
        galleryText = findViewById(R.id.tvGallery);
        cameraText = findViewById(R.id.tvCamera);
        creationText = findViewById(R.id.tvCreation);
        gamesText = findViewById(R.id.tvGames);
        rateAppsText = findViewById(R.id.tvRateApps);
        quizText = findViewById(R.id.tvQuiz);
        privacyPolicyText=findViewById(R.id.tvPrivacyPolicy);

        languageCode=getIntent().getStringExtra(intentExtraKey);

        // Opening the sheet also reapplies the saved language through restoreLanguage before the
        // dialog is shown.
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
                Bundle bundle = new Bundle();
                bundle.putString("main_language_btn", "main_language_click");
                analytics.logEvent("main_language_bpe", bundle);
            }
        });
    }

    @Override
    public void onDestroy() {
        // ImagePicker is released and the native ad destroyed before super.onDestroy runs, while
        // the activity is still valid.
        ImagePicker.release(this);
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request has empty grantResults and counts as a denial. If the pending
        // action throws, the catch block below runs it once more.
        if (requestCode == 102) {
            try {
                // On a grant, pickMode 1 reopens the source dialog and then falls through to
                // super.onRequestPermissionsResult, while modes 2 and 3 act and return without it;
                // any other mode returns with nothing done. Example: tapping Camera without
                // permission sets pickMode 2, so the grant opens the camera directly.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (CacheFileNames.pickMode == 1)
                        showSelectDialog();
                    else {
                        if (CacheFileNames.pickMode == 2) {
                            ImagePicker.openCamera(this, 0);
                        } else if (CacheFileNames.pickMode == 3) {
                            startActivity(new Intent(MainActivity.this, MyAlbumActivity.class));
                            if(remoteConfig.getBoolean("main_creation_int")) showInterstitialAd();
                        }
                        return;
                    }
                }else {
                    // A denial returns silently. pickMode keeps its value until the next tap sets
                    // it again.
                    return;
                }
            } catch (Exception e) {
                try {
                    if (CacheFileNames.pickMode==1)
                        showSelectDialog ();
                    else {
                        if(CacheFileNames.pickMode==2){
                            ImagePicker.openCamera(this,0);
                        }
                        else if(CacheFileNames.pickMode==3){
                            startActivity(new Intent(MainActivity.this,
                                    MyAlbumActivity.class));
                            if(remoteConfig.getBoolean("main_creation_int")) showInterstitialAd();
                        }
                        return;
                    }
                }catch (Exception e1){
                    e1.printStackTrace();
                    return;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void showLanguageDialog(){
        // The dialog uses DialogTheme, sits at the bottom of the screen and gets a transparent
        // window background, so only the layout's own shapes show.
        languageDialog = new Dialog(MainActivity.this, R.style.DialogTheme);
        languageDialog.getWindow().setGravity(Gravity.BOTTOM);
        languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        languageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        languageDialog.setCancelable(true);
        languageDialog.setContentView(R.layout.languagedialog);
        ListView lv=languageDialog.findViewById(R.id.list_item);
        languageAdapter=new ArrayAdapter<>(this,
                R.layout.itemlist,
                R.id.text,
                languageNames);
        lv.setAdapter(languageAdapter);
        // The tapped row position goes straight to applyLanguagePosition, which saves it, switches
        // the language and dismisses this dialog.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = getSharedPreferences(prefName, MODE_PRIVATE).edit();
                applyLanguagePosition(position);
            }
        });
        // restoreLanguage calls applyLanguagePosition, which dismisses languageDialog, so it has
        // to run after languageDialog is assigned above. It reapplies the saved language each time
        // the sheet opens.
        restoreLanguage();
        // A failure in show is caught and answered with dismiss; the rate and select dialogs below
        // use the same pattern.
        try {
        languageDialog.show();
        }
        catch (Exception e){
            languageDialog.dismiss();
        }

    }

    public void showRateDialog(){
        Dialog  rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Not cancelable, so back and outside taps do not close it; only the cancel icon and the
        // exit and rate buttons do.
        rateDialog.setCancelable(false);
        rateDialog.setContentView(R.layout.rate_dialog_new);

        ImageView cancel=rateDialog.findViewById(R.id.ivCancel);
        RelativeLayout exit=rateDialog.findViewById(R.id.rlExit);
        RelativeLayout rate=rateDialog.findViewById(R.id.rlRateUs);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("main_rate_exit_btn", "main_rate_exit_click");
                analytics.logEvent("main_rate_dlg_exit", bundle);

                rateDialog.dismiss();
                try {
                    // finishAffinity closes this activity and the activities below it in the same
                    // task that share its affinity, which is how the app exits from this screen.
                    finishAffinity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("main_rate_cancel_btn", "main_rate_cancel_click");
                analytics.logEvent("main_rate_dlg_cancel", bundle);

                rateDialog.dismiss();
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("main_rate_btn", "main_rate_click");
                analytics.logEvent("main_rate_dlg_rateus", bundle);

                rateDialog.dismiss();
                try {
                openMarket();}
                catch (Exception e){
                    e.printStackTrace();
                }

            }

        });
        try {
            rateDialog.show();
        }catch (Exception e){
            rateDialog.dismiss();
        }


    }
    /**
     * Opened by the Edit and Cutout taps and by a permission grant while pickMode is 1. Both
     * options dismiss it first and check permission again before they open the picker.
     */
    public void showSelectDialog(){
        Dialog selectDialog = new Dialog(this);
        selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        selectDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        selectDialog.setCancelable(true);
        selectDialog.setContentView(R.layout.selectdialog);

        LinearLayout gallery=selectDialog.findViewById(R.id.llGallery);
        LinearLayout camera=selectDialog.findViewById(R.id.llCamera);
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();

                bundle.putString("main_gal_btn", "main_gal_click");
                analytics.logEvent("main_gal_bpe", bundle);

                try {
                    selectDialog.dismiss();
                    // pickMode 1 here means a later grant reopens this dialog rather than the
                    // gallery itself, so the user chooses the source again.
                    CacheFileNames.pickMode=1;
                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermission(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                getString(R.string.permission_write_storage_rationale),
                                102);
                    } else if (ImagePicker.isMultiSelect(MainActivity.this)) {
                        // ImagePicker.isMultiSelect chooses between the multi-image and
                        // single-image gallery; either way only the first returned file reaches
                        // the editor.
                        ImagePicker.openMultiGallery(MainActivity.this, 0);
                    } else {
                        ImagePicker.openGallery(MainActivity.this, 0);
                    }
                } catch (Exception e) {
                    Log.i("Photos to Collage", e.getMessage());
                }
            }
        });


        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("main_cam_btn", "main_cam_click");
                analytics.logEvent("main_cam_bpe", bundle);

                try {
                    selectDialog.dismiss();
                    // pickMode 2 makes a later grant open the camera directly.
                    CacheFileNames.pickMode=2;
                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermission(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                getString(R.string.permission_write_storage_rationale),
                                102);
                    } else
                        ImagePicker.openCamera(MainActivity.this, 0);
                } catch (Exception e) {
                    Log.i("Photos to Collage", e.getMessage());
                }
            }
        });


        try {
            selectDialog.show();
        } catch (Exception e) {
            selectDialog.dismiss();
        }

    }

    private void restoreLanguage() {
        SharedPreferences prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String name = prefs.getString("name","No name defined");
        // Position 0 (English) is used when no position has been saved yet.
        languagePosition = prefs.getInt("pos",0);
        applyLanguagePosition(languagePosition);
    }
    private void fetchRemoteConfig(){
        // Passing this activity as the first argument ties the listener to the activity's
        // lifecycle. Newly activated values affect only getBoolean calls made after the fetch
        // completes.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if(task.isSuccessful()){
                    boolean updated=task.getResult();
                }
            }
        });
    }

    private void openMarket(){

        // The market scheme is handled by an installed store app; when none is installed,
        // startActivity throws ActivityNotFoundException and a toast is shown instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket= new Intent(Intent.ACTION_VIEW,uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(MainActivity.this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }
    private void loadInterstitialAd(){
        // Does nothing until initInterstitialAd has created the ad. onCreate calls it once, and
        // onAdClosed calls it again after each shown ad.
        if (interstitialAd!=null){
            AdRequest adRequest=new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }
    private void loadNativeAd() {

        // The placement id comes from the fb_native_second string resource. The field keeps the ad
        // so that onAdLoaded can compare against it and onDestroy can destroy it.
        nativeAd = new NativeAd(MainActivity.this, getString(R.string.fb_native_second));

        // Set a listener to get notified on changes or when the user interact with the ad.
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e(tag, "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e(tag, "Native ad failed to load: " + adError.getErrorMessage());
                // Showing the content on failure as well keeps the menu reachable when no ad can
                // be served.
                showContent();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeAd == null || nativeAd != ad) {
                    // A callback for an ad other than the current one is ignored and also skips
                    // showContent.
                    return;
                }
                // Inflate Native Ad into Container
                renderNativeAd(nativeAd);
                Log.d(tag, "Native ad is loaded and ready to be displayed!");
                showContent();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d(tag, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d(tag, "Native ad impression logged!");
            }
        };

// Request an ad
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }
    private void showContent(){
        splashLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }
    private void showInterstitialAd(){
        // Skipped silently while the ad is still loading or after it failed, so taps soon after
        // launch may show no ad.
        if (interstitialAd!=null&&interstitialAd.isLoaded()){
            interstitialAd.show();
        }
    }
    public void openGameActivity(){
        try {
            Intent intent=new Intent(MainActivity.this, GameActivity.class);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The position is saved before changeLanguage, so it persists even when changeLanguage returns
     * early. languageDialog is then dismissed, so it must be non-null. Positions outside 0 to 6 do
     * nothing. Java's Locale uses the legacy code "in" for Indonesian, which is why position 5
     * passes "in".
     */
    private void applyLanguagePosition(int position){
        SharedPreferences.Editor editor = getSharedPreferences(prefName, MODE_PRIVATE).edit();
        switch (position){
            case 0:
                editor.putInt("pos", 0);
                editor.apply();
                changeLanguage("en");
                languageDialog.dismiss();
                break;

            case 1:
                editor.putInt("pos", 1);
                editor.apply();
                changeLanguage("hi");
                languageDialog.dismiss();
                break;

            case 2:
                editor.putInt("pos", 2);
                editor.apply();
                changeLanguage("pt");
                languageDialog.dismiss();
                break;

            case 3:
                editor.putInt("pos", 3);
                editor.apply();
                changeLanguage("fr");
                languageDialog.dismiss();
                break;
            case 4:
                editor.putInt("pos", 4);
                editor.apply();
                changeLanguage("es");
                languageDialog.dismiss();
                break;
            case 5:
                editor.putInt("pos", 5);
                editor.apply();
                changeLanguage("in");
                languageDialog.dismiss();
                break;
            case 6:
                editor.putInt("pos", 6);
                editor.apply();
                changeLanguage("ur");
                languageDialog.dismiss();
                break;
            default:
                break;
        }
    }
    public void changeLanguage(String lang) {
        // Example: when launched with the extra "hi", choosing Hindi (position 1) stops here
        // without touching the labels or "name"; choosing French sets the fr locale, relabels the
        // menu and stores "fr" under "name".
        if (lang.equals(languageCode)) {
            return;
        }
        locale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        // Updating the shared Resources configuration makes the getString calls below, and later
        // ones in this activity, resolve in the new locale. The activity is not recreated, so the
        // visible labels are set by hand.
        res.updateConfiguration(conf, dm);
        String mycutout = this.getResources().getString(R.string.cutout);
        String myedit = this.getResources().getString(R.string.edit);
        String mycreation = this.getResources().getString(R.string.MyWork);
        String myrateus = this.getResources().getString(R.string.rate_us);
        String mygames = this.getResources().getString(R.string.games);
        String myquiz = this.getResources().getString(R.string.quiz);
        String myprivacyPolicy = this.getResources().getString(R.string.privacy_policy);

        editText.setText(myedit);
        cutoutText.setText(mycutout);
        creationText.setText( mycreation );
        privacyPolicyText.setText(myprivacyPolicy);
        quizText.setText(myquiz);
        gamesText.setText(mygames);
        rateAppsText.setText( myrateus);


        // The code is stored under "name" beside "pos"; restoreLanguage reapplies from "pos".
        SharedPreferences.Editor editor = getSharedPreferences(prefName, MODE_PRIVATE).edit();
        editor.putString("name", lang);
        editor.apply();
    }
    private void openEditor(List<File> files){
        // targetMode is set by the Edit (0) or Cutout (1) tap before picking. Both targets receive
        // the first file's URI as a string under "URI", and only EditActivity also gets the
        // CacheFileNames extra pair.
        if (CacheFileNames.targetMode==0) {
            Intent intent = new Intent(MainActivity.this, EditActivity.class);
            intent.putExtra("URI", Uri.fromFile(files.get(0)).toString());
            intent.putExtra(CacheFileNames.extraKey, CacheFileNames.extraValue);
            // onActivityResult matches request code 1032 and finishes this screen when the editor
            // returns RESULT_OK.
            startActivityForResult(intent, 1032);
        }else {
            Intent intent=new Intent(MainActivity.this, CutActivity.class);
            intent.putExtra("URI",Uri.fromFile(files.get(0)).toString());
            startActivityForResult(intent,1032);
        }

    }

    /**
     * Builds the ad with the given context and the admob_inter unit id. Only onAdClosed adds
     * behavior, reloading so the next showInterstitialAd has a fresh ad; the other overrides only
     * call AdListener.
     */
    private void initInterstitialAd(Context context){
        interstitialAd=new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });

    }

    private void renderNativeAd(NativeAd nativeAd) {
        // Views bound by an earlier registration are unregistered before new views are bound to
        // this ad.
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdLayout = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        // Inflate the Ad view.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.fb_native_og_first, nativeAdLayout, false);
        nativeAdLayout.addView(nativeAdView);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(MainActivity.this, nativeAd, nativeAdLayout);
        adOptionsView.setIconColor(Color.DKGRAY);
        // The AdChoices container is cleared first so only this ad's options icon remains in it.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        MediaView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the call-to-action button is registered as clickable; the media and icon views are
        // passed separately for the ad library to fill.
        clickableViews.add(nativeAdCallToAction);
        // Register the CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                nativeAdView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }
}
