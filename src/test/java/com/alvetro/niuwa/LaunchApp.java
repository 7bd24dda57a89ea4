package com.alvetro.niuwa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, not a test: {@code mvn -q test -Dtest=LaunchApp}. Starts the backend
 * stand-in in-process and points the app's server setting at it, lets Robolectric create the
 * application from the manifest, starts the launcher activity as Android would (and the screen it
 * opens on top, if any), prints each screen's views and saves target/launch/screen.txt and .png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;

    @Test
    public void launch() throws Exception {
        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);
        out.println("backend: " + startBackend());

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        ResolveInfo ri = app.getPackageManager().resolveActivity(launch, 0);
        Activity screen = start(Class.forName(ri.activityInfo.name), launch);
        out.println("application: " + app.getClass().getName());
        dump(screen, out);

        // A screen the launcher opened on top of itself (onboarding for a new user) is what shows.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            out.println("opened on top: " + next.getComponent().getClassName());
            screen = start(Class.forName(next.getComponent().getClassName()), next);
            dump(screen, out);
        }
        out.flush();
        System.out.print(sw);

        File dir = new File("target/launch");
        dir.mkdirs();
        try (PrintWriter f = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            f.print(sw);
        }
        Bitmap bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        screen.getWindow().getDecorView().draw(new Canvas(bmp));
        try (FileOutputStream fos = new FileOutputStream(new File(dir, "screen.png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }

    /** The backend stand-in (stubs/backend), when the build has it; else the app's own address. */
    private static String startBackend() {
        try {
            return (String) Class.forName("com.alvetro.niuwa.backend.Backend").getMethod("startForApp").invoke(null);
        } catch (ClassNotFoundException e) {
            return "none (stubs/backend not in the build)";
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Class<?> cls, Intent intent) throws InterruptedException {
        Activity a = Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup().get();
        // Answers from the backend arrive on other threads and are handed to the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, WIDTH, HEIGHT);
        return a;
    }

    private static void dump(Activity a, PrintWriter out) {
        out.println("activity: " + a.getClass().getName() + ", title: " + a.getTitle());
        dump(a.getWindow().getDecorView(), "", out);
    }

    private static void dump(View v, String indent, PrintWriter out) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception ignored) {
                id = " #" + v.getId();
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String visibility = v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        out.println(indent + v.getClass().getSimpleName() + id + text + visibility
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup && v.getVisibility() != View.GONE) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
