/*
 * Static helpers that the screen tests share, all driving the main looper in fake time. After each
 * tap or touch they idle, so posted work runs before assertions. Photos are built pixel by pixel,
 * written as PNGs into the app cache and handed to screens as file Uris. Touches are built as
 * one-finger down, move and up sequences. ContentHost is a JUnit rule that runs a local content
 * server for a test and publishes its address through a system property.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.IntBinaryOperator;
import java.util.function.Predicate;

import unnamed.CacheFileNames;
import unnamed.ContentServer;

/** What the screen tests share: photos, screens started as the app starts them, waits, taps and touches. */
final class EditorTestSupport {

    private EditorTestSupport() {
    }

    /** Runs the main looper's work due within millis of (fake) time. */
    static void idle(long millis) {
        // Advances the fake clock by millis and runs the messages that come due; anything due
        // later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles until done holds: decodes, saves, renders and downloads report back on the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 250 rounds of a 20 ms real sleep and a 10 ms fake idle, about 5 s real and
        // 2.5 s fake. The sleep gives background threads real time, and the idle delivers their
        // results.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(10);
        }
        // Asserts once more after the loop, so a condition that never holds fails the test instead
        // of passing silently.
        assertTrue(done.getAsBoolean());
    }

    /** A width x height photo whose pixel (x, y) has the colour colourAt gives. */
    static Bitmap photo(int width, int height, IntBinaryOperator colourAt) {
        // ARGB_8888 keeps the alpha that colourAt gives. The pixels are filled column by column,
        // each one from colourAt(x, y).
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                photo.setPixel(x, y, colourAt.applyAsInt(x, y));
            }
        }
        return photo;
    }

    /** Writes bitmap as a PNG file; a bare name lies in the app's cache. */
    static File png(File file, Bitmap bitmap) throws IOException {
        // A relative path resolves against the cache dir, so File("photo.png") becomes
        // cacheDir/photo.png; an existing file is overwritten.
        file = file.isAbsolute() ? file : new File(RuntimeEnvironment.getApplication().getCacheDir(), file.getPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so pixel values read back exactly. The quality argument is ignored
            // for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Home, once the splash has had the native ad's answer. */
    static MainActivity startHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs every main-looper task due now, so the splash's posted reactions have happened
        // before home is used.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The editor as home starts it (extra "URI" = the photo's file Uri), once it shows the photo. */
    static EditActivity startEditor(Bitmap photo) throws Exception {
        // Each call overwrites photo.png in the cache, so the editor always opens the latest
        // photo.
        return startEditor(new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("URI", Uri.fromFile(png(new File("photo.png"), photo)).toString())
                .putExtra(CacheFileNames.extraKey, CacheFileNames.extraValue));
    }

    static EditActivity startEditor(Intent intent) throws InterruptedException {
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        ImageView main = edit.findViewById(R.id.ivMainImage);
        // Returns only once the main image has a drawable, meaning the photo has been decoded and
        // shown.
        waitFor(() -> main.getDrawable() != null);
        return edit;
    }

    /** Taps a tool on the editor's strip (once the strip's 1.5 s lock is over) and waits for it to load. */
    static Fragment openTool(EditActivity edit, int button) {
        // The 1.5 s idle lets the strip's lock expire first, and the 700 ms after the click lets
        // the fragment transaction commit.
        idle(1500);
        edit.findViewById(button).performClick();
        idle(700);
        // Returns the fragment now in framelayout, or null if none is there.
        return edit.getSupportFragmentManager().findFragmentById(R.id.framelayout);
    }

    /** The view with this id inside the open tool (R.id.framelayout). */
    static View tool(EditActivity edit, int id) {
        // Scoped to framelayout, so an id also used outside the tool, such as ivMainImage,
        // resolves to the tool's own view.
        return edit.findViewById(R.id.framelayout).findViewById(id);
    }

    static void click(View view) {
        view.performClick();
        // 50 ms of fake time after every tap lets work posted by click listeners run.
        idle(50);
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** The bitmap an ImageView shows, or null. */
    static Bitmap shown(View imageView) {
        ImageView view = (ImageView) imageView;
        // Any drawable other than a BitmapDrawable throws ClassCastException here.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The photo the editor itself shows (its ivMainImage under rvLayout, not a tool's). */
    static Bitmap shownInEditor(EditActivity edit) {
        return shown(edit.findViewById(R.id.rvLayout).findViewById(R.id.ivMainImage));
    }

    /** The list's cell at position, once the list has laid it out (downloads refresh the list). */
    static View cell(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = null;
        // Tries at most 20 times, 50 ms apart. If the cell never appears, holder stays null and
        // itemView throws NullPointerException.
        for (int i = 0; i < 20 && holder == null; i++) {
            idle(50);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    /** One finger on the view: down at the first point, moves through the others, up at the last. */
    static void drag(View view, float... xy) {
        touch(view::dispatchTouchEvent, xy);
    }

    /** The same on the screen, as the system gives it to the activity: window coordinates. */
    static void drag(Activity activity, float... xy) {
        touch(activity::dispatchTouchEvent, xy);
    }

    private static void touch(Predicate<MotionEvent> target, float... xy) {
        long time = SystemClock.uptimeMillis();
        // The array holds x,y pairs: n pairs give one DOWN, n - 2 MOVEs and one UP, so 4 pairs
        // give down, move, move, up. A single pair gives only DOWN, because index 0 is checked
        // first.
        int last = xy.length / 2 - 1;
        for (int i = 0; i <= last; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step 10 ms apart from a shared down time, so gesture code sees an
            // ordered sequence.
            MotionEvent event = MotionEvent.obtain(time, time + i * 10, action, xy[2 * i], xy[2 * i + 1], 0);
            target.test(event);
            // The event is recycled after dispatch, so a target must not keep a reference to it.
            event.recycle();
        }
        // One 50 ms idle after the whole gesture lets work posted by the handlers run.
        idle(50);
    }

    /** The content host stand-in for the editor's downloads (effects, stickers, fonts) while a test runs. */
    static class ContentHost extends ExternalResource {
        private ContentServer server;

        @Override
        protected void before() throws IOException {
            // stubs/content resolves against the test's working directory.
            serve(new File("stubs/content"));
        }

        @Override
        protected void after() {
            // Stopping the server and clearing the property keeps a stale host from reaching later
            // tests.
            server.stop();
            System.clearProperty(ContentServer.HOST_SETTING);
        }

        /** Serves root from now on; the editor reads the host when it starts. */
        void serve(File root) throws IOException {
            // Any earlier server is stopped first, so only one runs and the property names the
            // current one.
            if (server != null) {
                server.stop();
            }
            // Port 0 is passed, so the address is read back from getHost rather than assumed.
            server = new ContentServer(root, 0).start();
            System.setProperty(ContentServer.HOST_SETTING, server.getHost());
        }
    }
}
