/*
 * Shortens view lookups, tests whether a screen point falls inside a view, and reads or writes
 * transition names only on Lollipop and later.
 */
package com.nortara.tarotcard.util;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;

public class ViewUtils {
    /**
     * findViewOfActivity 比 findViewById() 简洁
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewOfActivity(Activity activity, int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return (T) activity.findViewById(id);
    }

    /**
     * findViewOfView 比 view.findViewById() 简洁
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewOfView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    /**
     * 判断坐标是否在view的区域内部
     *
     * @param v 例如是View 或 ViewGroup
     * @param x x坐标（需要以屏幕的左上角作为坐标系的原点）
     * @param y y坐标（需要以屏幕的左上角作为坐标系的原点）
     * @return true：在区域内，false：不在区域内
     */
    public static boolean isPointInView(View v, float x, float y) {
        if (v == null) {
            return false;
        }
        int[] location = new int[2];
        // Screen coordinates are used so that the bounds match raw screen points, e.g. a 50x40
        // view at (100, 200) contains (120, 210).
        v.getLocationOnScreen(location);

        RectF rect = new RectF(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
        return rect.contains(x, y);
    }

    public static void setTransitionName(View view, String name) {
        if (AppUtils.isAtLeastLollipop) {
            // Older releases have no transition names, so the call is skipped there.
            view.setTransitionName(name);
        }
    }

    public static String getTransitionName(View view) {
        if (AppUtils.isAtLeastLollipop) {
            return view.getTransitionName();
        }

        // Callers on older releases get an empty string in place of null.
        return "";
    }
}
