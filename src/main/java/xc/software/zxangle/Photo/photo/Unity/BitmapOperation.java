/*
 * Stateless image file helpers for the album and camera flow: read the EXIF rotation, decode with
 * downsampling and rotate, then save as JPEG or as a width-limited PNG. One instance can serve
 * many images.
 */
package xc.software.zxangle.Photo.photo.Unity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片读取、旋转与保存
 */
public class BitmapOperation {
	/** 上传用压缩图的最大宽度 */
	private static final int MASS_DECREMENT_WIDTH = 720;

	/**
	 * 读取图片EXIF中的旋转角度
	 */
	public int readPictureDegree(String path) {
		try {
			// Any other orientation value, including flips or a missing tag, and an IOException
			// all give 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 按2的幂缩小读取，使转正后的宽度不超过width、像素字节数不超过size，再旋转angle度
	 */
	public Bitmap getBitmap(String path, int size, int angle, int width) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		// For 90 or 270 degrees the stored height becomes the upright width, so that side is
		// compared with width.
		int w = angle % 180 == 0 ? opt.outWidth : opt.outHeight;
		int s = 1;
		// Doubles s until both limits hold. For a 4000x3000 photo at angle 0 with width 1080 and a
		// 4 MiB cap, s=2 leaves 2000 > 1080, while s=4 gives 1000 and 4*1000*750 = 3,000,000
		// bytes, so s=4. 4L keeps the product in long. If the bounds cannot be read, outWidth is
		// -1, the loop stops at 1 and the decode gives null.
		while (w / s > width || 4L * (opt.outWidth / s) * (opt.outHeight / s) > size)
			s *= 2;
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = s;
		return changeBitmap(BitmapFactory.decodeFile(path, opt), angle);
	}

	/**
	 * 旋转图片
	 */
	public Bitmap changeBitmap(Bitmap bitmap, int angle) {
		// A null bitmap passes through, and any multiple of 360 returns the same bitmap without a
		// copy.
		if (bitmap == null || angle % 360 == 0)
			return bitmap;
		Matrix m = new Matrix();
		m.setRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/**
	 * 保存为 dir+name (jpg编码)
	 */
	public void saveImage(Bitmap bitmap, String dir, String name) {
		save(bitmap, dir, name, Bitmap.CompressFormat.JPEG);
	}

	/**
	 * 缩小到限定宽度后保存为 dir+name (png)，供上传
	 */
	public void saveImageMassDecrement(Bitmap bitmap, String dir, String name) {
		if (bitmap.getWidth() > MASS_DECREMENT_WIDTH) {
			// The height is scaled by the same ratio using integer division: 1440x1080 becomes
			// 720x540.
			int h = bitmap.getHeight() * MASS_DECREMENT_WIDTH / bitmap.getWidth();
			bitmap = Bitmap.createScaledBitmap(bitmap, MASS_DECREMENT_WIDTH, h, true);
		}
		save(bitmap, dir, name, Bitmap.CompressFormat.PNG);
	}

	private void save(Bitmap bitmap, String dir, String name, Bitmap.CompressFormat format) {
		File file = new File(dir + name);
		// Creates missing directories. PNG ignores the quality of 90, which only JPEG uses, and a
		// failed write is only printed.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
