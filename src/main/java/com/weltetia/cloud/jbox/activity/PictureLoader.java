/*
 * Runs on a worker thread. It queries the media store for one album's images, newest first, and
 * puts each one in a date bucket through the activity's checkPhotoTime. From them it builds the
 * list the grid shows, with a title flag, a column alignment and empty entries that fill out rows
 * of three. The grouping state lives in activity fields (sameCount, lastToken, OLDFLAG), so the
 * loop starts from their initial values of 0 and -1. On success a code 0 message hands the list to
 * the activity's handler.
 */
package com.weltetia.cloud.jbox.activity;

import android.database.Cursor;
import android.os.Message;
import android.provider.MediaStore;

import com.weltetia.cloud.jbox.domain.JDPictureFile;
import com.weltetia.cloud.jbox.log.JLog;

import java.util.ArrayList;

/**
 * Loads the pictures of an album and groups them by date into rows of COLUMN_COUNT,
 * padding incomplete rows with empty entries.
 */
class PictureLoader implements Runnable {
	private static final String TAG = "UploadFromPictureActivity";

	private static final int MSG_SUCCESS = 0;

	private static final int COLUMN_COUNT = 3;

	private final UploadFromPictureActivity uploadFromPictureActivity;

	PictureLoader(UploadFromPictureActivity uploadFromPictureActivity) {
		this.uploadFromPictureActivity = uploadFromPictureActivity;
	}

	@Override
	public void run() {
		Cursor cursor = this.uploadFromPictureActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {
						       MediaStore.Images.Media._ID,
						       MediaStore.Images.Media.DATE_TAKEN,
						       MediaStore.Images.Media.DATA
						   },"bucket_id=?",new String[]{this.uploadFromPictureActivity.albumId},"datetaken DESC");

		this.uploadFromPictureActivity.subbmplist = new ArrayList<JDPictureFile>();

		// The time is captured once, before the loop, so every photo in this pass is compared
		// against the same moment.
		this.uploadFromPictureActivity.checkCurrentTime();

		try {
			if (cursor != null) {
				this.uploadFromPictureActivity.mSize = cursor.getCount();
				JLog.d(TAG, "cursor count="+ this.uploadFromPictureActivity.mSize);
				while (cursor.moveToNext()) {

					long phototime = cursor
							.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));

					this.uploadFromPictureActivity.OLDFLAG = this.uploadFromPictureActivity.checkPhotoTime(phototime);

					// A bucket change closes the previous group, except on the first photo, where
					// lastToken is still -1. If that group does not fill whole rows it is padded:
					// a group of 4 leaves 4 % 3 = 1, so 2 empty entries with flag 2 are added.
					if(this.uploadFromPictureActivity.lastToken != -1 && this.uploadFromPictureActivity.lastToken != this.uploadFromPictureActivity.OLDFLAG){
						if(this.uploadFromPictureActivity.sameCount % COLUMN_COUNT != 0){
							int addTimes = COLUMN_COUNT - this.uploadFromPictureActivity.sameCount % COLUMN_COUNT;
							for(int index = 0; index < addTimes; index++){
								JDPictureFile temp = new JDPictureFile();
								if(this.uploadFromPictureActivity.sameCount > COLUMN_COUNT){
									temp.setShowTitle(2);
								}else{
									temp.setShowTitle(1);
								}
								this.uploadFromPictureActivity.subbmplist.add(temp);
							}
						}
						this.uploadFromPictureActivity.sameCount = 1;
					}else{
						this.uploadFromPictureActivity.sameCount ++;
					}

					this.uploadFromPictureActivity.lastToken = this.uploadFromPictureActivity.OLDFLAG;

					long id = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Images.Media._ID));

					String path = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					JDPictureFile temp = new JDPictureFile();
					temp.setPhotoTime(this.uploadFromPictureActivity.timeLabels[this.uploadFromPictureActivity.OLDFLAG]);
					temp.setPicId(id);
					temp.setPath(path);
					// Title flag 0 marks the first photo of a group, 1 the rest of its first row,
					// and 2 the photos in later rows.
					if(this.uploadFromPictureActivity.sameCount == 1){
						temp.setShowTitle(0);
					}else if(this.uploadFromPictureActivity.sameCount > COLUMN_COUNT){
						temp.setShowTitle(2);
					}else{
						temp.setShowTitle(1);
					}

					// Align 0 marks the first column (counts 1, 4, 7) and 1 the last column
					// (counts 3, 6). Middle-column entries keep the default.
					if(this.uploadFromPictureActivity.sameCount % COLUMN_COUNT == 1){
						temp.setAlign(0);
					}else if(this.uploadFromPictureActivity.sameCount % COLUMN_COUNT == 0){
						temp.setAlign(1);
					}

					this.uploadFromPictureActivity.subbmplist.add(temp);
				}

				int size = this.uploadFromPictureActivity.subbmplist.size();

				// Every closed group was padded to whole rows, so size % 3 equals the last group's
				// remainder and this pads only that group. After full rows, a last group of 4
				// photos gets 2 entries with flag 2.
				if(size % COLUMN_COUNT != 0){
					int addTimes = COLUMN_COUNT - size % COLUMN_COUNT;
					for(int index = 0; index < addTimes; index++){
						JDPictureFile temp = new JDPictureFile();
						// A list holding a single photo gets padding flag 1, not the 0 its count
						// of 1 would give.
						if(size != 1){
							if(this.uploadFromPictureActivity.sameCount == 1){
								temp.setShowTitle(0);
							}else if(this.uploadFromPictureActivity.sameCount > COLUMN_COUNT){
								temp.setShowTitle(2);
							}else{
								temp.setShowTitle(1);
							}
						}else{
							temp.setShowTitle(1);
						}
						this.uploadFromPictureActivity.subbmplist.add(temp);
					}
				}

				// Reached only with a non-null cursor and no exception; otherwise the grid
				// receives no refresh message.
				Message msg = new Message();
				msg.what = MSG_SUCCESS;
				this.uploadFromPictureActivity.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
}
