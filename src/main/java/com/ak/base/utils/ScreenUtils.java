/*
 * Reads screen size, density and orientation from the shared context's display metrics and
 * configuration. Sizes are reported as short and long sides, so those results do not depend on
 * rotation.
 */
package com.ak.base.utils;

import android.util.DisplayMetrics;

import com.ak.base.context.AppContext;

/**
 * 手机设备屏幕工具类
 */
public final class ScreenUtils {
	public static String getDevicePixel() {
		DisplayMetrics dm = AppContext.getContext().getResources().getDisplayMetrics();
		// The smaller side always comes first. For example, a landscape 1920-by-1080 screen still
		// gives "1080x1920".
		if (dm.widthPixels < dm.heightPixels) {
			return dm.widthPixels + "x" + dm.heightPixels;
		} else {
			return dm.heightPixels + "x" + dm.widthPixels;
		}
	}

	public static int getDeviceScaleDpi() {
		DisplayMetrics dm = AppContext.getContext().getResources().getDisplayMetrics();
		return dm.densityDpi;
	}

	public static double getDeviceDensity() {
		DisplayMetrics dm = AppContext.getContext().getResources().getDisplayMetrics();
		float density = dm.density;
		// A density of exactly 1.5 is replaced by the short side divided by 360. A 540-pixel short
		// side gives 1.5 and 480 gives about 1.33; any other density passes through unchanged.
		if (density == 1.5f) {
			density = (float) ScreenUtils.getShortSide() / 360f;
		}
		return density;
	}

	public static double getDensity() {
		DisplayMetrics dm = AppContext.getContext().getResources().getDisplayMetrics();
		return dm.density;
	}

	/**
	 * short side of screen
	 */
	public static int getShortSide() {
		DisplayMetrics dm = AppContext.getContext().getResources().getDisplayMetrics();
		if (dm.widthPixels > dm.heightPixels) {
			return dm.heightPixels;
		} else {
			return dm.widthPixels;
		}
	}

	/**
	 * get long side of screen
	 */
	public static int getLongSide() {
		DisplayMetrics dm = AppContext.getContext().getResources().getDisplayMetrics();
		if (dm.widthPixels > dm.heightPixels) {
			return dm.widthPixels;
		} else {
			return dm.heightPixels;
		}
	}

	/**
	 * get orientation
	 */
	public static int getOrientation() {
		return AppContext.getContext().getResources().getConfiguration().orientation;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("\n");
		builder.append("getDevicePixel:").append(ScreenUtils.getDevicePixel()).append("\n");
		builder.append("getDeviceDensity:").append(ScreenUtils.getDensity()).append("\n");
		builder.append("getDeviceScaleDpi:").append(ScreenUtils.getDeviceScaleDpi()).append("\n");
		builder.append("getHeight:").append(ScreenUtils.getLongSide()).append("\n");
		builder.append("getWidth:").append(ScreenUtils.getShortSide()).append("\n");
		builder.append("getOrientation:").append(ScreenUtils.getOrientation());
		return builder.toString();
	}
}
