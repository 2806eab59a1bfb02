/*
 * Places the edited photo, received as a Bitmap argument, over a background chosen from bundled
 * drawables or the gallery, and returns the combined picture to the host activity. onViewCreated
 * sizes the bottom sheet, then 100 ms later initViews wires the views and the three-column
 * background grid before loadImageFromArguments fits the photo to the screen and shows background
 * 0 behind it. setMainImage and applyBackgroundBitmap share the bitmap, imageWidth_bck and
 * imageHeight_bck fields, which hold whichever image was fitted last. Done snapshots the photo
 * container into one Bitmap for the BitmapSaveListener; back leaves at once, or asks through a
 * discard dialog after a grid pick.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.alberio.editor.bikephotoframe.bikephotoeditor.R;
import com.alberio.editor.bikephotoframe.bikephotoeditor.activity.EditActivity;

import java.io.File;

/**
 * Implements BackPressHandler so EditActivity can route back presses to handleBack once
 * onViewCreated registers this fragment.
 */
public class BackgroundFragment extends Fragment implements View.OnClickListener, EditActivity.BackPressHandler {
    public ImageView backButton;
    /**
     * Last image passed through setMainImage or applyBackgroundBitmap, replaced by its scaled
     * copy; once a background is applied it holds the background, not the photo.
     */
    public Bitmap bitmap;
    /**
     * Host activity set in onAttach; receives the composited bitmap when done is tapped.
     */
    public BitmapSaveListener eventListener;

    /**
     * Matched in onActivityResult to recognise the result of openGalleryPicker.
     */
    public int pickRequestCode = 101;
    public ImageView mainImageView;
    public ProgressBar progressBar;
    public RelativeLayout photoContainer;
    public LinearLayout backgroundButton, addBackgroundButton;
    public ImageView doneButton;
    public ImageView backgroundImage;
    /**
     * Set to true only by a grid item click; while true, back shows the discard dialog instead of
     * leaving.
     */
    public boolean hasCustomBackground = false;
    /**
     * Taken from DeviceUtil in initViews; gallery images wider than this are scaled down to it in
     * loadImageFromUri.
     */
    public int maxImageWidth;
    /**
     * Same host activity as eventListener, cast to BitmapCallback; its showOverlay is called when
     * the screen is left without saving.
     */
    public BitmapCallback navigator;
    /**
     * Drawables shown in the grid; the adapter's click position indexes this array, and index 0 is
     * applied right after the main image is set.
     */
    public int[] backgroundResIds = {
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
            R.drawable.photo_bg_0019
    };
    public BackgroundAdapter adapter;
    public RecyclerView recyclerView;
    public int screenHeight;
    public int screenWidth;
    public ImageView backgroundSelectView, gallerySelectView;
    /**
     * Working width and height during fitting; after a fit they hold the scaled size of the image
     * just processed.
     */
    public int imageWidth_bck;
    public int imageHeight_bck;
    public LinearLayout mainLayout;
    public View bottomSheet;
    public LinearLayout cardView;
    /**
     * Set in onCreateView; AdsApplication reaches the open screen through getInstance.
     */
    public static BackgroundFragment instance = null;

    /**
     * Returns the fragment that most recently created its view, or null before any has.
     */
    public static BackgroundFragment getInstance() {
        return instance;
    }

    /**
     * These static accessors read a field of the given fragment; the Runnables below call them
     * with BackgroundFragment.this.
     */
    public static ProgressBar getProgressBar(BackgroundFragment backgroundFragment) {
        return backgroundFragment.progressBar;
    }

    public static View getBottomSheet(BackgroundFragment backgroundFragment) {
        return backgroundFragment.bottomSheet;
    }

    public static ImageView getGallerySelectView(BackgroundFragment backgroundFragment) {
        return backgroundFragment.gallerySelectView;
    }

    public static ImageView getBackgroundSelectView(BackgroundFragment backgroundFragment) {
        return backgroundFragment.backgroundSelectView;
    }

