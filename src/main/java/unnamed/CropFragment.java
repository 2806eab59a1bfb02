/*
 * Crops a bitmap handed in through the fragment arguments, either by a hand-drawn outline
 * (cropMode 0) or by a CropImageView frame with a fixed or free aspect ratio (cropMode 1). Shortly
 * after the view is created, the bitmap is written to a private file and loaded into the
 * CropImageView, while a copy scaled to the screen gets a CropOverlayView on top for hand drawing.
 * On Done, hand mode masks the scaled copy with the path through CropOverlayView.points in
 * LoadPreviewTask, and ratio mode passes the library's crop through the static croppedBitmap into
 * SaveCropTask. Each task trims transparent borders, hands the result to the host's
 * BitmapSaveListener and pops the whole back stack. The modified flag decides whether leaving asks
 * for confirmation first.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.LoadRequest;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.alberio.editor.bikephotoframe.bikephotoeditor.R;
import com.alberio.editor.bikephotoframe.bikephotoeditor.activity.EditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the click listener for every tool view that bindViews wires up, and as EditActivity's
 * BackPressHandler, so system back presses reach handleBack once onViewCreated registers it.
 */
public class CropFragment extends Fragment implements View.OnClickListener, EditActivity.BackPressHandler
{

    public ImageView resetButton, rotateButton, flipButton, doneButton, backButton, fitIcon, handCropIcon, simpleIcon, square1Icon, ratio34Icon, ratio43Icon, ratio916Icon, ratio169Icon, freeIcon;
    public RelativeLayout introLayout, simpleCropLayout, rootLayout, resetLayout, flipLayout, cropModeLayout;
    public LinearLayout handCropLayout, animLayout, ratio43Layout, ratio34Layout, ratio916Layout, ratio169Layout, squareRatioLayout, freeLayout;
    public ProgressBar loadingBar, saveProgressBar;
    public TextView handCropText, simpleText, fitText, square1Text, ratio34Text, ratio43Text, ratio916Text, ratio169Text, freeText;
    public CropImageView cropView;
    /**
     * The argument bitmap at its own size; scaling, rotating and flipping work on imageBitmap
     * instead, and nothing in this class changes this field after loading.
     */
    public Bitmap sourceBitmap;
    /**
     * Size of the scaled copy as computed by the loops in scaleImageToScreen; rotate and flip do
     * not update it.
     */
    public int mImageWidth, mImageHeight;
    public RelativeLayout cropContainer;
    public CropOverlayView cropOverlay;
    public ImageView imageView;
    /**
     * The scaled copy used for hand cropping: rotate and flip replace it, setupCropArea sizes
     * cropContainer to it, and the mask methods draw it at (0,0).
     */
    public Bitmap imageBitmap;
    /**
     * Display size in pixels, read in scaleImageToScreen; applyCropMask uses it as the size of its
     * output bitmap.
     */
    public int screenWidth, screenHeight;
    /**
     * Set to -90 on each rotate click, so each click turns the current imageBitmap by another
     * quarter turn counterclockwise; the field never holds a running total.
     */
    public int rotationAngle = 0;
    /**
     * Becomes true only in loadCallback.onSuccess; until then a ratio-mode Done click does
     * nothing.
     */
    public Boolean imageReady = false;
    /**
     * 0 for hand crop, 1 for any ratio or free frame; the Done and Flip cases in onClick branch on
     * it.
     */
    public int cropMode = 0;
    /**
     * Passed as the initial frame rect when loading into cropView; nothing in this class assigns
     * it.
     */
    public RectF cropRect = null;
    public BitmapSaveListener eventListener;
    public BitmapCallback navListener;
    /**
     * Set by reset, by rotate and by every tool choice (through resetToolColors); when true, back
     * shows the discard dialog instead of leaving at once.
     */
    public boolean modified = false;
    public Uri photoUri;
    /**
     * Static hand-off of the ratio-mode crop from onClick on the UI thread to the background work
     * of SaveCropTask.
     */
    public static Bitmap croppedBitmap;
    /**
     * The fragment whose view was created most recently; AdsApplication's "Crop" branches use it.
     */
    public static CropFragment instance;

