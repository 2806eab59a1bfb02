/*
 * Loads a bitmap from the fragment arguments, fits it to the screen and lets the user tune eight
 * image values with one shared slider, previewing each change by rendering the bitmap through a
 * GPUImage filter chain. onViewCreated registers the back handler, binds views and loads the
 * image. Tapping a tool row sets selectedTool and moves the slider to that tool's stored value.
 * When a drag ends, the value goes into the field for selectedTool and applyFilterChain rebuilds
 * the whole filter group from all eight fields; a BitmapFilterTask then renders reducedBitmap off
 * the main thread and ImageViewBitmapCallback puts the result into the main image. Back leaves at
 * once when all eight values are zero and otherwise asks before discarding.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;
import com.alberio.editor.bikephotoframe.bikephotoeditor.activity.EditActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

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

/**
 * Adjustment screen: eight slider tools build one GPUImage filter chain over a screen-sized copy
 * of the incoming bitmap. "Done" hands the filtered result to the activity through BitmapSaveListener.
 */
public class AdjustFragment extends Fragment implements View.OnClickListener, EditActivity.BackPressHandler {
    /**
     * The one slider for all eight tools; its progress is copied into the field of selectedTool
     * only when a drag ends, not while it moves.
     */
    public SeekBar slider;
    public ImageView im;
    public TextView sliderText;
    public GPUImageView gpu;
    /**
     * Starts as the incoming bitmap and is replaced by its screen-fitted copy in
     * displayScaledBitmap.
     */
    public Bitmap currentBitmap;
    /**
     * Set in onAttach from the host activity, which also supplies activityCallback; Done calls
     * onBitmapEdited on it.
     */
    public BitmapSaveListener editorListener;
    // Currently selected tool; 1 = exposure
    public int selectedTool = 1;
    /**
     * Stored values of the eight tools, written by onStopTrackingTouch: exposure is tool 1,
     * contrast 2, sharpen 3, highlight 4, shadow 5, temperature 6, bright 7 and temperaturein 8.
     * Zero means the tool adds no filter and its dot stays hidden, and back leaves without asking
     * only when all eight are zero.
     */
    public int shadow = 0;
    public int sharpen = 0;
    public int exposure = 0;
    public int contrast = 0;
    public int temperature = 0;
    public int temperaturein = 0;
    public int bright = 0;
    public int highlight = 0;
    /**
     * applyFilterChain adds a lookup filter only when this name no longer contains its starting
     * value.
     */
    public String thumb = "thumb_effect_00001";
    public unnamed.BitmapCallback activityCallback;
    /**
     * Set in onCreateView and never cleared here, so it keeps pointing at the fragment whose view
     * was created last.
     */
    public static AdjustFragment instance;
    public ProgressBar mProgressBar;
    public LinearLayout ll1, ll2, ll3, ll4, ll5, ll6, ll7, ll8;
    public TextView blur_tv, exposure_tv, contrast_tv, sharpen_tv, temperature_tv, temperaturein_tv, bright_tv, highlight_tv;
    public ImageView oldImageIV;
    public ImageView oldIMG;
    /**
     * Horizontal offsets that updateSliderPosition combines into the slider label's left margin.
     */
    public int mStartDx;
    public int mGapValue;
    public int mTextViewDxAdjuster;
    public ImageView blur_icon, exposure_icon, contrast_icon, sharpen_icon, temperature_icon, temperaturein_icon, bright_icon, highlight_icon;
    public ImageView blur_dot, exposure_dot, contrast_dot, sharpen_dot, temperature_dot, temperaturein_dot, bright_dot, highlight_dot;
    public TextView doneButton;
    public ImageView backButton;
    /**
     * Screen size in pixels, read in displayScaledBitmap.
     */
    public int Height;
    public int Width;
    /**
     * Target size of the displayed bitmap, grown or shrunk in displayScaledBitmap from the
     * incoming size.
     */
    public int imageWidth;
    public int imageHeight;

    /**
     * Source of every background render; null until an image is loaded, and
     * applyFilterInBackground does nothing while it is null. Renders go into im and never replace
     * this bitmap, so each render starts from the unfiltered scaled copy and filters do not stack
     * up across slider changes.
     */
    public Bitmap reducedBitmap;