    public static BitmapCallback getNavigator(BackgroundFragment backgroundFragment) {
        return backgroundFragment.navigator;
    }

    /**
     * Dialog is not cancelable, so only its two buttons close it; discarding leaves without
     * handing any bitmap to eventListener.
     */
    public void showDiscardDialog() {
        Dialog dialog = new Dialog(requireContext());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.customdialog);


        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        TextView tvDiscard = (TextView) dialog.findViewById(R.id.tvDiscard);


        // Close dialog button
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Discard changes and leave this screen
        tvDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the parent
                    // manager's back stack, not only this fragment's.
                    getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    navigator.showOverlay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // If show throws, the dialog is dismissed and the exception goes no further.
        try {
            dialog.show();
        } catch (Exception e) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                // Same rule as handleBack: a grid pick makes leaving ask first.
                if (hasCustomBackground) {
                    showDiscardDialog();
                } else {
                    System.gc();
                    getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    navigator.showOverlay();
                }
                return;
            case R.id.ivDone:
                try {
                    // The snapshot takes photo and background as laid out in photoContainer, whose
                    // size applyBackgroundBitmap set to the scaled background, so the result has
                    // the background's dimensions.
                    photoContainer.invalidate();
                    photoContainer.setDrawingCacheEnabled(true);

                    Bitmap finalBitmap = Bitmap.createBitmap(photoContainer
                            .getDrawingCache());

                    photoContainer.setDrawingCacheEnabled(false);

                    // The listener gets the bitmap before the back stack is popped; any exception
                    // skips both and leaves the screen open.
                    eventListener.onBitmapEdited(finalBitmap);
                    getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    runGarbageCollection();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case R.id.llAddbg: {
                // The gallery indicator shows for 500 ms and then switches back while the picker
                // opens; a successful pick sets it again in onActivityResult.
                backgroundSelectView.setVisibility(View.INVISIBLE);
                gallerySelectView.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getGallerySelectView(BackgroundFragment.this).setVisibility(View.INVISIBLE);
                        getBackgroundSelectView(BackgroundFragment.this).setVisibility(View.VISIBLE);
                    }
                }, 500);

                openGalleryPicker();
                break;
            }
            case R.id.llBackground:
                // Only moves the highlight; the grid and the shown background stay as they are.
                backgroundSelectView.setVisibility(View.VISIBLE);
                gallerySelectView.setVisibility(View.INVISIBLE);
                return;
        }
    }

    public void loadImageFromArguments() {
        try {
            // Expects a Bitmap parcelable under the key "URI"; a missing one shows a toast and
            // finishes the host activity.
            Bitmap parcel = getArguments().getParcelable("URI");
            // Progress shows here and setMainImage hides it again once the image is shown.
            showProgress();
            if (parcel != null) {
                setMainImage(parcel);
            } else {
                Toast.makeText(getActivity(), "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests finalization and collection; the runtime may treat both as hints.
     */
    public final void runGarbageCollection() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * The chosen image comes back through onActivityResult with pickRequestCode.
     */
    public final void openGalleryPicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, pickRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the UI thread so it may be called from any thread; the inverse of showProgress.
     */
    public void hideProgress() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getProgressBar(BackgroundFragment.this).setVisibility(View.GONE);
                    getBottomSheet(BackgroundFragment.this).setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupRecyclerView() {
        // The listener is attached right after the adapter is set, so every grid tap reaches
        // selectBackground.
        adapter = new BackgroundAdapter(backgroundResIds, getActivity());
        recyclerView.setAdapter(adapter);
        setupAdapterListener();
    }

    public final void setupAdapterListener() {
        try {
            this.adapter.setOnItemClickListener(new BackgroundAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The flag is set before the background is shown, so a failed decode still
                    // makes back ask first.
                    setHasCustomBackground(BackgroundFragment.this, true);
                    selectBackground(BackgroundFragment.this, position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgress() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getProgressBar(BackgroundFragment.this).setVisibility(View.VISIBLE);
                    getBottomSheet(BackgroundFragment.this).setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value it stored.
     */
    public static boolean setHasCustomBackground(BackgroundFragment backgroundFragment, boolean hasCustomBackground) {
        backgroundFragment.hasCustomBackground = hasCustomBackground;
        return hasCustomBackground;
    }

    /**
     * Must run before loadImageFromArguments, because the fitting methods write into
     * mainImageView, backgroundImage and photoContainer.
     */
    public void initViews(View view) {
        maxImageWidth = DeviceUtil.getMaxImageWidth(getActivity());

        cardView = view.findViewById(R.id.CardView);
        int height = getResources().getDisplayMetrics().heightPixels;
        int afterSubtracting = height / 5;
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) cardView.getLayoutParams();
        // The card takes the screen height less a fifth, e.g. 2000 px gives 2000 - 400 = 1600 px.
        params.height = height - afterSubtracting;
        cardView.setLayoutParams(params);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBarr);
        photoContainer = (RelativeLayout) view.findViewById(R.id.rlPhoto);
        mainImageView = (ImageView) view.findViewById(R.id.ivMainImage);
        mainImageView.setOnTouchListener(new ImageTouchListener());

        backgroundSelectView = (ImageView) view.findViewById(R.id.ivBackgroundSelect);
        gallerySelectView = (ImageView) view.findViewById(R.id.ivGallerySelect);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvSelect);
        // Three columns, scrolling vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3, GridLayoutManager.VERTICAL, false));
        addBackgroundButton = (LinearLayout) view.findViewById(R.id.llAddbg);
        addBackgroundButton.setOnClickListener(this);
        mainLayout = (LinearLayout) view.findViewById(R.id.llMainlayout);
        backgroundButton = (LinearLayout) view.findViewById(R.id.llBackground);
        backgroundButton.setOnClickListener(this);
        backgroundImage = (ImageView) view.findViewById(R.id.ivBackgroung);
        doneButton = (ImageView) view.findViewById(R.id.ivDone);
        doneButton.setOnClickListener(this);
        backButton = (ImageView) view.findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);

        setupRecyclerView();
    }

    @Override
    public void handleBack() {
        if (this.hasCustomBackground) {
            showDiscardDialog();
            return;
        }
        System.gc();
        getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        this.navigator.showOverlay();
    }

    /**
     * An index outside backgroundResIds throws inside the try and is only printed; nothing else
     * changes.
     */
    public final void showBackground(int i) {
        try {
            // A background pick moves the highlight back from the gallery indicator if it was
            // showing.
            if (this.backgroundSelectView.getVisibility() == View.INVISIBLE) {
                this.backgroundSelectView.setVisibility(View.VISIBLE);
                this.gallerySelectView.setVisibility(View.INVISIBLE);
            }
            applyBackgroundBitmap(BitmapFactory.decodeResource(getActivity().getResources(), this.backgroundResIds[i]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pops the whole back stack without calling navigator or eventListener.
     */
    public void closeScreen() {
        getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void selectBackground(BackgroundFragment backgroundFragment, int i) {
        backgroundFragment.showBackground(i);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_background, viewGroup, false);
        instance = this;
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((EditActivity) getActivity()).setBackHandler(this);

        // The sheet is half the screen tall and peeks a fifth, e.g. 2000 px gives height 1000 and
        // peek 400.
        int height = getResources().getDisplayMetrics().heightPixels;
        int afterSubtracting = height / 5;
        int downpart = height / 2;
        bottomSheet = view.findViewById(R.id.bottom_sheet);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
        params.height = downpart;
        bottomSheet.setLayoutParams(params);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setPeekHeight(afterSubtracting, true);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        behavior.setFitToContents(true);
        behavior.setHideable(true);
        // With dragging off the user cannot move the sheet; showProgress and hideProgress toggle
        // its visibility instead.
        behavior.setDraggable(false);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }
        });
        // Until this runs, every view field except bottomSheet is still null, so clicks and
        // fitting cannot happen earlier.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initViews(view);
                loadImageFromArguments();
            }
        }, 100);
    }

    public final void setMainImage(Bitmap bitmap2) {
        try {
            // A null image hides the progress bar and finishes the host activity.
            if (bitmap2 == null) {
                hideProgress();
                getActivity().finish();
                return;
            }
            this.bitmap = bitmap2;
            this.imageWidth_bck = bitmap2.getWidth();
            this.imageHeight_bck = this.bitmap.getHeight();

            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            this.screenWidth = displaymetrics.widthPixels;
            this.screenHeight = displaymetrics.heightPixels;
            displaymetrics = getResources().getDisplayMetrics();
            // Width leaves one dp and height 180 dp, e.g. 1080x2000 px at density 3 gives 1077 and
            // 2000 - 540 = 1460.
            int maxWidth = screenWidth - (int) displaymetrics.density; //width padding
            int maxHeight = screenHeight - (int) (180 * displaymetrics.density); //height padding
            // Grow or shrink in 10% steps until the image fits the available area
            if ((imageWidth_bck < maxWidth) && (imageHeight_bck < maxHeight)) {
                // The test looks at the size the next 10% step would give, so no step leaves a
                // dimension past its limit; a step grows each side by at least one pixel.
                while ((imageWidth_bck * 1.1 < (maxWidth - 20)) && (imageHeight_bck * 1.1 < maxHeight)) {
                    // With those limits a 500x400 image grows 550x440, 605x484, 665x532, 731x585,
                    // 804x643, 884x707, 972x777, then stops because 972 * 1.1 = 1069.2 is not
                    // below 1077 - 20 = 1057.
                    imageWidth_bck = Math.max(imageWidth_bck + 1, (int) (imageWidth_bck * 1.1));
                    imageHeight_bck = Math.max(imageHeight_bck + 1, (int) (imageHeight_bck * 1.1));
                    System.out.println("mImageWidth" + imageWidth_bck + "mImageHeight" + imageHeight_bck);
                }
            } else if ((imageWidth_bck > maxWidth) || (imageHeight_bck > maxHeight)) {
                do {
                    // A 3000x2000 image shrinks by tenths, truncating each time, to 1044x695, the
                    // first size within 1077x1460; an image equal to a limit on one side and below
                    // it on the other takes neither branch and keeps its size.
                    imageWidth_bck = (int) (imageWidth_bck * .9);
                    imageHeight_bck = (int) (imageHeight_bck * .9);
                    System.out.println("mImageWidth" + imageWidth_bck + "mImageHeight" + imageHeight_bck);
                } while ((imageWidth_bck > maxWidth) || (imageHeight_bck > maxHeight));
            }

            // Setting the main image always applies background 0 right after, which overwrites
            // bitmap and the size fields with the background's.
            Bitmap resized = this.bitmap = Bitmap.createScaledBitmap(this.bitmap, imageWidth_bck, imageHeight_bck, true);
            hideProgress();
            this.mainImageView.setImageBitmap(resized);
            showBackground(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the background by the same steps and limits as setMainImage; a null bitmap finishes the
     * host activity.
     */
    public void applyBackgroundBitmap(Bitmap bitmap2) {
        try {
            if (bitmap2 == null) {
                hideProgress();
                getActivity().finish();
                return;
            }
            this.bitmap = bitmap2;
            this.imageWidth_bck = bitmap2.getWidth();
            this.imageHeight_bck = this.bitmap.getHeight();

            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            this.screenWidth = displaymetrics.widthPixels;
            this.screenHeight = displaymetrics.heightPixels;
            displaymetrics = getResources().getDisplayMetrics();
            int maxWidth = screenWidth - (int) displaymetrics.density; //width padding
            int maxHeight = screenHeight - (int) (180 * displaymetrics.density); //height padding
            // Grow or shrink in 10% steps until the image fits the available area
            if ((imageWidth_bck < maxWidth) && (imageHeight_bck < maxHeight)) {
                while ((imageWidth_bck * 1.1 < (maxWidth - 20)) && (imageHeight_bck * 1.1 < maxHeight)) {
                    imageWidth_bck = Math.max(imageWidth_bck + 1, (int) (imageWidth_bck * 1.1));
                    imageHeight_bck = Math.max(imageHeight_bck + 1, (int) (imageHeight_bck * 1.1));
                    System.out.println("mImageWidth" + imageWidth_bck + "mImageHeight" + imageHeight_bck);
                }
            } else if ((imageWidth_bck > maxWidth) || (imageHeight_bck > maxHeight)) {
                do {
                    imageWidth_bck = (int) (imageWidth_bck * .9);
                    imageHeight_bck = (int) (imageHeight_bck * .9);
                    System.out.println("mImageWidth" + imageWidth_bck + "mImageHeight" + imageHeight_bck);
                } while ((imageWidth_bck > maxWidth) || (imageHeight_bck > maxHeight));
            }

            Bitmap resized = this.bitmap = Bitmap.createScaledBitmap(this.bitmap, imageWidth_bck, imageHeight_bck, true);
            this.backgroundImage.setImageBitmap(resized);

            // Container and background view are sized to the scaled background so the photo is
            // laid out inside it and the done snapshot has that size.
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) this.photoContainer.getLayoutParams();
            params1.height = this.bitmap.getHeight();
            params1.width = this.bitmap.getWidth();
            this.photoContainer.setLayoutParams(params1);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.backgroundImage.getLayoutParams();
            params2.height = this.bitmap.getHeight();
            params2.width = this.bitmap.getWidth();
            this.backgroundImage.setLayoutParams(params2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement BitmapSaveListener and BitmapCallback; lacking the first throws
        // UnsupportedOperationException, lacking the second fails the cast.
        if (activity instanceof BitmapSaveListener) {
            this.eventListener = (BitmapSaveListener) activity;
            this.navigator = (BitmapCallback) activity;
            return;
        }
        throw new UnsupportedOperationException("Parent activity should implement MyFragment.EventListener");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful result for this fragment's pick request.
        if (resultCode == Activity.RESULT_OK && requestCode == pickRequestCode) {
            try {
                Uri uri = data.getData();
                if (uri != null) {
                    loadImageFromUri(uri);
                    // The gallery indicator is set after loading so it stays shown once the 500 ms
                    // switch-back from the llAddbg click has run.
                    this.backgroundSelectView.setVisibility(View.INVISIBLE);
                    this.gallerySelectView.setVisibility(View.VISIBLE);
                    return;
                }
                // A result without a URI only shows a toast; the current background stays.
                Toast.makeText(getActivity(), R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public final void loadImageFromUri(Uri selectedImageUri) {
        try {
            String selectedImagePath = UriPathResolver.resolve(getActivity(), selectedImageUri);

            // The URI is resolved to a file path and decoded with bounds of 1440x1440; any failure
            // on the way is caught below with a toast.
            Bitmap bitmap = BitmapDecoder.decodeSampled(getActivity(), new int[]{1440, 1440}, new File(selectedImagePath).getAbsolutePath());
            if (bitmap != null && bitmap.getWidth() > this.maxImageWidth) {
                // Wider images are scaled to maxImageWidth keeping the aspect ratio with integer
                // division, e.g. 1440x960 with a limit of 1080 gives 1080 * 960 / 1440 = 720 high;
                // a null decode goes to applyBackgroundBitmap, which finishes the activity.
                applyBackgroundBitmap(BitmapScaler.scale(bitmap, this.maxImageWidth, (this.maxImageWidth * bitmap.getHeight()) / bitmap.getWidth()));
            } else {
                applyBackgroundBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
        }
    }
}
