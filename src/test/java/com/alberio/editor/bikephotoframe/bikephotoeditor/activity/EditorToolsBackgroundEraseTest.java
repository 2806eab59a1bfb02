package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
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

import androidx.recyclerview.widget.RecyclerView;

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

import unnamed.CacheFileNames;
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
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static EditActivity startEditor() throws Exception {
        Bitmap photo = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 100; y++) {
                photo.setPixel(x, y, x < 80 ? Color.RED : Color.BLUE);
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
        idle(500);
        return edit;
    }

    /** Clicks the view with this id inside the open tool (R.id.framelayout). */
    private static View tool(EditActivity edit, int id) {
        return edit.findViewById(R.id.framelayout).findViewById(id);
    }

    /** The bitmap the editor shows (its own ivMainImage, under rvLayout). */
    private static Bitmap shown(EditActivity edit) {
        ImageView view = edit.findViewById(R.id.rvLayout).findViewById(R.id.ivMainImage);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void click(View view) {
        view.performClick();
        idle(10);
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

    @Test
    public void backgroundDoneGivesTheEditorTheCompositionAndBackAfterAChangeAsks() throws Exception {
        EditActivity edit = startEditor();
        Bitmap original = edit.currentBitmap;
        click(edit.findViewById(R.id.llBackground));
        idle(200);
        View photoLayout = tool(edit, R.id.rlPhoto);
        View photoView = tool(edit, R.id.ivMainImage);
        RecyclerView grid = (RecyclerView) tool(edit, R.id.rvSelect);
        assertEquals(19, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();

        // Drag the photo 20 px right and 10 px down over the purple background (photo_bg_0003).
        float x = photoView.getLeft() + 10;
        float y = photoView.getTop() + 10;
        drag(photoLayout, x, y, x + 10, y + 5, x + 20, y + 10, x + 20, y + 10);
        assertEquals(20f, photoView.getTranslationX(), 0.5f);
        click(tool(edit, R.id.ivDone));
        idle(100);

        Bitmap composed = edit.currentBitmap;
        assertNotEquals(original.getWidth() + "x" + original.getHeight(), composed.getWidth() + "x" + composed.getHeight());
        assertEquals(photoLayout.getWidth(), composed.getWidth());
        assertEquals(photoLayout.getHeight(), composed.getHeight());
        assertEquals(0xFF8E24AA, composed.getPixel(0, 0));
        int cy = photoView.getTop() + photoView.getHeight() / 2 + 10;
        assertEquals(Color.RED, composed.getPixel(photoView.getLeft() + photoView.getWidth() / 4 + 20, cy));
        assertEquals(Color.BLUE, composed.getPixel(photoView.getLeft() + photoView.getWidth() * 3 / 4 + 20, cy));
        assertNull(edit.getSupportFragmentManager().findFragmentById(R.id.framelayout));
        assertEquals(composed.getWidth() / (float) composed.getHeight(), shown(edit).getWidth() / (float) shown(edit).getHeight(), 0.02f);
        assertEquals(0xFF8E24AA, shown(edit).getPixel(0, 0));

        // Open it again, pick a background, press Back: the discard dialog; Discard keeps the photo.
        click(edit.findViewById(R.id.llBackground));
        idle(200);
        ((RecyclerView) tool(edit, R.id.rvSelect)).findViewHolderForAdapterPosition(5).itemView.performClick();
        edit.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvDiscard).performClick();
        idle(100);
        assertNull(edit.getSupportFragmentManager().findFragmentById(R.id.framelayout));
        assertSame(composed, edit.currentBitmap);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rvLayout).getVisibility());
    }

    @Test
    public void eraseSaveGivesTheEditorTheErasedTrimmedPhotoAfterItsWait() throws Exception {
        EditActivity edit = startEditor();
        int width = edit.currentBitmap.getWidth();
        int height = edit.currentBitmap.getHeight();
        click(edit.findViewById(R.id.llErase));
        idle(300);

        // Auto erase, touched on the blue half: every blue pixel goes.
        click(tool(edit, R.id.llAuto));
        ((SeekBar) tool(edit, R.id.offsetSeekBar1)).setProgress(300);
        EraseView canvas = EraseFragment.eraseView;
        float scale = Math.min(canvas.getWidth() / (float) width, canvas.getHeight() / (float) height);
        float vx = (canvas.getWidth() - width * scale) / 2 + width * 3 / 4f * scale;
        float vy = canvas.getHeight() / 2f;
        drag(canvas, vx, vy, vx, vy);

        click(tool(edit, R.id.tvSave));
        idle(6900);
        assertEquals(width, edit.currentBitmap.getWidth());
        idle(200);

        // The red half, trimmed of the transparent right half (the seam's blended column may stay).
        Bitmap erased = edit.currentBitmap;
        assertEquals(height, erased.getHeight());
        assertEquals(width / 2f, erased.getWidth(), 1.5f);
        assertEquals(Color.RED, erased.getPixel(0, 0));
        assertEquals(Color.RED, erased.getPixel(erased.getWidth() / 2, height - 1));
        assertNotEquals(0, Color.alpha(erased.getPixel(erased.getWidth() - 1, height / 2)));
        assertEquals(erased.getWidth() / (float) height, shown(edit).getWidth() / (float) shown(edit).getHeight(), 0.02f);
        assertNull(edit.getSupportFragmentManager().findFragmentById(R.id.framelayout));
    }
}
