/*
 * Binds photo entries (JDFile) into grid or list item views, reusing each row's holder and marking
 * selected items while edit mode is on. setParams must run before any item view is requested,
 * because it supplies the context, item list, selection list and edit flag that both item methods
 * read. Each item method resets the image to a failure placeholder, then loads a thumbnail through
 * getPhotoByUrl. getPhotoByUrl tries the in-memory ThumbnailsCache first and otherwise asks
 * ImageUtil to fetch into a per-key disk path. Each bind then chooses the edit or common look for
 * that row from the shared selection list.
 */
package com.weltetia.cloud.jbox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.R;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.imagecache.ThumbnailsCache;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.ImageUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JDPhotoView {
	
	private ArrayList<JDFile> selectList;
	private ArrayList<JDFile> list;
	private Context mContext;
	private boolean isEditView;
	
	/**
	 * The key is "file_" plus the file id, so id 42 gives "file_42", and that one key names the
	 * memory entry, the disk path and the fetch. A recycled cached bitmap counts as a miss,
	 * because drawing it would fail.
	 */
	private void getPhotoByUrl(ImageView iv, JDFile file) {

		String key = "file_" + file.getFileId();
		Bitmap picBitmap = ThumbnailsCache.getInstance().get(key);
		if (picBitmap != null && !picBitmap.isRecycled()) {
			iv.setImageBitmap(picBitmap);
		} else {
			String cacheDir = FileUtils.getImageCachePath(key);
			String url = "https://gateway.example/s2c/imagePreview.html?fileId=" + file.getFileId();
			// The ImageView is held only weakly, so a pending fetch does not keep a scrolled-off
			// or destroyed row alive.
			ImageUtil.setBitmapForView(cacheDir, new WeakReference<ImageView>(iv), key, url);
		}
	}
	
	/**
	 * Restores the unselected look: the cover is made fully opaque but hidden, and the background
	 * is reset. Reused rows need this too, or they keep the overlay of an earlier selected item.
	 */
	public void getCommonDisplay(GridViewHolder holder) {
		holder.coverView.getBackground().setAlpha(255);
		holder.coverView.setVisibility(View.INVISIBLE);
		holder.rl.setBackgroundResource(R.drawable.empty);
	}

	public void getCommonDisplay(ListViewHolder holder) {
		holder.selectView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * A half-transparent cover (alpha 128 of 255) over the photo marks a selected item.
	 */
	public void getEditDisplay(GridViewHolder holder) {
		holder.coverView.getBackground().setAlpha(128);
		holder.coverView.setVisibility(View.VISIBLE);
	}

	public void getEditDisplay(ListViewHolder holder) {
		holder.selectView.setVisibility(View.VISIBLE);
	}

	static class GridViewHolder {
		ImageView coverView;
		ImageView photo;
		RelativeLayout rl;
		TextView name;
	}
	
	static class ListViewHolder {
		LinearLayout fileContent;
		ImageView photo;
		ImageView selectView;
		ImageView menu;
		TextView name;
		TextView size;
	}

	public View getGridItemView(final int position, View convertView, ViewGroup parent) {
		GridViewHolder holder;
		// A convert view is reused only when its tag is a GridViewHolder; an untagged view or one
		// from the list layout is inflated afresh.
		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof GridViewHolder) {
			holder = (GridViewHolder) convertView.getTag();
		} else {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.photo_grid_item, null);
			holder = new GridViewHolder();
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.photo_grid_relativelayout);
			holder.photo = (ImageView) convertView.findViewById(R.id.file_grid_item_image);
			holder.coverView = (ImageView) convertView.findViewById(R.id.file_cover_item_image);
			convertView.setTag(holder);
		}
		// The placeholder is set before loading, so a reused row never shows the previous item's
		// photo while the new one loads or after a load fails.
		holder.photo.setImageResource(R.drawable.loading_fail);
		try {
			// A bad position or missing list throws here and is caught below, and the row keeps
			// the placeholder.
			final JDFile file = list.get(position);
			getPhotoByUrl(holder.photo, file);
			// contains relies on JDFile.equals, so whether a row counts as selected depends on how
			// JDFile defines equality.
			if (isEditView && selectList.contains(file)) {
				getEditDisplay(holder);
			} else {
				getCommonDisplay(holder);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// This grid holder never assigns name, so the text is cleared only when name is set.
			if (holder.name != null) {
				holder.name.setText("");
			}
		}
		return convertView;
	}

	public View getListItemView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder;
		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ListViewHolder) {
			holder = (ListViewHolder) convertView.getTag();
		} else {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.photo_list_item, null);
			holder = new ListViewHolder();
			holder.photo = (ImageView)convertView.findViewById(R.id.file_list_item_image);
			holder.name = (TextView)convertView.findViewById(R.id.file_list_item_name);
			holder.selectView = (ImageView)convertView.findViewById(R.id.file_select_item_image);
			convertView.setTag(holder);
		}
		holder.photo.setImageResource(R.drawable.loading_fail);
		try {
			final JDFile file = list.get(position);
			String name = file.getFileName();
			// The name is set before the photo load starts, so a failure later in the try block
			// still leaves the new name rather than a recycled one.
			holder.name.setText(name);
			getPhotoByUrl(holder.photo, file);
			// In edit mode only selected rows show the select marker; every other row hides it.
			if (isEditView && selectList.contains(file)) {
				getEditDisplay(holder);
			} else {
				getCommonDisplay(holder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Replaces only the selection list and keeps the item list and edit flag. The new selection is
	 * read at the next bind, so rows already shown keep their old look until they are rebound.
	 */
	public void setList( ArrayList<JDFile> selectedList) {
		this.selectList = selectedList;
	}

	public void setParams(Context mContext, ArrayList<JDFile> list,
			ArrayList<JDFile> selectList, boolean isEditView) {
		this.mContext = mContext;
		this.list = list;
		this.isEditView = isEditView;
		this.selectList = selectList;
	}
}
