/*
 * Lets the user tune eight photo adjustments with one shared slider and previews the result. The
 * fragment takes a bitmap from its arguments, scales it to fit the screen and keeps that scaled
 * copy as the fixed input for every render. Tapping a tool sets mode and moves the slider to that
 * tool's stored value. Releasing the slider saves the value for the current mode and rebuilds a
 * GPUImage filter group from all nonzero values; a background FilterTask applies it to the scaled
 * image, and ImageViewResultCallback shows the result in the main image. Done hands the displayed
 * bitmap to the host activity's BitmapSaveListener and clears the back stack, while Back and the
 * activity's back press leave directly only when every value is zero and otherwise ask before
 * discarding.
 */
package unnamed;

import android.annotation.SuppressLint;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;
import com.alberio.editor.bikephotoframe.bikephotoeditor.activity.EditActivity;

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
 * The host must be an EditActivity for onViewCreated to register this fragment as its back
 * handler. It must also implement both BitmapSaveListener and BitmapCallback, which onAttach
 * requires.
 */
public class PhotoAdjustFragment extends Fragment implements View.OnClickListener, EditActivity.BackPressHandler
{
    /**
     * Its GPUImage carries the current filter group and is handed to FilterTask, which renders
     * through it in doInBackground.
     */
    private GPUImageView gpuView;
    /**
     * Shows the latest filtered result, or the scaled source before any render; Done reads its
     * drawable as the edited bitmap.
     */
    private ImageView mainImage;

    /**
     * Small markers, one per tool, shown after a slider release leaves that tool's value nonzero
     * and hidden when it is zero.
     */
    private ImageView ivTemperatureDot;
    private ImageView ivTemperatureDotIn;
    private ImageView ivContrastDot;
    private ImageView ivExposureDot;
    private ImageView ivSharpenDot;
    private ImageView ivHighlightDot;
    private ImageView ivShadowDot;
    private ImageView ivDarkDot;

    /**
     * Icon and label of each tool; the selected tool is tinted colorAccent, and resetTextColors
     * returns the rest to textcolor.
     */
    private ImageView ivTemperature;
    private ImageView ivTemperatureIn;
    private ImageView ivSharpen;
    private ImageView ivContrast;
    private ImageView ivShadow;
    private ImageView ivHighlight;
    private ImageView ivExposure;
    private ImageView ivDark;

    private TextView tvTemperature;
    private TextView tvTemperatureIn;
    private TextView tvSharpen;
    private TextView tvContrast;
    private TextView tvShadow;
    private TextView tvHighlight;
    private TextView tvExposure;
    private TextView tvDark;

    /**
     * Tappable rows that select a tool; their ids are the tool cases handled in onClick.
     */
    private LinearLayout llTemperature;
    private LinearLayout llTemperatureIn;
    private LinearLayout llSharpen;
    private LinearLayout llContrast;
    private LinearLayout llShadow;
    private LinearLayout llHighlight;
    private LinearLayout llExposure;
    private LinearLayout llDark;

    /**
     * Selects which tool the slider edits: 1 exposure, 2 contrast, 3 sharpen, 4 highlight, 5
     * shadow, 6 temperature, 7 dark, 8 temperatureIn. It starts at 1, matching the exposure pair
     * tinted in initViews.
     */
    private int mode=1;

    /**
     * Committed slider value per tool, written only in onStopTrackingTouch. A value of 0 means the
     * tool adds no filter and its dot is hidden, and when all eight are 0, Back leaves without
     * asking.
     */
    private int shadow=0, sharpen=0, temperature=0,temperatureIn=0,exposure=0,dark=0, contrast=0, highlight=0;

    /**
     * While it holds this default name, applyFilterChain adds no lookup filter.
     */
    private String selectedEffect = "thumb_effect_00001";

    /**
     * Replaced in setImage by the scaled copy, which is also shown in both image views.
     */
    private Bitmap sourceBitmap;
    private Bitmap filteredBitmap; // scaled bitmap used as input for the filter chain

