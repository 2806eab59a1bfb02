/*
 * Hosts a bitmap eraser screen inside the activity's fragment stack. onViewCreated waits 200 ms,
 * binds the views and reads a Bitmap from the arguments. loadBitmap then scales it to fit above
 * the toolbars, and once canvasLayout is laid out, initEditor stacks two EraseView instances there
 * and the button and seek bar listeners are attached. Tool tabs switch the EraseView mode, and the
 * seek bars feed it offset, radius and threshold. Save waits 7 s, takes the final bitmap and crops
 * its transparent border, then either finishes the activity or hands the bitmap to the host and
 * pops the back stack. The static fields let other code reach the current editor views and result.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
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
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Receives every button click through onClick. It receives system back presses through handleBack
 * once onViewCreated registers it with EditActivity.
 */
public class EraseFragment extends Fragment implements View.OnClickListener, EditActivity.BackPressHandler {
    /**
     * Set in onCreateView to the fragment whose view was created last; onDestroy leaves it set.
     */
    public static EraseFragment instance;
    /**
     * Cropped output of the last save, assigned in the delayed save task before either exit path
     * runs.
     */
    public static Bitmap resultBitmap;
    public static boolean saving;
    /**
     * Static so that the seek bar listeners, the save task and other code share one editor view;
     * both stay null until initEditor first runs, and each call to initEditor replaces them.
     */
    public static EraseView eraseView;
    /**
     * A second EraseView in MODE_OVERLAY that lies beneath eraseView; only the restore tab makes
     * it visible.
     */
    public static EraseView overlayView;
    /**
     * Hold the scaled size once loadBitmap's loops finish, not the size of the bitmap passed in.
     */
    public int imageWidth;
    public int imageHeight;
    public SeekBar offset1Seek;
    public SeekBar offsetSeek;
    public SeekBar radiusSeek;
    public SeekBar thresholdSeek;
    public Bitmap imageBitmap;
    public RelativeLayout canvasLayout;
    public RelativeLayout canvasParent;
    public LinearLayout thresholdTab;
    public LinearLayout offset1Tab;
    public LinearLayout offsetTab;
    public LinearLayout sizeTab;
    public TextView sizeLabel;
    public TextView offsetLabel;
    public TextView thresholdLabel;
    public TextView offset1Label;
    public LinearLayout thresholdSeekLayout;
    public LinearLayout offsetSeekLayout;
    public ImageView oldImageButton;
    public ImageView oldImage;
    public FrameLayout bottomLayer;
    public ImageView backButton;
    public TextView saveButton;
    public ImageView redoButton;
    public ImageView undoButton;
    /**
     * Replaced on each save tap; used only to post the delayed save task.
     */
    public Handler handler;
    public ProgressBar progressBar;
    public FirebaseRemoteConfig configManager;
    /**
     * Both fields hold the host activity, cast in onAttach.
     */
    public BitmapSaveListener listener;
    public BitmapCallback callback;
    public LinearLayout zoomTab;
    public LinearLayout restoreTab;
    public LinearLayout autoTab;
    public ImageView autoIcon;
    public ImageView manualIcon;
    public ImageView restoreIcon;
    public ImageView zoomIcon;
    public TextView autoLabel;
    public TextView manualLabel;
    public TextView restoreLabel;
    public TextView zoomLabel;
    public LinearLayout manualTab;
    /**
     * Display size in pixels, read in loadBitmap to bound the scaled image.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Read from the activity intent extra fromEdit, default false; it picks which exit path the
     * save task takes.
     */
    public boolean fromEdit;
    /**
     * Starts false and turns true the first time any tool tab is tapped, because
     * resetToolbarColors sets it. From then on, back opens the discard dialog instead of leaving
     * at once.
     */
    public boolean autoEraseMode = false;

    /**
     * Returns null until some EraseFragment has created its view.
     */
    public static EraseFragment getInstance() {
        return instance;
    }

