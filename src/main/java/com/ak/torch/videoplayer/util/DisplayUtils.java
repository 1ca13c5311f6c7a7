/*
 * Static helpers for screen metrics, duration text and RelativeLayout params. Screen size, longest
 * side and status bar height are measured on the first call and kept in static fields, so later
 * calls return the cached value and ignore their argument. dpToPx converts using the application
 * context's display metrics, and the params builders use it for sized layouts.
 */
package com.ak.torch.videoplayer.util;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ak.base.context.AppContext;

public final class DisplayUtils {

    /**
     * Cached as {longer side, shorter side} in pixels, taken from the first call's display.
     */
    private static int[] screenSize = null;

    public static int[] getScreenSize(WindowManager wm) {
        if (screenSize == null) {
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            screenSize = new int[2];
            // Sorts by length so orientation does not matter: a 1080x1920 portrait screen gives
            // {1920, 1080}.
            if (dm.widthPixels > dm.heightPixels) {
                screenSize[0] = dm.widthPixels;
                screenSize[1] = dm.heightPixels;
            } else {
                screenSize[0] = dm.heightPixels;
                screenSize[1] = dm.widthPixels;
            }
        }
        return screenSize;
    }

    /**
     * Zero means not measured yet.
     */
    private static int maxScreenSide = 0;


    public static int getScreenMaxSide(WindowManager wm) {
        if (maxScreenSide == 0) {
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);

            int w = dm.widthPixels;
            int h = dm.heightPixels;

            try {
                // On API 14 to 16 the raw size comes from getRawWidth and getRawHeight, and on 17
                // and up from getRealSize, both by reflection. If reflection fails, or below 14,
                // the DisplayMetrics size is kept.
                if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
                    w = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                    h = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                } else if (Build.VERSION.SDK_INT >= 17) {
                    Point realSize = new Point();
                    Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                    w = realSize.x;
                    h = realSize.y;
                }
            } catch (Exception e) {
            }

            // Keeps the larger side; for example 1080x2340 stores 2340.
            if (w > h) {
                maxScreenSide = w;
            } else {
                maxScreenSide = h;
            }
        }
        return maxScreenSide;
    }

    /**
     * The int is formatted as a duration: "mm:ss" below one hour (65000 gives "01:05"), and
     * "h:mm:ss" from one hour on.
     */
    public static String formatTime(int millisecond) {
        // Integer division drops leftover milliseconds. Example: 3725000 gives 3725 seconds, so
        // hours 1, minutes 2 and seconds 5 produce "1:02:05".
        int totalSeconds = millisecond / 1000;
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds / 60 % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    // 和状态栏高度相关
    private static int statusBarHeight = 0;

    /**
     * Takes the top of the window's visible display frame as the status bar height. Zero doubles
     * as "not cached", so a zero result is measured again on the next call.
     */
    public static int getStatusBarHeight(Activity activity) {
        if (statusBarHeight == 0) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;
        }
        return statusBarHeight;
    }

    public static int dpToPx(float dpValue) {
        // Example: 10 dp at density 2.0 gives 20 px; the cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, AppContext.getContext().getResources().getDisplayMetrics());
    }

    public static RelativeLayout.LayoutParams createSizedParams(int dpWidth, int dpHeight) {
        // Each int dp size is converted to pixels by dpToPx before building the params.
        return new RelativeLayout.LayoutParams(dpToPx(dpWidth), dpToPx(dpHeight));
    }

    /**
     * This and the next two builders use the MATCH_PARENT and WRAP_CONTENT constants, so no dp
     * conversion is done.
     */
    public static RelativeLayout.LayoutParams createMatchParentParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    public static RelativeLayout.LayoutParams createMatchWrapParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    public static RelativeLayout.LayoutParams createWrapParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }
}
