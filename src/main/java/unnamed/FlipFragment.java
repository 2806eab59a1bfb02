/*
 * Shows a bitmap passed in the fragment's arguments and lets the user mirror it, or rotate and
 * crop it in a uCrop GestureCropImageView, before handing the result to the host activity.
 * onAttach resolves the host listeners and the crop-result receiver. onViewCreated then builds the
 * views and calls loadSourceBitmap, which passes the bitmap to displayBitmap to fit the screen.
 * imageView's current drawable is the working image: the flip buttons replace it, Transform copies
 * it to a temp PNG for the crop view, and cropped output is reloaded through LoadImageTask into
 * displayBitmap. Done or Back/Discard then deliver the image or leave, and showOverlay is called
 * on the host either way.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;
import com.alberio.editor.bikephotoframe.bikephotoeditor.activity.EditActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the click listener for every button, as the back handler registered with EditActivity,
 * and as the fallback receiver of its own crop results when neither a parent fragment nor the
 * activity takes them.
 */
public class FlipFragment extends Fragment  implements View.OnClickListener, EditActivity.BackPressHandler, UCropFragmentCallback {


    /**
     * Host activity, assigned in onAttach; Done passes the displayed bitmap to its onBitmapEdited.
     */
    public BitmapSaveListener eventListener;
    public ImageView imageView;
    public ImageView backButton;
    public LinearLayout flipHorizontalButton;
    public LinearLayout flipVerticalButton;
    public LinearLayout transformButton;
    public LinearLayout flipHorVerButton;
    public LinearLayout flipVerHorButton;
    public ImageView flipHorizontalIcon;
    public ImageView flipVerticalIcon;
    public ImageView transformIcon;
    public ImageView flipHorVerIcon;
    public ImageView flipVerHorIcon;
    public TextView flipHorizontalLabel;
    public TextView flipVerticalLabel;
    public TextView transformLabel;
    public TextView flipHorVerLabel;
    public TextView flipVerHorLabel;
    public TextView doneButton;


    public SeekBar rotateSeekBar;
    public Spinner scaleSpinner;
    public ArrayAdapter<String> scaleAdapter;
    /**
     * Parallel to scaleValues: the spinner position picks a label here and the factor at the same
     * index there, so both arrays must keep the same length and order. Index 2 is the 1.0x default
     * used in initViews and onNothingSelected.
     */
    public static final String[] scaleLabels = {"0.2x", "0.5x", "1.0x", "2.0x", "5.0x"};
    public static final Float[] scaleValues = {0.2f, 0.5f, 1.0f, 2.0f, 5.0f};

    public ImageView originalImageView;
    public ImageView compareImageView;
    public ProgressBar progressBar;
    /**
     * Static handle to the most recently created fragment, set in onCreateView and returned by
     * getInstance; it stays null until the first view is inflated.
     */
    public static FlipFragment instance;

    public FirebaseRemoteConfig remoteConfig;

    /**
     * Set by resetFilterColors, which the flip and Transform buttons call; when true, Back asks
     * for confirmation through showDiscardDialog instead of leaving at once.
     */
    public boolean isModified = false;
    /**
     * Screen-fitted copy set by displayBitmap; each flip button flips it along with the displayed
     * bitmap, so applyTransform starts from the current orientation.
     */
    public Bitmap sourceBitmap;
    /**
     * Only the first displayBitmap call fills compareImageView, so the press-to-compare view keeps
     * the image as first loaded even after crops are reloaded.
     */
    public boolean isFirstImage = true;
    /**
     * Fitted size from displayBitmap; applyTransform uses it as the region of sourceBitmap to
     * copy, so it must match that bitmap's dimensions.
     */
    public int sourceWidth, sourceHeight;

    /**
     * Current spinner factor and seek bar angle; applyTransform reads both on every change.
     */
    public float scaleFactor = 1.0f;
    public float rotationAngle = 0f;



    /**
     * True means Done returns the bitmap shown in imageView; false, set by Transform, means Done
     * crops in the crop view first.
     */
    public boolean isReadyToSave = true;
    /**
     * Guards Transform so that repeated taps do not start a second temp-file write and crop-view
     * load; Transform clears it and the flip buttons set it again.
     */
    public  boolean isFlipAllowed = true;


