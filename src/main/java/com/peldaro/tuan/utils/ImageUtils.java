package com.peldaro.tuan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.RenderScript;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片工具: time-stamped photo file names, JPEG compression into a folder, and a box blur.
 */
public class ImageUtils {

	/**
	 * Read and written only inside the synchronized getPhotoFileName.
	 */
	private static long lastNameTime;

	/**
	 * "IMG_yyyyMMdd_HHmmss_SSS.jpg". Each call gets its own name: a call in the same millisecond
	 * as the previous one takes the next millisecond.
	 */
	public static synchronized String getPhotoFileName() {
		// Two calls at …_123 give _123 and _124, so names stay unique but can run ahead of the
		// clock in a burst.
		long time = Math.max(System.currentTimeMillis(), lastNameTime + 1);
		lastNameTime = time;
		// Locale.US keeps the digits ASCII on any device locale. The quotes make IMG literal text.
		SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS", Locale.US);
		return format.format(new Date(time)) + ".jpg";
	}

	/**
	 * Writes the bitmap as a JPEG of the given quality to a new file in dir; returns its path.
	 */
	public static String compressImage(File dir, Bitmap bitmap, int quality) {
		// The result of mkdirs is ignored; if the write then fails, it is only logged, and the
		// returned path may not exist.
		dir.mkdirs();
		File file = new File(dir, getPhotoFileName());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality runs 0–100. The whole JPEG is held in memory before it is written.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		CommonUtil.writeToFile(file.getPath(), out.toByteArray());
		return file.getPath();
	}

	/**
	 * Decodes the image at srcPath scaled down to fit within maxWidth x maxHeight (keeping its
	 * aspect ratio; smaller images keep their size) and writes it as a JPEG of the given quality to a
	 * new file in dir; returns its path.
	 */
	public static String compressImage(File dir, int maxWidth, int maxHeight, String srcPath, int quality) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only decode reads outWidth and outHeight without allocating any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int w = options.outWidth;
		int h = options.outHeight;
		// 先按2的幂粗略缩小, then scale exactly.
		int sample = 1;
		// Keeps doubling while the halved image still covers both limits, so the decode is never
		// smaller than the target. For 4000x3000 into 1000x1000, sample is 2, giving 2000x1500,
		// then a scale of 0.5 gives 1000x750.
		while (w / (sample * 2) >= maxWidth && h / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		// The smaller ratio keeps the aspect ratio and fits both limits.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale < 1) {
			// max(1, …) keeps a very thin image at least one pixel wide or high.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			// Frees the larger decode before compressing, so the two are not held together for
			// long.
			bitmap.recycle();
			bitmap = scaled;
		}
		String path = compressImage(dir, bitmap, quality);
		// This bitmap was always decoded here, never the caller's, so it is ours to recycle.
		bitmap.recycle();
		return path;
	}

	/**
	 * 高斯模糊的近似: three passes of a box blur of the given radius over rows and columns, done
	 * in Java (the RenderScript is not used). With canReuseInBitmap the input bitmap (if mutable)
	 * is blurred in place, otherwise a copy is blurred and returned.
	 */
	public static Bitmap fastBlur(Bitmap sentBitmap, RenderScript rs, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			// The copy is mutable because setPixels needs a mutable bitmap.
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		// With no blur asked, the caller gets back either its own bitmap or the plain copy.
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Two int buffers of w*h: at 1080x1920 that is about 8 MB each.
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// Three box passes come close to a Gaussian. Each pass goes rows pix→tmp, then columns
		// tmp→pix, so the result always ends in pix.
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * One box-blur pass along rows (horizontal) or columns, from src into dst. Each output pixel is
	 * the mean of the 2*radius+1 pixels around it, edges repeated.
	 */
	private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		int div = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			int a = 0, r = 0, g = 0, b = 0;
			// Seeds the window sum for output 0, with edge pixels repeated.
			for (int i = -radius; i <= radius; i++) {
				int p = src[start + clamp(i, len) * step];
				// An unsigned shift for alpha: for alpha 0xFF, p >> 24 would give -1.
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				dst[start + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
				// A sliding window: drop the pixel leaving at i-radius and add the one entering at
				// i+radius+1. Cost per line is independent of radius.
				int out = src[start + clamp(i - radius, len) * step];
				int in = src[start + clamp(i + radius + 1, len) * step];
				a += (in >>> 24) - (out >>> 24);
				r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
