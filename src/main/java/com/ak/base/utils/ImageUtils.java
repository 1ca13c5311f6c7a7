/*
 * Decodes Base64 text into a bitmap for an ImageView, and converts dp to pixels using the shared
 * context's display metrics.
 */
package com.ak.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.ImageView;

import com.ak.base.context.AppContext;

public final class ImageUtils {

	public static void setBase64Image(final String data, final ImageView imageView) {
		if (!TextUtils.isEmpty(data) && imageView != null) {
			imageView.setImageBitmap(decodeBase64(data));
		}
	}

	public static Bitmap decodeBase64(final String input) {
		Bitmap bitmap = null;
		try {
			// Flag 0 is Base64.DEFAULT. Malformed text is caught and leaves the bitmap null, and
			// bytes that BitmapFactory cannot decode also give null.
			byte[] decodedBytes = Base64.decode(input, 0);
			bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * dp转px
	 */
	public static int dpToPx(final float dp) {
		// The cast truncates: 10.5 dp at density 1.5 is 15.75, returned as 15.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, AppContext.getContext().getResources().getDisplayMetrics());
	}

}
