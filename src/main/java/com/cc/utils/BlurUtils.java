package com.cc.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurUtils {

	/** A blurred copy of the bitmap: a box blur of the given radius, across then down. */
	public static Bitmap fastblur(Context context, Bitmap bitmap, int radius) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		pixels = boxBlur(boxBlur(pixels, w, h, radius, 1, w), w, h, radius, w, 1);
		Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, w, 0, 0, w, h);
		return blurred;
	}

	/** Averages each pixel over its line: step is the distance between neighbours, lineStep between lines. */
	private static int[] boxBlur(int[] in, int w, int h, int radius, int step, int lineStep) {
		int[] out = new int[in.length];
		int lines = step == 1 ? h : w, length = step == 1 ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
					int p = in[line * lineStep + k * step];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
				}
				out[line * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return out;
	}
}
