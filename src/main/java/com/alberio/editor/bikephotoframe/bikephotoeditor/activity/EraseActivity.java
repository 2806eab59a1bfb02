/*
 * Lets the user erase and restore parts of a static bitmap on a canvas and then passes the trimmed
 * cut-out on. onCreate reads Remote Config flags to decide on banner and interstitial ads, then
 * after 200 ms binds the views and builds the canvas, where initCanvas stacks two EraseView
 * instances and only then attaches the seek bar listeners. onClick switches the EraseView mode and
 * the visible seek panel for each tool. Save waits seven seconds, crops the final bitmap to its
 * non-transparent bounds, and either writes it as a PNG to the cache for BackgroundActivity or
 * returns RESULT_OK to the caller. The static sourceBitmap, eraseView, maskView and discarded
 * fields hold state that outlives one instance.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import unnamed.BitmapScaler;
import unnamed.CacheFileNames;
import unnamed.EraseView;
import unnamed.ImageTouchListener;

public class EraseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for BackgroundActivity; onActivityResult finishes this screen with RESULT_OK
     * only when that request comes back with RESULT_OK, so a cancelled pick leaves the editor
     * open.
     */
    private static final int PICK_BACKGROUND_REQUEST = 1025;

    /**
     * Static, and created only in loadBitmapIntoViews, which is why the seek bar listeners and the
     * delayed save runnable check it for null before use.
     */
    public static EraseView eraseView;
    /**
     * Set true only when the user confirms the discard dialog, and set back to false on both save
     * paths.
     */
    public static boolean discarded = false;
    /**
     * Serves as both input and output: initCanvas finishes the screen with a toast when it is null
     * or has a zero dimension, and the save runnable replaces it with the cropped result.
     */
    public static Bitmap sourceBitmap;
    /**
     * Second EraseView, kept in MODE_OVERLAY with touch off beneath eraseView; the restore tool is
     * the only code path that makes it visible.
     */
    public static EraseView maskView;
    public ImageView oldImage, oldImg, backButton, saveButton, redoButton, undoButton;
    public TextView sizeTab, offsetTab, thresholdTab, offsetTab1,
            autoLabel, manualLabel, restoreLabel, zoomLabel;
    public LinearLayout offsetLayout, sizeLayout, offsetSeekLayout, thresholdSeekLayout,
            autoLayout, manualLayout, restoreLayout, zoomLayout, offsetLayout1, thresholdLayout;
    public RelativeLayout aiCutOutLayout, mainParent, canvasLayout;
    public FrameLayout bottomLayer;
    public ProgressBar progressBar;
    public SeekBar radiusSeekBar, offsetSeekBar, thresholdSeekBar, offsetSeekBar1;
    public ImageView autoIcon, manualIcon, restoreIcon, zoomIcon;
    /**
     * Becomes true the first time any tool is chosen, through resetToolIcons, and nothing here
     * resets it; once true, back opens the discard dialog instead of finishing.
     */
    public boolean isEditing = false;
    /**
     * Read from the launching intent's fromEdit extra; when true, save returns RESULT_OK to the
     * caller instead of writing the cache file and opening BackgroundActivity.
     */
    public boolean fromEdit = false;
    /**
     * Holds the handler for the delayed save runnable so onDestroy can cancel it if the screen
     * goes away during the seven-second wait.
     */
    public Handler handler;
    public FirebaseAnalytics mFirebaseAnalytics;
    public FirebaseRemoteConfig remoteConfig;
    public InterstitialAd mInterstitialAd;
    public AdView mAdView;
    public FrameLayout adContainer;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == PICK_BACKGROUND_REQUEST) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Does nothing unless initInterstitial has run, which onCreate does only when cutout_ers_int
     * is true; onAdClosed also calls it to load a fresh ad after each showing.
     */
    public final void loadInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Precondition: mAdView must already exist; onCreate creates it and adds it to adContainer
     * just before calling this in the adaptive-banner branch.
     */
    public final void loadBannerAd() {
        AdRequest adRequest;
        // Register a test device so this device gets test ads.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        adRequest = adRequestBuilder.build();
        AdSize adSize = getBannerAdSize();
        // Set the adaptive ad size on the ad view.
        mAdView.setAdSize(adSize);
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    /**
     * Delegates to setupListeners2. It must run after bindViews, because the code it reaches
     * dereferences the buttons and seek bars bound there.
     */
    public final void setupListeners() {
        setupListeners2();
    }

    public final void setupListeners2() {
        // These eight controls are the same eight that setButtonsClickable turns off during save.
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        zoomLayout.setOnClickListener(this);
        restoreLayout.setOnClickListener(this);
        autoLayout.setOnClickListener(this);
        manualLayout.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);

        // One listener serves both offset bars and maps progress to a signed offset centred on
        // 300: progress 300 gives 0, 500 gives 200 and 0 gives -300. onClick sets each bar from
        // getOffset() + 300, the inverse mapping.
        SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (eraseView != null) {
                    eraseView.setOffset(progress - 300);
                    eraseView.invalidate();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
        offsetSeekBar1.setOnSeekBarChangeListener(seekBarChangeListener);
        offsetSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (eraseView != null) {
                    // The radius never goes below 10: progress 0 gives 10, and the initial
                    // progress of 18 gives 28.
                    eraseView.setRadius(progress + 10);
                    eraseView.invalidate();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (eraseView != null) {
                    // Same +10 shift as the radius, so the initial progress of 20 gives a
                    // threshold of 30.
                    eraseView.setThreshold(seekBar.getProgress() + 10);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Returns the smallest sub-bitmap that holds every pixel not exactly equal to
     * Color.TRANSPARENT. It visits all pixels column by column, tracking the left and top margins
     * directly and the right and bottom margins as distances from those edges. With height 80 and
     * content rows 5 through 44, smallY is 5 and largeY is 80 - 44 - 1 = 35, so the crop is 40
     * rows high and starts at row 5. Each pixel is read with getPixel, so the cost grows with
     * width times height.
     */
    public static Bitmap cropToContent(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int smallX = 0;
        int largeX = 0;
        int smallY = 0;
        int largeY = 0;
        int i, j;
        // Every margin starts at the full dimension, so any content pixel shrinks it; with no
        // content pixel, all four margins stay at full size.
        smallX = imgWidth;
        largeX = imgWidth;
        smallY = imgHeight;
        largeY = imgHeight;
        for (i = 0; i < imgWidth; i++) {
            for (j = 0; j < imgHeight; j++) {
                if (bmp.getPixel(i, j) != Color.TRANSPARENT) {
                    if (i < smallX) {
                        smallX = i;
                    }
                    // largeX and largeY hold distances measured from the right and bottom edges.
                    // For example, with width 100 and the last content column at 59, largeX is 40.
                    if (imgWidth - i - 1 < largeX) {
                        largeX = imgWidth - i - 1;
                    }
                    if (j < smallY) {
                        smallY = j;
                    }
                    if (imgHeight - j - 1 < largeY) {
                        largeY = imgHeight - j - 1;
                    }
                }
            }
        }
        Log.d("gfg",
                "left:" + smallX
                        + " right:" + largeX
                        + " top:" + smallY
                        + " bottom:" + largeY);
        // Width minus both margins. For example, 100 - 10 - 40 = 50.
        int cropWidth = imgWidth - smallX - largeX;
        int cropHeight = imgHeight - smallY - largeY;

        try {
            // With no content pixel the width works out to imgWidth - imgWidth - imgWidth, which
            // is negative, so createBitmap throws, the catch prints the trace and the uncropped
            // bitmap is returned.
            bmp = Bitmap.createBitmap(bmp, smallX, smallY, cropWidth, cropHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Posts the visibility change to the UI thread, so the undo and redo worker threads can call
     * this and hideProgress directly.
     */
    public void showProgress() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgress() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the interstitial only if one has finished loading; otherwise nothing happens and the
     * save flow carries on without an ad.
     */
    public final void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            Toast.makeText(this, "toast interstitial call",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // isEditing turns true as soon as a tool is picked, so a user who has started editing gets
        // the discard dialog.
        if (isEditing) {
            showDiscardDialog();
        } else {
            // The same cleanup that the discard path performs before finishing.
            hideSeekLayouts();
            if (maskView != null) maskView.setVisibility(View.GONE);

            System.gc();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come before
        // the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_erase);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote values are fetched from the network at most once per 3600 seconds; reads in
        // between use the cached values.
        FirebaseRemoteConfigSettings configSettings =
                new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L)
                        .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // fetchAndActivate is asynchronous, so the getBoolean reads below see the XML defaults or
        // values activated earlier, not the result of this fetch.
        fetchRemoteConfig();

        // The adaptive banner takes priority when both banner flags are true; when neither is
        // true, no banner loads.
        if (remoteConfig.getBoolean("cutout_ers_bnr_adpt")) {
            // Initialize the Mobile Ads SDK.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initStatus) {
                    // initialization completed.
                }
            });
            // Create a new ad view.
            adContainer = findViewById(R.id.ad_view_container);
            mAdView = new AdView(this);
            mAdView.setAdUnitId(getString(R.string.admob_banner));
            // Add the new ad view to the ad container.
            adContainer.addView(mAdView);
            loadBannerAd();
            adContainer.setVisibility(View.VISIBLE);
        } else if (remoteConfig.getBoolean("cutout_ers_bnr_smrt")) {
            // This branch uses the banner declared in the layout and loads it with a plain
            // request.
            mAdView = findViewById(R.id.adViewSmart);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest.Builder adRequestBuilder;
            adRequestBuilder = new AdRequest.Builder();
            AdRequest adRequest = adRequestBuilder.build();
            mAdView.loadAd(adRequest);
        }

        // Loading now gives the interstitial time to be ready when a save finishes and calls
        // showInterstitial.
        if (remoteConfig.getBoolean("cutout_ers_int")) {
            initInterstitial(this);
            loadInterstitial();
        }

        fromEdit = getIntent().getBooleanExtra("fromEdit", false);

        // Views are bound only after this 200 ms delay, so until it fires, fields such as
        // progressBar, the seek bars and the buttons are still null.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        bindViews();
                        startCanvasInit();
                    }
                }, 200L);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending save runnable, if one exists, so it cannot run after the activity is
        // destroyed.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    public final void initCanvas() {
        canvasLayout = findViewById(R.id.mainRel);
        // post runs the setup later on the UI thread; loadBitmapIntoViews reads mainParent's width
        // and height, which stay zero until the hierarchy has been laid out.
        canvasLayout.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = sourceBitmap;
                // A null or zero-sized bitmap ends the screen with a toast instead of building the
                // editor.
                if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                    loadBitmapIntoViews(bitmap);

                    // oldImg gets a copy of the untouched source, scaled to its own width and
                    // height; the press-and-hold handler on oldImage in bindViews shows it for
                    // comparison.
                    oldImg.setImageBitmap(BitmapScaler.scale(bitmap,
                            bitmap.getWidth(),
                            sourceBitmap.getHeight()));

                    // Listeners are attached only now, after loadBitmapIntoViews has created
                    // eraseView and set the initial bar positions.
                    setupListeners();

                    hideProgress();
                } else {
                    Toast.makeText(getApplicationContext(), "No Image Found", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * Creates a new eraseView and maskView on each call and replaces whatever canvasLayout held,
     * resetting the container's scale to 1.
     */
    public final void loadBitmapIntoViews(Bitmap bitmap) {
        eraseView = new EraseView(this);
        maskView = new EraseView(this);
        eraseView.setImageBitmap(BitmapScaler.scale(bitmap,
                bitmap.getWidth(),
                bitmap.getHeight()));
        // The image starts with touch off and MODE_NONE, so nothing is edited until a tool is
        // chosen in onClick.
        eraseView.setTouchEnabled(false);
        eraseView.setMODE(EraseView.MODE_NONE);
        eraseView.invalidate();

        // On first load these run before setupListeners attaches the bar listeners, so they only
        // place the thumbs and do not pass offset, radius or threshold to eraseView.
        offsetSeekBar.setProgress(500);
        radiusSeekBar.setProgress(18);
        thresholdSeekBar.setProgress(20);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                mainParent.getWidth(),
                mainParent.getHeight());
        canvasLayout.removeAllViews();
        canvasLayout.setScaleX(1.0f);
        canvasLayout.setScaleY(1.0f);
        // Adding maskView first places it beneath eraseView in the drawing order.
        canvasLayout.addView(maskView);
        canvasLayout.addView(eraseView);
        // mainParent gets FrameLayout params pinned to the width and height measured at this
        // point.
        mainParent.setLayoutParams(layoutParams);
        maskView.setMODE(EraseView.MODE_OVERLAY);
        maskView.setTouchEnabled(false);
        eraseView.invalidate();
        maskView.setVisibility(View.GONE);
    }

    /**
     * Turned off at the start of save so taps on these controls are ignored during the wait. It is
     * turned back on when writing fails, or one second after BackgroundActivity is launched.
     */
    public final void setButtonsClickable(boolean clickableEnabled) {
        undoButton.setClickable(clickableEnabled);
        redoButton.setClickable(clickableEnabled);
        backButton.setClickable(clickableEnabled);
        autoLayout.setClickable(clickableEnabled);
        manualLayout.setClickable(clickableEnabled);
        restoreLayout.setClickable(clickableEnabled);
        zoomLayout.setClickable(clickableEnabled);
        saveButton.setClickable(clickableEnabled);
    }

    @Override
    public void onClick(View v) {
        Log.d("samTAG", v.getId() + "....dv1..." + maskView);
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                return;
            case R.id.ivSave:
                Bundle bundle = new Bundle();
                bundle.putString("cutout_ers_done_btn", "cutout_ers_done_click");
                mFirebaseAnalytics.logEvent("cutout_ers_done_bpe", bundle);
                setButtonsClickable(false);

                // Editing is frozen before the delayed capture, so no stroke can change the image
                // between now and getFinalBitmap.
                eraseView.setTouchEnabled(false);
                canvasLayout.setOnTouchListener(null);
                eraseView.setMODE(EraseView.MODE_NONE);
                eraseView.invalidate();
                thresholdSeekLayout.setVisibility(View.GONE);
                offsetSeekLayout.setVisibility(View.GONE);
                showProgress();
                handler = new Handler();
                // The capture runs 7000 ms later on the main thread. onDestroy can cancel it
                // through handler, and the null check below returns early if eraseView is null.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (eraseView == null) return;
                        hideSeekLayouts();
                        // From here on the static field holds the trimmed cut-out rather than the
                        // image the screen opened with.
                        sourceBitmap = eraseView.getFinalBitmap();
                        sourceBitmap = cropToContent(sourceBitmap);
                        if (!fromEdit) {
                            // FileOutputStream truncates an existing file, so each save replaces
                            // the previous cut-out under the same cache name.
                            File cacheFile = new File(getCacheDir(), CacheFileNames.CUTOUT_FILE_NAME);

                            try (FileOutputStream fo = new FileOutputStream(cacheFile)) {
                                // The PNG is encoded fully in memory and then written in one call;
                                // PNG is lossless, so the quality value of 100 has no effect.
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                sourceBitmap.compress(Bitmap.CompressFormat.PNG,
                                        100, bytes);
                                fo.write(bytes.toByteArray());
                                fo.flush();
                            } catch (Exception e) {
                                // Without the file the next screen has nothing to show: this one
                                // stays, its buttons work again.
                                Log.i("Photos to Collage", String.valueOf(e.getMessage()));
                                hideProgress();
                                setButtonsClickable(true);
                                Toast.makeText(EraseActivity.this, "Couldn't save photo, error", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (maskView != null) {
                                maskView.setVisibility(View.GONE);
                            }
                            discarded = false;
                            hideProgress();
                            // BackgroundActivity receives the cache file as a file URI in the
                            // intent data; its RESULT_OK reaches onActivityResult under
                            // PICK_BACKGROUND_REQUEST.
                            startActivityForResult(new Intent(EraseActivity.this,
                                            BackgroundActivity.class)
                                            .setData(Uri.fromFile(cacheFile)),
                                    PICK_BACKGROUND_REQUEST);

                            // The buttons come back one second after launch, so returning without
                            // a result leaves a usable editor.
                            new Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            setButtonsClickable(true);
                                        }
                                    }, 1000L);
                        } else {

                            if (maskView != null) {
                                maskView.setVisibility(View.GONE);
                            }
                            discarded = false;
                            hideProgress();
                            // In edit mode nothing is written to disk; the caller gets RESULT_OK,
                            // and the cropped image stays in sourceBitmap.
                            setResult(RESULT_OK);
                            finish();
                        }

                        // Reached on both success paths but not when writing fails, because that
                        // path returns early.
                        if (remoteConfig.getBoolean("cutout_ers_int"))
                            showInterstitial();
                    }
                }, 7000L);
                // Runs immediately, not after the capture, because it is outside the posted
                // runnable.
                collectGarbage();
                return;
            case R.id.ivUndo:
                // The undo itself runs on the UI thread; the worker thread only keeps the progress
                // bar up for about 500 ms. hideProgress still runs if the sleep is interrupted,
                // because it comes after the try.
                showProgress();
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    eraseView.undo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        hideProgress();
                    }
                }).start();
                return;
            case R.id.ivRedo:
                // Same pattern as undo, calling redo instead.
                showProgress();
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    eraseView.redo();
                                }
                            });
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        hideProgress();
                    }
                }).start();
                return;
            // Auto tool: syncs the second offset bar from the current offset, opens the threshold
            // panel, and hands touches to eraseView in MODE_AUTO.
            case R.id.llAuto:
                resetToolIcons();
                autoIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_autoeraseselect));
                autoLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                hideSeekLayouts();
                if (maskView != null) {
                    maskView.setVisibility(View.GONE);
                }
                // Sets offsetSeekBar1 to offset + 300; its listener maps that progress back to the
                // same offset, within the bar's range.
                offsetSeekBar1.setProgress(eraseView.getOffset() + 300);
                // hideSeekLayouts has just hidden both panels, so this check finds GONE and the
                // threshold panel opens on each tap.
                if (thresholdSeekLayout.getVisibility() == View.GONE) {
                    thresholdSeekLayout.setVisibility(View.VISIBLE);
                    thresholdSeekLayout.bringToFront();
                } else {
                    thresholdSeekLayout.setVisibility(View.GONE);
                }
                eraseView.setTouchEnabled(true);
                canvasLayout.setOnTouchListener(null);
                eraseView.setMODE(EraseView.MODE_AUTO);
                eraseView.invalidate();
                return;
            case R.id.llManual:
                resetToolIcons();
                manualIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                manualLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                hideSeekLayouts();
                if (maskView != null) {
                    maskView.setVisibility(View.GONE);
                }

                // The bar is synced from the current offset, which fires the listener, and only
                // then does setOffset(0) below reset the offset. Manual mode therefore starts at
                // offset 0 until the bar moves again.
                offsetSeekBar.setProgress(eraseView.getOffset() + 300);
                eraseView.setTouchEnabled(true);
                canvasLayout.setOnTouchListener(null);
                eraseView.setMODE(EraseView.MODE_MANUAL);
                eraseView.invalidate();
                eraseView.setOffset(0);
                // Here too the panel was just hidden, so this check opens the offset panel on each
                // tap.
                if (offsetSeekLayout.getVisibility() == View.GONE) {
                    offsetSeekLayout.setVisibility(View.VISIBLE);
                    offsetSeekLayout.bringToFront();
                } else {
                    offsetSeekLayout.setVisibility(View.GONE);
                }
                return;
            case R.id.llRestore:
                resetToolIcons();
                restoreIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                restoreLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                hideSeekLayouts();
                // Restore is the only tool that shows the overlay view.
                if (maskView != null) {
                    maskView.setVisibility(View.VISIBLE);
                }
                offsetSeekBar.setProgress(eraseView.getOffset() + 300);
                // The panel was just hidden by hideSeekLayouts, so the offset panel opens on each
                // tap.
                if (offsetSeekLayout.getVisibility() == View.GONE) {
                    offsetSeekLayout.setVisibility(View.VISIBLE);
                } else {
                    offsetSeekLayout.setVisibility(View.GONE);
                }
                eraseView.setTouchEnabled(true);
                canvasLayout.setOnTouchListener(null);
                eraseView.setMODE(EraseView.MODE_RESTORE);
                eraseView.invalidate();
                return;
            // Zoom leaves eraseView untouchable and gives canvasLayout an ImageTouchListener; the
            // other tools pass null there, which removes that listener.
            case R.id.llZoom:
                resetToolIcons();
                zoomIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                zoomLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                hideSeekLayouts();
                if (maskView != null) {
                    maskView.setVisibility(View.GONE);
                }
                eraseView.setTouchEnabled(false);
                canvasLayout.setOnTouchListener(new ImageTouchListener());
                eraseView.setMODE(EraseView.MODE_NONE);
                eraseView.invalidate();
                return;
            // tvOffset and tvSize switch the offset panel between its offset and radius bars by
            // swapping backgrounds and bar visibility; both labels stay white.
            case R.id.tvOffset:
                sizeLayout.setBackground(getResources().getDrawable(R.drawable.unselseekleftbg));
                offsetLayout.setBackground(getResources().getDrawable(R.drawable.selseekrightbg));
                sizeTab.setTextColor(getResources().getColor(R.color.white));
                offsetTab.setTextColor(getResources().getColor(R.color.white));
                radiusSeekBar.setVisibility(View.GONE);
                offsetSeekBar.setVisibility(View.VISIBLE);
                return;
            // tvOffset1 and tvThreshold do the same inside the threshold panel, choosing between
            // offsetSeekBar1 and thresholdSeekBar.
            case R.id.tvOffset1:
                thresholdLayout.setBackground(getResources().getDrawable(R.drawable.unselseekleftbg));
                offsetLayout1.setBackground(getResources().getDrawable(R.drawable.selseekrightbg));
                thresholdTab.setTextColor(getResources().getColor(R.color.white));
                offsetTab1.setTextColor(getResources().getColor(R.color.white));
                thresholdSeekBar.setVisibility(View.GONE);
                offsetSeekBar1.setVisibility(View.VISIBLE);
                return;
            case R.id.tvSize:
                sizeLayout.setBackground(getResources().getDrawable(R.drawable.selseekleftbg));
                offsetLayout.setBackground(getResources().getDrawable(R.drawable.unselseekrightbg));
                sizeTab.setTextColor(getResources().getColor(R.color.white));
                offsetTab.setTextColor(getResources().getColor(R.color.white));
                radiusSeekBar.setVisibility(View.VISIBLE);
                offsetSeekBar.setVisibility(View.GONE);
                return;
            case R.id.tvThreshold:
                thresholdLayout.setBackground(getResources().getDrawable(R.drawable.selseekleftbg));
                offsetLayout1.setBackground(getResources().getDrawable(R.drawable.unselseekrightbg));
                thresholdTab.setTextColor(getResources().getColor(R.color.white));
                offsetTab1.setTextColor(getResources().getColor(R.color.white));
                thresholdSeekBar.setVisibility(View.VISIBLE);
                offsetSeekBar1.setVisibility(View.GONE);
                return;
            // Any other id, including aiCutOutLayout, which bindViews also registers, falls
            // through to here and does nothing.
            default:
                break;
        }
    }

    /**
     * Must run before initCanvas and setupListeners, which dereference these fields; the delayed
     * runnable in onCreate calls it first for that reason.
     */
    public final void bindViews() {
        aiCutOutLayout = findViewById(R.id.rvAiCutOut);
        aiCutOutLayout.setOnClickListener(this);

        progressBar = findViewById(R.id.progressBarr);
        oldImage = (ImageView) findViewById(R.id.ivOldImage);
        oldImg = (ImageView) findViewById(R.id.ivOldImg);
        backButton = findViewById(R.id.ivBack);
        saveButton = findViewById(R.id.ivSave);
        zoomLayout = findViewById(R.id.llZoom);
        restoreLayout = findViewById(R.id.llRestore);
        autoLayout = findViewById(R.id.llAuto);
        manualLayout = findViewById(R.id.llManual);
        redoButton = findViewById(R.id.ivRedo);
        undoButton = findViewById(R.id.ivUndo);
        autoIcon = findViewById(R.id.ivAuto);
        manualIcon = findViewById(R.id.ivManual);
        restoreIcon =  findViewById(R.id.ivRestore);
        zoomIcon = findViewById(R.id.ivZoom);
        autoLabel = findViewById(R.id.tvAuto);
        manualLabel = findViewById(R.id.tvManual);
        restoreLabel = findViewById(R.id.tvRestore);
        zoomLabel = findViewById(R.id.tvZoom);
        offsetSeekLayout = findViewById(R.id.llOffsetSeek);
        radiusSeekBar = findViewById(R.id.radiusSeekBar);
        offsetSeekBar = findViewById(R.id.offsetSeekBar);
        thresholdSeekLayout = findViewById(R.id.llThresholdSeek);
        thresholdSeekBar = findViewById(R.id.thresholdSeekBar);
        offsetSeekBar1 = findViewById(R.id.offsetSeekBar1);
        sizeTab = findViewById(R.id.tvSize);
        sizeTab.setOnClickListener(this);
        offsetTab = findViewById(R.id.tvOffset);
        offsetTab.setOnClickListener(this);
        thresholdTab = findViewById(R.id.tvThreshold);
        thresholdTab.setOnClickListener(this);
        offsetTab1 = findViewById(R.id.tvOffset1);
        offsetTab1.setOnClickListener(this);
        offsetLayout = findViewById(R.id.llOffset);
        sizeLayout = findViewById(R.id.llSize);
        bottomLayer = findViewById(R.id.flBootmLayer);
        mainParent = findViewById(R.id.mainRelParent);
        canvasLayout = findViewById(R.id.mainRel);
        thresholdLayout = findViewById(R.id.llThreshold);
        offsetLayout1 = findViewById(R.id.llOffset1);

        // Press-and-hold compare: ACTION_DOWN shows oldImg with the untouched image and ACTION_UP
        // hides it again. Returning true consumes the down event, so the rest of the gesture keeps
        // coming to this listener.
        oldImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    oldImg.setVisibility(View.GONE);
                    oldImage.setColorFilter(getResources().getColor(R.color.textcolor));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    oldImg.setVisibility(View.VISIBLE);
                    oldImage.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
                return true;
            }
        });
    }

    /**
     * Resets each tool's icon and label to the unselected colour before the caller highlights its
     * own. The auto icon swaps drawables while the others use a colour filter. It also marks the
     * screen as edited, which makes back ask before leaving.
     */
    public void resetToolIcons() {
        isEditing = true;
        autoIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_autoerase));
        manualIcon.setColorFilter(getResources().getColor(R.color.textcolor));
        restoreIcon.setColorFilter(getResources().getColor(R.color.textcolor));
        zoomIcon.setColorFilter(getResources().getColor(R.color.textcolor));
        autoLabel.setTextColor(getResources().getColor(R.color.textcolor));
        manualLabel.setTextColor(getResources().getColor(R.color.textcolor));
        restoreLabel.setTextColor(getResources().getColor(R.color.textcolor));
        zoomLabel.setTextColor(getResources().getColor(R.color.textcolor));
    }

    public void showDiscardDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // A non-cancelable dialog ignores back presses and outside taps, so the user has to choose
        // cancel or discard.
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.customdialog);
        TextView cancelButton = dialog.findViewById(R.id.tvCancel);
        TextView discardButton = dialog.findViewById(R.id.tvDiscard);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        discardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    hideSeekLayouts();
                    if (maskView != null) maskView.setVisibility(View.GONE);

                    // Marks the exit as a discard; the save paths set this back to false.
                    discarded = true;
                    System.gc();

                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // If show throws, the dialog is dismissed and the screen stays open with no prompt.
        try {
            dialog.show();
        } catch (Exception e) {
            dialog.dismiss();
        }
    }

    public void startCanvasInit() {
        initCanvas();
    }

    /**
     * Each tool handler calls this first, so at most one of the two panels is open at a time.
     */
    public final void hideSeekLayouts() {
        offsetSeekLayout.setVisibility(View.GONE);
        thresholdSeekLayout.setVisibility(View.GONE);
    }

    public final void fetchRemoteConfig() {
        // Values are activated as soon as the fetch completes. The listener is bound to this
        // activity, so it is removed if the activity stops first.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                        }
                    }
                });
    }

    /**
     * These only ask the runtime to finalize and collect; the VM may do so later or not at all.
     */
    public final void collectGarbage() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    public final AdSize getBannerAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The ad width is in dp: a 1080-pixel-wide screen at density 2.625 gives 411.43, truncated
        // to 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Creates the interstitial with the unit id from resources. Its listener loads a new ad after
     * each close, so a later save can show one; every other override only calls the base class.
     */
    public final void initInterstitial(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources()
                .getString(R.string.admob_inter));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitial();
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
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
    }
}
