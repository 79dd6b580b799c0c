/*
 * Backs the list of unfinished uploads and downloads on the transfer manager screen. It draws each
 * row's icon, state text and progress bar, and passes taps on the row button, the pop-up menu and
 * the edit checkboxes to the transfer service. Transfer callbacks look up the row and then post
 * messages or runnables to mHandler, which changes fileList, redraws, and asks the activity to
 * refresh its title and layout. mItemsMap links each drawn position to its holder, so a progress
 * callback can update one row without a full redraw. Edit mode replaces the row button with a
 * checkbox and collects the ticked rows in selectList for bulk deletion.
 */
package com.weltetia.cloud.jbox.adapter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.weltetia.cloud.jbox.activity.TransmissionManagerActivity;
import com.weltetia.cloud.jbox.db.UploadTable;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.HttpTransmissionListener;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;
import com.weltetia.cloud.jbox.http.taskmanager.TaskChangeListener;
import com.weltetia.cloud.jbox.http.taskmanager.TransTaskManager;
import com.weltetia.cloud.jbox.imagecache.ThumbnailsCache;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.DPIUtil;
import com.weltetia.cloud.jbox.utils.DialogUtils;
import com.weltetia.cloud.jbox.utils.DisplayUtils;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.ImageUtil;
import com.weltetia.cloud.jbox.utils.NetUtils;
import com.weltetia.cloud.jbox.utils.SizeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Listens to both the transfer service and the task manager; the File ordering it provides is
 * independent of the row list.
 */
@SuppressLint("HandlerLeak")
public class TransmissioningAdapter extends BaseAdapter implements HttpTransmissionListener, TaskChangeListener, Comparator<File> {
	private static final String TAG = "TransmissioningAdapter";
	/**
	 * Message codes for mHandler, numbered consecutively from zero; they must stay distinct
	 * because handleMessage switches on them.
	 */
	protected static final int REFRESH_DATA = 0;
	protected static final int CHECK_IS_PAUASEALL = REFRESH_DATA + 1;
	protected static final int SYNC_DATA = CHECK_IS_PAUASEALL + 1;
	protected static final int DELETE_POSITION_ITEM = SYNC_DATA + 1;
	private static final int ADD_FILE_ITEM = DELETE_POSITION_ITEM + 1;
	/**
	 * Rows in display order. Handler messages, listener callbacks and UI actions all change it,
	 * some under the adapter monitor, some under this list's monitor. releaseData sets it to null;
	 * after that getCount reports zero and setData creates a new list.
	 */
	List<JDFile> fileList = new ArrayList<JDFile>();
	/**
	 * Rows ticked in edit mode, kept as item references so a row stays selected even if its
	 * position changes.
	 */
	ArrayList<JDFile> selectList = new ArrayList<JDFile>();
	JDBaseActivity activity;
	private boolean isEditView;
	private final String[] suffixs = { "jpg", "jpeg", "bmp", "png", "gif" };
	/**
	 * Lower-cased extension of the row most recently bound; every getListView call overwrites it.
	 */
	private String suffix;
	/**
	 * Position whose menu was last opened; binding any other position closes the open menu.
	 */
	private int lastClickPos = -1;
	/**
	 * The single menu currently open, or null; hideMenu and doItemClick act on it.
	 */
	private LinearLayout menuLayout;
	/**
	 * Position to holder, filled while binding; a recycled holder can end up recorded under
	 * several positions.
	 */
	private Map<Integer, ListViewHolder> mItemsMap;
	TransmissionCompleteAdapter.FileSelectionListener selectionListener;
	/**
	 * Row and file name saved when the waiting-row priority dialog opens, so mDialogClick can
	 * check that the row still holds the same file.
	 */
	int mOnClickPosition = -1;
	String mClickFileName = "";

	/**
	 * Last position reported by onStart; -1 until then.
	 */
	private int mCrurrentTransPosition = -1;

