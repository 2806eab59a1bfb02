/*
 * Robolectric tests of the editor's Crop and Flip tools, undo and redo, and the tools' exit
 * through the interstitial. Each test starts EditActivity on a photo with coloured quarters, so a
 * pixel's colour shows which part of the photo survived a crop, flip or rotation. AsyncTasks run
 * inline and idle(ms) advances past delayed steps. bitmapHistory is checked after each tool,
 * because only an applied result may add an entry and a new result after undo must replace the
 * redo tail. Tool state is read through view ids and the fragments' fields.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.alberio.editor.bikephotoframe.bikephotoeditor.activity.EditorTestSupport.*;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.AdsApplication;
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
        // Background work runs on the calling thread, so results are in place without waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The photo: 200x150, red, blue, green and yellow quarters. */
    private static EditActivity startEditor() throws Exception {
        EditActivity edit = EditorTestSupport.startEditor(photo(200, 150,
                (x, y) -> y < 75 ? (x < 100 ? Color.RED : Color.BLUE) : (x < 100 ? Color.GREEN : Color.YELLOW)));
        // The photo as loaded is the only history entry.
        assertEquals(1, edit.bitmapHistory.size());
        return edit;
    }

    private static boolean toolOpen(EditActivity edit) {
        // A tool is open exactly while a fragment sits in the editor's frame layout.
        return edit.getSupportFragmentManager().findFragmentById(R.id.framelayout) != null;
    }

    @Test
    public void cropToolHandsTheEditorTheRatioOrHandCropAndBackDiscardsNothing() throws Exception {
        EditActivity edit = startEditor();
        Bitmap photo = edit.currentBitmap;
        int height = photo.getHeight();

        // A ratio picked, then Back: the discard dialog; Discard closes the tool, photo unchanged.
        assertTrue(openTool(edit, R.id.llCrop) instanceof CropFragment);
        // Picking a ratio counts as a change, so Back below asks before leaving.
        click(tool(edit, R.id.ll4_3));
        edit.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvDiscard).performClick();
        idle(100);
        assertFalse(toolOpen(edit));
        assertSame(photo, edit.currentBitmap);
        // Discard adds nothing to the history.
        assertEquals(1, edit.bitmapHistory.size());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rvLayout).getVisibility());

        // 1:1, Done: the editor gets the centred square of the photo.
        openTool(edit, R.id.llCrop);
        // 1:1 on 200x150 keeps a 150x150 square centred on columns 25 to 174, so (5, 5) is red and
        // (145, 145) is yellow.
        click(tool(edit, R.id.ll1_1));
        click(tool(edit, R.id.ivDone));
        assertFalse(toolOpen(edit));
        assertEquals(height, edit.currentBitmap.getWidth());
        assertEquals(height, edit.currentBitmap.getHeight());
        assertEquals(Color.RED, edit.currentBitmap.getPixel(5, 5));
        assertEquals(Color.YELLOW, edit.currentBitmap.getPixel(height - 5, height - 5));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rvLayout).getVisibility());

        // Hand crop: a loop traced around the yellow quarter's middle; Done gives just that part.
        CropFragment cropFragment = (CropFragment) openTool(edit, R.id.llCrop);
        // The overlay takes the finger path for a hand crop.
        View overlay = cropFragment.cropOverlay;
        // Coordinates are fractions of the bitmap the Crop tool shows, which can differ from the
        // editor's.
        int w = cropFragment.imageBitmap.getWidth();
        int h = cropFragment.imageBitmap.getHeight();
        // A closed loop from 65% to 85% of each side, inside the yellow bottom-right quarter,
        // ending near its start.
        drag(overlay, w * 0.65f, h * 0.65f, w * 0.85f, h * 0.65f, w * 0.85f, h * 0.85f, w * 0.65f, h * 0.85f, w * 0.65f, h * 0.7f);
        click(tool(edit, R.id.ivDone));
        assertFalse(toolOpen(edit));
        Bitmap cut = edit.currentBitmap;
        // The result is just the traced region, well under the full size.
        assertTrue(cut.getWidth() < w * 0.8f && cut.getHeight() < h * 0.8f);
        int middle = cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2);
        assertTrue(Color.red(middle) > 240 && Color.green(middle) > 240 && Color.blue(middle) < 20);
        // Outside the traced shape the corner is at least half transparent.
        assertTrue(Color.alpha(cut.getPixel(0, 0)) < 128);
        // Original, square and hand crop: the discarded visit added nothing.
        assertEquals(3, edit.bitmapHistory.size());
    }

    @Test
    public void cropKeepsThePhotoInsideItsAreaAndATinyResultOpensGrownInCropAndFlip() throws Exception {
        // 320x240: the editor shrinks it to 288x216, which Crop must not grow past its area.
        EditActivity edit = EditorTestSupport.startEditor(photo(320, 240, (x, y) -> Color.RED));
        // Crop must fit the photo within the screen, less one density unit across and 240 density
        // units down.
        DisplayMetrics screen = edit.getResources().getDisplayMetrics();
        CropFragment crop = (CropFragment) openTool(edit, R.id.llCrop);
        assertTrue(crop.imageBitmap.getWidth() <= screen.widthPixels - (int) screen.density);
        assertTrue(crop.imageBitmap.getHeight() <= screen.heightPixels - (int) (240 * screen.density));
        // Back with no change closes the tool without asking.
        edit.onBackPressed();
        idle(100);

        // A tool hands back a 6x4 result: the editor, Crop and Flip each show it grown.
        edit.onBitmapEdited(photo(6, 4, (x, y) -> Color.BLUE));
        // A 6x4 result is handed straight to the editor as if a tool had produced it.
        idle(10);
        // Over 100 px shows the tiny result was enlarged for display.
        assertTrue(shownInEditor(edit).getWidth() > 100);
        crop = (CropFragment) openTool(edit, R.id.llCrop);
        assertTrue(crop.imageBitmap.getWidth() > 100);
        edit.onBackPressed();
        idle(100);
        openTool(edit, R.id.llFlip);
        // The Flip tool also shows it enlarged, with its colour intact.
        assertTrue(flipped(edit).getWidth() > 100);
        assertColor(Color.BLUE, flipped(edit), 0.5f, 0.5f);
    }

    /** The photo the Flip tool shows. */
    private static Bitmap flipped(EditActivity edit) {
        // The bitmap displayed in the Flip tool's image view.
        return shown(tool(edit, R.id.ivImage));
    }

    /** Asserts the colour at (fx, fy), given as fractions of the bitmap's size. */
    private static void assertColor(int expected, Bitmap bitmap, float fx, float fy) {
        // Fractions keep the check independent of the displayed size; each channel may differ by
        // under 30, and a failure reports the colour in hex.
        int actual = bitmap.getPixel((int) (bitmap.getWidth() * fx), (int) (bitmap.getHeight() * fy));
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 30
                && Math.abs(Color.green(expected) - Color.green(actual)) < 30
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 30);
    }

    private static String angle(EditActivity edit) {
        // The rotation label of the transform view, such as "90.0°".
        return ((TextView) tool(edit, R.id.text_view_rotate)).getText().toString();
    }

    @Test
    public void flipToolFlipsRotatesScalesAndDoneHandsTheEditorTheResult() throws Exception {
        EditActivity edit = startEditor();
        openTool(edit, R.id.llFlip);
        // Its size is the reference for the scale and rotate checks.
        Bitmap start = flipped(edit);

        // Flips compose on the photo shown: horizontal, vertical, then both bring it back.
        click(tool(edit, R.id.llFlipHorizontal));
        // Mirrored left to right, the blue quarter moves to the top left.
        assertColor(Color.BLUE, flipped(edit), 0.2f, 0.2f);
        click(tool(edit, R.id.llFlipVertical));
        // Flipped again top to bottom, the former bottom right, yellow, reaches the top left.
        assertColor(Color.YELLOW, flipped(edit), 0.2f, 0.2f);
        click(tool(edit, R.id.llFlipHorVer));
        // Flipping both ways undoes the two flips before it, bringing red back.
        assertColor(Color.RED, flipped(edit), 0.2f, 0.2f);

        // The scale spinner (0.5x) and the rotate bar (90 degrees) redraw the photo as loaded,
        // keeping the flip made before them (mirrored: blue top left, then yellow when turned).
        click(tool(edit, R.id.llFlipHorizontal));
        ((Spinner) tool(edit, R.id.scale)).setSelection(1);
        // The scale change redraws after a delay.
        idle(100);
        // 0.5x halves the width.
        assertEquals(start.getWidth() / 2f, flipped(edit).getWidth(), 1);
        assertColor(Color.BLUE, flipped(edit), 0.2f, 0.2f);
        click(tool(edit, R.id.llFlipVerHor));
        ((SeekBar) tool(edit, R.id.rotate)).setProgress(90);
        // A 90-degree turn of the half-size photo makes its width the former half height.
        assertEquals(start.getHeight() / 2f, flipped(edit).getWidth(), 1);
        assertColor(Color.YELLOW, flipped(edit), 0.2f, 0.2f);

        // Transform opens uCrop's view: +90 and the wheel turn it; Done crops it back into the tool.
        click(tool(edit, R.id.llTransform));
        // Waits for the transform view to load the photo.
        idle(600);
        assertEquals(View.VISIBLE, tool(edit, R.id.ivMainImage).getVisibility());
        click(tool(edit, R.id.wrapper_rotate_by_angle));
        // The +90 button sets the label to exactly 90 degrees.
        assertEquals(String.format("%.1f\u00b0", 90f), angle(edit));
        // A short drag along the wheel turns it away from 90 degrees.
        drag(tool(edit, R.id.rotate_scroll_wheel), 100, 10, 120, 10, 140, 10);
        idle(600);
        assertNotEquals(String.format("%.1f\u00b0", 90f), angle(edit));
        click(tool(edit, R.id.tvDone));
        // Done in the transform view returns to the Flip tool without closing it.
        assertTrue(toolOpen(edit));
        Bitmap cropped = flipped(edit);
        // After the quarter turn, the crop comes back portrait.
        assertTrue(cropped.getHeight() > cropped.getWidth());
        assertColor(Color.GREEN, cropped, 0.3f, 0.3f);

        // After another Transform, "flip both" still counts: Done hands the editor the flips
        // (horizontal, then both: upside down), still mirrored.
        click(tool(edit, R.id.llFlipHorizontal));
        click(tool(edit, R.id.llTransform));
        idle(600);
        click(tool(edit, R.id.llFlipHorVer));
        // Done in the Flip tool hands its result to the editor and closes the tool.
        click(tool(edit, R.id.tvDone));
        assertFalse(toolOpen(edit));
        // The width is that of the transform's crop.
        assertEquals(cropped.getWidth(), edit.currentBitmap.getWidth());
        assertColor(Color.RED, edit.currentBitmap, 0.3f, 0.3f);
        // Only one new history entry, however many flips and transforms came before Done.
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
        // With one history entry there is nothing to undo or redo.
        assertFalse(redo.isEnabled());

        // Two results: a 1:1 crop, then a 3:4 crop of it.
        openTool(edit, R.id.llCrop);
        click(tool(edit, R.id.ll1_1));
        click(tool(edit, R.id.ivDone));
        openTool(edit, R.id.llCrop);
        click(tool(edit, R.id.ll3_4));
        click(tool(edit, R.id.ivDone));
        // 3:4 of the 150x150 square keeps the full height and a width of 112.5, within 1 px.
        assertEquals(height * 3 / 4f, edit.currentBitmap.getWidth(), 1);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        undo.performClick();
        idle(10);
        // Undo brings back the square.
        assertEquals(height, edit.currentBitmap.getWidth());
        assertEquals(height, edit.currentBitmap.getHeight());
        undo.performClick();
        idle(10);
        assertEquals(width, edit.currentBitmap.getWidth());
        Bitmap preview = shown(edit.mainImageView);
        // The preview is redrawn in the restored photo's proportions.
        assertEquals(width / (float) height, preview.getWidth() / (float) preview.getHeight(), 0.02f);
        assertFalse(undo.isEnabled());
        // At the oldest entry only redo is possible.
        assertTrue(redo.isEnabled());

        redo.performClick();
        idle(10);
        // Redo returns to the square, with the 3:4 crop still ahead.
        assertEquals(height, edit.currentBitmap.getWidth());
        assertTrue(undo.isEnabled());
        assertTrue(redo.isEnabled());

        // A 16:9 crop of the square now replaces the 3:4 step: nothing left to redo.
        openTool(edit, R.id.llCrop);
        click(tool(edit, R.id.ll16_9));
        click(tool(edit, R.id.ivDone));
        // 16:9 of the 150 square keeps the width and a height of 84.4, within 1 px.
        assertEquals(height * 9 / 16f, edit.currentBitmap.getHeight(), 1);
        // Original, square and 16:9: the 3:4 step was dropped in favour of the new result.
        assertEquals(3, edit.bitmapHistory.size());
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        undo.performClick();
        idle(10);
        // Undo goes back to the square, not to the dropped step.
        assertEquals(height, edit.currentBitmap.getHeight());
    }

    @Test
    public void withAToolsAdFlagOnTheToolClosesThroughTheInterstitialAtOnce() throws Exception {
        EditActivity edit = startEditor();
        // The defaults turn every tool's ad flag off; the stand-in has no way to turn one on, so
        // the call the tools make with the flag on is made here: the ad never fills, so the
        // feature's exit action runs at once.
        openTool(edit, R.id.llFlip);
        click(tool(edit, R.id.llFlipHorizontal));
        // Called with the feature name of the open tool; no ad is shown, so the tool's exit runs.
        AdsApplication.getInstance().showInterstitialThen(edit, "Flip");
        idle(10);
        // The tool closed after the call.
        assertFalse(toolOpen(edit));

        openTool(edit, R.id.llCrop);
        AdsApplication.getInstance().showInterstitialThen(edit, "Crop");
        idle(10);
        assertFalse(toolOpen(edit));

        openTool(edit, R.id.llBackground);
        AdsApplication.getInstance().showInterstitialThen(edit, "Background");
        idle(10);
        assertFalse(toolOpen(edit));
        // Exits made this way apply no result, so the history is unchanged.
        assertEquals(1, edit.bitmapHistory.size());
    }
}
