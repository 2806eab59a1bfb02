/*
 * Lets the user set a foreground photo over a background, chosen either from a grid of bundled
 * drawables or from the gallery, and then passes the framed result to EditActivity. onCreate sizes
 * the bottom sheet and, 100 ms later, binds the views and starts LoadImageTask on the file path in
 * the launching intent. The task's result goes through fitBitmap to the main image, which then
 * applies the first bundled background. Backgrounds from either source go through showBackground,
 * which resizes the photo layout to the fitted background. On Done, the photo layout as drawn is
 * written as a PNG to the cache directory and handed to EditActivity by file URI.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import unnamed.BackgroundAdapter;
import unnamed.BitmapDecoder;
import unnamed.BitmapScaler;
import unnamed.CacheFileNames;
import unnamed.DeviceUtil;
import unnamed.ImageTouchListener;
import unnamed.UriPathResolver;

public class BackgroundActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView mainImage;
    public RelativeLayout photoLayout;
    public ImageView doneButton;
    /**
     * Holds the foreground bitmap after fitBitmap has rescaled it to the screen.
     */
    public Bitmap currentBitmap;
    /**
     * Both fitBitmap and showBackground refresh these from the display metrics on every call.
     */
    public int screenWidth, screenHeight;
    /**
     * Working size shared by fitBitmap and showBackground; each one overwrites it, so after a
     * background is shown it holds the background's fitted size, not the photo's.
     */
    public int imageWidth, imageHeight;
    public ImageView backButton;
    /**
     * Nineteen bundled backgrounds; the grid adapter's item position indexes straight into this
     * array, and position 0 is applied as soon as the photo is fitted.
     */
    public int[] backgroundIds = {
            R.drawable.photo_bg_0001,
            R.drawable.photo_bg_0002,
            R.drawable.photo_bg_0003,
            R.drawable.photo_bg_0004,
            R.drawable.photo_bg_0005,
            R.drawable.photo_bg_0006,
            R.drawable.photo_bg_0007,
            R.drawable.photo_bg_0008,
            R.drawable.photo_bg_0009,
            R.drawable.photo_bg_0010,
            R.drawable.photo_bg_0011,
            R.drawable.photo_bg_0012,
            R.drawable.photo_bg_0013,
            R.drawable.photo_bg_0014,
            R.drawable.photo_bg_0015,
            R.drawable.photo_bg_0016,
            R.drawable.photo_bg_0017,
            R.drawable.photo_bg_0018,
            R.drawable.photo_bg_0019,
    };
    public ImageView gallerySelectIcon;
    public ImageView backgroundSelectIcon;
    public RecyclerView recyclerView;
    public BackgroundAdapter adapter;
    public View bottomSheet;
    public LinearLayout cardView;
    public boolean imageSelected;
    public ProgressBar progressBar;
    public LinearLayout mainLayout, galleryLayout;
    public FirebaseAnalytics analytics;
    public LinearLayout addBackgroundLayout;
    public LinearLayout backgroundLayout;
    /**
     * Set in loadInitialImage; gallery images wider than this are scaled down to it in
     * loadGalleryImage, so it stays zero until the initial load has begun.
     */
    public int maxImageSize;
    public int pickImageRequestCode = 101;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick under pickImageRequestCode is handled; cancelled picks and other
        // codes, such as the 1025 used for EditActivity, are ignored here.
        if (resultCode == RESULT_OK && requestCode == pickImageRequestCode) {
            try {
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    // A picked gallery image replaces the background; the foreground photo is left
                    // as it is.
                    loadGalleryImage(selectedImageUri);
                } else {
                    Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                // Requests a collection before leaving; the runtime treats this only as a hint.
                System.gc();
                onBackPressed();
                break;
            case R.id.ivDone:
                Bundle bundle = new Bundle();
                bundle.putString("cutout_bg_done_btn", "cutout_bg_done_click");
                this.analytics.logEvent("cutout_bg_done_bpe", bundle);
                try {
                    // The progress bar shows and Done is disabled so that a second tap can't start
                    // another save while this one runs.
                    progressBar.setVisibility(View.VISIBLE);
                    doneButton.setClickable(false);
                    // The drawing cache holds the layout's current rendering only while caching is
                    // on, so the snapshot is taken between enabling and disabling it; it has the
                    // size showBackground gave the photo layout.
                    photoLayout.invalidate();
                    photoLayout.setDrawingCacheEnabled(true);
                    Bitmap bmap = Bitmap.createBitmap(photoLayout
                            .getDrawingCache());
                    photoLayout.setDrawingCacheEnabled(false);
                    File file = new File(getCacheDir(), CacheFileNames.CACHE_FILE_NAME);
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value has no effect; the whole image is
                        // buffered in memory and then written to the file in one call.
                        bmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        byte[] bitmapdata = bos.toByteArray();
                        fos.write(bitmapdata);
                        fos.flush();
                    } catch (Exception e) {
                        // Without the file there is nothing to edit: the screen stays, Done
                        // works again.
                        Log.i("Photos to Collage", String.valueOf(e.getMessage()));
                        hideProgress();
                        doneButton.setClickable(true);
                        Toast.makeText(this, "Couldn't save photo, error", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    hideProgress();

                    Intent intent = new Intent(this, EditActivity.class);
                    // EditActivity gets the saved image as a file URI plus a marker extra from
                    // CacheFileNames.
                    intent.putExtra(CacheFileNames.EXTRA_KEY, CacheFileNames.EXTRA_VALUE);
                    intent.setData(Uri.fromFile(file));
                    startActivityForResult(intent,1025);

                    collectGarbage();
                    // Done becomes tappable again one second after the editor launches, so the
                    // screen is usable when the user comes back to it.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            doneButton.setClickable(true);
                            hideProgress();

                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.llAddbg:
                // Highlights the gallery tab briefly, then moves the highlight back to the
                // background tab after 500 ms while the picker opens.
                backgroundSelectIcon.setVisibility(View.INVISIBLE);
                gallerySelectIcon.setVisibility(View.VISIBLE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        gallerySelectIcon.setVisibility(View.INVISIBLE);
                        backgroundSelectIcon.setVisibility(View.VISIBLE);
                    }
                }, 500);
                pickImageFromGallery();
                break;
            case R.id.llBackground:
                backgroundSelectIcon.setVisibility(View.VISIBLE);
                gallerySelectIcon.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        this.analytics = FirebaseAnalytics.getInstance(this);
        // Example: on a 2000 px-high screen the sheet is 1000 px tall with a 400 px peek, and
        // initViews gives the card the remaining 1600 px.
        int deviceHeight = getResources().getDisplayMetrics().heightPixels;
        int peekHeight = deviceHeight / 5;
        int sheetHeight = deviceHeight / 2;

        this.bottomSheet = findViewById(R.id.bottom_sheet);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) this.bottomSheet
                .getLayoutParams();
        layoutParams.height = sheetHeight;
        bottomSheet.setLayoutParams(layoutParams);
        // The states are set in sequence and dragging is then turned off, so the user can't move
        // the sheet; showProgress and hideProgress switch its visibility instead.
        BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        sheetBehavior.setPeekHeight(peekHeight, true);
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetBehavior.setFitToContents(true);
        sheetBehavior.setHideable(true);
        sheetBehavior.setDraggable(false);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
        // Binding the views and starting the load wait 100 ms; until then every view field is
        // null, so nothing that touches them may run earlier.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                initViews();
                loadInitialImage();
            }
        }, 100);
    }

    public void initViews() {
        this.cardView = (LinearLayout)  findViewById(R.id.CardView);
        int deviceHeight = getResources().getDisplayMetrics().heightPixels;
        int height = deviceHeight / 5;
        CoordinatorLayout.LayoutParams parms = (CoordinatorLayout.LayoutParams) this.cardView.getLayoutParams();
        parms.height = (int) (deviceHeight - height);
        cardView.setLayoutParams(parms);

        this.progressBar = (ProgressBar) findViewById(R.id.progressBarr);
        this.photoLayout = (RelativeLayout) findViewById(R.id.rlPhoto);
        this.mainImage = (ImageView) findViewById(R.id.ivMainImage);
        mainImage.setOnTouchListener(new ImageTouchListener());
        this.backgroundSelectIcon = (ImageView) findViewById(R.id.ivBackgroundSelect);
        this.gallerySelectIcon = (ImageView) findViewById(R.id.ivGallerySelect);
        this.recyclerView = (RecyclerView) findViewById(R.id.rvSelect);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));

        addBackgroundLayout = (LinearLayout) findViewById(R.id.llAddbg);
        addBackgroundLayout.setOnClickListener(this);

        backgroundLayout = (LinearLayout) findViewById(R.id.llBackground);
        backgroundLayout.setOnClickListener(this);
        this.backgroundImage = (ImageView) findViewById(R.id.ivBackgroung);
        this.doneButton = (ImageView) findViewById(R.id.ivDone);
        doneButton.setOnClickListener(this);
        this.backButton = (ImageView) findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);
        // setupAdapter needs recyclerView bound above, so this call must stay after that line.
        setupAdapter();

        mainLayout = (LinearLayout) findViewById(R.id.llMainlayout);
        galleryLayout = (LinearLayout) findViewById(R.id.llGallerylayout);
    }

    public void loadInitialImage() {
        try {
            Intent intent = getIntent();
            // maxImageSize is set before the task starts so that loadGalleryImage can use it
            // later.
            maxImageSize = DeviceUtil.getMaxImageWidth(this);
            // The intent data must be a URI whose path is a readable file; a missing URI throws
            // here and the exception is only printed, leaving the screen without a photo.
            LoadImageTask loadImageTask = new LoadImageTask(intent.getData().getPath(), maxImageSize);
            showProgress();
            loadImageTask.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests finalization and garbage collection; the runtime may defer or ignore both.
     */
    public final void collectGarbage() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * ACTION_PICK with an image type lets the user choose from any gallery app; the result arrives
     * in onActivityResult under pickImageRequestCode.
     */
    public final void pickImageFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, pickImageRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread so that any thread can call it; it is the reverse of showProgress,
     * bringing back the bottom sheet as the spinner hides.
     */
    public void hideProgress() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    bottomSheet.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupAdapter() {
        // The adapter receives the same id array that applyBackground indexes, so grid positions
        // and array indices match.
        adapter = new BackgroundAdapter(backgroundIds, this);
        recyclerView.setAdapter(adapter);
        setupAdapterListener();
    }

    public final void setupAdapterListener() {
        try {
            adapter.setOnItemClickListener(new BackgroundAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    imageSelected = true;
                    applyBackground(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the bottom sheet while work is pending so no background can be chosen mid-load.
     */
    public void showProgress() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    bottomSheet.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageView backgroundImage;

    /**
     * Decodes the photo off the UI thread; slot 0 of the returned array is for display, with its
     * width capped at maxSize, and slot 1 is a second decode of the same file.
     */
    public class LoadImageTask extends AsyncTask<Void, Void, Bitmap[]> {
        public final String imagePath;
        public final int maxSize;

        public LoadImageTask(String imagePath, int maxSize) {
            this.imagePath = imagePath;
            this.maxSize = maxSize;
        }

        @Override
        public Bitmap[] doInBackground(Void... nothing) {
            // Both slots start null, and any decoding exception leaves them null; fitBitmap treats
            // a null slot 0 by closing the screen.
            Bitmap[] bitmaps = new Bitmap[2];
            try {
                Bitmap bitmap = BitmapDecoder.decodeSampled(BackgroundActivity.this, new int[]{1440, 1440}, new File(imagePath).getAbsolutePath());
                Bitmap originalSizeBitmap = BitmapDecoder.decodeSampled(BackgroundActivity.this, new int[]{1440, 1440}, new File(imagePath).getAbsolutePath());
                // Example: with maxSize 1080, a 1440 by 960 decode becomes 1080 by 720. The height
                // is multiplied before the division so integer math keeps the ratio. Narrower
                // images are kept as decoded.
                if (bitmap != null && bitmap.getWidth() > maxSize) {
                    bitmaps[0] = BitmapScaler.scale(bitmap, maxSize, maxSize * bitmap.getHeight() / bitmap.getWidth());
                } else {
                    bitmaps[0] = bitmap;
                }
                bitmaps[1] = originalSizeBitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmaps;
        }

        @Override
        public void onPreExecute() {
            showProgress();
        }

        @Override
        public void onPostExecute(Bitmap[] bitmaps) {
            hideProgress();
            showProgress();
            if (bitmaps != null) {
                // Only slot 0 is displayed.
                fitBitmap(bitmaps[0]);
            } else {
                Toast.makeText(BackgroundActivity.this, "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fits the photo into the screen area left after a 180 dp allowance for controls, scales it
     * once to the final size and shows it; a null bitmap means loading failed, so the activity
     * finishes.
     */
    public final void fitBitmap(Bitmap bitmap) {
        try {
            if (bitmap == null) {
                hideProgress();
                finish();
            } else {
                currentBitmap = bitmap;
                this.imageWidth = currentBitmap.getWidth();
                this.imageHeight = currentBitmap.getHeight();
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                this.screenWidth = displayMetrics.widthPixels;
                this.screenHeight = displayMetrics.heightPixels;
                float density = getResources().getDisplayMetrics().density;
                int tempScreenWidth = screenWidth - (int) density;
                // Example: a 1080 by 2220 screen at density 3 gives a 1077 by 1680 area.
                int tempScreenHeight = screenHeight - (int) (density * 180.0f);
                // Grow or shrink in 10% steps until the image just fits the available area
                if (imageWidth < tempScreenWidth && imageHeight < tempScreenHeight) {
                    // Each 10% step truncates both sides on its own, but grows each by at least
                    // one pixel, so the aspect ratio can drift slightly. Example on a 1080 px-wide
                    // screen at density 3: the target is 1077, and a 500 px width grows 550, 605,
                    // 665, 731, 804, 884, 972, stopping before a step would reach 1057.
                    while (imageWidth * 1.1d < tempScreenWidth - 20 && imageHeight * 1.1d < tempScreenHeight) {
                        imageWidth = Math.max(imageWidth + 1, (int) (imageWidth * 1.1d));
                        imageHeight = Math.max(imageHeight + 1, (int) (imageHeight * 1.1d));
                        System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
                    }
                } else {
                    // Shrinks in truncated 10% steps while either side is too large. For a 1077 by
                    // 1680 area, 1440 by 1080 becomes 1296 by 972, then 1166 by 874, then 1049 by
                    // 786, where it stops. An image with one side exactly at the limit comes here
                    // and is left unchanged.
                    while (imageWidth > tempScreenWidth || imageHeight > tempScreenHeight) {
                        imageWidth = (int) (imageWidth * 0.9d);
                        imageHeight = (int) (imageHeight * 0.9d);
                        System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
                    }
                }
                // Only one real resize happens, straight from the decoded bitmap to the final
                // size, so the stepping above does no image work.
                currentBitmap = Bitmap.createScaledBitmap(currentBitmap, imageWidth,imageHeight, true);
                hideProgress();
                mainImage.setImageBitmap(currentBitmap);
                // The first bundled background is applied right away, which also gives the photo
                // layout its size.
                applyBackground(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits a background into the screen area with a 10 dp side margin, then gives the photo layout
     * and the background view that size, which sets the frame Done later saves. A null bitmap
     * throws on the first line and is only printed, leaving the previous background.
     */
    public void showBackground(Bitmap bitmap) {
        try {
            this.imageWidth = bitmap.getWidth();
            this.imageHeight = bitmap.getHeight();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            this.screenWidth = displayMetrics.widthPixels;
            this.screenHeight = displayMetrics.heightPixels;
            int widthMargin = (int) (getResources().getDisplayMetrics().density * 10.0f);
            int tempScreenWidth = screenWidth - widthMargin;
            int tempScreenHeight = screenHeight - (int) (getResources().getDisplayMetrics().density * 180.0f);
            Bitmap scaledBitmap;
            // Grow or shrink in 10% steps until the background just fits the available area
            if (imageWidth < tempScreenWidth && imageHeight < tempScreenHeight) {
                // Grows in 10% steps of at least one pixel until the next step would reach the
                // width target less 20 px, or the height target. On a 1080 by 2220 screen at
                // density 3 the target is 1050 by 1680, and a 400 by 600 background grows through
                // 440 by 660 and 484 by 726 up to 939 by 1410, where 939 times 1.1 passes 1030.
                while (true) {
                    if (imageWidth * 1.1d >= tempScreenWidth - 20) {
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
                        break;
                    } else if (imageHeight * 1.1d >= tempScreenHeight) {
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
                        break;
                    } else {
                        imageWidth = Math.max(imageWidth + 1, (int) (imageWidth * 1.1d));
                        imageHeight = Math.max(imageHeight + 1, (int) (imageHeight * 1.1d));
                    }
                }
            } else {
                // Shrinks in truncated 10% steps while either side is too large; for the same 1050
                // by 1680 target, 1200 by 800 becomes 1080 by 720 and then 972 by 648.
                while (true) {
                    if (imageWidth > tempScreenWidth || imageHeight > tempScreenHeight) {
                        imageWidth = (int) (imageWidth * 0.9d);
                        imageHeight = (int) (imageHeight * 0.9d);
                    } else {
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
                        break;
                    }
                }
            }
            Bitmap fittedBitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
            backgroundImage.setImageBitmap(fittedBitmap);
            // The photo layout takes the fitted background's exact size, so the snapshot saved on
            // Done matches the background.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) photoLayout.getLayoutParams();
            layoutParams.height = scaledBitmap.getHeight();
            layoutParams.width = scaledBitmap.getWidth();
            photoLayout.setLayoutParams(layoutParams);

            // The background view gets the same size as the photo layout, so the two stay equal.
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
            layoutParams2.height = scaledBitmap.getHeight();
            layoutParams2.width = scaledBitmap.getWidth();
            backgroundImage.setLayoutParams(layoutParams2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the highlight back to the background tab if the gallery tab was showing, then decodes
     * the chosen drawable; a position outside the 19 ids throws and is only printed.
     */
    public final void applyBackground(int position) {
        try {
            if (backgroundSelectIcon.getVisibility() == View.INVISIBLE) {
                backgroundSelectIcon.setVisibility(View.VISIBLE);
                gallerySelectIcon.setVisibility(View.INVISIBLE);
            }
            int backgroundId = backgroundIds[position];
            Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundId);
            showBackground(backgroundBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns a gallery image into the background: it resolves the URI to a file path, decodes the
     * file and hands the result to showBackground. If decoding returns null, showBackground throws
     * on it and the error is only printed.
     */
    public final void loadGalleryImage(Uri photoUri) {
        try {
            String filePath = UriPathResolver.resolve(this, photoUri);
            Bitmap bitmap;
            bitmap = BitmapDecoder.decodeSampled(this, new int[]{1440, 1440}, new File(filePath).getAbsolutePath());
            // Same width cap and ratio rule as LoadImageTask, using the maxImageSize that
            // loadInitialImage stored.
            if (bitmap != null && bitmap.getWidth() > maxImageSize) {
                bitmap = BitmapScaler.scale(bitmap, maxImageSize, maxImageSize * bitmap.getHeight() / bitmap.getWidth());
            }
            showBackground(bitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
