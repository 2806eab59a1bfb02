/*
 * Loads one photo from a file path, scales it to the screen and lets the user edit it with tool
 * fragments placed in R.id.framelayout, then saves the result as a JPEG and opens SaveActivity.
 * onCreate runs initViews before loadImage; LoadImageTask decodes off the main thread,
 * setScaledEditBitmap fits the image to the screen and refreshMainImage records it as the first
 * undo entry. Each tool sends its result to onBitmapEdited, which makes it currentBitmap, appends
 * a copy to bitmapHistory and shows a preview scaled by fitPreviewBitmap. Undo and redo move
 * historyIndex over that list and always receive copies, so the current image can be recycled
 * without harming history. Text is built in a panel, drawn to a bitmap and laid over the photo as
 * a StickerView; the static pass-through methods give fragments access to this state.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alberio.editor.bikephotoframe.bikephotoeditor.R;
import com.alberio.editor.bikephotoframe.bikephotoeditor.undoredo.ImageViewTouch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import unnamed.ColorAdapter;
import unnamed.DeviceUtil;
import unnamed.FontAdapter;
import unnamed.BitmapSaveListener;
import unnamed.BitmapDecoder;
import unnamed.BitmapScaler;
import unnamed.ItemSelectListener;
import unnamed.StickerView;
import unnamed.EditItem;
import unnamed.CacheFileNames;
import unnamed.AdjustFragment;
import unnamed.BitmapCallback;
import unnamed.BackgroundFragment;
import unnamed.CropFragment;
import unnamed.EffectFragment;
import unnamed.EraseFragment;
import unnamed.FlipFragment;
import unnamed.StickerFragment;
import unnamed.TextEditFragment;
import unnamed.StickerData;
import unnamed.JsonDatabase;
import unnamed.EffectItem;

/**
 * The activity is its own save, bitmap and item-select callback, so a tool fragment holding it can
 * return an edited image directly through onBitmapEdited.
 */
public class EditActivity extends AppCompatActivity implements View.OnClickListener, BitmapSaveListener, BitmapCallback, ItemSelectListener {
    public RelativeLayout photoLayout;
    public LinearLayout mainLayout;
    public LinearLayout cropButton,flipButton,adjustButton,effectButton,eraseButton,textButton,stickerButton,backgroundButton;
    public ImageView doneButton,saveButton,backButton,undoButton,redoButton;
    public RecyclerView toolList;
    public HorizontalScrollView toolScroll;
    public RelativeLayout undoLayout,redoLayout,overlayLayout;
    public ImageView originalImageView,comparisonImageView;
    public ImageViewTouch mainImageView;
    /**
     * Every listener added here is handed each touch event in dispatchTouchEvent; the list is
     * created in onCreate, so listeners can only be added after that.
     */
    public List<TouchEventListener> touchListeners;
    public ProgressBar progressBar;
    /**
     * Undo/redo list of private bitmap copies. historyIndex is the position matching
     * currentBitmap, and -1 while the list is empty; a new edit recycles and drops every entry
     * after the index.
     */
    public ArrayList<Bitmap> bitmapHistory;
    public Uri imageUri;
    /**
     * Width cap in pixels for decoded images, taken from DeviceUtil when the views are set up.
     */
    public int maxImageSize;
    /**
     * The working image that tools receive and replace; undo, redo and applyBitmap recycle the old
     * one before swapping in the new one.
     */
    public Bitmap currentBitmap;
    /**
     * Source extra read from the launching intent; loadImage compares it with SOURCE_INTENT_DATA
     * to pick the path source and which tools to hide.
     */
    public String intentAction;
    public AdView adView;
    public FrameLayout adContainer;
    public FirebaseAnalytics analytics;
    public FirebaseRemoteConfig remoteConfig;
    /**
     * Width and height of the last bitmap measured; both setScaledEditBitmap and fitPreviewBitmap
     * overwrite them while they search for a size.
     */
    public int imageWidth,imageHeight;
    public int screenWidth,screenHeight;
    /**
     * Text, font asset path and hex color of the text being built; the font path and color stay
     * null until picked and are passed as they stand to each text sticker.
     */
    public String textContent;
    public String fontPath;
    public String textColor;
    /**
     * fragmentShown becomes true once a tool has delivered an edit, which makes Save skip its
     * confirmation dialog and makes Back ask before leaving; fragmentBusy blocks opening another
     * tool.
     */
    public boolean fragmentShown=false,fragmentBusy=false,saving;
    /**
     * -1 means no image has been recorded yet; it is 0 once the first loaded image is stored.
     */
    public int historyIndex =-1;
    /**
     * Screen-sized copy last shown in mainImageView. Being static, it stays referenced after the
     * activity is gone until the next preview replaces it.
     */
    public static Bitmap previewBitmap;
    /**
     * The remote content the tool fragments share: the live_public_data flag, the parsed
     * live_json_data, its stored copy, and the items and stickers used so far.
     */
    public static String livePublicData;
    public static StickerData liveStickerData;
    public static JsonDatabase jsonDatabase;
    public static List<EffectItem> usedFireStickers = new ArrayList<>();
    public static List<EffectItem> addedStickers = new ArrayList<>();
    /**
     * Absolute path of the last written JPEG, or "" when the save failed.
     */
    public String savedPath;
    /**
     * Set by the open tool through setBackHandler; while set, it takes over Back presses. openTool
     * and onDestroy clear it.
     */
    public BackPressHandler backHandler;
    public RecyclerView fontList;
    public AutofitTextView textView;
    public EditText textInput;
    public LinearLayout textPanel;
    /**
     * alignButton and circleButton keep their state in Integer view tags, which must be set before
     * the first tap because the toggles call getTag().equals and the sticker code casts the tag to
     * Integer.
     */
    public ImageView alignButton,circleButton,addTextButton;
    public InterstitialAd interstitialAd;
    /**
     * Asset paths already prefixed with "fonts/", so each can go straight to
     * Typeface.createFromAsset.
     */
    public String[] fontNames;

