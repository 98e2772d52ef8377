// A small stand-in for the xUtils 2 library (com.lidroid.xutils, not served by any registry),
// written from the app's calls: only the members the app uses.
package com.lidroid.xutils;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Fills every field marked @ViewInject(id), in the activity's class and its superclasses
     * (up to the first android.* or java.* class), with activity.findViewById(id).
     */
    public static void inject(Activity activity) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(activity, activity.findViewById(inject.value()));
                } catch (Exception e) {
                    throw new IllegalStateException("@ViewInject " + field + ": " + e, e);
                }
            }
        }
    }
}
