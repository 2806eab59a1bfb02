package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import unnamed.AdsApplication;
import unnamed.BackgroundFragment;
import unnamed.CacheFileNames;
import unnamed.CropFragment;

/**
 * The editor's Crop and Flip tools, undo/redo and the tools' ad exit, started as home starts the
 * editor: EditActivity with extra "URI" = the file Uri of a 200x150 photo whose quarters are red
 * (top left), blue (top right), green (bottom left) and yellow (bottom right).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsCropFlipTest {

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static EditActivity startEditor() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 150; y++) {
                photo.setPixel(x, y, y < 75 ? (x < 100 ? Color.RED : Color.BLUE) : (x < 100 ? Color.GREEN : Color.YELLOW));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("URI", Uri.fromFile(file).toString())
                .putExtra(CacheFileNames.extraKey, CacheFileNames.extraValue);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        idle(100);
        assertEquals(1, edit.bitmapHistory.size());
        return edit;
    }

    /** Taps a tool on the editor's strip and waits for it to load. */
    private static Fragment openTool(EditActivity edit, int id) {
        idle(1500);
        edit.findViewById(id).performClick();
        idle(700);
        return edit.getSupportFragmentManager().findFragmentById(R.id.framelayout);
    }

    private static void click(Fragment tool, int id) {
        tool.getView().findViewById(id).performClick();
        idle(600);
    }

    /** Down at the first point, moves through the others, up at the last. */
    private static void drag(View view, float... xy) {
        long time = SystemClock.uptimeMillis();
        int last = xy.length / 2 - 1;
        for (int i = 0; i <= last; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i * 10, action, xy[2 * i], xy[2 * i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(10);
    }

    private static boolean toolOpen(EditActivity edit) {
        return edit.getSupportFragmentManager().findFragmentById(R.id.framelayout) != null;
    }

    @Test
    public void cropToolHandsTheEditorTheRatioOrHandCropAndBackDiscardsNothing() throws Exception {
        EditActivity edit = startEditor();
        Bitmap photo = edit.currentBitmap;
        int height = photo.getHeight();

        // A ratio picked, then Back: the discard dialog; Discard closes the tool, photo unchanged.
        Fragment crop = openTool(edit, R.id.llCrop);
        assertTrue(crop instanceof CropFragment);
        click(crop, R.id.ll4_3);
        edit.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvDiscard).performClick();
        idle(100);
        assertFalse(toolOpen(edit));
        assertSame(photo, edit.currentBitmap);
        assertEquals(1, edit.bitmapHistory.size());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rvLayout).getVisibility());

        // 1:1, Done: the editor gets the centred square of the photo.
        crop = openTool(edit, R.id.llCrop);
        click(crop, R.id.ll1_1);
        click(crop, R.id.ivDone);
        assertFalse(toolOpen(edit));
        assertEquals(height, edit.currentBitmap.getWidth());
        assertEquals(height, edit.currentBitmap.getHeight());
        assertEquals(Color.RED, edit.currentBitmap.getPixel(5, 5));
        assertEquals(Color.YELLOW, edit.currentBitmap.getPixel(height - 5, height - 5));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rvLayout).getVisibility());

        // Hand crop: a loop traced around the yellow quarter's middle; Done gives just that part.
        crop = openTool(edit, R.id.llCrop);
        CropFragment cropFragment = (CropFragment) crop;
        View overlay = cropFragment.cropOverlay;
        int w = cropFragment.imageBitmap.getWidth();
        int h = cropFragment.imageBitmap.getHeight();
        drag(overlay, w * 0.65f, h * 0.65f, w * 0.85f, h * 0.65f, w * 0.85f, h * 0.85f, w * 0.65f, h * 0.85f, w * 0.65f, h * 0.7f);
        click(crop, R.id.ivDone);
        assertFalse(toolOpen(edit));
        Bitmap cut = edit.currentBitmap;
        assertTrue(cut.getWidth() < w * 0.8f && cut.getHeight() < h * 0.8f);
        int middle = cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2);
        assertTrue(Color.red(middle) > 240 && Color.green(middle) > 240 && Color.blue(middle) < 20);
        assertTrue(Color.alpha(cut.getPixel(0, 0)) < 128);
        assertEquals(3, edit.bitmapHistory.size());
    }

    private static View find(Fragment tool, int id) {
        return tool.getView().findViewById(id);
    }

    private static Bitmap shown(Fragment tool) {
        return ((BitmapDrawable) ((ImageView) find(tool, R.id.ivImage)).getDrawable()).getBitmap();
    }

    /** Asserts the colour at (fx, fy), given as fractions of the bitmap's size. */
    private static void assertColor(int expected, Bitmap bitmap, float fx, float fy) {
        int actual = bitmap.getPixel((int) (bitmap.getWidth() * fx), (int) (bitmap.getHeight() * fy));
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 30
                && Math.abs(Color.green(expected) - Color.green(actual)) < 30
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 30);
    }

    private static String angle(Fragment flip) {
        return ((TextView) find(flip, R.id.text_view_rotate)).getText().toString();
    }

    @Test
    public void flipToolFlipsRotatesScalesAndDoneHandsTheEditorTheResult() throws Exception {
        EditActivity edit = startEditor();
        Fragment flip = openTool(edit, R.id.llFlip);
        Bitmap start = shown(flip);

        // Flips compose on the photo shown: horizontal, vertical, then both bring it back.
        click(flip, R.id.llFlipHorizontal);
        assertColor(Color.BLUE, shown(flip), 0.2f, 0.2f);
        click(flip, R.id.llFlipVertical);
        assertColor(Color.YELLOW, shown(flip), 0.2f, 0.2f);
        click(flip, R.id.llFlipHorVer);
        assertColor(Color.RED, shown(flip), 0.2f, 0.2f);

        // The scale spinner (0.5x) and the rotate bar (90 degrees) redraw the photo as loaded.
        ((Spinner) find(flip, R.id.scale)).setSelection(1);
        idle(100);
        assertEquals(start.getWidth() / 2f, shown(flip).getWidth(), 1);
        click(flip, R.id.llFlipVerHor);
        ((SeekBar) find(flip, R.id.rotate)).setProgress(90);
        assertEquals(start.getHeight() / 2f, shown(flip).getWidth(), 1);
        assertColor(Color.GREEN, shown(flip), 0.2f, 0.2f);

        // Transform opens uCrop's view: +90 and the wheel turn it; Done crops it back into the tool.
        click(flip, R.id.llTransform);
        assertEquals(View.VISIBLE, find(flip, R.id.ivMainImage).getVisibility());
        click(flip, R.id.wrapper_rotate_by_angle);
        assertEquals(String.format("%.1f\u00b0", 90f), angle(flip));
        drag(find(flip, R.id.rotate_scroll_wheel), 100, 10, 120, 10, 140, 10);
        idle(600);
        assertNotEquals(String.format("%.1f\u00b0", 90f), angle(flip));
        click(flip, R.id.tvDone);
        assertTrue(toolOpen(edit));
        Bitmap cropped = shown(flip);
        assertTrue(cropped.getHeight() > cropped.getWidth());
        assertColor(Color.YELLOW, cropped, 0.3f, 0.3f);

        // After another Transform, "flip both" still counts: Done hands the editor the flips
        // (horizontal, then both: upside down).
        click(flip, R.id.llFlipHorizontal);
        click(flip, R.id.llTransform);
        click(flip, R.id.llFlipHorVer);
        click(flip, R.id.tvDone);
        assertFalse(toolOpen(edit));
        assertEquals(cropped.getWidth(), edit.currentBitmap.getWidth());
        assertColor(Color.BLUE, edit.currentBitmap, 0.3f, 0.3f);
        assertEquals(2, edit.bitmapHistory.size());
    }

    @Test
    public void undoRedoStepThroughToolResultsAndANewResultDropsTheRedoTail() throws Exception {
        EditActivity edit = startEditor();
        int width = edit.currentBitmap.getWidth();
        int height = edit.currentBitmap.getHeight();
        View undo = edit.findViewById(R.id.ivUndo);
        View redo = edit.findViewById(R.id.ivRedo);
        assertFalse(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // Two results: a 1:1 crop, then a 3:4 crop of it.
        Fragment crop = openTool(edit, R.id.llCrop);
        click(crop, R.id.ll1_1);
        click(crop, R.id.ivDone);
        crop = openTool(edit, R.id.llCrop);
        click(crop, R.id.ll3_4);
        click(crop, R.id.ivDone);
        assertEquals(height * 3 / 4f, edit.currentBitmap.getWidth(), 1);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        undo.performClick();
        idle(10);
        assertEquals(height, edit.currentBitmap.getWidth());
        assertEquals(height, edit.currentBitmap.getHeight());
        undo.performClick();
        idle(10);
        assertEquals(width, edit.currentBitmap.getWidth());
        Bitmap preview = ((BitmapDrawable) edit.mainImageView.getDrawable()).getBitmap();
        assertEquals(width / (float) height, preview.getWidth() / (float) preview.getHeight(), 0.02f);
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());

        redo.performClick();
        idle(10);
        assertEquals(height, edit.currentBitmap.getWidth());
        assertTrue(undo.isEnabled());
        assertTrue(redo.isEnabled());

        // A 16:9 crop of the square now replaces the 3:4 step: nothing left to redo.
        crop = openTool(edit, R.id.llCrop);
        click(crop, R.id.ll16_9);
        click(crop, R.id.ivDone);
        assertEquals(height * 9 / 16f, edit.currentBitmap.getHeight(), 1);
        assertEquals(3, edit.bitmapHistory.size());
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        undo.performClick();
        idle(10);
        assertEquals(height, edit.currentBitmap.getHeight());
    }

    @Test
    public void withAToolsAdFlagOnTheToolClosesThroughTheInterstitialAtOnce() throws Exception {
        EditActivity edit = startEditor();
        // The defaults turn every tool's ad flag off; the stand-in has no way to turn one on, so
        // the call the tools make with the flag on is made here: the ad never fills, so the
        // feature's exit action runs at once.
        Fragment flip = openTool(edit, R.id.llFlip);
        click(flip, R.id.llFlipHorizontal);
        AdsApplication.getInstance().showInterstitialThen(edit, "Flip");
        idle(10);
        assertFalse(toolOpen(edit));

        Fragment crop = openTool(edit, R.id.llCrop);
        assertSame(crop, CropFragment.getInstance());
        AdsApplication.getInstance().showInterstitialThen(edit, "Crop");
        idle(10);
        assertFalse(toolOpen(edit));

        Fragment background = openTool(edit, R.id.llBackground);
        assertSame(background, BackgroundFragment.getInstance());
        AdsApplication.getInstance().showInterstitialThen(edit, "Background");
        idle(10);
        assertFalse(toolOpen(edit));
        assertEquals(1, edit.bitmapHistory.size());
    }
}
