/*
 * Makes downscaled PNG copies of image files. cacheBitmaps walks a list of paths and decodes each
 * one through decodeBitmapFile at a power-of-two sample size that fits 540x960. It then writes the
 * result with saveBitmap into CameraUtils2's image directory, under the name getCacheFileName
 * gives. The returned list lines up with the input by position. The constructor sets up a memory
 * cache sized at a sixteenth of getMaxMemory and grid cells of a sixth of the screen's width and
 * height; the static methods never read that state.
 */
package com.jd.mobiledd.sdk.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jd.mobiledd.sdk.utils.CameraUtils2;
import com.jd.mobiledd.sdk.utils.MemoryUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ListBitmapUtils {

	private int screenWidth;
	private int screenHeight;
	private float density;

	int columnCount = 6;
	int cellWidth;
	int cellHeight;

	private Context context;

	private BitmapMemoryCache memoryCache;

	public ListBitmapUtils(Context context) {
		this.context = context;

		int maxMemory = MemoryUtils.getMaxMemory(this.context);
		// Example: a getMaxMemory result of 64 gives a cache size of 4, in whatever unit that
		// method returns.
		int cacheSize = maxMemory / 16;

		memoryCache = new BitmapMemoryCache(cacheSize);

		DisplayMetrics dm = new DisplayMetrics();

		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		manager.getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;


		// Example: a 1080x1920 screen gives cells of 180x320 pixels.
		cellWidth = screenWidth / columnCount;
		cellHeight = screenHeight / columnCount;

	}

	/**
	 * Returns null when opening or decoding fails, because every exception is caught and dropped.
	 */
	private static Bitmap decodeBitmapFile(String bitmapPath) {
		InputStream in = null;
		Bitmap bitmap = null;
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = true;

			in = new BufferedInputStream(new FileInputStream(bitmapPath), 8192);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int i = 0;

			// halve the image until it fits into 540x960
			while (true) {

				// Both limits must hold at once. Example: 2000x3000 fails at i=0 and i=1
				// (1000x1500). At i=2 it is 500x750, so inSampleSize becomes 4.
				if ((options.outWidth >> i <= 540)
						&& (options.outHeight >> i <= 960)) {
					BitmapFactory.Options avoidOom = new BitmapFactory.Options();
					avoidOom.inSampleSize = 1 << i;
					in = new BufferedInputStream(new FileInputStream(bitmapPath),
							8192);
					// This second stream is left open on purpose; the finally block closes it.
					bitmap = BitmapFactory.decodeStream(in, null, avoidOom);
					break;
				}
				i += 1;
			}

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	public static ArrayList<String> cacheBitmaps(ArrayList<String> imagePathList) {

		ArrayList<String> cacheTempPathList = new ArrayList<String>();

		String temporaryImagePath = null;

		for (String imagePath : imagePathList) {

			temporaryImagePath = CameraUtils2.getImageDir().getAbsolutePath() + "/"
					+ CameraUtils2.getCacheFileName(imagePath);

			// If decoding returned null, saveBitmap returns false without creating the file, and a
			// null is recorded at that position.
			if (saveBitmap(new File(temporaryImagePath), decodeBitmapFile(imagePath))) {
				cacheTempPathList.add(temporaryImagePath);
			} else {
				cacheTempPathList.add(null);
			}

		}

		return cacheTempPathList;
	}


	private static boolean saveBitmap(File bitmapFile, Bitmap tempBitmap) {
		boolean isSuccess = false;
		BufferedOutputStream outputStream = null;
		if (tempBitmap != null) {
			try {
				outputStream = new BufferedOutputStream(
						new FileOutputStream(bitmapFile));
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

				outputStream.flush();
				outputStream.close();
				isSuccess = true;
			} catch (IOException e) {
				// A partly written file is deleted when writing fails, so no truncated copy is
				// left under the cache name.
				if (bitmapFile.exists()) {
					bitmapFile.delete();
				}
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}

		return isSuccess;
	}

}
