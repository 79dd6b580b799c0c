/*
 * Loads the device's external image entries off the main thread and groups their ids into the
 * activity's albums list. When the query returns a cursor, it then signals the activity's handler
 * with 0 if no album was found or 1 otherwise, and it always closes the cursor.
 */
package com.weltetia.cloud.jbox.activity;

import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import com.weltetia.cloud.jbox.domain.JDAlbumFile;
import com.weltetia.cloud.jbox.log.JLog;

class AlbumsLoaderThread extends Thread {
	
	final UploadFromAlbumsActivity activity;

	AlbumsLoaderThread(UploadFromAlbumsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Only id, path, bucket name and bucket id are read, ordered by date_added descending, so
		// photo ids within an album are appended newest first and albums appear in order of their
		// newest photo.
		Cursor cursor = activity.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { ImageColumns._ID, ImageColumns.DATA,
						ImageColumns.BUCKET_DISPLAY_NAME,
						ImageColumns.BUCKET_ID }, null, null,
				"date_added DESC");
		try {
			if (cursor != null) {
				// Clearing first makes each reload from onStart rebuild the list rather than
				// append to the previous result.
				activity.albums.clear();
				// group the images into albums by their bucket
				while (cursor.moveToNext()) {
					String bucketId = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_ID));
					JDAlbumFile album = new JDAlbumFile();
					album.setAlbumId(bucketId);
					album.setAlbumName(cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME)));
					long id = cursor.getLong(cursor.getColumnIndex(ImageColumns._ID));
					// indexOf relies on JDAlbumFile's equals to find an album already in the list;
					// a match gets this photo id appended, otherwise the fresh album is added with
					// it.
					int pos = activity.albums.indexOf(album);
					if (pos >= 0) {
						activity.albums.get(pos).addPhotoIds(id);
					} else {
						album.addPhotoIds(id);
						activity.albums.add(album);
					}
				}

				// The codes 0 and 1 match EMPTY and ALBUMS in the activity; a null cursor or an
				// exception sends neither.
				if (activity.albums.size() <= 0) {
					activity.handler.sendEmptyMessage(0);
				}else{
					activity.handler.sendEmptyMessage(1);
				}
			}
		} catch (Exception e) {
			JLog.e("UploadFromAlbumsActivity", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		JLog.d("UploadFromAlbumsActivity", "albums.size()=" + activity.albums.size());
	}
}