    /**
     * Remote Config flags read on discard and on Done to choose between AdsApplication's
     * showInterstitialThen and popping the back stack.
     */
    public FirebaseRemoteConfig adConfig;

    public AdjustFragment() {
    }

    /**
     * Returns null until some fragment's view has been created.
     */
    public static AdjustFragment getInstance() {
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only BitmapSaveListener is tested. An activity lacking BitmapCallback fails on the cast
        // below with ClassCastException, not with this message.
        if (activity instanceof BitmapSaveListener) {
            this.editorListener = (BitmapSaveListener) activity;
            this.activityCallback = (unnamed.BitmapCallback) activity;
            return;
        }
        throw new UnsupportedOperationException("Parent activity should implement MyFragment.EventListener");
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_adjust, container, false);
        instance = this;
        return view;
    }

    /**
     * Starts a BitmapFilterTask that renders reducedBitmap through the gpu view's current filter
     * off the main thread and puts the result into im. It is posted with runOnUiThread because an
     * AsyncTask has to be started on the main thread.
     */
    private void applyFilterInBackground() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (reducedBitmap != null) {
                        GPUImage processor = gpu.getGPUImage();
                        // The GPUImage comes from the view, so it carries whatever filter
                        // applyFilterChain set last; setFilter has to run first or the render uses
                        // the previous chain.
                        new BitmapFilterTask(new ImageViewBitmapCallback(AdjustFragment.this, im), reducedBitmap).execute(new GPUImage[]{processor});
                    }

                }
            });
        } catch (Exception e) {

            // Reached when getActivity() is null after detach; that render is then skipped.
            try {
                e.printStackTrace();
            } catch (Exception e1) {

                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns all eight tool icons and labels to the normal text color; each tool click calls this
     * before tinting its own row with the accent color, so one row at most stays tinted.
     */
    public void resetToolColors() {
        blur_icon.setColorFilter(AdjustFragment.this.getActivity().getResources().getColor(R.color.textcolor));
        contrast_icon.setColorFilter(AdjustFragment.this.getActivity().getResources().getColor(R.color.textcolor));
        exposure_icon.setColorFilter(AdjustFragment.this.getActivity().getResources().getColor(R.color.textcolor));
        bright_icon.setColorFilter(AdjustFragment.this.getActivity().getResources().getColor(R.color.textcolor));
        highlight_icon.setColorFilter(AdjustFragment.this.getActivity().getResources().getColor(R.color.textcolor));
        sharpen_icon.setColorFilter(AdjustFragment.this.getActivity().getResources().getColor(R.color.textcolor));
        temperature_icon.setColorFilter(AdjustFragment.this.getActivity().getResources().getColor(R.color.textcolor));
        temperaturein_icon.setColorFilter(AdjustFragment.this.getActivity().getResources().getColor(R.color.textcolor));
        blur_tv.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        contrast_tv.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        exposure_tv.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        bright_tv.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        highlight_tv.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        sharpen_tv.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        temperature_tv.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        temperaturein_tv.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
    }

    /**
     * Pops every entry off the parent's back stack, since a null name with
     * POP_BACK_STACK_INCLUSIVE clears the whole stack.
     */
    public void goBack() {
        getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Asks the runtime to run pending finalizers and collect garbage; these calls are requests the
     * VM may ignore.
     */
    private void releaseMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Builds a new filter group from all eight stored values on each call, so the preview reflects
     * the current set of values rather than earlier groups. Filters run in the order they are
     * added: bright exposure, exposure, contrast, sharpen, highlight and shadow, temperature,
     * temperaturein, then the lookup table. Each step has its own try, so a filter that throws is
     * left out while the others stay.
     */
    private void applyFilterChain() {
        try {
            // Records whether any filter was added; when none is, a plain pass-through filter is
            // used instead of the group.
            Boolean apply_filter = false;
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
            int brightness = bright;
            if (brightness != 0) {
                try {
                    apply_filter = true;
                    GPUImageExposureFilter exposureFilter = new GPUImageExposureFilter();
                    // bright reuses the exposure filter with its value shifted by six: bright 3
                    // gives 2.0 - ((-9 * 0.1) + 1.0) = 1.9, and in general the value works out to
                    // 1.6 + 0.1 * bright.
                    exposureFilter.setExposure(2.0f - ((-6 - brightness) * 0.1f + 1.0f));
                    filterGroup.addFilter(exposureFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int exposureValue = exposure;
            if (exposureValue != 0) {
                try {
                    apply_filter = true;
                    GPUImageExposureFilter exposureFilter = new GPUImageExposureFilter();
                    // exposure maps to 1.0 - 0.1 * exposure: 3 gives 0.7 and 10 gives 0.0.
                    exposureFilter.setExposure(2.0f - ((exposureValue * 0.1f + 1.0f)));
                    filterGroup.addFilter(exposureFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int contrastValue = contrast;
            if (contrastValue != 0) {
                try {
                    apply_filter = true;
                    GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
                    // Contrast maps to 1.0 + 0.1 * contrast, so 5 gives 1.5.
                    contrastFilter.setContrast((contrastValue * 0.1f + 1.0f));
                    filterGroup.addFilter(contrastFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int sharpenValue = sharpen;
            if (sharpenValue != 0) {
                try {
                    apply_filter = true;
                    GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter();
                    // Sharpness is a tenth of the slider value: 4 gives 0.4.
                    sharpenFilter.setSharpness(sharpenValue * 0.1f);
                    filterGroup.addFilter(sharpenFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int highlightValue = highlight;
            // Highlight and shadow share one filter, added when either is nonzero, so both are set
            // even when one slider is zero: highlight 0 gives highlights 1.0, and highlight 5 with
            // shadow 5 gives highlights 0.6 and shadows 0.4.
            if (highlightValue != 0 || shadow != 0) {
                try {
                    apply_filter = true;
                    float shadowValue = shadow * 0.08f;
                    GPUImageHighlightShadowFilter highlightShadowFilter = new GPUImageHighlightShadowFilter();
                    highlightShadowFilter.setHighlights((1.0f - (highlightValue * 0.08f)));
                    highlightShadowFilter.setShadows(shadowValue);
                    filterGroup.addFilter(highlightShadowFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int temp = temperature;
            if (temp != 0) {
                try {
                    apply_filter = true;
                    // Temperature grows by 200 per step below 6 and by 400 per step from 6 on,
                    // applied to the whole value: 3 gives 5600, 5 gives 6000, and 6 jumps to 7400.
                    float whiteBalance = (5000.0f + (temp * (temp < 6 ? 200 : 400)));
                    GPUImageWhiteBalanceFilter whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
                    whiteBalanceFilter.setTemperature(whiteBalance);
                    filterGroup.addFilter(whiteBalanceFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int tempIn = temperaturein;
            if (tempIn != 0) {
                try {
                    apply_filter = true;
                    // temperaturein shifts its value by six and negates it: 3 gives 5000 + (-9 *
                    // 200) = 3200, below the 5000 base.
                    float whiteBalance = (5000.0f + ((-6 - tempIn) * (tempIn >= 6 ? 400 : 200)));
                    GPUImageWhiteBalanceFilter whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
                    whiteBalanceFilter.setTemperature(whiteBalance);
                    filterGroup.addFilter(whiteBalanceFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!thumb.contains("thumb_effect_00001")) {
                try {
                    apply_filter = true;
                    GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
                    // The lookup image name is the thumb name with "thumb_" removed and "jpg"
                    // replaced by "png", decoded with a 512 by 512 request.
                    lookupFilter.setBitmap(BitmapDecoder.decodeSampled(getActivity(), new int[]{512, 512}, thumb.replace("thumb_", "").replace("jpg", "png")));
                    filterGroup.addFilter(lookupFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both branches hand a filter to the view, request a redraw and start the background
            // render of reducedBitmap.
            if (apply_filter) {
                try {
                    gpu.setFilter(filterGroup);
                    gpu.requestRender();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    applyFilterInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // With every value at zero a plain GPUImageFilter replaces any earlier chain, so
                // resetting all sliders to zero brings back the unadjusted preview.
                gpu.setFilter(new GPUImageFilter());
                gpu.requestRender();
                try {

                    applyFilterInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the main thread so it can be called from any thread; a null activity after detach
     * is caught and printed.
     */
    public void hideProgress() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Installs the slider listener; the filter chain is rebuilt only in onStopTrackingTouch, once
     * per drag, not on every progress step.
     */
    private void setupSlider() {
        try {
            slider.bringToFront();
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Only user drags move the label here; the setProgress call inside
                // updateSliderPosition reports fromUser false, so it does not loop back into
                // itself.
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        updateSliderPosition(progress);
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                // The value must be stored before applyFilterChain runs, because that method reads
                // the fields and not the slider; the dot of the edited tool is shown exactly when
                // its stored value is nonzero.
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (selectedTool == 1) {
                        exposure = seekBar.getProgress();
                        if (exposure == 0) {
                            exposure_dot.setVisibility(View.GONE);
                        } else {
                            exposure_dot.setVisibility(View.VISIBLE);
                        }

                    } else if (selectedTool == 2) {
                        contrast = seekBar.getProgress();
                        if (contrast == 0) {
                            contrast_dot.setVisibility(View.GONE);
                        } else {
                            contrast_dot.setVisibility(View.VISIBLE);
                        }
                    } else if (selectedTool == 3) {
                        sharpen = seekBar.getProgress();
                        if (sharpen == 0) {
                            sharpen_dot.setVisibility(View.GONE);
                        } else {
                            sharpen_dot.setVisibility(View.VISIBLE);
                        }
                    } else if (selectedTool == 4) {
                        highlight = seekBar.getProgress();
                        if (highlight == 0) {
                            highlight_dot.setVisibility(View.GONE);
                        } else {
                            highlight_dot.setVisibility(View.VISIBLE);
                        }
                    } else if (selectedTool == 5) {
                        // Tool 5 stores shadow; the blur_ views are bound to the shadow row's
                        // views in bindViews.
                        shadow = seekBar.getProgress();
                        if (shadow == 0) {
                            blur_dot.setVisibility(View.GONE);
                        } else {
                            blur_dot.setVisibility(View.VISIBLE);
                        }
                    } else if (selectedTool == 6) {
                        temperature = seekBar.getProgress();
                        if (temperature == 0) {
                            temperature_dot.setVisibility(View.GONE);
                        } else {
                            temperature_dot.setVisibility(View.VISIBLE);
                        }
                    } else if (selectedTool == 7) {
                        bright = seekBar.getProgress();
                        if (bright == 0) {
                            bright_dot.setVisibility(View.GONE);
                        } else {
                            bright_dot.setVisibility(View.VISIBLE);
                        }
                    } else if (selectedTool == 8) {
                        temperaturein = seekBar.getProgress();
                        if (temperaturein == 0) {
                            temperaturein_dot.setVisibility(View.GONE);
                        } else {
                            temperaturein_dot.setVisibility(View.VISIBLE);
                        }
                    }
                    // Snaps the label to the final progress, then rebuilds and renders the chain
                    // from all eight stored values.
                    updateSliderPosition(seekBar.getProgress());
                    applyFilterChain();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Fits the incoming bitmap to the screen area, then makes the scaled copy the source for im,
     * the comparison view oldIMG and later background renders. A null bitmap hides the progress
     * bar and finishes the activity.
     */
    private void displayScaledBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                this.currentBitmap = bitmap;
                this.imageWidth = this.currentBitmap.getWidth();
                this.imageHeight = this.currentBitmap.getHeight();
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                Width = displayMetrics.widthPixels;
                Height = displayMetrics.heightPixels;
                final float scaleFactor = getResources().getDisplayMetrics().density;
                // The image may use the screen width less 1dp and the height less 180dp; on a 1080
                // by 2340 pixel screen at density 3.0 that is 1077 by 1800.
                int maxWidth = Width - ((int) (1.0f * scaleFactor));
                int maxHeight = Height - ((int) (180.0f * scaleFactor));
                // Growing, by at least one pixel a step, stops before the next step would take
                // width to maxWidth - 20 or height to maxHeight. On that screen, 500x400 grows
                // through seven steps to 972x777.
                if (this.imageWidth < maxWidth && this.imageHeight < maxHeight) {
                    while (true) {
                        if (this.imageWidth * 1.1d >= maxWidth - 20 || this.imageHeight * 1.1d >= maxHeight) {
                            break;
                        }
                        this.imageWidth = Math.max(this.imageWidth + 1, (int) (((double) this.imageWidth) * 1.1d));
                        this.imageHeight = Math.max(this.imageHeight + 1, (int) (((double) this.imageHeight) * 1.1d));
                        System.out.println("mImageWidth" + this.imageWidth + "mImageHeight" + this.imageHeight);
                    }
                } else {
                    // Shrinking runs when either side already reaches its limit and cuts both
                    // sides to 90%, truncating, until both fit: 1600x1200 on that screen goes
                    // 1440x1080, 1296x972, 1166x874, 1049x786 and stops. A side exactly at its
                    // limit is not shrunk, because this test is strictly greater.
                    while (this.imageWidth > maxWidth || this.imageHeight > maxHeight) {
                        this.imageWidth = (int) (((double) this.imageWidth) * 0.9d);
                        this.imageHeight = (int) (((double) this.imageHeight) * 0.9d);
                        System.out.println("mImageWidth" + this.imageWidth + "mImageHeight" + this.imageHeight);
                    }
                }
                // im, oldIMG and reducedBitmap all share this one scaled bitmap.
                this.currentBitmap = Bitmap.createScaledBitmap(this.currentBitmap, this.imageWidth,
                        this.imageHeight, true);

                // Hides the progress bar that loadImageFromArguments showed before scaling began.
                hideProgress();
                this.im.setImageBitmap(this.currentBitmap);
                this.oldIMG.setImageBitmap(this.currentBitmap);
                this.reducedBitmap = this.currentBitmap;
            } else {
                hideProgress();
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sets the label text for selectedTool; tools 6 and 8 both show the temperature string, and
     * any other number leaves the text unchanged.
     */
    private void updateSliderTitle() {
        try {
            if (selectedTool == 1) {
                sliderText.setText(getResources().getString(R.string.editexposure));
            } else if (selectedTool == 2) {
                sliderText.setText(getResources().getString(R.string.editcontrast));
            } else if (selectedTool == 3) {
                sliderText.setText(getResources().getString(R.string.editsharpen));
            } else if (selectedTool == 4) {
                sliderText.setText(getResources().getString(R.string.edithightlightsave));
            } else if (selectedTool == 5) {
                sliderText.setText(getResources().getString(R.string.editshadowsave));
            } else if (selectedTool == 6) {
                sliderText.setText(getResources().getString(R.string.edittemperature));
            } else if (selectedTool == 7) {
                sliderText.setText(getResources().getString(R.string.editdark));
            } else if (selectedTool == 8) {
                sliderText.setText(getResources().getString(R.string.edittemperature));
            }
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * Moves the slider and shifts the label's left margin by mGapValue per step away from progress
     * 6: progress 9 gives mStartDx - mTextViewDxAdjuster + 3 * mGapValue, and progress 6 gives
     * just the base offset. The top margin stays at 5dp.
     */
    private void updateSliderPosition(int progress) {
        try {
            slider.setProgress(progress);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sliderText.getLayoutParams();
            layoutParams.setMargins((this.mStartDx - this.mTextViewDxAdjuster) + ((progress - 6) * this.mGapValue), DeviceUtil.dpToPx(getActivity(), 5.0f), 0, 0);
            sliderText.setLayoutParams(layoutParams);
        } catch (Exception e) {
        }
    }

    /**
     * Counterpart of hideProgress, also posted to the main thread.
     */
    public void showProgress() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up every view and wires click and touch listeners; onViewCreated calls it before
     * loadImageFromArguments, which needs im, oldIMG and the progress bar.
     */
    public void bindViews(@NonNull View root) {
        mProgressBar = root.findViewById(R.id.progressBarr);
        oldImageIV = root.findViewById(R.id.ivOldImage);
        oldIMG = root.findViewById(R.id.ivOldImg);
        RelativeLayout rlPhoto = root.findViewById(R.id.rlPhoto);
        slider = root.findViewById(R.id.sbSlider);
        RelativeLayout rlSlider = root.findViewById(R.id.rlSlider);
        sliderText = root.findViewById(R.id.tvSlider);
        // setupSlider runs before im and gpu are found, which works because its listener touches
        // them only after a drag ends.
        setupSlider();
        im = root.findViewById(R.id.ivMainImage);
        gpu = root.findViewById(R.id.gpuView);
        // Row fields do not follow tool numbers: ll1 is the bright row (tool 7), ll2 exposure (1),
        // ll3 contrast (2), ll4 sharpen (3), ll5 temperature (6), ll6 temperaturein (8), ll7
        // highlight (4) and ll8 shadow (5).
        ll1 = root.findViewById(R.id.llChangeDark);
        ll1.setOnClickListener(this);
        ll2 = root.findViewById(R.id.llChangeExposure);
        ll2.setOnClickListener(this);
        ll3 = root.findViewById(R.id.llChangeContrast);
        ll3.setOnClickListener(this);
        ll4 = root.findViewById(R.id.llChangeSharpen);
        ll4.setOnClickListener(this);
        ll5 = root.findViewById(R.id.llChangeTemperature);
        ll5.setOnClickListener(this);
        ll6 = root.findViewById(R.id.llChangeTemperaturein);
        ll6.setOnClickListener(this);
        ll7 = root.findViewById(R.id.llChangeHighlight);
        ll7.setOnClickListener(this);
        ll8 = root.findViewById(R.id.llChangeShadow);
        ll8.setOnClickListener(this);
        contrast_icon = root.findViewById(R.id.ivChangeContrast);
        bright_icon = root.findViewById(R.id.ivChangeDark);
        exposure_icon = root.findViewById(R.id.ivChangeExposure);
        highlight_icon = root.findViewById(R.id.ivChangeHighlight);
        blur_icon = root.findViewById(R.id.ivChangeShadow);
        sharpen_icon = root.findViewById(R.id.ivChangeSharpen);
        temperature_icon = root.findViewById(R.id.ivChangeTemperature);
        temperaturein_icon = root.findViewById(R.id.ivChangeTemperaturein);
        contrast_tv = root.findViewById(R.id.tvChangeContrast);
        bright_tv = root.findViewById(R.id.tvChangeDark);
        exposure_tv = root.findViewById(R.id.tvChangeExposure);
        highlight_tv = root.findViewById(R.id.tvChangeHighlight);
        blur_tv = root.findViewById(R.id.tvChangeShadow);
        sharpen_tv = root.findViewById(R.id.tvChangeSharpen);
        temperature_tv = root.findViewById(R.id.tvChangeTemperature);
        temperaturein_tv = root.findViewById(R.id.tvChangeTemperaturein);
        contrast_dot = root.findViewById(R.id.ivContrastDOT);
        bright_dot = root.findViewById(R.id.ivDarkDOT);
        exposure_dot = root.findViewById(R.id.ivExposureDOT);
        highlight_dot = root.findViewById(R.id.ivHighlightDOT);
        blur_dot = root.findViewById(R.id.ivShadowDOT);
        sharpen_dot = root.findViewById(R.id.ivSharpenDOT);
        temperature_dot = root.findViewById(R.id.ivTemperatureDOT);
        temperaturein_dot = root.findViewById(R.id.ivTemperatureDOTin);
        // Exposure starts tinted because selectedTool starts at 1.
        exposure_icon.setColorFilter(getActivity().getResources().getColor(R.color.colorAccent));
        exposure_tv.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
        doneButton = root.findViewById(R.id.tvDone);
        doneButton.setOnClickListener(this);
        backButton = root.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);

        // Show the original image while the compare button is held down
        oldImageIV.setOnTouchListener(new View.OnTouchListener() {
            // Returning true claims the gesture
            // so the matching up event arrives here.
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    oldIMG.setVisibility(View.GONE);
                    oldImageIV.setColorFilter(AdjustFragment.this.getResources().getColor(R.color.textcolor));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    oldIMG.setVisibility(View.VISIBLE);
                    oldImageIV.setColorFilter(AdjustFragment.this.getResources().getColor(R.color.colorPrimary));
                }
                return true;
            }
        });
    }

    /**
     * Asks before dropping edits. Cancel only closes the dialog; Discard leaves without calling
     * onBitmapEdited, so no adjusted bitmap reaches the activity.
     */
    public void showDiscardDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Not cancelable, so back presses and outside taps leave it open; only the two buttons
        // close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.customdialog);
        TextView cancel = (TextView) dialog.findViewById(R.id.tvCancel);
        TextView discard = (TextView) dialog.findViewById(R.id.tvDiscard);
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
                    // The remote flag chooses between calling showInterstitialThen and popping the
                    // whole back stack at once; showOverlay runs after either.
                    if (adConfig.getBoolean("adjust_discard_tm_inter"))
                        AdsApplication.getInstance().showInterstitialThen(getActivity(), "Adjust");
                    else
                        getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    activityCallback.showOverlay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // If showing throws, the dialog is dismissed instead.
        try {
            dialog.show();
        } catch (Exception e) {
            dialog.dismiss();
        }
    }

    /**
     * Reads the bitmap under the key "URI" from the arguments; that key holds a Parcelable Bitmap,
     * not a Uri.
     */
    public void loadImageFromArguments() {
        try {
            Bitmap bitmap = getArguments().getParcelable("URI");
            // The progress bar stays up until displayScaledBitmap hides it; with no bitmap, a
            // toast is shown and the activity finished instead. Missing arguments throw a
            // NullPointerException before this line, which is caught and printed.
            showProgress();
            if (bitmap != null) {
                displayScaledBitmap(bitmap);
            } else {
                Toast.makeText(getActivity(), "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registered with EditActivity in onViewCreated as its back handler. With all eight values at
     * zero it pops the whole back stack and calls showOverlay; otherwise it asks through
     * showDiscardDialog. thumb is not part of this check.
     */
    @Override
    public void handleBack() {
        if (shadow == 0 && sharpen == 0 && temperature == 0 && temperaturein == 0 && exposure == 0 && bright == 0 && contrast == 0 && highlight == 0) {
            System.gc();
            getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            activityCallback.showOverlay();
        } else {
            showDiscardDialog();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The order here matters: the back handler is registered first, adConfig is read before
        // any button can be tapped, and views are bound before the image is loaded into them. The
        // cast throws ClassCastException when the host is not an EditActivity.
        super.onViewCreated(view, savedInstanceState);
        ((EditActivity) getActivity()).setBackHandler(AdjustFragment.this);

        adConfig = FirebaseRemoteConfig.getInstance();
        AdsApplication.getInstance().onResume(getActivity());
        bindViews(view);
        loadImageFromArguments();

    }

    /**
     * Dispatches by view id to back, the eight tool rows and Done. Each tool row resets all tints,
     * tints itself, sets selectedTool, moves the slider to that tool's stored value and updates
     * the title; the slider move reports fromUser false, so no stored value changes.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                // Same test and actions as handleBack.
                if (shadow == 0 && sharpen == 0 && temperature == 0 && temperaturein == 0 && exposure == 0 && bright == 0 && contrast == 0 && highlight == 0) {
                    System.gc();
                    getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    activityCallback.showOverlay();
                } else {
                    showDiscardDialog();
                }
                return;

            case R.id.llChangeContrast:
                try {
                    resetToolColors();
                    contrast_icon.setColorFilter(AdjustFragment.this.getActivity().getResources().getColor(R.color.colorAccent));
                    contrast_tv.setTextColor(AdjustFragment.this.getActivity().getResources().getColor(R.color.colorAccent));
                    // selectedTool must be set before updateSliderTitle, which reads it to pick
                    // the label.
                    selectedTool = 2;
                    updateSliderPosition(contrast);
                    updateSliderTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case R.id.llChangeDark:
                try {
                    resetToolColors();
                    bright_icon.setColorFilter(AdjustFragment.this.getActivity().getResources().getColor(R.color.colorAccent));
                    bright_tv.setTextColor(AdjustFragment.this.getActivity().getResources().getColor(R.color.colorAccent));
                    selectedTool = 7;
                    updateSliderPosition(bright);
                    updateSliderTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case R.id.llChangeExposure:
                try {
                    resetToolColors();

                    exposure_icon.setColorFilter(AdjustFragment.this.getActivity().getResources().getColor(R.color.colorAccent));
                    exposure_tv.setTextColor(AdjustFragment.this.getActivity().getResources().getColor(R.color.colorAccent));
                    selectedTool = 1;
                    updateSliderPosition(exposure);
                    updateSliderTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            case R.id.llChangeHighlight:
                try {
                    resetToolColors();

                    highlight_icon.setColorFilter(AdjustFragment.this.getActivity().getResources().getColor(R.color.colorAccent));
                    highlight_tv.setTextColor(AdjustFragment.this.getActivity().getResources().getColor(R.color.colorAccent));
                    selectedTool = 4;
                    updateSliderPosition(highlight);
                    updateSliderTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case R.id.llChangeShadow:
                try {
                    resetToolColors();

                    blur_icon.setColorFilter(AdjustFragment.this.getActivity().getResources().getColor(R.color.colorAccent));
                    blur_tv.setTextColor(AdjustFragment.this.getActivity().getResources().getColor(R.color.colorAccent));
                    selectedTool = 5;
                    updateSliderPosition(shadow);
                    updateSliderTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case R.id.llChangeSharpen:
                try {
                    resetToolColors();

                    sharpen_icon.setColorFilter(AdjustFragment.this.getActivity().getResources().getColor(R.color.colorAccent));
                    sharpen_tv.setTextColor(AdjustFragment.this.getActivity().getResources().getColor(R.color.colorAccent));
                    selectedTool = 3;
                    updateSliderPosition(sharpen);
                    updateSliderTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case R.id.llChangeTemperature:
                try {
                    resetToolColors();

                    temperature_icon.setColorFilter(AdjustFragment.this.getActivity().getResources().getColor(R.color.colorAccent));
                    temperature_tv.setTextColor(AdjustFragment.this.getActivity().getResources().getColor(R.color.colorAccent));
                    selectedTool = 6;
                    updateSliderPosition(temperature);
                    updateSliderTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case R.id.llChangeTemperaturein:
                try {
                    resetToolColors();

                    temperaturein_icon.setColorFilter(AdjustFragment.this.getActivity().getResources().getColor(R.color.colorAccent));
                    temperaturein_tv.setTextColor(AdjustFragment.this.getActivity().getResources().getColor(R.color.colorAccent));
                    selectedTool = 8;
                    updateSliderPosition(temperaturein);
                    updateSliderTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            // Takes whatever bitmap im shows, which is the latest background render or the scaled
            // original when no render has finished, and passes it to the activity before leaving.
            case R.id.tvDone:
                try {
                    im.invalidate();
                    im.getDrawingCache();
                    // Throws ClassCastException, caught below, if im's drawable is not a
                    // BitmapDrawable.
                    final Bitmap bitmap = ((BitmapDrawable) im.getDrawable()).getBitmap();
                    // onClick already runs on the main thread, so runOnUiThread runs this at once,
                    // before the back stack is popped below.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            if (bitmap != null) {
                                editorListener.onBitmapEdited(bitmap);
                            }
                        }
                    });

                    // Same flag choice as on the discard path, but this path does not call
                    // showOverlay.
                    if (adConfig.getBoolean("adjust_done_tm_inter")) {
                        AdsApplication.getInstance().showInterstitialThen(getActivity(), "Adjust");
                    } else {
                        getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    releaseMemory();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;

            default:
                return;
        }
    }

    /**
     * Renders one bitmap through a GPUImage's current filter in doInBackground and hands the
     * result to callback on the main thread. As a static class it holds only the callback and the
     * bitmap, not the fragment.
     */
    public static class BitmapFilterTask extends AsyncTask<GPUImage, Void, Bitmap> {
        public final BitmapCallback callback;
        public final Bitmap bitmap;

        public BitmapFilterTask(BitmapCallback callback, Bitmap bitmap) {
            this.callback = callback;
            this.bitmap = bitmap;
        }

        @Override
        public Bitmap doInBackground(GPUImage... gpuImages) {
            // With no GPUImage array the input bitmap is returned unfiltered; with a null bitmap
            // the GPUImage's own image is rendered instead.
            if (gpuImages != null) {
                if (bitmap == null) {
                    return gpuImages[0].getBitmapWithFilterApplied();
                }
                try {
                    return gpuImages[0].getBitmapWithFilterApplied(bitmap);
                } catch (Exception e) {
                    // A render failure returns the unfiltered input, so the preview falls back to
                    // the original.
                    return bitmap;
                }
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            callback.onImageReady(bitmap);
        }
    }

    /**
     * Receives each finished render on the main thread.
     */
    public interface BitmapCallback {
        void onImageReady(Bitmap bitmap);
    }
}