    /**
     * Hex strings in the form Color.parseColor accepts; the chosen entry becomes textColor and the
     * preview's text color.
     */
    public String[] colorPalette={"#000000","#FF1100","#FF0057","#DA00FF","#5C00FF","#0027FF","#008EFF","#00B0FF","#00E2FF","#00FFE7","#00FF0A","#89FF00","#E8FF00","#FFE500","#FFBF00","#FF9800","#FF3D00","#FFB5B5","#FFADC9","#F1A0FF","#C3A1FF","#95A5FF","#92CFFF","#92DDFF","#9AFFF6","#8CFF91","#F5FF8F","#FFF59C","#FFE186","#FFD18D","#FFA68A"};

    /**
     * Posts to the UI thread, so LoadImageTask and other background callers can hide the spinner
     * directly.
     */
    public void hideProgress()  {
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void showProgress(){
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Recycling the current image first is harmless because history entries are never handed out:
     * undoBitmap returns a fresh copy that becomes the new currentBitmap.
     */
    public final void undo() {
        try{
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }
            currentBitmap = undoBitmap();
            // The preview and the enabled state of both buttons are refreshed from the updated
            // historyIndex.
            refreshPreview();
            updateUndoRedoButtons();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Mirror of undo: the current image is recycled and replaced by a copy of the next history
     * entry.
     */
    public final void redo() {
        try{
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }
            currentBitmap = redoBitmap();
            refreshPreview();
            updateUndoRedoButtons();

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @SuppressLint("ClickableViewAccessibility")
    public void initViews() {
        // A missing extra leaves this null; loadImage then throws inside its own try block and no
        // image is loaded.
        intentAction = getIntent().getStringExtra(CacheFileNames.EXTRA_SOURCE);
        progressBar = findViewById(R.id.progressBarr);
        maxImageSize = DeviceUtil.getMaxImageWidth(this);
        backButton=findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);
        saveButton = findViewById(R.id.ivSave);
        saveButton.setOnClickListener(this);
        doneButton=findViewById(R.id.ivDone);
        doneButton.setOnClickListener(this);
        originalImageView = findViewById(R.id.ivOldImg);
        comparisonImageView = findViewById(R.id.ivOldImage);
        mainImageView = findViewById(R.id.ivMainImage);
        toolScroll=findViewById(R.id.llMain);
        mainLayout=findViewById(R.id.llMainlayout);
        overlayLayout=findViewById(R.id.rvLayout);
        photoLayout=findViewById(R.id.rlPhoto);
        cropButton=findViewById(R.id.llCrop);
        cropButton.setOnClickListener(this);
        flipButton=findViewById(R.id.llFlip);
        flipButton.setOnClickListener(this);
        adjustButton=findViewById(R.id.llAdjust);
        adjustButton.setOnClickListener(this);
        effectButton=findViewById(R.id.llEffect);
        effectButton.setOnClickListener(this);
        eraseButton=findViewById(R.id.llErase);
        eraseButton.setOnClickListener(this);
        textButton=findViewById(R.id.llText);
        textButton.setOnClickListener(this);
        stickerButton=findViewById(R.id.llSticker);
        stickerButton.setOnClickListener(this);
        backgroundButton=findViewById(R.id.llBackground);
        backgroundButton.setOnClickListener(this);
        toolList = findViewById(R.id.rvSelect);
        toolList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        redoButton=findViewById(R.id.ivRedo);
        redoButton.setOnClickListener(this);
        undoButton=findViewById(R.id.ivUndo);
        undoButton.setOnClickListener(this);
        redoLayout=findViewById(R.id.rvRedo);
        undoLayout=findViewById(R.id.rvUndo);
        // With an empty history and historyIndex at -1, the next call disables and greys both undo
        // and redo.
        bitmapHistory = new ArrayList<>();
        updateUndoRedoButtons();
        textPanel=findViewById(R.id.rlText);
        fontList =findViewById(R.id.rvText);
        textView = findViewById(R.id.aflText);
        textInput=findViewById(R.id.edText);
        ImageView changeTextButton = findViewById(R.id.ivChangeText);

        // Shows the text field and asks for the soft keyboard. SHOW_IMPLICIT is only a request, so
        // the keyboard may stay hidden.
        changeTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textInput.setVisibility(View.VISIBLE);
                textInput.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        textInput.setTypeface(Typeface.createFromAsset(EditActivity.this.getAssets(), "fonts/Roboto-Light.ttf"));
        // Each keystroke is copied into the AutofitTextView preview; that view, not the EditText,
        // is what commitText later draws into a bitmap.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textView.setText(s.toString());

            }
        });
        ImageView changeFont = findViewById(R.id.ivChangeFont);

        // Font and color pickers share the fontList RecyclerView; whichever adapter was set last
        // decides what it shows.
        changeFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontList.setVisibility(View.VISIBLE);
                hideSoftKeyboard();
                fontList.setLayoutManager(new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                loadFontListItems();
            }
        });
        ImageView changeColor = findViewById(R.id.ivChangeColor);
        changeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontList.setVisibility(View.VISIBLE);
                hideSoftKeyboard();
                fontList.setLayoutManager(new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false));
                ColorAdapter colorAdapter=new ColorAdapter(colorPalette,EditActivity.this);
                fontList.setAdapter(colorAdapter);
                colorAdapter.setOnColorSelectedListener(new ColorAdapter.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(View view, String value) {
                        // Only a color is passed; the empty font and text strings tell
                        // applyTextStyle to leave those unchanged.
                        applyTextStyle(value,"","");
                    }
                });
            }
        });
        this.alignButton = findViewById(R.id.ivAlign);
        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAlignment();
            }
        });
        circleButton=findViewById(R.id.ivCircle);
        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCircleStyle();
            }
        });
        addTextButton=findViewById(R.id.ivAddtext);
        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the preview as a sticker, closes the panel and makes the photo, the tool
                // buttons, Save and the overlay available again.
                hideSoftKeyboard();
                textPanel.setVisibility(View.GONE);
                commitText();
               setPhotoClickable(true);
               setToolsClickable(true);
               saveButton.setVisibility(View.VISIBLE);
               overlayLayout.setVisibility(View.VISIBLE);
            }
        });
        // Hold-to-compare: ACTION_DOWN shows the original decoded image in place of the edited one
        // and ACTION_UP brings the edited one back. The analytics event is logged for every touch
        // event, moves included.
        comparisonImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("edit_bf_af_btn","edit_bf_af_click");
                analytics.logEvent("edit_bf_af_bpe", bundle1);
                if(event.getAction()==MotionEvent.ACTION_UP)
                {
                    comparisonImageView.setColorFilter(getResources().getColor(R.color.iconcolor));
                    originalImageView.setVisibility(View.GONE);
                    mainImageView.setVisibility(View.VISIBLE);
                }
                else if(event.getAction()==MotionEvent.ACTION_DOWN)
                {
                    comparisonImageView.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    originalImageView.setVisibility(View.VISIBLE);
                    mainImageView.setVisibility(View.GONE);
                }
                // Returning true consumes ACTION_DOWN; without it the view would receive neither
                // the moves nor the ACTION_UP that restores the edited image.
                return true;
            }
        });
    }

    public final void hideSoftKeyboard() {
        try{
            // The keyboard is closed through the focused view's window token; with nothing focused
            // the call does nothing.
            View view = this.getCurrentFocus();

            if (view != null) {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public final void startSaveTask() {
                 try {
                        new SaveImageTask().execute();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
    }

    /**
     * The background step returns an empty string; the file is written in onPostExecute on the
     * main thread, after onPreExecute has set saving.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, String> {
        @Override public void onPreExecute() {
            try {
                saving=true;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        @Override public String doInBackground(Void... params) {
            return "";
        }

        @Override public void onPostExecute(String result) {
            try{
                // An empty path means saveCurrentBitmap failed. Otherwise the editor hands the
                // file path to SaveActivity and finishes itself, in both branches of the
                // editor_save_int flag.
                savedPath = saveCurrentBitmap();
                saving=false;
                if(savedPath.equals("")){
                    Toast.makeText(EditActivity.this,"Couldn't save photo, error",Toast.LENGTH_SHORT).show();
                }else{
                    if(remoteConfig.getBoolean("editor_save_int")) {
                        Intent intent=new Intent(EditActivity.this, SaveActivity.class);
                        intent.setData(Uri.parse(savedPath));
                        startActivityForResult(intent, 1025);
                        finish();
                        // Runs after finish(); showInterstitialAd shows the ad only if one is
                        // already loaded and otherwise does nothing.
                        showInterstitialAd();
                    }else{
                        Intent intent=new Intent(EditActivity.this, SaveActivity.class);
                        intent.setData(Uri.parse(savedPath));
                        startActivityForResult(intent, 1025);
                        finish();
                    }
                }

            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Decodes the chosen file off the main thread, then hands the result to setScaledEditBitmap on
     * the UI thread.
     */
    public class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        public final String filePath;
        public final int maxSize;

        public LoadImageTask(String filePath, int maxSize) {
            this.filePath = filePath;
            this.maxSize = maxSize;
        }


        @Override
        public void onPreExecute() {
            EditActivity.this.showProgress();
        }

        @Override
        public Bitmap doInBackground(Void... voids) {
            Bitmap bitmap;
            try {
                // The decoder is asked for a 1440 by 1440 target; the width cap below is applied
                // to whatever size comes back.
                bitmap = BitmapDecoder.decodeSampled(EditActivity.this, new int[]{1440, 1440}, new File(filePath).getAbsolutePath());

                if (bitmap != null && bitmap.getWidth() > maxSize) {
                    // Height is multiplied before dividing, so integer division keeps the ratio:
                    // 1440x1080 with a 1080 cap gives 1080 * 1080 / 1440 = 810, so the image
                    // becomes 1080x810.
                    bitmap = BitmapScaler.scale(bitmap, maxSize, bitmap.getHeight() * maxSize / bitmap.getWidth());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed decode yields null, which setScaledEditBitmap handles by hiding the
                // spinner and finishing the activity.
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(final Bitmap bitmap) {
            EditActivity.this.hideProgress();
            try {
                // onPostExecute already runs on the UI thread, so runOnUiThread executes this
                // Runnable immediately rather than queuing it.
                EditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The scaled copy becomes the working image and the first history
                            // entry, while originalImageView keeps the unscaled decoded bitmap for
                            // hold-to-compare.
                            setEditBitmap(EditActivity.this,bitmap);
                            originalImageView.setImageBitmap(bitmap);
                            Runtime.getRuntime().gc();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError e) {
                            // Running out of memory while scaling is reported to the user as a
                            // toast instead of ending the activity.
                            Toast.makeText(EditActivity.this, e + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadImage() {
        try {
            // Images arriving as intent data are read from the intent's data path, and the crop,
            // erase and background tools are hidden for them.
            if (intentAction.equals(CacheFileNames.SOURCE_INTENT_DATA)) {
                cropButton.setVisibility(View.GONE);
                eraseButton.setVisibility(View.GONE);
                backgroundButton.setVisibility(View.GONE);
                showProgress();
                Intent imageIntent = getIntent();
                new LoadImageTask(imageIntent.getData().getPath(), maxImageSize).execute();
            } else {
                // Every other source must pass the image location as a "URI" string extra; without
                // it a toast is shown and nothing loads.
                Bundle extras = getIntent().getExtras();
                if (extras != null && extras.containsKey("URI")) {
                    imageUri = Uri.parse(extras.getString("URI"));
                } else {
                    Toast.makeText(EditActivity.this, "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
                    return;
                }
                showProgress();
                new LoadImageTask(imageUri.getPath(), maxImageSize).execute();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.ivBack:
                bundle.putString("edit_back_btn","edit_back_click");
                analytics.logEvent("edit_back_bpe", bundle);
                onBackPressed();
                break;
            case R.id.ivRedo:
                bundle.putString("edit_redo_btn","edit_redo_click");
                analytics.logEvent("edit_redo_bpe", bundle);
                redo();
                break;
            case R.id.ivUndo:
                bundle.putString("edit_undo_btn","edit_undo_click");
                analytics.logEvent("edit_undo_bpe", bundle);
                undo();
                break;
            case R.id.ivDone:
                // Done leaves a tool's selection list and restores the main toolbar with Save,
                // undo and redo.
                doneButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                toolScroll.setVisibility(View.VISIBLE);
                toolList.setVisibility(View.GONE);
                redoLayout.setVisibility(View.VISIBLE);
                undoLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.ivSave:
                bundle.putString("edit_save_btn","edit_save_click");
                analytics.logEvent("edit_save_bpe", bundle);
                // Sticker views stop being focusable before the image is written.
                disableStickerFocus();
                // After at least one applied edit the save starts at once; before any edit the
                // user is asked to confirm first.
                if(fragmentShown) {
                    Runtime.getRuntime().gc();
                    startSaveTask();
                }else{
                    showSaveDialog();
                }
                break;
            case R.id.llCrop:
                bundle.putString("edit_crop_btn","edit_crop_click");
                analytics.logEvent("edit_crop_bpe", bundle);
                openTool(new CropFragment());
                break;
            case R.id.llFlip:
                openTool(new FlipFragment());
                break;
            case R.id.llAdjust:
                bundle.putString("edit_adjust_btn","edit_adjust_click");
                analytics.logEvent("edit_adjust_bpe", bundle);
                openTool(new AdjustFragment());
                break;
            case R.id.llEffect:
                bundle.putString("edit_effect_btn","edit_effect_click");
                analytics.logEvent("edit_effect_bpe", bundle);
                openTool(new EffectFragment());
                break;
            case R.id.llErase:
                bundle.putString("edit_erase_btn","edit_erase_click");
                analytics.logEvent("edit_erase_bpe", bundle);
                openTool(new EraseFragment());
                break;
            case R.id.llText:
                bundle.putString("edit_text_btn","edit_text_click");
                analytics.logEvent("edit_text_bpe", bundle);
                openTool(new TextEditFragment());
                break;
            case R.id.llSticker:
                bundle.putString("edit_sticker_btn","edit_sticker_click");
                analytics.logEvent("edit_sticker_bpe", bundle);
                openTool(new StickerFragment());
                break;
            case R.id.llBackground:
                bundle.putString("edit_bg_btn","edit_bg_click");
                analytics.logEvent("edit_bg_bpe", bundle);
                openTool(new BackgroundFragment());
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it; tvDiscard starts the save.
     * If showing fails, the dialog is dismissed instead.
     */
    public void showSaveDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.customsavedialog);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.tvCancel);
        TextView confirmButton = (TextView) dialog.findViewById(R.id.tvDiscard);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    startSaveTask();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        try{
            dialog.show();
        }catch(Exception e){
            dialog.dismiss();
        }
    }
    /**
     * Same dialog pattern as showSaveDialog; confirming finishes the activity and drops every
     * unsaved edit.
     */
    public void showExitDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.customdialog);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.tvCancel);
        TextView confirmButton = (TextView) dialog.findViewById(R.id.tvDiscard);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        try{
            dialog.show();

        }catch(Exception e){
            dialog.dismiss();

        }
    }
    @Override
    public void onBackPressed() {
        if(mainLayout.getVisibility()!=View.GONE&&toolScroll.getVisibility()!=View.GONE) {
            if (textPanel.getVisibility() == View.VISIBLE) {
                textPanel.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.VISIBLE);
                setToolsClickable(true);
            }
            else if (getFragmentManager().getBackStackEntryCount() == 0)
            {
                if(getSupportFragmentManager().findFragmentById(R.id.framelayout)!=null){
                    if(backHandler!=null){
                        backHandler.handleBack();
                    }else {
                        // With no handler, the default Back pops the tool's back stack entry,
                        // after which tools may be opened again and the overlay is shown.
                        super.onBackPressed();
                        fragmentBusy=false;
                        overlayLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(fragmentShown) {
                        showExitDialog();
                    }else{
                        Runtime.getRuntime().gc();
                        super.onBackPressed();
                    }
                }

            }
        }else{
            mainLayout.setVisibility(View.VISIBLE);
            toolScroll.setVisibility(View.VISIBLE);
            toolList.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            redoLayout.setVisibility(View.VISIBLE);
            undoLayout.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Receives every touch event on the activity before normal dispatch, whatever view it targets.
     */
    public interface TouchEventListener {
        public void handleTouch(MotionEvent event);
    }

    /**
     * Lets the open tool replace the default Back behavior while it is showing.
     */
    public interface BackPressHandler {
        public void handleBack();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        for (TouchEventListener listener : touchListeners) {
            listener.handleTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        analytics = FirebaseAnalytics.getInstance(this);
        jsonDatabase = new JsonDatabase(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote values are fetched at most once per hour; before that, the cached or default
        // values are used.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The tools' remote content (fonts, stickers, effects) starts from the activated values.
        livePublicData = remoteConfig.getString("live_public_data");
        liveStickerData = new Gson().fromJson(remoteConfig.getString("live_json_data"), StickerData.class);
        // fetchAndActivate finishes asynchronously, so the values read just above keep what was
        // already active, and only later reads see newly fetched values.
        fetchRemoteConfig();
        // Either an adaptive banner built in code or the smart banner from the layout is shown,
        // depending on which flag is true; if neither is true, no banner loads.
        if (remoteConfig.getBoolean("editor_bnr_adpt")) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus status) {

                }
            });
            adContainer = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.admob_banner));
            adContainer.addView(adView);
            loadBannerAd();
            adContainer.setVisibility(View.VISIBLE);
        }else if(remoteConfig.getBoolean("editor_bnr_smrt")){
            adView= (AdView) findViewById(R.id.adViewSmart);
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        // The interstitial is created and starts loading right away, so it may be ready when a
        // save finishes.
        setupInterstitial(this);
        loadInterstitialAd();
        if (touchListeners == null) {
            touchListeners = new ArrayList<>();
        }
        try {
            if (currentBitmap != null) {
                currentBitmap.recycle();
                currentBitmap = null;
                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.initViews();
            loadImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        Runtime.getRuntime().gc();
        backHandler = null;
        super.onDestroy();
        trimHistory(0);
        Runtime.getRuntime().gc();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Everything super saved, view and fragment state included, is cleared, so a recreated
        // activity starts with no restored state.
        outState.clear();
    }
    /**
     * Builds the Pictures/FOLDER_NAME path under external storage; on an exception it falls back
     * to FOLDER_NAME directly under external storage.
     */
    public final String getImageDirectory(){
        String directory="";
        try {
            directory=Environment.getExternalStorageDirectory()+File.separator+Environment.DIRECTORY_PICTURES+File.separator+CacheFileNames.FOLDER_NAME;
        } catch (Exception e) {
            directory=Environment.getExternalStorageDirectory()+File.separator+CacheFileNames.FOLDER_NAME;
        }
        return directory;
    }
    public final String createTimestamp(){
        // The timestamp has one-second resolution and uses the device's default time zone and
        // locale.
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Calendar c = Calendar.getInstance();
        return s.format(c.getTime());
    }

    /**
     * Writes currentBitmap as a JPEG at quality 100 to IMAGE_<yyyyMMdd_HHmmss>.jpg in the image
     * directory and returns its path, or "" when nothing could be written. With text stickers
     * over the photo, photoLayout as shown, stickers included, is written instead. Two saves
     * within one second use the same name, and FileOutputStream overwrites the earlier file.
     */
    public final String saveCurrentBitmap() {
        String imagePath="";
        try {
            Bitmap imageBitmap = currentBitmap;
            // Only text stickers carry the "text" tag (set in addTextSticker), so other children
            // alone never switch the save to a capture of the layout.
            if (photoLayout.findViewWithTag("text") != null) {
                photoLayout.setDrawingCacheEnabled(true);
                imageBitmap = photoLayout.getDrawingCache();
            }
            String imageName = "IMAGE_" + createTimestamp() + ".jpg";
            File root = new File(getImageDirectory());
            // The result of mkdirs is not checked; if the folder is still missing, the file write
            // throws and is caught below.
            if (!root.exists()) {
                root.mkdirs();
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                File f = new File(root.getAbsolutePath() + File.separator + imageName);
                f.createNewFile();
                try (FileOutputStream fo = new FileOutputStream(f)) {
                    fo.write(bytes.toByteArray());
                    fo.flush();
                }
                // The path is assigned only after the bytes are flushed, so any earlier failure
                // leaves the result as "".
                imagePath = root.getAbsolutePath() + File.separator + imageName;
                try{
                    // A failed gallery registration is only logged; the file and its returned path
                    // stand.
                    addToGallery(imagePath);
                }catch (Exception e){
                    Log.i("Photos to Collage", e.getMessage());
                }

                try{
                    photoLayout.setDrawingCacheEnabled(false);
                }catch (Exception e){
                    Log.i("Photos to Collage", e.getMessage());
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            } catch (Throwable t) {
                photoLayout.setDrawingCacheEnabled(false);
                return "";
            }
        } catch (Exception e) {
            return "";
        }
        return imagePath;
    }

    /**
     * Adds a MediaStore row for the saved file, giving its path and the image/jpeg MIME type, so
     * gallery apps can list it.
     */
    public final void addToGallery(String saveFilePath) {
        try{
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, saveFilePath);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            EditActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The tag cycles 1 to 2 to 3 to 1, so tag 1 is centered, 2 is left and 3 is right; the stored
     * tag is what new stickers receive. Any other tag value leaves everything unchanged.
     */
    public final void toggleAlignment() {
        if (alignButton.getTag().equals(1)) {
            textView.setGravity(Gravity.LEFT);
            alignButton.setImageResource(R.drawable.ic_alignleft);
            alignButton.setTag(2);
        } else if (alignButton.getTag().equals(2)) {
            textView.setGravity(Gravity.RIGHT);
            alignButton.setImageResource(R.drawable.ic_alignright);
            alignButton.setTag(3);
        } else if (alignButton.getTag().equals(3)) {
            textView.setGravity(Gravity.CENTER);
            alignButton.setImageResource(R.drawable.ic_centertextalignment);
            alignButton.setTag(1);
        }
    }

    /**
     * Tag 0 turns on a white shadow of radius 1.6 offset 4 px down and right; tag 1 removes it
     * with radius 0. The tag is passed to stickers through setCircle.
     */
    public final void toggleCircleStyle() {
        if (circleButton.getTag().equals(0)) {
            circleButton.setImageResource(R.drawable.ic_circlepressed);
            circleButton.setTag(1);
            textView.setShadowLayer(1.6F, 4.0F, 4.0F, Color.WHITE);
        } else if (circleButton.getTag().equals(1)) {
            circleButton.setTag(0);
            circleButton.setImageResource(R.drawable.ic_circle);
            textView.setShadowLayer(0.0F, 0.0F, 0.0F, Color.WHITE);
        }
    }

    public final void loadFontListItems() {
        try {
            // The assets are listed again on every call, so the "fonts/" prefix is added to fresh
            // names and never doubled.
            this.fontNames = EditActivity.this.getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (this.fontNames != null) {
            for (int i = 0; i < this.fontNames.length; i++) {
                this.fontNames[i]="fonts/"+this.fontNames[i];
            }
            FontAdapter fontAdapter = new FontAdapter(this.fontNames, EditActivity.this);
            fontList.setAdapter(fontAdapter);
            fontAdapter.setOnItemClickListener(new FontAdapter.FontClickListener() {
                @Override
                public void onItemClick(View view, String value) {
                    // Only a font path is passed; empty color and text leave those unchanged.
                    applyTextStyle("",value,"");
                }
            });
        }

    }
    /**
     * Renders the preview text through its drawing cache into a bitmap, then updates the sticker
     * being edited or adds a new one. Empty text does nothing.
     */
    public void commitText() {
        try {
            textContent = textView.getText().toString();
            if (!textContent.equals("")) {
                // Also set when updating the edited sticker throws, so a failed update does not
                // add a duplicate sticker.
                int handled = 0;
                textView.setDrawingCacheEnabled(true);
                textView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
                Bitmap bitmap = Bitmap.createBitmap(textView.getDrawingCache());
                textView.setDrawingCacheEnabled(false);
                // Update the text sticker being edited; otherwise a new one is added below
                for (int i = 0; i < photoLayout.getChildCount(); i++) {
                    try {
                        if (photoLayout.getChildAt(i) instanceof StickerView && ((StickerView) photoLayout.getChildAt(i)).isEdit()) {
                            try {
                                ((StickerView) photoLayout.getChildAt(i)).setEdit(false);
                                ((StickerView) photoLayout.getChildAt(i)).setText(textContent);
                                ((StickerView) photoLayout.getChildAt(i)).setColor(textColor);
                                ((StickerView) photoLayout.getChildAt(i)).setFont(fontPath);
                                ((StickerView) photoLayout.getChildAt(i)).setAlign((Integer) alignButton.getTag());
                                ((StickerView) photoLayout.getChildAt(i)).setCircle((Integer) circleButton.getTag());
                                ((StickerView) photoLayout.getChildAt(i)).setBitmap(bitmap, false);
                                handled = 1;
                                break;
                            }catch (Exception e){
                                handled = 1;
                                Log.i("Photos to Collage", e.getMessage());
                            }

                        }
                    } catch (Exception e) {
                        Log.i("Photos to Collage", e.getMessage());
                    }

                }
                if (handled == 0) {
                    addTextSticker(bitmap);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds the interstitial ad and its listener. When the ad is closed the next one is requested
     * right away; every other callback only calls super.
     */
    public final void setupInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd();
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
    public final void showInterstitialAd() {
        // An ad that has not finished loading is skipped silently; no retry follows.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
    public final void loadInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
    /**
     * Adds a full-size StickerView over the photo, aligned to the top and bottom of
     * R.id.image. It carries the rendered text and the style needed to edit it later.
     */
    public final void addTextSticker(Bitmap imageBitmap) {
        try {
            StickerView editableTextView = new StickerView(this, true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
            photoLayout.addView(editableTextView, params);
            // The view is attached to photoLayout before it receives its bitmap, then gets the
            // style it needs to be edited again later.
            editableTextView.setBitmap(imageBitmap, true);
            // This tag is what saveCurrentBitmap looks for when it decides to capture the whole
            // layout.
            editableTextView.setTag("text");
            editableTextView.setColor(textColor);
            editableTextView.setFont(fontPath);
            editableTextView.setText(textContent);
            editableTextView.setAlign((Integer) alignButton.getTag());
            editableTextView.setCircle((Integer) circleButton.getTag());
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * An empty argument means leave that property as it is; for example ("#FF1100", "", "")
     * changes only the color. Text, color and font are applied in that order, and a color
     * Color.parseColor rejects throws, which skips the font as well.
     */
    public final void applyTextStyle(String colorCode,String font,String text) {
        try{
            if(!text.equals("")){
                textView.setText(text);
                textInput.setText(text);
                textContent=text;
            }
            if(!colorCode.equals("")){
                textView.setTextColor(Color.parseColor(colorCode));
                textColor=colorCode;
            }
            if(!font.equals("")){
                EditActivity.this.textView.setTypeface(Typeface.createFromAsset(EditActivity.this.getAssets(), font));
                this.fontPath = font;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Requests a banner at the adaptive size for the current screen width; the request also
     * registers one test device.
     */
    public final void loadBannerAd() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        AdRequest adRequest = adRequestBuilder.build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }
    public final AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts pixels to dp: 1080 px at density 3.0 gives a 360 dp wide anchored banner.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    public final void fetchRemoteConfig() {
        // Fetches and activates asynchronously. The success flag is read but nothing else happens;
        // only later getBoolean or getString calls, such as editor_save_int at save time, see the
        // new values.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                }
            }
        });
    }
    public void replaceFragment(Fragment fragment) {
        try {
            // An open text panel is hidden so the tool is not drawn behind it.
            if (textPanel.getVisibility() == View.VISIBLE) {
                textPanel.setVisibility(View.GONE);
            }
            try {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, fragment);
                fragmentTransaction.addToBackStack(null);
                Bundle bundle = new Bundle();
                // The tool receives currentBitmap itself (Bitmap is Parcelable) under the key
                // "URI"; the arguments are set before the commit.
                bundle.putParcelable("URI", currentBitmap);
                fragment.setArguments(bundle);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                // The overlay is hidden 100 ms after the commit.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        overlayLayout.setVisibility(View.GONE);
                    }
                }, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows currentBitmap unscaled and records it in history; after the first load this makes it
     * history entry 0.
     */
    public final void refreshMainImage(){
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainImageView.setImageBitmap(currentBitmap);
                    addToHistory();
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Edits are shown through fitPreviewBitmap, which builds a screen-fitted copy, whereas
     * refreshMainImage shows currentBitmap as it is.
     */
    public final void refreshPreview(){
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fitPreviewBitmap(currentBitmap);
                }
            });

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public final void addToHistory(){
        try{
            // Moving the index up and trimming from it drops every redo entry. With [A,B,C] at
            // index 1, a new edit D gives index 2, trims C and leaves [A,B,D]. The stored copy
            // stays valid when currentBitmap is later recycled.
            historyIndex++;
            trimHistory(historyIndex);
            bitmapHistory.add(currentBitmap.copy(currentBitmap.getConfig(),true));
        }catch (OutOfMemoryError e){
            // Under memory pressure the entry at position 1, if there is one, is recycled and
            // dropped to make room, which keeps position 0, the first loaded image. The index
            // then points at the entry added last.
            if (bitmapHistory.size() > 1) {
                bitmapHistory.get(1).recycle();
                bitmapHistory.remove(1);
            }
            historyIndex = bitmapHistory.size();
            bitmapHistory.add(currentBitmap.copy(currentBitmap.getConfig(),true));
        }
    }
    public final Bitmap undoBitmap(){
        // The index stops at 0 instead of going negative. Each call returns a new copy, which the
        // caller may recycle.
        if(historyIndex-1>=0){
            historyIndex--;
        }else{
            historyIndex=0;
        }
        return bitmapHistory.get(historyIndex).copy(bitmapHistory.get(historyIndex).getConfig(),true);
    }
    public final Bitmap redoBitmap(){
        // The index moves one step toward the end; with three entries at index 1 it becomes 2 and
        // a copy of the last entry is returned. The button state from updateUndoRedoButtons keeps
        // redo disabled at the last entry.
        if(historyIndex+1<=bitmapHistory.size()){
            historyIndex++;
        }else{
            historyIndex=bitmapHistory.size()-1;
        }
        return bitmapHistory.get(historyIndex).copy(bitmapHistory.get(historyIndex).getConfig(),true);
    }
    public final void trimHistory(int i){
        try{
            // remove(i) shifts the later entries down, so the same position is recycled and
            // removed again until the list is i long; trimHistory(0) empties it.
            while( i<bitmapHistory.size() ){
                bitmapHistory.get(i).recycle();
                bitmapHistory.remove(i);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public final void updateUndoRedoButtons(){
        try {
            // Undo needs an entry before the index, and redo needs one after it. With three
            // entries at index 2, undo is enabled and redo disabled.
            if(historyIndex>0){
                undoButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
                undoButton.setEnabled(true);
            }else{
                undoButton.setColorFilter(getResources().getColor(R.color.textcolor));
                undoButton.setEnabled(false);
            }
            if(historyIndex+1<bitmapHistory.size()){
                redoButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
                redoButton.setEnabled(true);
            }else{
                redoButton.setColorFilter(getResources().getColor(R.color.textcolor));
                redoButton.setEnabled(false);
            }
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }

    }
    public final void disableStickerFocus(){
        try {
            // Sticker children lose focusability; any other children are left unchanged.
            for (int i = 0; i < photoLayout.getChildCount(); i++) {
                try {
                    if (photoLayout.getChildAt(i) instanceof StickerView) {
                        photoLayout.getChildAt(i).setFocusable(false);
                    }
                } catch (Exception e) {
                    Log.i("Photos to Collage", e.getMessage());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The static methods below let tool fragments reach this activity's state; each only forwards
     * one call or reads or writes one field, and the setters return the value they stored.
     */
    public static void setPhotoClickable(EditActivity editActivity,boolean value){
        editActivity.setPhotoClickable(value);
    }
    public static void setToolsClickable(EditActivity editActivity,boolean value){
        editActivity.setToolsClickable(value);
    }
    public static boolean setFragmentBusy(EditActivity editActivity,boolean value){
        editActivity.fragmentBusy=value;
        return value;
    }
    public static boolean setFragmentShown(EditActivity editActivity,boolean value){
        editActivity.fragmentShown=value;
        return value;
    }
    public static boolean setSaving(EditActivity editActivity,boolean value){
        editActivity.saving=value;
        return value;
    }
    public static void startSave(EditActivity editActivity){
        editActivity.startSaveTask();
    }
    public static String getSavedPath(EditActivity editActivity){
        return editActivity.savedPath;
    }
    public static String setSavedPath(EditActivity editActivity,String value){
        editActivity.savedPath=value;
        return value;
    }
    public static String saveCurrentBitmap(EditActivity editActivity){
        return editActivity.saveCurrentBitmap();
    }
    @Override
    public void showOverlay() {
        overlayLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBitmapEdited(final Bitmap bitmap) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null) {
                        try {
                            applyBitmap(bitmap);
                            // Marks that an edit exists, so Save skips its dialog and Back asks
                            // before exiting; it also frees tool opening.
                            fragmentShown=true;
                            fragmentBusy=false;
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(EditItem editItem) {

    }

    /**
     * Takes ownership of the bitmap: it becomes currentBitmap and a copy of it goes into history.
     * It must be a different instance from currentBitmap, because the current one is recycled
     * first.
     */
    public void applyBitmap(Bitmap bitmap) {
        overlayLayout.setVisibility(View.VISIBLE);
        try {
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }
            currentBitmap = bitmap;
            addToHistory();
            updateUndoRedoButtons();
            refreshPreview();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public final void setScaledEditBitmap(Bitmap bitmap) {
        try {
            // A failed load hides the spinner and closes the editor.
            if (bitmap == null) {
                hideProgress();
                finish();
            } else {
                currentBitmap = bitmap;
                imageWidth = currentBitmap.getWidth();
                imageHeight = currentBitmap.getHeight();
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
                int widthMargin =  (int) (1 * getResources().getDisplayMetrics().density);
                int heightMargin = (int) (180 * getResources().getDisplayMetrics().density);
                // With 1080x1920 px at density 3, the bounds are 1080 - 3 = 1077 by 1920 - 540 =
                // 1380. A 1080x810 image exceeds the width, and one 10% step gives 972x729, which
                // fits.
                int maxWidth = screenWidth - widthMargin;
                int maxHeight = screenHeight - heightMargin;
                // Shrink by 10% steps until it fits, or grow by 10% steps until it reaches the bounds
                if (imageWidth >= maxWidth || imageHeight >= maxHeight) {
                    while (imageWidth > maxWidth || imageHeight > maxHeight) {
                        imageWidth = (int) (imageWidth * 0.9);
                        imageHeight = (int) (imageHeight * 0.9);
                        System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
                    }
                } else {
                    // For example, a 500x400 image in 1077x1380 bounds grows step by step to
                    // 884x707; the next step, 972x777, still passes the check, but one more would
                    // need 1069.2 to be under 1057, so it stops at 972x777.
                    while (imageWidth * 1.1 < maxWidth - 20 && imageHeight * 1.1 < maxHeight) {
                        // Each step truncates 1.1 times the value and grows a side by at least one
                        // pixel. The loop goes on only while the next step keeps the width under
                        // its bound less 20 and the height under its bound.
                        imageWidth = Math.max(imageWidth + 1, (int) (imageWidth * 1.1));
                        imageHeight = Math.max(imageHeight + 1, (int) (imageHeight * 1.1));
                        System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
                    }
                }
                // The scaled image becomes currentBitmap; the bitmap passed in is not recycled
                // here because originalImageView keeps showing it.
                currentBitmap = Bitmap.createScaledBitmap(currentBitmap, imageWidth, imageHeight, true);
                System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
                hideProgress();
                refreshMainImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a screen-fitted copy for display only and leaves currentBitmap as it is. The bounds
     * are 10 dp narrower and 150 dp shorter than the screen; at density 3 on 1080x1920 that is
     * 1050 by 1470.
     */
    public void fitPreviewBitmap(Bitmap bitmap) {
        Bitmap scaledPreview;
        try {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            int widthMargin =  (int) (10 * getResources().getDisplayMetrics().density);
            int heightMargin = (int) (150 * getResources().getDisplayMetrics().density);
            int maxWidth = screenWidth -widthMargin;
            int maxHeight = screenHeight - heightMargin;
            if (imageWidth >= maxWidth || imageHeight >= maxHeight) {
                while (imageWidth > maxWidth || imageHeight > maxHeight) {
                    imageWidth = (int) (imageWidth * 0.9);
                    imageHeight = (int) (imageHeight * 0.9);
                }
                scaledPreview =  Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
            } else {
                // Same search as setScaledEditBitmap; for example, 972x729 in 1050x1470 bounds
                // stops at once because 972 * 1.1 = 1069.2 is not under 1030.
                while (imageWidth * 1.1 < maxWidth - 20 && imageHeight * 1.1 < maxHeight) {
                    imageWidth = Math.max(imageWidth + 1, (int) (imageWidth * 1.1));
                    imageHeight = Math.max(imageHeight + 1, (int) (imageHeight * 1.1));
                }
                scaledPreview =  Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
            }
            try{
                // The copy is stored statically before being shown, so the Runnable reads the
                // field and not a local variable.
                previewBitmap=scaledPreview;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainImageView.setImageBitmap(previewBitmap);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void setEditBitmap(EditActivity editActivity,Bitmap bitmap){
        editActivity.setScaledEditBitmap(bitmap);
    }
    public final void setPhotoClickable(boolean value){
        try {
            photoLayout.setClickable(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Turns every tool button, Save, undo and redo on or off together, plus long clicks on the
     * compare button.
     */
    public final void setToolsClickable(boolean value){
        cropButton.setClickable(value);
        flipButton.setClickable(value);
        adjustButton.setClickable(value);
        effectButton.setClickable(value);
        eraseButton.setClickable(value);
        textButton.setClickable(value);
        stickerButton.setClickable(value);
        backgroundButton.setClickable(value);
        saveButton.setClickable(value);
        undoButton.setClickable(value);
        redoButton.setClickable(value);
        comparisonImageView.setLongClickable(value);
    }
    public void addTouchListener(TouchEventListener touchEventListener) {
        touchListeners.add(touchEventListener);
    }
    /**
     * Tools open only after an image has loaded. fragmentBusy blocks a second tool while one is
     * opening, and each call schedules a reset 1.5 s later, so the lock never lasts longer than
     * that after the last tap.
     */
    public final void openTool(Fragment fragment){
        if(currentBitmap!=null){
            if (!fragmentBusy) {
                fragmentBusy= true;
                // The previous tool's Back handler is dropped so it cannot handle Back for the new
                // tool.
                backHandler=null;
                replaceFragment(fragment);
            }
            final Handler handler=new Handler();
            final Runnable runnable=new Runnable() {
                @Override
                public void run() {
                    fragmentBusy=false;
                }
            };
            handler.postDelayed(runnable,1500);
        }else{
            Toast.makeText(this, "please wait image not load, It has large size!", Toast.LENGTH_SHORT).show();
        }
    }

    public void setBackHandler(BackPressHandler backHandler) {
        this.backHandler = backHandler;
    }

    /**
     * Deletes a download folder with everything in it.
     */
    public static void deleteDirectory(File directory) {
        // Deletes files and subfolders first, because File.delete only removes an empty directory.
        // listFiles returns null for a non-directory or unreadable path, and then only the delete
        // is tried; no delete result is checked.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        directory.delete();
    }


    public static FirebaseAnalytics getAnalytics(EditActivity editActivity) {
        return editActivity.analytics;
    }
    public static Bitmap getCurrentBitmap(EditActivity editActivity) {
        return editActivity.currentBitmap;
    }

    public static void showInterstitial(EditActivity editActivity) {
        editActivity.showInterstitialAd();
    }

    public static void hideKeyboard(EditActivity editActivity) {
        editActivity.hideSoftKeyboard();
    }

    public static void loadInterstitial(EditActivity editActivity) {
        editActivity.loadInterstitialAd();
    }
    public static void loadFontList(EditActivity editActivity) {
        editActivity.loadFontListItems();
    }

 public static String[] getColorPalette(EditActivity editActivity){
        // Returns the activity's own array, so changes made by the caller show up in the color
        // picker.
        return editActivity.colorPalette;
 }
 public static void toggleAlign(EditActivity editActivity){
        editActivity.toggleAlignment();
 }
    public static void toggleCircle(EditActivity editActivity){
        editActivity.toggleCircleStyle();
    }
    public static LinearLayout getTextPanel(EditActivity editActivity){
        return editActivity.textPanel;
    }
    public static ImageView getSaveButton(EditActivity editActivity){
        return editActivity.saveButton;
    }
    public static RelativeLayout getOverlayLayout(EditActivity editActivity){
        return editActivity.overlayLayout;
    }
    public static AutofitTextView getTextView(EditActivity editActivity){
        return editActivity.textView;
    }
    public static EditText getTextInput(EditActivity editActivity){
        return editActivity.textInput;
    }
    public static ImageView getOriginalImageView(EditActivity editActivity){
        return editActivity.originalImageView;
    }
    public static ImageView getComparisonImageView(EditActivity editActivity){
        return editActivity.comparisonImageView;
    }
    public static ImageViewTouch getMainImageView(EditActivity editActivity){
        return editActivity.mainImageView;
    }
    /**
     * Records currentBitmap as a new history entry, dropping any redo entries after the index.
     */
    public static void addCurrentToHistory(EditActivity editActivity){
        editActivity.addToHistory();
    }
    public static FirebaseRemoteConfig getRemoteConfig(EditActivity editActivity){
        return editActivity.remoteConfig;
    }
    public static RecyclerView getFontList(EditActivity editActivity){
        return editActivity.fontList;
    }
    public static ProgressBar getProgressBar(EditActivity editActivity){
        return editActivity.progressBar;
    }

    public static void applyTextStyleFromActivity(EditActivity editActivity,String colorCode,String font,String text){
        editActivity.applyTextStyle(colorCode,font,text);
    }
}
