package com.alvetro.niuwa;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

/**
 * Test helper: taps and reads a view only as a person could, when it is shown with a size above 0
 * inside the 480×800 window (robolectric.properties sets that display).
 */
public final class OnScreen {

    private OnScreen() {
    }

    /** Lays out the view's window if it waits for a layout, then fails unless the view shows; returns it. */
    public static <T extends View> T shown(T view) {
        if (view == null) {
            throw new AssertionError("no such view");
        }
        View root = view.getRootView();
        if (root.isLayoutRequested() || root.getWidth() == 0) {
            int w = root.getWidth() > 0 ? root.getWidth() : 480;
            int h = root.getHeight() > 0 ? root.getHeight() : 800;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(root.getLeft(), root.getTop(), root.getLeft() + w, root.getTop() + h);
        }
        Rect r = new Rect();
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0 || !view.getGlobalVisibleRect(r)
                || !r.intersect(0, 0, 480, 800)) {
            throw new AssertionError(describe(view) + " is not shown inside the 480x800 window: "
                    + (view.isShown() ? view.getWidth() + "x" + view.getHeight() + " visible at " + r : "hidden"));
        }
        return view;
    }

    /** Taps the view as a person would. */
    public static void tap(View view) {
        shown(view).performClick();
    }

    /** The text that a person reads on the view. */
    public static String text(TextView view) {
        return shown(view).getText().toString();
    }

    /**
     * Draws the view's window into target/shots/NAME.png, to look at while working on a screen (the test class
     * needs {@code @GraphicsMode(GraphicsMode.Mode.NATIVE)}).
     */
    public static void snap(View view, String name) {
        View root = shown(view).getRootView();
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bmp));
        java.io.File dir = new java.io.File("target/shots");
        dir.mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, name + ".png"))) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String describe(View view) {
        try {
            return view.getClass().getSimpleName() + " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName();
        }
    }
}
