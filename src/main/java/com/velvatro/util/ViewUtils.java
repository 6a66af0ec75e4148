/*
 * Static helpers that choose, by the running API level, between a newer View or Display call and
 * its deprecated predecessor, so callers need no version checks of their own.
 */
package com.velvatro.util;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewUtils {

    @TargetApi(16)
    @SuppressWarnings("deprecation")
    public static void setBackground(final View view, final Drawable drawable) {
        // View.setBackground exists from API 16; older devices use the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16)
            view.setBackground(drawable);
        else
            view.setBackgroundDrawable(drawable);
    }

    @TargetApi(16)
    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(final View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        // API 16 renamed this method, and the old name is the only one that exists before it; the
        // listener must be the one added with addOnGlobalLayoutListener.
        if (Build.VERSION.SDK_INT >= 16)
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        else
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
    }

    @TargetApi(13)
    @SuppressWarnings("deprecation")
    public static int getDisplayHeight(final Display display) {
        // Display.getSize only exists from API 13, so older devices read the pixel height from the
        // deprecated getHeight.
        if (Build.VERSION.SDK_INT >= 13) {
            final Point size = new Point();
            display.getSize(size);
            return size.y;
        }
        return display.getHeight();
    }
}
