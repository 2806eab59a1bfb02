/*
 * Follows a photo from the home screen through the gallery or camera picker into the editor or cut
 * screen, then through saving, the saved screen and My Work. photo produces PNG bytes of a red
 * image; choose presses a button in the gallery/camera dialog and returns the intent it started;
 * pickPhoto serves those bytes at a content Uri and delivers RESULT_OK. editorFromHome chains them
 * into a loaded editor. Storage is either granted up front through startHome(true) or requested
 * with code 102 and answered by calling onRequestPermissionsResult directly.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.alberio.editor.bikephotoframe.bikephotoeditor.activity.EditorTestSupport.*;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import unnamed.CacheFileNames;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickEditSaveTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** A 200x150 red photo, as the gallery or camera would deliver it. */
    private static byte[] photo() {
        // PNG is lossless, so the copy the app makes can be compared byte for byte with a fresh
        // call, which relies on equal bitmaps encoding to equal bytes.
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    private static MainActivity startHome(boolean granted) {
        if (granted) {
            // Granting before start lets Edit go straight to the gallery/camera dialog without a
            // permission request.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        return EditorTestSupport.startHome();
    }

    /** Clicks a button of the gallery/camera dialog and returns the intent it starts. */
    private static Intent choose(MainActivity main, int button) {
        Dialog select = ShadowDialog.getLatestDialog();
        // The dialog has to close once a choice is made; the returned intent is the one that
        // choice started.
        assertTrue(select.isShowing());
        select.findViewById(button).performClick();
        assertFalse(select.isShowing());
        return shadowOf(main).getNextStartedActivity();
    }

    /** Feeds the gallery's answer back: a content Uri of the test's photo. */
    private static Intent pickPhoto(MainActivity main, Intent gallery) {
        Uri picked = Uri.parse("content://media.test/images/7");
        // The resolver returns the registered bytes when the app opens the Uri; receiveResult
        // answers the request that started the gallery.
        ShadowContentResolver resolver = shadowOf(main.getContentResolver());
        resolver.registerInputStream(picked, new ByteArrayInputStream(photo()));
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Home -> Edit -> Gallery -> the editor with the picked photo loaded. */
    private static EditActivity editorFromHome() throws Exception {
        MainActivity main = startHome(true);
        main.findViewById(R.id.llEdit).performClick();
        return startEditor(pickPhoto(main, choose(main, R.id.llGallery)));
    }

    @Test
    public void editAsksForStorageThenTheGalleryPhotoOpensFittedInTheEditor() throws Exception {
        MainActivity main = startHome(false);
        main.findViewById(R.id.llEdit).performClick();
        // Without permission, Edit requests only storage, with code 102, and opens no dialog yet.
        assertEquals(102, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{STORAGE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        main.onRequestPermissionsResult(102, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent gallery = choose(main, R.id.llGallery);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        Intent editor = pickPhoto(main, gallery);
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        // The URI extra is a file Uri of the app's local copy of the picked photo.
        File copy = new File(Uri.parse(editor.getStringExtra("URI")).getPath());
        assertArrayEquals(photo(), Files.readAllBytes(copy.toPath()));

        EditActivity edit = startEditor(editor);
        Bitmap fitted = shown(edit.findViewById(R.id.ivMainImage));
        // Fitted to the screen in 10% steps, keeping the photo's shape and colour.
        assertTrue(fitted.getWidth() > 200);
        assertEquals(4f / 3f, fitted.getWidth() / (float) fitted.getHeight(), 0.02f);
        assertEquals(Color.RED, fitted.getPixel(fitted.getWidth() / 2, fitted.getHeight() / 2));
        // The photo as loaded is kept for the before/after view, and the spinner is gone.
        assertEquals(200, shown(edit.findViewById(R.id.ivOldImg)).getWidth());
        assertEquals(View.GONE, edit.findViewById(R.id.progressBarr).getVisibility());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void cameraShotGoesThroughTheFileProviderIntoTheEditor() throws Exception {
        MainActivity main = startHome(true);
        // A cancelled shot: the file the camera app had begun is deleted.
        main.findViewById(R.id.llEdit).performClick();
        Intent cancelled = choose(main, R.id.llCamera);
        Uri begun = cancelled.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's output file lives under cacheDir/ImagePicker, named by the provider Uri's
        // last path segment; an empty file stands for a shot that was begun.
        File empty = new File(new File(main.getCacheDir(), "ImagePicker"), begun.getLastPathSegment());
        Files.write(empty.toPath(), new byte[0]);
        shadowOf(main).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        assertFalse(empty.exists());
        // A cancelled shot deletes the file and starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.llEdit).performClick();
        Intent camera = choose(main, R.id.llCamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri is served by the app's own file provider, so the camera app can write
        // into the cache.
        assertEquals(main.getPackageName() + ".imagepicker.fileprovider", output.getAuthority());

        // The camera app writes its shot where the provider Uri points.
        File shot = new File(new File(main.getCacheDir(), "ImagePicker"), output.getLastPathSegment());
        Files.write(shot.toPath(), photo());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent editor = shadowOf(main).getNextStartedActivity();
        // On success the editor receives a file Uri pointing at the cache file itself.
        assertEquals(Uri.fromFile(shot).toString(), editor.getStringExtra("URI"));
        assertEquals(200, shown(startEditor(editor).findViewById(R.id.ivOldImg)).getWidth());
    }

    @Test
    public void cutoutOpensTheCutScreenWithThePickedPhoto() throws Exception {
        MainActivity main = startHome(true);
        main.findViewById(R.id.llCutout).performClick();
        Intent cut = pickPhoto(main, choose(main, R.id.llGallery));
        // Cutout takes the same pick path as Edit but ends in CutActivity.
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        File copy = new File(Uri.parse(cut.getStringExtra("URI")).getPath());
        assertArrayEquals(photo(), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void deniedStorageOrACancelledOrFailedPickOpensNothing() throws Exception {
        MainActivity main = startHome(false);
        main.findViewById(R.id.llEdit).performClick();
        // This discards the recorded permission request so that later null checks see only what
        // follows.
        shadowOf(main).getNextStartedActivity();
        main.onRequestPermissionsResult(102, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied request opens no gallery/camera dialog.
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        main.findViewById(R.id.llEdit).performClick();
        Intent gallery = choose(main, R.id.llGallery);
        shadowOf(main).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        // The gallery answers OK without an image: the picker's error path.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void saveAsksFirstThenWritesTheJpegRegistersItOpensSaveAndMyWorkListsIt() throws Exception {
        EditActivity edit = editorFromHome();
        edit.findViewById(R.id.ivSave).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The save prompt reuses the discard layout: tvDiscard reads "Save", and Cancel starts
        // nothing.
        assertEquals("Save", ((TextView) ask.findViewById(R.id.tvDiscard)).getText().toString());
        ask.findViewById(R.id.tvCancel).performClick();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(edit).peekNextStartedActivity());
        assertFalse(edit.isFinishing());

        edit.findViewById(R.id.ivSave).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDiscard).performClick();
        // Saving finishes asynchronously, so the test waits until the editor finishes itself.
        waitFor(edit::isFinishing);
        Intent saved = shadowOf(edit).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), saved.getComponent().getClassName());
        File file = new File(saved.getData().getPath());
        File album = new File(Environment.getExternalStorageDirectory() + "/Pictures/" + CacheFileNames.FOLDER_NAME);
        assertEquals(album, file.getParentFile());
        // The name is IMAGE_ followed by eight digits, six digits and .jpg, in the album folder
        // under external Pictures.
        assertTrue(file.getName().matches("IMAGE_\\d{8}_\\d{6}\\.jpg"));
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        // Decoding fills outMimeType; the written width has to equal the editor's current bitmap.
        Bitmap written = BitmapFactory.decodeFile(file.getPath(), jpeg);
        assertEquals("image/jpeg", jpeg.outMimeType);
        assertEquals(edit.currentBitmap.getWidth(), written.getWidth());

        // A MediaStore row points at it.
        ShadowContentResolver.InsertStatement row = shadowOf(edit.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        assertEquals(file.getPath(), row.getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertEquals("image/jpeg", row.getContentValues().getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));

        // The saved screen shows that photo; Back closes it.
        SaveActivity savedScreen = Robolectric.buildActivity(SaveActivity.class, saved).setup().get();
        assertEquals(written.getWidth(), shown(savedScreen.findViewById(R.id.ivSavedPhoto)).getWidth());
        savedScreen.onBackPressed();
        assertTrue(savedScreen.isFinishing());

        MainActivity main = startHome(true);
        main.findViewById(R.id.llCreation).performClick();
        MyAlbumActivity myWork = Robolectric.buildActivity(MyAlbumActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The album is listed by posted work, so the looper is idled before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) myWork.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // Exactly one image is listed, the file just saved.
        assertEquals(file.getPath(), MyAlbumActivity.listAlbumImages().get(0));
    }

    @Test
    public void holdingCompareShowsTheOriginalAndReleasingTheEdit() throws Exception {
        EditActivity edit = editorFromHome();
        View compare = edit.findViewById(R.id.ivOldImage);
        long now = SystemClock.uptimeMillis();
        // Holding down shows the original and hides the edited image; both events share one
        // downTime.
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ivOldImg).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.ivMainImage).getVisibility());
        assertEquals(200, shown(edit.findViewById(R.id.ivOldImg)).getWidth());

        compare.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.GONE, edit.findViewById(R.id.ivOldImg).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ivMainImage).getVisibility());
    }

    @Test
    public void backAfterAnEditAsksBeforeLeavingAndWithoutOneJustCloses() throws Exception {
        EditActivity untouched = editorFromHome();
        // With no edits, Back finishes at once without a dialog.
        untouched.findViewById(R.id.ivBack).performClick();
        assertTrue(untouched.isFinishing());

        EditActivity edit = editorFromHome();
        // A tool hands back its result through the host's BitmapSaveListener.
        edit.onBitmapEdited(Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.ivBack).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The same dialog now reads "Discard", and Cancel keeps the editor open.
        assertEquals("Discard", ((TextView) ask.findViewById(R.id.tvDiscard)).getText().toString());
        ask.findViewById(R.id.tvCancel).performClick();
        assertFalse(ask.isShowing());
        assertFalse(edit.isFinishing());

        edit.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDiscard).performClick();
        // Discard leaves without saving.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void editorStartedWithoutAPhotoSaysSoAndLoadsNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        // The intent carries the extra marker but no URI extra.
        intent.putExtra(CacheFileNames.extraKey, CacheFileNames.extraValue);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // The sleep gives the load time to fail before the looper is idled to deliver the toast.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Couldn't handle this image, It has large size!", ShadowToast.getTextOfLatestToast());
        assertNull(shown(edit.findViewById(R.id.ivMainImage)));
        assertNull(edit.currentBitmap);
        assertEquals(View.GONE, edit.findViewById(R.id.progressBarr).getVisibility());
        assertFalse(edit.isFinishing());

        // With no photo a tool does not open.
        edit.findViewById(R.id.llCrop).performClick();
        assertEquals("please wait image not load, It has large size!", ShadowToast.getTextOfLatestToast());
        assertNull(edit.getSupportFragmentManager().findFragmentById(R.id.framelayout));
    }
}
