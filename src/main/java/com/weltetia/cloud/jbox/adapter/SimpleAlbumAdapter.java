/*
 * Lists photo albums, each row showing the album name, its photo count and up to four micro
 * thumbnails. getView queues one request per filled preview into the shared items list, and a
 * single background thread started by the constructor takes requests in arrival order. That thread
 * loads each thumbnail from MediaStore, caching it by photo id, and posts a Runnable to the given
 * Handler to set it on the view. Each ImageView's tag holds the id it was last asked to show, so a
 * late result for a recycled row is dropped. clearDrawableCache empties the cache and queue and
 * queues a null entry that ends the thread.
 */
package com.weltetia.cloud.jbox.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.weltetia.cloud.jbox.domain.JDAlbumFile;
import com.weltetia.cloud.jbox.log.JLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleAlbumAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<JDAlbumFile> albums = null;
	private boolean isEndShow;
	private Handler handler;
	private ContentResolver contentResolver;
	/**
	 * 绘图参数
	 */
	private BitmapFactory.Options options = new BitmapFactory.Options();

	/**
	 * Written by the loader thread and cleared by clearDrawableCache, hence the synchronized
	 * wrapper; entries are only removed by that clear.
	 */
	private Map<Long, Bitmap> thumbnail = Collections.synchronizedMap(new HashMap<Long, Bitmap>());

	

	/**
	 * 要显示的
	 */
	private List<ShowItem> items = new ArrayList<ShowItem>();

	private static final String TAG = "SimpleAlbumAdapter";

	/**
	 * The loader thread starts at once and blocks on items until the first request; the bitmaps it
	 * loads reach views only through runnables posted to this handler.
	 */
	public SimpleAlbumAdapter(Context context, Handler handler) {
		this.isEndShow = true;
		this.inflater = LayoutInflater.from(context);
		this.handler = handler;
		this.contentResolver = context.getContentResolver();
		new ShowThread().start();

	}

	private class ViewHolder {
		ImageView preview1;
		ImageView preview2;
		ImageView preview3;
		ImageView preview4;
		TextView txtName;
		TextView txtTotal;
	}

	/**
	 * Called only from the loader thread, so a slow MediaStore lookup never blocks getView; a null
	 * result is handled by the caller.
	 */
	private Bitmap getThumbnail(long Id) {
		return MediaStore.Images.Thumbnails.getThumbnail(contentResolver, Id,
				MediaStore.Images.Thumbnails.MICRO_KIND,
				options);
	}


	/**
	 * The tag is set before queueing so the posted result can check it is still wanted, and notify
	 * wakes the loader thread waiting in items.wait().
	 */
	private void showThumbnail(SoftReference<ImageView> SImageView, long Sid) {
		synchronized (this.items) {
			ShowItem item = new ShowItem();
			item.sImageView = SImageView;
			item.sId = Sid;
			SImageView.get().setTag(Long.valueOf(Sid));
			this.items.add(item);
			this.items.notify();
		}
	}

	/**
	 * Pending requests are discarded and the single null entry wakes the loader, which takes it
	 * and exits; afterwards no thread serves this adapter, so later showThumbnail calls are never
	 * answered.
	 */
	public void clearDrawableCache() {
		if (this.thumbnail != null) {
			this.thumbnail.clear();
		}
		this.isEndShow = false;
		synchronized (this.items) {
			this.items.clear();
			this.items.add(null);
			this.items.notify();
		}
	}

	@Override
	public int getCount() {
		// albums stays null until the first setData call, so an unset adapter reports no rows.
		return albums == null ? 0 : albums.size();
	}

	@Override
	public JDAlbumFile getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JDAlbumFile  album;
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.upload_photo_item,
					null);
			holder = new ViewHolder();
			holder.preview1 = (ImageView) convertView
					.findViewById(R.id.album_preview1);
			holder.preview2 = (ImageView) convertView
					.findViewById(R.id.album_preview2);
			holder.preview3 = (ImageView) convertView
					.findViewById(R.id.album_preview3);
			holder.preview4 = (ImageView) convertView
					.findViewById(R.id.album_preview4);
			holder.txtName = (TextView) convertView
					.findViewById(R.id.album_item_name);
			holder.txtTotal = (TextView) convertView
					.findViewById(R.id.album_item_total);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		
	
		// Previews and texts are always reset; previews are only filled when the album has photos.
		album = getItem(position);
		// Example: an album with 6 photos takes the default branch and queues ids 0 to 3 for all
		// four previews; one with 2 photos fills preview1 and preview2 and leaves the other two
		// cleared.
		int photoSize = album.getPhotoIds().size();
		holder.preview1.setBackgroundDrawable(null);
		holder.preview2.setBackgroundDrawable(null);
		holder.preview3.setBackgroundDrawable(null);
		holder.preview4.setBackgroundDrawable(null);
		// Clearing the tags makes any result still queued for this recycled view's previous row
		// fail the tag check and be ignored.
		holder.preview1.setTag(null);
		holder.preview2.setTag(null);
		holder.preview3.setTag(null);
		holder.preview4.setTag(null);
		if (photoSize > 0) {
			
			switch (photoSize) {
			case 1:
				showThumbnail(
						new SoftReference<ImageView>(holder.preview1),
						album.getPhotoIds().get(0));
				break;
			case 2:
				showThumbnail(
						new SoftReference<ImageView>(holder.preview1),
						album.getPhotoIds().get(0));
				showThumbnail(
						new SoftReference<ImageView>(holder.preview2),
						album.getPhotoIds().get(1));
				break;
			case 3:
				showThumbnail(
						new SoftReference<ImageView>(holder.preview1),
						album.getPhotoIds().get(0));

				showThumbnail(
						new SoftReference<ImageView>(holder.preview2),
						album.getPhotoIds().get(1));

				showThumbnail(
						new SoftReference<ImageView>(holder.preview3),
						album.getPhotoIds().get(2));
				break;
			default:

				showThumbnail(
						new SoftReference<ImageView>(holder.preview1),
						album.getPhotoIds().get(0));

				showThumbnail(
						new SoftReference<ImageView>(holder.preview2),
						album.getPhotoIds().get(1));

				showThumbnail(
						new SoftReference<ImageView>(holder.preview3),
						album.getPhotoIds().get(2));

				showThumbnail(
						new SoftReference<ImageView>(holder.preview4),
						album.getPhotoIds().get(3));

				break;
			}

		}
		holder.txtName.setText(album.getAlbumName());
		holder.txtTotal.setText(new StringBuilder()
				.append(photoSize).toString());
		return convertView;
	}
	
	/**
	 * A null or empty list leaves the previous albums in place; otherwise the contents are copied
	 * into the adapter's own list.
	 */
	public void setData(List<JDAlbumFile> albums) {
		if (this.albums == null) {
			this.albums = new ArrayList<JDAlbumFile>();
		}
		if (albums != null && albums.size() > 0) {
			this.albums.clear();
			this.albums.addAll(albums);
		}

	}

	/**
	 * One pending thumbnail request: the photo id and the view it should go to.
	 */
	class ShowItem {
		long sId;
		SoftReference<ImageView> sImageView;
	}

	class ShowThread extends Thread {
		@Override
		public void run() {
			// isEndShow is only read between requests, so in practice the loop ends through the
			// null sentinel handled below.
			while (isEndShow) {
				ShowItem item;
				final ShowItem shownItem;
				synchronized (items) {
					// Waiting in a loop guards against wakeups with an empty queue; an interrupt
					// is only printed and the wait resumes.
					while (items.isEmpty()) {
						try {
							items.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					item = items.remove(0);
				}
				if (item == null) {

					JLog.d(TAG, "show exit");

					break;
				} else {

					final Bitmap bitmap;
					// A failed load is not cached, so the same id is retried the next time it is
					// requested.
					Bitmap b = thumbnail.get(item.sId);
					if (b == null) {
						b = getThumbnail(item.sId);
						if (b != null) {
							thumbnail.put(item.sId, b);
						}
					}
					bitmap = b;
					shownItem = item;
					handler.post(new Runnable() {

						@Override
						public void run() {
							// A recycled preview only takes the bitmap of the photo it was last
							// bound to.
							ImageView view = shownItem.sImageView.get();
							// Example: a view asked for id 5, then was recycled and asked for id
							// 9; when the bitmap for 5 arrives the tag is 9, so it is skipped.
							if (bitmap != null && view != null
									&& Long.valueOf(shownItem.sId).equals(view.getTag())) {
									view
										.setBackgroundDrawable(
												new BitmapDrawable(bitmap));
							}
						}

					});

				}
			}
		}
	}

}