    /**
     * Returns the static instance set in onCreateView, which is null before that first runs.
     */
    public static CropFragment getInstance() {
        return instance;
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the parent manager's back
     * stack, not only this fragment's.
     */
    public void close() {
        getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set on each view creation, so a newer fragment replaces an older one here.
        instance = this;
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_crop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((EditActivity) getActivity()).setBackHandler(this);
        bindViews(view);
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // here, so the Runnable hides the save bar and starts the image load on the UI thread
        // about 100 ms later.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                saveProgressBar.setVisibility(View.GONE);
                loadImageFromArguments();
            }
        }, 100);
    }


    /**
     * Only success is acted on: it unlocks ratio-mode Done and hides the spinner. On error,
     * imageReady stays false and loadingBar is left as it was.
     */
    public final LoadCallback loadCallback = new LoadCallback() {
        @Override public void onSuccess() {
            imageReady = true;
            loadingBar.setVisibility(View.GONE);
        }

        @Override public void onError(Throwable e) {

        }
    };

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // The host must implement BitmapSaveListener and also BitmapCallback; the second cast
        // throws ClassCastException if only the first is implemented.
        if (context instanceof BitmapSaveListener) {
            eventListener = (BitmapSaveListener) context;
            navListener = (BitmapCallback)context;
        } else {
            throw new UnsupportedOperationException("Parent activity should implement MyFragment.EventListener");
        }
    }

    /**
     * Reads the bitmap stored under the key "URI", keeps it, scales a copy for hand cropping, then
     * writes it as PNG to a new private file and loads that file into cropView. A missing argument
     * bundle or any other exception is caught and only printed.
     */
    public void loadImageFromArguments() {
        try {
            Bitmap bitmap = getArguments().getParcelable("URI");
            // Called here on the UI thread, so runOnUiThread shows the bar at once;
            // scaleImageToScreen hides it again when it finishes scaling.
            showSaveProgress();
            if (bitmap != null) {
                sourceBitmap = bitmap;
                scaleImageToScreen(bitmap);
                File photoFile = createImageFile();
                // If createImageFile returned null, nothing is loaded into cropView and imageReady
                // stays false, while hand cropping still works on the scaled copy.
                if (photoFile != null) {
                    try (FileOutputStream out = new FileOutputStream(photoFile)) {
                        // PNG is lossless, so the quality value 70 has no effect on the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
                        out.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    photoUri = Uri.fromFile(photoFile);
                    // The LoadRequest builder is configured before execute: initialFrameRect takes
                    // cropRect and useThumbnail(true) is set, then execute reports back through
                    // loadCallback.
                    LoadRequest c = cropView.load(photoUri);
                    c.initialFrameRect(cropRect);
                    c.useThumbnail(true);
                    c.execute(loadCallback);
                }
            } else {
                // A null bitmap shows the toast and then finishes the whole host activity, not
                // just this fragment.
                Toast.makeText(getActivity(), "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Paints all nine tool icons and labels in the normal text color so the caller can then
     * highlight one in colorAccent. It also sets modified, which makes every tool choice count as
     * an edit for the back handling, even choosing the mode already active.
     */
    public final void resetToolColors() {
        modified = true;
        handCropIcon.setColorFilter(getResources().getColor(R.color.textcolor));
        simpleIcon.setColorFilter(getResources().getColor(R.color.textcolor));
        fitIcon.setColorFilter(getResources().getColor(R.color.textcolor));
        square1Icon.setColorFilter(getResources().getColor(R.color.textcolor));
        ratio34Icon.setColorFilter(getResources().getColor(R.color.textcolor));
        ratio43Icon.setColorFilter(getResources().getColor(R.color.textcolor));
        ratio916Icon.setColorFilter(getResources().getColor(R.color.textcolor));
        ratio169Icon.setColorFilter(getResources().getColor(R.color.textcolor));
        freeIcon.setColorFilter(getResources().getColor(R.color.textcolor));

        handCropText.setTextColor(getResources().getColor(R.color.textcolor));
        simpleText.setTextColor(getResources().getColor(R.color.textcolor));
        fitText.setTextColor(getResources().getColor(R.color.textcolor));
        square1Text.setTextColor(getResources().getColor(R.color.textcolor));
        ratio34Text.setTextColor(getResources().getColor(R.color.textcolor));
        ratio43Text.setTextColor(getResources().getColor(R.color.textcolor));
        ratio916Text.setTextColor(getResources().getColor(R.color.textcolor));
        ratio169Text.setTextColor(getResources().getColor(R.color.textcolor));
        freeText.setTextColor(getResources().getColor(R.color.textcolor));
    }


    /**
     * Create Image File
     *
     * @return the file
     */
    public File createImageFile() {
        // Builds a name prefix from the current time as "JPEG_" plus yyyyMMdd_HHmmss plus "_", and
        // File.createTempFile appends a unique part and ".jpg", so two calls within the same
        // second still get different files. Returns null if the file cannot be created.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getDir returns a directory private to the app, creating it if needed; the Img subfolder
        // is made below it, and the result of mkdirs is not checked.
        String root = getActivity().getDir("my_sub_dir", Context.MODE_PRIVATE).getAbsolutePath();
        File myDir = new File(root + "/Img");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", myDir.getAbsoluteFile());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }


    /**
     * All three calls are requests that the runtime is free to ignore; onClick runs this after
     * each Done click.
     */
    public final void collectGarbage() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }


    /**
     * Finishes a hand crop: the background step renders the masked image at rootLayout's size,
     * trims it and stores it in the shared CacheFileNames.cachedBitmap; onPostExecute does not
     * read the returned string.
     */
    public class LoadPreviewTask extends AsyncTask<Void, Integer, String> {
        @Override public void onPreExecute() {
            // This Method Defines Actions which you want to perform on UI
            super.onPreExecute();
        }

        @Override public String doInBackground(Void... params) {
            // This Method Defines those actions which will take time to finish. It can be used to update Progress bar on UI
            CacheFileNames.cachedBitmap = captureViewBitmap(rootLayout);
            // trimTransparentBorder returns null for a fully transparent capture, and that null is
            // what then goes to the listener.
            CacheFileNames.cachedBitmap = trimTransparentBorder(CacheFileNames.cachedBitmap);
            return "You are at PostExecute"; // this string will send to onPostExecute.
        }

        @Override public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Hands the cached bitmap to the host, schedules the pop of the whole back stack and
         * re-enables the tools. popBackStack only enqueues the pop, so the fragment is still
         * attached for the steps after it. Clearing imageView and calling setupCropArea run even
         * if the first block threw.
         */
        @Override public void onPostExecute(String result) {
            //This Method will executed at very end when doInbatkground executes
            //This block defined the event on Main Thread so UI can be updated
            try {
                eventListener.onBitmapEdited(CacheFileNames.cachedBitmap);
                getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                setToolsClickable(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageView.setImageBitmap(null);
            setupCropArea();
            try {
                hideSaveProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * runOnUiThread changes the bar at once when called on the UI thread and posts the change
     * otherwise, so this and showSaveProgress may be called from any thread. Without an activity
     * the call throws, and the exception is caught and printed.
     */
    public void hideSaveProgress() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run()  // run on UI Thread
                {
                    saveProgressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSaveProgress() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run()  // run on UI Thread
                {
                    saveProgressBar.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start Preview Task
     */
    public final void startPreviewTask() {
        try {
            // Shows the bar before starting the task, and the task's onPostExecute hides it;
            // AsyncTask.execute runs tasks one at a time on a shared background thread.
            showSaveProgress();
            new LoadPreviewTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Start Save Task
     */
    public final void startSaveTask() {
        // Same pattern for ratio mode; croppedBitmap must already hold the crop, which onClick
        // sets just before calling this.
        try {
            showSaveProgress();
            new SaveCropTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Finishes a ratio crop: trims the static croppedBitmap, saves it through BitmapSaver with the
     * activity, and returns it to onPostExecute.
     */
    public class SaveCropTask extends AsyncTask<Void, Integer, Bitmap> {
        @Override public void onPreExecute() {
            // This Method Defines Actions which you want to perform on UI
            super.onPreExecute();
        }

        @Override public Bitmap doInBackground(Void... params) {
            Bitmap cropped = null;
            try {
                cropped = croppedBitmap;
                // A fully transparent crop trims to null, and that null is passed on to
                // BitmapSaver.save. If save throws, the trimmed bitmap is still returned.
                cropped = trimTransparentBorder(cropped);
                // This Method Defines those actions which will take time to finish. It can be used to update Progress bar on UI
                BitmapSaver.save(getActivity(), cropped);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cropped; // this bitmap will be sent to onPostExecute.
        }

        @Override public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * If result is null (nothing cropped, or a fully transparent crop), the log line throws.
         * The listener call and the back-stack pop are then skipped: the tools work again and the
         * progress bar is hidden.
         */
        @Override public void onPostExecute(Bitmap result) {
            //This Method will executed at very end when doInbatkground executes
            //This block defined the event on Main Thread so UI can be updated
            try {
                Log.d("TAG", "width: " + result.getWidth() + "height: " + result.getHeight());
                eventListener.onBitmapEdited(result);
                getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                setToolsClickable(true);
            } catch (Exception e) {
                e.printStackTrace();
                setToolsClickable(true);
            }
            try {
                hideSaveProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set Fit Image Crop Mode
     */
    public final void setFitCropMode() {
        // FIT_IMAGE is the library frame that matches the image's own aspect ratio; bindViews sets
        // it once, so cropView starts in it while cropMode is 0.
        cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);

    }


    /**
     * Set up Custom Crop Area
     */
    public final void setupCropArea() {
        // Sizes cropContainer to imageBitmap's pixel size and adds a fresh CropOverlayView for
        // that bitmap, so the overlay covers the same pixels that the mask methods later draw at
        // (0,0). Reset, rotate and flip clear the container first, so it then holds only the new
        // overlay. Without an activity the call throws, and the exception is caught and printed.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run()  // run on UI Thread
                {
                    // The cast requires cropContainer to sit inside a RelativeLayout.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropContainer.getLayoutParams();
                    params.height = imageBitmap.getHeight();
                    params.width = imageBitmap.getWidth();
                    cropContainer.setLayoutParams(params);
                    cropOverlay = new CropOverlayView(getActivity(), imageBitmap);
                    cropContainer.addView(cropOverlay);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Scale Image to the optimum size
     */
    public final void scaleImageToScreen(Bitmap bitmap) {
        // Fits the image into an area that is the screen width less (int) density pixels and the
        // screen height less 240 dp. An image below both limits grows by 10 percent a step;
        // otherwise it shrinks by 10 percent a step until both fit. On a 1080x2160 screen at
        // density 3 the area is 1077x1440: a 400x300 image grows in ten steps to 1032x772,
        // stopping because 1032 * 1.10 is not below 1057. A 4000x3000 image shrinks in thirteen
        // steps to 1013x760.
        try {
            imageBitmap = bitmap;
            if (imageBitmap == null) {
                hideSaveProgress();
                getActivity().finish();
            } else {
                mImageWidth = imageBitmap.getWidth();
                mImageHeight = imageBitmap.getHeight();
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
                float density = getResources().getDisplayMetrics().density;
                // Area available for the image
                int maxWidth = screenWidth - (int) density;
                int maxHeight = screenHeight - (int) (density * 240);
                // An image that meets one limit exactly and fits the other takes the shrink branch
                // without looping, so it keeps its size.
                if (mImageWidth < maxWidth && mImageHeight < maxHeight) {
                    // Enlarge a small image, by at least one pixel a step, while the next step
                    // stays inside the area
                    while (mImageWidth * 1.10 < maxWidth - 20 && mImageHeight * 1.10 < maxHeight) {
                        // The +1 keeps small sizes moving: a width of 5 gives (int) 5.5 = 5, which
                        // alone would never grow. Both sides scale alike, so the aspect ratio
                        // drifts only by rounding.
                        mImageWidth = Math.max(mImageWidth + 1, (int) (mImageWidth * 1.10));
                        mImageHeight = Math.max(mImageHeight + 1, (int) (mImageHeight * 1.10));
                        System.out.println("mImageWidth" + mImageWidth + "mImageHeight" + mImageHeight);
                    }
                    imageBitmap = Bitmap.createScaledBitmap(imageBitmap, mImageWidth, mImageHeight, true);
                    System.out.println("mImageWidth" + mImageWidth + "mImageHeight" + mImageHeight);
                } else {
                    // Shrink a large image until it fits the area
                    while (mImageWidth > maxWidth || mImageHeight > maxHeight) {
                        mImageWidth = (int) (mImageWidth * 0.9);
                        mImageHeight = (int) (mImageHeight * 0.9);
                        System.out.println("mImageWidth" + mImageWidth + "mImageHeight" + mImageHeight);
                    }
                    imageBitmap = Bitmap.createScaledBitmap(imageBitmap, mImageWidth, mImageHeight, true);
                    System.out.println("mImageWidth" + mImageWidth + "mImageHeight" + mImageHeight);
                }

                // Hides the bar shown by loadImageFromArguments, then places the overlay over the
                // scaled copy.
                hideSaveProgress();
                setupCropArea();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the back button in onClick: with changes, ask first; otherwise pop the whole
     * back stack and call the host's showOverlay. System.gc is only a hint to the runtime.
     */
    @Override public void handleBack() {
        if (modified) showDiscardDialog();
        else {
            System.gc();
            getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            navListener.showOverlay();

        }
    }

    /**
     * Builds a dialog from R.layout.customdialog with no title and a transparent background. It
     * cannot be dismissed by back or by an outside tap, so only its two buttons close it: cancel
     * keeps the fragment, and discard leaves it as handleBack would.
     */
    public void showDiscardDialog() {
        final Dialog SuccessDialog = new Dialog(getContext());
        SuccessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        SuccessDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        SuccessDialog.setCancelable(false);
        SuccessDialog.setContentView(R.layout.customdialog);
        final TextView tvcancel = (TextView)SuccessDialog.findViewById(R.id.tvCancel);
        final TextView tvDiscard = (TextView)SuccessDialog.findViewById(R.id.tvDiscard);

        tvcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuccessDialog.dismiss();
            }
        });

        tvDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuccessDialog.dismiss();

                try {
                    getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    navListener.showOverlay();
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        // A failing show is caught and the dialog is dismissed, so the click returns without a
        // visible dialog.
        try {
            SuccessDialog.show();
        } catch (Exception e){
            SuccessDialog.dismiss();
        }

    }

    /**
     * Dispatches every tool click by view id. Mode buttons set cropMode and swap which tool rows
     * are visible; Done finishes the crop in the current mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                if (modified) showDiscardDialog();
                else {
                    System.gc();
                    getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    navListener.showOverlay();
                }
                break;
            case R.id.ivDone:
                try {
                    if (cropMode == 0) {
                        rootLayout.setVisibility(View.VISIBLE);

                        // With no drawn points there is nothing to mask, so a snackbar asks for a
                        // crop, and the return also skips collectGarbage.
                        if (CropOverlayView.points.size() == 0)
                        {
                            Snackbar bar = Snackbar.make(rootLayout, "Please Crop it", Snackbar.LENGTH_SHORT);
                            View snackView = bar.getView();
                            TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);
                            bar.show();
                            return;
                        }



                        // isCropInside picks which side of the path is kept. applyCropMask shows
                        // the preview on imageView, and LoadPreviewTask renders the final result
                        // again from the same points.
                        boolean isInside = CropOverlayView.isCropInside();
                        System.out.println("boolean_value"+isInside);
                        applyCropMask(isInside);
                        startPreviewTask();
                    } else if (cropMode == 1) {
                        try {
                            if (imageReady) {
                                // The tools stay unclickable until onPostExecute in SaveCropTask
                                // turns them back on; the crop is taken first and held in the
                                // static croppedBitmap for the task.
                                setToolsClickable(false);
                                croppedBitmap = cropView.getCroppedBitmap();
                                if (croppedBitmap != null) {
                                    startSaveTask();

                                }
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
            // Starts the hand outline over with a new overlay on the current imageBitmap; earlier
            // rotations and flips remain, since imageBitmap is not restored from sourceBitmap.
            case R.id.ivReset:

                modified = true;
                cropContainer.removeAllViews();
                imageView.setImageBitmap(null);
                setupCropArea();

                break;
            // Turns both images a quarter turn counterclockwise so they stay aligned: imageBitmap
            // for hand mode and cropView for ratio mode. Width and height swap, so 1032x772
            // becomes 772x1032, and setupCropArea resizes the container to match.
            case R.id.ivRotate:
                modified = true;
                cropContainer.removeAllViews();
                rotationAngle = -90;
                imageBitmap = rotateBitmap(imageBitmap, rotationAngle);
                imageView.setImageBitmap(null);
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                setupCropArea();
                break;
            // Flip applies only in hand mode and mirrors only imageBitmap, not cropView; it does
            // not set modified.
            case R.id.ivFlip:
                if (cropMode == 0) {
                    cropContainer.removeAllViews();
                    imageBitmap = flipHorizontal(imageBitmap);
                    imageView.setImageBitmap(null);
                    setupCropArea();
                }

                break;
            case R.id.rlIntro:
                introLayout.setVisibility(View.GONE);
                break;
            // Returns to hand mode: shows its outline, reset and flip rows and hides the ratio
            // row, while cropView keeps whichever ratio was chosen last.
            case R.id.llHandCrop:
                cropMode = 0;
                resetToolColors();
                handCropIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                handCropText.setTextColor(getResources().getColor(R.color.colorAccent));
                simpleCropLayout.setVisibility(View.GONE);
                cropModeLayout.setVisibility(View.VISIBLE);
                resetLayout.setVisibility(View.VISIBLE);
                flipLayout.setVisibility(View.VISIBLE);
                break;
            // Each ratio case, down to llFree, follows the same pattern: highlight its tool, set
            // the library crop mode, switch cropMode to 1, show the ratio row and hide the
            // hand-mode rows. Flip goes INVISIBLE, keeping its space, while reset goes GONE.
            case R.id.ll1_1:
                resetToolColors();
                square1Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                square1Text.setTextColor(getResources().getColor(R.color.colorAccent));
                cropView.setCropMode(CropImageView.CropMode.SQUARE);
                cropMode = 1;
                simpleCropLayout.setVisibility(View.VISIBLE);
                cropModeLayout.setVisibility(View.GONE);
                resetLayout.setVisibility(View.GONE);
                flipLayout.setVisibility(View.INVISIBLE);
                break;


            case R.id.ll3_4:
                resetToolColors();
                ratio34Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio34Text.setTextColor(getResources().getColor(R.color.colorAccent));
                cropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                cropMode = 1;
                simpleCropLayout.setVisibility(View.VISIBLE);
                cropModeLayout.setVisibility(View.GONE);
                resetLayout.setVisibility(View.GONE);
                flipLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.ll4_3:
                resetToolColors();
                ratio43Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio43Text.setTextColor(getResources().getColor(R.color.colorAccent));
                cropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                cropMode = 1;
                simpleCropLayout.setVisibility(View.VISIBLE);
                cropModeLayout.setVisibility(View.GONE);
                resetLayout.setVisibility(View.GONE);
                flipLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.ll9_16:
                resetToolColors();
                ratio916Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio916Text.setTextColor(getResources().getColor(R.color.colorAccent));
                cropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                cropMode = 1;
                simpleCropLayout.setVisibility(View.VISIBLE);
                cropModeLayout.setVisibility(View.GONE);
                resetLayout.setVisibility(View.GONE);
                flipLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.ll16_9:
                resetToolColors();
                ratio169Icon.setColorFilter(getResources().getColor(R.color.colorAccent));
                ratio169Text.setTextColor(getResources().getColor(R.color.colorAccent));
                cropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                cropMode = 1;
                simpleCropLayout.setVisibility(View.VISIBLE);
                cropModeLayout.setVisibility(View.GONE);
                resetLayout.setVisibility(View.GONE);
                flipLayout.setVisibility(View.INVISIBLE);

                break;
            // FREE lets the frame take any aspect ratio.
            case R.id.llFree:

                resetToolColors();
                freeIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                freeText.setTextColor(getResources().getColor(R.color.colorAccent));
                cropView.setCropMode(CropImageView.CropMode.FREE);
                cropMode = 1;
                simpleCropLayout.setVisibility(View.VISIBLE);
                cropModeLayout.setVisibility(View.GONE);
                resetLayout.setVisibility(View.GONE);
                flipLayout.setVisibility(View.INVISIBLE);


                break;

        }
    }


    /**
     * Bind views
     *
     * @param view
     */
    public void bindViews(View view) {

        // Must run before any other method touches the view fields. It finds each view, wires
        // clicks to onClick, and highlights hand crop to match the starting cropMode of 0.
        saveProgressBar = view.findViewById(R.id.progressBarr);
        cropView = (CropImageView) view.findViewById(R.id.cropImageView);
        resetLayout = (RelativeLayout) view.findViewById(R.id.rvReset);
        flipLayout = (RelativeLayout) view.findViewById(R.id.rvFlip);
        resetButton = (ImageView) view.findViewById(R.id.ivReset);
        resetButton.setOnClickListener(this);
        rotateButton = (ImageView) view.findViewById(R.id.ivRotate);
        rotateButton.setOnClickListener(this);
        flipButton = (ImageView) view.findViewById(R.id.ivFlip);
        flipButton.setOnClickListener(this);
        doneButton = (ImageView) view.findViewById(R.id.ivDone);
        doneButton.setOnClickListener(this);
        backButton = (ImageView) view.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);
        introLayout = (RelativeLayout) view.findViewById(R.id.rlIntro);
        introLayout.setOnClickListener(this);
        handCropLayout = (LinearLayout) view.findViewById(R.id.llHandCrop);
        handCropLayout.setOnClickListener(this);
        simpleCropLayout = (RelativeLayout) view.findViewById(R.id.rlSimpleCrop);
        cropModeLayout = (RelativeLayout) view.findViewById(R.id.rlCloseView);
        cropModeLayout.setOnClickListener(this);
        cropContainer = (RelativeLayout) view.findViewById(R.id.cropIt);
        imageView = (ImageView) view.findViewById(R.id.ourImage);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rootRelative);
        // Stays hidden until the first hand-mode Done click shows it.
        rootLayout.setVisibility(View.INVISIBLE);
        animLayout = (LinearLayout) view.findViewById(R.id.llanim);
        squareRatioLayout = (LinearLayout) view.findViewById(R.id.ll1_1);
        squareRatioLayout.setOnClickListener(this);
        ratio34Layout = (LinearLayout) view.findViewById(R.id.ll3_4);
        ratio34Layout.setOnClickListener(this);
        ratio43Layout = (LinearLayout) view.findViewById(R.id.ll4_3);
        ratio43Layout.setOnClickListener(this);
        ratio916Layout = (LinearLayout) view.findViewById(R.id.ll9_16);
        ratio916Layout.setOnClickListener(this);
        ratio169Layout = (LinearLayout) view.findViewById(R.id.ll16_9);
        ratio169Layout.setOnClickListener(this);
        freeLayout = (LinearLayout) view.findViewById(R.id.llFree);
        freeLayout.setOnClickListener(this);
        loadingBar = (ProgressBar) view.findViewById(R.id.progressBar);
        handCropIcon = (ImageView) view.findViewById(R.id.ivHandCrop);
        simpleIcon = (ImageView) view.findViewById(R.id.ivSimple);
        fitIcon = (ImageView) view.findViewById(R.id.ivFit);
        square1Icon = (ImageView) view.findViewById(R.id.iv1_1);
        ratio34Icon = (ImageView) view.findViewById(R.id.iv3_4);
        ratio43Icon = (ImageView) view.findViewById(R.id.iv4_3);
        ratio916Icon = (ImageView) view.findViewById(R.id.iv9_16);
        ratio169Icon = (ImageView) view.findViewById(R.id.iv16_9);
        freeIcon = (ImageView) view.findViewById(R.id.ivFree);

        handCropText = (TextView) view.findViewById(R.id.tvHandCrop);
        simpleText = (TextView) view.findViewById(R.id.tvSimple);
        fitText = (TextView) view.findViewById(R.id.tvFit);
        square1Text = (TextView) view.findViewById(R.id.tv1_1);
        ratio34Text = (TextView) view.findViewById(R.id.tv3_4);
        ratio43Text = (TextView) view.findViewById(R.id.tv4_3);
        ratio916Text = (TextView) view.findViewById(R.id.tv9_16);
        ratio169Text = (TextView) view.findViewById(R.id.tv16_9);
        freeText = (TextView) view.findViewById(R.id.tvFree);

        handCropIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
        handCropText.setTextColor(getResources().getColor(R.color.colorAccent));
        setFitCropMode();

    }

    /**
     * Builds the hand-crop preview on imageView: fills the path through CropOverlayView.points
     * with a blurred paint, then draws imageBitmap through that shape with a PorterDuff mode
     * chosen by inside.
     */
    public void applyCropMask(boolean inside) {
        // create a bitmap for the result
        Bitmap outputBitmap = Bitmap.createBitmap(screenWidth, screenHeight, imageBitmap.getConfig());

        // mCanvas to draw the applied mask
        Canvas mCanvas = new Canvas(outputBitmap);

        Paint paint = new Paint();
        // A blur radius of 40 pixels feathers the outline, so the kept area fades out at its edge
        // instead of ending sharply.
        paint.setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
        paint.setAntiAlias(true);
        // draw the mask onto the mCanvas
        Path path = new Path();

        // The first point gets both moveTo and lineTo, which adds a zero-length segment. Paint's
        // default FILL style fills the path as if it were closed from its last point back to its
        // first.
        for (int i = 0; i < CropOverlayView.points.size(); i++)
        {
            if (i == 0) path.moveTo(CropOverlayView.points.get(i).x, CropOverlayView.points.get(i).y);
            path.lineTo(CropOverlayView.points.get(i).x, CropOverlayView.points.get(i).y);

        }
        System.out.println("points"+CropOverlayView.points.size());
        mCanvas.drawPath(path, paint);

        // SRC_OUT keeps image pixels only where the filled path left no alpha, which gives the
        // area outside the outline; SRC_IN keeps them only where the path did, which gives the
        // inside. The blurred edge gives partial alpha in both cases.
        if (!inside)
        {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        mCanvas.drawBitmap(imageBitmap, 0, 0, paint);
        imageView.setImageBitmap(outputBitmap);
    }



    /**
     * Turns the edit tools and mode buttons on or off together; the Done button and the intro
     * layout are not among them.
     */
    public final void setToolsClickable(boolean bool) {
        resetButton.setClickable(bool);
        rotateButton.setClickable(bool);
        flipButton.setClickable(bool);
        backButton.setClickable(bool);
        handCropLayout.setClickable(bool);
        freeLayout.setClickable(bool);
        squareRatioLayout.setClickable(bool);
        ratio34Layout.setClickable(bool);
        ratio43Layout.setClickable(bool);
        ratio916Layout.setClickable(bool);
        ratio169Layout.setClickable(bool);

    }

    /**
     * Finds the smallest box that holds every pixel with alpha above zero and returns that region
     * as a new bitmap, or null when no pixel has any alpha. For a 10x10 bitmap whose only visible
     * pixels are at (2,3) and (5,7), left is 2, right 5, top 3 and bottom 7, giving a 4x5 result.
     * Reads every pixel once through getPixel.
     */
    public Bitmap trimTransparentBorder(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        int right = -1;
        int bottom = -1;
        int left = width;
        int top = height;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                // Alpha is the top byte of the ARGB color int; the mask after the shift drops the
                // sign bits that the arithmetic shift carries in.
                int alpha = (bmp.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) { // pixel is not 100% transparent
                    if (x < left) {
                        left = x;
                    }
                    if (x > right) {
                        right = x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    if (y > bottom) {
                        bottom = y;
                    }
                }
            }
        }

        // The bounds start crossed (right -1 and left at width), and they stay crossed only when
        // no pixel was seen.
        if (right < left || bottom < top) {
            // entire bitmap is transparent
            return null;
        }

        // Plus one because right and bottom are inclusive pixel indexes.
        return Bitmap.createBitmap(bmp, left, top, right - left + 1, bottom - top + 1);
    }


    /**
     * @param bitmap
     * @return Rotated bitmap
     * @category Method to rotate Bitmap
     */
    public Bitmap rotateBitmap(Bitmap bitmap, float rotationAngleDegree) {
        // Rotates about the origin; createBitmap with a matrix sizes the result to the rotated
        // bounds and moves it back to (0,0), so a quarter turn swaps width and height. Filtering
        // is off, and each call returns a new bitmap.
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngleDegree);
        Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        return bmRotated;
    }

    /**
     * @param bitmap
     * @return Flipped Bitmap
     * @category Method to  flip bitmap
     */
    public static Bitmap flipHorizontal(Bitmap bitmap) {
        // preScale(-1, 1) mirrors across the vertical axis, and createBitmap shifts the mirrored
        // pixels back into place, so the size stays the same. Filtering is on here.
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        Bitmap flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return flippedBitmap;
    }

    /**
     * Draws the image, masked by the hand-drawn crop path, into a bitmap the size of the view. As
     * in applyCropMask, isCropInside picks the inside or the outside of the path.
     */
    public final Bitmap captureViewBitmap(View view) {
        // ARGB_8888 keeps the area outside the kept shape transparent, which trimTransparentBorder
        // relies on. The view must already be laid out, since createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
        paint.setAntiAlias(true);
        // draw the mask onto the mCanvas
        Path path = new Path();

        for (int i = 0; i < CropOverlayView.points.size(); i++) {
            if (i == 0) path.moveTo(CropOverlayView.points.get(i).x, CropOverlayView.points.get(i).y);
            path.lineTo(CropOverlayView.points.get(i).x, CropOverlayView.points.get(i).y);
        }

        bitmapCanvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(CropOverlayView.isCropInside() ? PorterDuff.Mode.SRC_IN : PorterDuff.Mode.SRC_OUT));
        bitmapCanvas.drawBitmap(imageBitmap, 0, 0, paint);
        return bitmap;
    }

}
