/*
 * Both public methods decode the file at srcPath and write the result through writeJpeg. They
 * delete the source only after the JPEG is written. A file that cannot be decoded raises an
 * IOException before anything is written. ratioAndGenThumb subsamples and scales the picture and
 * saves it at quality 100, while compressAndGenImage keeps the full size and only sets the
 * quality.
 */
package cn.com.alvatec.www.alvatec_c.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 发送图片前的缩放与压缩
 */
public class PictureUtils {

	/**
	 * 把 srcPath 的图片按原比例缩放到 maxWidth x maxHeight 以内（不放大），以 JPEG 写到 dstPath
	 *
	 * @param isDelSrc 生成后是否删除源文件
	 */
	public static void ratioAndGenThumb(String srcPath, String dstPath, float maxWidth, float maxHeight,
			boolean isDelSrc) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: fills outWidth and outHeight without allocating any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int width = options.outWidth;
		int height = options.outHeight;
		if (width <= 0 || height <= 0) {
			throw new IOException("cannot decode " + srcPath);
		}
		// Decode at the largest power-of-two reduction that still leaves the picture at least as
		// big as the target, then scale exactly.
		int sampleSize = 1;
		// For 4000x3000 into 800x600, a factor of 2 gives 2000x1500 and 4 gives 1000x750, but 8
		// gives 500 < 800, so sampleSize stays 4.
		while (width / (sampleSize * 2) >= maxWidth && height / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			throw new IOException("cannot decode " + srcPath);
		}
		// The smaller factor keeps both sides inside the limits: min(800/1000, 600/750) = 0.8
		// gives 800x600. A ratio of 1 or more leaves the bitmap as decoded.
		float ratio = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
		if (ratio < 1f) {
			int dstWidth = Math.max(1, Math.round(bitmap.getWidth() * ratio));
			int dstHeight = Math.max(1, Math.round(bitmap.getHeight() * ratio));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
			// createScaledBitmap can hand back the very same bitmap, which must not be recycled
			// while it is still in use.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		writeJpeg(bitmap, dstPath, 100);
		bitmap.recycle();
		if (isDelSrc) {
			new File(srcPath).delete();
		}
	}

	/**
	 * 把 srcPath 的图片以 quality（0-100）压缩成 JPEG 写到 dstPath
	 *
	 * @param isDelSrc 生成后是否删除源文件
	 */
	public static void compressAndGenImage(String srcPath, String dstPath, int quality, boolean isDelSrc)
			throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
		if (bitmap == null) {
			throw new IOException("cannot decode " + srcPath);
		}
		writeJpeg(bitmap, dstPath, quality);
		bitmap.recycle();
		if (isDelSrc) {
			new File(srcPath).delete();
		}
	}

	private static void writeJpeg(Bitmap bitmap, String dstPath, int quality) throws IOException {
		FileOutputStream fos = new FileOutputStream(dstPath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}
}
