/*
 * Runs UnzipTaskManager on zip files built in the app's files directory and records every listener
 * call as a string. Each test builds an archive, hands it to the shared manager with a lesson
 * directory, and polls until success is reported. It then checks the progress calls, the unpacked
 * files, the success.txt marker, the removal of the archive and the task map. For an entry whose
 * path climbs out of the lesson directory, it checks that nothing lands outside and no marker is
 * written.
 */
package com.alvetro.niuwa.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.UnzipFileInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A downloaded lesson archive is unpacked, marked done and removed, with progress on 50..100. */
@RunWith(RobolectricTestRunner.class)
public class UnzipTaskManagerTest {
    private final File root = RuntimeEnvironment.getApplication().getFilesDir();
    private final List<String> calls = new ArrayList<>();
    private final UnzipFileInterface listener = new UnzipFileInterface() {
        public void refreshUnZipFileProgress(String url, int progress, String id) {
            calls.add("progress " + progress);
        }

        public void onUnZipSuccess(String saveDir) {
            calls.add("done " + saveDir);
        }

        public void onUnZipFail() {
            calls.add("failed");
        }
    };

    /**
     * Names ending in a slash become directory entries with no data; every other entry holds 3000
     * zero bytes, which the size check on img/cover.png relies on.
     */
    private File zip(String name, String... entries) throws Exception {
        File file = new File(root, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                if (!entry.endsWith("/")) {
                    out.write(new byte[3000]);
                }
                out.closeEntry();
            }
        }
        return file;
    }

    private void unzip(String id, File archive, File dir) throws InterruptedException {
        UnzipTaskManager.getInstance().addUnzipTask("http://res/" + id + ".zip", id, "1", listener, archive, dir, id);
        // Waits at most 500 rounds of 10 ms for a success report carrying the id; idling the main
        // looper each round delivers listener calls posted there, and if success never comes the
        // loop just ends and the asserts fail.
        for (int i = 0; i < 500 && !calls.contains("done " + id); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void anArchiveIsUnpackedMarkedAndRemoved() throws Exception {
        File archive = zip("lesson1.zip", "page1.json", "img/", "img/cover.png");
        File dir = new File(root, "lessons/lesson1");
        unzip("lesson1", archive, dir);

        assertEquals("done lesson1", calls.get(calls.size() - 1));
        assertEquals("progress 100", calls.get(calls.size() - 2));
        // The comparison is on text, not numbers: "progress 62" passes because '6' sorts after
        // '5', while "failed" or a done entry fails because 'f' and 'd' sort before 'p'.
        assertTrue(calls.toString(), calls.get(0).compareTo("progress 50") >= 0);
        assertEquals(3000, new File(dir, "img/cover.png").length());
        // The marker's first line is the MD5 of the download URL, and its lines name the unpacked
        // files without their folder, so img/cover.png appears as cover.png.
        List<String> marker = Files.readAllLines(new File(dir, "success.txt").toPath());
        assertEquals(StringUtils.md5("http://res/lesson1.zip"), marker.get(0));
        assertTrue(marker.toString(), marker.contains("page1.json") && marker.contains("cover.png"));
        assertFalse(archive.exists());
        // unzipTasks is keyed by the lesson id, and a finished task must no longer be in it.
        assertFalse(UnzipTaskManager.getInstance().unzipTasks.containsKey("lesson1"));
    }

    @Test
    public void anEntryThatEscapesTheLessonLeavesNoMarker() throws Exception {
        File dir = new File(root, "lessons/lesson2");
        // From lessons/lesson2, ../../evil.txt resolves to the files directory itself, which is
        // where the test then looks for it.
        unzip("lesson2", zip("lesson2.zip", "page1.json", "../../evil.txt"), dir);

        // The run still reports success and keeps the safe entry; only the success.txt marker is
        // left out.
        assertEquals("done lesson2", calls.get(calls.size() - 1));
        assertTrue(new File(dir, "page1.json").exists());
        assertFalse(new File(root, "evil.txt").exists());
        assertFalse(new File(dir, "success.txt").exists());
    }
}
