/*
 * Drives MainActivity and PlayerActivity under Robolectric against real files in the emulated
 * external storage. Helpers build the expansion zip or lay content files in ymf2015/ with set
 * modification times, then start the activity and wait for its unpack thread. Main-looper time is
 * advanced to pass the splash and the restart delay. MainActivity keeps its dialogs and section
 * fragments in static fields, which the tests read and reset by reflection, so clearDialogs has to
 * run before every start.
 */
package com.bratelor.ymf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String ALL_SET = "All Set! Restarting & Thank You For Your Patience!";

    private File folder;
    private Throwable crash;

    @Before
    public void clearDialogs() throws Exception {
        // The dialogs and sections are static and would carry over from the previous test.
        setStatic("_unpackDialog", null);
        setStatic("_progressDialog", null);
        MainActivity.fragment = null;
        // Exceptions thrown on the unpack thread land here, and start() then fails on them instead
        // of losing them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
        folder = new File(Environment.getExternalStorageDirectory(), "ymf2015");
    }

    // Unpack on first start, then restart.
    @Test
    public void firstStartUnpacksEveryEntryAndRestarts() throws Exception {
        // The expansion zip holds four entries, each holding "data of" plus its name.
        expansion("v1.txt", "X-C1.mp4", "X-C2.mp4", "Y.mp4");
        MainActivity activity = start();

        for (String name : new String[] { "v1.txt", "X-C1.mp4", "X-C2.mp4", "Y.mp4" }) {
            assertEquals("data of " + name, read(new File(folder, name)));
        }
        // This dialog stays reachable after closing because it sits in a static field.
        ProgressDialog unpack = (ProgressDialog) getStatic("_unpackDialog");
        assertFalse(unpack.isShowing());
        assertEquals("Unpacking Videos ...", shadowOf(unpack).getTitle());
        // The message names the last entry copied, and progress equals max once all four are done.
        assertTrue(message(unpack).contains("\"Y.mp4\""));
        assertEquals(4, unpack.getProgress());
        assertEquals(4, unpack.getMax());
        ProgressDialog loading = (ProgressDialog) getStatic("_progressDialog");
        assertTrue(loading.isShowing());
        assertTrue(message(loading).contains(ALL_SET));

        // Running three seconds of main-looper time fires the delayed restart: the activity
        // finishes and starts a new MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        assertFalse(loading.isShowing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // An entry that can't be read is removed again, and there is no restart.
        clearDialogs();
        // Deleting Y.mp4 makes it the only missing file, so only it is copied again.
        new File(folder, "Y.mp4").delete();
        try (RandomAccessFile zip = new RandomAccessFile(expansion("Y.mp4", "v1.txt", "X-C1.mp4", "X-C2.mp4"), "rw")) {
            // The first entry's data follows its 30-byte local header, name and extra field; a
            // first byte of 0xFF is a deflate block of the reserved type, which inflating refuses.
            zip.seek(26);
            // Offset 26 holds the name length and offset 28 the extra-field length, both two-byte
            // little-endian. Java evaluates the reads left to right, so each pair is low | high <<
            // 8. The four reads leave the pointer at 30, so for the name Y.mp4 (5 bytes) the data
            // starts at 35 plus the extra length.
            zip.seek(30 + (zip.read() | zip.read() << 8) + (zip.read() | zip.read() << 8));
            zip.write(0xFF);
        }
        activity = start();
        assertFalse(new File(folder, "Y.mp4").exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // No restart follows when the copy failed.
        assertFalse(activity.isFinishing());

        // An expansion file that can't be read is passed over without a crash.
        clearDialogs();
        Files.write(expansion().toPath(), "not a zip".getBytes());
        // The only check is that start() sees no crash on the unpack thread.
        start();
    }

    // The rules of the unpack: a folder without v1.txt is emptied; only missing entries are
    // copied, at their position among all entries; nothing missing means no restart.
    @Test
    public void unpackEmptiesAFolderWithoutVersionAndCopiesOnlyMissingEntries() throws Exception {
        expansion("Y.mp4", "v1.txt", "X-C1.mp4", "X-C2.mp4");
        // These files carry no v1.txt, so the whole folder is treated as unversioned.
        content("stale.mp4", "X-C1.mp4");
        start();
        assertFalse(new File(folder, "stale.mp4").exists());
        assertEquals("data of X-C1.mp4", read(new File(folder, "X-C1.mp4")));

        clearDialogs();
        content("v1.txt", "X-C1.mp4", "X-C2.mp4");
        // The folder now has its version file, so the replaced X-C1.mp4 must survive untouched.
        Files.write(new File(folder, "X-C1.mp4").toPath(), "kept".getBytes());
        new File(folder, "Y.mp4").delete();
        start();
        assertEquals("kept", read(new File(folder, "X-C1.mp4")));
        assertEquals("data of Y.mp4", read(new File(folder, "Y.mp4")));
        ProgressDialog unpack = (ProgressDialog) getStatic("_unpackDialog");
        // Only Y.mp4, the first entry in this zip, was copied.
        assertEquals(1, unpack.getProgress());
        assertTrue(message(unpack).contains("\"Y.mp4\""));

        clearDialogs();
        MainActivity activity = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // With nothing missing, no unpack dialog is ever created, and even after five seconds
        // nothing restarts.
        assertNull(getStatic("_unpackDialog"));
        assertFalse(activity.isFinishing());
    }

    // With the content in place, the splash, then the highlights screen.
    @Test
    public void startWithContentShowsSplashThenHighlights() throws Exception {
        content("v1.txt", "X-C1.mp4", "X-C2.mp4", "Y.mp4", "Y.png");
        MainActivity activity = start();

        // Section 0 is the splash. Its second child is the splash image, and the action bar stays
        // hidden while it shows.
        assertTrue(MainActivity.fragment[0].isVisible());
        ImageView splash = (ImageView) ((ViewGroup) MainActivity.fragment[0].getView()).getChildAt(1);
        assertEquals(R.drawable.splash, shadowOf(splash.getDrawable()).getCreatedFromResId());
        assertFalse(activity.getSupportActionBar().isShowing());

        // After two seconds the splash fragment is removed and section 2, the highlights tile,
        // shows instead of section 1, the video list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(MainActivity.fragment[0].isAdded());
        assertFalse(MainActivity.fragment[1].isVisible());
        assertTrue(MainActivity.fragment[2].isVisible());
        ViewGroup highlights = list(2);
        ImageView tile = (ImageView) ((ViewGroup) highlights.getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.music, shadowOf(tile.getDrawable()).getCreatedFromResId());
        assertEquals("YMF Highlights", text(highlights.getChildAt(1)));
        assertEquals("\u00a9 All Rights Reserved by EXAMPLE STUDIOS.", text(highlights.getChildAt(2)));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(activity.getString(R.string.title_section1), activity.getSupportActionBar().getTitle());
    }

    // The video list, newest first, with grabbed thumbnails and without the -C2 file.
    @Test
    public void highlightsTileShowsVideoTilesWithThumbnails() throws Exception {
        // content() gives each file a later time than the one before, so Y.mp4 is newest and
        // X-C2.mp4 older than X-C1.mp4.
        content("v1.txt", "X-C2.mp4", "X-C1.mp4", "Y.mp4");
        frame("X-C1.mp4");
        frame("Y.mp4");
        MainActivity activity = highlights();

        ((ViewGroup) list(2).getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.fragment[1].isVisible());
        assertFalse(MainActivity.fragment[2].isVisible());
        ViewGroup videos = list(1);
        assertEquals(5, videos.getChildCount());
        String[] names = { "Y", "X" };
        for (int i = 0; i < 2; i++) {
            // Tiles sit at even indexes and their names right after them: Y at 0 and 1, X at 2 and
            // 3.
            ViewGroup tile = (ViewGroup) videos.getChildAt(2 * i);
            assertNotNull(((BitmapDrawable) ((ImageView) tile.getChildAt(0)).getDrawable()).getBitmap());
            assertEquals(R.drawable.play, shadowOf(((ImageView) tile.getChildAt(1)).getDrawable()).getCreatedFromResId());
            assertEquals(names[i], text(videos.getChildAt(2 * i + 1)));
        }
        assertEquals("\u00a9 All Rights Reserved by EXAMPLE STUDIOS.", text(videos.getChildAt(4)));
        // Grabbed frames are written next to the video as PNG files named after the -C1 file.
        assertTrue(new File(folder, "X-C1.png").length() > 0);
        assertTrue(new File(folder, "Y.png").length() > 0);
        assertEquals(activity.getString(R.string.title_section1), activity.getSupportActionBar().getTitle());
    }

    // The thumbnail rules: a cached thumbnail is decoded and kept; an empty one is grabbed again.
    @Test
    public void cachedThumbnailIsKeptAndEmptyOneIsGrabbed() throws Exception {
        content("v1.txt", "W.mp4", "X.mp4", "Y.mp4");
        File cached = new File(folder, "X.png");
        // A real 4x4 PNG stands as X's cached thumbnail.
        try (FileOutputStream out = new FileOutputStream(cached)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        byte[] before = Files.readAllBytes(cached.toPath());
        frame("X.mp4");
        highlights();
        assertArrayEquals(before, Files.readAllBytes(cached.toPath()));
        // Newest first gives Y, X, W, so child 2 is X's tile, shown from the decoded cache.
        assertNotNull(((BitmapDrawable) ((ImageView) ((ViewGroup) list(1).getChildAt(2)).getChildAt(0)).getDrawable()).getBitmap());

        clearDialogs();
        // content() creates Y.png as an empty file, which must be grabbed again.
        content("v1.txt", "W.mp4", "X.mp4", "Y.mp4", "Y.png");
        new File(folder, "X.png").delete();
        frame("Y.mp4");
        highlights();
        assertTrue(new File(folder, "Y.png").length() > 0);
    }

    // A video tile starts the player, which switches to the second camera on a tap.
    @Test
    public void videoTileStartsPlayerThatSwitchesCameras() throws Exception {
        MainActivity activity = videoList();
        ViewGroup videos = list(1);

        ((ViewGroup) videos.getChildAt(0)).getChildAt(0).performClick();
        Intent y = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), y.getComponent().getClassName());
        assertEquals(new File(folder, "Y.mp4").getPath(), y.getStringExtra("mediaFile"));
        assertFalse(y.hasExtra("cam2"));

        ((ViewGroup) videos.getChildAt(2)).getChildAt(0).performClick();
        Intent x = shadowOf(activity).getNextStartedActivity();
        assertEquals(new File(folder, "X-C2.mp4").getPath(), x.getStringExtra("cam2"));

        // The player is built from the very intent the X tile started.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, x).setup().get();
        // The VideoView is the only child of the content frame.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(new File(folder, "X-C1.mp4").getPath(), shadow.getVideoPath());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // After the tap the second camera must resume at this position.
        video.seekTo(1500);
        video.performClick();
        assertEquals(new File(folder, "X-C2.mp4").getPath(), shadow.getVideoPath());
        assertEquals(1500, video.getCurrentPosition());
        video.performClick();
        assertEquals(new File(folder, "X-C1.mp4").getPath(), shadow.getVideoPath());
    }

    // Back from the list returns to the highlights tile; back there closes the app.
    @Test
    public void backReturnsToHighlightsThenCloses() throws Exception {
        // During the first start, back must not close the app.
        expansion("v1.txt", "X-C1.mp4", "X-C2.mp4", "Y.mp4");
        MainActivity first = start();
        first.onBackPressed();
        assertFalse(first.isFinishing());

        MainActivity activity = videoList();

        // Back from the list shows the highlights tile again; a second back there finishes the
        // activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.fragment[2].isVisible());
        assertFalse(MainActivity.fragment[1].isVisible());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // Back on either dialog dismisses it; the restart goes on.
    @Test
    public void backDismissesTheDialogs() throws Exception {
        expansion("v1.txt", "X-C1.mp4", "X-C2.mp4", "Y.mp4");
        MainActivity activity = start();
        ProgressDialog loading = (ProgressDialog) getStatic("_progressDialog");
        // Back dismisses the loading dialog, but the delayed restart still happens.
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(loading.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());

        ProgressDialog unpack = (ProgressDialog) getStatic("_unpackDialog");
        // The unpack dialog is closed by now, so it is shown again to test back on it.
        unpack.show();
        unpack.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(unpack.isShowing());
    }

    // The drawer lists the section, and its tap shows the video list.
    @Test
    public void drawerItemShowsVideoList() throws Exception {
        // A tap on the drawer before any content exists must not throw.
        shadowOf((ListView) start().findViewById(R.id.navigation_drawer)).performItemClick(0);
        content("v1.txt", "X-C1.mp4", "X-C2.mp4", "Y.mp4");
        MainActivity activity = highlights();
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        // The drawer's only item is the first section title.
        assertEquals(activity.getString(R.string.title_section1), drawer.getAdapter().getItem(0));

        shadowOf(drawer).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.fragment[1].isVisible());
        assertFalse(MainActivity.fragment[2].isVisible());
    }

    // Focus, and the status bar coming back, hide the navigation and status bars.
    @Test
    public void focusAndReturningStatusBarHideTheBars() throws Exception {
        content("v1.txt", "X-C1.mp4", "X-C2.mp4", "Y.mp4");
        MainActivity activity = start();
        View decor = activity.getWindow().getDecorView();
        // These three flags are the full hidden state the test expects.
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        activity.onWindowFocusChanged(true);
        assertEquals(hidden, decor.getSystemUiVisibility());
        // Clearing the flags and dispatching the change acts out the status bar coming back; the
        // activity's listener must hide the bars again.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(hidden, decor.getSystemUiVisibility());
    }

    private MainActivity start() throws Exception {
        // setup() runs onCreate through onResume, which starts the unpack thread.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The thread is joined before the crash check, so its exceptions are recorded by then.
        // Idling then runs what it posted to the main thread.
        Start.joinUnpack();
        assertNull(crash);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private MainActivity highlights() throws Exception {
        MainActivity activity = start();
        // Two seconds of looper time pass the splash, as in
        // startWithContentShowsSplashThenHighlights.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /** The video list of X-C1.mp4, X-C2.mp4 and Y.mp4, as the highlights tile shows it. */
    private MainActivity videoList() throws Exception {
        content("v1.txt", "X-C1.mp4", "X-C2.mp4", "Y.mp4");
        MainActivity activity = highlights();
        // switcher() is called directly, where the other tests tap the highlights tile.
        activity.switcher();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Writes the zip at the main expansion file path that Start gives, overwriting any earlier
     * one.
     */
    private File expansion(String... names) throws Exception {
        File obb = Start.expansionFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(("data of " + name).getBytes());
            }
        }
        return obb;
    }

    /** Lays the named files in ymf2015/, each a second newer than the one before. */
    private void content(String... names) throws Exception {
        folder.mkdirs();
        // Times are in milliseconds; the first file gets 1000000001000 and each next one 1000
        // more.
        long time = 1000000000000L;
        for (String name : names) {
            File file = new File(folder, name);
            // PNG names are created empty, which makes them thumbnails that must be grabbed again.
            if (!name.endsWith(".png")) {
                Files.write(file.toPath(), ("data of " + name).getBytes());
            } else {
                file.createNewFile();
            }
            file.setLastModified(time += 1000);
        }
    }

    private void frame(String name) {
        // Registers a bitmap for this file's path at time 3000000 with the shadowed
        // MediaMetadataRetriever, so a thumbnail grab can find a frame.
        ShadowMediaMetadataRetriever.addFrame(new File(folder, name).getPath(), 3000000,
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    private static ViewGroup list(int section) {
        // Every section fragment's view holds its list under R.id.main.
        return (ViewGroup) MainActivity.fragment[section].getView().findViewById(R.id.main);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The texts that a dialog shows, one after another. */
    private static String message(ProgressDialog dialog) {
        // Walks the dialog's views breadth-first from the decor view and joins the texts with no
        // separator, so tests check with contains.
        StringBuilder texts = new StringBuilder();
        List<View> views = new ArrayList<View>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.remove(0);
            if (view instanceof TextView) {
                texts.append(((TextView) view).getText());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return texts.toString();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static Object getStatic(String name) throws Exception {
        // The dialog fields are private statics of MainActivity, hence reflection with
        // setAccessible.
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        // Passing null as the target is how a static field is set.
        field.set(null, value);
    }
}