    // Trims the fully transparent borders of the bitmap.
    public static Bitmap cropTransparent(Bitmap source) {
        int imgHeight = source.getHeight();
        int imgWidth = source.getWidth();
        // All four start at the full size so that any content pixel lowers them; with no content
        // they stay at full size.
        int leastleft2 = imgWidth;
        int leastright2 = imgWidth;
        int leasttop = imgHeight;
        int leastbottom = imgHeight;
        // y walks columns and x walks rows, matching getPixel(column, row). The right and bottom
        // values are distances from the far edge to the last content column or row, so the size
        // adds 1 to include that column or row.
        for (int y = 0; y < imgWidth; y++) {
            for (int x = 0; x < imgHeight; x++) {
                // A pixel counts as content when its packed ARGB int is non-zero, so a transparent
                // pixel with colour bits set still counts. The scan makes one getPixel call per
                // pixel, width times height in all.
                if (source.getPixel(y, x) != 0) {
                    if (y < leastleft2) {
                        leastleft2 = y;
                    }
                    if (imgWidth - y < leastright2) {
                        leastright2 = imgWidth - y;
                    }
                    if (x < leasttop) {
                        leasttop = x;
                    }
                    if (imgHeight - x < leastbottom) {
                        leastbottom = imgHeight - x;
                    }
                }
            }
        }
        String bounds = "left:" + leastleft2 + " right:" + leastright2 + " top:" + leasttop + " bottom:" + leastbottom;
        try {
            // Example: a 10 px wide bitmap with content only in columns 2 to 6 gives left 2 and
            // right 10 - 6 = 4, so the width is 10 - 2 - 4 + 1 = 5, covering columns 2..6. With no
            // content at all, the width becomes 1 - imgWidth, which is not positive. createBitmap
            // then throws IllegalArgumentException and the source comes back uncropped.
            Bitmap result = Bitmap.createBitmap(source, leastleft2, leasttop, (imgWidth - leastleft2) - leastright2 + 1, (imgHeight - leasttop) - leastbottom + 1);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return source;
        }
    }

    /**
     * Turns undo, redo, back and the four tool tabs on or off together; the save button and the
     * seek bars are left as they are.
     */
    public final void setControlsClickable(boolean value) {
        this.undoButton.setClickable(value);
        this.redoButton.setClickable(value);
        this.backButton.setClickable(value);
        this.autoTab.setClickable(value);
        this.manualTab.setClickable(value);
        this.restoreTab.setClickable(value);
        this.zoomTab.setClickable(value);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement BitmapSaveListener or attaching fails here. It must also implement
        // BitmapCallback, or the cast on the next lines throws ClassCastException.
        if (!(activity instanceof BitmapSaveListener)) {
            throw new UnsupportedOperationException("Parent activity should implement MyFragment.EventListener");
        }
        this.listener = (BitmapSaveListener) activity;
        this.callback = (BitmapCallback) activity;
    }

