/*
 * Builds and binds the rows of a cloud-file browser and carries out the actions those rows offer:
 * open or download, print, and delete or turn off sync. getListItemView binds list rows and
 * getGridItemView binds grid cells. A caller first passes context, fragment, file list, edit flag,
 * selection, adapter and a position-to-menu-icon map to setParams, and both binders read these
 * shared objects on every bind. Each list row has a collapsible menu whose buttons call
 * download_file, print_file and delete_file. Those methods open prompts, start other activities,
 * or post a delete request and shrink the list once the server answers. A local copy counts as
 * downloaded only when it exists and its length equals the file's recorded length.
 */
package com.weltetia.cloud.jbox.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.log.JdLog;
import com.jd.smart.fragment.TabJBoxFragment;
import com.weltetia.cloud.jbox.activity.DisplayPhotoActivity;
import com.weltetia.cloud.jbox.activity.SearchableActivity;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.domain.CacheInstance;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;
import com.weltetia.cloud.jbox.imagecache.ThumbnailsCache;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.DPIUtil;
import com.weltetia.cloud.jbox.utils.DisplayUtils;
import com.weltetia.cloud.jbox.utils.FileType;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.ImageUtil;
import com.weltetia.cloud.jbox.utils.NetUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 列表视图生成逻辑
 */
public class JDFileListView {

	/**
	 * Maps each position to its menu expand icon and is filled by getListItemView; the row click
	 * handler walks it to reset every row's icon before marking the tapped one.
	 */
	Map<Integer, ImageView> map;

	// 适配器
	BaseAdapter adapter;

	// view父布局
	private ViewGroup viewGroup;

	// listView的convertView,用于刷新视图的时候用
	private View conView;

	/**
	 * Package name that must appear among installed packages before print_file will start
	 * printing; an activity must also resolve the print action.
	 */
	private final static String PRINT_WORK_PACKAGE_NAME = "com.lenovo.cloudPrint";

	private static final String TAG = "FileListView";

	/**
	 * Extensions, compared without case, that make a name count as an image in isImage and trigger
	 * thumbnail loading in setFileIcon.
	 */
	private final String[] suffixs = { "jpg", "jpeg", "bmp", "png", "gif" };

	/**
	 * Set on every tap of a row's click area, whether that tap opened the menu or closed it.
	 */
	LinearLayout lastFileMenu;// 最近被点中的文件菜单
	Context mContext;
	Fragment fragment;
	/**
	 * In edit mode the binders show selection state (cover view in grids, checkbox in lists) and
	 * make the list row's menu icon invisible.
	 */
	private boolean isEditView;
	/**
	 * Never null after setParams; it is matched with contains, so JDFile equality decides whether
	 * a row shows as selected.
	 */
	private ArrayList<JDFile> selectList;
	/**
	 * Rows shown, indexed by adapter position; kept by reference and shrunk in place after a
	 * successful delete.
	 */
	ArrayList<JDFile> list;

	// 下载文件
	final void download_file(final JDFile file) {
		// The checks run in order (storage, network, Wi-Fi-only setting), and each failure shows a
		// message and ends the call before any preview or transfer starts.
		if(!FileUtils.hasSDCard()){
			JDBaseActivity.showToast(mContext.getString(R.string.no_sdcard));
			return;
		}

		if (!NetUtils.checkNetWork()){
			JDBaseActivity.showToast("网络未连接，请检查网络");
			return;
		}

		// When the Wi-Fi-only setting is on and the phone is not on Wi-Fi, every download path
		// stops here.
		if(NetUtils.getOnlyWifi()) {
			Toast.makeText(mContext, "当前使用非WiFi网络传输", Toast.LENGTH_SHORT).show();
			return;
		}


		// The image test looks only at the name and runs before the type test, so any name ending
		// in an image extension goes to the photo viewer; the whole list is passed along with the
		// chosen file.
		if (isImage(file)) {
			// 进入图片预览
			Intent openPhoto = new Intent();
			openPhoto.putExtra("type", -1);
			openPhoto.putExtra("openfile", file);
			openPhoto.putExtra("filelist", list);
			openPhoto.setClass(mContext, DisplayPhotoActivity.class);
			mContext.startActivity(openPhoto);
		} else if (file.getType().intValue() == 0) {

			// 默认图片以外文件预览
			File cacheDir = file.getSaveFile();
			// The saved file must exist and match the recorded length: 2048 bytes on disk against
			// a recorded 2048 opens it, while a partial 1024-byte copy goes to the transfer queue
			// instead.
			if (cacheDir.exists()
					&& cacheDir.length() == file.getFileLength().longValue()) {// open file
				Intent openFile = new Intent();
				openFile.setDataAndType(Uri.fromFile(cacheDir),
						FileType.getMimeType(file.getFileName()));
				openFile.setAction(Intent.ACTION_VIEW);
				// A chooser is used, with the MIME type derived from the file name, so the user
				// picks the app that views the file.
				mContext.startActivity(Intent.createChooser(openFile, null));
			} else { // 跳到传输管理下载该文件
				// The transfer list is replaced with a one-entry list holding this file; the
				// transfer manager then opens only when a current activity is set.
				ArrayList<JDFile> temp = new ArrayList<JDFile>();
				temp.add(file);
				HttpTransmissionService.setTransmissionList(temp);
				JDApplication.getInstance();
				if (JDApplication.currentActivity != null)
					JDBaseActivity.toTransManagerActivity(true);
			}

		} else if (file.getType().intValue() != 0) { // 弹出对话框，提示确认下载文件夹中文件，点击开始，跳到传输管理。
			// Any non-zero type is treated as a folder and needs confirmation before all its
			// contents are queued.
			showDownloadAlert(file);
		}
	}

