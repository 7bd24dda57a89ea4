/*
 * Stand-in for the per-app classes that the data-binding compiler generates (android.databinding;
 * the served data-binding library 1.3.1 expects the app to bring them).
 * Finds the binding class of a layout by the compiler's naming rule: layout item_baby_report is
 * bound by com.alvetro.niuwa.databinding.ItemBabyReportBinding, whose static bind(View,
 * DataBindingComponent) checks the root tag "layout/item_baby_report_0".
 */
package android.databinding;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class DataBinderMapper {
    static final int TARGET_MIN_SDK = 21;
    private static final String APP_PACKAGE = "com.alvetro.niuwa";

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        String name = view.getResources().getResourceEntryName(layoutId);
        StringBuilder className = new StringBuilder(APP_PACKAGE + ".databinding.");
        for (String part : name.split("_")) {
            if (!part.isEmpty()) {
                className.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        try {
            Method bind = Class.forName(className.append("Binding").toString())
                    .getMethod("bind", View.class, DataBindingComponent.class);
            return (ViewDataBinding) bind.invoke(null, view, bindingComponent);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        }
    }

    /** Layouts with merged roots are not used by the app. */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /** The layout of a root tag "layout/<name>_0", or 0. */
    int getLayoutId(String tag) {
        if (tag == null || !tag.startsWith("layout/") || tag.lastIndexOf('_') < 7) {
            return 0;
        }
        try {
            Field field = Class.forName(APP_PACKAGE + ".R$layout").getField(tag.substring(7, tag.lastIndexOf('_')));
            return field.getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /** The app names no BR ids. */
    String convertBrIdToString(int id) {
        return null;
    }
}
