/*
 * Renders photo entries (JDFile) as grid cells or list rows, inflating layouts from the host
 * activity and reusing each row's holder. setParams must come first, because it supplies the
 * activity, item list, selection list and edit flag that both item methods read. Each bind sets a
 * failure placeholder, then loads a thumbnail from the in-memory cache or starts a fetch through
 * ImageUtil into a per-key disk path. While edit mode is on, rows whose file is in the selection
 * list get the edit look; every other row gets the common look.
 */
package com.weltetia.cloud.jbox.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.imagecache.ThumbnailsCache;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.ImageUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PhotoView {
	
	private ArrayList<JDFile> selectList;
	private ArrayList<JDFile> list;
	private JDBaseActivity activity;
	private boolean isEditView;
	
	private void getPhotoByUrl(ImageView iv, JDFile file) {

		// One key, such as "file_7" for id 7, names the memory entry, the disk cache path and the
		// fetch, so all three stay matched. A recycled bitmap is refetched because it cannot be
		// drawn.
		String key = "file_" + file.getFileId();
		Bitmap picBitmap = ThumbnailsCache.getInstance().get(key);
		if (picBitmap != null && !picBitmap.isRecycled()) {
			iv.setImageBitmap(picBitmap);
		} else {
			String cacheDir = FileUtils.getImageCachePath(key);
			String url = "https://gateway.example/s2c/imagePreview.html?fileId=" + file.getFileId();
			// A weak reference lets a discarded row be collected while its fetch is still running.
			ImageUtil.setBitmapForView(cacheDir, new WeakReference<ImageView>(iv), key, url);
		}
	}
	
	/**
	 * Undoes everything getEditDisplay sets (the background and the cover's alpha and visibility),
	 * so a recycled cell that was selected comes back clean.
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
	 * The pressed background plus a half-alpha (128) cover marks a selected cell.
	 */
	public void getEditDisplay(GridViewHolder holder) {
		holder.rl.setBackgroundResource(R.drawable.file_grid_pressed);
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
		// Only a view tagged with a GridViewHolder is reused; any other view is replaced by a
		// fresh inflation.
		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof GridViewHolder) {
			holder = (GridViewHolder) convertView.getTag();
		} else {
			convertView = activity.getLayoutInflater().inflate(R.layout.photo_grid_item, null);
			holder = new GridViewHolder();
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.photo_grid_relativelayout);
			holder.photo = (ImageView) convertView.findViewById(R.id.file_grid_item_image);
			holder.coverView = (ImageView) convertView.findViewById(R.id.file_cover_item_image);
			convertView.setTag(holder);
		}
		// The placeholder stays if the position is bad or the fetch has not yet finished.
		holder.photo.setImageResource(R.drawable.loading_fail);
		try {
			final JDFile file = list.get(position);
			getPhotoByUrl(holder.photo, file);
			// Selection uses contains, so it depends on JDFile.equals and costs one scan of
			// selectList for each bind.
			if (isEditView && selectList.contains(file)) {
				getEditDisplay(holder);
			} else {
				getCommonDisplay(holder);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// name is never bound in the grid holder, so it is only cleared when present.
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
			// Inflated with no parent, so the activity's inflater builds the row on its own and
			// the list attaches it.
			convertView = activity.getLayoutInflater().inflate(R.layout.photo_list_item, null);
			holder = new ListViewHolder();
			holder.photo = (ImageView)convertView.findViewById(R.id.file_list_item_image);
			holder.name = (TextView)convertView.findViewById(R.id.file_list_item_name);
			holder.selectView = (ImageView)convertView.findViewById(R.id.file_select_item_image);
			convertView.setTag(holder);
		}
		// Reset first so a recycled row never briefly shows another file's photo.
		holder.photo.setImageResource(R.drawable.loading_fail);
		try {
			final JDFile file = list.get(position);
			String name = file.getFileName();
			holder.name.setText(name);
			getPhotoByUrl(holder.photo, file);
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
	 * Only the selection changes; rows show it the next time they are bound.
	 */
	public void setList( ArrayList<JDFile> selectedList) {
		this.selectList = selectedList;
	}

	public void setParams(JDBaseActivity activity, ArrayList<JDFile> list,
			ArrayList<JDFile> selectList, boolean isEditView) {
		this.list = list;
		this.activity = activity;
		this.isEditView = isEditView;
		this.selectList = selectList;
	}
}
