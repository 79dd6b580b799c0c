/*
 * Builds the rows and grid cells of a cloud-file browser from a shared list of JDFile objects, and
 * carries out the per-file actions that a row's pop-up menu offers: open or download, print, and
 * delete. setParams must run first. It hands in the context, the data list, the selection list,
 * the adapter and a position-to-menu-icon map, which the view builders and click handlers all
 * share. getListItemView binds a recycled or newly inflated row, marks files whose local copy is
 * complete, and wires the menu buttons to download_file, print_file and delete_file;
 * getGridItemView binds a simpler cell with no menu. Deleting goes through a confirm dialog and a
 * server request, and its callback removes the file from the cache and from the list on the UI
 * thread.
 */
package com.weltetia.cloud.jbox.adapter;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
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
import com.jd.smart.activity.JBoxFileDetailActivity;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.log.JdLog;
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

public class FileListView {

    private static final String TAG = "FileListView";
    /**
     * Used for inflating, toasts, dialogs and intents, and checked against JBoxFileDetailActivity
     * and SearchableActivity to decide which host to notify.
     */
    Context mContext;
    /**
     * In edit mode, list rows show a check box and hide the menu arrow, and grid cells show a
     * selection overlay.
     */
    private boolean isEditView;
    /**
     * Files currently selected in edit mode; it is never null after setParams.
     */
    private ArrayList<JDFile> selectList;
    /**
     * Maps each bound list position to its menu arrow view, so opening one menu can reset every
     * arrow's look.
     */
    Map<Integer, ImageView> map;
    /**
     * The menu panel most recently toggled by a row click.
     */
    LinearLayout lastFileMenu;
    /**
     * Redrawn after each menu toggle and each delete; when it is a JDFileListAdapter it also
     * receives deleteFiles and its state listener is called.
     */
    BaseAdapter adapter;
    /**
     * The data list shown; positions index into it, and a successful delete removes the entry from
     * it.
     */
    ArrayList<JDFile> list;

    /**
     * Image suffixes without a leading dot, matched ignoring case by isImage and setFileIcon.
     */
    private final String[] suffixs = { "jpg", "jpeg", "bmp", "png", "gif" };

	/**
	 * Package name that isHavePrintWork looks for among installed apps before a print intent is
	 * sent.
	 */
	private static final String PRINT_WORK_PACKAGE_NAME = "com.lenovo.cloudPrint";
	
    /**
     * Binds one list row at position, reusing the holder cached in convertView's tag or inflating
     * file_store_item and caching a new one. Listeners are attached again on each bind and capture
     * this row's file, so a recycled view's buttons act on its current file. listView is only used
     * later, to find this file's row again by its tag.
     */
    public View getListItemView(final int position, View convertView, ViewGroup parent, final ListView listView) {
        ListViewHolder holder = null;
        // A convertView whose tag is not a ListViewHolder, such as one tagged with a
        // GridViewHolder, is not reused; a fresh row is inflated instead.
        if (convertView != null && convertView.getTag() instanceof ListViewHolder) {
            holder = (ListViewHolder) convertView.getTag();
        } else {
        	JLog.d(TAG, "getListItemView convertView is null  position =  "+position);

        	convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.file_store_item, null);
            holder = new ListViewHolder();
            holder.isDownIcon = (ImageView) convertView.findViewById(R.id.file_list_item_image_isdown);
            holder.menuPop = (LinearLayout) convertView.findViewById(R.id.file_control_menu);
            holder.icon = (ImageView) convertView.findViewById(R.id.file_list_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.file_list_item_name);
            holder.createTime = (TextView) convertView.findViewById(R.id.file_list_item_create_time);
            holder.size = (TextView) convertView.findViewById(R.id.file_list_item_size);
            holder.fileContent = (LinearLayout) convertView.findViewById(R.id.file_list_item_file_content);
            holder.box = (CheckBox) convertView.findViewById(R.id.file_list_item_check_box);
            holder.menu = (ImageView) convertView.findViewById(R.id.file_list_item_menu);
            holder.click_area = (LinearLayout) convertView.findViewById(R.id.click_area);
            ImageView rightImage = (ImageView) holder.menuPop.findViewById(R.id.menu_right_image);
            // Keeps the layout's original right-menu drawable in the image's tag, so a row
            // recycled from a cloud ebook or music entry can get its normal icon back in the
            // non-cloud branch below.
            rightImage.setTag(rightImage.getDrawable());
            convertView.setTag(holder);
        }
        // Reset before binding because a recycled row may still show the previous file's check or
        // an open panel. It also means that every rebind caused by notifyDataSetChanged closes the
        // panel.
        holder.box.setChecked(false);
        holder.menuPop.setVisibility(View.GONE);

