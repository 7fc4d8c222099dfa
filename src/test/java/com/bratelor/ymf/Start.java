package com.bratelor.ymf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric: mvn -q test -Dtest=Start [-Dobb=EXPANSION_ZIP].
 * It puts the expansion file (the given zip, else stubs/sample.obb) at its place in the emulated
 * external storage, starts MainActivity, runs the unpack and the restart, starts the restarted
 * MainActivity, runs past the splash and prints what the screen shows. Surefire's default
 * patterns leave this class out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Files.copy(Paths.get(System.getProperty("obb", "stubs/sample.obb")), expansionFile().toPath());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        joinUnpack();
        looper.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
        looper.idleFor(Duration.ofSeconds(3));
        Intent restart = shadowOf(first).getNextStartedActivity();
        if (restart == null) {
            System.out.println("No restart: nothing was unpacked.");
            return;
        }

        MainActivity app = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        looper.idleFor(Duration.ofSeconds(2));
        System.out.println("Action bar: " + (app.getSupportActionBar().isShowing()
                ? app.getSupportActionBar().getTitle() : "hidden"));
        for (int i = 0; MainActivity.fragment != null && i < MainActivity.fragment.length; i++) {
            if (MainActivity.fragment[i].isVisible()) {
                System.out.println("Section " + i + ":");
                print(MainActivity.fragment[i].getView());
            }
        }
    }

    /** The main expansion file's place in the emulated external storage, its folder made. */
    static File expansionFile() {
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.bratelor.ymf/main.1.com.bratelor.ymf.obb");
        obb.getParentFile().mkdirs();
        return obb;
    }

    /** Waits for the unpack thread that MainActivity.onCreate starts. */
    static void joinUnpack() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == MainActivity.class) {
                thread.join();
            }
        }
    }

    /** Prints the texts and images of the views shown, in their order. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println("  image: " + (id > 0 ? view.getResources().getResourceEntryName(id) : "thumbnail"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