	/*
	 * 获取文件后缀名
	 */
	private String getFileExtension(String fileName) {

		// Returns the extension with its dot, for example "Report.PDF" gives ".PDF", or null when
		// the name has no dot; callers must handle null.
		String suffix = null;

		if (fileName.contains(".")) {
			int dotIndex = fileName.lastIndexOf(".");
			if (dotIndex != -1) {
				suffix = fileName.substring(dotIndex,
						fileName.length());
			}
		}

		return suffix;
	}

	// 构建Uri对象,帮助手机打印提供文档的Uri
	final Uri getUri(String fileName) {
		// Wraps a path as a file-scheme Uri, which print_file passes to the print app as the
		// intent's data.
		return Uri.fromFile(new File(fileName));
	}

	// 手机是否安装了指定的打印插件
	private boolean isHavePrintWork() {
		// Collects every installed package name and returns true only on an exact match with the
		// plugin name.
		final PackageManager packageManager = mContext.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		for (int i = 0; i < pinfo.size(); ++i) {
			String pn = pinfo.get(i).packageName;
			pName.add(pn);
		}
		return pName.contains(PRINT_WORK_PACKAGE_NAME);
	}

	// 使用指定的intent是否可以打开
	private boolean isResolveActivity(Intent intent) {
		// True when some installed activity can handle the intent, so startActivity has a target.
		if (intent.resolveActivity(mContext.getPackageManager()) != null)
			return true;
		else
			return false;
	}

	// 文件类型是否支持调用打印插件打印
	private boolean isSupportPrint(String suffix) {
		// Expects the dotted form from getFileExtension and compares without case: ".JPG" matches,
		// while a bare "jpg" with no dot never does.
		return suffix.equalsIgnoreCase(".docx")
				|| suffix.equalsIgnoreCase(".gif")
				|| suffix.equalsIgnoreCase(".jpeg")
				|| suffix.equalsIgnoreCase(".jpg")
				|| suffix.equalsIgnoreCase(".jpe")
				|| suffix.equalsIgnoreCase(".ppt")
				|| suffix.equalsIgnoreCase(".doc")
				|| suffix.equalsIgnoreCase(".pdf")
				|| suffix.equalsIgnoreCase(".png")
				|| suffix.equalsIgnoreCase(".pptx")
				|| suffix.equalsIgnoreCase(".xlsx")
				|| suffix.equalsIgnoreCase(".txt")
				|| suffix.equalsIgnoreCase(".xls")
				|| suffix.equalsIgnoreCase(".bmp");
	}

	// 打印文件
	final void print_file(Uri contentUri) {
		// Builds an implicit intent for the plugin's print action, with the document Uri as data
		// and an extra flag set to true.
		Intent print_Intent = new Intent();
		print_Intent.setAction("com.lenovo.cloudPrint.print_file");
		print_Intent.addCategory("android.intent.category.DEFAULT");
		print_Intent.setData(contentUri);// 为打印应用提供文档的Uri
		print_Intent.putExtra("FromThreeRequest", true);
		// If the plugin is installed but nothing resolves the action, prompt variant 0 is shown;
		// if the plugin is absent, variant 1 is shown.
		if (isHavePrintWork()) {
			if (isResolveActivity(print_Intent))
				mContext.startActivity(print_Intent);
			else
				showPrintAlert(0);
		} else {
			showPrintAlert(1);
		}
	}

