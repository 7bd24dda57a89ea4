/*
 * Drives ScreenShotMonitor through a fake media-store provider registered under MediaStore's
 * authority. Each test sets the newest image's path and age, then fires a content-change notice.
 * The monitor answers that notice by querying the provider, and every path it accepts is appended
 * to shots through its listener. The tests then check which images count as fresh screenshots. One
 * test also launches the app for a signed-in parent and follows the screenshot preview dialog's
 * send button to the backend's log.
 */
package com.alvetro.niuwa.logic.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.common.util.GuideMaskManager;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.mainentrance.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

/** A new image that looks like a screenshot is reported to the screen that watches for it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotMonitorTest {
    /** The device's media store, holding the one newest image. */
    public static class Media extends ContentProvider {
        /**
         * Static so that imageAdded can set it before each notice; every query returns the image
         * that was added last.
         */
        static String path;
        /**
         * In epoch seconds, the unit the media store uses for the date an image was added.
         */
        static long dateAdded;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The row fills the requested columns by position, and MatrixCursor rejects a row of a
            // different length. The monitor's projection must therefore have exactly three
            // columns, read as name, path and date added.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"image.png", path, dateAdded});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> shots = new ArrayList<>();

    @Before
    public void setUp() {
        // Registered before the monitor starts, so that resolver queries under
        // MediaStore.AUTHORITY reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ScreenShotMonitor monitor = new ScreenShotMonitor(context);
        monitor.setListener(shots::add);
        monitor.startObserving();
    }

    private void imageAdded(String path, long secondsAgo) {
        Media.path = path;
        // Turns the age into a timestamp: secondsAgo 60 gives a date a minute old, which
        // otherOrOlderImagesAreNot expects to be ignored.
        Media.dateAdded = System.currentTimeMillis() / 1000 - secondsAgo;
        // The notice names only a single image's URI; the monitor learns the image's details by
        // querying Media.
        context.getContentResolver().notifyChange(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "41"), null);
    }

    @Test
    public void aFreshScreenshotIsReported() {
        imageAdded("/sdcard/Pictures/Screenshots/Screenshot_20261217.png", 2);
        assertEquals(1, shots.size());
        assertEquals("/sdcard/Pictures/Screenshots/Screenshot_20261217.png", shots.get(0));
    }

    /** A screenshot taken over home shows its preview, whose button sends it to the server as feedback. */
    @Test
    public void aScreenshotOverHomeIsSentAsFeedback() throws Exception {
        // A WeChat parent with a baby, and the home guide mask set before launch, so the
        // screenshot preview is the next dialog after the coupon.
        Learner.signIn("zoes-parent", "Zoe", 1588291200000L);
        GuideMaskManager.getInstance().setHomeLevelPagerMask(GuideMaskManager.MASK_CODE_0);
        Launcher.launch();
        ShadowDialog.getLatestDialog().onBackPressed(); // the coupon offered at the start
        Learner.settle();
        File shot = new File(context.getCacheDir(), "Screenshots/Screenshot_1.png");
        shot.getParentFile().mkdirs();
        // The reported path then names an existing file.
        Files.write(shot.toPath(), new byte[] {1, 2, 3});

        imageAdded(shot.getAbsolutePath(), 1);
        Learner.settle();
        TextView send = ShadowDialog.getLatestDialog().findViewById(R.id.screen_shot_send_button);
        assertEquals("Send as feedback", OnScreen.text(send));
        OnScreen.tap(send);
        // The upload answers off the main thread, so the looper is driven until the backend store
        // holds a line beginning "app log:".
        Learner.settleUntil(() -> Backend.store().logLines().stream().anyMatch(l -> l.startsWith("app log:")));
        assertTrue(Backend.store().logLines().stream().anyMatch(l -> l.startsWith("app log:")));
    }

    @Test
    public void otherOrOlderImagesAreNot() {
        imageAdded("/sdcard/DCIM/Camera/IMG_0001.jpg", 1);
        // Named like a screenshot, but 60 seconds old.
        imageAdded("/sdcard/Pictures/Screenshots/Screenshot_old.png", 60);
        imageAdded("/sdcard/Pictures/截屏/1.png", 0);
        // Only the third notice may add an entry: a fresh camera photo is refused, and so is an
        // old screenshot.
        assertEquals(1, shots.size());
        assertEquals("/sdcard/Pictures/截屏/1.png", shots.get(0));
    }
}
