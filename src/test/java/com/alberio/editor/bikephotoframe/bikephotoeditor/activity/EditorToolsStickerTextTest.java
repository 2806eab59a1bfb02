/*
 * Drives the editor's Text and Sticker tools end to end under Robolectric with native graphics, so
 * font widths and merged pixels are really drawn. Each test starts the editor with a solid blue
 * photo, opens a tool, and acts through clicks and touch drags on views found with tool and cell.
 * It then checks view state, or the bitmap the editor shows after Done. Downloadable fonts and
 * stickers come from the ContentHost rule, and the @Before hook makes AsyncTask work run inline,
 * though files are still awaited with waitFor. corner converts a sticker's handle positions into
 * window coordinates, the space that drag uses.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.alberio.editor.bikephotoframe.bikephotoeditor.activity.EditorTestSupport.*;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.StickerView;

/**
 * The editor's Text and Sticker tools, opened from the editor with a 200x150 blue photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsStickerTextTest {

    /** The content host of the editor's downloadable stickers and fonts. */
    @Rule
    public final ContentHost content = new ContentHost();

    @Before
    public void runTasksInline() {
        // Replaces the AsyncTask executor with a direct call, so background steps run at execute
        // time instead of on a pool thread; it has to be set before startEditor in each test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static EditActivity startEditor() throws Exception {
        // Blue matters to the pixel checks: the text test counts pixels with blue below 80, and
        // the sticker test's green and yellow tests need blue below 60, so photo pixels are never
        // counted as either.
        return EditorTestSupport.startEditor(photo(200, 150, (x, y) -> Color.BLUE));
    }

    /** Where a sticker's corner (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left) is on screen. */
    private static float[] corner(StickerView sticker, int corner) {
        // getCorners is a flat x,y array, so corner k reads c[2k] and c[2k+1]; for example corner
        // 2 reads c[4], c[5]. The code treats these as relative to the view and adds its window
        // position.
        int[] at = new int[2];
        sticker.getLocationInWindow(at);
        float[] c = sticker.getCorners();
        return new float[]{at[0] + c[2 * corner], at[1] + c[2 * corner + 1]};
    }

    private static float width(Typeface typeface) {
        // Fonts are told apart by the width of the string the tests type, measured at size 100,
        // where distinct faces differ by more than a pixel.
        Paint paint = new Paint();
        paint.setTextSize(100);
        paint.setTypeface(typeface);
        return paint.measureText("Hi there");
    }

    @Test
    public void textIsStyledAddedOverThePhotoEditedAgainAndMergedOnDone() throws Exception {
        EditActivity edit = startEditor();
        openTool(edit, R.id.llText);
        // After openTool shows the tool, a click on llText, found through tool, is what brings up
        // the panel rlText checked below.
        click(tool(edit, R.id.llText));
        View panel = tool(edit, R.id.rlText);
        TextView preview = (TextView) tool(edit, R.id.aflText);
        EditText input = (EditText) tool(edit, R.id.edText);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Typing shows the text, in the default font.
        input.setText("Hi there");
        assertEquals("Hi there", preview.getText().toString());
        Typeface robotoLight = Typeface.createFromAsset(edit.getAssets(), "fonts/Roboto-Light.ttf");
        // The preview starts in the Roboto-Light asset; the next check proves that font measures
        // over 1 px away from Typeface.DEFAULT, so this match is not met by accident.
        assertEquals(width(robotoLight), width(preview.getTypeface()), 0.01f);
        assertTrue(Math.abs(width(Typeface.DEFAULT) - width(preview.getTypeface())) > 1f);

        // The content JSON's fonts: a tap downloads font1 into fireFontDir, the next applies it.
        RecyclerView list = (RecyclerView) tool(edit, R.id.rvText);
        // Two fonts are listed because that is what ContentHost's content JSON offers.
        assertEquals(2, list.getAdapter().getItemCount());
        click(cell(list, 0));
        // The first tap on a font that is not yet on disk only shows this toast and starts the
        // download.
        assertEquals("Image is not load yet", ShadowToast.getTextOfLatestToast());
        // Downloads are stored as a directory named after the file, with the file inside it.
        File font = new File(edit.getDir("fireFontDir", 0), "font1.ttf/font1.ttf");
        waitFor(font::exists);
        click(cell(list, 0));
        assertEquals(width(Typeface.createFromFile(font)), width(preview.getTypeface()), 0.01f);
        assertTrue(Math.abs(width(robotoLight) - width(preview.getTypeface())) > 1f);

        // Colour from the palette (its second swatch), alignment and shadow.
        click(tool(edit, R.id.ivChangeColor));
        // Once ivChangeColor is pressed, rvText lists palette swatches instead of fonts, so cell 1
        // is the second swatch.
        click(cell(list, 1));
        assertEquals(Color.parseColor("#FF1100"), preview.getCurrentTextColor());
        click(tool(edit, R.id.ivAlign));
        // Masking drops the vertical gravity bits so that only the horizontal alignment is
        // compared.
        assertEquals(Gravity.LEFT, preview.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        click(tool(edit, R.id.ivCircle));
        assertEquals(1.6f, preview.getShadowRadius(), 0.01f);

        // Adding it puts a text sticker over the photo.
        click(tool(edit, R.id.ivAddtext));
        ViewGroup photo = (ViewGroup) tool(edit, R.id.rlPhoto);
        // A newly added sticker is the last child of rlPhoto.
        StickerView sticker = (StickerView) photo.getChildAt(photo.getChildCount() - 1);
        assertEquals(View.GONE, panel.getVisibility());
        // Lets layout settle before the corners and the window position are read for touches.
        idle(50);

        // Its edit handle opens the panel again with the sticker's text; the change updates it.
        float[] edit1 = corner(sticker, 1);
        // A drag that starts and ends on the same point acts as a tap; corner 1, top-right, is the
        // edit handle.
        drag(edit, edit1[0], edit1[1], edit1[0], edit1[1]);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Hi there", input.getText().toString());
        input.setText("Ho there");
        click(tool(edit, R.id.ivAddtext));
        // Counting StickerViews proves that editing rewrote the existing sticker instead of adding
        // a second one.
        int stickers = 0;
        for (int i = 0; i < photo.getChildCount(); i++) {
            stickers += photo.getChildAt(i) instanceof StickerView ? 1 : 0;
        }
        assertEquals(1, stickers);
        assertEquals("Ho there", sticker.getText());

        // Done merges the text into the photo the editor shows.
        click(tool(edit, R.id.tvDone));
        idle(100);
        // Done removes the tool's fragment from framelayout.
        assertNull(edit.getSupportFragmentManager().findFragmentById(R.id.framelayout));
        Bitmap shown = shownInEditor(edit);
        int red = 0;
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                int c = shown.getPixel(x, y);
                // The colour #FF1100 has red 255 and blue 0, while the blue photo has red 0, so
                // only text pixels pass this test.
                red += Color.red(c) > 200 && Color.blue(c) < 80 ? 1 : 0;
            }
        }
        assertTrue("text pixels: " + red, red > 50);
    }

    @Test
    public void aTapWhereTwoTextsOverlapSelectsTheTopOne() throws Exception {
        EditActivity edit = startEditor();
        openTool(edit, R.id.llText);
        ViewGroup photo = (ViewGroup) tool(edit, R.id.rlPhoto);
        EditText input = (EditText) tool(edit, R.id.edText);
        // Each round reopens the panel, types and adds, so "Above" is added second, ends up the
        // last child and is drawn on top.
        for (String text : new String[]{"Below", "Above"}) {
            click(tool(edit, R.id.llText));
            input.setText(text);
            click(tool(edit, R.id.ivAddtext));
        }
        StickerView below = (StickerView) photo.getChildAt(photo.getChildCount() - 2);
        StickerView above = (StickerView) photo.getChildAt(photo.getChildCount() - 1);
        assertEquals("Above", above.getText());
        idle(50);
        float[] tl = corner(above, 0);
        float[] br = corner(above, 2);
        // The centre of "Above"; the test expects "Below" to cover this point too.
        float cx = (tl[0] + br[0]) / 2;
        float cy = (tl[1] + br[1]) / 2;
        // A tap beside them unselects both; a tap where they overlap selects the top one alone.
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        // A tap 5 px inside the photo's top-left corner, away from both stickers.
        drag(edit, at[0] + 5, at[1] + 5, at[0] + 5, at[1] + 5);
        // Selection shows up as isFocusable on the selected sticker.
        assertFalse(above.isFocusable() || below.isFocusable());
        drag(edit, cx, cy, cx, cy);
        assertTrue(above.isFocusable());
        assertFalse(below.isFocusable());
    }

    @Test
    public void stickersComeFromTheContentAreHandledMergedOnDoneAndBackAsks() throws Exception {
        EditActivity edit = startEditor();
        // sticker1.png is on the device already: 40x20, green on its left half, yellow on its right.
        Bitmap art = photo(40, 20, (x, y) -> x < 20 ? Color.GREEN : Color.YELLOW);
        File stickers = edit.getDir("firestickerDir", 0);
        // mkdirs creates the directory named sticker1.png; png then writes the file inside it, so
        // the first tap adds the sticker without a download.
        new File(stickers, "sticker1.png").mkdirs();
        png(new File(stickers, "sticker1.png/sticker1.png"), art);
        openTool(edit, R.id.llSticker);

        // The list is the content JSON's stickers.
        RecyclerView list = (RecyclerView) tool(edit, R.id.rvSelect);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("sticker2.png", ((TextView) cell(list, 1).findViewById(R.id.tvName)).getText().toString());

        // A tap adds sticker1 over the photo, selected, in the middle.
        ViewGroup photo = (ViewGroup) tool(edit, R.id.rlPhoto);
        click(cell(list, 0));
        StickerView sticker = (StickerView) photo.getChildAt(photo.getChildCount() - 1);
        idle(50);
        float[] tl = corner(sticker, 0);
        float[] br = corner(sticker, 2);
        float cx = (tl[0] + br[0]) / 2;
        float cy = (tl[1] + br[1]) / 2;
        // Moved 60 px right, scaled to twice its size by its corner handle, flipped.
        drag(edit, cx, cy, cx + 30, cy, cx + 60, cy, cx + 60, cy);
        // After the move, a 40x20 sticker centred at cx+60 has its bottom-right handle at (cx+80,
        // cy+10); dragging it to (cx+100, cy+20) doubles the offset from the centre, (20,10) to
        // (40,20), so the size doubles.
        drag(edit, cx + 80, cy + 10, cx + 90, cy + 15, cx + 100, cy + 20, cx + 100, cy + 20);
        float[] flip = corner(sticker, 3);
        // Corner 3, bottom-left, is the flip handle.
        drag(edit, flip[0], flip[1], flip[0], flip[1]);
        // A tap beside it unselects it; a tap on it selects it again.
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        drag(edit, at[0] + 5, at[1] + 5, at[0] + 5, at[1] + 5);
        assertFalse(sticker.isFocusable());
        // The sticker's centre is now at cx+60 after the move.
        drag(edit, cx + 60, cy, cx + 60, cy);
        assertTrue(sticker.isFocusable());

        // sticker2 is not on the device: the tap downloads it, the next tap adds it; its delete handle removes it.
        click(cell(list, 1));
        assertEquals("Image is not load yet", ShadowToast.getTextOfLatestToast());
        waitFor(new File(stickers, "sticker2.png/sticker2.png")::exists);
        click(cell(list, 1));
        StickerView second = (StickerView) photo.getChildAt(photo.getChildCount() - 1);
        assertTrue(second != sticker);
        assertEquals(64f, second.getContentRect().width(), 0.5f);
        idle(50);
        float[] delete = corner(second, 0);
        // Corner 0, top-left, is the delete handle; a removed sticker has index -1 in rlPhoto.
        drag(edit, delete[0], delete[1], delete[0], delete[1]);
        assertEquals(-1, photo.indexOfChild(second));

        // Done: the editor shows the photo with the sticker merged in, moved, doubled and mirrored.
        click(tool(edit, R.id.tvDone));
        idle(100);
        assertNull(edit.getSupportFragmentManager().findFragmentById(R.id.framelayout));
        Bitmap shown = shownInEditor(edit);
        // Sums of x for each colour give mean positions, and left and right bound the sticker's
        // merged pixels.
        float greenX = 0, yellowX = 0;
        int greens = 0, yellows = 0, dark = 0, left = shown.getWidth(), right = 0;
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                int c = shown.getPixel(x, y);
                // Green and yellow are told apart only by red, which is low for green and high for
                // yellow.
                boolean green = Color.green(c) > 200 && Color.red(c) < 60 && Color.blue(c) < 60;
                boolean yellow = Color.green(c) > 200 && Color.red(c) > 200 && Color.blue(c) < 60;
                greens += green ? 1 : 0;
                greenX += green ? x : 0;
                yellows += yellow ? 1 : 0;
                yellowX += yellow ? x : 0;
                // Blue photo pixels sum to 255 and green and yellow pixels sum to more, so any
                // pixel this dark is counted as left over from the deleted sticker.
                dark += Color.red(c) + Color.green(c) + Color.blue(c) < 150 ? 1 : 0;
                if (green || yellow) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        // The tool showed the photo 292 px wide; the editor shows the result fitted to its own size.
        float w = shown.getWidth();
        assertTrue(greens > 100 && yellows > 100);
        // Flipping puts yellow on the left, so the mean x of yellow pixels falls below that of
        // green pixels.
        assertTrue("mirrored", yellowX / yellows < greenX / greens);
        assertEquals("moved", 0.5f + 60 / 292f, (left + right) / 2f / w, 0.03f);
        assertEquals("doubled", 80 / 292f, (right - left + 1) / w, 0.03f);
        assertEquals("deleted", 0, dark);

        // Back after a change asks before discarding; Discard leaves the editor's photo as it was.
        openTool(edit, R.id.llSticker);
        click(tool(edit, R.id.ivBack));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.tvDiscard));
        assertNull(edit.getSupportFragmentManager().findFragmentById(R.id.framelayout));
        // assertSame requires the very same Bitmap object, so Discard did not replace the editor's
        // photo at all.
        assertSame(shown, shownInEditor(edit));
    }
}