    /**
     * Runs initEditor and then setupListeners on the UI thread. The canvasLayout.post step lets
     * pending layout finish first, since initEditor sizes canvasParent from its own measured width
     * and height. The toolbar buttons get their click listeners only here, so they do nothing
     * before this runs.
     */
    public final void initImageWhenLaidOut() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EraseFragment.this.canvasLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            // A missing or zero-sized bitmap ends the activity with a toast
                            // instead of building the editor.
                            if (EraseFragment.this.imageBitmap != null && EraseFragment.this.imageBitmap.getWidth() > 0 && EraseFragment.this.imageBitmap.getHeight() > 0) {
                                EraseFragment.this.initEditor(EraseFragment.this.imageBitmap);
                                EraseFragment.this.setupListeners();
                                return;
                            }
                            Toast.makeText(EraseFragment.this.getActivity(), "No Image Found", Toast.LENGTH_SHORT).show();
                            EraseFragment.this.getActivity().finish();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called from any thread, since the change is posted to the UI thread. An exception,
     * such as one from a null activity after detaching, is printed and ignored.
     */
    public void showProgress() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EraseFragment.this.progressBar.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_erase, viewGroup, false);
        instance = this;
        return view;
    }

    /**
     * Binds every view field from the inflated layout. It is called from the delayed task in
     * onViewCreated, so these fields stay null for the first 200 ms. Only the four seek tab labels
     * and the hold-to-compare button get listeners here; the rest wait for attachListeners.
     */
    public final void findViews(View view) {
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBarr);
        this.oldImageButton = (ImageView) view.findViewById(R.id.ivOldImage);
        this.oldImage = (ImageView) view.findViewById(R.id.ivOldImg);
        this.backButton = (ImageView) view.findViewById(R.id.ivBack);
        this.saveButton = (TextView) view.findViewById(R.id.tvSave);
        this.zoomTab = (LinearLayout) view.findViewById(R.id.llZoom);
        this.restoreTab = (LinearLayout) view.findViewById(R.id.llRestore);
        this.autoTab = (LinearLayout) view.findViewById(R.id.llAuto);
        this.manualTab = (LinearLayout) view.findViewById(R.id.llManual);
        this.redoButton = (ImageView) view.findViewById(R.id.ivRedo);
        this.undoButton = (ImageView) view.findViewById(R.id.ivUndo);
        this.autoIcon = (ImageView) view.findViewById(R.id.ivAuto);
        this.manualIcon = (ImageView) view.findViewById(R.id.ivManual);
        this.restoreIcon = (ImageView) view.findViewById(R.id.ivRestore);
        this.zoomIcon = (ImageView) view.findViewById(R.id.ivZoom);
        this.autoLabel = (TextView) view.findViewById(R.id.tvAuto);
        this.manualLabel = (TextView) view.findViewById(R.id.tvManual);
        this.restoreLabel = (TextView) view.findViewById(R.id.tvRestore);
        this.zoomLabel = (TextView) view.findViewById(R.id.tvZoom);
        this.offsetSeekLayout = (LinearLayout) view.findViewById(R.id.llOffsetSeek);
        this.radiusSeek = (SeekBar) view.findViewById(R.id.radiusSeekBar);
        this.offsetSeek = (SeekBar) view.findViewById(R.id.offsetSeekBar);
        this.thresholdSeekLayout = (LinearLayout) view.findViewById(R.id.llThresholdSeek);
        this.thresholdSeek = (SeekBar) view.findViewById(R.id.thresholdSeekBar);
        this.offset1Seek = (SeekBar) view.findViewById(R.id.offsetSeekBar1);
        this.sizeLabel = (TextView) view.findViewById(R.id.tvSize);
        this.sizeLabel.setOnClickListener(this);
        this.offsetLabel = (TextView) view.findViewById(R.id.tvOffset);
        this.offsetLabel.setOnClickListener(this);
        this.thresholdLabel = (TextView) view.findViewById(R.id.tvThreshold);
        this.thresholdLabel.setOnClickListener(this);
        this.offset1Label = (TextView) view.findViewById(R.id.tvOffset1);
        this.offset1Label.setOnClickListener(this);
        this.bottomLayer = (FrameLayout) view.findViewById(R.id.flBootmLayer);
        this.canvasParent = (RelativeLayout) view.findViewById(R.id.mainRelParent);
        this.canvasLayout = (RelativeLayout) view.findViewById(R.id.mainRel);
        this.thresholdTab = (LinearLayout) view.findViewById(R.id.llThreshold);
        this.offset1Tab = (LinearLayout) view.findViewById(R.id.llOffset1);
        this.offsetTab = (LinearLayout) view.findViewById(R.id.llOffset);
        this.sizeTab = (LinearLayout) view.findViewById(R.id.llSize);
        // Shows the original image while the button is held down.
        this.oldImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The original image is visible
                // only while the finger is down. Returning true keeps the up event coming to this
                // listener.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    EraseFragment.this.oldImage.setVisibility(View.GONE);
                    EraseFragment.this.oldImageButton.setColorFilter(EraseFragment.this.getResources().getColor(R.color.textcolor));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    EraseFragment.this.oldImage.setVisibility(View.VISIBLE);
                    EraseFragment.this.oldImageButton.setColorFilter(EraseFragment.this.getResources().getColor(R.color.colorPrimary));
                }
                return true;
            }
        });
    }

    /**
     * Asks whether to drop the erase work. Cancel only closes the dialog; Discard closes it,
     * leaves this screen and asks the host to show its overlay.
     */
    public void showDiscardDialog() {
        final Dialog dialog = new Dialog(requireContext());
        // It has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Not cancelable, so touching outside or pressing back cannot close it; only the two
        // buttons can.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.customdialog);
        TextView dialogcancel = (TextView) dialog.findViewById(R.id.tvCancel);
        TextView dialogDiscard = (TextView) dialog.findViewById(R.id.tvDiscard);
        dialogcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // A remote flag decides whether leaving after a discard shows an interstitial
                    // or takes the plain exit path. callback.showOverlay runs in both cases.
                    if (EraseFragment.this.configManager.getBoolean("erase_discard_tm_inter")) {
                        AdsApplication.getInstance().showInterstitialThen(EraseFragment.this.getActivity(), "Eraser");
                    } else {
                        EraseFragment.this.getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    EraseFragment.this.callback.showOverlay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // If show throws, the exception is swallowed and the dialog is dismissed.
        try {
            dialog.show();
        } catch (Exception e) {
            dialog.dismiss();
        }
    }

    /**
     * Reads the Bitmap stored under the argument key URI and passes it to loadBitmap, which hides
     * the progress bar shown here. A null bitmap shows a toast and finishes the activity.
     */
    public void loadImageFromArguments() {
        Bitmap bmp = getArguments().getParcelable("URI");
        showProgress();
        if (bmp != null) {
            loadBitmap(bmp);
            return;
        }
        Toast.makeText(getActivity(), "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    @Override
    public void handleBack() {
        // Takes the same exit as the back button in onClick, but does not hide the seek panels or
        // the overlay. After any tool tab has been used, it asks first through the discard dialog.
        // Otherwise it pops the whole back stack and calls callback.showOverlay.
        if (this.autoEraseMode) {
            showDiscardDialog();
            return;
        }
        System.gc();
        getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        this.callback.showOverlay();
    }

    @Override
    public void onDestroy() {
        // Only defers to the superclass; the static instance, eraseView, overlayView and
        // resultBitmap keep their values after the fragment is gone.
        super.onDestroy();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((EditActivity) getActivity()).setBackHandler(this);
        this.configManager = FirebaseRemoteConfig.getInstance();
        AdsApplication.getInstance().onResume(getActivity());
        this.fromEdit = getActivity().getIntent().getBooleanExtra("fromEdit", false);
        // View binding and image loading run 200 ms after the view is created, on a Handler bound
        // to the current thread's Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EraseFragment.this.findViews(view);
                EraseFragment.this.loadImageFromArguments();
            }
        }, 200L);
    }

    /**
     * Dispatches each click registered with this fragment by view id. The four tool tabs follow
     * one pattern: reset the toolbar colours, highlight their own icon and label, hide the seek
     * panels and set the overlay visibility. Then they give eraseView its mode and touch state.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                hideSeekPanels();
                if (overlayView != null) {
                    overlayView.setVisibility(View.GONE);
                }
                if (this.autoEraseMode) {
                    showDiscardDialog();
                    return;
                }
                System.gc();
                getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                this.callback.showOverlay();
                return;
            case R.id.ivRedo:
                // The progress bar shows first. The worker thread then posts the eraseView call to
                // the UI thread and sleeps 500 ms before hiding the bar, so the bar stays up for
                // about half a second however long the redo takes.
                showProgress();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            EraseFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EraseFragment.eraseView.redo();
                                }
                            });
                            Thread.sleep(500L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        EraseFragment.this.hideProgress();
                    }
                }).start();
                return;
            case R.id.ivUndo:
                // Mirrors the redo case, calling eraseView.undo instead.
                showProgress();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            EraseFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EraseFragment.eraseView.undo();
                                }
                            });
                            Thread.sleep(500L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        EraseFragment.this.hideProgress();
                    }
                }).start();
                return;
            case R.id.llAuto:
                // This call also sets autoEraseMode, so back now asks before leaving.
                resetToolbarColors();
                this.autoIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_autoeraseselect));
                this.autoLabel.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                hideSeekPanels();
                if (overlayView != null) {
                    overlayView.setVisibility(View.GONE);
                }
                // Seek progress is offset + 300, the inverse of the offset listeners' value - 300,
                // so an offset of 0 puts the bar at 300. If the progress changes, the listener
                // passes it back through value - 300.
                this.offset1Seek.setProgress(eraseView.getOffset() + 300);
                // hideSeekPanels has just set this panel to GONE, so this check always finds GONE.
                // The panel is then shown and raised above its siblings.
                if (this.thresholdSeekLayout.getVisibility() == View.GONE) {
                    this.thresholdSeekLayout.setVisibility(View.VISIBLE);
                    this.thresholdSeekLayout.bringToFront();
                } else {
                    this.thresholdSeekLayout.setVisibility(View.GONE);
                }
                // Each editing tab turns touch on for eraseView and removes any zoom listener that
                // the zoom tab put on canvasLayout.
                eraseView.setTouchEnabled(true);
                this.canvasLayout.setOnTouchListener(null);
                eraseView.setMODE(EraseView.MODE_AUTO);
                eraseView.invalidate();
                return;
            case R.id.llManual:
                resetToolbarColors();
                this.manualIcon.setColorFilter(getActivity().getResources().getColor(R.color.colorAccent));
                this.manualLabel.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                hideSeekPanels();
                if (overlayView != null) {
                    overlayView.setVisibility(View.GONE);
                }
                this.offsetSeek.setProgress(eraseView.getOffset() + 300);
                eraseView.setTouchEnabled(true);
                this.canvasLayout.setOnTouchListener(null);
                eraseView.setMODE(EraseView.MODE_MANUAL);
                eraseView.invalidate();
                if (this.offsetSeekLayout.getVisibility() == View.GONE) {
                    this.offsetSeekLayout.setVisibility(View.VISIBLE);
                    this.offsetSeekLayout.bringToFront();
                    return;
                } else {
                    this.offsetSeekLayout.setVisibility(View.GONE);
                    return;
                }
            case R.id.llRestore:
                resetToolbarColors();
                this.restoreIcon.setColorFilter(getActivity().getResources().getColor(R.color.colorAccent));
                this.restoreLabel.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                hideSeekPanels();
                if (overlayView != null) {
                    overlayView.setVisibility(View.VISIBLE);
                }
                // Restore shares offsetSeek and its panel with the manual tab.
                this.offsetSeek.setProgress(eraseView.getOffset() + 300);
                if (this.offsetSeekLayout.getVisibility() == View.GONE) {
                    this.offsetSeekLayout.setVisibility(View.VISIBLE);
                } else {
                    this.offsetSeekLayout.setVisibility(View.GONE);
                }
                eraseView.setTouchEnabled(true);
                this.canvasLayout.setOnTouchListener(null);
                eraseView.setMODE(EraseView.MODE_RESTORE);
                eraseView.invalidate();
                return;
            case R.id.llZoom:
                resetToolbarColors();
                this.zoomIcon.setColorFilter(getActivity().getResources().getColor(R.color.colorAccent));
                this.zoomLabel.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                hideSeekPanels();
                if (overlayView != null) {
                    overlayView.setVisibility(View.GONE);
                }
                // Zoom turns editing off and puts an ImageTouchListener on canvasLayout.
                eraseView.setTouchEnabled(false);
                this.canvasLayout.setOnTouchListener(new ImageTouchListener());
                eraseView.setMODE(EraseView.MODE_NONE);
                eraseView.invalidate();
                return;
            case R.id.tvOffset:
                // tvOffset and tvSize switch one two-part control. The chosen side gets the sel
                // background and the other side the unsel one, and only the matching bar is
                // visible. Both labels are set white in either case.
                this.sizeTab.setBackground(getResources().getDrawable(R.drawable.unselseekleftbg));
                this.offsetTab.setBackground(getResources().getDrawable(R.drawable.selseekrightbg));
                this.sizeLabel.setTextColor(getActivity().getResources().getColor(R.color.white));
                this.offsetLabel.setTextColor(getActivity().getResources().getColor(R.color.white));
                this.radiusSeek.setVisibility(View.GONE);
                this.offsetSeek.setVisibility(View.VISIBLE);
                return;
            case R.id.tvOffset1:
                // The same switch, applied to the auto panel's threshold and offset1 bars.
                this.thresholdTab.setBackground(getResources().getDrawable(R.drawable.unselseekleftbg));
                this.offset1Tab.setBackground(getResources().getDrawable(R.drawable.selseekrightbg));
                this.thresholdLabel.setTextColor(getActivity().getResources().getColor(R.color.white));
                this.offset1Label.setTextColor(getActivity().getResources().getColor(R.color.white));
                this.thresholdSeek.setVisibility(View.GONE);
                this.offset1Seek.setVisibility(View.VISIBLE);
                return;
            case R.id.tvSave:
                // Stops editing before the save: no touches, no zoom listener, MODE_NONE, controls
                // off and panels hidden, so drawing on eraseView stops during the delay.
                eraseView.setTouchEnabled(false);
                this.canvasLayout.setOnTouchListener(null);
                eraseView.setMODE(EraseView.MODE_NONE);
                eraseView.invalidate();
                setControlsClickable(false);
                this.thresholdSeekLayout.setVisibility(View.GONE);
                this.offsetSeekLayout.setVisibility(View.GONE);
                showProgress();
                this.handler = new Handler();
                // The result is read 7 seconds after the tap, with the progress bar showing
                // throughout. The task runs on the main thread because this Handler was created
                // here, inside onClick.
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the editor is gone, the task returns early and leaves the progress
                        // bar shown and the controls disabled.
                        if (EraseFragment.eraseView == null) {
                            return;
                        }
                        EraseFragment.this.hideSeekPanels();
                        EraseFragment.resultBitmap = EraseFragment.eraseView.getFinalBitmap();
                        // Replaces the full result with its cropped copy; when cropping fails,
                        // cropTransparent returns its input.
                        EraseFragment.resultBitmap = EraseFragment.cropTransparent(EraseFragment.resultBitmap);
                        // From the editor, the activity just finishes and onBitmapEdited is not called,
                        // so the result is reachable only through resultBitmap.
                        if (EraseFragment.this.fromEdit) {
                            if (EraseFragment.overlayView != null) {
                                EraseFragment.overlayView.setVisibility(View.GONE);
                            }
                            EraseFragment.saving = false;
                            EraseFragment.this.hideProgress();
                            EraseFragment.this.getActivity().finish();
                        } else {
                            if (EraseFragment.overlayView != null) {
                                EraseFragment.overlayView.setVisibility(View.GONE);
                            }
                            EraseFragment.saving = false;
                            EraseFragment.this.hideProgress();
                            if (EraseFragment.resultBitmap != null) {
                                try {
                                    // onBitmapEdited runs before the ad or exit step. A null result skips
                                    // the whole block and leaves the controls disabled.
                                    EraseFragment.this.listener.onBitmapEdited(EraseFragment.resultBitmap);
                                    // A remote flag picks either an interstitial or a plain pop of
                                    // the whole back stack, as in the discard dialog.
                                    if (EraseFragment.this.configManager.getBoolean("erase_done_tm_inter")) {
                                        AdsApplication.getInstance().showInterstitialThen(EraseFragment.this.getActivity(), "Eraser");
                                    } else {
                                        EraseFragment.this.getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    }
                                    // Controls come back on only after the listener and exit step
                                    // finish without throwing; any exception leaves them disabled.
                                    EraseFragment.this.setControlsClickable(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, 7000L);
                // Requests finalization and collection right away, while the save task is still
                // waiting; these calls are only requests to the runtime.
                runGc();
                return;
            case R.id.tvSize:
                this.sizeTab.setBackground(getResources().getDrawable(R.drawable.selseekleftbg));
                this.offsetTab.setBackground(getResources().getDrawable(R.drawable.unselseekrightbg));
                this.sizeLabel.setTextColor(getActivity().getResources().getColor(R.color.white));
                this.offsetLabel.setTextColor(getActivity().getResources().getColor(R.color.white));
                this.radiusSeek.setVisibility(View.VISIBLE);
                this.offsetSeek.setVisibility(View.GONE);
                return;
            case R.id.tvThreshold:
                this.thresholdTab.setBackground(getResources().getDrawable(R.drawable.selseekleftbg));
                this.offset1Tab.setBackground(getResources().getDrawable(R.drawable.unselseekrightbg));
                this.thresholdLabel.setTextColor(getActivity().getResources().getColor(R.color.white));
                this.offset1Label.setTextColor(getActivity().getResources().getColor(R.color.white));
                this.thresholdSeek.setVisibility(View.VISIBLE);
                this.offset1Seek.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    /**
     * Hides both seek panels. Each tool tab calls this first and then shows at most its own panel.
     */
    public final void hideSeekPanels() {
        this.offsetSeekLayout.setVisibility(View.GONE);
        this.thresholdSeekLayout.setVisibility(View.GONE);
    }

    /**
     * Restores the unselected look for all four tabs: the auto tab by swapping its drawable, the
     * others by colour filter. It also sets autoEraseMode to true, and nothing in this class sets
     * it back to false.
     */
    public void resetToolbarColors() {
        this.autoEraseMode = true;
        this.autoIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_autoerase));
        this.manualIcon.setColorFilter(getActivity().getResources().getColor(R.color.textcolor));
        this.restoreIcon.setColorFilter(getActivity().getResources().getColor(R.color.textcolor));
        this.zoomIcon.setColorFilter(getActivity().getResources().getColor(R.color.textcolor));
        this.autoLabel.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        this.manualLabel.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        this.restoreLabel.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
        this.zoomLabel.setTextColor(getActivity().getResources().getColor(R.color.textcolor));
    }

    /**
     * Pops every entry off the parent fragment manager's back stack, the same exit the back paths
     * use, but without calling showOverlay.
     */
    public void goBack() {
        getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Asks the runtime to run pending finalizers and then collect garbage; both calls are requests
     * and may do nothing.
     */
    public final void runGc() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Counterpart of showProgress, with the same thread posting and error handling. The undo and
     * redo worker threads call it directly.
     */
    public void hideProgress() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EraseFragment.this.progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the editor. eraseView holds the scaled image and starts idle in MODE_NONE with touch
     * off; overlayView is a second EraseView in MODE_OVERLAY. Each call drops the earlier views
     * from canvasLayout and creates new ones, so the statics point at the views now shown.
     */
    public final void initEditor(Bitmap bitmap) {
        eraseView = new EraseView(getActivity());
        overlayView = new EraseView(getActivity());
        // BitmapScaler.scale receives the bitmap's own width and height, so no resize is requested
        // here; loadBitmap has already fitted the image.
        Bitmap background = BitmapScaler.scale(bitmap, bitmap.getWidth(), bitmap.getHeight());
        eraseView.setImageBitmap(background);
        eraseView.setTouchEnabled(false);
        eraseView.setMODE(EraseView.MODE_NONE);
        eraseView.invalidate();
        // On the first run no listener is attached yet, because attachListeners comes after this
        // method. These calls therefore only position the bars, and eraseView keeps its own
        // starting offset, radius and threshold until a bar moves.
        this.offsetSeek.setProgress(500);
        this.radiusSeek.setProgress(18);
        this.thresholdSeek.setProgress(20);
        // Pins canvasParent to the size it has just been laid out at.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.canvasParent.getWidth(), this.canvasParent.getHeight());
        this.canvasLayout.removeAllViews();
        // Clears any scale left on canvasLayout before the new views go in.
        this.canvasLayout.setScaleX(1.0f);
        this.canvasLayout.setScaleY(1.0f);
        // Order matters: overlayView is added first, so eraseView, added second, draws above it.
        this.canvasLayout.addView(overlayView);
        this.canvasLayout.addView(eraseView);
        this.canvasParent.setLayoutParams(params);
        overlayView.setMODE(EraseView.MODE_OVERLAY);
        overlayView.setTouchEnabled(false);
        eraseView.invalidate();
        // The overlay appears only when the restore tab is picked.
        overlayView.setVisibility(View.GONE);
    }

    /**
     * Registers this fragment as the click handler for back, save, undo, redo and the four tool
     * tabs, then maps each seek bar to one eraseView setting.
     */
    public final void attachListeners() {
        this.backButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.zoomTab.setOnClickListener(this);
        this.restoreTab.setOnClickListener(this);
        this.autoTab.setOnClickListener(this);
        this.manualTab.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);
        this.undoButton.setOnClickListener(this);
        this.offset1Seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onProgressChanged(SeekBar seek, int value, boolean fromUser) {
                if (EraseFragment.eraseView != null) {
                    // offset1Seek and offsetSeek both drive the single eraseView offset, so moving
                    // either bar changes the offset for every tool.
                    EraseFragment.eraseView.setOffset(value - 300);
                    EraseFragment.eraseView.invalidate();
                }
            }
        });
        this.offsetSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onProgressChanged(SeekBar seek, int value, boolean fromUser) {
                if (EraseFragment.eraseView != null) {
                    EraseFragment.eraseView.setOffset(value - 300);
                    EraseFragment.eraseView.invalidate();
                }
            }
        });
        this.radiusSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onProgressChanged(SeekBar seek, int value, boolean fromUser) {
                if (EraseFragment.eraseView != null) {
                    // Radius is progress + 10, so a bar at 0 gives 10, and the starting 18 from
                    // initEditor would give 28.
                    EraseFragment.eraseView.setRadius(value + 10);
                    EraseFragment.eraseView.invalidate();
                }
            }
        });
        this.thresholdSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onProgressChanged(SeekBar seek, int value, boolean fromUser) {
                if (EraseFragment.eraseView != null) {
                    // Threshold is progress + 10, and seek.getProgress() equals value here. Unlike
                    // the other three bars, no invalidate follows.
                    EraseFragment.eraseView.setThreshold(seek.getProgress() + 10);
                }
            }
        });
    }

    /**
     * Only delegates to attachListeners.
     */
    public final void setupListeners() {
        attachListeners();
    }

    // Scales the image up or down so that it fits the screen above the toolbars.
    public final void loadBitmap(final Bitmap bitmap) {
        try {
            // A null bitmap hides the progress bar and finishes the activity. Any exception in the
            // body is printed, and the editor is never built.
            if (bitmap == null) {
                hideProgress();
                getActivity().finish();
                return;
            }
            this.imageBitmap = bitmap;
            this.imageWidth = bitmap.getWidth();
            this.imageHeight = this.imageBitmap.getHeight();
            this.screenWidth = getResources().getDisplayMetrics().widthPixels;
            this.screenHeight = getResources().getDisplayMetrics().heightPixels;
            float scale = getResources().getDisplayMetrics().density;
            // The width limit is the screen width less (int) density pixels; the height limit
            // leaves 180 dp for the toolbars. Example: on a 1080 x 2340 screen at density 3, the
            // limits are 1077 and 2340 - 540 = 1800.
            int offsetWidth = this.screenWidth - ((int) scale);
            int offsetHeight = this.screenHeight - ((int) (180.0f * scale));
            // Images smaller than both limits grow. Any other image goes to the shrink loop,
            // including one that equals a limit; such an image leaves the loop at once, unchanged,
            // if it already fits both limits.
            if (this.imageWidth < offsetWidth && this.imageHeight < offsetHeight) {
                while (true) {
                    int width = this.imageWidth;
                    // Growth, by at least one pixel a step, stops before the next step would take
                    // the width to the limit minus 20 or the height to its limit.
                    // Example: 500x400 grows to 972x777 with the limits above.
                    if (width * 1.1d >= offsetWidth - 20 || this.imageHeight * 1.1d >= offsetHeight) {
                        break;
                    }
                    this.imageWidth = Math.max(width + 1, (int) (width * 1.1d));
                    this.imageHeight = Math.max(this.imageHeight + 1, (int) (this.imageHeight * 1.1d));
                    System.out.println("mImageWidth" + this.imageWidth + "mImageHeight" + this.imageHeight);
                }
            } else {
                while (true) {
                    int width = this.imageWidth;
                    if (width <= offsetWidth && this.imageHeight <= offsetHeight) {
                        break;
                    }
                    // Both sides shrink by 10% per step, with truncation, until both fit. Example
                    // with limits 1077 x 1800: 3000 x 4000 passes through 2700 x 3600, 2430 x 3240
                    // and so on to 1160 x 1547, then reaches 1044 x 1392, which fits.
                    this.imageWidth = (int) (width * 0.9d);
                    this.imageHeight = (int) (this.imageHeight * 0.9d);
                    System.out.println("mImageWidth" + this.imageWidth + "mImageHeight" + this.imageHeight);
                }
            }
            // The scaled copy replaces imageBitmap; initEditor and the compare image both use this
            // copy.
            this.imageBitmap = Bitmap.createScaledBitmap(this.imageBitmap, this.imageWidth, this.imageHeight, true);
            System.out.println("mImageWidth" + this.imageWidth + "mImageHeight" + this.imageHeight);
            hideProgress();
            // initImageWhenLaidOut defers initEditor through canvasLayout.post, so oldImage gets
            // its bitmap on the next line before the editor is built.
            initImageWhenLaidOut();
            this.oldImage.setImageBitmap(this.imageBitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