    /**
     * Both refer to the host activity and are set in onAttach.
     */
    private BitmapSaveListener editListener;
    private BitmapCallback callback;
    /**
     * ivOldImg shows the unfiltered scaled image while ivOldImage is held down.
     */
    private ImageView ivOldImg;
    private ImageView ivOldImage, doneButton, backButton;
    private RelativeLayout rlPhoto;
    private SeekBar slider;
    private TextView sliderLabel;
    private RelativeLayout sliderLayout;
    /**
     * Filled in setImage: the screen size from display metrics and the fitted image size used for
     * scaling.
     */
    public int screenWidth, screenHeight, imageWidth, imageHeight;
    /**
     * Offset terms used by updateSliderPosition; at progress 6 the label's left margin is
     * sliderOffsetStart - sliderOffsetEnd.
     */
    private int sliderOffsetStart = 0, sliderOffsetEnd = 0, sliderStep = 0;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_adjust, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(final View view)
    {
        progressBar=(ProgressBar)view.findViewById(R.id.progressBarr);
        ivOldImage = (ImageView) view.findViewById(R.id.ivOldImage);
        ivOldImg = (ImageView) view.findViewById(R.id.ivOldImg);
        rlPhoto = (RelativeLayout) view.findViewById(R.id.rlPhoto);
        slider = (SeekBar) view.findViewById(R.id.sbSlider);
        sliderLayout = (RelativeLayout) view.findViewById(R.id.rlSlider);
        sliderLabel = (TextView) view.findViewById(R.id.tvSlider);

        // setupSeekBar dereferences slider, so it is called only after the lookup above.
        setupSeekBar();

        mainImage = (ImageView) view.findViewById(R.id.ivMainImage);
        gpuView = (GPUImageView) view.findViewById(R.id.gpuView);

        llDark = (LinearLayout) view.findViewById(R.id.llChangeDark);
        llDark.setOnClickListener(this);
        llExposure = (LinearLayout) view.findViewById(R.id.llChangeExposure);
        llExposure.setOnClickListener(this);
        llContrast = (LinearLayout) view.findViewById(R.id.llChangeContrast);
        llContrast.setOnClickListener(this);
        llSharpen = (LinearLayout) view.findViewById(R.id.llChangeSharpen);
        llSharpen.setOnClickListener(this);
        llTemperature = (LinearLayout) view.findViewById(R.id.llChangeTemperature);
        llTemperature.setOnClickListener(this);

        llTemperatureIn = (LinearLayout) view.findViewById(R.id.llChangeTemperaturein);
        llTemperatureIn.setOnClickListener(this);
        llHighlight = (LinearLayout) view.findViewById(R.id.llChangeHighlight);
        llHighlight.setOnClickListener(this);
        llShadow = (LinearLayout) view.findViewById(R.id.llChangeShadow);
        llShadow.setOnClickListener(this);

        ivContrast = (ImageView) view.findViewById(R.id.ivChangeContrast);
        ivDark = (ImageView) view.findViewById(R.id.ivChangeDark);
        ivExposure = (ImageView) view.findViewById(R.id.ivChangeExposure);
        ivHighlight = (ImageView) view.findViewById(R.id.ivChangeHighlight);
        ivShadow = (ImageView) view.findViewById(R.id.ivChangeShadow);
        ivSharpen = (ImageView) view.findViewById(R.id.ivChangeSharpen);
        ivTemperature = (ImageView) view.findViewById(R.id.ivChangeTemperature);
        ivTemperatureIn = (ImageView) view.findViewById(R.id.ivChangeTemperaturein);
        tvContrast = (TextView) view.findViewById(R.id.tvChangeContrast);
        tvDark = (TextView) view.findViewById(R.id.tvChangeDark);
        tvExposure = (TextView) view.findViewById(R.id.tvChangeExposure);
        tvHighlight = (TextView) view.findViewById(R.id.tvChangeHighlight);
        tvShadow = (TextView) view.findViewById(R.id.tvChangeShadow);
        tvSharpen = (TextView) view.findViewById(R.id.tvChangeSharpen);
        tvTemperature = (TextView) view.findViewById(R.id.tvChangeTemperature);

        tvTemperatureIn = (TextView) view.findViewById(R.id.tvChangeTemperaturein);

        ivContrastDot = (ImageView) view.findViewById(R.id.ivContrastDOT);
        ivDarkDot = (ImageView) view.findViewById(R.id.ivDarkDOT);
        ivExposureDot = (ImageView) view.findViewById(R.id.ivExposureDOT);
        ivHighlightDot = (ImageView) view.findViewById(R.id.ivHighlightDOT);
        ivShadowDot = (ImageView) view.findViewById(R.id.ivShadowDOT);
        ivSharpenDot = (ImageView) view.findViewById(R.id.ivSharpenDOT);
        ivTemperatureDot = (ImageView) view.findViewById(R.id.ivTemperatureDOT);
        ivTemperatureDotIn = (ImageView) view.findViewById(R.id.ivTemperatureDOTin);

        // Exposure starts out tinted so the highlighted tool matches the initial mode 1.
        ivExposure.setColorFilter(getActivity().getResources().getColor(R.color.colorAccent));
        tvExposure.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));

        doneButton = (ImageView) view.findViewById(R.id.ivDone);
        doneButton.setOnClickListener(this);
        backButton = (ImageView) view.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);

        // Holding the button shows the original image for comparison
        ivOldImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only DOWN and UP change anything; other actions, such as a move, keep the
                // current state.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ivOldImg.setVisibility(View.GONE);
                    ivOldImage.setColorFilter(getResources().getColor(R.color.textcolor));

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ivOldImg.setVisibility(View.VISIBLE);
                    ivOldImage.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
                // Returning true consumes DOWN, which the view needs in order to keep receiving
                // the matching UP.
                return true;
            }
        });

    }

    /**
     * Posts to the UI thread, so it can be called from any thread; on the UI thread it runs at
     * once. Once the fragment is detached, getActivity() is null and the resulting exception is
     * only printed.
     */
    public void showProgress()
    {
        try
        {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    progressBar.setVisibility(View.VISIBLE);

                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors showProgress; setImage calls it once the scaled bitmap is ready, or when the input
     * is null.
     */
    public void hideProgress()
    {
        try
        {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    progressBar.setVisibility(View.GONE);


                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Renders the current gpuView filter onto filteredBitmap in a FilterTask. Every call therefore
     * starts from the same scaled image, and slider values never stack from one render to the
     * next. The result reaches mainImage through ImageViewResultCallback, and nothing happens
     * before setImage has set filteredBitmap.
     */
    private void loadFilteredImage()
    {

        try
        {
            // An AsyncTask must be executed on the UI thread, which this wrapper ensures whatever
            // thread calls in.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (filteredBitmap != null)

                        new FilterTask(new ImageViewResultCallback(PhotoAdjustFragment.this,
                                mainImage), filteredBitmap).execute(gpuView.getGPUImage());

                }
            });
        }
        catch (Exception e)

        {
            try
            {
                e.printStackTrace();
            }
            catch (Exception e1)
            {
               e1.printStackTrace();
            }
        }
    }

    /**
     * Expects a Bitmap parcelable under the key "URI" in the fragment arguments. A missing value
     * shows a toast and finishes the host activity. A missing arguments Bundle throws inside the
     * try and is only printed, which leaves the image views empty.
     */
    public void loadBitmapArgument()
    {
        try
        {
            Bitmap source;
            Bundle b = getArguments();
            source = b.getParcelable("URI");
            // Shown before scaling; setImage hides it again on both its null and success paths.
            showProgress();
            if (source != null)
                setImage(source);
            else
            {
                Toast.makeText(getActivity(), "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
                getActivity().finish();

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns every tool icon and label to textcolor; each tool click calls this before tinting
     * its own pair.
     */
    void resetTextColors()
    {
        ivDark.setColorFilter(getActivity().getResources().getColor(R.color.textcolor));
        ivContrast.setColorFilter(getActivity().getResources().getColor(R.color.textcolor));
        ivExposure.setColorFilter(getActivity().getResources().getColor(R.color.textcolor));
        ivHighlight.setColorFilter(getActivity().getResources().getColor(R.color.textcolor));
        ivShadow.setColorFilter(getActivity().getResources().getColor(R.color.textcolor));
        ivSharpen.setColorFilter(getActivity().getResources().getColor(R.color.textcolor));
        ivTemperature.setColorFilter(getActivity().getResources().getColor(R.color.textcolor));
        ivTemperatureIn.setColorFilter(getActivity().getResources().getColor(R.color.textcolor));

        tvDark.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        tvContrast.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        tvExposure.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        tvHighlight.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        tvShadow.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        tvSharpen.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        tvTemperature.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        tvTemperatureIn.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
    }

    /**
     * Applies the GPUImage's current filter to a bitmap on a background thread and passes the
     * result to listener on the UI thread. It is static, so it holds the fragment only through
     * whatever the listener references.
     */
    public static class FilterTask extends AsyncTask<GPUImage, Void, Bitmap> {

        private Bitmap bitmap;
        private ResultCallback listener;

        public FilterTask(final ResultCallback listener, final Bitmap bitmap) {
            this.listener = listener;
            this.bitmap = bitmap;
        }

        /**
         * Only params[0] is read. When a bitmap is given, a failed render returns that bitmap
         * unfiltered, so the view shows the unadjusted image rather than nothing. With no bitmap,
         * the GPUImage's own image is rendered and any exception propagates.
         */
        @Override
        protected Bitmap doInBackground(final GPUImage... params) {
            if (params == null) {
                return bitmap;
            }

            if (bitmap == null) {
                return params[0].getBitmapWithFilterApplied();
            } else {
                try {
                    return params[0].getBitmapWithFilterApplied(bitmap);
                } catch (Exception e) {
                    return bitmap;
                }
            }
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            // Runs on the UI thread, which ImageViewResultCallback needs in order to touch its
            // ImageView.
            listener.onResult(bitmap);
        }
    }

    /**
     * Receives a FilterTask result on the UI thread: the rendered bitmap, or the input bitmap when
     * rendering failed.
     */
    public interface ResultCallback {

        void onResult(Bitmap result);
    }

    /**
     * Rebuilds the whole filter group from all eight stored values on each call, rather than
     * changing only the edited tool. The order is dark, exposure, contrast, sharpen, highlight and
     * shadow, temperature, temperatureIn, then the lookup effect. GPUImageFilterGroup runs its
     * filters in the order added, so moving a block changes the look. Each block has its own try,
     * so one failing filter is skipped without losing the others.
     */
    private void applyFilterChain()
    {
        try
        {
            // Becomes true once any block adds a filter; if it stays false, a pass-through filter
            // replaces the group.
            Boolean isfilter = false;

            GPUImageFilterGroup fg = new GPUImageFilterGroup();

            // Dark maps to exposure 1.6 + 0.1 * dark. For dark 4, 0.1 * (-10) = -1.0, so contrast
            // is 0.0 and the exposure is 2.0 - 0.0 = 2.0.
            if (dark != 0)
            {
                try
                {
                    isfilter = true;
                    // This local contrast hides the field of the same name only inside this try
                    // block; the contrast test further down reads the field.
                    float contrast = 0.1f * (-6 - dark);
                    contrast = 1.0f + contrast;
                    GPUImageExposureFilter exposureFilter = new GPUImageExposureFilter();
                    exposureFilter.setExposure(2.0f - (contrast));
                    fg.addFilter(exposureFilter);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Exposure maps to 1.0 - 0.1 * exposure. A value of 3 gives 1.0 + 0.3 = 1.3, so the
            // exposure set is 2.0 - 1.3 = 0.7.
            if (exposure != 0)
            {
                try
                {
                    isfilter = true;
                    float contrast = 0.1f * exposure;
                    contrast = 1.0f + contrast;
                    GPUImageExposureFilter exposureFilter = new GPUImageExposureFilter();
                    exposureFilter.setExposure(2.0f - (contrast));
                    fg.addFilter(exposureFilter);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (contrast != 0)
            {
                try
                {
                    isfilter = true;
                    // The contrast level is 1.0 plus 0.1 per step, so a value of 5 gives 1.5.
                    float contrastLevel = 1.0f + (0.1f * contrast);
                    GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
                    contrastFilter.setContrast(contrastLevel);
                    fg.addFilter(contrastFilter);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (sharpen != 0)
            {
                try
                {
                    isfilter = true;
                    // Sharpness is 0.1 per step, so a value of 4 gives 0.4.
                    float sharpness = 0.1f * sharpen;
                    GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter();
                    sharpenFilter.setSharpness(sharpness);
                    fg.addFilter(sharpenFilter);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // One filter serves both tools, so it is added when either is nonzero. The zero one
            // gets its neutral end: highlights 1.0 or shadows 0.0.
            if (highlight != 0 || shadow != 0)
            {
                try
                {
                    isfilter = true;
                    // Highlight 5 gives highlights 1.0 - 0.4 = 0.6; shadow 5 gives shadows 0.4.
                    float highlights = highlight * 0.08f;
                    highlights = 1.0f - (highlights);

                    float shadows = shadow * 0.08f;

                    GPUImageHighlightShadowFilter highlightShadowFilter = new GPUImageHighlightShadowFilter();
                    highlightShadowFilter.setHighlights(highlights);
                    highlightShadowFilter.setShadows(shadows);
                    fg.addFilter(highlightShadowFilter);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (temperature != 0)
            {
                try
                {
                    isfilter = true;

                    // The step is 200 below 6 and 400 from 6 on. So 3 gives 5600, 5 gives 6000,
                    // and 6 jumps to 7400.
                    int t = 200;
                    if (temperature < 6)
                    {
                        t = 200;
                    }
                    else
                    {
                        t = 400;
                    }

                    float whiteBalance = (t * temperature) + 5000f;

                    GPUImageWhiteBalanceFilter temperatureFilter = new GPUImageWhiteBalanceFilter();
                    temperatureFilter.setTemperature(whiteBalance);

                    fg.addFilter(temperatureFilter);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (temperatureIn != 0)
            {
                try
                {
                    isfilter = true;
                    // Same step rule, but the factor -6 - temperatureIn pushes the result below
                    // 5000. A value of 1 gives 200 * -7 + 5000 = 3600, and 6 gives 400 * -12 +
                    // 5000 = 200.
                    int t = 200;
                    if (temperatureIn < 6)
                    {
                        t = 200;
                    }
                    else
                    {
                        t = 400;
                    }

                    float whiteBalance = (t * (-6 - temperatureIn)) + 5000f;

                    GPUImageWhiteBalanceFilter temperatureFilter = new GPUImageWhiteBalanceFilter();
                    temperatureFilter.setTemperature(whiteBalance);

                    fg.addFilter(temperatureFilter);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // The lookup image name is the effect name with "thumb_" removed and "jpg" changed to
            // "png", loaded through BitmapDecoder.decodeSampled with the array 512, 512.
            if (!selectedEffect.contains("thumb_effect_00001"))
            {
                try
                {
                    isfilter = true;
                    GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
                    lookupFilter.setBitmap(BitmapDecoder.decodeSampled(getActivity(),
                            new int[]{512, 512},
                            selectedEffect.replace("thumb_", "").replace("jpg", "png")));
                    fg.addFilter(lookupFilter);
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }

            // setFilter and requestRender update gpuView itself; loadFilteredImage then renders
            // the same filter into mainImage.
            if (isfilter)
            {
                try
                {
                    gpuView.setFilter(fg);
                    gpuView.requestRender();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    loadFilteredImage();
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }

            }
            else
            {
                // No tool is active, so a plain GPUImageFilter passes pixels through. After every
                // value returns to 0, the next render shows the scaled image unchanged.
                gpuView.setFilter(new GPUImageFilter());
                gpuView.requestRender();
                try
                {
                    loadFilteredImage();

                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Dragging moves only the bar and label; the value is stored and the filters rebuilt once,
     * when the finger lifts. GPU rendering is therefore not repeated on every progress step.
     * Exceptions while wiring the listener are dropped silently.
     */
    private void setupSeekBar()
    {
        try
        {
            slider.bringToFront();
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
                {
                    if (!fromUser) {
                        // We're not interested in programmatically generated changes to
                        // the progress bar's position.
                        return;
                    }
                    // setProgress inside updateSliderPosition comes back here with fromUser false
                    // and stops at the check above, so there is no loop.
                    updateSliderPosition(progress);
                }

                @Override
                public void onStartTrackingTouch(final SeekBar seekBar)
                {

                }

                @Override
                public void onStopTrackingTouch(final SeekBar seekBar)
                {
                    // Stores the released value into the field chosen by mode. A mode outside 1..8
                    // stores nothing but still repositions the label and rebuilds the filters.
                    if (mode == 1)
                    {
                        exposure = seekBar.getProgress();
                        if(exposure==0)
                            ivExposureDot.setVisibility(View.GONE);
                        else
                            ivExposureDot.setVisibility(View.VISIBLE);
                    }
                    else if (mode == 2)
                    {
                        contrast = seekBar.getProgress();
                        if(contrast==0)
                            ivContrastDot.setVisibility(View.GONE);
                        else
                            ivContrastDot.setVisibility(View.VISIBLE);
                    }
                    else if (mode == 3)
                    {
                        sharpen = seekBar.getProgress();
                        if(sharpen==0)
                            ivSharpenDot.setVisibility(View.GONE);
                        else
                            ivSharpenDot.setVisibility(View.VISIBLE);
                    }
                    else if (mode == 4)
                    {
                        highlight = seekBar.getProgress();
                        if(highlight==0)
                            ivHighlightDot.setVisibility(View.GONE);
                        else
                            ivHighlightDot.setVisibility(View.VISIBLE);
                    }
                    else if (mode == 5)
                    {
                        shadow = seekBar.getProgress();
                        if(shadow==0)
                            ivShadowDot.setVisibility(View.GONE);
                        else
                            ivShadowDot.setVisibility(View.VISIBLE);
                    }
                    else if (mode == 6)
                    {
                        temperature = seekBar.getProgress();
                        if(temperature==0)
                            ivTemperatureDot.setVisibility(View.GONE);
                        else
                            ivTemperatureDot.setVisibility(View.VISIBLE);
                    }
                    else if (mode == 7)
                    {
                        dark = seekBar.getProgress();
                        if(dark==0)
                            ivDarkDot.setVisibility(View.GONE);
                        else
                            ivDarkDot.setVisibility(View.VISIBLE);
                    }
                    else if (mode == 8)
                    {
                        temperatureIn = seekBar.getProgress();
                        if(temperatureIn==0)
                            ivTemperatureDotIn.setVisibility(View.GONE);
                        else
                            ivTemperatureDotIn.setVisibility(View.VISIBLE);
                    }
                    // Snaps the label to the final value, then rebuilds and renders all filters
                    // from the stored values.
                    updateSliderPosition(seekBar.getProgress());
                    applyFilterChain();
                }
            });
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Sets the bar and moves sliderLabel to a left margin of sliderOffsetStart - sliderOffsetEnd +
     * (progress - 6) * sliderStep, with a 5 dp top margin. For example, with both offsets 0 and a
     * step of 10, progress 9 gives 30 and progress 2 gives -40. The cast needs sliderLabel to sit
     * in a RelativeLayout, and any exception is ignored.
     */
    private void updateSliderPosition(int progress)
    {
        try
        {
            slider.setProgress(progress);
            RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) (sliderLabel.getLayoutParams());
            int leftMargin = sliderOffsetStart - sliderOffsetEnd + (progress - 6) * sliderStep;
            int topMargin = DeviceUtil.dpToPx(getActivity(), 5.0f);
            rparams.setMargins(leftMargin, topMargin, 0, 0);
            sliderLabel.setLayoutParams(rparams);
        }
        catch (Exception e) {
        }
    }


    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        // The cast below requires the host to be EditActivity. The views must be found before
        // loadBitmapArgument, whose setImage writes into mainImage and ivOldImg.
        super.onViewCreated(view, savedInstanceState);
        ((EditActivity)getActivity()).setBackHandler(this);

        initViews(view);
        loadBitmapArgument();
    }

    /**
     * Scales the bitmap in 10% steps toward maxWidth by maxHeight; each side is truncated
     * separately, so the aspect ratio is kept only approximately. The scaled copy then becomes
     * both the display image and filteredBitmap, the input for every later render.
     */
    private void setImage(final Bitmap bitmapToShow)
    {
        try
        {
            // A null bitmap hides the progress bar and finishes the host activity instead of
            // showing anything.
            if (bitmapToShow == null)
            {
                hideProgress();
                getActivity().finish();
                return;
            }
            sourceBitmap = bitmapToShow;
            imageWidth = sourceBitmap.getWidth();
            imageHeight = sourceBitmap.getHeight();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            float density = getResources().getDisplayMetrics().density;
            // maxWidth takes (int) density pixels off the screen width, and maxHeight takes 180 dp
            // off the screen height.
            int maxWidth = screenWidth - (int) density;
            int maxHeight = screenHeight - (int) (density * 180.0f);

            // Grow small images, shrink large ones, to fit the available area
            if (imageWidth < maxWidth && imageHeight < maxHeight)
            {
                // Grows by 10% steps with truncation, and by at least one pixel, while the next
                // step stays under maxWidth - 20 and maxHeight. For example, a 1080x1920 screen
                // at density 3 gives limits 1077x1380, and 500x400 grows to 972x777.
                while ((imageWidth * 1.1 < (maxWidth - 20)) && imageHeight * 1.1 < maxHeight)
                {
                    imageWidth = Math.max(imageWidth + 1, (int) (imageWidth * 1.1));
                    imageHeight = Math.max(imageHeight + 1, (int) (imageHeight * 1.1));
                    System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
                }
            }
            else
            {
                // Shrinks both sides by 10%, with truncation, until both fit; this branch is also
                // taken when only one side is too big. With limits 1077x1380, 2000x1500 ends at
                // 1062x795 after six steps, and 500x1500 ends at 450x1350 after one.
                while (imageWidth > maxWidth || imageHeight > maxHeight)
                {
                    imageWidth = (int) (imageWidth * 0.9);
                    imageHeight = (int) (imageHeight * 0.9);
                    System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
                }
            }
            // The scaled copy replaces sourceBitmap; from here on only the scaled size is shown,
            // filtered or saved.
            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, imageWidth, imageHeight, true);
            hideProgress();
            mainImage.setImageBitmap(sourceBitmap);
            ivOldImg.setImageBitmap(sourceBitmap);
            // filteredBitmap is the same object as sourceBitmap, so every render reads the
            // unfiltered scaled image, not the last result.
            filteredBitmap = sourceBitmap;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Confirms throwing away adjustments. It is not cancelable, so only the two buttons close it.
     * Discard pops the back stack and then reports showOverlay, the same as leaving with no changes.
     */
    public void showDiscardDialog(){
        final Dialog dialog=new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.customdialog);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        TextView tvDiscard = (TextView) dialog.findViewById(R.id.tvDiscard);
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
                    // Unlike Done, discarding passes nothing to editListener; it clears the whole
                    // back stack and then asks the host to show its overlay.
                    getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    callback.showOverlay();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // If show throws, the dialog is dismissed and the fragment stays open with its values
        // intact.
        try {
            dialog.show();
        }catch (Exception e){
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
            case R.id.ivDone:
                try
                {
                    mainImage.invalidate();
                    mainImage.getDrawingCache();
                    // The bitmap comes from the drawable set by the last FilterTask result, or by
                    // setImage if no render has finished. If the drawable is not a BitmapDrawable,
                    // the cast throws, and nothing is saved or popped.
                    final Bitmap bitmap = ((BitmapDrawable) mainImage.getDrawable()).getBitmap();
                    // The click already runs on the UI thread, so this runs immediately and
                    // onBitmapEdited comes before the back-stack pop below.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != bitmap) {
                                editListener.onBitmapEdited(bitmap);
                            }
                        }
                    });
                    // Clears the whole back stack. Unlike the Back path, Done does not call
                    // showOverlay.
                    getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    releaseMemory();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.ivBack:
                // Must match handleBack: with every value 0, the fragment leaves at once and calls
                // showOverlay; otherwise the discard dialog asks first.
                if ((shadow == 0) && (sharpen == 0) && (temperature == 0)&&(temperatureIn == 0)
                        &&(exposure == 0)&&(dark == 0)&&(contrast == 0)&&(highlight == 0))
                {
                    System.gc();
                    getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    callback.showOverlay();
                }
                else
                {
                    showDiscardDialog();
                }
                break;
            // Each tool case follows the same steps: reset the tints, tint its own icon and label,
            // set mode, move the slider to that tool's stored value and set the label text.
            // Nothing is re-rendered until the next slider release.
            case R.id.llChangeShadow:
            {
                try
                {
                    resetTextColors();
                    ivShadow.setColorFilter(getActivity().getResources().getColor(R.color.colorAccent));
                    tvShadow.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                    mode = 5;
                    // updateSliderPosition sets progress programmatically, so the listener ignores
                    // it and the stored value is not rewritten.
                    updateSliderPosition(shadow);
                    updateSliderLabel();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.llChangeTemperature:
            {
                try
                {
                    resetTextColors();
                    ivTemperature.setColorFilter(getActivity().getResources().getColor(R.color.colorAccent));
                    tvTemperature.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                    mode = 6;
                    updateSliderPosition(temperature);
                    updateSliderLabel();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.llChangeDark:
            {
                try
                {
                    resetTextColors();
                    ivDark.setColorFilter(getActivity().getResources().getColor(R.color.colorAccent));
                    tvDark.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                    mode = 7;
                    updateSliderPosition(dark);
                    updateSliderLabel();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.llChangeTemperaturein:
            {
                try
                {
                    resetTextColors();
                    ivTemperatureIn.setColorFilter(getActivity().getResources().getColor(R.color.colorAccent));
                    tvTemperatureIn.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                    mode = 8;
                    updateSliderPosition(temperatureIn);
                    updateSliderLabel();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }

            case R.id.llChangeExposure:
            {
                try
                {
                    resetTextColors();
                    ivExposure.setColorFilter(getActivity().getResources().getColor(R.color.colorAccent));
                    tvExposure.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                    mode = 1;
                    updateSliderPosition(exposure);
                    updateSliderLabel();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }

            case R.id.llChangeContrast:
            {
                try
                {
                    resetTextColors();
                    ivContrast.setColorFilter(getActivity().getResources().getColor(R.color.colorAccent));
                    tvContrast.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                    mode = 2;
                    updateSliderPosition(contrast);
                    updateSliderLabel();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.llChangeSharpen:
            {
                try
                {
                    resetTextColors();
                    ivSharpen.setColorFilter(getActivity().getResources().getColor(R.color.colorAccent));
                    tvSharpen.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                    mode = 3;
                    updateSliderPosition(sharpen);
                    updateSliderLabel();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.llChangeHighlight:
            {
                try
                {
                    resetTextColors();
                    ivHighlight.setColorFilter(getActivity().getResources().getColor(R.color.colorAccent));
                    tvHighlight.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                    mode = 4;
                    updateSliderPosition(highlight);
                    updateSliderLabel();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Sets the label text for the current mode; modes 6 and 8 share one string, and any other mode
     * leaves the text unchanged.
     */
    private void updateSliderLabel()
    {
        try
        {
            if (mode == 1)
            {
                sliderLabel.setText(getResources().getString(R.string.editexposure));
            }
            else if (mode == 2)
            {
                sliderLabel.setText(getResources().getString(R.string.editcontrast));
            }
            else if (mode == 3)
            {
                sliderLabel.setText(getResources().getString(R.string.editsharpen));
            }
            else if (mode == 4)
            {
                sliderLabel.setText(getResources().getString(R.string.edithightlightsave));
            }
            else if (mode == 5)
            {
                sliderLabel.setText(getResources().getString(R.string.editshadowsave));
            }
            else if (mode == 6)
            {
                sliderLabel.setText(getResources().getString(R.string.edittemperature));
            }
            else if (mode == 7)
            {
                sliderLabel.setText(getResources().getString(R.string.editdark));
            }
            else if (mode == 8)
            {
                sliderLabel.setText(getResources().getString(R.string.edittemperature));
            }
        }
        catch (Exception e)
        {
        }
        catch (OutOfMemoryError e) {
        }

    }

    /**
     * The instanceof test checks only BitmapSaveListener; the second cast throws
     * ClassCastException if the activity does not also implement BitmapCallback.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof BitmapSaveListener) {
            editListener = (BitmapSaveListener) activity;
            callback = (BitmapCallback) activity;
        } else {
            throw new UnsupportedOperationException("Parent activity should implement MyFragment.EventListener");
        }
    }

    /**
     * Handler registered with EditActivity in onViewCreated. It applies the same all-zero rule as
     * the ivBack case, so the two must be kept in step.
     */
    @Override
    public void handleBack()
    {
        if ((shadow == 0) && (sharpen == 0) && (temperature == 0)&&(temperatureIn == 0)
                &&(exposure == 0)&&(dark == 0)&&(contrast == 0)&&(highlight == 0))
        {
            System.gc();
            getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            callback.showOverlay();
        }
        else
        {
            showDiscardDialog();
        }
    }

    /**
     * Only requests finalization and collection; the runtime may ignore both, and no reference is
     * cleared here.
     */
    private void releaseMemory()
    {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }
}
