/*
 * Runs a photo adjustment screen: the fragment takes a Bitmap from its arguments, scales it to fit
 * the screen, and lets the user change six adjustment levels with a slider or pick a downloaded
 * lookup effect from a horizontal list. Each change rebuilds a GPUImage filter group in
 * applyFilters, and processImageAsync renders it on an AsyncTask from originalBitmap into
 * mainImage, so every render starts from the unedited image. The effect list comes from remote
 * config JSON that is cached in a database held in EditActivity's static fields; when that JSON
 * changes, the downloaded asset directories are deleted. Done hands the displayed bitmap to the
 * host through BitmapSaveListener, and back or discard pops the whole back stack.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

public class EffectFragment extends Fragment implements View.OnClickListener,
        EditActivity.BackPressHandler,
        EffectAdapter.EffectSelectListener {

    /**
     * Its GPUImage carries the current filter group; processImageAsync reads it to render
     * off-screen into mainImage.
     */
    public GPUImageView gpuImageView;
    /**
     * Picks the level field that onStopTrackingTouch writes: 1 contrastLevel, 2 saturationLevel, 3
     * sharpnessLevel, 4 highlightLevel, 5 shadowLevel, 6 temperatureLevel.
     */
    public int selectedTool = 1;
    public ProgressBar progressBar;
    /**
     * The scaled source that every FilterTask renders from, so filters never stack on an already
     * filtered result.
     */
    public Bitmap originalBitmap;
    public ImageView mainImage;
    public ImageView compareImage;
    /**
     * Start as the source bitmap's size and are then stepped to the fitted size in
     * setupSourceBitmap.
     */
    public int imageWidth;
    public int imageHeight;
    /**
     * Neutral values are 0 for shadow, sharpness, saturation and highlight and 6 for temperature
     * and contrast; applyFilters adds a filter only for a level away from its neutral value.
     */
    public int shadowLevel = 0;
    public int sharpnessLevel = 0;
    public int temperatureLevel = 6;
    public int contrastLevel = 6;
    public int saturationLevel = 0;
    public int highlightLevel = 0;
    public int screenHeight;
    public int screenWidth;
    /**
     * Receives the final bitmap when Done is tapped; set in onAttach from the host activity.
     */
    public BitmapSaveListener eventListener;
    /**
     * updateSliderPosition places the value label at sliderBaseX - sliderInset + (progress - 6) *
     * sliderStep pixels, so progress 6 sits at the base position.
     */
    public int sliderBaseX;
    public int sliderInset;
    public int sliderStep;
    public TextView sliderValueText;
    public SeekBar slider;
    public LinearLayout retryLayout;
    public FirebaseRemoteConfig remoteConfig;
    /**
     * The same host activity as eventListener; showOverlay is called on it when leaving by back or
     * discard.
     */
    public BitmapCallback navigator;
    public ImageView compareButton;
    /**
     * Holds the bitmap given to setupSourceBitmap and is then replaced by its scaled copy.
     */
    public Bitmap sourceBitmap;
    public EffectAdapter effectAdapter;

    public RecyclerView recyclerView;
    public TextView doneButton;
    public ImageView backButton;
    // Default effect path; while it is still set, no lookup filter is applied
    public String effectPath = "/data/user/0/com.alberio.editor.bikephotoframe.bikephotoeditor/app_fireEffectDir/effect1.png/effect1.png";
    /**
     * Set true by loadEffects once the effect adapter is wired, after which back and the back
     * button ask for discard confirmation.
     */
    public boolean effectApplied = false;
    /**
     * Set in onCreateView and returned by getInstance, so it points at the fragment whose view was
     * created most recently.
     */
    public static EffectFragment instance = null;


    public static EffectFragment getInstance() {
        return instance;
    }

    /**
     * Item-click path for the effect list. A downloaded effect is a directory named effectName
     * inside fireEffectDir holding a file of the same name, so "effect1.png" gives
     * fireEffectDir/effect1.png/effect1.png. The item is recorded once in usedFireStickers and the
     * filters are rebuilt with the new lookup image.
     */
    private void applyEffectFile(View v, String effectName, EffectItem item) {
        File effectDir = this.getEffectDir("fireEffectDir");
        File effectFile = new File(effectDir + "/" + effectName);

        // Only the outer directory is checked; when it is missing, effectPath stays unchanged and
        // a toast is shown instead.
        if (effectFile.exists()) {
            String path = effectFile.getAbsolutePath() + "/" + effectName;
            effectPath = path;
            if (!EditActivity.usedFireStickers.contains(item)) {
                EditActivity.usedFireStickers.add(item);
            }

            applyFilters();
        } else {
            Toast.makeText(getActivity(), "Image is not load yet", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Takes the host as both listeners before any view exists, so the click handlers can use
        // them.
        super.onAttach(activity);

        // The host activity must implement both BitmapSaveListener and BitmapCallback. A host
        // lacking the second fails on the cast below with ClassCastException.
        if (activity instanceof BitmapSaveListener) {
            eventListener = (BitmapSaveListener) activity;
        } else {
            throw new UnsupportedOperationException("Parent activity should implement MyFragment.EventListener");
        }

        navigator = (BitmapCallback) activity;
    }

    /**
     * Completion handler for fetchAndActivate. On success it reads two string keys; only when
     * live_public_data is "true" does it parse live_json_data with Gson, seed or replace the
     * cached JSON, and show the effect list. Any other value, or an empty effects list, shows the
     * retry layout with a toast.
     */
    private void onConfigFetched(Task<Boolean> task) {

        if (task.isSuccessful()) {
            EditActivity.livePublicData = FirebaseRemoteConfig.getInstance().getString("live_public_data");
            String remoteJson = FirebaseRemoteConfig.getInstance().getString("live_json_data");

            if (EditActivity.livePublicData.equals("true")) {

                EditActivity.liveStickerData = new Gson().fromJson(remoteJson, StickerData.class);

                // Seeding an empty database on first run makes getRow(1) below return a row, and
                // the comparison then finds the two strings equal.
                if (EditActivity.jsonDatabase.getCount() == 0) {
                    EditActivity.jsonDatabase.insertJson(remoteJson);
                }

                // Reads the previously stored JSON from row 1; the cursor is closed before the
                // comparison so it is released on both branches.
                Cursor cursor = EditActivity.jsonDatabase.getRow(1);
                cursor.moveToFirst();
                String savedJson = cursor.getString(cursor.getColumnIndex("jsonData"));
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                // Remote data changed: drop all cached downloads and store the new JSON
                if (!remoteJson.equals(savedJson)) {

                    EditActivity.deleteDirectory(this.getEffectDir("firestickerDir"));
                    EditActivity.deleteDirectory(this.getEffectDir("firethumbDir"));
                    EditActivity.deleteDirectory(this.getEffectDir("fireBackgroundDir"));
                    EditActivity.deleteDirectory(this.getEffectDir("backgroundThumbDir"));
                    EditActivity.deleteDirectory(this.getEffectDir("fireTextStickerDir"));
                    EditActivity.deleteDirectory(this.getEffectDir("textStickerThumbDir"));
                    EditActivity.deleteDirectory(this.getEffectDir("fireEffectDir"));
                    EditActivity.deleteDirectory(this.getEffectDir("effectThumbDir"));
                    EditActivity.deleteDirectory(this.getEffectDir("fireFontDir"));
                    EditActivity.deleteDirectory(this.getEffectDir("fontThumbDir"));

                    EditActivity.jsonDatabase.deleteAll();
                    EditActivity.jsonDatabase.insertJson(remoteJson);
                }

                // The adapter is built only while the fragment has an activity, because
                // requireContext throws when the fragment is detached.
                if (EditActivity.liveStickerData.getEffects() != null && EditActivity.liveStickerData.getEffects().size() > 0) {
                    retryLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    if (getActivity() != null) {
                        effectAdapter = new EffectAdapter(requireContext(), EditActivity.liveStickerData.getEffects());

                        recyclerView.setAdapter(effectAdapter);
                        loadEffects();
                    }
                    // Returning here skips the retry layout that the fall-through paths below
                    // show.
                    return;
                }
                retryLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                return;
            }
            retryLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            return;
        }

        // A failed fetch only prints the trace; the retry layout and list keep whatever visibility
        // they had.
        Exception e = task.getException();
        e.printStackTrace();
    }


    /**
     * Context.getDir returns an app-private directory under the app's data directory with an app_
     * prefix, creating it when missing. The fragment must be attached, since getActivity is
     * dereferenced.
     */
    public File getEffectDir(String dirName) {

        return getActivity().getDir(dirName, Context.MODE_PRIVATE);
    }

    /**
     * Builds a fresh filter group from the current levels on every call, in a fixed order:
     * exposure, contrast, sharpen, highlight/shadow, white balance, then lookup. With no level
     * away from neutral and no chosen effect, a plain GPUImageFilter resets the view to identity.
     * Both branches request a render and start processImageAsync; any exception is swallowed,
     * leaving the previous image on screen.
     */
    public final void applyFilters() {
        try {

            Boolean applyFilter = false;
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();

            if (contrastLevel != 6) {
                applyFilter = true;
                GPUImageExposureFilter exposureFilter = new GPUImageExposureFilter();
                // contrastLevel drives exposure as 1 - 0.1 * (level - 6): level 8 gives 2 - 1.2 =
                // 0.8 and level 0 gives 2 - 0.4 = 1.6, so raising the slider lowers exposure.
                exposureFilter.setExposure(2.0f - (1.0f + 0.1f * (contrastLevel - 6)));
                filterGroup.addFilter(exposureFilter);
            }

            if (saturationLevel != 0) {
                applyFilter = true;
                GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
                // saturationLevel feeds the contrast filter at 0.1 per step, so level 5 gives
                // contrast 1.5.
                contrastFilter.setContrast(1.0f +  saturationLevel * 0.1f);
                filterGroup.addFilter(contrastFilter);
            }

            if (sharpnessLevel != 0) {
                applyFilter = true;
                GPUImageSharpenFilter hardFilter = new GPUImageSharpenFilter();
                // Sharpness grows 0.1 per step, so level 3 gives 0.3.
                hardFilter.setSharpness(0.1f * sharpnessLevel);
                filterGroup.addFilter(hardFilter);
            }

            // One filter carries both values: highlights 1 - 0.08 * highlightLevel and shadows
            // 0.08 * shadowLevel, so level 5 gives highlights 0.6 and shadows 0.4.
            if (highlightLevel != 0 || shadowLevel != 0) {
                applyFilter = true;
                float shadows = 0.08f * shadowLevel;
                GPUImageHighlightShadowFilter highlightShadowFilter = new GPUImageHighlightShadowFilter();
                highlightShadowFilter.setHighlights(1.0f - 0.08f * highlightLevel);
                highlightShadowFilter.setShadows(shadows);
                filterGroup.addFilter(highlightShadowFilter);
            }

            if (temperatureLevel != 6) {
                applyFilter = true;
                float mul;
                // Steps below 6 are 200 apart and steps above are 400 apart: level 3 gives 5000 -
                // 600 = 4400, level 9 gives 5000 + 1200 = 6200.
                if (temperatureLevel < 6) {
                    mul = 200;
                } else {
                    mul = 400;
                }
                float temperatureValue = 5000.0f + (temperatureLevel - 6) * mul;
                GPUImageWhiteBalanceFilter whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
                whiteBalanceFilter.setTemperature(temperatureValue);
                filterGroup.addFilter(whiteBalanceFilter);
            }

            // The lookup filter is added only once effectPath no longer contains the default path;
            // the lookup bitmap is decoded with the screen size as its bounds.
            if (!effectPath.contains("/data/user/0/com.alberio.editor.bikephotoframe.bikephotoeditor/app_fireEffectDir/effect1.png/effect1.png")) {
                applyFilter = true;
                GPUImageLookupFilter lookupImageFilter = new GPUImageLookupFilter();
                lookupImageFilter.setBitmap(BitmapDecoder.decodeSampled(getActivity(), new int[]{screenWidth, screenHeight}, effectPath));
                filterGroup.addFilter(lookupImageFilter);
            }

            // The two branches differ only in the filter set; both trigger a view render and an
            // off-screen render into mainImage.
            if (applyFilter) {
                gpuImageView.setFilter(filterGroup);
                gpuImageView.requestRender();
                processImageAsync();
            } else {
                gpuImageView.setFilter(new GPUImageFilter());
                gpuImageView.requestRender();
                processImageAsync();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread; when the fragment is detached
     * the exception is printed and nothing changes.
     */
    public void hideProgress() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a one-shot layout listener that removes itself on the first layout pass, using the
     * API 16 removal method where available. It builds the adapter from data already stored in
     * EditActivity's static fields; fresh data is fetched only through the retry layout.
     */
    public final void setupRecyclerLayoutListener() {
        try {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    if (EditActivity.livePublicData.equals("true")) {
                        // A null or empty effects list is treated like a failed fetch and shows
                        // the retry layout.
                        if (EditActivity.liveStickerData.getEffects() == null || EditActivity.liveStickerData.getEffects().size() <= 0) {
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                            retryLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else if (getActivity() != null) {
                            effectAdapter = new EffectAdapter(requireContext(), EditActivity.liveStickerData.getEffects());

                            recyclerView.setAdapter(effectAdapter);
                            loadEffects();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        retryLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dragging only moves the value label; the level is stored and filters rebuilt on release, so
     * rendering runs once per gesture rather than on every progress tick.
     */
    public final void setupSlider() {
        try {
            slider.bringToFront();
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Calls to setProgress from updateSliderPosition arrive with fromUser false,
                    // so this listener does not recurse.
                    if (fromUser) {
                        updateSliderPosition(progress);
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (selectedTool == 1) {
                        contrastLevel = seekBar.getProgress();
                    } else if (selectedTool == 2) {
                        saturationLevel = seekBar.getProgress();
                    } else if (selectedTool == 3) {
                        sharpnessLevel = seekBar.getProgress();
                    } else if (selectedTool == 4) {
                        highlightLevel = seekBar.getProgress();
                    } else if (selectedTool == 5) {
                        shadowLevel = seekBar.getProgress();
                    } else if (selectedTool == 6) {
                        temperatureLevel = seekBar.getProgress();
                    }
                    // Re-places the label at the final progress, since the last drag tick may
                    // differ from the released value.
                    updateSliderPosition(seekBar.getProgress());
                    applyFilters();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_effect, container, false);
        // Published before the view is returned so getInstance works during onViewCreated.
        instance = this;
        return rootView;
    }

    /**
     * Fits the bitmap to the screen: width limited to screen width minus 1 dp, height to screen
     * height minus 180 dp. A null bitmap hides the progress bar and finishes the host activity.
     * The scaled copy is shown in both image views and becomes originalBitmap for filtering.
     */
    public final void setupSourceBitmap(Bitmap bitmap) {

        try {
            if (bitmap == null) {
                hideProgress();
                getActivity().finish();
                return;
            }

            sourceBitmap = bitmap;

            imageWidth = sourceBitmap.getWidth();
            imageHeight = sourceBitmap.getHeight();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            float density = getResources().getDisplayMetrics().density;
            int maxWidth = screenWidth - (int) (1 * density);
            int maxHeight = screenHeight - (int) (180 * density);

            // Grow small images by 10% steps (at least one pixel) while the next step fits,
            // shrink large ones by 10% steps, to fit the screen
            if (imageWidth < maxWidth && imageHeight < maxHeight) {
                while (imageWidth * (1 + 10 * 0.01) < maxWidth - 20 && imageHeight * (1 + 10 * 0.01) < maxHeight) {
                    imageWidth = Math.max(imageWidth + 1, (int) (imageWidth * (1 + 10 * 0.01)));
                    imageHeight = Math.max(imageHeight + 1, (int) (imageHeight * (1 + 10 * 0.01)));
                    System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
                }
            } else {
                // Both sides shrink by 0.9 with truncation until both fit: 1200 × 900 against 1077
                // × 1620 becomes 1080 × 810, then 972 × 729. An image exactly at a limit takes
                // this branch but the loop does not run.
                while (imageWidth > maxWidth || imageHeight > maxHeight ) {
                    imageWidth = (int) (imageWidth * (1 - 10 * 0.01));
                    imageHeight = (int) (imageHeight * (1 - 10 * 0.01));
                    System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
                }
            }
            // Scales with bilinear filtering to the fitted size; this copy, not the argument, is
            // what every render starts from.
            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, imageWidth, imageHeight, true);
            hideProgress();
            mainImage.setImageBitmap(sourceBitmap);
            compareImage.setImageBitmap(sourceBitmap);
            originalBitmap = sourceBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void fetchRemoteConfig() {
        // The listener is scoped to the activity, so the Tasks API drops it when the activity
        // stops and onConfigFetched is not called after that.
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(this.getActivity(), task -> onConfigFetched(task));
    }

    /**
     * Sets progress and moves the label's left margin by sliderStep per step from the centre value
     * 6, with a fixed 5 dp top margin. Example: base 300, inset 20, step 15, progress 8 gives 300
     * - 20 + 30 = 310 px. Layout errors are ignored.
     */
    public final void updateSliderPosition(int progress) {
        try {
            slider.setProgress(progress);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sliderValueText.getLayoutParams();
            params.setMargins(sliderBaseX - sliderInset + (progress - 6) * sliderStep, DeviceUtil.dpToPx(this.getActivity(), 5.0f), 0, 0);
            sliderValueText.setLayoutParams(params);
        } catch (Exception ignored) {
        }
    }

    public void showProgress() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds views and wires listeners. setupSlider and setupRecyclerLayoutListener run only after
     * slider and recyclerView are found, because both dereference them.
     */
    public void bindViews(View v) {
        progressBar = v.findViewById(R.id.progressBarr);
        retryLayout = v.findViewById(R.id.llRetry);
        compareButton = v.findViewById(R.id.ivOldImage);
        compareImage = (ImageView) v.findViewById(R.id.ivOldImg);
        RelativeLayout mainLayout = v.findViewById(R.id.rlPhoto);
        slider = v.findViewById(R.id.sbSlider);
        RelativeLayout slidelayout = v.findViewById(R.id.rlSlider);
        sliderValueText = v.findViewById(R.id.tvSlider);

        setupSlider();

        mainImage = v.findViewById(R.id.ivMainImage);
        mainImage.setOnTouchListener(new ImageTouchListener());

        gpuImageView = v.findViewById(R.id.gpuView);
        recyclerView = v.findViewById(R.id.rvSelect);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        doneButton = v.findViewById(R.id.tvDone);
        doneButton.setOnClickListener(this);


        backButton = v.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);

        setupRecyclerLayoutListener();

        retryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Connectivity is checked first; a fetch result arrives later in onConfigFetched.
                if (isNetworkAvailable(getActivity())) {
                    fetchRemoteConfig();
                } else {
                    Toast.makeText(getActivity(), "no internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Show the unedited image while the compare button is held down
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true from ACTION_DOWN is what makes the view receive the matching
                // ACTION_UP that hides the comparison image again.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    compareImage.setVisibility(View.GONE);
                    compareButton.setColorFilter(getResources().getColor(R.color.textcolor));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    compareImage.setVisibility(View.VISIBLE);
                    compareButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
                return true;
            }
        });

    }

    /**
     * The dialog cannot be cancelled, so the user must pick cancel or discard. Discard always ends
     * with showOverlay after the ad or navigation call.
     */
    public void showDiscardDialog() {
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.customdialog);

        final TextView cancel = dialog.findViewById(R.id.tvCancel);
        TextView discard = dialog.findViewById(R.id.tvDiscard);


        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        discard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // When the flag is off the back stack is popped here; when it is on, this
                    // method does not pop the back stack itself.
                    if (remoteConfig.getBoolean("effect_discard_tm_inter")) {
                        AdsApplication.getInstance().showInterstitialThen(getActivity(), "Effect");
                    } else {
                        getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }

                    navigator.showOverlay();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // A failure while showing dismisses the dialog instead of propagating.
        try {
            dialog.show();
        } catch (Exception e) {
            dialog.dismiss();
        }
    }

    /**
     * Reads the bitmap passed as a Parcelable under the key "URI" and shows the progress bar
     * before scaling starts. A missing bitmap shows a toast and finishes the host activity;
     * missing arguments throw and are only printed.
     */
    public void loadSourceImage() {

        try {

            final Bitmap sourceBitmap = (Bitmap) getArguments().getParcelable("URI");

            showProgress();

            if (sourceBitmap != null) {
                setupSourceBitmap(sourceBitmap);
            } else {
                Toast.makeText(getActivity(), "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void handleBack() {
        if (effectApplied) {
            showDiscardDialog();
        } else {
            System.gc();
            getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            navigator.showOverlay();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set before bindViews because the done and discard handlers read remoteConfig.
        remoteConfig = FirebaseRemoteConfig.getInstance();
        AdsApplication.getInstance().onResume(getActivity());

        bindViews(view);

        // Runs after bindViews because setupSourceBitmap writes into mainImage and compareImage.
        loadSourceImage();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                if (effectApplied) {
                    showDiscardDialog();
                } else {
                    System.gc();
                    getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    navigator.showOverlay();
                }
                return;
            case R.id.tvDone:
                try {
                    mainImage.invalidate();
                    Bitmap finalBitmap = ((BitmapDrawable) this.mainImage.getDrawable()).getBitmap();
                    eventListener.onBitmapEdited(finalBitmap);

                    if (remoteConfig.getBoolean("effect_done_tm_inter")) {
                        AdsApplication.getInstance().showInterstitialThen(getActivity(), "Effect");
                    } else {
                        getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }

                    // Runs after the bitmap has been handed to the host, so the request to collect
                    // garbage does not affect the handoff.
                    releaseMemory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
        }
    }

    /**
     * Select-listener path from the adapter; it resolves the same fireEffectDir/name/name path as
     * applyEffectFile and rebuilds the filters only when the effect directory exists.
     */
    @Override
    public void onEffectSelected(String effectName, EffectItem item) {
        try {
            File effectDir = this.getEffectDir("fireEffectDir");
            File effectFile = new File(effectDir + "/" + effectName);

            if (effectFile.exists()) {
                String path = effectFile.getAbsolutePath() + "/" + effectName;
                if (!EditActivity.usedFireStickers.contains(item)) {
                    EditActivity.usedFireStickers.add(item);
                }

                effectPath = path;
                applyFilters();
            } else {
                Toast.makeText(getActivity(), "Image is not load yet", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new FilterTask on each call without cancelling earlier ones. AsyncTask.execute uses
     * a serial executor on modern Android, so quick successive calls finish in order and the last
     * image shown matches the last filter set.
     */
    public final void processImageAsync() {

        try {
            GPUImage gpuImage = gpuImageView.getGPUImage();

            FilterTask task = new FilterTask(
                    new ImageViewCallback(this, mainImage),
                    originalBitmap
            );
            task.execute(gpuImage);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it holds no implicit fragment reference. With a null input it renders GPUImage's
     * own current image; otherwise it renders inputBitmap, falling back to the unfiltered input on
     * exception. onPostExecute runs on the UI thread and hands the result to the listener.
     */
    public static class FilterTask extends AsyncTask<GPUImage, Void, Bitmap> {

        public final ImageCallback listener;
        public final Bitmap inputBitmap;

        public FilterTask(ImageCallback listener, Bitmap inputBitmap) {
            this.listener = listener;
            this.inputBitmap = inputBitmap;
        }

        @Override
        public Bitmap doInBackground(GPUImage... gpuImageProcessors) {

            if (inputBitmap == null) {
                return gpuImageProcessors[0].getBitmapWithFilterApplied();
            }

            try {
                return gpuImageProcessors[0].getBitmapWithFilterApplied(inputBitmap);
            } catch (Exception e) {
                return inputBitmap;
            }
        }

        @Override
        public void onPostExecute(Bitmap result) {
            listener.onImageReady(result);
        }
    }

    /**
     * Connects both adapter callbacks to this fragment, the select listener to onEffectSelected
     * and item clicks to applyEffectFile, and marks effectApplied. Called right after
     * effectAdapter is created; with no adapter the exception is printed.
     */
    public final void loadEffects() {
        try {
            this.effectApplied = true;
            this.effectAdapter.setSelectListener(this);
            this.effectAdapter.setOnItemClickListener((view, effectName, item) ->
                    applyEffectFile(view, effectName, item)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void navigateBack() {
        getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public interface ImageCallback {
        void onImageReady(Bitmap bitmap);
    }

    /**
     * Writes a finished render into the given view; it runs on the UI thread because FilterTask
     * calls it from onPostExecute.
     */
    private static class ImageViewCallback implements ImageCallback {

        private final ImageView imageView;

        public ImageViewCallback(EffectFragment f, ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onImageReady(Bitmap bitmap) {
            try {
                imageView.setImageBitmap(bitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * True only when an active network exists and reports connected; a device with no active
     * network returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Requests pending finalizers and garbage collection; the runtime may treat these calls as
     * hints and skip them.
     */
    public final void releaseMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }
}
