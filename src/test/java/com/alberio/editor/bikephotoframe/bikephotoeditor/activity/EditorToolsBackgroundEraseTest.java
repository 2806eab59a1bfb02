/*
 * Robolectric tests that run the editor's Background and Erase tools through to the bitmap they
 * hand back to EditActivity. The @Before hook makes AsyncTasks run inline, and idle(ms) advances
 * the clock past the tools' delayed steps. The photo's left half is red and its right half blue,
 * so pixel checks can tell where the photo sits inside a composition. They can also show which
 * part an erase removed. Results are checked both in currentBitmap and in the editor's displayed
 * image, and the tool is expected to leave the frame layout.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.alberio.editor.bikephotoframe.bikephotoeditor.activity.EditorTestSupport.*;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.EraseFragment;
import unnamed.EraseView;

/**
 * The editor's Background and Erase tools, opened from the editor with a 160x100 photo, red on
 * its left half and blue on its right.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsBackgroundEraseTest {

    @Before
    public void runTasksInline() {
        // Background work runs on the calling thread, so its result is in place before the next
        // line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static EditActivity startEditor() throws Exception {
        // Columns 0 to 79 are red and 80 to 159 blue.
        return EditorTestSupport.startEditor(photo(160, 100, (x, y) -> x < 80 ? Color.RED : Color.BLUE));
    }

    @Test
    public void backgroundDoneGivesTheEditorTheCompositionAndBackAfterAChangeAsks() throws Exception {
        EditActivity edit = startEditor();
        // Kept so the composition can be shown to differ from it and so Discard can be checked
        // later.
        Bitmap original = edit.currentBitmap;
        openTool(edit, R.id.llBackground);
        View photoLayout = tool(edit, R.id.rlPhoto);
        View photoView = tool(edit, R.id.ivMainImage);
        RecyclerView grid = (RecyclerView) tool(edit, R.id.rvSelect);
        // One cell per bundled background.
        assertEquals(19, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();

        // Drag the photo 20 px right and 10 px down over the purple background (photo_bg_0003).
        float x = photoView.getLeft() + 10;
        float y = photoView.getTop() + 10;
        // Moves in two steps of (10, 5) and lifts at the end point, for a total shift of 20 px
        // right and 10 px down.
        drag(photoLayout, x, y, x + 10, y + 5, x + 20, y + 10, x + 20, y + 10);
        assertEquals(20f, photoView.getTranslationX(), 0.5f);
        click(tool(edit, R.id.ivDone));
        // Lets the delayed hand-back of the composition run.
        idle(100);

        Bitmap composed = edit.currentBitmap;
        assertNotEquals(original.getWidth() + "x" + original.getHeight(), composed.getWidth() + "x" + composed.getHeight());
        // The composition is the photo layout's size, background included, not the photo's.
        assertEquals(photoLayout.getWidth(), composed.getWidth());
        assertEquals(photoLayout.getHeight(), composed.getHeight());
        // The top-left corner is background only, and shows the purple picked above.
        assertEquals(0xFF8E24AA, composed.getPixel(0, 0));
        // Vertical middle of the photo view, shifted 10 px to follow the drag.
        int cy = photoView.getTop() + photoView.getHeight() / 2 + 10;
        // A quarter and three quarters across the moved photo fall in its red and blue halves.
        assertEquals(Color.RED, composed.getPixel(photoView.getLeft() + photoView.getWidth() / 4 + 20, cy));
        assertEquals(Color.BLUE, composed.getPixel(photoView.getLeft() + photoView.getWidth() * 3 / 4 + 20, cy));
        assertNull(edit.getSupportFragmentManager().findFragmentById(R.id.framelayout));
        // The editor displays the composition without distorting its proportions.
        assertEquals(composed.getWidth() / (float) composed.getHeight(), shownInEditor(edit).getWidth() / (float) shownInEditor(edit).getHeight(), 0.02f);
        assertEquals(0xFF8E24AA, shownInEditor(edit).getPixel(0, 0));

        // Open it again, pick a background, press Back: the discard dialog; Discard keeps the photo.
        openTool(edit, R.id.llBackground);
        ((RecyclerView) tool(edit, R.id.rvSelect)).findViewHolderForAdapterPosition(5).itemView.performClick();
        // A background was picked, which counts as a change, so Back raises the discard dialog.
        edit.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvDiscard).performClick();
        idle(100);
        assertNull(edit.getSupportFragmentManager().findFragmentById(R.id.framelayout));
        // Discarding keeps the exact same bitmap object, with no new result.
        assertSame(composed, edit.currentBitmap);
        // The editor's tool bar is visible again once the tool closes.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rvLayout).getVisibility());
    }

    @Test
    public void eraseSaveGivesTheEditorTheErasedTrimmedPhotoAfterItsWait() throws Exception {
        EditActivity edit = startEditor();
        int width = edit.currentBitmap.getWidth();
        int height = edit.currentBitmap.getHeight();
        openTool(edit, R.id.llErase);

        // Auto erase, touched on the blue half: every blue pixel goes.
        click(tool(edit, R.id.llAuto));
        ((SeekBar) tool(edit, R.id.offsetSeekBar1)).setProgress(300);
        // The erase canvas is reached through a static field on the fragment.
        EraseView canvas = EraseFragment.eraseView;
        // Fit-inside scale of the photo on the canvas, as used by the centring arithmetic below.
        float scale = Math.min(canvas.getWidth() / (float) width, canvas.getHeight() / (float) height);
        // Left letterbox margin plus three quarters of the scaled width: on a 320-wide canvas with
        // scale 2 this is 0 + 120 * 2 = 240, in the blue half.
        float vx = (canvas.getWidth() - width * scale) / 2 + width * 3 / 4f * scale;
        float vy = canvas.getHeight() / 2f;
        // A tap at a single point is the touch that auto erase acts on.
        drag(canvas, vx, vy, vx, vy);

        click(tool(edit, R.id.tvSave));
        // After 6900 ms the editor still has the full-width photo, so the save has not yet been
        // handed over.
        idle(6900);
        assertEquals(width, edit.currentBitmap.getWidth());
        // The remaining wait delivers the erased result.
        idle(200);

        // The red half, trimmed of the transparent right half (the seam's blended column may stay).
        Bitmap erased = edit.currentBitmap;
        assertEquals(height, erased.getHeight());
        // About 80 px wide: the transparent half is trimmed, with 1.5 px of slack for the blended
        // seam.
        assertEquals(width / 2f, erased.getWidth(), 1.5f);
        assertEquals(Color.RED, erased.getPixel(0, 0));
        assertEquals(Color.RED, erased.getPixel(erased.getWidth() / 2, height - 1));
        // The rightmost column kept is not fully transparent, so no empty column was left.
        assertNotEquals(0, Color.alpha(erased.getPixel(erased.getWidth() - 1, height / 2)));
        assertEquals(erased.getWidth() / (float) height, shownInEditor(edit).getWidth() / (float) shownInEditor(edit).getHeight(), 0.02f);
        assertNull(edit.getSupportFragmentManager().findFragmentById(R.id.framelayout));
    }
}
