package com.alvetro.niuwa;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: taps and reads a view only as a person could, when it is shown with a size above 0, wholly
 * inside the 480×800 window (robolectric.properties sets that display), and, for a tap, enabled and not covered
 * by another view or window.
 */
public final class OnScreen {

    private OnScreen() {
    }

    /** Fails unless the view shows wholly inside its laid-out window; returns it. */
    public static <T extends View> T shown(T view) {
        if (view == null) {
            throw new AssertionError("no such view");
        }
        View root = view.getRootView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            throw new AssertionError(describe(view) + "'s window has no size: it was never laid out");
        }
        if (root.isLayoutRequested()) {
            // The window's next traversal, at the size it has.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        }
        Rect r = new Rect();
        int w = view.getWidth();
        int h = view.getHeight();
        if (!view.isShown() || w <= 0 || h <= 0 || !view.getGlobalVisibleRect(r)
                || !new Rect(0, 0, 480, 800).contains(r) || !wholeOrMiddle(view, r, Math.min(480, root.getWidth()),
                Math.min(800, root.getHeight()))) {
            throw new AssertionError(describe(view) + " is not wholly shown inside the 480x800 window: "
                    + (view.isShown() ? w + "x" + h + " visible at " + r : "hidden"));
        }
        return view;
    }

    /** Taps the view as a person would: it must be shown, enabled, and the first to take a finger at its middle. */
    public static void tap(View view) {
        shown(view);
        if (!view.isEnabled()) {
            throw new AssertionError(describe(view) + " is disabled");
        }
        uncovered(view);
        if (!view.isClickable() && view.getParent() instanceof AdapterView) {
            // A row that takes no touch itself: the finger's tap goes to its list as an item click.
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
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

    /**
     * The whole view is visible (at the scale it is drawn, as while a pulse animation runs); a view larger than
     * the window shows at least its middle.
     */
    private static boolean wholeOrMiddle(View view, Rect visible, int windowW, int windowH) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        boolean xOk = view.getWidth() > windowW ? visible.contains(at[0] + view.getWidth() / 2, visible.centerY())
                : visible.width() >= (int) (view.getWidth() * Math.min(1f, Math.abs(view.getScaleX())));
        boolean yOk = view.getHeight() > windowH ? visible.contains(visible.centerX(), at[1] + view.getHeight() / 2)
                : visible.height() >= (int) (view.getHeight() * Math.min(1f, Math.abs(view.getScaleY())));
        return xOk && yOk;
    }

    /** Fails when a window above the view's, or a view of its own window, takes a finger put on its middle. */
    private static void uncovered(View view) {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        int x = at[0] + view.getWidth() / 2;
        int y = at[1] + view.getHeight() / 2;
        List<View> roots = new ArrayList<>();
        List<WindowManager.LayoutParams> params = new ArrayList<>();
        windows(roots, params);
        for (int i = roots.indexOf(root) + 1; i > 0 && i < roots.size(); i++) {
            View above = roots.get(i);
            int flags = params.get(i).flags;
            if (above.getVisibility() != View.VISIBLE || above.getWidth() == 0
                    || (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
                continue;
            }
            boolean modal = (flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
            int[] w = new int[2];
            above.getLocationOnScreen(w);
            if (modal || new Rect(w[0], w[1], w[0] + above.getWidth(), w[1] + above.getHeight()).contains(x, y)) {
                throw new AssertionError(describe(view) + " is covered by the window of " + describe(above));
            }
        }
        int[] r = new int[2];
        root.getLocationOnScreen(r);
        View hit = hit(root, x - r[0], y - r[1]);
        if (hit != null && !within(hit, view) && !within(view, hit)) {
            throw new AssertionError(describe(view) + " is covered by " + describe(hit));
        }
    }

    /** The view that takes a touch at (x, y) of v's own coordinates, as a window hands a touch down: topmost first. */
    private static View hit(View v, float x, float y) {
        if ((v.getVisibility() != View.VISIBLE && v.getAnimation() == null)
                || x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight()) {
            return null;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            List<View> kids = new ArrayList<>();
            for (int i = 0; i < g.getChildCount(); i++) {
                kids.add(g.getChildAt(i));
            }
            kids.sort((a, b) -> Float.compare(a.getZ(), b.getZ()));
            for (int i = kids.size() - 1; i >= 0; i--) {
                View c = kids.get(i);
                float[] p = {x + g.getScrollX() - c.getLeft(), y + g.getScrollY() - c.getTop()};
                if (!c.getMatrix().isIdentity()) {
                    Matrix inverse = new Matrix();
                    c.getMatrix().invert(inverse);
                    inverse.mapPoints(p);
                }
                View t = hit(c, p[0], p[1]);
                if (t != null) {
                    return t;
                }
            }
        }
        String name = v.getClass().getName();
        boolean takes = v.isClickable() || v.isLongClickable() || touchListener(v) || v instanceof AdapterView
                || v instanceof ScrollView || v instanceof HorizontalScrollView || name.endsWith("RecyclerView")
                || name.endsWith("NestedScrollView") || name.endsWith("ViewPager");
        return takes ? v : null;
    }

    private static boolean within(View inner, View outer) {
        for (Object p = inner; p instanceof View; p = ((View) p).getParent()) {
            if (p == outer) {
                return true;
            }
        }
        return false;
    }

    private static boolean touchListener(View v) {
        try {
            Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object li = info.get(v);
            if (li == null) {
                return false;
            }
            Field touch = li.getClass().getDeclaredField("mOnTouchListener");
            touch.setAccessible(true);
            return touch.get(li) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The windows on the screen, lowest first, with their parameters. */
    @SuppressWarnings("unchecked")
    private static void windows(List<View> roots, List<WindowManager.LayoutParams> params) {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object wm = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            Field ps = global.getDeclaredField("mParams");
            views.setAccessible(true);
            ps.setAccessible(true);
            roots.addAll((List<View>) views.get(wm));
            params.addAll((List<WindowManager.LayoutParams>) ps.get(wm));
        } catch (ReflectiveOperationException e) {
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