        // The entry for this position is overwritten on each bind, so it points at whichever arrow
        // view currently shows that position.
        map.put(position, holder.menu);
        final JDFile file = list.get(position);
        // The file id as tag lets the delayed runnable in the click handler find, with
        // findViewWithTag, whichever row shows this file after the list rebinds.
        holder.menuPop.setTag(file.getFileId());
        // The box's checked state comes only from selectList. setClickable(false) keeps the box
        // from handling taps itself, so taps reach the row.
        if (isEditView) {
            if (selectList.contains(file)) {
                holder.box.setChecked(true);
            } else {
                holder.box.setChecked(false);
            }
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

        int viewType = file.getType();
        final LinearLayout menuPop = holder.menuPop;
        final ImageView menu = holder.menu;
        // The extension keeps its dot, e.g. "Report.PDF" gives ".PDF", which isSupportPrint
        // matches ignoring case, so the print entry shows; a name with no dot gives null and hides
        // it.
        String extension = getFileExtension(file.getFileName());
        if(extension != null){
          if (isSupportPrint(extension)) {
            menuPop.findViewById(R.id.menu_middle_rl).setVisibility(View.VISIBLE);
          }else {
             menuPop.findViewById(R.id.menu_middle_rl).setVisibility(View.GONE);
          }
        } else{
          menuPop.findViewById(R.id.menu_middle_rl).setVisibility(View.GONE);
        }
        
        // Types 1 to 4 get a directory icon, or the cloud album icon when the id is that album,
        // and hide the date and size block. Every other type, including 0, shows date and size,
        // except the two cloud ids, which hide them.
        switch (viewType) {
        case 1:
        case 2:
        case 3:
        case 4:
            if (isEditView) {
                holder.menu.setVisibility(View.INVISIBLE);
            } else {
                holder.menu.setVisibility(View.VISIBLE);
            }
            holder.fileContent.setVisibility(View.GONE);
            if (HttpTransmissionService.checkIsCloudAlbum(file.getFileId())) {
                holder.icon.setImageResource(R.drawable.cloud_photo);
            } else {
                holder.icon.setImageResource(file.getDirIcon());
            }
            break;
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
                // Mode 0 selects the list-sized icons.
                setFileIcon(holder.icon, file, 0);
                holder.fileContent.setVisibility(View.VISIBLE);
                holder.createTime.setText(file.getCreateTime());
                // Size is set only for a known length. A null or -1 length clears the text, so a
                // recycled view does not show another file's size.
                if (file.getFileLength() != null && file.getFileLength() != -1) {
                    holder.size.setText(file.getFileSize());
                } else {
                    holder.size.setText("");
                }
            }
            // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not shift
            // when edit mode changes.
            if (isEditView) {
                holder.menu.setVisibility(View.INVISIBLE);
            } else {
                holder.menu.setVisibility(View.VISIBLE);
            }
            break;
        }
        // Only type 0 is compared with its local copy. It counts as downloaded when the save file
        // exists and its byte length equals getFileLength; a local 1024 bytes for a 2048-byte file
        // keeps the download icon. The result is stored with setHasdown and read below for the
        // left label.
        if (viewType == 0) {
            File localfile = file.getSaveFile();
            if (localfile.exists() && localfile.length() == file.getFileLength()) {
                holder.isDownIcon.setVisibility(View.VISIBLE);
                menuPop.findViewById(R.id.menu_left_image).setBackgroundResource(R.drawable.ico_clock_h);
                file.setHasdown(true);
            } else {
                holder.isDownIcon.setVisibility(View.GONE);
                menuPop.findViewById(R.id.menu_left_image).setBackgroundResource(R.drawable.ico_download_h);
                file.setHasdown(false);
            }
        } else {
            menuPop.findViewById(R.id.menu_left_image).setBackgroundResource(R.drawable.ico_download_h);
            holder.isDownIcon.setVisibility(View.GONE);
            file.setHasdown(false);
        }
        // The two cloud ids have no left action, and their right action becomes close-sync. Other
        // rows restore the delete icon saved in the tag, because this view may earlier have shown
        // a cloud entry.
        RelativeLayout rl_menu_left = (RelativeLayout) menuPop.findViewById(R.id.menu_left_rl);
        if (file.getFileId() == JDFile.CLOUD_EBOOK_ID || file.getFileId() == JDFile.CLOUD_EMUSIC_ID) {
            rl_menu_left.setVisibility(View.GONE);
            ((ImageView) menuPop.findViewById(R.id.menu_right_image)).setImageResource(R.drawable.close_sync_selector);
            ((TextView) menuPop.findViewById(R.id.menu_right_text)).setText("关闭同步");
        } else {
            rl_menu_left.setVisibility(View.VISIBLE);
            ImageView rightImage = (ImageView) menuPop.findViewById(R.id.menu_right_image);
            rightImage.setImageDrawable((Drawable) rightImage.getTag());
            ((TextView) menuPop.findViewById(R.id.menu_right_text)).setText("删除");
        }
        if (file.getHasdown()) {
            ((TextView) menuPop.findViewById(R.id.menu_left_text)).setText("打开");
        } else {
            ((TextView) menuPop.findViewById(R.id.menu_left_text)).setText("下载");
        }
        