	/**
	 * Outer lock for onStart and onCompleted; both take it before the adapter monitor, which keeps
	 * one lock order.
	 */
	private Object lock = new Object();
	/**
	 * 消息处理 用来刷新ArrayList数据
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_DATA:
				notifyDataSetChanged();// 刷新数据
				break;
			case CHECK_IS_PAUASEALL:
				// Sets the pause-all flag only for lists under 20 rows in which every state is 1
				// or 3. The loop stops at the first other state, so i reaches getCount only when
				// none was found. An empty list also passes and sets the flag.
				if (null != getData()) {
					if (getCount() < 20) {
						int i = 0;
						while (i < getCount()) {
							int curState = getData().get(i).getTransmissionState();
							if (curState != 1 && curState != 3) {
								break;
							}
							++i;
						}
						if (i >= getCount()) {
							JLog.d(TAG, "savePauseAllstate is true");
							TransTaskManager.getInstance().savePauseAllstate(true);
						}
					}
				}
				break;
			case SYNC_DATA:
				// Holds the adapter monitor, the same one the synchronized listener methods use.
				// The file sent by onError is removed first, then the list is replaced by the task
				// manager's unfinished tasks.
				synchronized (TransmissioningAdapter.this) {
					if (null != msg.obj) {
						fileList.remove((JDFile) msg.obj);
					}
					// 更新正在传输数据
					setData(TransTaskManager.getInstance().getUnCompleteTasks());
				}
				notifyDataSetChanged();
				((TransmissionManagerActivity) activity).checkTransLayoutShow();
				((TransmissionManagerActivity) activity).refreshTitle();
				break;
			case DELETE_POSITION_ITEM:
				// When a file is attached, its current index is used, because positions may have
				// shifted since the message was sent. An index of -1 is ignored by deleteItem,
				// which still redraws.
				deleteItem(null != msg.obj ? fileList.indexOf(msg.obj) : msg.arg1);
				((TransmissionManagerActivity) activity).checkTransLayoutShow();
				((TransmissionManagerActivity) activity).refreshTitle();
				break;
			case ADD_FILE_ITEM:
				addErrorFileItem((JDFile) msg.obj);
			}
		}
	};

	/**
	 * 唯一构造函数
	 * 
	 * @param activity
	 */
	public TransmissioningAdapter(JDBaseActivity activity) {
		// The activity must be a TransmissionManagerActivity, because the handler and click paths
		// cast it to that type.
		this.activity = activity;
		mItemsMap = new HashMap<Integer, ListViewHolder>();
	}

	/**
	 * Holds the row's views, found once and stored as the row view's tag so recycled rows skip the
	 * lookups.
	 */
	static class ListViewHolder {
		ImageView imgView;
		TextView txtView;
		TextView txtStateView;
		TextView txtLength;
		ImageView btnView;
		RelativeLayout progressLayout;
		TextView txtPercent;
		ProgressBar downloadSeekBar;
		ProgressBar uploadSeekBar;
		ProgressBar errorSeekBar;
		LinearLayout menuLayout;
		TextView txtOperation;
		TextView txtDelete;
		LinearLayout l_txtOperation;
		ImageView operation_image;
		LinearLayout l_delete;
		ImageView delete_image;
		CheckBox box;
	}

