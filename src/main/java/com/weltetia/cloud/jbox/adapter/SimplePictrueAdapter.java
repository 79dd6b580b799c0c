/*
 * Feeds a picture list view from a list of JDPictureFile and loads each picture's MediaStore mini
 * thumbnail on a background thread. getView binds the row and queues a request holding the preview
 * view and picture id in the shared items list. The ShowThread started by the constructor takes
 * requests in order, reuses or loads the bitmap through a soft-referenced cache keyed by picture
 * id, and posts the result to the handler. The bitmap is applied only if the view's tag still
 * holds that id. clearDrawableCache empties the cache and queues a null entry that ends the
 * thread.
 */
package com.weltetia.cloud.jbox.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.weltetia.cloud.jbox.domain.JDPictureFile;
import com.weltetia.cloud.jbox.log.JLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimplePictrueAdapter extends BaseAdapter {

	private static final String TAG = "SimplePictrueAdapter";

	private LayoutInflater inflater;

	private List<JDPictureFile> pictures = null;

	/**
	 * One Options instance with default settings, passed to every thumbnail load.
	 */
	private BitmapFactory.Options options = new BitmapFactory.Options();

	/**
	 * Soft references let the collector reclaim bitmaps under memory pressure; the thread then
	 * finds null and loads again. Both threads use this map, always under its own lock.
	 */
	private Map<Long, SoftReference<Bitmap>> thumbnail = new HashMap<Long, SoftReference<Bitmap>>();

	/**
	 * Also serves as the monitor for wait/notify between getView and ShowThread; a null entry
	 * means stop.
	 */
	private List<ShowItem> items = new ArrayList<SimplePictrueAdapter.ShowItem>();

	private boolean isEndShow = true;

	/**
	 * Results are posted through this handler, so it must run on the thread that owns the views.
	 */
	private Handler handler;

	private Context context;
	
	private ContentResolver contentResolver;
	
	/**
	 * Grows only, with each distinct non-empty path bound so far, so getRealCount counts rows
	 * already shown rather than the data size.
	 */
	private List<String> paths = new ArrayList<String>();

	public SimplePictrueAdapter(Context context, Handler handler) {
		inflater = LayoutInflater.from(context);
		this.handler = handler;
		this.context = context;
		contentResolver = context.getContentResolver();
		new ShowThread().start();
	}

	/**
	 * Can return null; the cache then holds an empty reference, and the UI runnable ignores the
	 * null bitmap.
	 */
	private Bitmap getThumbnail(long pictureId) {
		return MediaStore.Images.Thumbnails.getThumbnail(contentResolver, pictureId,
				MediaStore.Images.Thumbnails.MINI_KIND, options);
	}

	private void showThumbnail(SoftReference<ImageView> imageView, long pictureId) {
		// Requests are queued in arrival order and handed to the render thread, one per getView
		// call; a recycled view only accepts the bitmap of the picture it was last bound to.
		synchronized (items) {
			ShowItem item = new ShowItem();
			item.sImageView = imageView;
			item.sId = pictureId;
			items.add(item);
			items.notify();
		}
	}

	/**
	 * 清除缩略图缓存并结束渲染线程
	 */
	public void clearDrawableCache() {
		if (thumbnail != null) {
			synchronized (thumbnail) {
				thumbnail.clear();
			}
		}
		// Pending requests are dropped. The null sentinel wakes the thread even while it waits,
		// since isEndShow is only checked between items.
		isEndShow = false;
		synchronized (items) {
			items.clear();
			items.add(null);
			items.notify();
		}
	}

	@Override
	public int getCount() {
		return pictures == null ? 0 : pictures.size();
	}

	@Override
	public JDPictureFile getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public int getRealCount(){
		return paths.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_picture_item, null);
			holder = new ViewHolder();
			holder.preview = (ImageView) convertView.findViewById(R.id.upload_pic);
			holder.txtToken = (TextView) convertView.findViewById(R.id.time_token);
			holder.coverView = (ImageView) convertView.findViewById(R.id.file_cover_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JDPictureFile picture = getItem(position);
		if(!TextUtils.isEmpty(picture.getPath())){
			if(!paths.contains(picture.getPath())){
				paths.add(picture.getPath());
			}
			// The placeholder stays until a load lands. If a recycled view moves from id 5 to id
			// 9, a late bitmap for 5 fails the tag check.
			holder.preview.setImageResource(R.drawable.loading_fail);
			holder.preview.setTag(Long.valueOf(picture.getPicId()));
			showThumbnail(new SoftReference<ImageView>(holder.preview), picture.getPicId());
		}else{
			// A null tag matches no id, so a load still pending for this recycled view is
			// discarded.
			holder.preview.setTag(null);
			holder.preview.setImageBitmap(null);
		}
		// 0 shows the photo time, 1 keeps the space with empty text, 2 hides it; other values keep
		// the previous binding's state.
		switch (picture.getShowTitle()) {
		case 0:
			holder.txtToken.setVisibility(View.VISIBLE);
			holder.txtToken.setText(picture.getPhotoTime());
			break;
		case 1:
			holder.txtToken.setVisibility(View.VISIBLE);
			holder.txtToken.setText("");
			break;
		case 2:
			holder.txtToken.setVisibility(View.GONE);
			break;
		}
		if (picture.isSelected()) {
			holder.coverView.setVisibility(View.VISIBLE);
			// The cover takes the preview's layout params so the overlay matches its size.
			holder.coverView.setLayoutParams(holder.preview.getLayoutParams());
		} else {
			holder.coverView.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView preview;
		TextView txtToken;
		ImageView coverView;
	}

	class ShowThread extends Thread {

		@Override
		public void run() {
			while (isEndShow) {
				ShowItem item = null;
				synchronized (items) {
					// Looping on isEmpty covers spurious wakeups; an interrupt is logged and
					// waiting resumes.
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
				}
				SoftReference<Bitmap> softReference;
				synchronized (thumbnail) {
					softReference = thumbnail.get(item.sId);
				}
				Bitmap bitmap = null;
				if (softReference != null) {
					bitmap = softReference.get();
				}
				// The load runs outside the map lock, so clearDrawableCache is not held up by a
				// slow load.
				if (bitmap == null) {
					bitmap = getThumbnail(item.sId);
					softReference = new SoftReference<Bitmap>(bitmap);
					synchronized (thumbnail) {
						thumbnail.put(item.sId, softReference);
					}
				}
				final Bitmap loaded = bitmap;
				final ShowItem showItem = item;
				handler.post(new Runnable() {

					@Override
					public void run() {
						ImageView view = showItem.sImageView.get();
						if (loaded != null && view != null
								&& Long.valueOf(showItem.sId).equals(view.getTag())) {
							view.setImageBitmap(loaded);
						}
					}
				});
			}
		}
	}

	class ShowItem {
		SoftReference<ImageView> sImageView;
		long sId;
	}

	public void setData(List<JDPictureFile> pictures) {
		// A null or empty argument leaves the current data as is; otherwise its items are copied
		// into the adapter's own list.
		if(this.pictures == null){
			this.pictures = new ArrayList<JDPictureFile>();
		}
		if(pictures != null && pictures.size() > 0){
			this.pictures.clear();
			this.pictures.addAll(pictures);
		}
	}

}
