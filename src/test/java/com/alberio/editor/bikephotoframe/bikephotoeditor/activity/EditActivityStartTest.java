package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.CacheFileNames;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityStartTest {

    @Test
    public void photoFromHomeIsLoadedFittedAndShown() throws Exception {
        // The photo the home screen hands over: a 200x150 red PNG in a file.
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As MainActivity.openEditor starts the editor.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra("URI", Uri.fromFile(file).toString());
        intent.putExtra(CacheFileNames.extraKey, CacheFileNames.extraValue);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();

        // The decode runs in an AsyncTask; its result comes back on the main looper.
        ImageView main = edit.findViewById(R.id.ivMainImage);
        for (int i = 0; i < 250 && main.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Bitmap shown = ((BitmapDrawable) main.getDrawable()).getBitmap();
        // Fitted to the screen in 10% steps, keeping the photo's shape and colour.
        assertTrue(shown.getWidth() > 200);
        assertEquals(4f / 3f, shown.getWidth() / (float) shown.getHeight(), 0.02f);
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // The photo as loaded is kept for the before/after view, and the spinner is gone.
        ImageView original = edit.findViewById(R.id.ivOldImg);
        assertNotNull(original.getDrawable());
        assertEquals(200, ((BitmapDrawable) original.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, edit.findViewById(R.id.progressBarr).getVisibility());
        assertFalse(edit.isFinishing());
    }
}
