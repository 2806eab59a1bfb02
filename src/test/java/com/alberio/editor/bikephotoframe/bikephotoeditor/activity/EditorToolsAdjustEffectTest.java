/*
 * Robolectric tests that drive EditActivity's Adjust and Effect tools the way a user would. Each
 * test starts the editor on a uniform grey photo through EditorTestSupport and opens a tool
 * fragment from the tool bar. It moves the tool's slider with real touch events, then reads back
 * both the filter chain that ShadowGPUImage recorded and the pixels the preview shows. Native
 * graphics mode gives bitmaps real pixels, so rendered colours can be compared against values
 * worked out by hand. Done is checked by the fragment leaving the editor's frame layout and the
 * editor's own image taking the result.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.alberio.editor.bikephotoframe.bikephotoeditor.activity.EditorTestSupport.*;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;
import com.alberio.editor.bikephotoframe.bikephotoeditor.ShadowGPUImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import unnamed.AdjustFragment;
import unnamed.EffectAdapter;
import unnamed.EffectFragment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/** The editor's Adjust and Effect tools, opened from EditActivity's tool bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGPUImage.class)
public class EditorToolsAdjustEffectTest {

    /**
     * Serves the effect files the Effect tool downloads; a test calls serve() with another
     * directory before opening the editor to change what is served.
     */
    @Rule
    public final ContentHost content = new ContentHost();

    @Test
    public void adjustRendersEachSliderValueThroughGpuImageAndDoneHandsItToTheEditor() throws Exception {
        // Grey 80 on every channel, so red alone is enough to follow the render in the arithmetic
        // below.
        EditActivity edit = openEditor(Color.rgb(80, 80, 80));
        // openTool clicks the tool bar entry and returns the fragment that lands in the editor's
        // frame layout.
        AdjustFragment adjust = (AdjustFragment) openTool(edit, R.id.llAdjust);
        View tool = adjust.getView();

        // Exposure is the tool selected at start; then contrast.
        slide(tool.findViewById(R.id.sbSlider), 4);
        // Switching the selected adjustment keeps the value set before it, which is why the chain
        // below holds two filters.
        tool.findViewById(R.id.llChangeContrast).performClick();
        slide(tool.findViewById(R.id.sbSlider), 3);

        // The chain GPUImage got: exposure 1 - 0.1 * 4, contrast 1 + 0.1 * 3.
        List<GPUImageFilter> chain = ((GPUImageFilterGroup) ShadowGPUImage.filterOf(adjust.gpu.getGPUImage())).getFilters();
        assertEquals(2, chain.size());
        // The filter values are read by field name; four steps of 0.1 give 1 - 0.4 = 0.6, and the
        // tolerance absorbs float rounding.
        assertEquals(0.6f, (float) ReflectionHelpers.getField(chain.get(0), "exposure"), 1e-4f);
        assertEquals(1.3f, (float) ReflectionHelpers.getField(chain.get(1), "contrast"), 1e-4f);
        // The preview is that chain's render: 80/255 * 2^0.6, then (c - 0.5) * 1.3 + 0.5.
        int rendered = Math.round(((80 / 255f * (float) Math.pow(2, 0.6) - 0.5f) * 1.3f + 0.5f) * 255f);
        // 80/255 = 0.3137, times 2^0.6 = 1.5157 gives 0.4755; (0.4755 - 0.5) * 1.3 + 0.5 = 0.4682,
        // times 255 rounds to 119.
        ImageView preview = tool.findViewById(R.id.ivMainImage);
        // The render completes asynchronously, so this polls; one level of slack covers rounding
        // in the shader.
        waitFor(() -> Math.abs(Color.red(centre(preview)) - rendered) <= 1);

        // Back after a change asks first; Cancel keeps the tool.
        edit.onBackPressed();
        // The confirm dialog that onBackPressed raised because the slider moved.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvCancel).performClick();
        // Cancel only dismisses the dialog, so the tool's Done button is still there to press
        // below.
        assertFalse(dialog.isShowing());

        // Done gives the editor the rendered bitmap and closes the tool.
        click(tool.findViewById(R.id.tvDone));
        // No fragment in the frame layout means the tool has closed.
        assertNull(edit.getSupportFragmentManager().findFragmentById(R.id.framelayout));
        // The editor now shows the same red level as the tool's preview, within one level.
        assertEquals(rendered, Color.red(centre(edit.findViewById(R.id.ivMainImage))), 1);
    }

    @Test
    public void eachOtherAdjustmentAddsItsOwnFilterWithTheSliderValue() throws Exception {
        AdjustFragment adjust = (AdjustFragment) openTool(openEditor(Color.rgb(80, 80, 80)), R.id.llAdjust);
        View tool = adjust.getView();
        // Pairs of adjustment button and slider progress, applied in this order, each selecting
        // its adjustment before sliding.
        int[][] buttonAndValue = {{R.id.llChangeDark, 2}, {R.id.llChangeSharpen, 5}, {R.id.llChangeHighlight, 3},
                {R.id.llChangeShadow, 4}, {R.id.llChangeTemperature, 7}, {R.id.llChangeTemperaturein, 2}};
        for (int[] step : buttonAndValue) {
            tool.findViewById(step[0]).performClick();
            slide(tool.findViewById(R.id.sbSlider), step[1]);
        }

        // In the chain's order: brightness (as exposure), sharpen, highlight with shadow, both temperatures.
        List<GPUImageFilter> chain = ((GPUImageFilterGroup) ShadowGPUImage.filterOf(adjust.gpu.getGPUImage())).getFilters();
        // Six adjustments give five filters, because highlight and shadow share one filter at
        // index 2.
        assertEquals(5, chain.size());
        // Brightness adds 0.1 per step on top of 1.6: with two steps that is 1.8.
        assertEquals(1.6f + 0.1f * 2, (float) ReflectionHelpers.getField(chain.get(0), "exposure"), 1e-4f);
        assertEquals(0.1f * 5, (float) ReflectionHelpers.getField(chain.get(1), "sharpness"), 1e-4f);
        assertEquals(1f - 0.08f * 3, (float) ReflectionHelpers.getField(chain.get(2), "highlights"), 1e-4f);
        assertEquals(0.08f * 4, (float) ReflectionHelpers.getField(chain.get(2), "shadows"), 1e-4f);
        // Warm temperature is 5000 plus 400 per step: 5000 + 2800 = 7800. The looser tolerance
        // suits values in the thousands.
        assertEquals(5000f + 7 * 400, (float) ReflectionHelpers.getField(chain.get(3), "temperature"), 1e-2f);
        // The other temperature counts 200 per step below 5000 from an offset of -6: 5000 + (-8 *
        // 200) = 3400.
        assertEquals(5000f + (-6 - 2) * 200, (float) ReflectionHelpers.getField(chain.get(4), "temperature"), 1e-2f);
    }

    @Test
    public void effectListsTheJsonEffectsDownloadsOnTapAndAppliesTheLookUpWithTheToneSlider() throws Exception {
        EditActivity edit = openEditor(Color.rgb(80, 80, 80));
        EffectFragment effect = (EffectFragment) openTool(edit, R.id.llEffect);
        View tool = effect.getView();
        RecyclerView list = tool.findViewById(R.id.rvSelect);
        // One cell for each effect in the JSON the editor loaded.
        assertEquals(3, list.getAdapter().getItemCount());

        // First tap: effect1.png is not on the device yet, so it is downloaded (thumbnails too).
        File effectFile = new File(edit.getDir("fireEffectDir", Context.MODE_PRIVATE), "effect1.png/effect1.png");
        // The file is not there yet, so this tap starts the download instead of applying anything.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The effect is stored as a file inside a directory named after itself; polling waits for
        // the asynchronous download to finish.
        waitFor(effectFile::exists);
        File thumb = new File(edit.getDir("effectThumbDir", Context.MODE_PRIVATE), "effect1.png");
        waitFor(thumb::exists);
        // The downloaded bytes match the size of the file the content host served.
        assertEquals(new File("stubs/content/effects/effect1.png").length(), effectFile.length());

        // Tone slider (tool 1, exposure 1 - 0.1 * (8 - 6)), then a tap applies the look-up.
        slide(tool.findViewById(R.id.sbSlider), 8);
        // A second tap with the file now present applies the look-up together with the current
        // tone value.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ImageView preview = tool.findViewById(R.id.ivMainImage);
        // The look-up maps the whole grey photo to this single colour, and the test polls until
        // the render shows it.
        waitFor(() -> centre(preview) == Color.rgb(0xC0, 0x80, 0x40));
        List<GPUImageFilter> chain = ((GPUImageFilterGroup) ShadowGPUImage.filterOf(effect.gpuImageView.getGPUImage())).getFilters();
        assertEquals(0.8f, (float) ReflectionHelpers.getField(chain.get(0), "exposure"), 1e-4f);
        // Index 1 is the look-up filter, and its bitmap is the effect image just downloaded.
        Bitmap lookup = ((GPUImageLookupFilter) chain.get(1)).getBitmap();
        assertEquals(Color.rgb(0xC0, 0x80, 0x40), lookup.getPixel(0, 0));

        // Done gives the editor the result.
        click(tool.findViewById(R.id.tvDone));
        assertNull(edit.getSupportFragmentManager().findFragmentById(R.id.framelayout));
        // Done hands the filtered bitmap to the editor, whose centre pixel shows the same colour.
        assertEquals(Color.rgb(0xC0, 0x80, 0x40), centre(edit.findViewById(R.id.ivMainImage)));
    }

    @Test
    public void anEffectWhoseDownloadFailsStaysUnappliedOnTheNextTap() throws Exception {
        // Points the host at a directory without the effect files, before the editor starts, so
        // the request fails.
        content.serve(new File("stubs/content/none"));
        EditActivity edit = openEditor(Color.GRAY);
        RecyclerView list = openTool(edit, R.id.llEffect).getView().findViewById(R.id.rvSelect);
        File effectFile = new File(edit.getDir("fireEffectDir", Context.MODE_PRIVATE), "effect1.png/effect1.png");
        click(cell(list, 0));
        // The adapter removes the path from its downloading set whether the download succeeded or
        // failed, so this waits for the attempt to end.
        waitFor(() -> !((EffectAdapter) list.getAdapter()).downloading.contains(effectFile.getPath()));

        // The server answered 404: nothing of effect1 is on the device, so the next tap asks to wait again.
        assertFalse(effectFile.getParentFile().exists());
        click(cell(list, 0));
        // Each tap raised one toast, so the failed download left the second tap in the same state
        // as the first.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Image is not load yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void effectRetryNeedsANetworkThenRebuildsTheListStoresTheJsonAndDropsOldDownloads() throws Exception {
        // With live content switched off and a JSON already stored, opening Effect shows the retry
        // row in place of a list.
        EditActivity edit = openEditor(Color.GRAY);
        // Content was off when the editor started; an earlier JSON and one of its downloads are on the device.
        EditActivity.livePublicData = "false";
        // Stored as row 1; the retry below must overwrite it.
        EditActivity.jsonDatabase.insertJson("{\"effects\": []}");
        File oldDownload = new File(edit.getDir("fireEffectDir", Context.MODE_PRIVATE), "old.png/old.png");
        oldDownload.getParentFile().mkdirs();
        // createNewFile returning true shows the file did not exist before.
        assertTrue(oldDownload.createNewFile());
        EffectFragment effect = (EffectFragment) openTool(edit, R.id.llEffect);
        View retry = effect.getView().findViewById(R.id.llRetry);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The current network is saved so it can be restored after the offline attempt.
        ConnectivityManager connectivity = (ConnectivityManager) edit.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, retry only toasts and builds nothing.
        retry.performClick();
        assertEquals("no internet connection", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // This time the retry succeeds: the row hides and the list is built from the remote JSON's
        // three effects.
        click(retry);
        RecyclerView list = effect.getView().findViewById(R.id.rvSelect);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        Cursor row = EditActivity.jsonDatabase.getRow(1);
        assertTrue(row.moveToFirst());
        // The JSON stored in row 1 is now the one remote config supplies.
        assertEquals(FirebaseRemoteConfig.getInstance().getString("live_json_data"), row.getString(row.getColumnIndex("jsonData")));
        row.close();
        // Retrying deletes downloads made under the earlier JSON.
        assertFalse(oldDownload.exists());
    }

    private static EditActivity openEditor(int colour) throws Exception {
        // A 200x150 photo of one colour.
        return startEditor(photo(200, 150, (x, y) -> colour));
    }

    /** A finger put down on the slider where progress lies and lifted there. */
    private static void slide(SeekBar slider, int progress) {
        // Maps progress onto the track between the paddings: with a 300 px track, no padding and a
        // max of 10, progress 4 lands at x = 120.
        float x = slider.getPaddingLeft()
                + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) * progress / (float) slider.getMax();
        // Start and end at the same point make this a tap, so the bar jumps straight to the
        // touched position.
        drag(slider, x, slider.getHeight() / 2f, x, slider.getHeight() / 2f);
        // Confirms the touch landed on exactly the intended step.
        assertEquals(progress, slider.getProgress());
    }

    private static int centre(View view) {
        Bitmap shown = shown(view);
        // Centre pixel of the bitmap the view currently displays.
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }
}
