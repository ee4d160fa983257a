package com.ralvaria.gc.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

/**
 * Brings icons to the size of the list rows.
 */
public class IconResizer {

	private Context context;
	/** Edge of a list icon in px. */
	private int iconSize;

	public IconResizer(Context context) {
		this.context = context;
		this.iconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
	}

	/**
	 * Returns the icon drawn centred into a square bitmap of list icon size, keeping its aspect
	 * ratio. A null icon gives null.
	 */
	public Drawable createIconThumbnail(Drawable icon) {
		if (icon == null) {
			return null;
		}
		int width = icon.getIntrinsicWidth();
		int height = icon.getIntrinsicHeight();
		// Drawables without an intrinsic size (colours, shapes) fill the square.
		if (width <= 0 || height <= 0) {
			width = iconSize;
			height = iconSize;
		}
		float scale = Math.min((float) iconSize / width, (float) iconSize / height);
		int w = Math.max(1, Math.round(width * scale));
		int h = Math.max(1, Math.round(height * scale));
		int left = (iconSize - w) / 2;
		int top = (iconSize - h) / 2;

		Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Rect oldBounds = new Rect(icon.getBounds());
		icon.setBounds(left, top, left + w, top + h);
		icon.draw(canvas);
		icon.setBounds(oldBounds);
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Converts dp to px for the display of the context.
	 */
	public static int convertDp2Px(Context context, int dp) {
		Resources res = context.getResources();
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()));
	}

	/**
	 * Decodes the image behind a content Uri so that it is at most reqWidth x reqHeight px: it is
	 * subsampled while decoding and then scaled down, keeping its aspect ratio. Returns null if the
	 * data is no image.
	 */
	public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) throws IOException {
		// First pass reads the size only.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}

		// Largest power of two that keeps both edges at or above the requested size.
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}

		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap;
		in = context.getContentResolver().openInputStream(uri);
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}

		if (bitmap != null && (bitmap.getWidth() > reqWidth || bitmap.getHeight() > reqHeight)) {
			float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
			int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}
}
