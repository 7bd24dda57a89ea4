/*
 * Runs DownloadService against an in-process HTTP server serving a fixed random body, and records
 * every DownloadReceiver callback as a string in events. Each test starts the service with an add
 * intent through add(). awaitEnd then polls the main looper until a completion or error callback
 * arrives. Tests check the event order, the saved bytes and folder, and the error code. Storage
 * space is faked with ShadowStatFs: plenty in setUp, too little in one test. The server is created
 * per test and stopped afterwards.
 */
package com.alvetro.niuwa.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.receivers.DownloadReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** A download asked of DownloadService runs as a DownloadTask and is reported to DownloadReceiver. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * 600 * 1024 = 614400 bytes, filled from a Random seeded with 7 in setUp, so every run serves
     * the same content.
     */
    private final byte[] body = new byte[600 * 1024];
    private HttpServer server;
    private String base;
    private Application app;
    private final List<String> events = new ArrayList<>();
    private String fullPath;
    /**
     * Starts at -1, so an asserted 0 proves the error callback set it.
     */
    private int errorCode = -1;
    /**
     * Each callback appends one line to events; completion keeps the saved path and error keeps
     * its code for the asserts.
     */
    private final DownloadReceiver receiver = new DownloadReceiver(new DownloadReceiver.DownloadTaskListener() {
        public void onDownloadTaskAdded(String uuid, String url, int downloadType) {
            events.add("added " + uuid + " " + downloadType);
        }

        public void onDownloadTaskStop(String uuid, String url, int downloadType) {
            events.add("stopped " + uuid);
        }

        public void onDownloadTaskComplete(String uuid, String url, String path, int downloadType, String remark) {
            events.add("complete " + uuid);
            fullPath = path;
        }

        public void onDownloadTaskProgress(String uuid, String url, int downloadType, long process) {
            events.add("progress " + process);
        }

        public void onDownloadTaskError(String uuid, String url, int downloadType, int code, String remark) {
            events.add("error " + uuid);
            errorCode = code;
        }
    });

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(body);
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/res/lesson.zip", exchange -> {
            // The declared length equals the body, so exactly 614400 bytes are sent.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", "/res/lesson.zip");
            // A 302 with length -1 sends no body, only the Location header pointing at the real
            // file.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        // 100000 blocks registered for the files directory leave room for the download; one test
        // overrides this with less.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        // The receiver listens on the same action the service intents carry.
        app.registerReceiver(receiver, new IntentFilter(DownloadService.SERVICE_ACTION));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ServiceController<DownloadService> add(String id, String url, File dir) {
        Intent intent = new Intent(app, DownloadService.class);
        intent.setAction(DownloadService.SERVICE_ACTION);
        // Type 6 is what these tests send to add a download; type 7 further down is the one after
        // which a stop is expected. Download type 3 comes back in the added event.
        intent.putExtra("type", 6);
        intent.putExtra("_id", id);
        intent.putExtra("url", url);
        intent.putExtra("path", dir.getAbsolutePath());
        intent.putExtra("download_type", 3);
        // The controller is returned so later intents reach the same service instance; 1 is the
        // start id here, and later starts use 2 and 3.
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    private void awaitEnd() throws InterruptedException {
        // Waits at most 20 s; on timeout it just returns and the asserts report what did arrive.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Broadcasts reach the receiver only while the main looper runs, so it is idled on
            // each pass.
            shadowOf(Looper.getMainLooper()).idle();
            for (String e : events) {
                if (e.startsWith("complete") || e.startsWith("error")) {
                    return;
                }
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadsAndBroadcastsProgressAndCompletion() throws Exception {
        File dir = StorageDirs.getLrcDir(app);
        add("rid-1", base + "/res/lesson.zip", dir);
        awaitEnd();

        assertEquals("added rid-1 3", events.get(0));
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("progress ")));
        assertEquals("complete rid-1", events.get(events.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(new File(fullPath).toPath()));
        // The file is expected directly in the folder given as path.
        assertEquals(dir, new File(fullPath).getParentFile());
    }

    @Test
    public void missingResourceIsReportedAsError() throws Exception {
        add("rid-2", base + "/res/none.zip", StorageDirs.getLrcDir(app));
        awaitEnd();

        assertEquals("error rid-2", events.get(events.size() - 1));
        // A missing resource is expected to report code 0, unlike the code 3 of the storage test.
        assertEquals(0, errorCode);
    }

    @Test
    public void sameIdIsQueuedOnceAndCancelStopsIt() throws Exception {
        File dir = StorageDirs.getLrcDir(app);
        ServiceController<DownloadService> service = add("rid-3", base + "/res/lesson.zip", dir);
        Intent again = new Intent(app, DownloadService.class).setAction(DownloadService.SERVICE_ACTION)
                .putExtra("type", 6).putExtra("_id", "rid-3").putExtra("url", base + "/res/lesson.zip")
                .putExtra("path", dir.getAbsolutePath());
        // The same id rid-3 again, without download_type; it must not add a second event.
        service.withIntent(again).startCommand(0, 2);
        Intent cancel = new Intent(app, DownloadService.class).setAction(DownloadService.SERVICE_ACTION)
                .putExtra("type", 7).putExtra("_id", "rid-3");
        service.withIntent(cancel).startCommand(0, 3);
        // Only one idle is done, so the test checks queueing and cancel, not the end of the
        // download.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events.stream().filter(e -> e.startsWith("added")).count());
        assertTrue(events.toString(), events.contains("stopped rid-3"));
    }

    @Test
    public void aRedirectIsFollowedToTheFile() throws Exception {
        add("rid-4", base + "/moved", StorageDirs.getLrcDir(app));
        awaitEnd();

        assertEquals("complete rid-4", events.get(events.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(new File(fullPath).toPath()));
    }

    @Test
    public void tooLittleStorageStopsTheDownloadWithCode3() throws Exception {
        // Only 10 available blocks, against 100000 in setUp, leave too little space for the body.
        ShadowStatFs.registerStats(app.getFilesDir(), 100, 10, 10);
        add("rid-5", base + "/res/lesson.zip", StorageDirs.getLrcDir(app));
        awaitEnd();

        assertEquals("error rid-5", events.get(events.size() - 1));
        assertEquals(3, errorCode);
    }
}
