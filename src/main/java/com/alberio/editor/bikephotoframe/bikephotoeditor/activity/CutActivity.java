/*
 * Loads an image named by a URI extra, fits it to the screen and lets the user cut out part of it,
 * either by tracing a freehand path over the picture (cropMode 0) or with SimpleCropView's
 * fixed-ratio and free frames (cropMode 1). LoadImageTask decodes the file off the main thread,
 * setImage scales it into currentBitmap and builds the overlay, and the unscaled bitmap is also
 * written to a private temp file that CropImageView loads. On Done, the freehand path masks
 * currentBitmap (CaptureViewTask) or the ratio frame yields sharedBitmap (TrimBoundsTask); the
 * result is trimmed of transparent borders, placed in the static EraseActivity.sourceBitmap, and
 * EraseActivity is started. The traced path lives in the static CropOverlayView.points list, which
 * the masking code reads directly. Remote config flags read in onCreate choose between an adaptive
 * banner, a smart banner or none.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.LoadRequest;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.BitmapDecoder;
import unnamed.BitmapScaler;
import unnamed.CropOverlayView;
import unnamed.DeviceUtil;

/**
 * Acts as the click listener for every control that bindViews registers, dispatching on view id in
 * onClick.
 */
public class CutActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The screen size is filled from the display metrics in setImage, and applyEraseMask sizes its
     * mask from it. mRotation is set to -90 on every rotate tap rather than accumulated, so each
     * tap turns the image a further quarter turn counterclockwise.
     */
    public int screenWidth, screenHeight, mRotation = 0;
    public FrameLayout ad_view_container;
    public ImageView simpleIcon;
    /**
     * File URI of the temp copy written in LoadImageTask.onPostExecute; CropImageView loads the
     * ratio-crop image from it.
     */
    public Uri croppedUri;
    public FirebaseRemoteConfig remoteConfig;

    // Views
    public ProgressBar spinner, progressBar;
    /**
     * SimpleCropView widget for the ratio and free frames; it holds its own image, loaded from
     * croppedUri, separate from currentBitmap.
     */
    public CropImageView cropImageView;
    /**
     * cropContainer holds the freehand overlay and is resized to currentBitmap's pixel size in
     * setupMaskView; simpleCropLayout and closeViewLayout are swapped when switching between ratio
     * and freehand modes.
     */
    public RelativeLayout resetLayout, flipLayout, introLayout, simpleCropLayout, closeViewLayout, cropContainer;
    public ImageView resetButton, rotateButton, flipButton, doneButton, backButton;
    public LinearLayout animLayout, ratio1x1Layout, ratio3x4Layout, ratio4x3Layout, ratio9x16Layout, ratio16x9Layout, handCropLayout, freeLayout;
    public ImageView handCropIcon, fitIcon, ratio1x1Icon, ratio3x4Icon, ratio4x3Icon, ratio9x16Icon, ratio16x9Icon, freeIcon;
    public TextView handCropText, simpleText, fitText, ratio1x1Text, ratio3x4Text, ratio4x3Text, ratio9x16Text, ratio16x9Text, freeText;
    public Uri inputUri;
    public RelativeLayout rootLayout;
    /**
     * Shows the masked preview from applyEraseMask; flip, reset, rotate and both Done tasks clear
     * it.
     */
    public ImageView imageView;
    /**
     * Screen-fitted working image for the freehand mode; flip and rotate replace it with a new
     * bitmap.
     */
    public Bitmap currentBitmap;
    /**
     * Start as the decoded size and end as the fitted size chosen by setImage's scaling loops.
     */
    public int imageWidth, imageHeight;
    /**
     * Widest image, from DeviceUtil, that LoadImageTask keeps before scaling it down.
     */
    public int maxSize;
    /**
     * Gates the ratio-crop Done path. Stays false until loadCallback reports that the crop view has
     * loaded.
     */
    public Boolean cropReady = false;
    public FirebaseAnalytics analytics;
    /**
     * 0 selects the freehand overlay and 1 the CropImageView frame; the Done branch handles just
     * these two values.
     */
    public int cropMode = 0;
    /**
     * Static handoff of the ratio crop from the Done click to TrimBoundsTask's background thread.
     */
    public static Bitmap sharedBitmap;

    /**
     * Either created in code for the adaptive banner or taken from the layout for the smart
     * banner, depending on the remote config flags.
     */
    public AdView adView;

    /**
     * Recreated by each setupMaskView call; the traced path is read through the static
     * CropOverlayView.points, not through this reference.
     */
    public CropOverlayView maskView;
    /**
     * Passed as the initial frame when the crop view loads; nothing here assigns it, so it stays
     * null.
     */
    public RectF cropRect = null;

    /**
     * Called by the SimpleCropView load started in LoadImageTask.onPostExecute. Success hides
     * progressBar; an error leaves every field unchanged, so progressBar stays visible and ratio
     * Done taps keep being ignored.
     */
    public final LoadCallback loadCallback = new LoadCallback() {
        @Override
        public void onSuccess() {
            cropReady = true;
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onError(Throwable e) {

        }
    };


    /**
     * Starts the crop view with a frame that fits the whole image; bindViews calls it before any
     * ratio is chosen.
     */
    public final void applyFitMode() {
        cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
    }

    /**
     * Resizes cropContainer to currentBitmap's width and height in pixels and adds a fresh overlay
     * over it, so the overlay's point coordinates line up with bitmap pixels; applyEraseMask and
     * captureView draw currentBitmap at 0,0 and rely on that match. Callers that rebuild it remove
     * the old overlay from cropContainer first, otherwise two overlays would stack.
     */
    public final void setupMaskView() {
        try {
            // View changes must happen on the UI thread; when already on it, runOnUiThread runs
            // the block at once.
            CutActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropContainer.getLayoutParams();
                    layoutParams.height = currentBitmap.getHeight();
                    layoutParams.width = currentBitmap.getWidth();
                    cropContainer.setLayoutParams(layoutParams);

                    maskView = new CropOverlayView(CutActivity.this, currentBitmap);
                    cropContainer.addView(maskView);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called from the background tasks as well, since the visibility change is posted to
     * the UI thread.
     */
    public void showSpinner() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    spinner.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id; ids with no case, such as rlCloseView, fall through and change
        // nothing.
        switch (v.getId()) {

            // Hints a collection before passing the press to the default back handling.
            case R.id.ivBack:
                System.gc();
                onBackPressed();
                break;

            // Logs an analytics event, then routes on cropMode.
            case R.id.ivDone:

                Bundle bundleStart = new Bundle();
                bundleStart.putString("cutout_crp_done_btn", "cutout_crp_done_click");
                analytics.logEvent("cutout_crp_done_bpe", bundleStart);

                try {

                    // rootLayout starts INVISIBLE from bindViews and is shown here; captureView
                    // later takes the capture size from it. With no traced points a snackbar asks
                    // the user to crop and the method returns early, skipping collectGarbage.
                    if (cropMode == 0) {
                        rootLayout.setVisibility(View.VISIBLE);
                        if (CropOverlayView.points.size() == 0) {
                            Snackbar snackbar = Snackbar.make(rootLayout, "Please Crop it", Snackbar.LENGTH_SHORT);
                            View sbView = snackbar.getView();
                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);
                            snackbar.show();
                            return;
                        }

                        boolean cropInside = CropOverlayView.isCropInside();
                        System.out.println("boolean_value" + cropInside);
                        // applyEraseMask draws the cut-out preview on the UI thread right away;
                        // startViewCrop then repeats the masking at rootLayout's size in the
                        // background for the result handed on.
                        applyEraseMask(cropInside);
                        startViewCrop();
                    } else if (cropMode == 1) {
                        // Nothing happens until loadCallback has set cropReady. Controls are
                        // disabled before the crop is taken so taps during TrimBoundsTask are
                        // ignored; its onPostExecute turns them back on.
                        try {
                            if (cropReady) {
                                setControlsClickable(false);
                                sharedBitmap = cropImageView.getCroppedBitmap();
                                if (sharedBitmap != null)
                                    startTrimTask();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    collectGarbage();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            // Flip acts in freehand mode only; while a ratio is selected the flip button is
            // hidden.
            case R.id.ivFlip:


                if (cropMode == 0) {
                    cropContainer.removeAllViews();
                    // The mirrored bitmap replaces currentBitmap, the old preview is cleared and a
                    // new overlay is built for it.
                    currentBitmap = flipHorizontal(currentBitmap);
                    imageView.setImageBitmap(null);

                    setupMaskView();
                }

                break;

            // Rebuilds the overlay over the unchanged currentBitmap and clears the preview.
            case R.id.ivReset:
                cropContainer.removeAllViews();
                imageView.setImageBitmap(null);
                setupMaskView();
                break;
            // Rotates both images by a quarter turn counterclockwise so freehand and ratio modes
            // stay in step; an 800x600 currentBitmap becomes 600x800 and setupMaskView resizes the
            // container to match.
            case R.id.ivRotate:
                cropContainer.removeAllViews();
                mRotation = -90;
                currentBitmap = rotateBitmap(currentBitmap, mRotation);
                imageView.setImageBitmap(null);
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                setupMaskView();
                break;
            // Freehand mode shows the overlay area and the reset and flip controls and highlights
            // only this entry.
            case R.id.llHandCrop:

                cropMode = 0;
                resetRatioColors();
                handCropIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                handCropText.setTextColor(getResources().getColor(R.color.colorAccent));

                simpleCropLayout.setVisibility(View.GONE);
                closeViewLayout.setVisibility(View.VISIBLE);

                resetLayout.setVisibility(RelativeLayout.VISIBLE);
                flipLayout.setVisibility(RelativeLayout.VISIBLE);

                break;
            // Each ratio entry follows the same steps: clear highlights, highlight its own icon
            // and text, set the CropImageView frame, switch cropMode to 1 and show the crop view
            // instead of the overlay. Reset is removed from layout (GONE) while flip is only
            // hidden (INVISIBLE) and keeps its space.
            case R.id.ll1_1:
                resetRatioColors();
                ratio1x1Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio1x1Text.setTextColor(getResources().getColor(R.color.colorAccent));
                cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                cropMode = 1;
                simpleCropLayout.setVisibility(View.VISIBLE);
                closeViewLayout.setVisibility(View.GONE);

                resetLayout.setVisibility(RelativeLayout.GONE);
                flipLayout.setVisibility(RelativeLayout.INVISIBLE);

                break;
            case R.id.ll3_4:

                resetRatioColors();
                ratio3x4Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio3x4Text.setTextColor(getResources().getColor(R.color.colorAccent));
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                cropMode = 1;
                simpleCropLayout.setVisibility(View.VISIBLE);
                closeViewLayout.setVisibility(View.GONE);
                resetLayout.setVisibility(RelativeLayout.GONE);
                flipLayout.setVisibility(RelativeLayout.INVISIBLE);

                break;
            case R.id.ll4_3:

                resetRatioColors();
                ratio4x3Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio4x3Text.setTextColor(getResources().getColor(R.color.colorAccent));
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                cropMode = 1;
                simpleCropLayout.setVisibility(View.VISIBLE);
                closeViewLayout.setVisibility(View.GONE);
                resetLayout.setVisibility(RelativeLayout.GONE);
                flipLayout.setVisibility(RelativeLayout.INVISIBLE);

                break;
            case R.id.ll9_16:

                resetRatioColors();
                ratio9x16Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio9x16Text.setTextColor(getResources().getColor(R.color.colorAccent));
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                cropMode = 1;
                simpleCropLayout.setVisibility(View.VISIBLE);
                closeViewLayout.setVisibility(View.GONE);
                resetLayout.setVisibility(RelativeLayout.GONE);
                flipLayout.setVisibility(RelativeLayout.INVISIBLE);

                break;
            case R.id.ll16_9:
                resetRatioColors();
                ratio16x9Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio16x9Text.setTextColor(getResources().getColor(R.color.colorAccent));
                cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                cropMode = 1;
                simpleCropLayout.setVisibility(View.VISIBLE);
                closeViewLayout.setVisibility(View.GONE);
                resetLayout.setVisibility(RelativeLayout.GONE);
                flipLayout.setVisibility(RelativeLayout.INVISIBLE);

                break;
            // Free keeps the crop view but lets the frame take any aspect ratio.
            case R.id.llFree:

                resetRatioColors();
                freeIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                freeText.setTextColor(getResources().getColor(R.color.colorAccent));
                cropImageView.setCropMode(CropImageView.CropMode.FREE);
                cropMode = 1;
                simpleCropLayout.setVisibility(View.VISIBLE);
                closeViewLayout.setVisibility(View.GONE);
                resetLayout.setVisibility(RelativeLayout.GONE);
                flipLayout.setVisibility(RelativeLayout.INVISIBLE);
                break;
            // Tapping the intro overlay dismisses it.
            case R.id.rlIntro:

                introLayout.setVisibility(View.GONE);

                break;
        }

    }

    /**
     * Views must be bound before loadIntentImage, which reads maxSize and shows the spinner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);

        bindViews();
        loadIntentImage();

        analytics = FirebaseAnalytics.getInstance(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetches are allowed at most once per 3600 seconds; until a fetch activates, values come
        // from the XML defaults.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // fetchAndActivate finishes asynchronously, so the getBoolean reads just below may see the
        // defaults or earlier activated values rather than this fetch.
        fetchRemoteConfig();

        // The adaptive banner wins when both flags are true; with neither, no ad is shown.
        if (remoteConfig.getBoolean("cutout_crp_bnr_adpt")) {
            // The initialization callback is empty; the banner request is made straight after
            // without waiting for it.
            MobileAds.initialize(CutActivity.this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initStatus) {
                }
            });
            ad_view_container = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.admob_banner));
            ad_view_container.addView(adView);
            loadBannerAd();
            ad_view_container.setVisibility(View.VISIBLE);
        } else if (remoteConfig.getBoolean("cutout_crp_bnr_smrt")) {
            adView = findViewById(R.id.adViewSmart);
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Besides finding views, sets maxSize, hides rootLayout until a freehand Done, and marks hand
     * crop as the starting mode, matching cropMode's initial 0.
     */
    public void bindViews() {

        maxSize = DeviceUtil.getMaxImageWidth(this);
        spinner = findViewById(R.id.progressBarr);
        cropImageView = findViewById(R.id.cropImageView);

        resetLayout = findViewById(R.id.rvReset);
        flipLayout = findViewById(R.id.rvFlip);

        resetButton = findViewById(R.id.ivReset);
        resetButton.setOnClickListener(this);

        rotateButton = findViewById(R.id.ivRotate);
        rotateButton.setOnClickListener(this);
        flipButton = findViewById(R.id.ivFlip);
        flipButton.setOnClickListener(this);
        doneButton = findViewById(R.id.ivDone);
        doneButton.setOnClickListener(this);

        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);
        handCropLayout = findViewById(R.id.llHandCrop);
        handCropLayout.setOnClickListener(this);
        introLayout = findViewById(R.id.rlIntro);
        introLayout.setOnClickListener(this);
        simpleCropLayout = findViewById(R.id.rlSimpleCrop);
        closeViewLayout = findViewById(R.id.rlCloseView);
        closeViewLayout.setOnClickListener(this);

        cropContainer = findViewById(R.id.cropIt);
        imageView = findViewById(R.id.ourImage);

        rootLayout = findViewById(R.id.rootRelative);
        rootLayout.setVisibility(View.INVISIBLE);

        animLayout = findViewById(R.id.llanim);

        ratio1x1Layout = findViewById(R.id.ll1_1);
        ratio1x1Layout.setOnClickListener(this);
        ratio3x4Layout = findViewById(R.id.ll3_4);
        ratio3x4Layout.setOnClickListener(this);
        ratio4x3Layout = findViewById(R.id.ll4_3);
        ratio4x3Layout.setOnClickListener(this);
        ratio9x16Layout = findViewById(R.id.ll9_16);
        ratio9x16Layout.setOnClickListener(this);

        ratio16x9Layout = findViewById(R.id.ll16_9);
        ratio16x9Layout.setOnClickListener(this);
        freeLayout = findViewById(R.id.llFree);
        freeLayout.setOnClickListener(this);
        progressBar = findViewById(R.id.progressBar);

        handCropIcon = findViewById(R.id.ivHandCrop);
        simpleIcon = findViewById(R.id.ivSimple);
        fitIcon = findViewById(R.id.ivFit);
        ratio1x1Icon = findViewById(R.id.iv1_1);
        ratio3x4Icon = findViewById(R.id.iv3_4);
        ratio4x3Icon = findViewById(R.id.iv4_3);
        ratio9x16Icon = findViewById(R.id.iv9_16);
        ratio16x9Icon = findViewById(R.id.iv16_9);
        freeIcon = findViewById(R.id.ivFree);

        handCropText = findViewById(R.id.tvHandCrop);
        simpleText = findViewById(R.id.tvSimple);
        fitText = findViewById(R.id.tvFit);
        ratio1x1Text = findViewById(R.id.tv1_1);
        ratio3x4Text = findViewById(R.id.tv3_4);
        ratio4x3Text = findViewById(R.id.tv4_3);
        ratio9x16Text = findViewById(R.id.tv9_16);
        ratio16x9Text = findViewById(R.id.tv16_9);
        freeText = findViewById(R.id.tvFree);

        handCropIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
        handCropText.setTextColor(getResources().getColor(R.color.colorAccent));

        applyFitMode();
    }

    /**
     * Reads the URI string from the "URI" extra and starts decoding it. Without the extra,
     * inputUri stays null, getPath throws and the catch ends the method before the task starts.
     */
    public void loadIntentImage() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("URI")) {
                inputUri = Uri.parse(bundle.getString("URI"));
            } else {
                Toast.makeText(this, "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
            }
            showSpinner();

            // Only inputUri's path part reaches LoadImageTask, which treats it as a file path.
            new LoadImageTask(inputUri.getPath(), maxSize).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resets every icon and label, including simpleIcon and fitIcon, to the normal text colour so
     * callers can then highlight one entry.
     */
    public final void resetRatioColors() {
        handCropIcon.setColorFilter(getResources().getColor(R.color.textcolor));
        simpleIcon.setColorFilter(getResources().getColor(R.color.textcolor));
        fitIcon.setColorFilter(getResources().getColor(R.color.textcolor));
        ratio1x1Icon.setColorFilter(getResources().getColor(R.color.textcolor));
        ratio3x4Icon.setColorFilter(getResources().getColor(R.color.textcolor));
        ratio4x3Icon.setColorFilter(getResources().getColor(R.color.textcolor));
        ratio9x16Icon.setColorFilter(getResources().getColor(R.color.textcolor));
        ratio16x9Icon.setColorFilter(getResources().getColor(R.color.textcolor));
        freeIcon.setColorFilter(getResources().getColor(R.color.textcolor));

        handCropText.setTextColor(getResources().getColor(R.color.textcolor));
        simpleText.setTextColor(getResources().getColor(R.color.textcolor));
        fitText.setTextColor(getResources().getColor(R.color.textcolor));
        ratio1x1Text.setTextColor(getResources().getColor(R.color.textcolor));
        ratio3x4Text.setTextColor(getResources().getColor(R.color.textcolor));
        ratio4x3Text.setTextColor(getResources().getColor(R.color.textcolor));
        ratio9x16Text.setTextColor(getResources().getColor(R.color.textcolor));
        ratio16x9Text.setTextColor(getResources().getColor(R.color.textcolor));
        freeText.setTextColor(getResources().getColor(R.color.textcolor));
    }

    /**
     * Creates an empty file in an Img folder under the app-private directory from getDir;
     * File.createTempFile puts a random part between the timestamped prefix and the .jpg suffix,
     * so two calls in the same second still differ. Returns null if the file can't be created.
     */
    public File createTempImageFile() {

        File imageFile = null;
        try {
            String timeStamp =
                    new SimpleDateFormat("yyyyMMdd_HHmmss",
                            Locale.US).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            String mPath = getDir("my_sub_dir", MODE_PRIVATE).getAbsolutePath();
            File myDir = new File(mPath + "/Img");

            if (!myDir.exists()) {
                myDir.mkdirs();
            }

            imageFile = File.createTempFile(imageFileName,
                    /* prefix */
                    ".jpg",
                    /* suffix */
                    myDir.getAbsoluteFile()
                    /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageFile;
    }

    public void hideSpinner() {

        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    spinner.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void setImage(final Bitmap newBitmap) {
        try {

            // scale the image so that it fits the screen
            currentBitmap = newBitmap;
            // A null bitmap means decoding failed: the spinner is hidden and the activity
            // finishes.
            if (currentBitmap == null) {
                hideSpinner();
                finish();
                return;
            }

            // Sizes are in pixels and are compared against screen pixels.
            imageWidth = currentBitmap.getWidth();
            imageHeight = currentBitmap.getHeight();
            DisplayMetrics metric = getResources().getDisplayMetrics();
            screenWidth = metric.widthPixels;
            screenHeight = metric.heightPixels;
            float density = getResources().getDisplayMetrics().density;
            int xMax = screenWidth - (int) density;
            // xMax leaves 1dp of width and yMax keeps 240dp of height free for the toolbars. For
            // example, a 1080x2340 screen at density 3 gives xMax 1077 and yMax 1620.
            int yMax = screenHeight - (int) (240 * density);

            // Small images grow by 10% per step, and by at least one pixel, while the next step
            // stays under the width limit less 20 and the height limit. Large ones shrink by 10%
            // per step until both sides fit. Apart from integer truncation the aspect ratio is
            // kept. With xMax 1077 and yMax 1620, a 500x400 image grows to 972x777 and a 2000x1500
            // image shrinks to 1062x795.
            if (imageWidth < xMax && imageHeight < yMax) {
                while (true) {
                    // A 1070x500 image enters this branch, but 1070 * 1.1 = 1177 already exceeds
                    // 1057, so the first pass scales it to its own size.
                    if (imageWidth * 1.1 < xMax - 20 && imageHeight * 1.1 < yMax) {
                        imageWidth = Math.max(imageWidth + 1, (int) (imageWidth * 1.1));
                        imageHeight = Math.max(imageHeight + 1, (int) (imageHeight * 1.1));
                        System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
                    } else {
                        currentBitmap = Bitmap.createScaledBitmap(currentBitmap, imageWidth, imageHeight, true);
                        System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
                        break;
                    }
                }
            } else {
                while (true) {
                    // Each step truncates, so shrinking stops at the first size where both sides
                    // are within the limits, not the largest such size.
                    if (imageWidth > xMax || imageHeight > yMax) {
                        imageWidth = (int) (imageWidth * 0.9);
                        imageHeight = (int) (imageHeight * 0.9);
                        System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);

                    } else {
                        currentBitmap = Bitmap.createScaledBitmap(currentBitmap, imageWidth, imageHeight, true);
                        System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
                        break;
                    }
                }
            }

            // The overlay is built only after currentBitmap has its final size, since
            // setupMaskView copies that size.
            hideSpinner();
            setupMaskView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the image off the main thread and hands it to setImage; maxSize is captured at
     * construction.
     */
    public class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        public final String path;
        public final int maxSize;

        public LoadImageTask(String from, int maxSize) {
            this.path = from;
            this.maxSize = maxSize;
        }

        @Override
        public void onPreExecute() {

            // Showing progress Spinner
            showSpinner();
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            Bitmap sampledBitmap = null;
            try {
                Context context = CutActivity.this;
                File file = new File(path);
                String path = file.getAbsolutePath();
                sampledBitmap = BitmapDecoder.decodeSampled(context, path);
                // Wider images are scaled to maxSize wide with the height kept in proportion;
                // multiplying before dividing keeps precision, e.g. maxSize 1080 and 4000x3000
                // give 1080 x (1080*3000/4000) = 1080x810. Any exception yields null, which
                // setImage treats as failure.
                if (sampledBitmap != null && sampledBitmap.getWidth() > maxSize) {
                    sampledBitmap = BitmapScaler.scale(sampledBitmap, maxSize, maxSize * sampledBitmap.getHeight() / sampledBitmap.getWidth());
                }
            } catch (Exception e) {
                e.printStackTrace();
                sampledBitmap = null;
            }
            return sampledBitmap;
        }

        @Override
        public void onPostExecute(final Bitmap loadedBitmap) {
            // onPostExecute already runs on the UI thread, so the posted block runs straight away.
            hideSpinner();
            try {
                CutActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // setImage keeps the screen-fitted copy, while the unscaled decoded
                            // bitmap is what gets written to the temp file, so the ratio crop view
                            // works on the larger image.
                            setImage(loadedBitmap);
                            File tempFile = createTempImageFile();
                            if (tempFile != null) {
                                try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                                    // PNG is lossless, so Bitmap.compress ignores the quality
                                    // value 70.
                                    loadedBitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
                                    fos.flush();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                croppedUri = Uri.fromFile(tempFile);
                                // Ratio crops read from this file URI. loadCallback's success path
                                // sets cropReady, so the ratio Done path does nothing until this
                                // load has finished.
                                LoadRequest loadRequest = cropImageView.load(croppedUri);
                                loadRequest.initialFrameRect(cropRect);
                                loadRequest.useThumbnail(true);
                                loadRequest.execute(loadCallback);

                            }

                            System.gc();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError error) {
                            Toast.makeText(CutActivity.this, "" + error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rotates by degrees; Bitmap.createBitmap moves the rotated bounds back to the origin, so a
     * quarter turn swaps width and height. Filtering is off.
     */
    public Bitmap rotateBitmap(Bitmap original, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original
                .getHeight(), matrix, false);
    }

    /**
     * Mirrors left to right; createBitmap shifts the mirrored pixels back into positive
     * coordinates, so the size is unchanged. Filtering is on.
     */
    public static Bitmap flipHorizontal(Bitmap original) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.preScale(-1, 1);
        return android.graphics.Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    /**
     * Turns clicks on or off for every editing control at once, Done included, so a second tap is
     * ignored while a task runs; both tasks turn them back on one second after starting
     * EraseActivity.
     */
    public final void setControlsClickable(boolean clickable) {
        rotateButton.setClickable(clickable);
        flipButton.setClickable(clickable);
        resetButton.setClickable(clickable);
        backButton.setClickable(clickable);
        handCropLayout.setClickable(clickable);
        freeLayout.setClickable(clickable);
        ratio1x1Layout.setClickable(clickable);
        ratio3x4Layout.setClickable(clickable);
        ratio4x3Layout.setClickable(clickable);
        ratio9x16Layout.setClickable(clickable);
        ratio16x9Layout.setClickable(clickable);
        doneButton.setClickable(clickable);
    }

    /**
     * Builds a screen-sized mask from the traced path and composites currentBitmap into it for the
     * on-screen preview. The 40-pixel blur feathers the path's edge, so kept pixels fade out
     * across the border instead of being cut sharply.
     */
    public void applyEraseMask(boolean cropInside) {

        Bitmap bmpMask = Bitmap.createBitmap(screenWidth, screenHeight, currentBitmap.getConfig());
        Canvas ca = new Canvas(bmpMask);
        Paint paint = new Paint();
        paint.setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
        paint.setAntiAlias(true);
        Path path = new Path();
        // The path begins at the first point and joins the overlay's points in order. The default
        // fill style closes it when it is drawn.
        for (int i = 0; i < CropOverlayView.points.size(); i++) {
            if (i == 0) path.moveTo(CropOverlayView.points.get(i).x, CropOverlayView.points.get(i).y);
            path.lineTo(CropOverlayView.points.get(i).x, CropOverlayView.points.get(i).y);
        }

        System.out.println("points" + CropOverlayView.points.size());
        ca.drawPath(path, paint);

        // SRC_IN keeps bitmap pixels only where the path was painted (the inside); SRC_OUT keeps
        // them only where the mask is still transparent (the outside). Because of the blur, alpha
        // near the edge is partial in both cases.
        if (cropInside) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }
        // Drawn at 0,0, so the overlay points must be in currentBitmap's pixel coordinates, which
        // setupMaskView gets by sizing the container to the bitmap.
        ca.drawBitmap(currentBitmap, 0, 0, paint);

        imageView.setImageBitmap(bmpMask);
    }

    /**
     * Disables the controls and shows the spinner before CaptureViewTask builds the cut-out in the
     * background.
     */
    public final void startViewCrop() {
        try {
            setControlsClickable(false);
            showSpinner();
            new CaptureViewTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the smallest rectangle holding every pixel with non-zero alpha and returns that
     * region; a bitmap with no such pixel gives null. It reads each pixel with getPixel, so cost
     * grows with width times height. For example, if only (3,5) and (10,7) are visible, the result
     * starts at (3,5) and is 8x3.
     */
    public Bitmap trimTransparent(Bitmap bmp) {

        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int smallX = imgWidth;
        int smallY = imgHeight;
        int largeX = -1, largeY = -1;

        for (int y = 0; y < imgHeight; y++) {
            for (int x = 0; x < imgWidth; x++) {
                int pixel = bmp.getPixel(x, y);
                // The shift runs before the mask, so the bits sign-extended by the arithmetic
                // shift are dropped and alpha is 0 to 255.
                int alpha = pixel >> 24 & 0xff;
                if (alpha > 0) {
                    if (x < smallX) {
                        smallX = x;
                    }
                    if (x > largeX) {
                        largeX = x;
                    }
                    if (y < smallY) {
                        smallY = y;
                    }
                    if (y > largeY) {
                        largeY = y;
                    }
                }
            }
        }
        // With nothing visible, largeX stays -1 and smallX stays imgWidth, so this test catches
        // the all-transparent case.
        if (largeX < smallX || largeY < smallY)
            return null;
        return Bitmap.createBitmap(bmp, smallX, smallY, (largeX - smallX) + 1, (largeY - smallY) + 1);

    }

    /**
     * Shows the spinner and trims sharedBitmap in TrimBoundsTask; the caller has already disabled
     * the controls.
     */
    public final void startTrimTask() {
        try {
            showSpinner();
            new TrimBoundsTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The ad size must be set before loadAd; the request also carries a test-device entry.
     */
    public final void loadBannerAd() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
        AdRequest adRequest = adRequestBuilder.build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner, e.g. 1080 pixels at
     * density 3 gives 360.
     */
    public final AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Only the view's width and height are used. The pixels come from currentBitmap and the
     * overlay's points, and, as in applyEraseMask, isCropInside picks the inside of the path
     * (SRC_IN) or the outside (SRC_OUT).
     */
    public final Bitmap captureView(View view) {
        // ARGB_8888 gives an alpha channel, so pixels the mode discards stay fully transparent and
        // trimTransparent can cut them away. Parts of currentBitmap beyond the view's size are
        // clipped.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
        paint.setAntiAlias(true);
        Path path = new Path();
        for (int i = 0; i < CropOverlayView.points.size(); i++) {
            if (i == 0) path.moveTo(CropOverlayView.points.get(i).x, CropOverlayView.points.get(i).y);
            path.lineTo(CropOverlayView.points.get(i).x, CropOverlayView.points.get(i).y);
        }
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(CropOverlayView.isCropInside() ? PorterDuff.Mode.SRC_IN : PorterDuff.Mode.SRC_OUT));
        canvas.drawBitmap(currentBitmap, 0, 0, paint);
        return bitmap;
    }

    /**
     * Runs the freehand cut in the background and opens EraseActivity with the result.
     */
    public class CaptureViewTask extends AsyncTask<Void, Integer, String> {

        @Override
        public String doInBackground(Void... params) {
            // captureView reads rootLayout's size, currentBitmap and the overlay points from this
            // background thread. The untrimmed bitmap is stored first and then replaced by the
            // trimmed one, which is null if the whole cut-out is transparent.
            Bitmap sourceBitmap = captureView(rootLayout);
            EraseActivity.sourceBitmap = sourceBitmap;
            EraseActivity.sourceBitmap = trimTransparent(sourceBitmap);
            return "You are at PostExecute";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * The result string is not used. EraseActivity is started with request code 1025 and
         * controls come back one second later; the preview is cleared and a fresh overlay built so
         * the screen is ready if the user returns.
         */
        @Override
        public void onPostExecute(String result) {
            try {
                startActivityForResult(new Intent(CutActivity.this, EraseActivity.class), 1025);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setControlsClickable(true);
                    }
                }, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            imageView.setImageBitmap(null);

            cropContainer.removeAllViews();
            setupMaskView();

            try {
                hideSpinner();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same steps as CaptureViewTask, but the source is the ratio crop in sharedBitmap instead of a
     * masked capture.
     */
    public class TrimBoundsTask extends AsyncTask<Void, Integer, String> {

        @Override
        public String doInBackground(Void... params) {
            // A fully opaque crop has every pixel visible, so trimming returns it at full size.
            Bitmap sourceBitmap = sharedBitmap;
            EraseActivity.sourceBitmap = sourceBitmap;
            EraseActivity.sourceBitmap = trimTransparent(sourceBitmap);
            return "You are at PostExecute";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Also rebuilds the freehand overlay even while a ratio mode is active, keeping it matched
         * to currentBitmap.
         */
        @Override
        public void onPostExecute(String result) {
            try {
                startActivityForResult(new Intent(CutActivity.this, EraseActivity.class), 1025);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setControlsClickable(true);
                    }
                }, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            imageView.setImageBitmap(null);

            cropContainer.removeAllViews();
            setupMaskView();

            try {
                hideSpinner();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Requests a fetch, honouring the 3600-second minimum interval, and activates it; the listener
     * reads the boolean result and discards it, so new values only affect getBoolean calls made
     * after activation.
     */
    public final void fetchRemoteConfig() {
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    task.getResult().booleanValue();
                }
            }
        });
    }

    /**
     * Asks the runtime to run pending finalizers and collect garbage; these are hints the VM may
     * ignore.
     */
    public final void collectGarbage() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }
}
