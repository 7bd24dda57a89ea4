package com.alvetro.niuwa;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Test helper: taps and reads a view only as a person could, when it is shown with a size above 0 and not
 * transparent (alpha 0, itself or a parent), wholly inside the 480×800 window (robolectric.properties sets that
 * display), and its middle not covered by an opaque view drawn over it or by a window above; for a tap, also
 * enabled and the first to take a finger put on its middle. Windows stack as Android stacks them, and those of
 * finished screens are gone. It lays out nothing: a test lets the main looper run, as a device draws its next frame.
 */
public final class OnScreen {

    private OnScreen() {
    }

    /** Fails unless the view shows wholly inside its laid-out window, seen and not covered; returns it. */
    public static <T extends View> T shown(T view) {
        return shown(view, true);
    }

    /**
     * The same; views of its own window drawn over it count only when read (a finger put on a picture that
     * lies on the view reaches the view, as tap checks).
     */
    private static <T extends View> T shown(T view, boolean read) {
        if (view == null) {
            throw new AssertionError("no such view");
        }
        View root = view.getRootView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            throw new AssertionError(describe(view) + "'s window has no size: it was never laid out");
        }
        List<View> roots = new ArrayList<>();
        List<WindowManager.LayoutParams> params = new ArrayList<>();
        windows(roots, params);
        int own = roots.indexOf(root);
        if (own < 0) {
            throw new AssertionError(describe(view) + "'s window is not on the screen (its screen is finished)");
        }
        Rect at = frame(root, params.get(own));
        Rect r = new Rect();
        int w = view.getWidth();
        int h = view.getHeight();
        boolean visible = view.isShown() && w > 0 && h > 0 && view.getGlobalVisibleRect(r);
        // where it is on the screen: its window's frame offsets it
        Rect onScreen = new Rect(r);
        onScreen.offset(at.left, at.top);
        if (!visible || !new Rect(0, 0, 480, 800).contains(onScreen) || !wholeOrMiddle(view, r,
                Math.min(480, root.getWidth()), Math.min(800, root.getHeight()))) {
            throw new AssertionError(describe(view) + " is not wholly shown inside the 480x800 window: "
                    + (view.isShown() ? w + "x" + h + " visible at " + onScreen : "hidden"));
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getAlpha() == 0) {
                throw new AssertionError(describe(view) + " is transparent: " + describe(v) + " has alpha 0");
            }
        }
        // its middle: the middle half of it each way
        Rect mid = new Rect(r.left + r.width() / 4, r.top + r.height() / 4, r.right - r.width() / 4,
                r.bottom - r.height() / 4);
        View over = read ? drawnOver(root, mid, view) : null;
        if (over != null) {
            throw new AssertionError(describe(view) + " is covered by " + describe(over));
        }
        for (int i = own + 1; i < roots.size(); i++) {
            Rect a = frame(roots.get(i), params.get(i));
            Rect there = new Rect(mid);
            there.offset(at.left - a.left, at.top - a.top);
            over = drawnOver(roots.get(i), there, null);
            if (over != null) {
                throw new AssertionError(describe(view) + " is covered by " + describe(over) + " in the window of "
                        + describe(roots.get(i)) + " above");
            }
        }
        return view;
    }

    /** Taps the view as a person would: it must be shown, enabled, and the first to take a finger at its middle. */
    public static void tap(View view) {
        shown(view, false);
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

    /** A finger put on the middle of the list's row and moved 60 px up, as a person asks a list for more. */
    public static void swipeUp(ViewGroup list, View row) {
        shown(row);
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2;
        int y = (row.getTop() + row.getBottom()) / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, y - 60, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 60, 0));
    }

    /** The text that a person reads on the view. */
    public static String text(TextView view) {
        return shown(view).getText().toString();
    }

    /**
     * The whole view is visible (at the scale it is drawn, as while a pulse animation runs); a view larger than
     * the window shows at least its middle.
     */
    private static boolean wholeOrMiddle(View view, Rect visible, int windowW, int windowH) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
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
        view.getLocationInWindow(at);
        List<View> roots = new ArrayList<>();
        List<WindowManager.LayoutParams> params = new ArrayList<>();
        windows(roots, params);
        int own = roots.indexOf(root);
        int x = frame(root, params.get(own)).left + at[0] + view.getWidth() / 2;
        int y = frame(root, params.get(own)).top + at[1] + view.getHeight() / 2;
        for (int i = own + 1; i < roots.size(); i++) {
            View above = roots.get(i);
            int flags = params.get(i).flags;
            if (above.getWidth() == 0 || (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
                continue;
            }
            boolean modal = (flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
            if (modal || frame(above, params.get(i)).contains(x, y)) {
                throw new AssertionError(describe(view) + " is covered by the window of " + describe(above));
            }
        }
        View hit = hit(root, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        if (hit != null && !within(hit, view) && !within(view, hit)) {
            throw new AssertionError(describe(view) + " is covered by " + describe(hit));
        }
    }

    /** Where a window shows on the 480x800 screen, placed by its gravity as the window manager places it. */
    private static Rect frame(View root, WindowManager.LayoutParams p) {
        Rect frame = new Rect();
        Gravity.apply(p.gravity, p.width == ViewGroup.LayoutParams.MATCH_PARENT ? 480 : root.getWidth(),
                p.height == ViewGroup.LayoutParams.MATCH_PARENT ? 800 : root.getHeight(), new Rect(0, 0, 480, 800),
                p.x, p.y, frame);
        return frame;
    }

    /** The group's children in drawing order by elevation, lowest first. */
    private static List<View> byZ(ViewGroup g) {
        List<View> kids = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            kids.add(g.getChildAt(i));
        }
        kids.sort((a, b) -> Float.compare(a.getZ(), b.getZ()));
        return kids;
    }

    /** The view that takes a touch at (x, y) of v's own coordinates, as a window hands a touch down: topmost first. */
    private static View hit(View v, float x, float y) {
        if ((v.getVisibility() != View.VISIBLE && v.getAnimation() == null)
                || x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight()) {
            return null;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            List<View> kids = byZ(g);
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
                || name.endsWith("NestedScrollView") || name.endsWith("ActionBarContainer") // the title bar takes all
                || (name.endsWith("ViewPager") && ((ViewPager) v).getAdapter() != null
                && ((ViewPager) v).getAdapter().getCount() > 0); // a pager with no pages lets touches through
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

    /**
     * The opaque view that v's tree draws wholly over mid (a rect of its window) above target: among the views
     * drawn after target, topmost first (any view of the tree when target is null); null when none.
     */
    private static View drawnOver(View v, Rect mid, View target) {
        if (v == target) {
            return null;
        }
        Rect r = new Rect();
        if (target == null && (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0 || !v.getGlobalVisibleRect(r)
                || !r.contains(mid))) {
            return null;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            List<View> kids = byZ(g);
            for (int i = kids.size() - 1; i >= 0; i--) {
                View c = kids.get(i);
                if (target != null && within(target, c)) {
                    // the children below this one are drawn under target
                    return drawnOver(c, mid, target);
                }
                View over = drawnOver(c, mid, null);
                if (over != null) {
                    return over;
                }
            }
        }
        return target == null && opaque(v, mid) ? v : null;
    }

    /** Whether v paints all of mid (a rect of its window): a background, a picture there, or a drawing of its own. */
    private static boolean opaque(View v, Rect mid) {
        if (v.getBackground() != null && v.getBackground().getOpacity() != PixelFormat.TRANSPARENT) {
            return true;
        }
        if (v instanceof ImageView) {
            Drawable d = ((ImageView) v).getDrawable();
            if (d == null || d.getOpacity() == PixelFormat.TRANSPARENT) {
                return false;
            }
            RectF drawn = new RectF(d.getBounds());
            ((ImageView) v).getImageMatrix().mapRect(drawn);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            drawn.offset(at[0] + v.getPaddingLeft(), at[1] + v.getPaddingTop());
            return drawn.contains(new RectF(mid));
        }
        if (v instanceof TextView) {
            return false; // its letters leave what is under them seen
        }
        for (Class<?> c = v.getClass(); !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (String m : new String[] {"onDraw", "draw", "dispatchDraw"}) {
                try {
                    c.getDeclaredMethod(m, Canvas.class);
                    return true;
                } catch (NoSuchMethodException e) {
                    // not drawn by this class
                }
            }
        }
        // a framework widget draws itself (a progress bar, a surface); a plain view or a container only its background
        return !(v instanceof ViewGroup) && v.getClass() != View.class;
    }

    /**
     * The windows on the screen, lowest first, with their parameters, stacked as Android stacks them: a screen's
     * own window under its dialogs (which carry its token) and the screens started after it, a panel (a pop-up)
     * just above the window it is attached to, system windows above all; those of finished screens and hidden
     * windows are left out.
     */
    @SuppressWarnings("unchecked")
    private static void windows(List<View> roots, List<WindowManager.LayoutParams> params) {
        List<View> views;
        List<WindowManager.LayoutParams> ps;
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object wm = global.getMethod("getInstance").invoke(null);
            Field vs = global.getDeclaredField("mViews");
            Field pf = global.getDeclaredField("mParams");
            vs.setAccessible(true);
            pf.setAccessible(true);
            views = new ArrayList<>((List<View>) vs.get(wm));
            ps = new ArrayList<>((List<WindowManager.LayoutParams>) pf.get(wm));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        int n = views.size();
        Map<IBinder, Integer> byWindow = new HashMap<>();
        for (int i = 0; i < n; i++) {
            byWindow.put(views.get(i).getWindowToken(), i);
        }
        int[] parent = new int[n];
        Map<IBinder, Integer> group = new HashMap<>();
        List<Integer> top = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int type = ps.get(i).type;
            boolean sub = type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                    && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
            parent[i] = sub ? byWindow.getOrDefault(ps.get(i).token, -1) : -1;
            if (parent[i] < 0) {
                top.add(i);
            }
            if (type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                group.put(ps.get(i).token, i);
            }
        }
        for (int i : top) {
            group.putIfAbsent(ps.get(i).token, i);
        }
        // an application's windows go by their screen (the token), its own window first; system windows above them
        top.sort(Comparator.<Integer>comparingInt(i -> ps.get(i).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? 1 : 0)
                .thenComparingInt(i -> ps.get(i).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? i
                        : group.get(ps.get(i).token))
                .thenComparingInt(i -> ps.get(i).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0 : 1)
                .thenComparingInt(i -> i));
        List<Integer> order = new ArrayList<>();
        for (int i : top) {
            stack(i, parent, ps, order);
        }
        Set<Integer> gone = new HashSet<>();
        for (int i : order) {
            Activity screen = screen(views.get(i));
            if ((parent[i] >= 0 && gone.contains(parent[i])) || views.get(i).getVisibility() != View.VISIBLE
                    || (screen != null && (screen.isFinishing() || screen.isDestroyed()))) {
                gone.add(i);
            } else {
                roots.add(views.get(i));
                params.add(ps.get(i));
            }
        }
    }

    /** Adds window i to order with its sub-windows: media ones below it, panels above it. */
    private static void stack(int i, int[] parent, List<WindowManager.LayoutParams> ps, List<Integer> order) {
        List<Integer> subs = new ArrayList<>();
        for (int j = 0; j < parent.length; j++) {
            if (parent[j] == i) {
                subs.add(j);
            }
        }
        subs.sort(Comparator.comparingInt(j -> subLayer(ps.get(j).type)));
        for (int j : subs) {
            if (subLayer(ps.get(j).type) < 0) {
                stack(j, parent, ps, order);
            }
        }
        order.add(i);
        for (int j : subs) {
            if (subLayer(ps.get(j).type) >= 0) {
                stack(j, parent, ps, order);
            }
        }
    }

    private static int subLayer(int type) {
        switch (type) {
            case WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA:
                return -2;
            case WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA_OVERLAY:
                return -1;
            case WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL:
                return 2;
            case WindowManager.LayoutParams.TYPE_APPLICATION_ABOVE_SUB_PANEL:
                return 3;
            default:
                return 1;
        }
    }

    /** The screen (activity) a window belongs to, or null. */
    private static Activity screen(View root) {
        Context c = root.getContext();
        try {
            Field window = root.getClass().getDeclaredField("mWindow");
            window.setAccessible(true);
            c = ((Window) window.get(root)).getContext();
        } catch (ReflectiveOperationException | ClassCastException e) {
            // a pop-up's window: its view's own context
        }
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    private static String describe(View view) {
        try {
            return view.getClass().getSimpleName() + " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName();
        }
    }
}