    public GestureCropImageView cropImageView;
    /**
     * Working bitmap most recently scaled by displayBitmap.
     */
    public Bitmap bitmap;
    public TextView rotateAngleText;
    public HorizontalProgressWheelView rotateWheel;
    public FrameLayout resetRotateWrapper,rotateByAngleWrapper;
    public ViewGroup rotateWheelLayout;
    /**
     * Receiver of crop results, chosen in onAttach; setSourceUri and the crop callbacks in onClick
     * report through it.
     */
    public UCropFragmentCallback callback;
    public int screenWidth, screenHeight;
    /**
     * Width cap from DeviceUtil, read in initViews; LoadImageTask scales cropped images down to
     * it.
     */
    public int maxBitmapWidth;
    /**
     * Sizes that the fitting loops in displayBitmap adjust step by step before the bitmap is
     * rescaled to them.
     */
    public int mImageWidth, mImageHeight;
    /**
     * Same host activity as eventListener; showOverlay is called on it each time the fragment is
     * left through Done, Back or Discard.
     */
    public BitmapCallback activityCallback;

    /**
     * Mirrors by scaling by -1 on the chosen axes about the bitmap's centre, so the result has the
     * same size and position. With horizontal only, column 0 becomes the last column. A new bitmap
     * is returned, and passing true for both turns the image 180 degrees.
     */
    public static Bitmap flipBitmap(Bitmap source, boolean flipHorizontal, boolean flipVertical) {
        Matrix matrix = new Matrix();
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1, source.getWidth() / 2f, source.getHeight() / 2f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }




    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The views must be found in initViews before loadSourceBitmap runs, because displayBitmap
        // writes into imageView and compareImageView. The cast here assumes the host is an
        // EditActivity, which then routes back presses to handleBack.
        super.onViewCreated(view, savedInstanceState);
        ((EditActivity)getActivity()).setBackHandler(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        AdsApplication.getInstance().onResume(getActivity());
        initViews(view);
        loadSourceBitmap();
    }
    /**
     * Passing a null name with POP_BACK_STACK_INCLUSIVE pops every entry on the parent manager's
     * back stack, not just this fragment.
     */
    public void closeFragment() {
        this.getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Reads a Bitmap parcelable stored under the key "URI". If it is absent, a toast is shown and
     * the host activity is finished. Any exception, such as missing arguments, is only printed.
     */
    public void loadSourceBitmap() {
        try {
            Bitmap bitmap = (Bitmap) getArguments().getParcelable("URI");
            // The progress bar is shown first; displayBitmap hides it when the image is set or
            // when it finishes the activity.
            showProgress();

            if (bitmap != null) {
                displayBitmap(bitmap);
            } else {
                Toast.makeText(getActivity(), "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_flip, container, false);
        // Records this fragment for getInstance before the view is returned.
        instance = this;
        return view;
    }

    public static FlipFragment getInstance() {
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement BitmapSaveListener and also BitmapCallback. If it
        // implements only the first, the second cast throws ClassCastException.
        if (activity instanceof BitmapSaveListener) {
            eventListener = (BitmapSaveListener) activity;
            activityCallback = (BitmapCallback) activity;
        } else {
            throw new UnsupportedOperationException("Parent activity should implement MyFragment.EventListener");
        }
        // A parent fragment takes priority over the activity as the receiver of crop results;
        // with neither, this fragment receives its own.
        if (getParentFragment() instanceof UCropFragmentCallback) {
            callback = (UCropFragmentCallback) getParentFragment();
        } else if (activity instanceof UCropFragmentCallback) {
            callback = (UCropFragmentCallback) activity;
        } else {
            callback = this;
        }
    }

    @Override
    public void onCropResult(@NonNull CropResult result) {
        // Reached only when this fragment is its own callback. RESULT_OK reloads the cropped file,
        // RESULT_ERROR shows the error, and any other code is ignored.
        switch (result.resultCode) {
            case Activity.RESULT_OK:
                loadCroppedImage(result.resultData);
                break;
            case UCrop.RESULT_ERROR:
                showCropError(result.resultData);
                break;
        }
    }

    /**
     * Asks the runtime to run pending finalizers and collect garbage; both are hints, and Done
     * calls this after handing off the bitmap.
     */
    public final void clearMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }


    /**
     * Stores the throwable under UCrop.EXTRA_ERROR so that showCropError can read it back through
     * UCrop.getError.
     */
    public CropResult createErrorResult(Throwable throwable) {
        return new CropResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, throwable));
    }

    /**
     * Puts the output uri, aspect ratio, size and offsets under uCrop's extra keys, so
     * UCrop.getOutput in loadCroppedImage finds the uri again.
     */
    public CropResult createResult(Uri outputUri, float cropRatio, int offsetX, int offsetY, int imageWidth, int imageHeight) {
        return new CropResult(Activity.RESULT_OK, new Intent()
                .putExtra("com.yalantis.ucrop.OutputUri", outputUri)
                .putExtra("com.yalantis.ucrop.CropAspectRatio", cropRatio)
                .putExtra("com.yalantis.ucrop.ImageWidth", imageWidth)
                .putExtra("com.yalantis.ucrop.ImageHeight", imageHeight)
                .putExtra("com.yalantis.ucrop.OffsetX", offsetX)
                .putExtra("com.yalantis.ucrop.OffsetY", offsetY));
    }


    /**
     * Logs the throwable and toasts its message; with no throwable in the intent, a generic error
     * toast is shown instead.
     */
    public final void showCropError(Intent intent) {
        Throwable throwable = UCrop.getError(intent);
        if (throwable != null) {
            Log.e("TAG", "handleCropError: ", throwable);
            Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the cropped file off the main thread, capped at maxBitmapWidth; a result without an
     * output uri only produces a toast.
     */
    public final void loadCroppedImage( Intent data) {
        final Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
            new LoadImageTask(resultUri.getPath(), maxBitmapWidth).execute();
        } else {
            Toast.makeText(getActivity(), R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Posts to the UI thread so that background code can call it; if the fragment is detached,
     * getActivity returns null and the exception is caught and printed.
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


    /**
     * A null bitmap hides progress and finishes the host activity. Otherwise the image is fitted
     * into the screen minus about 1 dp of width and 180 dp of height, and then rescaled.
     */
    public final void displayBitmap(Bitmap bitmap) {
        try {
            if (bitmap == null) {
                hideProgress();
                getActivity().finish();
                return;
            }
            this.bitmap = bitmap;
            mImageWidth = this.bitmap.getWidth();
            mImageHeight = this.bitmap.getHeight();

            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            screenWidth = displaymetrics.widthPixels;
            screenHeight = displaymetrics.heightPixels;

            float density = getResources().getDisplayMetrics().density;
            // Area available for the image
            int maxWidth = screenWidth - (int) density;
            // Example of the shrink branch: a 1080x1920 screen at density 3 gives limits of
            // 1077x1380.
            int maxHeight = screenHeight - (int) (density * 180f);
            if (mImageWidth < maxWidth && mImageHeight < maxHeight) {
                // Grows by 10% per step, and by at least one pixel, while the next step keeps the
                // width under maxWidth - 20 and the height under maxHeight. With the limits
                // above, 500x400 becomes 972x777 after 7 steps.
                while (mImageWidth * 1.1 < maxWidth - 20 && mImageHeight * 1.1 < maxHeight) {
                    mImageWidth = Math.max(mImageWidth + 1, (int) (mImageWidth * 1.1));
                    mImageHeight = Math.max(mImageHeight + 1, (int) (mImageHeight * 1.1));
                    System.out.println("mImageWidth" + mImageWidth + "mImageHeight" + mImageHeight);
                }
            } else {
                // Shrinks both sides by 10% until both fit. For 2000x1000 with limits 1077x1380
                // this runs 1800x900, 1620x810, 1458x729, 1312x656, 1180x590, 1062x531 and stops.
                // Truncation can shift the aspect ratio slightly.
                while (mImageWidth > maxWidth || mImageHeight > maxHeight) {
                    mImageWidth = (int) (mImageWidth * 0.9);
                    mImageHeight = (int) (mImageHeight * 0.9);
                    System.out.println("mImageWidth" + mImageWidth + "mImageHeight" + mImageHeight);
                }
            }
            // Rescales with filtering to the fitted size. sourceBitmap and
            // sourceWidth/sourceHeight are taken from this same bitmap so that applyTransform's
            // region matches it.
            this.bitmap = Bitmap.createScaledBitmap ( this.bitmap, mImageWidth, mImageHeight, true);
            sourceBitmap = this.bitmap;
            sourceWidth = mImageWidth;
            sourceHeight = mImageHeight;
            hideProgress();
            imageView.setImageBitmap(this.bitmap);

            // Only the first image fills the compare view; later reloads after a crop leave it
            // unchanged.
            if (isFirstImage) {
                isFirstImage = false;
                compareImageView.setImageBitmap(this.bitmap);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the cropped file in the background and shows it through displayBitmap. Progress is
     * shown in onPreExecute and hidden in onPostExecute.
     */
    public class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        public final String path;
        public final int maxWidth;
        public LoadImageTask(String path, int maxWidth) {
            this.path = path;
            this.maxWidth = maxWidth;
        }
        @Override
        public Bitmap doInBackground(Void... params) {
            Bitmap bitmap;
            try {
                // The decode and any scaling run off the main thread. An exception here yields
                // null, which onPostExecute treats as nothing to show.
                bitmap = BitmapDecoder.decodeSampled(getActivity(), new File(path).getAbsolutePath());
                if (bitmap != null) {
                    if (bitmap.getWidth() > maxWidth) {
                        int width = bitmap.getWidth(), height = bitmap.getHeight();
                        // Keeps the aspect ratio at the capped width, for example 4000x3000 with
                        // maxWidth 1080 gives 1080*3000/4000 = 810. Multiplication comes before
                        // division so the integer result is not truncated to zero.
                        int bitmapHeight = maxWidth * height / width;
                        bitmap = BitmapScaler.scale(bitmap, maxWidth, bitmapHeight);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(final Bitmap result) {
            // Progress is hidden even when the result is null, and the current image then stays as
            // it was.
            hideProgress();
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            try {

                                // Switches back from crop mode to the plain image view. Clearing
                                // the old bitmap first means displayBitmap starts from an empty
                                // view.
                                cropImageView.setVisibility(View.GONE);
                                rotateWheelLayout.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                                imageView.invalidate();
                                imageView.setImageBitmap(null);

                                // displayBitmap fits the cropped image to the screen and resets
                                // sourceBitmap, so later flips and transforms work on the cropped
                                // version.
                                displayBitmap(result);
                            }
                            catch (OutOfMemoryError e){
                                e.printStackTrace();
                            }

                        }
                    }
                });
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            showProgress();
        }
    }

    public void initViews(@NonNull View rootView) {
        // Read first because LoadImageTask uses it whenever a crop is reloaded.
        maxBitmapWidth = DeviceUtil.getMaxImageWidth(getActivity());
        rotateAngleText = rootView.findViewById(R.id.text_view_rotate);
        rotateWheel = rootView.findViewById(R.id.rotate_scroll_wheel);
        resetRotateWrapper = rootView.findViewById(R.id.wrapper_reset_rotate);
        rotateByAngleWrapper = rootView.findViewById(R.id.wrapper_rotate_by_angle);
        rotateWheelLayout = rootView.findViewById(R.id.layout_rotate_wheel);


        // Needs the rotate wheel, the wrappers and the angle text found above, so it must stay
        // after those lookups.
        setupRotateControls();

        scaleSpinner = rootView.findViewById(R.id.scale);
        rotateSeekBar = rootView.findViewById(R.id.rotate);
        imageView = rootView.findViewById(R.id.ivImage);

        scaleAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, scaleLabels);
        scaleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        scaleSpinner.setAdapter(scaleAdapter);

        // The selection and scaleFactor are set to the same index so that the spinner and the
        // field both start at 1.0x.
        scaleSpinner.setSelection(2); // Default scale = 1.0x
        scaleFactor = scaleValues[2];

        scaleSpinner.setOnItemSelectedListener(spinnerListener);
        rotateSeekBar.setOnSeekBarChangeListener(seekBarListener);
        progressBar = rootView.findViewById(R.id.progressBarr);
        originalImageView = rootView.findViewById(R.id.ivOldImage);
        compareImageView = rootView.findViewById(R.id.ivOldImg);
        RelativeLayout rlMain = (RelativeLayout) rootView.findViewById(R.id.rlPhoto);
        cropImageView = rootView.findViewById(R.id.ivMainImage);

        flipHorizontalButton = (LinearLayout) rootView.findViewById(R.id.llFlipHorizontal);
        flipHorizontalButton.setOnClickListener(this);
        flipVerticalButton = (LinearLayout) rootView.findViewById(R.id.llFlipVertical);
        flipVerticalButton.setOnClickListener(this);
        flipHorVerButton = (LinearLayout) rootView.findViewById(R.id.llFlipHorVer);
        flipHorVerButton.setOnClickListener(this);
        flipVerHorButton = (LinearLayout) rootView.findViewById(R.id.llFlipVerHor);
        flipVerHorButton.setOnClickListener(this);
        transformButton = (LinearLayout) rootView.findViewById(R.id.llTransform);
        transformButton.setOnClickListener(this);
        flipHorizontalIcon = (ImageView) rootView.findViewById(R.id.ivFlipHorizontal);
        flipVerticalIcon = (ImageView) rootView.findViewById(R.id.ivFlipVertical);
        flipHorVerIcon = (ImageView) rootView.findViewById(R.id.ivFlipHorVer);
        flipVerHorIcon = (ImageView) rootView.findViewById(R.id.ivFlipVerHor);
        transformIcon = (ImageView) rootView.findViewById(R.id.ivTransform);
        flipHorizontalLabel = (TextView) rootView.findViewById(R.id.tvFlipHorizontal);
        flipVerticalLabel = (TextView) rootView.findViewById(R.id.tvFlipVertical);
        flipHorVerLabel = (TextView) rootView.findViewById(R.id.tvFlipHorVer);
        flipVerHorLabel = (TextView) rootView.findViewById(R.id.tvFlipVerHor);
        transformLabel = (TextView) rootView.findViewById(R.id.tvTransform);
        doneButton = (TextView) rootView.findViewById(R.id.tvDone);
        doneButton.setOnClickListener(this);
        backButton = (ImageView) rootView.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);
        // While the original icon is held down, the compare view with the first loaded image is
        // shown and the icon is tinted; on release both revert. Returning true consumes the press
        // so the matching ACTION_UP is delivered.
        originalImageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    compareImageView.setVisibility(View.GONE);
                    originalImageView.setColorFilter(getResources().getColor(R.color.textcolor));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    compareImageView.setVisibility(View.VISIBLE);
                    originalImageView.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
                return true;
            }
        });

        // Routes the crop view's rotation changes to the angle label.
        cropImageView.setTransformImageListener(mImageListener);

    }

    /**
     * Listener on the crop view: onRotate updates the angle label and onLoadComplete fades the
     * view in; onScale and onLoadFailure do nothing.
     */
    public TransformImageView.TransformImageListener mImageListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onRotate(float currentAngle) {
            showRotationAngle(currentAngle);
        }

        @Override
        public void onScale(float currentScale) {

        }

        @Override
        public void onLoadComplete() {
            // ViewPropertyAnimator starts on its own without a start() call, raising alpha to 1
            // over 300 ms.
            cropImageView.animate().alpha(1).setDuration(300).
                    setInterpolator(new AccelerateInterpolator());
        }

        @Override
        public void onLoadFailure(@NonNull Exception e) {

        }

    };


    /**
     * Rotating by the negative of the current angle returns to 0, for example 37.5 degrees becomes
     * postRotate(-37.5). The image is then re-wrapped so it covers the crop bounds again.
     */
    public final void resetRotation() {
        cropImageView.postRotate(-cropImageView.getCurrentAngle());
        cropImageView.setImageToWrapCropBounds();
    }

    /**
     * Each tap adds the angle (90 from setupRotateControls) to the current rotation, and the image
     * is then re-wrapped to the crop bounds.
     */
    public final void rotateByAngle(int angle) {
        cropImageView.postRotate(angle);
        cropImageView.setImageToWrapCropBounds();
    }

    /**
     * Formats to one decimal place with a degree sign in the default locale, so 12.345 shows as
     * "12.3°". A null label is skipped.
     */
    public final void showRotationAngle(float angle) {
        if (rotateAngleText != null) {
            rotateAngleText.setText(String.format(Locale.getDefault(), "%.1f\u00b0", angle));
        }
    }

    public final void setRotationTextColor(@ColorInt int textColor) {
        if (rotateAngleText != null) {
            rotateAngleText.setTextColor(textColor);
        }
    }
    /**
     * Wires the rotate wheel to the crop view. Each scroll delta is divided by 42, so 84 pixels of
     * scroll turn the image by 2 degrees. Running animations are cancelled at scroll start so they
     * do not compete with the drag, and the image is re-wrapped to the crop bounds at scroll end.
     */
    public final void setupRotateControls() {
        rotateWheel.setScrollingListener(new HorizontalProgressWheelView.ScrollingListener() {
            @Override
            public void onScroll(float delta, float totalDistance) {
                cropImageView.postRotate(delta / 42);
            }

            @Override
            public void onScrollEnd() {
                cropImageView.setImageToWrapCropBounds();
            }

            @Override
            public void onScrollStart() {
                cropImageView.cancelAllAnimations();
            }
        });

        rotateWheel.setMiddleLineColor(getResources().getColor(R.color.colorPrimary));

        // Reset returns the rotation to 0 and the other wrapper adds a quarter turn per tap.
        resetRotateWrapper.setOnClickListener(v -> resetRotation());
        rotateByAngleWrapper.setOnClickListener(v -> rotateByAngle(90));

        setRotationTextColor(getResources().getColor(R.color.colorPrimary));
    }
    /**
     * Loads the uri into the crop view only while crop mode is hidden, using the same uri as both
     * input and output. After 500 ms the crop view and wheel are shown and imageView is hidden.
     * Failures, and a null uri, are sent to callback as error results.
     */
    public final void setSourceUri(@Nullable Uri uri) {
        if (uri != null) {
            try {
                if (rotateWheelLayout.getVisibility() == View.GONE) {
                    cropImageView.setImageUri(uri, uri);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();

                            cropImageView.setVisibility(View.VISIBLE);
                            rotateWheelLayout.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.GONE);

                        }
                    }, 500);
                }
            } catch (Exception e) {
                callback.onCropResult(createErrorResult(e));
            }
        } else {
            callback.onCropResult(createErrorResult(new NullPointerException(getString(R.string.ucrop_error_input_data_is_absent))));
        }
    }


    /**
     * Non-cancelable confirmation built from R.layout.customdialog. Cancel only dismisses it. If
     * show() throws, the dialog is dismissed.
     */
    public void showDiscardDialog() {

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.customdialog);
        final TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        final TextView tvDiscard = (TextView) dialog.findViewById(R.id.tvDiscard);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    // The same rule as Done applies: the back stack is popped here only when the
                    // interstitial flag is off, and showOverlay runs either way.
                    if (remoteConfig.getBoolean("flip_discard_tm_inter")) {
                        // Called in place of popping the back stack when the discard_flag is set.
                        AdsApplication.getInstance().showInterstitialThen(getActivity(), "Flip");
                    } else {
                        getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    activityCallback.showOverlay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            dialog.dismiss();
        }
    }


    @Override
    public void handleBack() {
        if (isModified) {
            showDiscardDialog();
        } else {
            System.gc();
            // Pops every back stack entry, then lets the host restore its overlay.
            this.getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            activityCallback.showOverlay();

        }
    }



    /**
     * Dispatches on the clicked view id. Each flip button leaves crop mode and resets the save and
     * transform flags. It then highlights itself and flips both the displayed bitmap and
     * sourceBitmap, so a second tap on the same button restores the original orientation.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llFlipHorizontal:
                try {
                    cropImageView.setVisibility(View.GONE);
                    rotateWheelLayout.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    isReadyToSave = true;
                    isFlipAllowed = true;
                    resetFilterColors();
                    flipHorizontalIcon.setColorFilter(getActivity().getResources().getColor(R.color.colorAccent));
                    flipHorizontalLabel.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                    imageView.invalidate();
                    imageView.getDrawingCache();
                    // The cast assumes imageView holds a bitmap set through setImageBitmap, which
                    // displayBitmap, the flips and applyTransform all do.
                    Bitmap displayed = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    displayed = flipBitmap(displayed, true, false);
                    // sourceBitmap is flipped too, so a later scale or rotation from
                    // applyTransform keeps the flip.
                    sourceBitmap = flipBitmap(sourceBitmap, true, false);
                    imageView.setImageBitmap(displayed);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.llFlipVertical:
                try {
                    cropImageView.setVisibility(View.GONE);
                    rotateWheelLayout.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    isReadyToSave = true;
                    isFlipAllowed = true;
                    resetFilterColors();
                    flipVerticalIcon.setColorFilter(getActivity().getResources().getColor(R.color.colorAccent));
                    flipVerticalLabel.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                    imageView.invalidate();
                    imageView.getDrawingCache();
                    Bitmap displayed = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    displayed = flipBitmap(displayed, false, true);
                    sourceBitmap = flipBitmap(sourceBitmap, false, true);
                    imageView.setImageBitmap(displayed);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.llFlipHorVer:
                try {

                    cropImageView.setVisibility(View.GONE);
                    rotateWheelLayout.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    isReadyToSave = true;
                    isFlipAllowed = true;
                    resetFilterColors();
                    flipHorVerIcon.setColorFilter(getActivity().getResources().getColor(R.color.colorAccent));
                    flipHorVerLabel.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                    imageView.invalidate();
                    imageView.getDrawingCache();
                    Bitmap displayed = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    displayed = flipBitmap(displayed, true, true);
                    sourceBitmap = flipBitmap(sourceBitmap, true, true);
                    imageView.setImageBitmap(displayed);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.llFlipVerHor:
                try {

                    cropImageView.setVisibility(View.GONE);
                    rotateWheelLayout.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    isFlipAllowed = true;
                    resetFilterColors();
                    flipVerHorIcon.setColorFilter(getActivity().getResources().getColor(R.color.colorAccent));
                    flipVerHorLabel.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                    // This button leaves crop mode, highlights itself and toggles the rotate seek
                    // bar's visibility; the image itself is not changed here.
                    if (rotateSeekBar.getVisibility() == View.GONE) {
                        rotateSeekBar.setVisibility(View.VISIBLE);
                    } else {
                        rotateSeekBar.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.llTransform:
                try {
                    if (isFlipAllowed) {
                        isFlipAllowed = false;
                        showProgress();
                        // While this is false, Done crops the image in the crop view instead of
                        // returning the displayed bitmap. The three flip buttons set it back to
                        // true, and Done itself does so before it starts
                        // the crop.
                        isReadyToSave = false;
                        resetFilterColors();
                        transformIcon.setColorFilter(getActivity().getResources().getColor(R.color.colorAccent));
                        transformLabel.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                        // The 100 ms delay lets the progress bar appear before the bitmap is
                        // compressed to a file on the UI thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView.invalidate();
                                imageView.getDrawingCache();
                                Bitmap b = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                File file = createTempImageFile();
                                if (file != null) {
                                    try (FileOutputStream fOut = new FileOutputStream(file)) {
                                        // The quality value is ignored for PNG output, which is
                                        // lossless.
                                        b.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                                        fOut.flush();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Uri.fromFile(file);
                                }
                                // Hands the temp file to the crop view; setSourceUri swaps the
                                // views after its own delay.
                                setSourceUri(Uri.fromFile(file));

                            }
                        }, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvDone:
                try {
                    if (isReadyToSave) {
                        imageView.invalidate();
                        imageView.getDrawingCache();
                        // Takes whatever imageView shows, including any flip, scale or rotation
                        // applied so far.
                        Bitmap editedBitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
                        // onClick runs on the UI thread, so runOnUiThread executes this at once,
                        // and the listener gets the bitmap before the back stack is popped below.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (editedBitmap != null) {
                                eventListener.onBitmapEdited(editedBitmap);
                            }
                            }
                        });
                        // Only the branch without the interstitial pops the back stack here.
                        // clearMemory and showOverlay run in both cases.
                        if (remoteConfig.getBoolean("flip_done_tm_inter")) {
                            AdsApplication.getInstance().showInterstitialThen(getActivity(), "Flip");
                        } else {
                            this.getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        clearMemory();
                        activityCallback.showOverlay();
                    } else {
                        // Set before cropping, so after a crop, or a crop failure, the next Done
                        // returns the displayed bitmap.
                        isReadyToSave =true;
                        // Crops the crop view's current image at PNG quality 100; the crop view
                        // reports back through one of the two methods below.
                        cropImageView.cropAndSaveImage(Bitmap.CompressFormat.PNG, 100, new BitmapCropCallback() {
                            @Override
                            public void onBitmapCropped(@NonNull Uri croppedUri, int imageWidth, int imageHeight) {
                                // uCrop 2.2.0 reports no crop offsets, so they are passed as 0.
                                // The result goes to the host callback and is also fed through
                                // loadCroppedImage. That reloads the cropped file into imageView
                                // and hides the crop view again.
                                callback.onCropResult(createResult(croppedUri, cropImageView.getTargetAspectRatio(), 0, 0, imageWidth, imageHeight));
                                switch (createResult(croppedUri, cropImageView.getTargetAspectRatio(), 0, 0, imageWidth, imageHeight).resultCode) {
                                    case Activity.RESULT_OK:
                                        loadCroppedImage(createResult(croppedUri, cropImageView.getTargetAspectRatio(), 0, 0, imageWidth, imageHeight).resultData);
                                        break;
                                    case UCrop.RESULT_ERROR:
                                        showCropError(createResult(croppedUri, cropImageView.getTargetAspectRatio(), 0, 0, imageWidth, imageHeight).resultData);
                                        break;
                                }

                            }

                            @Override
                            public void onCropFailure(@NonNull Throwable e) {
                                // The failure goes only to callback; imageView and the crop view
                                // keep their current state.
                                callback.onCropResult(createErrorResult(e));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }break;
            case R.id.ivBack:
                // Unmodified images leave at once after a GC hint; modified ones first ask through
                // the discard dialog.
                if (isModified) {
                    showDiscardDialog();
                } else {
                    System.gc();
                    this.getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    activityCallback.showOverlay();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Marks the image as modified and returns all five icons and labels to the normal text colour.
     * Callers then tint the chosen button, so only one stays highlighted.
     */
    public void resetFilterColors() {
        isModified = true;
        flipHorizontalIcon.setColorFilter(getActivity().getResources().getColor(R.color.textcolor));
        flipVerticalIcon.setColorFilter(getActivity().getResources().getColor(R.color.textcolor));
        transformIcon.setColorFilter(getActivity().getResources().getColor(R.color.textcolor));
        flipHorVerIcon.setColorFilter(getActivity().getResources().getColor(R.color.textcolor));
        flipVerHorIcon.setColorFilter(getActivity().getResources().getColor(R.color.textcolor));
        flipHorizontalLabel.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        flipVerticalLabel.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        transformLabel.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        flipHorVerLabel.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        flipVerHorLabel.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
    }

    /**
     * Posted to the UI thread to match hideProgress, so that either can be called from any thread.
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
     * Creates an empty file in an Img folder under the app-private directory from getDir, creating
     * the folder if needed. createTempFile puts a unique part between prefix and suffix, so two
     * calls in the same second do not collide. Returns null if creation fails.
     */
    public File createTempImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        String storageDir  = getActivity().getDir("my_sub_dir", Context.MODE_PRIVATE).getAbsolutePath();
        File dir1= new File(storageDir+"/Img");
        if(!dir1.exists())
            dir1.mkdirs();
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,              /* prefix */
                    ".jpg",         /* suffix */
                    dir1.getAbsoluteFile()          /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }


    /**
     * Scales and then rotates about the origin. createBitmap sizes the result to the transformed
     * bounds: for example, a 1000x800 source at 0.5x gives 500x400 at 0 degrees and 400x500 at 90
     * degrees. Each call starts from sourceBitmap, so changes never stack on earlier results. The
     * result replaces imageView's image, which Done then returns.
     */
    public final void applyTransform() {
        try {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleFactor, scaleFactor);
            matrix.postRotate(rotationAngle);

            Bitmap transformed = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
            imageView.setImageBitmap(transformed);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The position indexes scaleValues directly. If nothing is selected, the spinner goes back to
     * 1.0x and the factor is reset without re-running applyTransform.
     */
    public AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            scaleFactor = scaleValues[position];
            applyTransform();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            scaleSpinner.setSelection(2);
            scaleFactor = scaleValues[2];
        }
    };

    /**
     * The progress value is used directly as degrees, so progress 45 rotates the image by 45
     * degrees. Every change re-renders from sourceBitmap, whether the user made it or code did.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            rotationAngle = progress;
            applyTransform();
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override public void onStopTrackingTouch(SeekBar seekBar) {}
    };
}
