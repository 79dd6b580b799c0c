/*
 * Shows a list of images in a ViewPager for previewing, with zoomable pages and saving to the
 * gallery. instantiateItem inflates a new page for each position, passes the image's URL, local
 * path and large path to ImageDisplayUtils, and attaches long-press and tap listeners that are
 * given this adapter. setPrimaryItem records the page and image in front so reloadCurrentImage can
 * redisplay them. Saving goes through static helpers: a local file is decoded and rewritten into
 * the image directory, while a URL is handed to the BitmapLoader created in the constructor.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.image.BitmapLoader;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.activity.ActivityImagePreview;
import com.jd.mobiledd.sdk.utils.CameraUtils2;
import com.jd.mobiledd.sdk.utils.ImageDisplayUtils;
import com.jd.mobiledd.sdk.utils.ListDialog;
import com.jd.smart.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerAdapter extends PagerAdapter {
	ArrayList<ActivityImagePreview.ImageInfo> images;
	Activity activity;
	/**
	 * photoView and progressView hold the views of the page instantiated last, which need not be
	 * the one shown.
	 */
	private PhotoView photoView;
	private ImageView progressView;
	private View currentView;
	private boolean hideProgress;
	private TextView counterView;
	private BitmapLoader imageLoader;
	/**
	 * Set both when a page is instantiated and when it becomes primary; neighbouring pages are
	 * instantiated too, so only the value from setPrimaryItem is sure to name the visible image.
	 */
	ActivityImagePreview.ImageInfo currentImage;

	public ViewPagerAdapter(Activity activity, ArrayList<ActivityImagePreview.ImageInfo> images, boolean hideProgress, TextView counterView) {
		super();
		// The loader's callback is given this adapter, linking download results back to it.
		imageLoader = new BitmapLoader(activity, new ImageLoadCallback(this));
		this.images = images;
		this.activity = activity;
		this.hideProgress = hideProgress;
		this.counterView = counterView;
	}

	/**
	 * 弹出保存图片的选项对话框
	 */
	static void showSaveDialog(ViewPagerAdapter adapter, ActivityImagePreview.ImageInfo info) {
		String[] items = adapter.activity.getResources().getStringArray(R.array.list_dialog_picetur);
		// The dialog is a fraction of the screen width; a 1080 px screen gives 1080 / 2.7 = 400
		// px.
		int width = (int) (ForegroundAppSetting.getInstance().getScreenWidth() / 2.7);
		ListDialog dialog = new ListDialog(adapter.activity, width, new SaveImageItemClickListener(adapter, info));
		ArrayList<Object> list = new ArrayList<Object>();
		for (String item : items) {
			list.add(item);
		}
		dialog.setDialogTitle("请选择");
		dialog.setItems(list);
		dialog.build();
		dialog.show();
	}

	/**
	 * Package-level static entry so other classes can start a save on a given adapter.
	 */
	static boolean saveImage(ViewPagerAdapter adapter, String urlString, String localPath) {
		return adapter.saveImage(urlString, localPath);
	}

	private boolean saveImage(String urlString, String localPath) {
		String fileName = null;
		Bitmap bitmap = null;
		// An empty or null URL means the image is only at localPath, and the saved copy keeps that
		// file's name.
		if (TextUtils.isEmpty(urlString)) {
			File f = new File(localPath);
			fileName = f.getName();
			bitmap = BitmapFactory.decodeFile(localPath);
		} else {
			CameraUtils2.checkImagePath(urlString);
			// For a URL the image is only handed to the loader, so bitmap stays null, nothing is
			// written here and the method returns false.
			imageLoader.download(urlString);
		}
		if (bitmap != null) {
			File file = new File(CameraUtils2.getImageDir(), fileName);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				// Bitmap.compress ignores the quality argument for PNG, which is lossless.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
				// Asks the media scanner to index the new file so gallery apps list it.
				MediaScannerConnection.scanFile(activity, new String[] { file.toString() }, null, null);
				// true is returned only after the decoded local bitmap was written; any exception
				// falls through to false.
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closes the stream in every case, which matters when an exception skipped the
				// close above.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	/**
	 * 重新加载当前页的图片
	 */
	public final void reloadCurrentImage(TextView progress, ImageView iv) {
		// Does nothing until setPrimaryItem has supplied a page; the progress and image views come
		// from the caller, not from the page.
		if (currentView != null) {
			PhotoView photoView = (PhotoView) currentView.findViewById(R.id.layout_image_preview_image);
			ImageDisplayUtils.redisplayImage(activity, photoView, iv, currentImage.getUrl(), currentImage
					.getLocalPath(), currentImage.getBigPath(), hideProgress, progress);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are not cached, so a later instantiateItem builds this position again from
		// scratch.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return images == null ? 0 : images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		// With a null list nothing is inflated and null is returned, which matches getCount
		// reporting zero.
		if (images != null) {
			view = LayoutInflater.from(activity)
					.inflate(R.layout.jd_dongdong_sdk_layout_image_preview_content, null);
			container.addView(view);
			photoView = (PhotoView) view.findViewById(R.id.layout_image_preview_image);
			progressView = (ImageView) view.findViewById(R.id.layout_image_preview_pb_progress);
			// Hides the spinner up front when progress display is off; the same flag also goes to
			// displayImage.
			if (hideProgress) {
				progressView.setVisibility(View.GONE);
			}
			currentImage = images.get(position);
			ImageDisplayUtils.displayImage(activity, photoView, progressView, currentImage.getUrl(), currentImage
					.getLocalPath(), currentImage.getBigPath(), hideProgress, counterView);
			photoView.setOnLongClickListener(new ImageLongClickListener(this));
			photoView.a(new ImageTapListener(this));
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position,
			Object object) {
		currentView = (View) object;
		// ViewPager may pass null when it has no current page; currentImage then keeps its old
		// value.
		if (object != null) {
			currentImage = images.get(position);
		}
	}
}