	/**
	 * Parses the value's text. A null value, which throws inside the try, and a non-number both
	 * give -1.
	 */
	final int getInt(Object param) {
		try {
			return Integer.parseInt(param.toString());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Inflates or reuses a row, switches between checkbox and action button by edit mode, sets the
	 * name and thumbnail, then draws progress through updateItemState.
	 */
	private View getListView(final int position, View convertView, ViewGroup parent) {
		ListViewHolder holder = null;
		if (convertView == null) {
			holder = new ListViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.transmission_item, null);
			holder.imgView = (ImageView) convertView.findViewById(R.id.transmission_item_icon);
			holder.txtView = (TextView) convertView.findViewById(R.id.transmission_item_name);
			holder.txtStateView = (TextView) convertView.findViewById(R.id.transmission_item_state);
			holder.txtLength = (TextView) convertView.findViewById(R.id.transmission_item_length);
			holder.btnView = (ImageView) convertView.findViewById(R.id.transmission_item_flag);
			holder.progressLayout = (RelativeLayout) convertView.findViewById(R.id.transmission_item_progress);
			holder.txtPercent = (TextView) convertView.findViewById(R.id.transmission_item_textview);
			holder.downloadSeekBar = (ProgressBar) convertView.findViewById(R.id.transmission_item_seekbar_download);
			holder.uploadSeekBar = (ProgressBar) convertView.findViewById(R.id.transmission_item_seekbar_upload);
			holder.errorSeekBar = (ProgressBar) convertView.findViewById(R.id.transmission_item_seekbar_error);
			holder.menuLayout = (LinearLayout) convertView.findViewById(R.id.transmission_item_menu);
			holder.txtOperation = (TextView) convertView.findViewById(R.id.transmission_menu_operation);
			holder.txtDelete = (TextView) convertView.findViewById(R.id.transmission_menu_delete);
			holder.l_txtOperation = (LinearLayout) convertView.findViewById(R.id.l_transmission_menu_operation);
			holder.operation_image = (ImageView) convertView.findViewById(R.id.transmission_menu_operation_image);
			holder.l_delete = (LinearLayout) convertView.findViewById(R.id.l_transmission_menu_delete);
			holder.delete_image = (ImageView) convertView.findViewById(R.id.transmission_menu_delete_image);
			holder.box = (CheckBox) convertView.findViewById(R.id.file_list_item_check_box);

			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}
		// getItem clamps an index past the end to the last row.
		final JDFile item = getItem(position);
		if (isEditView) {
			holder.btnView.setVisibility(View.INVISIBLE);
			holder.box.setVisibility(View.VISIBLE);
			if (selectList.contains(item)) {
				holder.box.setChecked(true);
			} else {
				holder.box.setChecked(false);
			}
			// The listener is replaced on every bind, so a recycled checkbox toggles the item it
			// now shows and reports through selectionListener.
			holder.box.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						selectList.add(item);
					} else {
						selectList.remove(item);
					}
					if (selectionListener != null) {
						selectionListener.onSelected();
					}
				}
			});
		} else {
			holder.box.setVisibility(View.GONE);
			holder.btnView.setVisibility(View.VISIBLE);
			holder.btnView.setOnClickListener(mOnClickListener);
			// The row position is stored as a tag, so the shared click listeners can tell which
			// row was tapped.
			holder.btnView.setTag(Integer.valueOf(position));

			holder.menuLayout.setTag(Integer.valueOf(position));
			holder.l_txtOperation.setOnClickListener(onMenuClick);
			holder.l_txtOperation.setTag(Integer.valueOf(position));

			holder.txtDelete.setText(activity.getString(R.string.delete));
			holder.l_delete.setOnClickListener(onMenuClick);
			holder.l_delete.setTag(Integer.valueOf(position));
		}
		// Tagging with the file id lets updateItemState ignore late callbacks for a file this
		// recycled row no longer shows.
		holder.progressLayout.setTag(item.getFileId());
		String filePath = item.getFileName();
		// Text after the last dot, so "Photo.JPG" gives "jpg"; a name without a dot gives the
		// whole name.
		suffix = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase(Locale.US);
		holder.txtView.setText(filePath);

		// Closes the menu left open on another row when this holder's menu is showing.
		if (holder.menuLayout.getVisibility() == View.VISIBLE && position != lastClickPos) {
			menuLayout.setVisibility(View.GONE);
		}

		// Images try the memory cache first, then the cached file on disk sized to the view, then
		// a fixed drawable for the extension.
		if (isPhoto(suffix)) {
			final String cacheKey = "file_" + item.getFileId();
			Bitmap previewBitmap = ThumbnailsCache.getInstance().get(cacheKey);
			if (previewBitmap != null && !previewBitmap.isRecycled()) {
				holder.imgView.setImageBitmap(previewBitmap);
			} else {
				String path = FileUtils.getImageCachePath(cacheKey);
				previewBitmap = ImageUtil.getBitmapFromFile(path, holder.imgView.getWidth(), holder.imgView.getHeight());
				if (previewBitmap != null) {
					holder.imgView.setImageBitmap(previewBitmap);
				} else {
					if(suffix.equals("jpg") || suffix.equals("jpeg")){
						holder.imgView.setImageResource(R.drawable.jpg);
					}
					if(suffix.equals("bmp") || suffix.equals("png")){
						holder.imgView.setImageResource(R.drawable.png);
					}
					if(suffix.equals("gif")){
						holder.imgView.setImageResource(R.drawable.gif);
					}
				}
			}
		} else {
			holder.imgView.setImageResource(item.getIcon());
		}
		updateItemState(item, holder);
		synchronized (this) {
			// Recording the holder lets onProgress and onStart redraw this row directly.
			mItemsMap.put(position, holder);
		}
		return convertView;
	}

	/**
	 * 0 means download (no upload path) and 1 means upload; updateItemState uses 2 for error rows.
	 */
	private int getType(String localFile) {
		return TextUtils.isEmpty(localFile) ? 0 : 1;
	}

	/**
	 * Case-insensitive match against the image extensions in suffixs.
	 */
	private boolean isPhoto(String suffix) {
		boolean isPhoto = false;
		for (String name : suffixs) {
			if (name.equalsIgnoreCase(suffix)) {
				isPhoto = true;
				break;
			}
		}
		return isPhoto;
	}

	/**
	 * Sets the grey "downloading" or "uploading" label and returns the percent done from byte
	 * counts; for example, 512 of 2048 bytes gives 25. A zero file length gives NaN or infinity,
	 * which the int cast turns into 0 or Integer.MAX_VALUE; the caller clamps the result to 100.
	 */
	private int refreshProgress(JDFile item, ListViewHolder holder, int type) {
		holder.txtStateView.setTextColor(Color.parseColor("#CCCCCC"));
		if (TextUtils.isEmpty(item.getUploadFilePath())) {
			holder.txtStateView.setText(activity.getString(R.string.downloading));
		} else {
			holder.txtStateView.setText(activity.getString(R.string.uploading));
		}
		return TextUtils.isEmpty(item.getUploadFilePath()) ? (int) ((float) item.getDownloadedLength() / item.getFileLength() * 100)
				: (int) ((float) item.getUploadedLength() / item.getFileLength() * 100);

	}

	/**
	 * The message carries only a position, so the handler deletes by arg1.
	 */
	final void sendDelItmeMsg(int position) {
		Message msg = new Message();
		msg.what = DELETE_POSITION_ITEM;
		msg.arg1 = position;
		mHandler.sendMessage(msg);
	}

	/**
	 * Draws the state text, action button background, progress bar and percent for one row.
	 * Callbacks and binding both use it.
	 */
	final void updateItemState(final JDFile file, ListViewHolder holder) {

		// Returns early when the holder now shows another file.
		if (file.getFileId() != holder.progressLayout.getTag()) {
			return;
		}
		int type = getType(file.getUploadFilePath());
		int transState = file.getTransmissionState();
		int percent = 0;
		if (file.getType() != JDFile.COMMON_DIR) {
			holder.txtPercent.setVisibility(View.VISIBLE);
			holder.progressLayout.setVisibility(View.VISIBLE);
		} else {
			holder.txtPercent.setVisibility(View.GONE);
			holder.progressLayout.setVisibility(View.GONE);
		}
		// Sets the default label and percent; the state cases below can override both.
		percent = refreshProgress(file, holder, type);

		// The size text is set but stays hidden.
		holder.txtLength.setVisibility(View.GONE);
		holder.txtLength.setText(SizeUtils.changByteSizeToString(file.getFileLength()));

		switch (transState) {
		case JDFile.PAUSE_STATE:
			percent = refreshProgress(file, holder, type);
			holder.txtStateView.setTextColor(Color.parseColor("#CCCCCC"));
			holder.txtStateView.setText(activity.getString(R.string.pause));
			holder.btnView.setBackgroundResource(R.drawable.transmission_pause_states);
			break;
		case JDFile.TRANSING_STATE:
			holder.btnView.setBackgroundResource(R.drawable.transmission_normal_states);
			percent = refreshProgress(file, holder, type);
			break;
		case JDFile.DEFAULT_STATE:
			holder.txtStateView.setText("");
			holder.btnView.setBackgroundResource(R.drawable.transmission_wait_states);
			holder.progressLayout.setVisibility(View.GONE);
			break;
		case JDFile.ERROR_STATE:
			holder.txtStateView.setText(activity.getString(R.string.faile));
			holder.txtStateView.setTextColor(Color.RED);
			holder.btnView.setBackgroundResource(R.drawable.transmission_error_states);
			// Error rows use the error bar whatever the direction. The percent uses the
			// refreshProgress formula but leaves the red label in place.
			type = 2;
			percent = TextUtils.isEmpty(file.getUploadFilePath()) ? (int) ((float) file.getDownloadedLength() / file.getFileLength() * 100)
					: (int) ((float) file.getUploadedLength() / file.getFileLength() * 100);
			break;
		default:
			break;
		}
		// Caps overshoot, for example 2100 of 2000 bytes giving 105.
		if (percent > 100) {
			percent = 100;
		}
		// All three bars are hidden first; only a plain file then shows the bar chosen by type.
		holder.uploadSeekBar.setVisibility(View.GONE);
		holder.downloadSeekBar.setVisibility(View.GONE);
		holder.errorSeekBar.setVisibility(View.GONE);
		if (file.getType() == JDFile.COMMON_FILE) {
			switch (type) {
			case 0:
				holder.downloadSeekBar.setProgress(percent);
				holder.downloadSeekBar.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.uploadSeekBar.setProgress(percent);
				holder.uploadSeekBar.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.errorSeekBar.setProgress(percent);
				holder.errorSeekBar.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			// Waiting rows show an empty percent text instead of "0%".
			if (transState == JDFile.DEFAULT_STATE) {
				holder.txtPercent.setText("");
			} else {
				holder.txtPercent.setText(new StringBuilder().append(percent).append("%").toString());
			}
		}
	}

	/**
	 * 传输错误时将错误的item移到尾部
	 * 
	 * @param file
	 */
	public void addErrorFileItem(JDFile file) {
		// Runs through ADD_FILE_ITEM on the handler thread. A file not in the list is left alone,
		// but the list is still redrawn.
		if (null != fileList && !fileList.isEmpty()) {
			int position = fileList.indexOf(file);
			// A file at any index, including the head, is moved to the tail.
			if (position >= 0 && position < fileList.size()) {
				synchronized (fileList) {
					JDFile mFile = fileList.remove(position);
					fileList.add(mFile);
				}
			}
		}
		notifyDataSetChanged();
	}

	public void cancleSelect() {
		selectList.clear();
	}

	/**
	 * 清空当前页面数据
	 */
	public void clearData() {
		// Only empties the page list; the transfer service and database are untouched.
		if (null != fileList) {
			fileList.clear();
		}
	}

	@Override
	public int compare(File lhs, File rhs) {
		if (lhs == null) {
			return 1;
		} else if (rhs == null) {
			return -1;
		} else if (lhs.isDirectory() && !rhs.isDirectory()) {
			return -1;
		} else if (!lhs.isDirectory() && rhs.isDirectory()) {
			return 1;
		}
		return lhs.getPath().compareToIgnoreCase(rhs.getPath()); // path;
	}

	/**
	 * Removes all transfers from the service when it exists and from the untransferred table, then
	 * empties the page and posts a redraw.
	 */
	public synchronized void deleteAllData() {
		if (getService() != null) {
			getService().deleteAllTransmissions();
		}
		UploadTable.deleteAllUntransFile();
		if (null != fileList) {
			fileList.clear();
		}
		refreshData();
	}

	/**
	 * 删除item
	 * 
	 * @param position
	 */
	public void deleteItem(int position) {
		// Out-of-range positions, including -1, change nothing but still redraw.
		if (position >= 0 && position < fileList.size()) {
			synchronized (fileList) {
				fileList.remove(position);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 删除选中的内容
	 */
	public void delteSelectData() {
		// If the selection holds every unfinished task (not only those the upload or download
		// filter shows), the whole untransferred table is cleared.
		if (selectList.size() == TransTaskManager.getInstance().getUnComleteSize()) {
			fileList.clear(); // 清空当前页面数据
			UploadTable.deleteAllUntransFile();
		} else {
			// Otherwise each selected file is removed from the page and from the database one at a
			// time; null entries are skipped.
			for (int i = 0; i < selectList.size(); i++) {
				JDFile file = selectList.get(i);
				if (file != null) {
					fileList.remove(file); // 移除当前页面的数据
					UploadTable.deleteFile(file); // 将未完成下载的数据从数据库中移除
				}
			}
		}
		// The task manager gets the selection in both branches, before the selection is cleared.
		TransTaskManager.getInstance().deleteTransData(selectList);
		selectList.clear(); // 清空选中的数据
		notifyDataSetChanged();
	}

	/**
	 * In edit mode a tap toggles the row's checkbox; otherwise it opens the row's action menu,
	 * scrolls it into view and labels the operation for the current state.
	 */
	public void doItemClick(View view, int position) {
		JLog.d(TAG, "doItemClick pos=" + position);
		ListViewHolder holder = mItemsMap.get(position);
		if (isEditView) {
			JLog.d(TAG, "doItemClick");
			// performClick toggles the box and runs its bound listener, which updates selectList.
			holder.box.performClick();
		} else {
			JDFile item = fileList.get(position);
			// Returns for directories, when the tapped row's own menu was open (the tap then only
			// closes it), or when the row has no recorded holder. hideMenu runs first for any
			// file, so any other open menu closes before the new one opens.
			if (item.getType() == JDFile.COMMON_DIR || (hideMenu() && getInt(menuLayout.getTag()) == position) || holder == null) {
				return;
			}
			menuLayout = holder.menuLayout;

			menuLayout.setVisibility(View.VISIBLE);
			int[] viewXY = new int[2];
			view.getLocationOnScreen(viewXY);
			// Space from the row's top to the screen bottom, less 120dp; for example, a row at
			// 1500px on a 1920px screen at 3x density leaves 1920 - 1500 - 360 = 60.
			int height = (DisplayUtils.getDisplayHeight() - viewXY[1]) - DPIUtil.dip2px(120);
			int bottomHeight = DPIUtil.getHeight() - DPIUtil.dip2px(210);
			((TransmissionManagerActivity) activity).scrollToShowMenu(height, position, bottomHeight, menuLayout.getVisibility() == View.VISIBLE,
					1);

			Drawable drawable = null;
			int imageSiz = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, activity.getResources().getDisplayMetrics());
			Rect r = new Rect(0, 0, imageSiz, imageSiz);
			int curState = item.getTransmissionState();
			// The operation label follows the state: pause while transferring, start when paused,
			// priority while waiting (with a down or up icon by direction), and retry after an
			// error.
			switch (curState) {
			case JDFile.TRANSING_STATE:
				holder.txtOperation.setText(activity.getString(R.string.pause));
				drawable = activity.getResources().getDrawable(R.drawable.transmission_menu_pause);
				break;
			case JDFile.PAUSE_STATE:
				holder.txtOperation.setText(activity.getString(R.string.start));
				drawable = activity.getResources().getDrawable(R.drawable.transmission_menu_normal);
				break;
			case JDFile.DEFAULT_STATE:
				holder.txtOperation.setText(activity.getString(R.string.priority));
				if (TextUtils.isEmpty(item.getUploadFilePath()))
					drawable = activity.getResources().getDrawable(R.drawable.down);
				else
					drawable = activity.getResources().getDrawable(R.drawable.up);
				break;
			case JDFile.ERROR_STATE:
				holder.txtOperation.setText(activity.getString(R.string.retry));
				drawable = activity.getResources().getDrawable(R.drawable.transmission_menu_retry);
				break;
			default:
				break;
			}
			holder.operation_image.setImageDrawable(drawable);
			Drawable drawable_delete = activity.getResources().getDrawable(R.drawable.icon_delete_h);
			holder.delete_image.setImageDrawable(drawable_delete);

			lastClickPos = position;
		}
	}

	@Override
	public int getCount() {
		// A released list counts as empty.
		return null == fileList ? 0 : fileList.size();
	}

	public int getCurrentTransPosition() {
		// Maps the unset value -1 to 0, so the result is always a usable index.
		return (mCrurrentTransPosition == -1) ? 0 : mCrurrentTransPosition;
	}

	public List<JDFile> getData() {
		return fileList;
	}

	@Override
	public JDFile getItem(int position) {
		JDFile file = null;
		if (null != fileList && !fileList.isEmpty()) {
			position = (position >= fileList.size()) ? fileList.size() - 1 : position;
			file = fileList.get(position);
		}
		return file;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取文件file在fileList中的位置
	 * 
	 * @param file
	 * @return
	 */
	public synchronized int getPositionOfList(JDFile file) {
		return fileList.indexOf(file);
	}

	public List<JDFile> getSelectList() {
		return selectList;
	}

	/**
	 * Static service instance; the callers here check it for null before using it.
	 */
	public HttpTransmissionService getService() {
		return HttpTransmissionService.mInstance;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = getListView(position, convertView, parent);
		return convertView;
	}

	/**
	 * 隐藏操作菜单
	 */
	public boolean hideMenu() {
		if (menuLayout != null) {
			if (menuLayout.getVisibility() == View.VISIBLE) {
				menuLayout.setVisibility(View.GONE);
				return true;
			}
		}
		return false;
	}

	public boolean isEditView() {
		return isEditView;
	}

	@Override
	public void onCompleted(JDFile file) {
		synchronized (lock) {
			int position = getPositionOfList(file);
			if (-1 == position) {
				JLog.d(TAG, "onCompleted position = -1, file name = " + file.getFileName());
				mHandler.sendEmptyMessage(SYNC_DATA);
			}
			mHandler.obtainMessage(DELETE_POSITION_ITEM, file).sendToTarget();
		}
	}

	@Override
	public synchronized void onError(JDFile file, int error, String e) {
		int position = getPositionOfList(file);
		JLog.d(TAG, "onError() position=" + position);
		if (-1 == position) {
			JLog.d(TAG, "onError position=-1, file name = " + file.getFileName());
		}
		Message msg = new Message();
		msg.obj = file;
		msg.what = SYNC_DATA;
		mHandler.sendMessage(msg);
	}

	@Override
	public synchronized void onPause(JDFile file) {
		mHandler.sendEmptyMessage(CHECK_IS_PAUASEALL);
		int position = getPositionOfList(file);
		JLog.d(TAG, "onPause() position=" + position);
		if (-1 != position) {
			if (file.isPriorPause()) {
				fileList.get(position).setTransmissionState(JDFile.DEFAULT_STATE);
			} else {
				fileList.get(position).setTransmissionState(JDFile.PAUSE_STATE);
			}
			refreshData();
		}
	}

	@Override
	public synchronized void onProgress(JDFile file) {
		int position = getPositionOfList(file);
		if (-1 != position) {
			final ListViewHolder holder = mItemsMap.get(position);
			if (holder != null) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						updateItemState(file, holder);
					}
				});
			}
		}
	}

	@Override
	public void onStart(JDFile file) {
		synchronized (lock) {
			synchronized (this) {
				final int position = getPositionOfList(file);
				if (-1 != position) {
					mCrurrentTransPosition = position;
					final ListViewHolder holder = mItemsMap.get(position);
					if (holder != null && holder.progressLayout != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {

								updateItemState(file, holder);
							}
						});
					} else {
						JLog.d(TAG, "onStart() progressItem or progressLayout is null and return!");
					}
				}
			}
		}
	}

	@Override
	public void onStop(JDFile file) {

	}

	@Override
	public void onTaskUploadFinish(JDFile file) {
	}

	@Override
	public void onTaskChanged() {
		JLog.d(TAG, "onTaskChanged sync data");
		mHandler.sendEmptyMessage(SYNC_DATA);
	}

	@Override
	public void onTransmissionStatus(boolean transmissionStatus) {
	}

	/**
	 * After asking the service to pause, it marks transferring and waiting rows as paused in
	 * place. It sets each row's direction from its upload path and marks it unfinished. It does
	 * not redraw.
	 */
	public void pauseAllTransmissions() {
		if (getService() != null) {
			getService().pauseAllTransmissions();
		}
		if (!fileList.isEmpty()) {
			for (int i = 0; i < getCount(); ++i) {
				final JDFile item = getItem(i);
				// Error and already paused rows are left as they are.
				switch (item.getTransmissionState()) {
				case JDFile.TRANSING_STATE:
				case JDFile.DEFAULT_STATE:
					item.setTransmissionState(JDFile.PAUSE_STATE);
					if (TextUtils.isEmpty(item.getUploadFilePath())) {
						item.setOperateType(JDFile.TRANS_DOWNLOAD);
					} else {
						item.setOperateType(JDFile.TRANS_UPLOAD);
					}
					item.setIsFinished(JDFile.TRANS_UNCOMPLETE);

					break;
				}
			}
		}
	}

	/**
	 * Posts the redraw, so it can be called from any thread.
	 */
	public synchronized void refreshData() {
		JLog.d(TAG, "refreshData");
		mHandler.sendEmptyMessage(REFRESH_DATA);
	}

	/**
	 * Drops the rows, holders and activity reference; the selection and open menu are kept.
	 */
	public void releaseData() {
		if (fileList != null) {
			fileList.clear();
			fileList = null;
		}
		if (mItemsMap != null) {
			mItemsMap.clear();
		}
		if (activity != null) {
			activity = null;
		}
		suffix = null;
	}

	/**
	 * Hands the whole page list to the service, then posts a redraw.
	 */
	public void retryAllTransmissions() {
		if (getService() != null) {
			getService().retryAllTransmissions(fileList);
		}
		refreshData();
	}

	/**
	 * Replaces any earlier selection with every current row.
	 */
	public void selectAll() {
		if (null != selectList) {
			if (!selectList.isEmpty()) {
				selectList.clear();
			}
			selectList.addAll(fileList);
		}

	}

	/**
	 * Copies the given rows into the adapter's own list instead of keeping the caller's list,
	 * recreating it after releaseData.
	 */
	public void setData(List<JDFile> files) {
		if (fileList == null) {
			fileList = new ArrayList<JDFile>();
		}
		fileList.clear();
		fileList.addAll(files);
	}

	/**
	 * Leaving edit mode drops the selection.
	 */
	public void setEditView(boolean isEditView) {
		this.isEditView = isEditView;
		if (!isEditView) {
			cancleSelect();
		}
	}

	public void setSelectionListener(TransmissionCompleteAdapter.FileSelectionListener l) {
		this.selectionListener = l;
	}

	/**
	 * Opens a confirm dialog. On confirm, it sets the direction from the upload path, deletes the
	 * file from the table and the service, and posts the delete with the item, so the handler
	 * finds its current index.
	 */
	public void showDeleteDialog(final int position) {
		final JDFile item = getItem(position);
		final PromptDialog dialog = new PromptDialog(activity);
		dialog.title = activity.getResources().getString(R.string.is_delete);
		dialog.show();
		dialog.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (-1 != position) {
					if (TextUtils.isEmpty(item.getUploadFilePath())) {
						item.setOperateType(JDFile.TRANS_DOWNLOAD);
					} else {
						item.setOperateType(JDFile.TRANS_UPLOAD);
					}
					UploadTable.deleteFile(item);
					if (getService() != null) {
						getService().deleteTransmission(item);
					}
					mHandler.obtainMessage(DELETE_POSITION_ITEM, item).sendToTarget();
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Row button handler: pause when transferring, start when paused, retry when failed, and ask
	 * to prioritise when waiting; any open menu closes first.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideMenu();
			// In Wi-Fi-only mode off Wi-Fi the activity shows its alert, and no transfer action is
			// taken from the button.
			if (NetUtils.getOnlyWifi()) {
				((TransmissionManagerActivity) activity).toAlertDialog();
			} else {
				int position = getInt(v.getTag());
				JDFile item = null;
				if (null != fileList && !fileList.isEmpty() && position < fileList.size())
					item = fileList.get(position);
				if (null != item) {
					// A waiting directory has no button action.
					if (item.getType() == JDFile.COMMON_DIR && item.getTransmissionState() == JDFile.DEFAULT_STATE) {
						JLog.d(TAG, "current file is dir and return!");
					} else {
						// Saved for mDialogClick, which runs after the priority dialog is
						// answered.
						mOnClickPosition = position;
						JLog.d(TAG, "mOnClickListener pos = " + position);
						mClickFileName = item.getFileName();
						switch (item.getTransmissionState()) {
						case JDFile.TRANSING_STATE:
							if (getService() != null) {
								getService().pauseTransmission(item);
							}
							break;
						case JDFile.PAUSE_STATE:
							if (getService() != null) {
								getService().startTransmission(item);
							}
							break;
						case JDFile.ERROR_STATE:
							if (getService() != null) {
								getService().retryTransmission(item);
							}
							refreshData();
							break;
						case JDFile.DEFAULT_STATE:
							DialogUtils.showDialog(activity, activity.getString(R.string.trans_priority), mDialogClick);
							break;

						}
					}
				}
			}
		}
	};
	/**
	 * Prioritises the saved row only if it is still in range and holds the same file name. It does
	 * not check which dialog button invoked it.
	 */
	DialogInterface.OnClickListener mDialogClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			if (mOnClickPosition < getCount()) {
				JDFile mClickFile = fileList.get(mOnClickPosition);
				if (mClickFileName.equals(mClickFile.getFileName())) {
					if (getService() != null) {
						getService().priorTransmission(mClickFile);
					}
				}
			}
		}
	};

	/**
	 * Menu handler for the operation and delete items; the row comes from the tag set while
	 * binding.
	 */
	private View.OnClickListener onMenuClick = new View.OnClickListener() {

		@Override
		public void onClick(View menu) {
			hideMenu();
			final int position = getInt(menu.getTag());
			final JDFile item = getItem(position);
			if (item != null && getService() != null) {
				switch (menu.getId()) {
				case R.id.l_transmission_menu_operation:
					// Pausing a running transfer skips the Wi-Fi-only check; prioritising,
					// starting and retrying show the activity's alert when that mode is on.
					switch (item.getTransmissionState()) {
					case JDFile.TRANSING_STATE:
						if (getService() != null) {
							getService().pauseTransmission(item);
						}
						break;
					case JDFile.DEFAULT_STATE:
						if (NetUtils.getOnlyWifi()) {
							((TransmissionManagerActivity) activity).toAlertDialog();
						} else {
							final PromptDialog dialog = new PromptDialog(activity);
							dialog.title = activity.getResources().getString(R.string.trans_priority);
							dialog.show();
							dialog.setConfirmListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									getService().priorTransmission(item);
									dialog.dismiss();
								}
							});
						}
						break;
					case JDFile.PAUSE_STATE:
						if (NetUtils.getOnlyWifi()) {
							((TransmissionManagerActivity) activity).toAlertDialog();
						} else {
							if (getService() != null) {
								getService().startTransmission(item);
							}
						}
						break;
					case JDFile.ERROR_STATE:
						if (NetUtils.getOnlyWifi()) {
							((TransmissionManagerActivity) activity).toAlertDialog();
						} else {
							if (getService() != null) {
								getService().retryTransmission(item);
							}
						}
						break;
					}
					break;
				case R.id.l_transmission_menu_delete:
					showDeleteDialog(position);
					break;
				}
			}
		}
	};
}
