/*
 * Drives the album screen under Robolectric. JPEGs written into the editor's save folder become
 * one list row each, newest first. Tapping a row starts the image pager at that row's index, and
 * the back controls finish both screens. The list fills only after the main looper runs, so every
 * read of it goes through list().
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.CacheFileNames;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * Saves two photos into the album folder, where the editor saves (Robolectric's
     * getExternalStoragePublicDirectory lies elsewhere than getExternalStorageDirectory/Pictures).
     */
    private static File[] savePhotos() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_PICTURES, CacheFileNames.FOLDER_NAME);
        folder.mkdirs();
        // The two names differ only in their date stamp. The album lists the later one first, so
        // the helper returns the files in that order.
        File older = new File(folder, "IMAGE_20240101_100000.jpg");
        File newer = new File(folder, "IMAGE_20240202_100000.jpg");
        for (File file : new File[]{older, newer}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A blank 8x8 JPEG is enough, because only each file's presence and path are
                // checked, never its pixels.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return new File[]{newer, older};
    }

    private static RecyclerView list(MyAlbumActivity album) {
        RecyclerView list = album.findViewById(R.id.recyclerView);
        // Idling runs the adapter updates and layout posted on the main looper, so counts and
        // children are current when read.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void listsTheEditorsFolderOneRowPerPhotoAndAnEmptyFolderAsNothing() throws Exception {
        // The test checks that the two folder-name constants agree before relying on FOLDER_NAME
        // as the album's folder.
        assertEquals(CacheFileNames.FOLDER_NAME, CacheFileNames.albumFolderName);
        // Started before any photo exists, so the folder is missing or empty, and the adapter must
        // report zero rows rather than fail.
        MyAlbumActivity empty = Robolectric.setupActivity(MyAlbumActivity.class);
        assertEquals(0, list(empty).getAdapter().getItemCount());

        File[] photos = savePhotos();
        MyAlbumActivity album = Robolectric.setupActivity(MyAlbumActivity.class);
        RecyclerView list = list(album);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(photos[0].getAbsolutePath(), MyAlbumActivity.listAlbumImages().get(0));
        // Both rows are actually laid out as children, not merely counted by the adapter.
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void bannerWithNoFillShowsTheListWhichStaysAfterReturningFromThePager() throws Exception {
        savePhotos();
        ActivityController<MyAlbumActivity> controller = Robolectric.buildActivity(MyAlbumActivity.class).create();
        MyAlbumActivity album = controller.get();
        // album_nat_bnr is off in the defaults: no banner is requested.
        assertTrue(album.adSkipped);
        // With the flag on, onCreate requests the banner instead; the stand-in answers "no fill".
        album.adSkipped = false;
        // Called by hand after clearing the flag, before start and resume, so the no-fill answer
        // arrives during the idle that follows.
        album.loadNativeBannerAd();
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup adContainer = album.findViewById(R.id.native_banner_ad_container);
        // No fill leaves the ad container empty, hides the progress view rlPrc and leaves the list
        // showing.
        assertEquals(0, adContainer.getChildCount());
        assertEquals(View.GONE, album.findViewById(R.id.rlPrc).getVisibility());
        assertEquals(View.VISIBLE, list(album).getVisibility());

        // Position 0 is the newer photo, and a tap on it must start the pager.
        list(album).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ImageViewActivity.class.getName(),
                shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        // A full pause, stop, restart and resume cycle, as when returning from the pager, must not
        // hide the list or bring the progress view back.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, list(album).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.rlPrc).getVisibility());
    }

    @Test
    public void tapOpensThePagerAtThatPhotoAndBackIconsClose() throws Exception {
        savePhotos();
        MyAlbumActivity album = Robolectric.setupActivity(MyAlbumActivity.class);
        // Position 1 is the older photo. The pager gets that index as extra pos, and the default
        // of -1 would reveal a missing extra.
        list(album).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent pagerIntent = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), pagerIntent.getComponent().getClassName());
        assertEquals(1, pagerIntent.getIntExtra("pos", -1));

        // The pager is started from the very intent the album sent, so it must find the same two
        // photos and open at item 1.
        ImageViewActivity pager = Robolectric.buildActivity(ImageViewActivity.class, pagerIntent).setup().get();
        ViewPager viewPager = pager.findViewById(R.id.pagerView);
        assertEquals(2, viewPager.getAdapter().getCount());
        assertEquals(1, viewPager.getCurrentItem());
        pager.findViewById(R.id.ivBack).performClick();
        assertTrue(pager.isFinishing());

        // A second pager checks the system back key separately from the on-screen icon, because
        // the first pager is already finishing.
        ImageViewActivity second = Robolectric.buildActivity(ImageViewActivity.class, pagerIntent).setup().get();
        second.onBackPressed();
        assertTrue(second.isFinishing());

        // The album's own back icon must finish it as well.
        album.findViewById(R.id.ivBack).performClick();
        assertTrue(album.isFinishing());
    }
}
