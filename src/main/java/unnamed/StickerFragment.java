/*
 * Lets the user place sticker images over a photo passed in the fragment's arguments, then returns
 * the composed picture to the host activity. On view creation it binds views, registers itself as
 * the activity's back handler and touch listener, and after a 10 ms delay writes the argument
 * bitmap to a private file, compresses it, trims transparent borders, scales it to the screen and
 * sizes photoLayout to match. The sticker list is filled from EditActivity.liveStickerData, either
 * on the list's first layout or after a Remote Config fetch started from the retry row; a fetch
 * whose JSON differs from the stored copy clears the cached download folders. Picking a sticker
 * decodes it from a private folder and adds a StickerView to photoLayout, and touches forwarded by
 * the activity select or deselect stickers. Done captures photoLayout's drawing cache and hands it
 * to the BitmapSaveListener, while back and discard go through a confirmation dialog once the list
 * has loaded.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.alberio.editor.bikephotoframe.bikephotoeditor.R;
import com.alberio.editor.bikephotoframe.bikephotoeditor.activity.EditActivity;

import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StickerFragment extends Fragment implements View.OnClickListener, EditActivity.BackPressHandler, StickerAdapter.StickerAdapterListener {
    /**
     * Set in onCreateView to the fragment whose view was created most recently; nothing in this
     * class clears it, so getInstance keeps returning that fragment.
     */
    public static StickerFragment instance;
    public TextView doneButton;
    public ImageView backButton;
    public RecyclerView stickerList;
    public RelativeLayout photoLayout;
    public StickerSource stickerSource;
    /**
     * The photo after scaleAndShowBitmap has scaled it; updateLayoutSize takes the layout sizes
     * from it, while mainImage shows a border-trimmed copy.
     */
    public Bitmap imageBitmap;
    public ImageView mainImage;


    /**
     * All three are read from DisplayMetrics in scaleAndShowBitmap and are zero before it runs.
     * screenWidth and screenHeight bound sticker decoding, and containerWidth is the width of the
     * band tested on ACTION_UP.
     */
    public int screenWidth, screenHeight, containerWidth;
    public int imageHeight, imageWidth;
    /**
     * True when the last ACTION_DOWN hit a sticker's handle or body; ACTION_UP reads it to decide
     * whether focus is cleared.
     */
    public boolean touchedSticker;
    public ProgressBar progressBar;
    public Point touchPoint;
    public StickerAdapter stickerAdapter;
    public BitmapCallback closeListener;
    public FirebaseRemoteConfig remoteAdConfig;
    public BitmapSaveListener editorListener;
    public Bitmap savedBitmap;
    public LinearLayout retryLayout;
    /**
     * tapPending and lastTapTime track taps on a sticker body; handleTouch applies a 300 ms window
     * to them.
     */
    public boolean tapPending = false;
    public long lastTapTime;
    /**
     * Never set back to false here, so once setupAdapterListeners or onStickerSelected sets it,
     * back always asks for confirmation.
     */
    public boolean hasChanges = false;

    public static StickerFragment getInstance() {
        return instance;
    }

    /**
     * Both listener fields are filled here, before any view callback that uses them can run.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity must implement BitmapSaveListener, and it is also cast to BitmapCallback
        // without a check. If it lacks BitmapCallback, the cast throws ClassCastException.
        if (activity instanceof BitmapSaveListener) {
            editorListener = (BitmapSaveListener) activity;
            closeListener = (BitmapCallback) activity;
        } else {
            throw new UnsupportedOperationException("Parent activity should implement MyFragment.EventListener");
        }
    }

    /**
     * Registers a one-shot layout listener on stickerList. On the first layout pass it removes
     * itself, then either builds the adapter from EditActivity.liveStickerData or shows the retry
     * row. The try block covers only the registration, not the later callback.
     */
    public final void setupLayoutListener() {
        try {
            stickerList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @SuppressWarnings("deprecation")
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from API 16; older releases only have
                    // the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        stickerList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        stickerList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // The flag is compared as the string "true"; any other value shows the retry
                    // row.
                    if (EditActivity.livePublicData.equals("true")) {
                        // A missing or empty sticker list is treated as a failure, the same as a
                        // disabled flag.
                        if (EditActivity.liveStickerData.getStickers() == null || EditActivity.liveStickerData.getStickers().size() <= 0) {
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                            retryLayout.setVisibility(View.VISIBLE);
                            stickerList.setVisibility(View.GONE);
                            return;
                        }
                        // Without an attached activity no adapter is built, since the adapter
                        // needs the activity as its context.
                        if (getActivity() == null) {
                            return;
                        }
                        stickerAdapter = new StickerAdapter(getActivity(), EditActivity.liveStickerData.getStickers());
                        stickerList.setAdapter(stickerAdapter);
                        setupAdapterListeners();

                    } else {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        retryLayout.setVisibility(View.VISIBLE);
                        stickerList.setVisibility(View.GONE);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Fetches and activates Remote Config values. The completion listener is bound to the
     * activity, so it is removed when the activity stops.
     */
    public final void fetchRemoteConfig() {
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(getActivity(), configResult -> {
            handleConfigResult(configResult);
        });
    }

    /**
     * On success, the live_public_data value is stored in EditActivity.livePublicData. When that
     * value is "true", live_json_data is parsed with Gson into liveStickerData, compared with the
     * copy kept in jsonDatabase, and the sticker list is rebuilt. A failed fetch only prints its
     * exception and leaves the views as they were.
     */
    private void handleConfigResult(Task<Boolean> result) {
        if (result.isSuccessful()) {
            EditActivity.livePublicData = (FirebaseRemoteConfig.getInstance().getString("live_public_data"));
            final String remoteJson = FirebaseRemoteConfig.getInstance().getString("live_json_data");

            if (EditActivity.livePublicData.equals("true")) {
                EditActivity.liveStickerData = new Gson().fromJson(remoteJson, StickerData.class);

                // An empty table is seeded with the fetched JSON before row 1 is read, so there is
                // a stored copy to compare against.
                if (EditActivity.jsonDatabase.getCount() == 0) {
                    EditActivity.jsonDatabase.insertJson(remoteJson);
                }
                // The stored copy is read from row 1's jsonData column, and the cursor is closed
                // before the comparison.
                final Cursor cursor = EditActivity.jsonDatabase.getRow(1);
                cursor.moveToFirst();
                String storedJson = cursor.getString(cursor.getColumnIndex("jsonData"));
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                // The remote data changed, so the cached downloads are cleared
                if (!remoteJson.equals(storedJson)) {
                    EditActivity.deleteDirectory(getStickerDir("firestickerDir"));
                    EditActivity.deleteDirectory(getStickerDir("firethumbDir"));
                    EditActivity.deleteDirectory(getStickerDir("fireBackgroundDir"));
                    EditActivity.deleteDirectory(getStickerDir("backgroundThumbDir"));
                    EditActivity.deleteDirectory(getStickerDir("fireTextStickerDir"));
                    EditActivity.deleteDirectory(getStickerDir("textStickerThumbDir"));
                    EditActivity.deleteDirectory(getStickerDir("fireEffectDir"));
                    EditActivity.deleteDirectory(getStickerDir("effectThumbDir"));
                    EditActivity.deleteDirectory(getStickerDir("fireFontDir"));
                    EditActivity.deleteDirectory(getStickerDir("fontThumbDir"));
                    // The table is emptied and refilled so the new JSON becomes the stored copy
                    // for the next fetch.
                    EditActivity.jsonDatabase.deleteAll();
                    EditActivity.jsonDatabase.insertJson(remoteJson);
                }

                if (EditActivity.liveStickerData.getStickers() == null || EditActivity.liveStickerData.getStickers().size() <= 0) {
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    retryLayout.setVisibility(View.VISIBLE);
                    stickerList.setVisibility(View.GONE);
                    return;
                }
                // Unlike the layout-listener path, a success here also hides the retry row and
                // shows the list again.
                retryLayout.setVisibility(View.GONE);
                stickerList.setVisibility(View.VISIBLE);
                if (getActivity() == null) {
                    return;
                }
                stickerAdapter = new StickerAdapter(getActivity(), EditActivity.liveStickerData.getStickers());
                stickerList.setAdapter(stickerAdapter);
                setupAdapterListeners();

            } else {
                retryLayout.setVisibility(View.VISIBLE);
                stickerList.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        } else {
            result.getException().printStackTrace();
        }
    }

    /**
     * Marks the fragment as changed and wires the new adapter: item clicks go to loadStickerImage,
     * and StickerAdapterListener callbacks such as onStickerSelected go to this fragment. It must
     * run after stickerAdapter is assigned, as both callers do.
     */
    public final void setupAdapterListeners() {
        hasChanges = true;
        this.stickerAdapter.setStickerAdapterListener(this);
        this.stickerAdapter.setOnStickerClickListener((view, fileName, item) -> {
            loadStickerImage(view, fileName, item);
        });

        try {
            this.stickerSource.setCallback(new StickerSource.StickerSourceCallback() {

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stickers are read from firestickerDir/<name>/<name>, so for "a.png" the file is
     * firestickerDir/a.png/a.png, decoded within screenWidth by screenHeight. A missing folder
     * only shows a toast, and this path has no try block.
     */
    private void loadStickerImage(View view, String fileName, EffectItem item) {
        File dir = getStickerDir("firestickerDir");
        File dirRef = new File(dir + "/" + fileName);
        if (dirRef.exists()) {
            String finalPath = dirRef.getAbsolutePath() + "/" + fileName;
            Bitmap bitmap = BitmapDecoder.decodeSampled(getActivity(), new int[]{screenWidth, screenHeight}, finalPath);
            addStickerView(bitmap, item);
        } else {
            Toast.makeText(getActivity(), "Image is not load yet", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Scales the photo to fit the display width less 1 dp and the height less 180 dp. It shows a
     * border-trimmed copy and sizes the layouts from the untrimmed scaled bitmap. A null bitmap
     * hides progress and closes the activity.
     */
    public final void scaleAndShowBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                imageBitmap = bitmap;
                imageWidth = imageBitmap.getWidth();
                imageHeight = imageBitmap.getHeight();


                DisplayMetrics m = getResources().getDisplayMetrics();
                screenWidth = m.widthPixels;
                containerWidth = m.widthPixels;
                screenHeight = m.heightPixels;


                final float density = getResources().getDisplayMetrics().density;
                final int deviceWidth = screenWidth - (int) (1 * density);
                // Example at density 1 on a 1080x1920 display: deviceWidth is 1079 and
                // deviceHeight is 1740.
                final int deviceHeight = screenHeight - (int) (180 * density);

                // Only a photo strictly smaller on both sides is grown. Otherwise the else branch
                // shrinks it, and leaves it as is when one side already equals its limit and the
                // other fits.
                if (imageWidth < deviceWidth && imageHeight < deviceHeight) {
                    // Both sides grow by 10% each step, truncated to int but by at least one pixel,
                    // so the aspect ratio is kept only roughly. The loop stops before the next step
                    // would take the width to deviceWidth - 20 or the height to deviceHeight.
                    while (imageWidth * 1.1 < deviceWidth - 20 && imageHeight * 1.1 < deviceHeight) {
                        // With the limits above, 500x400 grows to 550x440, 605x484, 665x532,
                        // 731x585, 804x643, 884x707 and 972x777, then stops because 972 × 1.1 =
                        // 1069.2 is not below 1059. Math.max matters for small sides: 5 × 1.1
                        // truncates to 5, so 6 is used.
                        imageWidth = Math.max(imageWidth + 1, (int) (imageWidth * 1.1));
                        imageHeight = Math.max(imageHeight + 1, (int) (imageHeight * 1.1));
                        System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
                    }
                } else {
                    // Both sides shrink by 10% with truncation on each pass: 2000x1500 becomes
                    // 1800x1350, 1620x1215, 1458x1093, 1312x983, 1180x884 and then 1062x795, which
                    // fits within 1079x1740.
                    while (imageWidth > deviceWidth || imageHeight > deviceHeight) {
                        imageWidth = (int) ((double) imageWidth * 0.9);
                        imageHeight = (int) ((double) imageHeight * 0.9);
                        System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
                    }
                }
                // imageWidth and imageHeight now hold the target size; passing true enables
                // filtering while resampling.
                imageBitmap = Bitmap.createScaledBitmap(imageBitmap, imageWidth,
                        imageHeight, true);
                hideProgress();
                // mainImage gets the trimmed copy, but imageBitmap and savedBitmap keep the
                // untrimmed scaled bitmap, which updateLayoutSize uses.
                mainImage.setImageBitmap(trimTransparentBorders(imageBitmap));
                savedBitmap = imageBitmap;
                updateLayoutSize();
            } else {
                hideProgress();
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets photoLayout and mainImage to imageBitmap's pixel size on the UI thread; the casts
     * require photoLayout's parent to be a FrameLayout and mainImage's parent a RelativeLayout. It
     * must run after imageBitmap and savedBitmap are set.
     */
    public final void updateLayoutSize() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) photoLayout.getLayoutParams();
                    params.height = imageBitmap.getHeight();
                    params.width = imageBitmap.getWidth();
                    photoLayout.setLayoutParams(params);

                    RelativeLayout.LayoutParams imageLP = (RelativeLayout.LayoutParams) mainImage.getLayoutParams();
                    imageLP.height = imageBitmap.getHeight();
                    imageLP.width = imageBitmap.getWidth();
                    mainImage.setLayoutParams(imageLP);
                    String resolution = "!Height ::" + savedBitmap.getHeight() + "   !Width ::" + savedBitmap.getWidth();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the smallest sub-bitmap that holds every pixel whose ARGB value is not 0
     * (Color.TRANSPARENT), so a pixel with zero alpha but nonzero colour bits counts as content.
     * Each scan is limited by the edges already found. A fully transparent bitmap keeps all four
     * defaults and comes back at full size.
     */
    public final Bitmap trimTransparentBorders(Bitmap bitmap) {
        int left = 0;
        int top = 0;
        int right = bitmap.getWidth();
        int bottom = bitmap.getHeight();

        // The whole bitmap is copied row by row into one array of width*height entries, so pixel
        // (x, y) is at x + y*width.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Find the trim area
        findLeft:
        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                if (pixels[i + j * bitmap.getWidth()] != Color.TRANSPARENT) {
                    left = i;
                    break findLeft;
                }
            }
        }

        findTop:
        for (int i = 0; i < bitmap.getHeight(); i++) {
            // Only columns from left onward are scanned, because the columns before left are all
            // transparent.
            for (int j = left; j < bitmap.getWidth(); j++) {
                if (pixels[i * bitmap.getWidth() + j] != Color.TRANSPARENT) {
                    top = i;
                    break findTop;
                }
            }
        }

        findRight:
        for (int i = (int) (bitmap.getWidth() - 0.5); i >= left; i--) {
            for (int j = (int) (bitmap.getHeight() - 0.5); j >= top; j--) {
                if (pixels[j * bitmap.getWidth() + i] != Color.TRANSPARENT) {
                    // right and bottom are exclusive, so a last content column of 79 gives right =
                    // 80 and a crop width of right - left.
                    right = i + 1;
                    break findRight;
                }
            }
        }

        findBottom:
        for (int i = (int) (bitmap.getHeight() - 0.5); i >= top; i--) {
            for (int j = (int) (bitmap.getWidth() - 0.5); j >= left; j--) {
                if (pixels[i * bitmap.getWidth() + j] != Color.TRANSPARENT) {
                    bottom = i + 1;
                    break findBottom;
                }
            }
        }
        // Crop the image
        bitmap = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
        return bitmap;
    }

    /**
     * Clears focusable on every StickerView child of photoLayout. Focusable marks the selected
     * sticker: handleTouch answers handle hits only on a focusable sticker, and a body hit calls
     * this before making that one sticker focusable.
     */
    public final void disableStickerFocus() {
        try {
            for (int i = 0; i < photoLayout.getChildCount(); i++) {
                try {
                    if (photoLayout.getChildAt(i) instanceof StickerView) {
                        photoLayout.getChildAt(i).setFocusable(false);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Must run before loadImageFromArgs' delayed task and before any touch arrives, because both
     * use the views bound here. It also registers the one-shot layout listener and forwards the
     * activity's touch events to handleTouch; that cast requires the host to be an EditActivity.
     */
    public void bindViews(View view) {
        progressBar = view.findViewById(R.id.progressBarr);
        retryLayout = view.findViewById(R.id.llRetry);
        final ImageView i = view.findViewById(R.id.ivOldImage);
        final ImageView ii = view.findViewById(R.id.ivOldImg);


        photoLayout = view.findViewById(R.id.rlPhoto);
        photoLayout.setOnClickListener(this);

        mainImage = view.findViewById(R.id.ivMainImage);
        stickerList = view.findViewById(R.id.rvSelect);
        stickerList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));


        doneButton = view.findViewById(R.id.tvDone);
        doneButton.setOnClickListener(this);
        backButton = view.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);

        setupLayoutListener();

        ((EditActivity) getActivity()).addTouchListener(new EditActivity.TouchEventListener() {
            @Override
            public void handleTouch(MotionEvent motionEvent) {
                StickerFragment.this.handleTouch(motionEvent);
            }
        });

        initTouchPoint();
        // Tapping the retry row refetches Remote Config only when isNetworkAvailable reports a
        // connection.
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable(getActivity())) {
                    fetchRemoteConfig();
                } else {
                    Toast.makeText(getActivity(), "no internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * True only when there is an active network that reports itself connected; no active network
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Posted through runOnUiThread, so it may be called off the UI thread; without an attached
     * activity, the resulting exception is printed.
     */
    public void showProgress() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs 10 ms later on a Handler bound to the calling thread's looper, which is the main thread
     * when called from onViewCreated. The "URI" argument is read as a Bitmap; a null one shows a
     * toast and closes the activity.
     */
    public void loadImageFromArgs() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = getArguments().getParcelable("URI");
                    showProgress();
                    if (bitmap != null) {
                        try {
                            // The bitmap is written as PNG into the file from createTempImageFile,
                            // whose name ends in .jpg, and ImageCompressor then reads that file
                            // back with 1920 and quality 100 set.
                            File image = createTempImageFile();
                            if (image != null) {
                                try {
                                    try (FileOutputStream outputStream = new FileOutputStream(image)) {
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                        outputStream.flush();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    ImageCompressor compressor = new ImageCompressor(getActivity());
                                    compressor.setMaxSize(1920);
                                    compressor.setSourceFile(image);
                                    compressor.setQuality(100);
                                    Bitmap compressedImage = compressor.compress();
                                    mainImage.setImageBitmap(compressedImage);
                                    // This trimmed bitmap is trimmed again and scaled inside
                                    // scaleAndShowBitmap, which also replaces what mainImage
                                    // shows.
                                    Bitmap trimmedBmp = trimTransparentBorders(((BitmapDrawable) mainImage.getDrawable()).getBitmap());
                                    scaleAndShowBitmap(trimmedBmp);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Progress is hidden even when no file could be created, in which case
                            // no photo is shown.
                            hideProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10);
    }

    @Override
    public void handleBack() {
        if (hasChanges){
            showDiscardDialog();
        } else {
            System.gc();
            getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            closeListener.showOverlay();
        }

    }


    /**
     * Shows a non-cancelable, untitled dialog built from R.layout.customdialog on a transparent
     * window. Cancel only dismisses it. Discard either calls showInterstitialThen or pops the back
     * stack, chosen by the Remote Config boolean sticker_discard_tm_inter, and calls showOverlay
     * in both cases.
     */
    public void showDiscardDialog() {
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.customdialog);
        final TextView cancel = (TextView) dialog.findViewById(R.id.tvCancel);
        final TextView discard = (TextView) dialog.findViewById(R.id.tvDiscard);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    if (remoteAdConfig.getBoolean("sticker_discard_tm_inter")) {
                        AdsApplication.getInstance().showInterstitialThen(getActivity(), "Sticker");
                    } else {
                        getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    closeListener.showOverlay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // If showing the dialog throws, the exception is swallowed and the dialog dismissed.
            dialog.show();
        } catch (Exception e) {
            dialog.dismiss();
        }
    }


    /**
     * The order matters: remoteAdConfig must be set before the done button or the discard dialog
     * reads it, and bindViews must run before loadImageFromArgs schedules work that uses the
     * views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((EditActivity) getActivity()).setBackHandler(this);
        remoteAdConfig = FirebaseRemoteConfig.getInstance();
        AdsApplication.getInstance().onResume(getActivity());
        bindViews(view);
        loadImageFromArgs();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                if (hasChanges){
                    showDiscardDialog();
                } else {
                    System.gc();
                    getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    closeListener.showOverlay();
                }
                return;
            // Focus is cleared first so the capture is taken with no sticker selected; the drawing
            // cache then holds photoLayout as drawn, at the untrimmed scaled photo's size.
            case R.id.tvDone:
                try {
                    disableStickerFocus();
                    photoLayout.setDrawingCacheEnabled(true);
                    photoLayout.buildDrawingCache();
                    final Bitmap drawingCache = photoLayout.getDrawingCache();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    drawingCache.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (drawingCache != null) {
                                // The capture, passed through BitmapScaler at its own width and
                                // height, goes to editorListener before the fragment leaves. The
                                // Remote Config boolean sticker_done_tm_inter chooses between
                                // showInterstitialThen and clearing the back stack.
                                editorListener.onBitmapEdited(BitmapScaler.scale(drawingCache, drawingCache.getWidth(), drawingCache.getHeight()));
                                if (remoteAdConfig.getBoolean("sticker_done_tm_inter")) {
                                    AdsApplication.getInstance().showInterstitialThen(getActivity(), "Sticker");
                                } else {
                                    getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }
                            }
                        }
                    });
                    // On the UI thread, runOnUiThread runs the task at once, so forceGc runs after
                    // the capture has been handed over.
                    forceGc();

                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void onStickerSelected(String assetPath, EffectItem item) {
        hasChanges = true;
        try {
            File dir = getStickerDir("firestickerDir");
            File dirRef = new File(dir + "/" + assetPath);
            if (dirRef.exists()) {
                String finalPath = dirRef.getAbsolutePath() + "/" + assetPath;
                Bitmap bitmap = BitmapDecoder.decodeSampled(getActivity(), new int[]{screenWidth, screenHeight}, finalPath);
                addStickerView(bitmap, item);
            } else {
                Toast.makeText(getActivity(), "Image is not load yet", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every added sticker's item is recorded in EditActivity.addedStickers. The sticker view
     * is laid out to fill photoLayout.
     */
    public final void addStickerView(Bitmap bitmap, EffectItem item) {
        try {
            // The item is recorded before the view is built, so it stays in the list even if a
            // later step throws.
            EditActivity.addedStickers.add(item);
            StickerView stickerView = new StickerView(getActivity(), false, item);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The view fills photoLayout, and both rules align it with the view whose ID is
            // R.id.image.
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
            lp.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
            photoLayout.addView(stickerView, lp);
            stickerView.setBitmap(bitmap, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an empty file named JPEG_<yyyyMMdd_HHmmss>_<digits>.jpg in an Img folder of the
     * private my_sub_dir directory. createTempFile adds the digits, so two calls in the same
     * second do not collide. Returns null if creation fails.
     */
    public File createTempImageFile() {
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
        String storageDir = getActivity().getDir("my_sub_dir", Context.MODE_PRIVATE).getAbsolutePath();
        File dir = new File(storageDir + "/Img");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", dir.getAbsoluteFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * On ACTION_DOWN, subtracts the ViewPositionUtils offsets of photoLayout from the touch to get
     * its position inside photoLayout, then finds the sticker hit. On ACTION_UP, clears all focus
     * unless the down hit a sticker or the up lies in the sticker list's band.
     */
    public void handleTouch(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touchedSticker = false;
            int x = (int) motionEvent.getX() - ViewPositionUtils.getOffsetX(photoLayout);
            int y = (int) motionEvent.getY() - ViewPositionUtils.getOffsetY(photoLayout);
            int childCount = photoLayout.getChildCount();
            // Children are tested from last to first, so the sticker drawn on top gets the touch
            // first. A hit on the delete, flip, edit or scale area or on a body stops the search,
            // so stickers underneath are not tested.
            for (int i = childCount - 1; i >= 0; i--) {
                try {
                    if (photoLayout.getChildAt(i) instanceof StickerView) {
                        StickerView stickerView = (StickerView) photoLayout.getChildAt(i);
                        // Handle areas count only on the focusable, selected sticker; on other
                        // stickers only the body test applies.
                        if (stickerView.isInDeleteArea(x, y) && stickerView.isFocusable()) {
                            touchedSticker = true;
                            break;
                        } else if (stickerView.isInFlipArea(x, y) && stickerView.isFocusable()) {
                            touchedSticker = true;
                            break;
                        } else if (stickerView.isInEditArea(x, y) && stickerView.isFocusable()) {
                            touchedSticker = true;
                            // An edit-area hit is the only handle case that changes the sticker
                            // here, through setEdit(true).
                            stickerView.setEdit(true);
                            break;
                        } else if (stickerView.isInScaleArea(x, y) && stickerView.isFocusable()) {
                            touchedSticker = true;
                            break;
                        } else if (stickerView.getContentRect().contains((float) x, (float) y)) {
                            touchedSticker = true;
                            // Tapping an unselected sticker deselects all others, selects this one
                            // and moves it to the top of the drawing order.
                            if (!stickerView.isFocusable()) {
                                disableStickerFocus();
                                stickerView.setFocusable(true);
                                stickerView.bringToFront();
                            }

                            // lastTapTime restarts only when no tap is pending or more than 300 ms
                            // have passed. With taps at 0 ms and 200 ms it stays 0, and a tap at
                            // 400 ms sets it to 400. tapPending is not cleared in this class.
                            if (!tapPending ||
                                    System.currentTimeMillis() - lastTapTime > 300) {
                                tapPending = true;
                                lastTapTime = System.currentTimeMillis();
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }

        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // The band spans x from 0 to containerWidth and y over stickerList's top and height;
            // the event's raw coordinates are tested against it, not the photoLayout ones.
            Rect rect = new Rect(0, stickerList.getTop(), containerWidth, stickerList.getTop() + stickerList.getHeight());
            if (!(touchedSticker || rect.contains((int) motionEvent.getX(), (int) motionEvent.getY()))) {
                disableStickerFocus();
            }
        }
    }

    /**
     * Clears the whole back stack, like back without changes, but without calling showOverlay.
     */
    public void dismissSticker() {
        getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Requests finalization and garbage collection; the runtime may ignore both.
     */
    public final void forceGc() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    public void initTouchPoint() {
        this.touchPoint = new Point();
    }

    /**
     * Returns the app-private directory with this name, creating it if missing; it requires an
     * attached activity.
     */
    public File getStickerDir(String dirName) {
        return getActivity().getDir(dirName,
                Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // instance is set here, before onViewCreated runs.
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);
        instance = this;
        return view;
    }

    /**
     * Counterpart of showProgress, also posted to the UI thread.
     */
    public void hideProgress() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
