package com.jd.smart.utils.bitmap;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor {
	
	/**
	 * Encodes the bitmap to at most 32 KB. The first pass is lossless PNG; if too large, it
	 * retries as JPEG at quality 100, 90, 80, and so on.
	 */
	public static byte[] compressToLimit(Bitmap bitmap,boolean shouldRecycle){
		int maxSize = 32;
		ByteArrayOutputStream baos  = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
		int options = 100;
		// The size is taken in whole KB by integer division, so up to 32 KB plus 1023 bytes still
		// passes.
		while(baos.toByteArray().length / 1024 > maxSize && options >= 0) {  
		        baos.reset();
		        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);  
		        // The loop stops after quality 0, even if the image is still too large, and the
		        // last result is returned.
		        options -= 10;//每次都减少10  
		}
		if(shouldRecycle) {
			// Recycling must come after every compress call; callers must not use the bitmap again
			// when shouldRecycle is true.
			bitmap.recycle();
		}
		byte[] byteArray = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byteArray;
		
	}
}
