/*
 * Runs the text-sticker editor: it scales a photo passed in the fragment arguments to fit the
 * screen, lets the user type text, pick a colour, font, alignment and shadow, renders that text
 * into a bitmap placed over the photo, and hands a snapshot of the result back to the host
 * activity. Fonts come from Firebase Remote Config JSON and are cached in private app directories,
 * while colours come from a fixed palette. The editing panel and the photo's top tools are
 * mutually exclusive: opening the panel hides the tools and closing it shows them again. The
 * activity forwards raw touches to handleTouch, which decides whether a touch selects, opens or
 * unfocuses a sticker. Done, Back and Discard all leave by popping the whole fragment back stack.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;
import com.alberio.editor.bikephotoframe.bikephotoeditor.activity.EditActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;

import me.grantland.widget.AutofitTextView;

/**
 * Acts as the host's back handler, as a click listener for its own buttons, and as the font
 * adapter's selection listener, so callbacks from all three end up in the same shared fields.
 */
public class TextEditFragment extends Fragment implements View.OnClickListener,
        EditActivity.BackPressHandler, FireFontAdapter.FontSelectListener {

    /**
     * Both buttons keep their state in their view tags: alignButton holds the Integer 1, 2 or 3
     * and circleButton holds 0 or 1. These tags are copied into each StickerView and read back
     * from it.
     */
    public ImageView circleButton, alignButton;

    public RelativeLayout photoLayout;


    /**
     * Each entry is handed to ColorAdapter and, once picked, to Color.parseColor inside
     * applyTextStyle. Every entry must therefore be in a format parseColor accepts, or the colour
     * step throws and the font step is skipped.
     */
    public String[] colorPalette = {
            "#000000", "#FF1100", "#FF0057", "#DA00FF", "#5C00FF", "#0027FF", "#008EFF", "#00B0FF",
            "#00E2FF", "#00FFE7", "#00FF0A", "#89FF00", "#E8FF00", "#FFE500", "#FFBF00", "#FF9800",
            "#FF3D00", "#FFB5B5", "#FFADC9", "#F1A0FF", "#C3A1FF", "#95A5FF", "#92CFFF", "#92DDFF",
            "#9AFFF6", "#8CFF91", "#F5FF8F", "#FFF59C", "#FFE186", "#FFD18D", "#FFA68A", };
    /**
     * Set on a tap inside a sticker's content area, together with lastTapTime. A new tap only
     * replaces the stored time when no tap is pending or more than 300 ms have passed.
     */
    public boolean tapPending =false;
    /**
     * Set on ACTION_DOWN when any sticker area claims the touch. The following ACTION_UP reads it
     * to decide whether to unfocus every sticker.
     */
    public boolean touchHandled = false;
    /**
     * Milliseconds from System.currentTimeMillis of the tap that set tapPending.
     */
    public long lastTapTime = 0;

    /**
     * Set only by the add-text button. Once true, Back and handleBack show the discard dialog
     * instead of leaving straight away.
     */
    public boolean textModified = false;
    /**
     * Screen width in pixels, set in scaleImageToFit. It bounds the bottom-tool rectangle that
     * handleTouch tests on ACTION_UP.
     */
    public int viewWidth;
    public LinearLayout retryLayout;
    /**
     * Receives the finished snapshot on Done. It points to the same host object as navigator,
     * assigned in onAttach.
     */
    public BitmapSaveListener textEditListener;
    /**
     * Its showOverlay is called when leaving through Back, handleBack or Discard, but not on Done.
     */
    public BitmapCallback navigator;
    public TextView doneButton;
    public LinearLayout textButtonLayout;
    public RecyclerView textList;
    public EditText textInput;
    public ImageView backButton;
    public LinearLayout textEditLayout;
    /**
     * The live preview of the sticker text. The TextWatcher mirrors the input into it, and
     * commitTextToSticker renders it into the sticker bitmap.
     */
    public AutofitTextView textPreview;
    public ImageView addTextButton;
    public ImageView mainImage;
    /**
     * Starts as the bitmap from the arguments and is replaced by its scaled copy. After scaling,
     * scaledBitmap refers to the same bitmap.
     */
    public Bitmap sourceBitmap;
    public int imageWidth, screenWidth;
    public int imageHeight, screenHeight;
    public String text;
    public String color;
    public String font;
    /**
     * Its size sets the photo layout size and each new sticker's size, so scaleImageToFit must
     * have run before addTextSticker or resizePhotoLayout.
     */
    public Bitmap scaledBitmap;
    public ProgressBar progressBar;
    /**
     * Created as an empty Point in initDisplaySize and not filled anywhere in this class.
     */
    public Point displaySize;
    /**
     * Static reference to the most recent fragment whose view was created. It stays null until
     * onCreateView runs.
     */
    public static TextEditFragment instance;
    public FireFontAdapter fontAdapter;
    public RecyclerView selectList;
    /**
     * Read for the text_done_tm_inter and text_discard_tm_inter flags that pick between an
     * interstitial and a direct back-stack pop.
     */
    public FirebaseRemoteConfig adConfig;

    /**
     * Returns null until onCreateView has run at least once, and otherwise the fragment that ran
     * it last.
     */
    public static TextEditFragment getInstance() {
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must implement both BitmapSaveListener and BitmapCallback. A host without
        // BitmapSaveListener is rejected here, and one without BitmapCallback fails the cast on the
        // next line.
        if (activity instanceof BitmapSaveListener) {
            textEditListener = (BitmapSaveListener) activity;
            navigator = (BitmapCallback) activity;

        } else {
            throw new UnsupportedOperationException("Parent activity should implement BitmapSaveListener");
        }
    }

    /**
     * Passing a null name with POP_BACK_STACK_INCLUSIVE pops every entry on the parent manager's
     * back stack, not just this fragment's entry.
     */
    public void popBackStack() {
        getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Only asks the runtime to finalize and collect; the VM may ignore the request. Runtime.gc and
     * System.gc are the same request made twice.
     */
    public final void forceGarbageCollection() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();

    }

    /**
     * Context.getDir creates the private directory when it does not yet exist. The remote-config
     * cache paths and the downloaded-font check in applyTextStyle both depend on the names given
     * here.
     */
    public File getFireDirectory(String dirName) {
        return getActivity().getDir(dirName, Context.MODE_PRIVATE);
    }


    /**
     * Can be called from any thread because the visibility change is posted to the UI thread. If
     * the fragment is detached, getActivity returns null and the resulting exception is only
     * printed.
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
     * Counterpart of showProgress, with the same threading and the same detached-fragment
     * handling.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_text, container, false);
        // Publishes this fragment through the static instance as soon as its view exists, before
        // onViewCreated wires up any of its fields.
        instance = this;
        return view;
    }

    /**
     * Handles a finished fetchAndActivate. On success it syncs the cached remote JSON and its
     * download directories, then fills the font list or shows the retry layout. On failure it only
     * prints the exception and leaves the current list as it is.
     */
    private void onRemoteConfigFetched(Task<Boolean> task) {
        if (task.isSuccessful()) {

            // Both values are read from the activated config. live_public_data must be the exact
            // string "true" for the fonts to be used.
            EditActivity.livePublicData = FirebaseRemoteConfig.getInstance().getString("live_public_data");
            String remoteJson = FirebaseRemoteConfig.getInstance().getString("live_json_data");


            if (EditActivity.livePublicData.equals("true")) {
                EditActivity.liveStickerData = new Gson().fromJson(remoteJson, StickerData.class);

                // Seeds the local table on first run so that getRow(1) below finds a row. On that
                // first run the stored copy equals remoteJson, so no cache directory is wiped.
                if (EditActivity.jsonDatabase.getCount() == 0)
                    EditActivity.jsonDatabase.insertJson(remoteJson);

                // Reads the stored copy of the JSON from row 1 so it can be compared with what was
                // just fetched.
                Cursor effectDataCursor = EditActivity.jsonDatabase.getRow(1);
                effectDataCursor.moveToFirst();
                String saveJsonData = effectDataCursor.getString(effectDataCursor.getColumnIndex("jsonData"));
                if (!effectDataCursor.isClosed()) {
                    effectDataCursor.close();
                }

                // Remote data changed: drop every cached download and store the new data
                if (!remoteJson.equals(saveJsonData)) {

                    EditActivity.deleteDirectory(getFireDirectory("firestickerDir"));
                    EditActivity.deleteDirectory(getFireDirectory("firethumbDir"));

                    EditActivity.deleteDirectory(getFireDirectory("fireBackgroundDir"));
                    EditActivity.deleteDirectory(getFireDirectory("backgroundThumbDir"));

                    EditActivity.deleteDirectory(getFireDirectory("fireTextStickerDir"));
                    EditActivity.deleteDirectory(getFireDirectory("textStickerThumbDir"));

                    EditActivity.deleteDirectory(getFireDirectory("fireEffectDir"));
                    EditActivity.deleteDirectory(getFireDirectory("effectThumbDir"));

                    EditActivity.deleteDirectory(getFireDirectory("fireFontDir"));
                    EditActivity.deleteDirectory(getFireDirectory("fontThumbDir"));

                    // After the wipe, the table is emptied and refilled with the new JSON, so the
                    // next fetch compares against this version.
                    EditActivity.jsonDatabase.deleteAll();
                    EditActivity.jsonDatabase.insertJson(remoteJson);
                }


                // A null or empty font list counts as a failure, just like live_public_data not
                // being "true": the retry layout replaces the list.
                if (EditActivity.liveStickerData.getFonts() != null && EditActivity.liveStickerData.getFonts().size() > 0) {
                    retryLayout.setVisibility(View.GONE);
                    textList.setVisibility(View.VISIBLE);
                        // The adapter needs a live activity context. If the fragment was detached
                        // while the fetch ran, the list is shown but gets no new adapter.
                        if (getActivity() != null) {
                        fontAdapter = new FireFontAdapter(getActivity(), EditActivity.liveStickerData.getFonts());
                            textList.setAdapter(fontAdapter);
                            fontAdapter.setFontSelectListener(this);
                            fontAdapter.setOnFontClickListener((view, fileName, sticker) -> {
                                applyFireFontFromList(view, fileName, sticker);
                            });
                    }
                } else {
                    // Toast is called with getActivity as its context, whatever that returns at
                    // this point.
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    retryLayout.setVisibility(View.VISIBLE);
                    textList.setVisibility(View.GONE);
                }
            } else {
                retryLayout.setVisibility(View.VISIBLE);
                textList.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Only the stack trace is printed. Neither the retry layout nor the list is changed,
            // so the user sees whatever was there before.
            task.getException().printStackTrace();
        }
    }

    /**
     * Passing the activity scopes the listener to it, so the Task API removes the listener when
     * that activity stops and the callback does not run after that.
     */
    public final void fetchRemoteConfig() {
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(getActivity(), task -> onRemoteConfigFetched(task));
    }

    /**
     * Builds the font list from the data fetched earlier into EditActivity, without fetching
     * again. Exceptions, for example from a field not yet set, are caught and printed, and the
     * list state stays as it was.
     */
    public final void showFontPicker() {


        try {


                // Follows the same rules as onRemoteConfigFetched, except that a font click here
                // is routed to applyFireFont.
                if (EditActivity.livePublicData.equals("true")) {

                    if (EditActivity.liveStickerData.getFonts() != null && EditActivity.liveStickerData.getFonts().size() > 0) {
                        retryLayout.setVisibility(View.GONE);
                        textList.setVisibility(View.VISIBLE);
                        if ( getActivity() != null) {
                            fontAdapter = new FireFontAdapter(getActivity(), EditActivity.liveStickerData.getFonts());
                            textList.setAdapter(fontAdapter);
                            fontAdapter.setFontSelectListener(this);
                            fontAdapter.setOnFontClickListener((view, fileName, sticker) -> {
                                applyFireFont(view, fileName, sticker);
                            });
                        }
                    } else {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        retryLayout.setVisibility(View.VISIBLE);
                        textList.setVisibility(View.GONE);
                    }

                } else {

                    retryLayout.setVisibility(View.VISIBLE);
                    textList.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a downloaded font only when the file named by the adapter exists in fireFontDir. A
     * font that is not there yet produces a toast and no change.
     */
    private void applyFireFont(View view, String fileName, EffectItem model) {
        File fontDirectory = getFireDirectory("fireFontDir");
        // The path passed on is the entry's absolute path followed by "/" and the file name.
        // applyTextStyle treats it as downloaded because it starts with the fireFontDir path plus
        // "/".
        File fontFile = new File(fontDirectory + "/" + fileName);
        if (fontFile.exists()) {
            String fontPath = fontFile.getAbsolutePath() + "/" + fileName;
            if (!EditActivity.usedFireStickers.contains(model))
                EditActivity.usedFireStickers.add(model);
            applyTextStyle("", fontPath, "");
        } else {
            Toast.makeText(getActivity(), "Image is not load yet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Click handler used for the list built after a fresh remote fetch. Its steps match
     * applyFireFont: it records the item in usedFireStickers at most once, judged by the list's
     * contains, and then applies the font.
     */
    private void applyFireFontFromList(View view, String fileName, EffectItem model) {
        File fontDirectory = getFireDirectory("fireFontDir");
        File fontFile = new File(fontDirectory + "/" + fileName);
        if (fontFile.exists()) {
            String fontPath = fontFile.getAbsolutePath() + "/" + fileName;
            if (!EditActivity.usedFireStickers.contains(model))
                EditActivity.usedFireStickers.add(model);

            applyTextStyle("", fontPath, "");

        } else {
            Toast.makeText(getActivity(), "Image is not load yet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * FontSelectListener callback from FireFontAdapter. It runs the same existence check, usage
     * record and font application as the click handlers, but with every exception caught.
     */
    @Override
    public void onFontChosen(String fileName, EffectItem model) {
        try {
            File fontDirectory = getFireDirectory("fireFontDir");
            File fontFile = new File(fontDirectory + "/" + fileName);
            if (fontFile.exists()) {
                String fontPath = fontFile.getAbsolutePath() + "/" + fileName;
                if (!EditActivity.usedFireStickers.contains(model))
                    EditActivity.usedFireStickers.add(model);
                applyTextStyle("", fontPath, "");
            } else {
                Toast.makeText(getActivity(), "Image is not load yet", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Updates the preview, and the input for text, for each non-empty argument; an empty string
     * keeps the current value. The steps run in the order text, colour, font, and the first
     * exception skips the rest. For example, a colour string that Color.parseColor rejects stops
     * the font from being applied.
     */
    public final void applyTextStyle(String color, String font, String text) {


        try {
            // Setting textInput fires its TextWatcher, which writes the same text into textPreview
            // again.
            if (!text.equals("")) {
                textPreview.setText(text);
               textInput.setText(text);
                this.text = text;
            }
            // The colour field changes only after parseColor succeeds, so a rejected string leaves
            // the previous colour both in the field and on the preview.
            if (!color.equals("")) {
                textPreview.setTextColor(Color.parseColor(color));
                this.color = color;
            }
            // A path under fireFontDir is loaded from disk. Any other value is treated as an asset
            // path such as ViewPositionUtils.defaultFont, and createFromAsset throws if that asset
            // does not exist.
            if (!font.equals("")) {
                // Downloaded fonts live in the app's private directory, bundled ones in assets
                if (font.contains(getFireDirectory("fireFontDir").getAbsolutePath() + "/")) {
                    Typeface fireTypeface = Typeface.createFromFile(font);
                    textPreview.setTypeface(fireTypeface);
                } else {
                    Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), font);
                    textPreview.setTypeface(tf);
                }


                // Stored after the typeface is set, so a font that fails to load is never copied
                // into a sticker.
                this.font = font;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Back is handled in up to two presses. The first closes an open editing panel, and the next
     * one leaves, asking for confirmation first if text was added.
     */
    @Override
    public void handleBack() {
        // Closing the panel restores the top tools without committing the text, so an edit started
        // on a sticker is dropped from the preview.
        if (textEditLayout.getVisibility() == View.VISIBLE) {
            setToolsEnabled(true);
            textEditLayout.setVisibility(View.GONE);
        } else {
            // With no added text it pops the whole stack at once, matching the ivBack branch of
            // onClick.
            if (textModified) {
                showDiscardDialog();
            } else {
                System.gc();
                getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                navigator.showOverlay();
            }
        }
    }

    /**
     * The order matters. The back handler is registered first, then the views are bound in
     * initViews, and only then does loadImageArgument scale the image into mainImage and
     * photoLayout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((EditActivity) getActivity()).setBackHandler(this);
        // Stored for the ad flags read when leaving through Done or Discard.
        adConfig = FirebaseRemoteConfig.getInstance();
        AdsApplication.getInstance().onResume(getActivity());
        initViews(view);
        loadImageArgument();
    }

    /**
     * Picks a size that fits the screen minus a 1 dp side margin and 180 dp for the tools, then
     * scales the bitmap to it and sizes the photo layout to match. A null image hides the progress
     * bar and finishes the activity.
     */
    public final void scaleImageToFit(Bitmap sourceImage) {
        try {
            // The null check comes before any field is touched, so a missing bitmap never reaches
            // the size fields.
            if (sourceImage == null) {
                hideProgress();
                getActivity().finish();
                return;
            }

            sourceBitmap = sourceImage;

            imageWidth = sourceBitmap.getWidth();
            imageHeight = sourceBitmap.getHeight();
            DisplayMetrics displayMetrics =
                    getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            viewWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            // MARGIN and TOOL_HEIGHT are converted from dp to pixels and truncated to int.
            float density = getResources().getDisplayMetrics().density;
            int MARGIN = (int) (1.0f * density);
            int TOOL_HEIGHT = (int) (180.0f * density);
            int maxWidth = screenWidth - MARGIN;
            int maxHeight = screenHeight - TOOL_HEIGHT;
            // Grow small images and shrink large ones in 10% steps until they fit the free area
            if (imageWidth < maxWidth && imageHeight < maxHeight) {
                // Worked example at density 2.0 on a 1080x2160 screen: MARGIN is 2 and TOOL_HEIGHT
                // 360, so the free area is 1078x1800. A 500x400 image grows while its next width
                // stays under 1058: 550x440, 605x484, 665x532 and so on, stopping at 972x777. Each
                // step truncates to int, but grows a side by at least one pixel, so the aspect
                // ratio can drift by a pixel or so.
                while (imageWidth * 1.1 < maxWidth - 20 && imageHeight * 1.1 < maxHeight) {
                    imageWidth = Math.max(imageWidth + 1, (int) (imageWidth*1.1));
                    imageHeight = Math.max(imageHeight + 1, (int) (imageHeight*1.1));
                    System.out.println("mImageWidth" + imageWidth+ "mImageHeight" + imageHeight);
                }
            } else {

                // Reached when either side already reaches its bound. Each pass cuts both sides by
                // 10% with truncation until both fit. For example, a 3000x2000 image on the
                // 1078x1800 area above goes through 2700x1800, 2430x1620 and so on to 1044x695. An
                // image that fits in width and exactly meets the height bound keeps its size.
                while (imageWidth > maxWidth || imageHeight > maxHeight) {
                    imageWidth = (int) (imageWidth * 0.9);
                    imageHeight = (int) (imageHeight * 0.9);
                    System.out.println("mImageWidth" + imageWidth+ "mImageHeight" + imageHeight);
                }

            }

            // The filter flag gives bilinear filtering. The scaled copy replaces sourceBitmap and
            // becomes scaledBitmap, so both fields refer to the same bitmap.
            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, imageWidth, imageHeight, true);
            hideProgress();
            mainImage.setImageBitmap(sourceBitmap);
            // scaledBitmap must be set before resizePhotoLayout, which reads its size.
            scaledBitmap = sourceBitmap;
            resizePhotoLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes photoLayout to exactly the scaled bitmap so that stickers, which are created at the
     * same size, line up with the photo. The cast means photoLayout's parent must give it
     * FrameLayout.LayoutParams.
     */
    public final void resizePhotoLayout() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mainImage.invalidate();
                    BitmapDrawable drawable = (BitmapDrawable) mainImage.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();

                    // The changed params only take effect through setLayoutParams, which triggers
                    // a new layout pass.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) photoLayout.getLayoutParams();
                    params.height = scaledBitmap.getHeight();
                    params.width = scaledBitmap.getWidth();
                    photoLayout.setLayoutParams(params);
                    mainImage.setImageBitmap(scaledBitmap);

                    String size = "!Height ::" + scaledBitmap.getHeight() + "   !Width ::" + scaledBitmap.getWidth();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the photo from the arguments and starts scaling it. A missing bitmap shows a toast and
     * finishes the host activity, and a missing arguments bundle throws, which is caught and
     * printed.
     */
    public void loadImageArgument() {

        try {
            // The value under the "URI" key is cast to Bitmap, so the caller must store a Bitmap
            // parcelable under that key.
            Bitmap source = (Bitmap) getArguments().getParcelable("URI");

            showProgress();
            // The progress bar shown on the previous line is hidden by scaleImageToFit once
            // scaling is done.
            if (source == null) {
                Toast.makeText(getActivity(), "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                scaleImageToFit(source);
                String size = "Height ::" + source.getHeight() + "   Width ::" + source.getWidth();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Binds every view and listener. photoLayout, textEditLayout, textPreview and the two tag
     * buttons must be bound here before handleTouch or any click can use them.
     */
    public void initViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarr);
        retryLayout = (LinearLayout) view.findViewById(R.id.llRetry);
        photoLayout = (RelativeLayout) view.findViewById(R.id.rlPhoto);
        // photoLayout is also toggled by setPhotoClickable, which turns this click off while the
        // editing panel is open.
        photoLayout.setOnClickListener(this);
        mainImage = (ImageView) view.findViewById(R.id.ivMainImage);
        selectList = (RecyclerView) view.findViewById(R.id.rvSelect);
        selectList.setLayoutManager(new LinearLayoutManager(getActivity(),
                RecyclerView.HORIZONTAL, false));
        doneButton = (TextView) view.findViewById(R.id.tvDone);
        doneButton.setOnClickListener(this);
        backButton = (ImageView) view.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);
        ((EditActivity) getActivity()).addTouchListener(new EditActivity.TouchEventListener() {
            @Override
            public void handleTouch(MotionEvent ev) {
                TextEditFragment.this.handleTouch(ev);
            }
        });
        // Registered above, before most views are bound, so the activity can deliver touches only
        // after this method has finished on the UI thread.
        initDisplaySize();
        textButtonLayout = (LinearLayout) view.findViewById(R.id.llText);
        textButtonLayout.setOnClickListener(this);
        textEditLayout = (LinearLayout) view.findViewById(R.id.rlText);
        textList = (RecyclerView) view.findViewById(R.id.rvText);
        textPreview = (AutofitTextView) view.findViewById(R.id.aflText);
        // Re-runs the remote fetch only when StickerFragment reports a network. Otherwise it shows
        // a toast and keeps the retry layout visible.
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StickerFragment.isNetworkAvailable(getActivity())) {
                    fetchRemoteConfig();
                } else {
                    Toast.makeText(getActivity(), "no internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The input and the preview are separate views. The TextWatcher below keeps the preview in
        // step with every change.
        textInput = (EditText) view.findViewById(R.id.edText);
        ImageView changeText = (ImageView) view.findViewById(R.id.ivChangeText);
        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textInput.setVisibility(View.VISIBLE);
                textInput.requestFocus();
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        textInput.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
        // Only onTextChanged does any work: it copies the whole text into the preview on every
        // edit.
        textInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // This is how typed text reaches textPreview, which commitTextToSticker reads
                // instead of the input.
                textPreview.setText(text.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The font and colour buttons share textList and each installs its own adapter, so only
        // one of the two lists is shown at a time.
        ImageView changeFont = (ImageView) view.findViewById(R.id.ivChangeFont);
        changeFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textList.setVisibility(View.VISIBLE);
                hideKeyboard();
                // A new layout manager is set on every click before the adapter is replaced.
                textList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                showFontPicker();
            }
        });
        // Selecting a colour passes only the colour to applyTextStyle, so text and font stay as
        // they are.
        ImageView changeColor = (ImageView) view.findViewById(R.id.ivChangeColor);
        changeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textList.setVisibility(View.VISIBLE);
                hideKeyboard();
                textList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                // A new ColorAdapter is created over the same palette array on each click.
                ColorAdapter photoAdapter = new ColorAdapter(colorPalette, getActivity());
                textList.setAdapter(photoAdapter);
                photoAdapter.setOnColorSelectedListener(new ColorAdapter.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(View view, String model) {
                        applyTextStyle(model, "", "");
                    }
                });
            }
        });
        alignButton = (ImageView) view.findViewById(R.id.ivAlign);
        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cycleAlignment();
            }
        });
        circleButton = (ImageView) view.findViewById(R.id.ivCircle);
        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCircle();
            }
        });
        // Commits the current preview as a sticker, closes the panel, and makes the photo and the
        // top tools usable again.
        addTextButton = (ImageView) view.findViewById(R.id.ivAddtext);
        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before commitTextToSticker, so it is true even when empty text adds no
                // sticker.
                textModified = true;
                setToolsEnabled(true);
                hideKeyboard();
                textEditLayout.setVisibility(View.GONE);
                // Runs after the panel is hidden and before the photo becomes clickable again.
                commitTextToSticker();
                setPhotoClickable(true);
            }
        });
    }

    /**
     * Clickability and visibility change together, so while the panel is open Done, Back and the
     * add-text row are hidden and ignore taps.
     */
    public final void setToolsEnabled(boolean flag) {
        doneButton.setClickable(flag);
        backButton.setClickable(flag);
        textButtonLayout.setClickable(flag);
        if (!flag) {
            doneButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            textButtonLayout.setVisibility(View.GONE);
        } else {
            doneButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            textButtonLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called with false when the panel opens and with true when the text is committed.
     */
    public final void setPhotoClickable(boolean flag) {
        try {
            photoLayout.setClickable(flag);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the keyboard for whichever view has focus in the activity. If no view has focus,
     * nothing happens.
     */
    public final void hideKeyboard() {
        try {
            // The focused view supplies the window token that hideSoftInputFromWindow needs.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Tags: 1 = center, 2 = left, 3 = right
    public final void cycleAlignment() {
        // The tag is compared with Integer values, so it must already hold 1, 2 or 3 as an
        // Integer, as set in onClick or from a sticker. Any other Integer leaves the alignment
        // unchanged. The cycle runs center, left, right, and back to center.
        if (alignButton.getTag().equals(1)) {
            textPreview.setGravity(Gravity.LEFT);
            alignButton.setImageResource(R.drawable.ic_alignleft);
            alignButton.setTag(2);

        } else if (alignButton.getTag().equals(2)) {
            textPreview.setGravity(Gravity.RIGHT);
            alignButton.setImageResource(R.drawable.ic_alignright);
            alignButton.setTag(3);
        } else if (alignButton.getTag().equals(3)) {
            textPreview.setGravity(Gravity.CENTER);
            alignButton.setImageResource(R.drawable.ic_centertextalignment);
            alignButton.setTag(1);
        }
    }

    // Tags: 0 = no shadow, 1 = shadow
    public final void toggleCircle() {
        // A white shadow with radius 1.6 and offset 4 by 4 is the "on" state; radius 0 turns it
        // off. Only the tag values 0 and 1 are handled.
        if (circleButton.getTag().equals(0)) {
            circleButton.setImageResource(R.drawable.ic_circlepressed);
            circleButton.setTag(1);

            // The same shadow values are applied again when a sticker with circle tag 1 is
            // reopened in handleTouch, which keeps the two paths consistent.
            textPreview.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);
        } else if (circleButton.getTag().equals(1)) {
            circleButton.setTag(0);
            circleButton.setImageResource(R.drawable.ic_circle);

            textPreview.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
        }
    }

    /**
     * Renders the preview into a bitmap. It then updates the first child StickerView in edit mode
     * with that bitmap and the current style, or adds a new sticker when none is in edit mode.
     * Empty preview text does nothing.
     */
    public void commitTextToSticker() {

        try {
            // Reads from the preview, not the input, so the text is whatever the TextWatcher last
            // copied into it.
            text = textPreview.getText().toString();
            if (!text.equals("")) {
                // The bitmap is made while the drawing cache is enabled. Disabling the cache
                // afterwards releases the cached image.
                textPreview.setDrawingCacheEnabled(true);
                textPreview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
                Bitmap stickerBitmap = Bitmap.createBitmap(textPreview.getDrawingCache());
                textPreview.setDrawingCacheEnabled(false);
                // Update the sticker being edited, or add a new one if none is in edit mode
                boolean alreadyExists = false;
                // Only the first sticker in edit mode is updated, and its edit flag is cleared. An
                // exception for one child is swallowed and the loop moves on to the next child.
                for (int i = 0; i < photoLayout.getChildCount(); i++) {
                    try {
                        // A sticker enters edit mode in handleTouch when its edit area is tapped.
                        if (photoLayout.getChildAt(i) instanceof StickerView && ((StickerView) photoLayout.getChildAt(i)).isEdit()) {
                            alreadyExists = true;
                            ((StickerView) photoLayout.getChildAt(i)).setEdit(false);
                            ((StickerView) photoLayout.getChildAt(i)).setText(text);
                            ((StickerView) photoLayout.getChildAt(i)).setColor(color);
                            ((StickerView) photoLayout.getChildAt(i)).setFont(font);
                            ((StickerView) photoLayout.getChildAt(i)).setAlign((Integer) alignButton.getTag());
                            ((StickerView) photoLayout.getChildAt(i)).setCircle((Integer) circleButton.getTag());
                            ((StickerView) photoLayout.getChildAt(i)).setBitmap(stickerBitmap, false);
                            break;
                        }
                    } catch (Exception e) {
                       e.getMessage();
                    }

                }
                // A new sticker is added only when no sticker was in edit mode.
                if (!alreadyExists) {
                    addTextSticker(stickerBitmap);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds a new StickerView the size of the scaled photo with the rendered text bitmap. It stores
     * the text, colour, font, alignment tag and circle tag on it so a later edit can restore them.
     */
    public final void addTextSticker(Bitmap stickerBitmap) {


        try {
            StickerView stickerView = new StickerView(getActivity(), true);
            // Uses the scaled bitmap's size, the same size resizePhotoLayout gives photoLayout, so
            // the sticker covers the whole photo.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scaledBitmap.getWidth(), scaledBitmap.getHeight());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
            photoLayout.addView(stickerView, params);
            // The bitmap is set only after the view is added to photoLayout.
            stickerView.setBitmap(stickerBitmap, true);
            stickerView.setTag("text");
            stickerView.setColor(color);
            stickerView.setFont(font);
            stickerView.setText(text);
            stickerView.setAlign((Integer) alignButton.getTag());
            stickerView.setCircle((Integer) circleButton.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes every StickerView child of photoLayout unfocusable. Focusability is the selection flag
     * that handleTouch checks before it honours a sticker's delete, flip, edit or scale area.
     */
    public final void unfocusStickers() {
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
     * Only creates an empty Point; nothing here fills in its values.
     */
    public void initDisplaySize() {
        displaySize = new Point();
    }

    /**
     * Runs for touches forwarded by the activity, and only while the editing panel is hidden.
     * ACTION_DOWN finds the topmost sticker hit, and ACTION_UP unfocuses every sticker when no
     * sticker claimed the touch and the touch lies outside the bottom tool strip.
     */
    public void handleTouch(MotionEvent ev) {
        if (textEditLayout.getVisibility() == View.GONE) {
            // touchHandled is reset on every down event, so each ACTION_UP judges only the gesture
            // that just began.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchHandled = false;
                // Convert the touch point into the photo layout's coordinates
                int x = (int) (ev.getX()) - ViewPositionUtils.getOffsetX(photoLayout);
                int y = (int) (ev.getY()) - ViewPositionUtils.getOffsetY(photoLayout);
                // Walks the children from last to first, so the sticker drawn on top is tested
                // first and the loop stops at the first hit.
                for (int i = photoLayout.getChildCount() - 1; i >= 0; i--) {
                    try {
                        if (photoLayout.getChildAt(i) instanceof StickerView) {
                            StickerView stickerView = ((StickerView) photoLayout.getChildAt(i));
                            // The control areas count only on the selected sticker. Their order
                            // sets precedence: delete, then flip, then edit, then scale, and
                            // finally the content rectangle.
                            if (stickerView.isInDeleteArea(x, y) && stickerView.isFocusable()) {
                                touchHandled = true;
                                break;
                            }
                            if (stickerView.isInFlipArea(x, y) && stickerView.isFocusable()) {
                                touchHandled = true;
                                break;
                            }
                            // Opens the panel pre-filled from this sticker and marks it as the one
                            // commitTextToSticker will update.
                            if (stickerView.isInEditArea(x, y) && stickerView.isFocusable()) {
                                setToolsEnabled(false);
                                touchHandled = true;
                                stickerView.setEdit(true);
                                textEditLayout.setVisibility(View.VISIBLE);
                                textInput.setVisibility(View.VISIBLE);
                                // The tag is copied from the sticker and then drives the gravity
                                // and icon below, just as cycleAlignment would.
                                alignButton.setTag(stickerView.getAlign());
                                textInput.requestFocus();

                                if (alignButton.getTag().equals(1)) {
                                    textPreview.setGravity(Gravity.CENTER);
                                    alignButton.setImageResource(R.drawable.ic_centertextalignment);
                                } else if (alignButton.getTag().equals(2)) {
                                    textPreview.setGravity(Gravity.LEFT);
                                    alignButton.setImageResource(R.drawable.ic_alignleft);
                                } else if (alignButton.getTag().equals(3)) {
                                    textPreview.setGravity(Gravity.RIGHT);
                                    alignButton.setImageResource(R.drawable.ic_alignright);

                                }
                                // The stored circle value restores the shadow. The values 0 and 1
                                // match toggleCircle.
                                circleButton.setTag(stickerView.getCircle());
                                if (circleButton.getTag().equals(0)) {
                                    circleButton.setImageResource(R.drawable.ic_circle);
                                    textPreview.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
                                } else if (circleButton.getTag().equals(1)) {
                                    circleButton.setImageResource(R.drawable.ic_circlepressed);
                                    textPreview.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);
                                }
                                // Restores the sticker's colour, font and text in one call. Empty
                                // values keep the preview's current ones.
                                applyTextStyle(stickerView.getColor(),
                                        stickerView.getFont(), stickerView.getText());
                                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                                break;
                            } else if (stickerView.isInScaleArea(x, y) && stickerView.isFocusable()) {
                                touchHandled = true;
                                break;
                            } else if (stickerView.getContentRect().contains(x, y)) {
                                touchHandled = true;
                                if (!stickerView.isFocusable()) {

                                    unfocusStickers();
                                    stickerView.setFocusable(true);
                                    stickerView.bringToFront();
                                }

                                // For example, taps at 1000 ms and 1200 ms keep lastTapTime at
                                // 1000, while a tap at 1400 ms replaces it with 1400.
                                if (!tapPending || (System.currentTimeMillis() - lastTapTime) > 300) {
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
            // A down that hits no sticker leaves touchHandled false, so releasing outside the tool
            // strip deselects every sticker.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                // The strip spans the full width from selectList's top to its bottom, so a release
                // on the selection list keeps the current selection.
                Rect bottomToolLayout = new Rect(0, selectList.getTop(), viewWidth, selectList.getTop() + selectList.getHeight());
                if (!touchHandled && !bottomToolLayout.contains((int) ev.getX(), (int) ev.getY())) {
                    unfocusStickers();
                }
            }
        }


    }

    /**
     * Asks for confirmation before dropping added text. Discard leaves through an interstitial or
     * a direct pop, and calls showOverlay in both cases. Cancel only closes the dialog.
     */
    public void showDiscardDialog() {
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Not cancelable, so back presses and outside taps do not close it; only its two buttons
        // do.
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
                    // Same choice as on Done, keyed by "text_discard_tm_inter".
                    // navigator.showOverlay runs in both cases.
                    if (adConfig.getBoolean("text_discard_tm_inter")) {

                        AdsApplication.getInstance().showInterstitialThen(getActivity(), "Text");
                    } else {
                        getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    navigator.showOverlay();

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // If showing fails, for example because the window is gone, the dialog is dismissed
        // instead of being left half-shown.
        try {
            dialog.show();
        } catch (Exception e) {
            dialog.dismiss();
        }
    }

    /**
     * Handles the three views that use this fragment as their listener: ivBack, llText and tvDone.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same behaviour as the second step of handleBack, except that an open editing panel
            // is not checked first.
            case R.id.ivBack:
                if (textModified) {
                    showDiscardDialog();
                } else {
                    System.gc();
                    getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    navigator.showOverlay();
                }
                break;
            // Starts a new text sticker. It hides the top tools, clears the input and preview,
            // resets alignment to center and shadow to off, applies the starting colour and
            // default font, shows the font list, and blocks photo clicks.
            case R.id.llText:
                setToolsEnabled(false);
                textEditLayout.setVisibility(View.VISIBLE);
                textInput.setVisibility(View.VISIBLE);
                textInput.requestFocus();
                // Both the preview and the input are cleared, so leftover text from the previous
                // sticker does not carry over.
                textPreview.setText("");
                textPreview.setTextColor(getResources().getColor(R.color.colorPrimary));

                textInput.setText("");
                alignButton.setTag(1);
                alignButton.setImageResource(R.drawable.ic_centertextalignment);
                circleButton.setTag(0);
                circleButton.setImageResource(R.drawable.ic_circle);
                textPreview.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
                // The colorPrimary colour set just above is replaced at once by this colour,
                // unless parsing it fails.
                applyTextStyle("#FB6F63", ViewPositionUtils.defaultFont, "");
                textList.setVisibility(View.VISIBLE);
                textList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
                showFontPicker();
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                // Stays blocked until the add-text button commits the text.
                setPhotoClickable(false);
                break;
            // Snapshots photoLayout with its stickers, passes the bitmap to the host, and then
            // leaves through an interstitial or a direct pop. Unlike Back and Discard, this path
            // does not call showOverlay.
            case R.id.tvDone:

                try {
                    // Clears every sticker's selection before the snapshot is taken.
                    unfocusStickers();
                    // The snapshot is photoLayout's drawing cache, so it has the photo's scaled
                    // size, not the original bitmap size.
                    photoLayout.setDrawingCacheEnabled(true);
                    photoLayout.buildDrawingCache();

                    final Bitmap result = photoLayout.getDrawingCache();

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // Writes the snapshot as JPEG at quality 100 into an in-memory stream.
                    result.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                    // onClick runs on the UI thread, so runOnUiThread executes this at once. The
                    // host callback and the navigation therefore finish before
                    // forceGarbageCollection.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null) {
                                // The host receives the scaled copy at the snapshot's own width
                                // and height.
                                textEditListener.onBitmapEdited(BitmapScaler.scale(result, result.getWidth(), result.getHeight()));

                                // Exactly one branch runs. With the "text_done_tm_inter" key
                                // enabled the interstitial call replaces the direct popBackStack call.
                                if (adConfig.getBoolean("text_done_tm_inter")) {

                                    AdsApplication.getInstance().showInterstitialThen(getActivity(), "Text");
                                } else {
                                    getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }


                            }
                        }
                    });

                    // Called after the result has been handed over and navigation has started.
                    forceGarbageCollection();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

}