	// 删除文件提示框
	private void showDeleteAlert(final JDFile file, final JSONObject jsonObject) {

		// The two built-in sync entries get a turn-off-sync prompt; every other item gets a delete
		// prompt whose wording says whether a folder's contents go too.
		String title;
		String message;

		if (file.getFileId() == JDFile.CLOUD_EBOOK_ID) {
			title = "关闭同步确认";
			message = "是否关闭同步<示例电子书>？可以在设置中重新开启。";
		} else if (file.getFileId() == JDFile.CLOUD_EMUSIC_ID) {
			title = "关闭同步确认";
			message = "是否关闭同步<示例音乐>？可以在设置中重新开启。";
		} else {
			title = "删除确认";
			if (file.getType().intValue() == 0) {
				message = "是否删除" + file.getFileName() + "？";
			} else {
				message = "是否删除" + file.getFileName() + "及其目录下的所有文件？";
			}
			message += "\n删除后不可恢复。";
		}

		// The confirm listener is attached after show(); the dialog dismisses itself only after
		// the confirm handler has done its work.
		final PromptDialog dialog = new PromptDialog(mContext);
		dialog.title = title;
		dialog.message = message;
		dialog.show();
		dialog.setConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// For the sync entries nothing is sent to the server; the fragment records the
				// setting, and only when it is a TabJBoxFragment.
				if (file.getFileId() == JDFile.CLOUD_EBOOK_ID) {
					if (fragment instanceof TabJBoxFragment)
						((TabJBoxFragment)fragment).setUserSetting(JDFile.CLOUD_EBOOK_ID);
				} else if (file.getFileId() == JDFile.CLOUD_EMUSIC_ID) {
					if (fragment instanceof TabJBoxFragment)
						((TabJBoxFragment)fragment).setUserSetting(JDFile.CLOUD_EMUSIC_ID);
				} else {
					// 删除网络文件逻辑
					CommonHttpUtils.post("https://gateway.example" + CommonConstant.URI_FILE_DELETE,
							jsonObject, new HttpCallBackListenerImpl() {
								@Override
								public void onEnd(JSONObjectProxy resultProxy) {
									// When the server answers, the cache entry under the parent is
									// removed first, then the adapter's deleteFiles(1) runs, then
									// the visible list is updated.
									CacheInstance.deleteFile(file.getParentId(), file);
									if(adapter != null && adapter instanceof JDFileListAdapter) {
										((JDFileListAdapter) adapter).deleteFiles(1);
									}

									// Removing from list, notifying the adapter and hiding the
									// loading view are posted together to the UI handler, so the
									// list never changes without the adapter being told.
									JDBaseActivity.postToUiHandler(new Runnable() {

										@Override
										public void run() {
											list.remove(file);
											adapter.notifyDataSetChanged();
											JDBaseActivity
													.hideLoading(mContext);
										}
									});
								}
							}, JDBaseActivity.refreshViewToken);
					// The loading view is shown right after the request is issued; onEnd hides it
					// again.
					JDBaseActivity.showLoading(mContext);
				}

				// The dialog closes at once in every branch; the network result arrives later
				// through the callback.
				dialog.dismiss();
			}
		});
	}

	// 下载文件夹的提示框
	private void showDownloadAlert(final JDFile file) {

		// Confirming replaces the transfer list with this single folder entry and opens the
		// transfer manager.
		final PromptDialog dialog = new PromptDialog(mContext);
		dialog.title = "温馨提示";
		dialog.message = "是否下载" + file.getFileName() + "中的全部文件？";
		dialog.show();

		dialog.setConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<JDFile> temp = new ArrayList<JDFile>();
				temp.add(file);
				HttpTransmissionService.setTransmissionList(temp);
				JDBaseActivity.toTransManagerActivity(true);
				dialog.dismiss();
			}
		});
	}

	// 提示安装打印插件dialog
	private void showPrintAlert(int type){
		// Builds a custom dialog from alters_dialog; type 0 shows only the update section, and any
		// other value shows only the uninstall section.
		final Dialog dialog = new Dialog(mContext,R.style.commonDialog);
		LayoutInflater inflate = LayoutInflater.from(mContext);
		View view = inflate.inflate(R.layout.alters_dialog, null);
		LinearLayout uninstallAlters = (LinearLayout) view.findViewById(R.id.uninstall_alters);
		LinearLayout updateAlters = (LinearLayout) view.findViewById(R.id.update_alter);

		if(type == 0){
			uninstallAlters.setVisibility(View.GONE);
			updateAlters.setVisibility(View.VISIBLE);
		}else{
			uninstallAlters.setVisibility(View.VISIBLE);
			updateAlters.setVisibility(View.GONE);
		}

		Button cancel = (Button) view.findViewById(R.id.newfile_cancel);//提示框取消

		Button confirm = (Button) view.findViewById(R.id.newfile_confirm);//提示框确定
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Both variants send the user to the same web page, opened by a view intent on the
				// current activity with request code 1.
				Uri web_uri = Uri.parse("http://susapi.lenovomm.com/adpserver/DLBIDFS?ds=22677_30214570&rt=POL");
				JDBaseActivity.startActivityForResultNoExceptionStatic(JDApplication.currentActivity, new Intent(Intent.ACTION_VIEW,web_uri), 1);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The width is the display width less 200 pixels and the height wraps the content; a
		// 1080-pixel-wide display gives an 880-pixel dialog.
		dialog.addContentView(view, new ViewGroup.LayoutParams(DisplayUtils
				.getDisplayWidth() - 200, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
	};

	// 删除文件
	public void delete_file(final JDFile file) {

		// The request body holds clientName plus a one-element deleteList with the file's id,
		// parent id, name and type. If building it throws, the partly filled object still goes to
		// the prompt.
		JSONObject deleteDatas = new JSONObject();
		try {
			JSONArray ja = new JSONArray();

			JSONObject json = new JSONObject();
			json.put("fileId", file.getFileId());
			json.put("parentId", file.getParentId());
			json.put("fileName", file.getFileName());
			json.put("type", file.getType());

			ja.put(json);

			deleteDatas.put("clientName", "android");
			deleteDatas.put("deleteList", ja);

		} catch (Exception e) {
			if(JLog.E)e.printStackTrace();
		}

		showDeleteAlert(file, deleteDatas);
	}

	/**
	 * Holds the child views of a grid cell in the cell's tag, so recycled cells skip the
	 * findViewById lookups.
	 */
	static class GridViewHolder {
		RelativeLayout coverView;
		ImageView isDownIcon;
		ImageView icon;
		TextView name;
		LinearLayout fileContent;
	}

	/**
	 * 获取GridView的convertView
	 */
	public View getGridItemView(final int position, View convertView,
								ViewGroup parent) {

		JLog.d(TAG, "getGridItemView convertView  position =  " + position);
		GridViewHolder holder;
		// A recycled view is reused only when its tag is a GridViewHolder; any other view is
		// replaced by a freshly inflated cell.
		if (convertView != null
				&& (convertView.getTag() instanceof GridViewHolder)) {
			JLog.d(TAG, "getGridItemView convertView.getTag()= "
					+ convertView.getTag());
			holder = (GridViewHolder) convertView.getTag();
		} else {
			JLog.d(TAG, "getGridItemView convertView is null position =  "
					+ position);

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.file_store_item_gridview,
					null);

			holder = new GridViewHolder();
			holder.coverView = (RelativeLayout) convertView
					.findViewById(R.id.file_cover_item_image);// 编辑模式下顶层的View（文件当前状态：有选中或未选中）
			holder.isDownIcon = (ImageView) convertView
					.findViewById(R.id.file_list_item_grid_image_isdown);// 是否已下载图标
			holder.icon = (ImageView) convertView
					.findViewById(R.id.file_list_item_image);// 文件或文件夹图标
			holder.name = (TextView) convertView
					.findViewById(R.id.file_list_item_name);// 文件或文件夹名字
			holder.fileContent = (LinearLayout) convertView
					.findViewById(R.id.file_list_item_file_content);// 选择按钮和菜单按钮整体底层View
			convertView.setTag(holder);
		}

		// 要显示的文件项对象
		JDFile file = list.get(position);

		// 编辑模式
		if (isEditView) {
			// 选中项单击触发选中状态
			if (selectList.contains(file)) {
				// Both branches set the cover and the background, because a recycled cell may
				// still show a previous item's selection.
				holder.coverView.setVisibility(View.VISIBLE);// 被选中
				holder.fileContent
						.setBackgroundResource(R.drawable.item_select);
			} else {
				holder.coverView.setVisibility(View.GONE);// 未选中
				holder.fileContent.setBackgroundResource(R.drawable.empty);
			}

		} else { // 隐藏文件顶层View,隐藏checkBox等

			holder.coverView.setVisibility(View.GONE);
			holder.fileContent.setBackgroundResource(R.drawable.empty);
		}

		// 加载文件或文件夹图标,完善文件项部件信息
        int type = file.getType();
		// The default branch covers type 0 and any type outside 1–4. The two sync entries get
		// fixed artwork, and other items go through setFileIcon in grid mode 1.
		switch (type) {

			default:
				if(file.getFileId() == JDFile.CLOUD_EBOOK_ID) {
					holder.icon.setImageResource(R.drawable.cloud_ebook_for_grid);
				} else if(file.getFileId() == JDFile.CLOUD_EMUSIC_ID) {
					holder.icon.setImageResource(R.drawable.cloud_music_for_grid);
				} else {
					setFileIcon(holder.icon, file, 1);
				}

				break;
			// Types 1 to 4 get folder artwork: the cloud album icon, special icons for two folders
			// matched by exact name, or else the folder's own icon.
			case 1:
			case 2:
			case 3:
			case 4:
				if (HttpTransmissionService.checkIsCloudAlbum(file.getFileId())) {
					holder.icon.setImageResource(R.drawable.cloud_photo_for_grid);
				} else if (file.getFileName().equals("那刻智能镜")) {
					holder.icon.setImageResource(R.drawable.ico_folder_nk_128);
				} else if (file.getFileName().equals("壹柱智能钢琴")) {
					holder.icon.setImageResource(R.drawable.ico_folder_theon128);
				} else {
					holder.icon.setImageResource(file.getDirIcon());
				}
		}

		// Only type 0 can show the downloaded badge, under the same exists-and-equal-length rule
		// used by download_file.
		if (type == 0) {

			File file1 = file.getSaveFile();

			if (file1.exists()
					&& file1.length() == file.getFileLength().longValue()) { // 显示已下载图标

				holder.isDownIcon.setVisibility(View.VISIBLE);
			} else {
				holder.isDownIcon.setVisibility(View.GONE);
			}

		} else {
			holder.isDownIcon.setVisibility(View.GONE);
		}

		// Colour and fake bold are set in both directions, because paint settings stay on recycled
		// views.
		if (file.isHighLight()) {
			holder.name.setTextColor(Color.RED);
			TextPaint paint = holder.name.getPaint();
			paint.setFakeBoldText(true);
		} else {
			holder.name.setTextColor(Color.BLACK);
			TextPaint paint = holder.name.getPaint();
			paint.setFakeBoldText(false);
		}

		holder.name.setText(file.getFileName());
		return convertView;
	}

	/**
	 * Holds the child views of a list row, including the collapsible action menu and the tap area
	 * that toggles it.
	 */
	static class ListViewHolder {
		LinearLayout click_area;//菜单点击区域
		LinearLayout menuPop;//菜单项LinearLayout布局
		ImageView menu;//菜单项展开图标
		ImageView icon;
		CheckBox box;
		TextView name;
		TextView createTime;
		TextView size;
		LinearLayout fileContent;
		ImageView isDownIcon;
	}

	/**
	 * 获取ListView的Item的view
	 */
	public View getListItemView(final int position, View conView,
								ViewGroup viewGroup, final ListView listView) {
		// The latest row view and parent are kept so that refreshView can rebind every position
		// through them.
		this.conView = conView;
		this.viewGroup = viewGroup;
		ListViewHolder holder ;
		// Same recycling rule as the grid: only a view tagged with a ListViewHolder is reused.
		if (conView != null && (conView.getTag() instanceof ListViewHolder)) {
			holder = (ListViewHolder) conView.getTag();
		} else {

			JLog.d(TAG, "getListItemView convertView is null  position =  "
					+ position);
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			conView = inflater.inflate(R.layout.file_store_item, null);
			holder = new ListViewHolder();
			holder.isDownIcon = (ImageView) conView
					.findViewById(R.id.file_list_item_image_isdown);// 是否已下载图标
			holder.menuPop = (LinearLayout) conView
					.findViewById(R.id.file_control_menu);// 文件菜单项
			holder.icon = (ImageView) conView
					.findViewById(R.id.file_list_item_image);
			holder.name = (TextView) conView
					.findViewById(R.id.file_list_item_name);
			holder.createTime = (TextView) conView
					.findViewById(R.id.file_list_item_create_time);

			holder.size = (TextView) conView
					.findViewById(R.id.file_list_item_size);

			holder.fileContent = (LinearLayout) conView
					.findViewById(R.id.file_list_item_file_content);

			holder.box = (CheckBox) conView
					.findViewById(R.id.file_list_item_check_box);

			holder.menu = (ImageView) conView
					.findViewById(R.id.file_list_item_menu);
			holder.click_area = (LinearLayout) conView
					.findViewById(R.id.click_area);

			conView.setTag(holder);
		}

		// 设置checkBox按钮非选中状态,隐藏文件菜单
		holder.box.setChecked(false);
		// Every bind collapses the menu, so the delayed task in the click handler must reapply the
		// chosen visibility after notifyDataSetChanged.
		holder.menuPop.setVisibility(View.GONE);
		// Records this row's expand icon by position, overwriting any earlier entry for that
		// position.
		map.put(position, holder.menu);
		final JDFile file = list.get(position);

		// Tags the menu with the file id so the delayed task can find it again by tag, wherever
		// the recycled view ended up.
		holder.menuPop.setTag(file.getFileId());

		if (isEditView) {

			if (selectList.contains(file))
				holder.box.setChecked(true);
			else
				holder.box.setChecked(false);

			// The checkbox only mirrors selectList and is made non-clickable, so a tap on it
			// cannot change its state apart from the list.
			holder.box.setClickable(false);

			if (View.GONE == holder.box.getVisibility()) {
				holder.box.setVisibility(View.VISIBLE);
			}

		} else {

			if (View.GONE != holder.box.getVisibility()) {
				holder.box.setVisibility(View.GONE);
			}

			if (holder.menu.getVisibility() != View.VISIBLE) {
				holder.menu.setVisibility(View.VISIBLE);
			}

		}

        int type = file.getType();

		final LinearLayout menuPop = holder.menuPop;
		final ImageView menu = holder.menu;

		// 判断文件是否支持打印
		String currentSuffix = getFileExtension(file.getFileName());
		// The print button shows only for an extension that isSupportPrint accepts; a name without
		// a dot hides it.
		if (currentSuffix != null) {
			if (isSupportPrint(currentSuffix)) {
				menuPop.findViewById(R.id.menu_middle_rl).setVisibility(
						View.VISIBLE);// 显示打印按钮
			} else {
				menuPop.findViewById(R.id.menu_middle_rl).setVisibility(
						View.GONE);// 隐藏打印按钮
			}
		} else {
			menuPop.findViewById(R.id.menu_middle_rl).setVisibility(View.GONE);// 隐藏打印按钮
		}

		// 加载文件或文件夹图标,完善文件项部件信息
		switch (type) {
			// The default branch covers type 0 and any type outside 1–4. Sync entries hide date
			// and size; other items show both and restore the info block that a folder bind may
			// have hidden.
			default:
				if (file.getFileId() == JDFile.CLOUD_EBOOK_ID) {
					holder.icon.setImageResource(R.drawable.cloud_ebook);
					holder.createTime.setVisibility(View.GONE);
					holder.size.setVisibility(View.GONE);

				} else if (file.getFileId() == JDFile.CLOUD_EMUSIC_ID) {
					holder.icon.setImageResource(R.drawable.cloud_music);
					holder.createTime.setVisibility(View.GONE);
					holder.size.setVisibility(View.GONE);
				} else {
					holder.createTime.setVisibility(View.VISIBLE);
					holder.size.setVisibility(View.VISIBLE);

					setFileIcon(holder.icon, file, 0);
					holder.fileContent.setVisibility(View.VISIBLE);
					holder.createTime.setText(file.getCreateTime());
					// A length of -1 or null means the size is unknown. The size text is then
					// cleared, so a recycled row does not show another file's size.
					if(file.getFileLength() != null && file.getFileLength().longValue() != -1){// 文件大小可能为空
						holder.size.setText(file.getFileSize());
					} else {
						holder.size.setText("");
					}
				}

				// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
				// shift in edit mode.
				if (isEditView) {
					holder.menu.setVisibility(View.INVISIBLE);
				} else {
					holder.menu.setVisibility(View.VISIBLE);
				}
				break;

			case 1:
			case 2:
			case 3:
			case 4:
				if (isEditView) {
					holder.menu.setVisibility(View.INVISIBLE);
				} else {
					holder.menu.setVisibility(View.VISIBLE);
				}
				// Folders hide the date and size block.
				holder.fileContent.setVisibility(View.GONE);
				if (HttpTransmissionService.checkIsCloudAlbum(file.getFileId())) {
					holder.icon.setImageResource(R.drawable.cloud_photo);
				} else if (file.getFileName().equals("那刻智能镜")) {
					holder.icon.setImageResource(R.drawable.ico_folder_nk_80);
				} else if (file.getFileName().equals("壹柱智能钢琴")) {
					holder.icon.setImageResource(R.drawable.ico_folder_theon80);
				} else {
					holder.icon.setImageResource(file.getDirIcon());
				}

				break;
		}

		// 显示已下载图标
		if (type == 0) {
			File file1 = file.getSaveFile();
			if (file1.exists()
					&& file1.length() == file.getFileLength().longValue()) { // 显示已下载图标

				holder.isDownIcon.setVisibility(View.VISIBLE);

				menuPop.findViewById(R.id.menu_left_image)
						.setBackgroundResource(R.drawable.ico_clock_h);// 设置下载或打开按钮背景

                file.setHasdown(true);
			} else {

				menuPop.findViewById(R.id.menu_left_image)
						.setBackgroundResource(R.drawable.ico_download_h);// 设置下载或打开按钮背景
                holder.isDownIcon.setVisibility(View.GONE);
				file.setHasdown(false);
			}
		} else {

			menuPop.findViewById(R.id.menu_left_image).setBackgroundResource(
					R.drawable.ico_download_h);// 设置下载或打开按钮背景

			holder.isDownIcon.setVisibility(View.GONE);

			file.setHasdown(false);
		}

		RelativeLayout left_rl = ((RelativeLayout) menuPop
				.findViewById(R.id.menu_left_rl));


		// For sync entries the left button is hidden and the right button becomes close-sync; it
		// still calls delete_file, which branches on the id.
		if (file.getFileId() == JDFile.CLOUD_EBOOK_ID
				|| file.getFileId() == JDFile.CLOUD_EMUSIC_ID) {

			left_rl.setVisibility(View.GONE);

			((ImageView) menuPop.findViewById(R.id.menu_right_image))
					.setBackgroundResource(R.drawable.close_sync_selector);// 设置关闭同步按钮背景
			((TextView) menuPop.findViewById(R.id.menu_right_text)).setText("关闭同步");
		} else {
			left_rl.setVisibility(View.VISIBLE);
			((TextView) menuPop.findViewById(R.id.menu_right_text)).setText("删除");
		}

		if (file.getHasdown()) {
			((TextView) menuPop.findViewById(R.id.menu_left_text)).setText("打开");
		} else {
			((TextView) menuPop.findViewById(R.id.menu_left_text)).setText("下载");
		}

		// 添加文件项菜单监听
		menuPop.findViewById(R.id.menu_right_rl).setOnClickListener(
				new OnClickListener() {

					// Listeners are set again on every bind and capture this row's file, so a
					// recycled view never acts on the file it showed before.
					@Override
					public void onClick(View v) {
						menuPop.setVisibility(View.GONE);// 隐藏菜单按钮
						menu.setBackgroundResource(R.drawable.ico_drop_g_h);// 设置展开缩进按钮图标
						delete_file(file);

					}
				});

		// 添加文件项菜单监听
		menuPop.findViewById(R.id.menu_left_rl).setOnClickListener(
				new OnClickListener() {

					// Collapses the menu and resets the expand icon before handing off to
					// download_file.
					@Override
					public void onClick(View v) {
						menuPop.setVisibility(View.GONE);// 隐藏菜单按钮
						menu.setBackgroundResource(R.drawable.ico_drop_g_h);// 设置展开缩进按钮图标
						download_file(file);

					}
				});

		// 添加打印按钮监听
		menuPop.findViewById(R.id.menu_middle_rl).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Printing needs a complete local copy (it exists and has the recorded
						// length); otherwise the unprint_prompt toast shows. The menu collapses in
						// both cases.
						File cacheDir = file.getSaveFile();
						JdLog.logDebug("localfile",cacheDir.getAbsolutePath());
						if (cacheDir.exists()
								&& cacheDir.length() == file.getFileLength()
										.longValue()) {// 文件已下载

							Uri contentUri = getUri(cacheDir.getAbsolutePath());

							print_file(contentUri);

						} else {

							Toast.makeText(mContext,
									mContext.getString(R.string.unprint_prompt), Toast.LENGTH_SHORT)
									.show();
						}

						menuPop.setVisibility(View.GONE);// 隐藏菜单按钮
						menu.setBackgroundResource(R.drawable.ico_drop_g_h);// 设置展开缩进按钮图标
					}
				});

		// 添加文件项菜单监听
		holder.click_area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 先判断menuPop处于什么状态

				if (menuPop.getVisibility() == View.GONE) {
					// Opening one menu resets every recorded expand icon and rebinds the list,
					// which collapses the other rows' menus; closing only changes this row.
					menuPop.setVisibility(View.VISIBLE);
					for (int i = 0; i < map.size(); i ++) {
						ImageView menu = map.get(i);
						menu.setBackgroundResource(R.drawable.ico_drop_g_h);
					}

					adapter.notifyDataSetChanged();
					menu.setBackgroundResource(R.drawable.ico_drop_g_w);
				} else {
					menuPop.setVisibility(View.GONE);
					menu.setBackgroundResource(R.drawable.ico_drop_g_h);
				}
				// The visibility is captured now because the rebind requested next sets every menu
				// to GONE.
				final int visibility = menuPop.getVisibility();
				lastFileMenu = menuPop;
				adapter.notifyDataSetChanged();
				final int[] clickLocation = new int[2];
				v.getLocationOnScreen(clickLocation);
				// After 100 ms, once the rebind has run, the menu is found by its file-id tag and
				// given the captured visibility, and the host fragment or search screen is asked
				// to scroll.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						LinearLayout menuView = (LinearLayout) listView.findViewWithTag(file.getFileId());
						if (menuView != null) {
							menuView.setVisibility(visibility);
							//界面显示区域高度 - 被点击表项Y坐标 - 菜单高度
							int listViewHeightCanUse = DisplayUtils.getDisplayHeight() - clickLocation[1] - DPIUtil.dip2px(120);
							//整个菜单的高度
							int menuHeight = DPIUtil.getHeight() - DPIUtil.dip2px(250);
							// The space below the tap is display height minus tap Y minus 120 dp;
							// for example 1920 − 1500 − 360 (120 dp at density 3) gives 60 pixels.
							// Both hosts get the same figures plus whether the menu is shown.
							if(fragment != null && fragment instanceof TabJBoxFragment){
								((TabJBoxFragment)fragment).scrollToSelection(listViewHeightCanUse, position,menuHeight, menuView.getVisibility() == View.VISIBLE);
							}
                            if (mContext instanceof SearchableActivity) {
                                ((SearchableActivity)mContext).scrollToShowMenu(listViewHeightCanUse, position,menuHeight, menuView.getVisibility() == View.VISIBLE);
                            }
						}
					}
				}, 100);
			}
		});

		// Reset in both directions for the same recycling reason as in the grid cell.
		if (file.isHighLight()) {
			holder.name.setTextColor(Color.RED);
			TextPaint paint = holder.name.getPaint();
			paint.setFakeBoldText(true);
		} else {
			holder.name.setTextColor(Color.BLACK);
			TextPaint paint = holder.name.getPaint();
			paint.setFakeBoldText(false);
		}

		holder.name.setText(file.getFileName());
		return conView;
	}

	// 判断文件是否是图片
	public boolean isImage(JDFile file) {
		// The text after the last dot is checked against suffixs; a name with no dot is compared
		// whole, so a file named just "gif" counts as an image.
		boolean isPic = false;
		String picName = file.getFileName();
		String suffix = picName.substring(picName.lastIndexOf(".") + 1);
		for (String formName : suffixs) {
			if (formName.equalsIgnoreCase(suffix)) {
				isPic = true;
				break;
			}
		}
		return isPic;
	}

	// 刷新列表视图
	public void refreshView() {
		// Rebinds each position using the last recorded row view and parent, then sets each
		// resulting view's expand icon to its collapsed image.
		for (int i = 0; i < adapter.getCount(); i ++) {
			View view = adapter.getView(i, conView, viewGroup);

			view.findViewById(R.id.file_list_item_menu)
					.setBackgroundResource(R.drawable.ico_drop_g_h);
		}
	}

	/**
	 * 设置文件图标
	 *
	 * @param icon 显示图标的ImageView
	 * @param file 文件
	 * @param mode 为0代表是列表布局，为1代表Gridview布局
	 */
	public void setFileIcon(ImageView icon, JDFile file, int mode) {

		JLog.d(TAG, "setFileIcon()");

		// isFromServer becomes true exactly when the name passes the same image-extension test as
		// isImage.
		boolean isFromServer = false;

		String name = file.getFileName();
		String suffix = name.substring(name.lastIndexOf(".") + 1);
		for (String formName : suffixs) {
			if (formName.equalsIgnoreCase(suffix)) {
				isFromServer = true;
				break;
			}
		}


		JLog.d(TAG, "setFileIcon() isFromServer = " + isFromServer + " mode = " + mode);


		// Image files first get a placeholder sized for the layout, then a thumbnail. A live
		// bitmap under "file_<id>" is used directly; otherwise ImageUtil loads one into the view
		// through a weak reference, so a pending load does not keep the view alive.
		if (isFromServer) {
			if (mode == 0) {
				icon.setImageResource(R.drawable.common_file);
			} else {
				icon.setImageResource(R.drawable.common_file_for_grid);
			}
			String key = "file_" + file.getFileId();
			Bitmap bitmap = ThumbnailsCache.getInstance()
					.get(key);
			// A recycled bitmap cannot be drawn, so it is treated like a cache miss.
			if (bitmap == null || bitmap.isRecycled()) {
				String path = FileUtils.getImageCachePath(key);
				String imgUrl = "https://gateway.example/s2c/imagePreview.html?fileId=" + file.getFileId();
				ImageUtil.setBitmapForView(path, new WeakReference<ImageView>(icon),
						key, imgUrl);
			} else {
				JLog.d(TAG, "get from cache");
				icon.setImageBitmap(bitmap);
			}
		} else {

			// Other files use the icon JDFile gives for the layout: getIcon for list mode 0,
			// getIconForGrid for any other mode.
			if (mode == 0) {
				icon.setImageResource(file.getIcon());
			} else {
				icon.setImageResource(file.getIconForGrid());
			}
		}
	}

	/**
	 * Must run before any bind or action; each argument is kept by reference, so the list,
	 * selection and map are shared with the caller.
	 */
	public void setParams(Context context, Fragment fragment, ArrayList<JDFile> list, boolean isEditView,
						  ArrayList<JDFile> selectList, LinearLayout lastFileMenu,
						  BaseAdapter adapter, Map<Integer, ImageView> map) {
		this.mContext = context;
		this.fragment = fragment;
		this.isEditView = isEditView;

		// A null selection becomes an empty list, so the contains checks in both binders need no
		// null test.
		if(selectList!=null)
			this.selectList = selectList;
		else
			this.selectList = new ArrayList<JDFile>();

		this.lastFileMenu = lastFileMenu;
		this.adapter = adapter;
		this.list = list;
        this.map = map;
	}


}
