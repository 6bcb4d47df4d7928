package com.welvonor.eopen.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Taking, cropping, reading and saving pictures. The camera writes to imageUriFromCamera
 * (request 5001); cropImage writes its result to cropImageUri and answers request 5003.
 */
public class ImageUtils {

	/** 拍照的请求码 */
	public static final int GET_IMAGE_BY_CAMERA = 5001;
	/** 裁剪的请求码 */
	public static final int CROP_IMAGE = 5003;

	/** 拍照保存的图片 */
	public static Uri imageUriFromCamera;
	/** 裁剪后的图片 */
	public static Uri cropImageUri;

	/** A new, empty picture file in the app's picture folder. */
	public static Uri createImagePathUri(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), "pictures");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return Uri.fromFile(new File(dir, System.currentTimeMillis() + ".jpg"));
	}

	/**
	 * Opens the system's crop screen on srcUri; the result goes to cropImageUri (request 5003).
	 *
	 * @param isBackground true: a background, cropped freely; false: a logo, cropped square
	 */
	public static void cropImage(Activity activity, Uri srcUri, boolean isBackground) {
		cropImageUri = createImagePathUri(activity);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(srcUri, "image/*");
		intent.putExtra("crop", "true");
		if (!isBackground) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
		}
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, CROP_IMAGE);
	}

	/** The file path of a file: or content: picture, or null. */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
			return uri.getPath();
		}
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			return cursor.moveToFirst() ? cursor.getString(column_index) : null;
		} finally {
			cursor.close();
		}
	}

	/** Decodes the picture at srcPath scaled down to about 480x800. */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800;
		float ww = 480;
		int be = 1;
		if (w >= h && w > ww) {
			be = (int) (w / ww);
		} else if (w < h && h > hh) {
			be = (int) (h / hh);
		}
		if (be <= 0) {
			be = 1;
		}
		newOpts.inSampleSize = be;
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}

	/** Decodes the picture at path stretched to w x h. */
	public static Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		float scaleWidth = 0.f, scaleHeight = 0.f;
		if (width > w || height > h) {
			scaleWidth = ((float) width) / w;
			scaleHeight = ((float) height) / h;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = (int) Math.max(scaleWidth, scaleHeight);
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/** The rotation that the picture's EXIF data asks for: 0, 90, 180 or 270. */
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/** bm turned by degree; bm is recycled when a new bitmap is made. */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * Saves bitmap as a JPEG into the album folder diankai and has the gallery scan it.
	 *
	 * @throws IllegalStateException when it cannot be written
	 */
	public static void saveToAlbum(Context context, Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), "diankai");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, System.currentTimeMillis() + "dk.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("图片保存失败: " + file, e);
		}
		scanPhoto(context, file.getAbsolutePath());
	}

	/** Has the media scanner add the picture to the gallery. */
	public static void scanPhoto(Context context, String imgFileName) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(new File(imgFileName)));
		context.sendBroadcast(mediaScanIntent);
	}
}
