/*
 * Walks the cut-out flow under Robolectric with native graphics. The photo is cropped on
 * CutActivity and the region is passed to EraseActivity, where it is erased and saved. The cut-out
 * is then composed over a background, and the result opens the editor. Each stage is built from
 * the intent the previous screen sent, fetched by next(), which also checks the target screen and
 * request code 1025. The screens share results through static fields such as
 * CropOverlayView.points, EraseActivity.sourceBitmap, eraseView and maskView, so assertions read
 * them there. AsyncTasks run inline and fake time advances through idle, so each step has finished
 * before the next assertion.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.alberio.editor.bikephotoframe.bikephotoeditor.activity.EditorTestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import unnamed.CacheFileNames;
import unnamed.CropOverlayView;
import unnamed.EraseView;

/**
 * The cut-out flow, started as home starts it: CutActivity with extra "URI" = a photo's file Uri.
 * The photo is 160x100, red on its left half and blue on its right.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutOutTest {

    private static final int RED = Color.RED;
    private static final int BLUE = Color.BLUE;

    @Before
    public void runTasksInline() {
        // Runs each AsyncTask on the calling thread, so decodes and saves complete within the
        // click or idle that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A 160x100 PNG in the cache, its left half one colour, its right half another. */
    private static File halves(String name, int left, int right) throws Exception {
        // x < 80 splits the 160 px width exactly: columns 0 to 79 take the left colour and columns
        // 80 to 159 take the right one.
        return png(new File(name), photo(160, 100, (x, y) -> x < 80 ? left : right));
    }

    private static CutActivity startCut() throws Exception {
        // photo.png in the cache is rewritten on every call, so each test starts from the same red
        // and blue image.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .putExtra("URI", Uri.fromFile(halves("photo.png", RED, BLUE)).toString());
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        // 100 ms of fake time lets the screen finish loading the photo, so the tests can read
        // currentBitmap straight away.
        idle(100);
        return cut;
    }

    /** Drags across the child as its parent dispatches it: xy in the child's untransformed box. */
    private static void dragIn(View child, float... xy) {
        // The points are cloned so the caller's array is left as it was. Even indices are x and
        // odd ones y, each shifted by the child's left and top: a child at left 30 turns point
        // (50, 50) into (80, top + 50).
        float[] inParent = xy.clone();
        for (int i = 0; i < inParent.length; i += 2) {
            inParent[i] += child.getLeft();
            inParent[i + 1] += child.getTop();
        }
        // The events go to the parent, as a real touch reaches it first, so the parent's handling
        // decides how the child moves.
        drag((View) child.getParent(), inParent);
    }

    /** Two fingers from 40 px apart to 80 px apart, around the centre of the view's parent. */
    private static void pinchOut(View child) {
        View view = (View) child.getParent();
        long time = SystemClock.uptimeMillis();
        // The fingers straddle the parent's centre at one height, so only their distance changes:
        // 40 px apart at first and 80 px after the move, a 2x spread.
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        // Finger 0 goes down alone at cx - 20, then finger 1 joins as pointer index 1, encoded
        // with ACTION_POINTER_INDEX_SHIFT.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, cx - 20, cy, 0));
        view.dispatchTouchEvent(twoFingers(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 20));
        // Each finger moves 20 px outward, so the half-distance grows from 20 to 40.
        view.dispatchTouchEvent(twoFingers(time, MotionEvent.ACTION_MOVE, cx, cy, 40));
        view.dispatchTouchEvent(twoFingers(time, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 40));
        // The remaining finger 0 lifts at cx - 40, where the move left it, so the lift adds no
        // motion.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, cx - 40, cy, 0));
        idle(10);
    }

    private static MotionEvent twoFingers(long time, int action, float cx, float cy, float half) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? cx - half : cx + half;
            coords[i].y = cy;
        }
        // Pointer ids match their indices. The trailing arguments are meta state, button state, x
        // and y precision of 1, device id, edge flags, source and flags.
        return MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static TextView findSnackbarText(View view) {
        // Depth-first search of the view tree for the snackbar's text. It returns null when no
        // snackbar is shown.
        if (view.getId() == R.id.snackbar_text) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findSnackbarText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Intent next(Activity activity, Class<?> screen, int requestCode) {
        // Takes the oldest start-for-result not yet read, so repeated calls step through the
        // starts in order.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** A free crop of the whole photo, then Done: EraseActivity as CutActivity opens it. */
    private static EraseActivity startErase() throws Exception {
        CutActivity cut = startCut();
        // The free ratio lets Done crop the whole photo without a hand-drawn trace.
        click(cut, R.id.llFree);
        click(cut, R.id.ivDone);
        Intent intent = next(cut, EraseActivity.class, 1025);
        EraseActivity erase = Robolectric.buildActivity(EraseActivity.class, intent).setup().get();
        // 300 ms lets EraseActivity set up its canvas and eraseView before the tests touch them.
        idle(300);
        return erase;
    }

    /** Touches the erase canvas at bitmap pixel (x, y), with the finger offset px below it. */
    private static void touchBitmap(float x, float y, int offset) {
        EraseView view = EraseActivity.eraseView;
        // Assumes the erase bitmap is the full 160x100 photo, fitted and centred with its aspect
        // kept. In a 320x400 view the scale is min(2, 4) = 2 and the image starts 100 px down, so
        // pixel (40, 30) is touched at (80, 160 + offset).
        float scale = Math.min(view.getWidth() / 160f, view.getHeight() / 100f);
        float vx = (view.getWidth() - 160 * scale) / 2 + x * scale;
        float vy = (view.getHeight() - 100 * scale) / 2 + y * scale + offset;
        // Down and up at one point make a tap with no move in between.
        drag(view, vx, vy, vx, vy);
    }

    private static int pixel(int x, int y) {
        // Reads the erase view's result afresh on each call, so it shows undo and redo as soon as
        // they land.
        return EraseActivity.eraseView.getFinalBitmap().getPixel(x, y);
    }

    @Test
    public void handCropHandsTheInsideOfTheTraceToEraseAndFlipRotateResetClearIt() throws Exception {
        CutActivity cut = startCut();
        // Done with no trace and no ratio chosen must only show the snackbar and start nothing.
        click(cut, R.id.ivDone);
        assertEquals("Please Crop it", findSnackbarText(cut.getWindow().getDecorView()).getText().toString());
        assertNull(shadowOf(cut).getNextStartedActivity());

        // An open three-point trace, only to check that reset empties the shared point list.
        drag(cut.maskView, 10, 10, 50, 10, 50, 50);
        click(cut, R.id.ivReset);
        assertEquals(0, CropOverlayView.points.size());

        // An 80x80 square around the photo's centre, where red meets blue.
        int width = cut.currentBitmap.getWidth();
        int height = cut.currentBitmap.getHeight();
        float cx = width / 2f;
        float cy = height / 2f;
        // If currentBitmap were 320x200, this square would span x 120 to 200 and y 60 to 140,
        // straddling the red and blue seam at 160.
        drag(cut.maskView, cx - 40, cy - 40, cx, cy - 40, cx + 40, cy - 40, cx + 40, cy + 40, cx - 40, cy + 40);
        click(cut, R.id.ivDone);
        next(cut, EraseActivity.class, 1025);
        Bitmap region = EraseActivity.sourceBitmap;
        // Trimmed to the square and its feathered edge (a 40 px blur), clear of the photo's corner.
        assertTrue(region.getWidth() + "x" + region.getHeight(), region.getWidth() < width - 60);
        // Points 20 px either side of the region's centre fall on the red and the blue half, and
        // both must be mostly opaque. The corner (0, 0) lies outside the square and must be mostly
        // clear.
        int left = region.getPixel(region.getWidth() / 2 - 20, region.getHeight() / 2);
        int right = region.getPixel(region.getWidth() / 2 + 20, region.getHeight() / 2);
        assertTrue(Color.alpha(left) > 150 && Color.red(left) > 200 && Color.blue(left) < 50);
        assertTrue(Color.alpha(right) > 150 && Color.blue(right) > 200 && Color.red(right) < 50);
        assertTrue(Color.alpha(region.getPixel(0, 0)) < 128);
        // Lets the handoff's pending main-looper work finish before the same screen is reused for
        // flip and rotate.
        idle(1000);

        // A fresh trace goes in before each transform, to check that both flipping and rotating
        // discard it.
        drag(cut.maskView, 10, 10, 50, 10, 50, 50);
        click(cut, R.id.ivFlip);
        // After a horizontal flip the left edge holds the former right half, which is blue.
        assertEquals(BLUE, cut.currentBitmap.getPixel(5, height / 2));
        assertEquals(0, CropOverlayView.points.size());
        drag(cut.maskView, 10, 10, 50, 10, 50, 50);
        click(cut, R.id.ivRotate);
        // Rotating by a quarter turn swaps the width and height.
        assertEquals(height, cut.currentBitmap.getWidth());
        assertEquals(width, cut.currentBitmap.getHeight());
        assertEquals(0, CropOverlayView.points.size());
    }

    @Test
    public void aPhotoOfAFewPixelsOpensGrownToTheScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .putExtra("URI", Uri.fromFile(png(new File("tiny.png"), photo(8, 6, (x, y) -> RED))).toString());
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        idle(100);
        int width = cut.currentBitmap.getWidth();
        // The photo must be enlarged past 100 px yet stay narrower than the display; a bitmap left
        // at 8 px fails the first bound.
        assertTrue(width + " px", width > 100 && width < cut.getResources().getDisplayMetrics().widthPixels);
        // A solid photo is still red at its centre after scaling.
        assertEquals(RED, cut.currentBitmap.getPixel(width / 2, cut.currentBitmap.getHeight() / 2));
    }

    @Test
    public void ratioCropHandsEraseTheFrameOfTheChosenRatioAndRotateTurnsIt() throws Exception {
        CutActivity cut = startCut();
        // Each row holds the ratio button's id and then the expected crop width and height from
        // the 160x100 photo. The largest frame of that ratio is taken: 3:4 at height 100 is 75
        // wide, 4:3 is 133 (from 133.3), 9:16 is 56, and 16:9 at width 160 is 90 high.
        int[][] ratios = {{R.id.ll1_1, 100, 100}, {R.id.ll3_4, 75, 100}, {R.id.ll4_3, 133, 100},
                {R.id.ll9_16, 56, 100}, {R.id.ll16_9, 160, 90}, {R.id.llFree, 160, 100}};
        for (int[] ratio : ratios) {
            click(cut, ratio[0]);
            // Choosing a ratio must show the rectangular crop layout rlSimpleCrop.
            assertEquals(View.VISIBLE, cut.findViewById(R.id.rlSimpleCrop).getVisibility());
            click(cut, R.id.ivDone);
            next(cut, EraseActivity.class, 1025);
            assertEquals(ratio[1], EraseActivity.sourceBitmap.getWidth());
            assertEquals(ratio[2], EraseActivity.sourceBitmap.getHeight());
            // An idle between rounds lets each Done finish before the next ratio is picked.
            idle(1000);
        }
        // The last round is Free and covers the whole photo, so its corner is the photo's red
        // corner.
        assertEquals(RED, EraseActivity.sourceBitmap.getPixel(0, 0));

        // The rotation applies to the photo itself, so the free crop that follows is 100x160.
        click(cut, R.id.ivRotate);
        click(cut, R.id.ivDone);
        next(cut, EraseActivity.class, 1025);
        assertEquals(100, EraseActivity.sourceBitmap.getWidth());
        assertEquals(160, EraseActivity.sourceBitmap.getHeight());
        // Turned 90 degrees counterclockwise: the red left half is now the bottom.
        assertEquals(RED, EraseActivity.sourceBitmap.getPixel(50, 150));
        assertEquals(BLUE, EraseActivity.sourceBitmap.getPixel(50, 10));
    }

    @Test
    public void eraseAutoEraseRestoreUndoAndRedoEditThePixels() throws Exception {
        EraseActivity erase = startErase();

        // Manual, radius 10, offset 40: the pixel 40 px above the finger goes, the one under it stays.
        click(erase, R.id.llManual);
        ((SeekBar) erase.findViewById(R.id.radiusSeekBar)).setProgress(0);
        ((SeekBar) erase.findViewById(R.id.offsetSeekBar)).setProgress(340);
        // The finger lands 40 view pixels below bitmap pixel (40, 30). With the erase offset set
        // to match, the point above the finger is erased.
        touchBitmap(40, 30, 40);
        assertEquals(Color.TRANSPARENT, pixel(40, 30));
        // Pixels away from the brush stay red, including a far corner.
        assertEquals(RED, pixel(40, 80));
        assertEquals(RED, pixel(5, 5));

        click(erase, R.id.ivUndo);
        // Undo and redo land later, so the test polls for the pixel instead of checking right
        // after the click.
        waitFor(() -> pixel(40, 30) == RED);
        click(erase, R.id.ivRedo);
        waitFor(() -> pixel(40, 30) == Color.TRANSPARENT);

        // Auto: the touched blue and every blue pixel joined to it go; red stays.
        click(erase, R.id.llAuto);
        ((SeekBar) erase.findViewById(R.id.offsetSeekBar1)).setProgress(300);
        // With offset 0 the finger sits on bitmap pixel (120, 50), inside the blue half.
        touchBitmap(120, 50, 0);
        // (159, 99) is the far blue corner and (80, 0) the first blue column, both linked to the
        // tap through blue. (79, 0) is the last red column, so the fill stops at the seam.
        assertEquals(Color.TRANSPARENT, pixel(159, 99));
        assertEquals(Color.TRANSPARENT, pixel(80, 0));
        assertEquals(RED, pixel(79, 0));

        // Restore paints the original back under the brush, with the original shown behind.
        click(erase, R.id.llRestore);
        // Restore mode shows EraseActivity.maskView, a view shared through a static field.
        assertEquals(View.VISIBLE, EraseActivity.maskView.getVisibility());
        ((SeekBar) erase.findViewById(R.id.offsetSeekBar)).setProgress(300);
        // Tapping the erased spot brings its blue back; the far corner, outside the brush, stays
        // clear.
        touchBitmap(120, 50, 0);
        assertEquals(BLUE, pixel(120, 50));
        assertEquals(Color.TRANSPARENT, pixel(159, 99));
    }

    @Test
    public void eraseZoomCompareAndBackAfterAnEditAsks() throws Exception {
        EraseActivity erase = startErase();
        View canvas = erase.findViewById(R.id.mainRel);

        click(erase, R.id.llZoom);
        // In zoom mode a one-finger drag pans the canvas: going from (50, 50) to (80, 70) moves it
        // 30 right and 20 down. The last point is repeated so the final move ends where the finger
        // lifts.
        dragIn(canvas, 50, 50, 70, 60, 80, 70, 80, 70);
        assertEquals(30f, canvas.getTranslationX(), 0.5f);
        assertEquals(20f, canvas.getTranslationY(), 0.5f);
        // The spread from 40 to 80 px doubles the canvas scale.
        pinchOut(canvas);
        assertEquals(2f, canvas.getScaleX(), 0.05f);
        // Zooming edits nothing.
        assertEquals(RED, pixel(40, 30));

        // While the compare view is held down the original image shows, and lifting the finger
        // hides it again.
        View compare = erase.findViewById(R.id.ivOldImage);
        View original = erase.findViewById(R.id.ivOldImg);
        long time = SystemClock.uptimeMillis();
        compare.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, original.getVisibility());
        compare.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.GONE, original.getVisibility());

        // Back opens a dialog instead of finishing at once, and its Discard button finishes the
        // screen.
        click(erase, R.id.ivBack);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvDiscard).performClick();
        assertTrue(erase.isFinishing());
    }

    /** Auto-erases the blue half and saves: the cut-out is the red half. */
    private static Intent saveRedHalf(EraseActivity erase) {
        // Auto mode with offset progress 300, the same settings as the auto-erase test, puts the
        // finger right on the blue pixel.
        click(erase, R.id.llAuto);
        ((SeekBar) erase.findViewById(R.id.offsetSeekBar1)).setProgress(300);
        touchBitmap(120, 50, 0);
        click(erase, R.id.ivSave);
        // 7100 ms of fake time lets the save and the move to BackgroundActivity finish before
        // next() reads the started intent.
        idle(7100);
        return next(erase, BackgroundActivity.class, 1025);
    }

    @Test
    public void saveWritesTheCutOutTrimmedToItsContentAndOpensBackground() throws Exception {
        EraseActivity erase = startErase();
        Intent background = saveRedHalf(erase);

        // The cut-out is saved in the cache under CUTOUT_FILE_NAME, and its Uri travels as the
        // intent's data, not as an extra.
        File saved = new File(erase.getCacheDir(), CacheFileNames.CUTOUT_FILE_NAME);
        assertEquals(Uri.fromFile(saved), background.getData());
        Bitmap cutOut = BitmapFactory.decodeFile(saved.getPath());
        // The saved file is trimmed to its opaque content, the 80 red columns at full height, so
        // the red corner sits at (79, 99).
        assertEquals(80, cutOut.getWidth());
        assertEquals(100, cutOut.getHeight());
        assertEquals(RED, cutOut.getPixel(79, 99));
    }

    @Test
    public void backgroundComposesTheCutOutOverAChosenBackgroundAndOpensTheEditor() throws Exception {
        Intent intent = saveRedHalf(startErase());
        BackgroundActivity bg = Robolectric.buildActivity(BackgroundActivity.class, intent).setup().get();
        idle(200);
        ImageView backgroundView = bg.findViewById(R.id.ivBackgroung);
        ImageView cutOutView = bg.findViewById(R.id.ivMainImage);
        // The screen opens on a default solid colour, read at the centre of the background bitmap.
        assertEquals(0xFFE53935, background(backgroundView));
        assertEquals(RED, ((BitmapDrawable) cutOutView.getDrawable()).getBitmap().getPixel(0, 0));

        RecyclerView grid = bg.findViewById(R.id.rvSelect);
        // The grid offers 19 items, and tapping position 2 swaps in another solid colour.
        assertEquals(19, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(0xFF8E24AA, background(backgroundView));

        // Add background fires an ACTION_PICK for images. The result is fed back as if the gallery
        // had returned a solid green file.
        click(bg, R.id.llAddbg);
        Intent pick = shadowOf(bg).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(bg).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(halves("gallery.png", Color.GREEN, Color.GREEN))));
        idle(10);
        assertEquals(Color.GREEN, background(backgroundView));

        // The cut-out is dragged through its parent: going from (10, 10) to (30, 20) moves it 20
        // right and 10 down.
        dragIn(cutOutView, 10, 10, 20, 15, 30, 20, 30, 20);
        assertEquals(20f, cutOutView.getTranslationX(), 0.5f);
        assertEquals(10f, cutOutView.getTranslationY(), 0.5f);

        // Done writes the composed photo to CACHE_FILE_NAME and starts the editor with that file
        // as its data and the EXTRA_KEY marker as an extra.
        click(bg, R.id.ivDone);
        Intent edit = next(bg, EditActivity.class, 1025);
        assertEquals(CacheFileNames.EXTRA_VALUE, edit.getStringExtra(CacheFileNames.EXTRA_KEY));
        File composed = new File(bg.getCacheDir(), CacheFileNames.CACHE_FILE_NAME);
        assertEquals(Uri.fromFile(composed), edit.getData());
        Bitmap photo = BitmapFactory.decodeFile(composed.getPath());
        View photoLayout = bg.findViewById(R.id.rlPhoto);
        // The composed image has the photo layout's width, so view positions map one to one onto
        // its pixels.
        assertEquals(photoLayout.getWidth(), photo.getWidth());
        assertEquals(Color.GREEN, photo.getPixel(0, 0));
        // The cut-out's centre in window coordinates, minus the layout's origin, gives its pixel
        // in the composed image, which must be red.
        int[] at = new int[2];
        int[] origin = new int[2];
        cutOutView.getLocationInWindow(at);
        photoLayout.getLocationInWindow(origin);
        assertEquals(RED, photo.getPixel(at[0] - origin[0] + cutOutView.getWidth() / 2,
                at[1] - origin[1] + cutOutView.getHeight() / 2));

        // The editor started from the composed intent hides the crop, erase and background tools
        // and shows the photo within 2 px of its width.
        EditActivity editor = startEditor(edit);
        assertEquals(View.GONE, editor.findViewById(R.id.llCrop).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.llErase).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.llBackground).getVisibility());
        assertEquals(photo.getWidth(), editor.currentBitmap.getWidth(), 2);
    }

    private static int background(ImageView view) {
        // A single centre pixel is enough to tell these solid backgrounds apart.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