        // Closes the panel and resets the arrow before starting the delete confirmation.
        menuPop.findViewById(R.id.menu_right_rl).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuPop.setVisibility(View.GONE);
                menu.setBackgroundResource(R.drawable.ico_drop_g_h);
                delete_file(file);
            }
        });

        // download_file also opens files that are already present locally, so this one button
        // covers both labels.
        menuPop.findViewById(R.id.menu_left_rl).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuPop.setVisibility(View.GONE);
                menu.setBackgroundResource(R.drawable.ico_drop_g_h);
                download_file(file);
            }
        });

        // Only a complete local copy, tested the same way as the downloaded badge, is sent to
        // print; otherwise a toast explains. The panel closes in both cases.
        menuPop.findViewById(R.id.menu_middle_rl).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File localfile = file.getSaveFile();
                    JdLog.logDebug("localfile", localfile.getAbsolutePath());
				    if (localfile.exists() && localfile.length() == file.getFileLength()) {
                        Uri fileUri = getUri(localfile.getAbsolutePath());
                        print_file(fileUri);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.unprint_prompt), Toast.LENGTH_SHORT).show();
                    }
                    menuPop.setVisibility(View.GONE);
                    menu.setBackgroundResource(R.drawable.ico_drop_g_h);
                }
            }
        );

        holder.click_area.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // When opening, every recorded arrow is reset first, then this row's arrow gets
                // the open look, so at most this arrow looks open.
                if (menuPop.getVisibility() == View.GONE) {
                    menuPop.setVisibility(View.VISIBLE);

                    for (int i = 0; i < map.size(); i++) {
                        map.get(i).setBackgroundResource(R.drawable.ico_drop_g_h);
                    }
                    adapter.notifyDataSetChanged();
                    menu.setBackgroundResource(R.drawable.ico_drop_g_w);
                } else {
                    menuPop.setVisibility(View.GONE);
                    menu.setBackgroundResource(R.drawable.ico_drop_g_h);
                }
                // notifyDataSetChanged rebinds rows, and binding hides every panel, so the wanted
                // visibility is saved here and applied again after the rebind.
                final int visibility = menuPop.getVisibility();
                lastFileMenu = menuPop;
                adapter.notifyDataSetChanged();
                // The row's screen position is taken now, while v still shows this file.
                final int[] location = new int[2];
                v.getLocationOnScreen(location);

                Handler mHandler = new Handler();
                // After 100 ms the rebind has run. The row that now shows this file is found by
                // its tag, gets the saved visibility, and the host activity scrolls. When the
                // lookup returns null, for example because the row left the screen, nothing
                // happens.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        LinearLayout lay = (LinearLayout) listView.findViewWithTag(file.getFileId());
                        if (lay != null) {
                            lay.setVisibility(visibility);
                            //如果菜单可见，则首次显示要考虑距离屏幕底部高度;如果隐藏，也要考虑软件View高度变了
                            int bottom = DisplayUtils.getDisplayHeight() - location[1] - DPIUtil.dip2px(120);
                            int wholeHeight = DPIUtil.getHeight() - DPIUtil.dip2px(250);

                            // The host receives bottom, the position, wholeHeight and whether the
                            // panel is now open. Any other context type gets no scroll.
                            if (mContext instanceof JBoxFileDetailActivity) {
                                ((JBoxFileDetailActivity) mContext).restoreScrollPosition(bottom, position, wholeHeight, lay
                                        .getVisibility() == View.VISIBLE);
                            }
                            if(mContext instanceof SearchableActivity){
                            	((SearchableActivity) mContext).scrollToShowMenu(bottom, position, wholeHeight, lay
                                        .getVisibility() == View.VISIBLE);
                            }
                        }
                    }
                }, 100);
            }
        });
        // Colour and bold are set both ways so a recycled row does not keep another file's
        // highlight.
        if (file.isHighLight()) {
            holder.name.setTextColor(Color.RED);
            holder.name.getPaint().setFakeBoldText(true);
        } else {
            holder.name.setTextColor(Color.BLACK);
            holder.name.getPaint().setFakeBoldText(false);
        }
        holder.name.setText(file.getFileName());
        return convertView;
    }
    
    /**
     * Returns the text from the last dot to the end, dot included, so "a.tar.gz" gives ".gz" and
     * "name." gives "." A name without a dot returns null.
     */
    private String getFileExtension(String fileName){
      String extension = null;
      if (fileName.contains(".")) {
        int start = fileName.lastIndexOf(".");
        if (start != -1) {
          extension = fileName.substring(start, fileName.length());
        }
      }
      return extension;
    }

    /**
     * Checks run in order: storage, then network, then the Wi-Fi-only setting. The first failure
     * shows a toast and aborts. With the Wi-Fi-only flag set, the download is refused here while
     * the phone is not on Wi-Fi.
     */
    final void download_file(JDFile file) {
        if (!FileUtils.hasSDCard()) {
        	JDBaseActivity.showToast(mContext.getString(R.string.no_sdcard));
            return ;
        }
        if(!NetUtils.checkNetWork()){
        	JDBaseActivity.showToast("网络未连接，请检查网络");
        	return;
        }
        boolean only_wifi = NetUtils.getOnlyWifi();
        if(only_wifi){
        	Toast.makeText(mContext, "当前使用非WiFi网络传输", Toast.LENGTH_SHORT).show();
        	return;
        }
        // Images open in the photo viewer with the whole list, whether or not a local copy exists.
        if (isImage(file)) {
            Intent intent = new Intent();
            intent.putExtra("type", -1);
            intent.putExtra("openfile", file);
            intent.putExtra("filelist", list);
            intent.setClass(mContext, DisplayPhotoActivity.class);
            mContext.startActivity(intent);
        } else if (file.getType() == JDFile.COMMON_FILE) {
            File localfile = file.getSaveFile();
            if (localfile.exists() && localfile.length() == file.getFileLength()) {
                Intent intent = new Intent();
                intent.setDataAndType(Uri.fromFile(localfile), FileType.getMimeType(file.getFileName()));
                intent.setAction(android.content.Intent.ACTION_VIEW);
                mContext.startActivity(Intent.createChooser(intent, null));
            } else {
                ArrayList<JDFile> fileList = new ArrayList<JDFile>();
                fileList.add(file);
                HttpTransmissionService.setTransmissionList(fileList);
                // The queue is set in both cases, but the transfer screen opens only while some
                // activity is current.
                if (JDApplication.getInstance().currentActivity != null) {
                	JDBaseActivity.toTransManagerActivity(true);
                }
            }
        } else {
            // Every other type asks for confirmation before its whole contents are queued.
            showDownloadAlert(file);
        }
    }
    
    /**
     * Compares the text after the last dot with suffixs, ignoring case. With no dot, lastIndexOf
     * gives -1 and the whole name is compared, so "png" counts as an image and "photo.jpeg.txt"
     * does not.
     */
    public boolean isImage(JDFile file) {
        String fileName = file.getFileName();
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
        boolean isImage = false;
        for (String str : suffixs) {
            if (str.equalsIgnoreCase(suffix)) {
                isImage = true;
                break;
            }
        }
        return isImage;
    }

    /**
     * Binds one grid cell the way getListItemView binds a row, but with no menu, check box, date
     * or size.
     */
    public View getGridItemView(int position, View convertView, ViewGroup parent) {
        	JLog.d(TAG, "getGridItemView convertView  position =  "+position);

        GridViewHolder holder = null;
        if (convertView != null && convertView.getTag() instanceof GridViewHolder) {
        	JLog.d(TAG, "getGridItemView convertView.getTag()= "+convertView.getTag());

            holder = (GridViewHolder) convertView.getTag();
        } else {
        	JLog.d(TAG, "getGridItemView convertView is null position =  "+position);
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.file_store_item_gridview, null);
            holder = new GridViewHolder();
            holder.coverView = (RelativeLayout) convertView.findViewById(R.id.file_cover_item_image);
            holder.isDownIcon = (ImageView) convertView.findViewById(R.id.file_list_item_grid_image_isdown);
            holder.icon = (ImageView) convertView.findViewById(R.id.file_list_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.file_list_item_name);
            holder.fileContent = (LinearLayout) convertView.findViewById(R.id.file_list_item_file_content);
            convertView.setTag(holder);
        }
        JDFile file = list.get(position);
        // Cover and background are set in every branch, so a recycled cell does not keep another
        // file's selection look.
        if (isEditView) {
            if (selectList.contains(file)) {
                holder.coverView.setVisibility(View.VISIBLE);
                holder.fileContent.setBackgroundResource(R.drawable.item_select);
            } else {
                holder.coverView.setVisibility(View.GONE);
                holder.fileContent.setBackgroundResource(R.drawable.empty);
            }
        } else {
            holder.coverView.setVisibility(View.GONE);
            holder.fileContent.setBackgroundResource(R.drawable.empty);

        }
        int viewType = file.getType();
        switch (viewType) {
        case 1:
        case 2:
        case 3:
        case 4:
            if (HttpTransmissionService.checkIsCloudAlbum(file.getFileId())) {
                holder.icon.setImageResource(R.drawable.cloud_photo_for_grid);
            } else {
                holder.icon.setImageResource(file.getDirIcon());
            }
            break;
        default:
            if (file.getFileId() == JDFile.CLOUD_EBOOK_ID) {
                holder.icon.setImageResource(R.drawable.cloud_ebook_for_grid);
            } else if (file.getFileId() == JDFile.CLOUD_EMUSIC_ID) {
                holder.icon.setImageResource(R.drawable.cloud_music_for_grid);
            } else {
                // Mode 1 selects the grid-sized icons.
                setFileIcon(holder.icon, file, 1);
            }
            break;
        }
        // Uses the same completeness test as the list row, but only drives the badge; hasdown is
        // left untouched here.
        if (viewType == 0) {
            File localfile = file.getSaveFile();
            if (localfile.exists() && localfile.length() == file.getFileLength()) {
                holder.isDownIcon.setVisibility(View.VISIBLE);
            } else {
                holder.isDownIcon.setVisibility(View.GONE);
            }
        } else {
            holder.isDownIcon.setVisibility(View.GONE);
        }

        if (file.isHighLight()) {
            holder.name.setTextColor(Color.RED);
            holder.name.getPaint().setFakeBoldText(true);
        } else {
            holder.name.setTextColor(Color.BLACK);
            holder.name.getPaint().setFakeBoldText(false);
        }
        holder.name.setText(file.getFileName());
        return convertView;
    }

    /**
     * Builds the request body: clientName plus a deleteList holding one entry with the file's id,
     * parent id, name and type. A JSON error is only printed when JLog.E is set, and the dialog
     * still shows with whatever part was built.
     */
    public void delete_file(JDFile file) {
        JSONObject json = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            JSONObject delete = new JSONObject();
            delete.put("fileId", file.getFileId());
            delete.put("parentId", file.getParentId());
            delete.put("fileName", file.getFileName());
            delete.put("type", file.getType());
            array.put(delete);

            json.put("clientName", "android");
            json.put("deleteList", array);
        } catch (Exception e) {
        	if(JLog.E)
            e.printStackTrace();
        }
        showDeleteAlert(file, json);
    }

    final Uri getUri(String path) {
        // A name's '#', '?' or '%' is escaped, so the print app gets this file's path.
        return Uri.fromFile(new File(path));
    }

    /**
     * Reads every installed package and looks for the print app by exact package name.
     */
    private boolean isHavePrintWork() {
        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> pakageInfos = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        for (PackageInfo p : pakageInfos) {
            pName.add(p.packageName);
        }
        if (pName.contains(PRINT_WORK_PACKAGE_NAME)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when some activity can handle the intent. print_file uses this to tell apart an
     * installed print app that cannot take the action from one that can.
     */
    private boolean isResolveActivity(Intent intent) {
        PackageManager packageManager = mContext.getPackageManager();
        ComponentName componentName = intent.resolveActivity(packageManager);
        return componentName != null;
    }

    /**
     * Expects an extension with its leading dot, as getFileExtension returns. It accepts 14
     * document and image types ignoring case, so ".jpg" passes and "jpg" does not.
     */
    private boolean isSupportPrint(String fileType) {
        if (fileType.equalsIgnoreCase(".docx") || fileType.equalsIgnoreCase(".gif") || fileType.equalsIgnoreCase(".jpeg") || fileType.equalsIgnoreCase(".jpg") || fileType.equalsIgnoreCase(".jpe") || fileType.equalsIgnoreCase(".ppt") || fileType.equalsIgnoreCase(".doc") || fileType.equalsIgnoreCase(".pdf") || fileType.equalsIgnoreCase(".png") || fileType.equalsIgnoreCase(".pptx") || fileType.equalsIgnoreCase(".xlsx") || fileType.equalsIgnoreCase(".txt") || fileType.equalsIgnoreCase(".xls") || fileType.equalsIgnoreCase(".bmp")) {
          return true;
        }else {
          return false;
        }
    }

    /**
     * Sends the file Uri with the print action, the default category and a flag extra. If the app
     * is missing, the install prompt (mode 1) shows. If it is installed but nothing resolves the
     * intent, the update prompt (mode 0) shows. Otherwise the activity starts.
     */
    final void print_file(Uri uri) {
        Intent intent = new Intent();
        intent.setAction("com.lenovo.cloudPrint.print_file");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(uri);
        intent.putExtra("FromThreeRequest", true);
        if (isHavePrintWork()) {
            if (isResolveActivity(intent)) {
                mContext.startActivity(intent);
            } else {
                showPrintAlert(0);
            }
        } else {
            showPrintAlert(1);
        }
    }
    
       
    /**
     * Chooses title and message by id and type. The two cloud ids get close-sync wording, other
     * non-COMMON_FILE types a message covering their contents, and plain files a short one. Every
     * real delete adds a line saying it cannot be undone.
     */
    private void showDeleteAlert(final JDFile file, final JSONObject json) {
    	String title = "删除确认";
    	String message = "";
    	if(file.getFileId() == JDFile.CLOUD_EBOOK_ID){
    		title = "关闭同步确认";
    		message = "是否关闭同步<示例电子书>？可以在设置中重新开启。";
    	}else if(file.getFileId() == JDFile.CLOUD_EMUSIC_ID){
    		title = "关闭同步确认";
    		message = "是否关闭同步<示例音乐>？可以在设置中重新开启。";
    	}else{
    		if (file.getType() != JDFile.COMMON_FILE) {
    			message = "是否删除" + file.getFileName() + "及其目录下的所有文件？";
    		} else {
    			message = "是否删除" + file.getFileName() + "？";
    		}
    		message += "\n删除后不可恢复。";
    	}
        
        final PromptDialog dialog = new PromptDialog(mContext);
        dialog.title = title;
        dialog.message = message;
        dialog.show();
        // On a cloud id inside JBoxFileDetailActivity, confirm only changes that user setting. Any
        // other case posts the delete JSON with refreshViewToken and shows loading, which the
        // callback hides. The dialog closes as soon as the request is sent, not when it ends.
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(file.getFileId() == JDFile.CLOUD_EBOOK_ID && mContext instanceof JBoxFileDetailActivity){
            		((JBoxFileDetailActivity)mContext).setUserSettingStatus(JDFile.CLOUD_EBOOK_ID);
            	}else if(file.getFileId() == JDFile.CLOUD_EMUSIC_ID && mContext instanceof JBoxFileDetailActivity){
            		((JBoxFileDetailActivity)mContext).setUserSettingStatus(JDFile.CLOUD_EMUSIC_ID);
            	}else{
	                CommonHttpUtils.post("https://api.example" + CommonConstant.URI_FILE_DELETE, json, new HttpCallBackListenerImpl() {
	                    @Override
	                    public void onEnd(JSONObjectProxy resObjJSOnObjectProxy) {
	                        // This runs in the HTTP callback, and the cache is changed before the
	                        // UI refresh is posted. The list's removal, notifyDataSetChanged and the
	                        // dialog dismissal go through sendUITask.
	                        CacheInstance.deleteFile(file.getParentId(), file);
	                        // Only a JDFileListAdapter is told through deleteFiles; other
	                        // BaseAdapters get only the refresh below.
	                        if(adapter != null && adapter instanceof JDFileListAdapter){
		                     ((JDFileListAdapter)adapter).deleteFiles(1);
	                        }
	                        JDBaseActivity.postToUiHandler(new Runnable() {
	                            @Override
	                            public void run() {
	                                list.remove(file);
	                                adapter.notifyDataSetChanged();
	                                // adapterStateListener is optional; it hears of success only
	                                // after the list has shrunk and been redrawn.
	                                if (adapter instanceof JDFileListAdapter && ((JDFileListAdapter) adapter).adapterStateListener != null) {
	                                    ((JDFileListAdapter) adapter).adapterStateListener.onSuccess();
	                                }
	                                JDBaseActivity.hideLoading(mContext);
	                            }
	                        });
	                    }
	                }, JDBaseActivity.refreshViewToken);
	                JDBaseActivity.showLoading(mContext);
            	}
                dialog.dismiss();
            }
        });
    }

    /**
     * On confirm, the whole entry is queued alone for transfer and the transfer screen opens.
     * Cancel does nothing beyond the dialog's own handling.
     */
    private void showDownloadAlert(final JDFile file) {
        final PromptDialog dialog = new PromptDialog(mContext);
        String message = "是否下载" + file.getFileName() + "中的全部文件？";
        dialog.title = "温馨提示";
        dialog.message = message;
        dialog.show();
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<JDFile> files = new ArrayList<JDFile>();
                files.add(file);
                HttpTransmissionService.setTransmissionList(files);
                JDBaseActivity.toTransManagerActivity(true);
                dialog.dismiss();
            }
        });
    }

    /**
     * Mode 0 shows the update panel and any other value shows the install panel. Confirm closes
     * the dialog and opens the download link through ACTION_VIEW from the current activity with
     * request code 1; cancel only closes it.
     */
    private void showPrintAlert(int modefy) {
        final Dialog alertDialog = new Dialog(mContext,R.style.commonDialog);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.alters_dialog, null);
    	LinearLayout uninstall_alters = (LinearLayout) view.findViewById(R.id.uninstall_alters);
        LinearLayout update_alters = (LinearLayout) view.findViewById(R.id.update_alter);
        if (modefy == 0) {
          uninstall_alters.setVisibility(View.GONE);
          update_alters.setVisibility(View.VISIBLE);
        }else {
          uninstall_alters.setVisibility(View.VISIBLE);
          update_alters.setVisibility(View.GONE);
        }
        Button cancel = (Button) view.findViewById(R.id.newfile_cancel);
        Button confirm = (Button) view.findViewById(R.id.newfile_confirm);
        confirm.setOnClickListener(
            new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    Uri uri = Uri.parse("http://susapi.lenovomm.com/adpserver/DLBIDFS?ds=22677_30214570&rt=POL");
                    JDBaseActivity.startActivityForResultNoExceptionStatic(JDApplication.getInstance().currentActivity, new Intent(Intent.ACTION_VIEW, uri), 1);
                }
            }
        );
        cancel.setOnClickListener(
            new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            }
        );
        // The inflated view fills the dialog window in both directions.
        alertDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        alertDialog.show();
    }


    /**
     * gridNot 0 selects list drawables and any other value selects grid ones. Image names first
     * get a placeholder, so the view does not keep a previous file's picture, then use a cached
     * thumbnail under "file_<id>" if present and not recycled. Otherwise ImageUtil gets the disk
     * cache path, the key and the preview URL.
     */
    public void setFileIcon(ImageView iv, JDFile file, int gridNot) {
  	  JLog.d(TAG, "setFileIcon()");
        boolean isFromServer = false;
        String fileName = file.getFileName();
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
        for (String str : suffixs) {
            if (str.equalsIgnoreCase(suffix)) {
                isFromServer = true;
                break;
            }
        }
        JLog.d(TAG, "setFileIcon() isFromServer = "+isFromServer+" mode = "+gridNot);

		if (isFromServer == true) {
    		
            if (gridNot == 0) {// list
                iv.setImageResource(R.drawable.common_file);// 没有图片的默认图片
            } else {// 网格
                iv.setImageResource(R.drawable.common_file_for_grid);
            }
            final String fileId = "file_" + file.getFileId();
            Bitmap	bitmap = ThumbnailsCache.getInstance().get(fileId);
            if (bitmap != null && !bitmap.isRecycled()) {
            	JLog.d(TAG, "get from cache");
                iv.setImageBitmap(bitmap);
                return;
            }
            String filePath = FileUtils.getImageCachePath(fileId);
            String u = "https://api.example/s2c/imagePreview.html?fileId=" + file.getFileId();
            // The weak reference lets the ImageView be collected if its row goes away before the
            // load finishes.
            WeakReference<ImageView> w =new WeakReference<ImageView>(iv);
            ImageUtil.setBitmapForView(filePath, w, fileId, u);
        }else{
            if (gridNot == 0) {// list
            	
                iv.setImageResource(file.getIcon());
            } else {// 网格
                iv.setImageResource(file.getIconForGrid());
            }
        }
    }
    
    /**
     * Must be called before the item builders, which read every field it sets. mlist is the data
     * shown, and the list parameter is the selection; a null selection becomes an empty list so
     * contains checks work. The map, lists and adapter are stored by reference and shared with the
     * caller.
     */
    public void setParams(Context ctx, ArrayList<JDFile> mlist,
            boolean isEdit, ArrayList<JDFile> list, LinearLayout lay, BaseAdapter gridAdapter, Map<Integer, ImageView> maps){
        mContext = ctx;
        isEditView = isEdit;
        if(list != null){
            selectList = list;
        }else{
            selectList = new ArrayList<JDFile>();
        }
        map = maps;
        lastFileMenu = lay;
        adapter = gridAdapter;
        this.list = mlist;
    }
    
    /**
     * Views of one inflated list row, found once and kept as the row's tag so rebinding skips
     * findViewById.
     */
    static class ListViewHolder {

        TextView name;

        ImageView isDownIcon;

        ImageView icon;

        TextView createTime;

        TextView size;

        CheckBox box;

        LinearLayout fileContent;

        LinearLayout menuPop;

        ImageView menu;

        LinearLayout click_area;
    }

    /**
     * The grid counterpart; coverView is the overlay shown on selected cells in edit mode.
     */
    static class GridViewHolder {

        ImageView isDownIcon;

        ImageView icon;

        TextView name;

        RelativeLayout coverView;

        LinearLayout fileContent;
    }
}
