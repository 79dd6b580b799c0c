/*
 * Keeps decoded bitmaps in a map of soft references and shows them in ImageViews. display keys
 * each request by the URL when it is non-empty and by the path otherwise. A bitmap still held in
 * the cache is set on the view at once and handed to the callback. On a miss, display clears the
 * view and queues a LoadBitmapTask on the executor. loadSampledBitmap produces a power-of-two
 * downscaled bitmap that fits the thumbnail size, and putBitmap stores results under a key. While
 * the cache is disabled, display only clears views.
 */
package com.jd.mobiledd.sdk.util.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.utils.AppInfo;
import com.jd.smart.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapCache {

	public final String logTag = this.getClass().getSimpleName();
	/**
	 * A single worker runs queued loads one at a time, in submission order, until resizeExecutor
	 * swaps in a two-thread pool.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	public Handler handler = new Handler();
	private boolean cacheEnabled = true;

	private int thumbnailSize;
	
	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure. An entry
	 * whose bitmap was reclaimed stays in the map, and display treats it as a miss.
	 */
	private HashMap<String, SoftReference<Bitmap>> softRefCache;
	private int screenWidth;
	
	public BitmapCache(Context context) {
		
		softRefCache = new HashMap<String, SoftReference<Bitmap>>();
		screenWidth = AppInfo.getScreenWidth(context);
		// Edge length in pixels, read from a dimension resource; loadSampledBitmap scales images
		// until both sides are at most this value.
		thumbnailSize =  context.getResources().getDimensionPixelSize(R.dimen.gridview_image);
		
	}
	
	public interface LoadCallback {
		public void onLoaded(ImageView imageView, Bitmap bitmap, Object... args);
	}
	
	public final Bitmap loadSampledBitmap(String filePath) throws IOException {
		
		// The file is opened twice: this pass reads only the size, and the second pass decodes
		// pixels. A missing file throws from the constructor here.
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(filePath)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		
		// halve the image until both sides fit into a thumbnail cell
		int sampleSizeExp = 0;
		while (true) {
			// Example with thumbnailSize 200 and a 1000x600 image: 1000>>2 is 250, still too wide;
			// 1000>>3 is 125 and 600>>3 is 75, so the exponent ends at 3.
			if (options.outWidth >> sampleSizeExp > thumbnailSize || options.outHeight >> sampleSizeExp > thumbnailSize) {
				sampleSizeExp += 1;
			} else {
				break;
			}
		}
		
		in = new BufferedInputStream(new FileInputStream(new File(filePath)));
		// For the 1000x600 example the sample size is 2^3 = 8, so the decoded bitmap is about
		// 125x75.
		options.inSampleSize = (int) Math.pow(2, sampleSizeExp);
		
		options.inJustDecodeBounds = false;
		Bitmap sampledBitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return sampledBitmap;
		
	}
	
	public final void resizeExecutor() {
		// Replaces the field with a two-thread pool; tasks already queued stay on the old
		// executor, which finishes them and then ends its thread.
		ExecutorService previous = executor;
		executor = Executors.newFixedThreadPool(2);
		if (previous != null) {
			previous.shutdown();
		}
	}
	
	public final void display(final ImageView imageView, final String url, final String path, final LoadCallback callback) {
		
		if (!cacheEnabled) {
			imageView.setImageBitmap(null);
			return;
		}
		
		if (TextUtils.isEmpty(url) && TextUtils.isEmpty(path)) {
			return;
		}
		
		final boolean urlExists = !TextUtils.isEmpty(url);
		final String identifier = urlExists ? url : path;
		
		// containsKey alone is not enough, because the soft reference may already have been
		// cleared; a null get() falls through to a background load.
		if (softRefCache.containsKey(identifier)) {
			Bitmap memCached = softRefCache.get(identifier).get();
			if (memCached != null) {
				if (callback != null) {
					// The callback always receives path as its extra argument, even when the entry
					// is keyed by URL.
					callback.onLoaded(imageView, memCached, path);
				}
				imageView.setImageBitmap(memCached);
				Log.d(logTag, "hit cache");
				return;
			}
		}

		// Clearing first keeps a reused view from showing its previous image until the queued task
		// delivers the new one.
		imageView.setImageBitmap(null);
		
		executor.execute(new LoadBitmapTask(this, urlExists, url,
				                path,identifier, callback, imageView)) ;
		
		
	}
	
	public final void putBitmap(String key, Bitmap bitmap) {
		// Empty keys and null bitmaps are ignored, so display never finds a soft reference that
		// was empty from the start.
		if (TextUtils.isEmpty(key) || bitmap == null) {
			return;
		}
		softRefCache.put(key, new SoftReference<Bitmap>(bitmap));
	}
	
	public final void disableCache() {
		cacheEnabled = false;
	}
	
	public final void enableCache() {
		cacheEnabled = true;
	}
	
}
