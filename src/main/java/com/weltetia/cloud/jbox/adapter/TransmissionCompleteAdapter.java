/*
 * Supplies the rows of a list of finished transfers, each showing an icon, name, finish time and
 * size. In browse mode a row click toggles a menu to open or delete the row; in edit mode
 * checkboxes add items to selectList, which the bulk delete and select methods work on. setData
 * fills mFileList and keeps a copy in savedFileList. Opening a directory replaces the list with
 * that directory's entries on disk, and the next setData restores the copy instead of using its
 * argument. Deletes update the upload table and the task manager's completed tasks, then refresh
 * the list. Inside an opened directory, deletes also remove files from disk.
 */
package com.weltetia.cloud.jbox.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.weltetia.cloud.jbox.activity.TransmissionManagerActivity;
import com.weltetia.cloud.jbox.db.UploadTable;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.taskmanager.TransTaskManager;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.DPIUtil;
import com.weltetia.cloud.jbox.utils.DisplayUtils;
import com.weltetia.cloud.jbox.utils.FileType;
import com.weltetia.cloud.jbox.utils.SizeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 已完成传输中的文件夹的adapter
 */
public class TransmissionCompleteAdapter extends BaseAdapter implements Comparator<File> {
    private final static String TAG = "TransmissionCompleteAdapter";
    JDBaseActivity activity;
    TextView txtFilterTilte;

    /**
     * Used only to read the completed-transfer count for the title after a single-row delete.
     */
    TransTaskManager mTransManager;
    //文件列表
    ArrayList<JDFile> mFileList = new ArrayList<JDFile>();
    /**
     * Snapshot of the last list passed to setData while not inside a directory; it is what setData
     * restores after a directory has been browsed.
     */
    private ArrayList<JDFile> savedFileList = new ArrayList<JDFile>();
    //选中文件列表
    ArrayList<JDFile> selectList = new ArrayList<JDFile>();

    /**
     * Becomes true when a directory record with a non-zero file id is opened. It is cleared by
     * setData and by opening a file record with a non-zero id. It decides whether deletes work on
     * disk, whether id-0 rows hide their icon, and what setData loads.
     */
    boolean isEnterDir = false;

    /**
     * When true, rows show checkboxes instead of the icon and the menu, and row clicks are
     * disabled.
     */
    private boolean isEditView;
    private File currentFile;

    /**
     * The one row menu tracked as open; it is hidden when another row opens its menu or when
     * onCurrentViewClick opens an item.
     */
    private LinearLayout currentMenu;
    private LinearLayout lastFileMenu;
    private Handler mHandler = new Handler();
    /**
     * Position of the row whose menu was last toggled, or -1 before any. getView uses it to hide
     * menus left visible in recycled views bound to other positions.
     */
    private int lastFileMenuPosition = -1;

    /**
     * The title view is rewritten with the completed count after each single-row delete, so it
     * must not be null.
     */
    public TransmissionCompleteAdapter(JDBaseActivity activity2, TransTaskManager mTransManager, TextView txtFilterTilte) {
        activity = activity2;
        this.txtFilterTilte = txtFilterTilte;
        this.mTransManager = mTransManager;
    }

    /**
     * Called after each checkbox click has added or removed an item, so the host can refresh
     * counts or buttons.
     */
    public interface FileSelectionListener {
        void onSelected();
    }

    FileSelectionListener selectionListener;

    @Override
    public int getCount() {
        // A null list counts as empty; clearData and setData both leave a non-null list.
        return mFileList == null ? 0 : mFileList.size();
    }

    @Override
    public JDFile getItem(int position) {
        return mFileList == null ? null : mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        return getListItemView(position, convertView, parent);
    }

    /**
     * Reuses convertView only when its tag is a ListViewHolder, otherwise it inflates a new row.
     * It binds the edit or browse parts, then the icon, time, size and name that both modes share.
     */
    private View getListItemView(final int position, View convertView, ViewGroup parent) {
        final ListViewHolder listViewHolder;
        if (convertView == null || !(convertView.getTag() instanceof ListViewHolder)) {
            listViewHolder = new ListViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.transmission_complete_item, null);
            listViewHolder.icon = (ImageView) convertView.findViewById(R.id.file_list_item_image);
            listViewHolder.name = (TextView) convertView.findViewById(R.id.file_list_item_name);
            listViewHolder.createTime = (TextView) convertView.findViewById(R.id.file_list_item_create_time);
            listViewHolder.size = (TextView) convertView.findViewById(R.id.file_list_item_size);
            listViewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.file_item_right);
            listViewHolder.dropbox = (ImageView) convertView.findViewById(R.id.file_list_item_icon);
            listViewHolder.box = (CheckBox) convertView.findViewById(R.id.file_list_item_check_box);
            listViewHolder.itemMenu = (LinearLayout) convertView.findViewById(R.id.file_control_menu);
            convertView.setTag(listViewHolder);
        } else {
            listViewHolder = (ListViewHolder) convertView.getTag();
        }
        final JDFile item = getItem(position);
        if (isEditView) {
            listViewHolder.dropbox.setVisibility(View.GONE);
            listViewHolder.box.setVisibility(View.VISIBLE);
            // Checked state comes from selectList membership because a recycled checkbox would
            // keep the previous row's state.
            if (selectList.contains(item)) {
                listViewHolder.box.setChecked(true);
            } else {
                listViewHolder.box.setChecked(false);
            }
            // A recycled view may still show a menu opened for another position; only the menu at
            // lastFileMenuPosition stays visible.
            if (listViewHolder.itemMenu.getVisibility() == View.VISIBLE && position != lastFileMenuPosition) {
                listViewHolder.itemMenu.setVisibility(View.GONE);
            }
            listViewHolder.rl.setClickable(false);
            // The click fires after the box toggles, so isChecked is the new state: checked adds
            // the item, unchecked removes one occurrence of it.
            listViewHolder.box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    if (cb.isChecked()) {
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
            listViewHolder.rl.setClickable(true);
            listViewHolder.dropbox.setVisibility(View.VISIBLE);
            listViewHolder.box.setVisibility(View.GONE);
            // The menu's child views are looked up on every bind because the holder does not cache
            // them.
            TextView menuLabel = ((TextView) convertView.findViewById(R.id.menu_left_text));
            TextView menuDelete = ((TextView) convertView.findViewById(R.id.menu_right_text));
            menuLabel.setText(R.string.open);
            menuDelete.setText(R.string.delete);

            ImageView menuLeft = ((ImageView) convertView.findViewById(R.id.menu_left_image));
            ImageView memuRight = ((ImageView) convertView.findViewById(R.id.menu_right_image));
            menuLeft.setBackgroundResource(R.drawable.ico_clock_h);
            final RelativeLayout leftrl = ((RelativeLayout) convertView.findViewById(R.id.menu_left_rl));
            final RelativeLayout middlerl = ((RelativeLayout) convertView.findViewById(R.id.menu_middle_rl));
            middlerl.setVisibility(View.GONE);
            final RelativeLayout rightrl = ((RelativeLayout) convertView.findViewById(R.id.menu_right_rl));
            // Entries loaded from disk carry file id 0; inside a directory their icon is hidden
            // but keeps its space, since INVISIBLE still takes part in layout.
            if (0 == item.getFileId() && isEnterDir()) {
                listViewHolder.dropbox.setVisibility(View.INVISIBLE);
            } else {
                listViewHolder.dropbox.setVisibility(View.VISIBLE);
            }
            if (listViewHolder.itemMenu.getVisibility() == View.VISIBLE && position != lastFileMenuPosition) {
                listViewHolder.itemMenu.setVisibility(View.GONE);
            }
            final LinearLayout itemMenu = listViewHolder.itemMenu;
            leftrl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    JLog.v(TAG, "click open file");
                    itemMenu.setVisibility(View.GONE);
                    onMenuItemClick(item);

                }
            });
            // Delete asks for confirmation; all the work happens in the dialog's confirm listener.
            rightrl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    JLog.v(TAG, "click delete file");
                    itemMenu.setVisibility(View.GONE);
                    final PromptDialog dialog = new PromptDialog(activity);
                    dialog.title = activity.getResources().getString(R.string.confirm_delete);
                    dialog.show();
                    dialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Inside a directory the delete works only on disk. Its contents
                            // are deleted before the directory itself, because File.delete only
                            // removes empty directories.
                            if (isEnterDir) {
                                File exitFile = new File(item.getUrl());
                                if (exitFile.isDirectory()) {
                                    if (exitFile.exists()) {
                                        File[] files = exitFile.listFiles();
                                        int len = files.length;
                                        for (int i = 0; i < len; i++) {
                                            deleteRecursively(files[i]);
                                        }
                                        exitFile.delete();
                                    }
                                } else if (exitFile.exists()) {
                                    exitFile.delete();
                                }
                            } else {
                                // The operate type is set before the table delete: an empty upload
                                // path marks the item as a download, otherwise as an upload.
                                if (TextUtils.isEmpty(item.getUploadFilePath())) {
                                    item.setOperateType(JDFile.TRANS_DOWNLOAD);
                                } else {
                                    item.setOperateType(JDFile.TRANS_UPLOAD);
                                }
                                UploadTable.deleteFile(item);
                                // selectList is reused as a one-element list for
                                // removeCompleteTask and then cleared, so any edit selection is
                                // lost here.
                                if (selectList != null) {
                                    selectList.clear();
                                } else {
                                    selectList = new ArrayList<JDFile>();
                                }
                                selectList.add(item);
                                TransTaskManager.getInstance().removeCompleteTask(selectList);
                                selectList.clear();
                                ((TransmissionManagerActivity) activity).checkTransLayoutShow();
                            }
                            // Removal is guarded by the list's own monitor; the field must not be
                            // reassigned between the lock and the remove for this to hold.
                            synchronized (mFileList) {
                                mFileList.remove(item);
                            }
                            // The count is read from the task manager after the removal so the
                            // title reflects the delete.
                            int completeSize = mTransManager.getAllCompleteSize();
                            String title = activity.getString(R.string.transfer_finished, completeSize);
                            txtFilterTilte.setText(title);

                            notifyDataSetChanged();
                            dialog.dismiss();
                        }

                    });

                }
            });

            // A fresh listener captures this holder and position at each bind, so menu toggling
            // uses the current position of a recycled view.
            listViewHolder.rl.setOnClickListener(new mOnClickListener(listViewHolder, position));
        }

        // Files get an icon chosen from their name; directories use the item's own icon.
        if (item.getType() == JDFile.COMMON_FILE) {
            listViewHolder.icon.setImageResource(JDFile.getFileIcon(item.getFileName()));
        } else {
            listViewHolder.icon.setImageResource(item.getDirIcon());
        }

        listViewHolder.createTime.setText(item.getFinishedTime());
        listViewHolder.size.setText(SizeUtils.changByteSizeToString(item.getFileLength()));
        listViewHolder.name.setTextColor(Color.BLACK);
        listViewHolder.name.setText(item.getFileName());
        return convertView;
    }

    /**
     * Caches the views found at inflate time so a recycled row skips findViewById for them.
     */
    static class ListViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        ImageView menu;
        RelativeLayout rl;
        ImageView dropbox;
        CheckBox box;
        TextView createTime;
        LinearLayout itemMenu;
        LinearLayout fileContent;
        ImageView isDownIcon;
    }

    /**
     * Toggles one row's inline menu and keeps currentMenu and lastFileMenuPosition in step.
     */
    class mOnClickListener implements View.OnClickListener {

        private ListViewHolder listViewHolder = null;
        private int position;

        public mOnClickListener(ListViewHolder listViewHolder, int position) {
            this.listViewHolder = listViewHolder;
            this.position = position;
        }


        @Override
        public void onClick(View v) {
            // Opening hides any other open menu, shows this one, and asks the activity to scroll
            // it into view. Example: display height 1920, row top at 1500, and dip2px(120)
            // returning 360 gives freeListSize 60 pixels of room.
            if (listViewHolder.itemMenu.getVisibility() == View.GONE) {
                if (currentMenu != null) {
                    currentMenu.setVisibility(View.GONE);
                }
                currentMenu = listViewHolder.itemMenu;
                listViewHolder.itemMenu.setVisibility(View.VISIBLE);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int freeListSize = DisplayUtils.getDisplayHeight() - location[1] - DPIUtil.dip2px(120);
                int totolHeight = DPIUtil.getHeight() - DPIUtil.dip2px(210);
                if (activity instanceof TransmissionManagerActivity) {
                    ((TransmissionManagerActivity) activity).
                            scrollToShowMenu(freeListSize, position, totolHeight, listViewHolder.itemMenu.getVisibility() == View.VISIBLE, 0);
                }
            } else {
                // currentMenu is cleared only when it is this menu, so closing a stale menu does
                // not forget another open one.
                if (currentMenu != null && currentMenu == listViewHolder.itemMenu) {
                    currentMenu = null;
                }
                listViewHolder.itemMenu.setVisibility(View.GONE);
            }
            // Recorded for both open and close so getView knows which position may keep a visible
            // menu.
            lastFileMenu = listViewHolder.itemMenu;
            lastFileMenuPosition = position;
        }

    }


    /**
     * With an empty list this only shows a toast and leaves the table alone, but the task
     * manager's completed tasks are cleared in both cases.
     */
    public void deleteAllFileItem() {
        if (!mFileList.isEmpty()) {
            mFileList.clear();
            this.notifyDataSetChanged();
            UploadTable.deleteAllCompleteFile();
        } else {
            JDBaseActivity.showToast("请选择需要删除的文件");
        }
        TransTaskManager.getInstance().getCompleteTask().clear();
    }


    /**
     * Ignores items already selected, so selectList holds no duplicates through this path.
     */
    public void addSelectionFile(JDFile item) {
        if (!selectList.contains(item)) {
            selectList.add(item);
        }
    }

    /**
     * Only items present in the current list are deselected; selections made in a list shown
     * earlier stay in selectList.
     */
    public void deselectAll() {
        for (JDFile item : mFileList) {
            if (selectList.contains(item)) {
                selectList.remove(item);
            }
        }
    }

    /**
     * Replaces the selection with every current row; a null selectList is left as is.
     */
    public void selectAll() {
        if (selectList != null) {
            if (!selectList.isEmpty()) {
                selectList.clear();
            }
            selectList.addAll(mFileList);
        }

    }


    public void delteSelectData() {
        JLog.d(TAG, "selectList size = " + selectList.size() + "  mFileList=  " + mFileList.size());
        // When the selection is as large as the list (not a finished folder's files), everything is
        // treated as selected and the whole complete table is wiped in one call, not row by row.
        if (!isEnterDir && selectList.size() == mFileList.size()) {
            mFileList.clear();
            UploadTable.deleteAllCompleteFile();
        } else {
            // Example: with 5 rows and 2 selected, each of the 2 is removed from the list and from
            // the table, and inside a directory also deleted from disk with its contents.
            for (int i = 0; i < selectList.size(); i++) {
                mFileList.remove(selectList.get(i));
                if (isEnterDir) {
                    deleteRecursively(new File(selectList.get(i).getUrl()));
                }
                UploadTable.deleteFile(selectList.get(i));
            }
        }
        // The task manager gets the selection before it is cleared below, so these two steps must
        // stay in this order.
        TransTaskManager.getInstance().removeCompleteTask(selectList);
        this.notifyDataSetChanged();
        selectList.clear();
    }

    public void cancleSelect() {
        if (selectList != null) selectList.clear();
    }


    /**
     * Replaces the list object; callers still holding the list from getData keep the old contents.
     */
    public void clearData() {
        mFileList = new ArrayList<JDFile>();
    }

    public ArrayList<JDFile> getData() {
        return mFileList;
    }


    /**
     * Files are opened with ACTION_VIEW through a chooser using a MIME type from the name.
     * Directories replace the list with their entries. For id-0 entries the path is the URL unless
     * an upload path is set; for records it is the save file for downloads or the upload path for
     * uploads.
     */
    final void onMenuItemClick(JDFile item) {
        if (item.getType() == JDFile.COMMON_FILE) {
            File shareFile;
            Intent intent = new Intent();
            if (0 == item.getFileId()) {
                if (TextUtils.isEmpty(item.getUploadFilePath())) {
                    shareFile = new File(item.getUrl());
                } else {
                    shareFile = new File(item.getUploadFilePath());
                }
                intent.setDataAndType(Uri.fromFile(shareFile), FileType.getMimeType(item.getFileName()));
            } else {
                isEnterDir = false;
                if (TextUtils.isEmpty(item.getUploadFilePath())) {
                    intent.setDataAndType(Uri.fromFile(item.getSaveFile()), FileType.getMimeType(item.getFileName()));
                } else {
                    intent.setDataAndType(Uri.fromFile(new File(item.getUploadFilePath())), FileType.getMimeType(item.getFileName()));
                }
            }
            intent.setAction(android.content.Intent.ACTION_VIEW);
            activity.startActivity(Intent.createChooser(intent, null));
        } else {
            File exitFile;
            if (0 == item.getFileId()) {
                exitFile = new File(item.getUrl());
            } else {
                exitFile = item.getSaveFile();
            }
            // A missing path, or one that is not a directory, leaves the list unchanged.
            if (exitFile.exists() && exitFile.isDirectory()) {
                // Only directory records set the flag; opening a subdirectory from disk keeps the
                // current state.
                if (0 != item.getFileId()) {
                    isEnterDir = true;
                }
                // listFiles returns null on error; both null and an empty directory show an empty
                // list.
                File[] files = exitFile.listFiles();
                if (files != null && files.length > 0) {
                    JDFile newItem;
                    mFileList.clear();
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (file.exists()) {
                            newItem = new JDFile();
                            newItem.setFileName(file.getName());
                            if (file.isDirectory()) {
                                newItem.setType(JDFile.COMMON_DIR);
                            } else {
                                newItem.setType(JDFile.COMMON_FILE);
                            }
                            // File id 0 marks the entry as coming from disk; its absolute path in
                            // the URL is what open and delete use.
                            newItem.setFileId((long) 0);
                            newItem.setUrl(file.getAbsolutePath());
                            mFileList.add(newItem);
                        }

                    }
                    notifyDataSetChanged();
                } else {
                    mFileList.clear();
                    notifyDataSetChanged();

                }

            }
        }
    }


    public boolean isEditView() {
        return isEditView;
    }

    /**
     * Leaving edit mode empties the selection so checkboxes start clear next time.
     */
    public void setEditView(boolean isEditView) {
        this.isEditView = isEditView;
        if (!isEditView) {
            cancleSelect();
        }
    }

    public File getCurrentDirFile() {
        return currentFile;
    }

    /**
     * Hides any open row menu before opening the item at this position.
     */
    public void onCurrentViewClick(int position) {
        JDFile item = getItem(position);
        if (currentMenu != null && currentMenu.getVisibility() == View.VISIBLE) {
            currentMenu.setVisibility(View.GONE);
        }
        if (item != null) {
            onMenuItemClick(item);
        }
    }


    /**
     * Orders directories before files, then by path ignoring case; nulls go last.
     */
    @Override
    public int compare(File f1, File f2) {
        int result;
        if ((f1 != null)) {
            if (f2 == null) {
                result = -1;
            } else if (f1.isDirectory() && !f2.isDirectory()) {
                result = -1;
            } else if (!f1.isDirectory() && f2.isDirectory()) {
                result = 1;
            } else {
                // Same kind of entry: for example "/sd/B.txt" against "/sd/a.txt" compares "b"
                // with "a" and is positive, so a.txt sorts first.
                result = f1.getPath().compareToIgnoreCase(f2.getPath());
            }
        } else {
            result = 1;
        }

        return result;
    }

    /**
     * Logs each file name at debug level, in list order.
     */
    public void dumpValue(List<JDFile> list) {
        for (int i = 0; i < list.size(); i++) {
            JLog.d(TAG, "dumpValue fileName = " + list.get(i).getFileName());
        }
    }

    public boolean isEnterDir() {
        return isEnterDir;
    }


    /**
     * Inside a directory the argument is ignored and the saved top-level list is restored.
     * Otherwise the argument is copied into the list and into the snapshot. Either way the
     * directory state is reset.
     */
    public void setData(List<JDFile> data) {
        if (isEnterDir) {
            if (mFileList != null) {
                mFileList.clear();
                mFileList.addAll(savedFileList);
            }
        } else {
            if (mFileList == null) {
                mFileList = new ArrayList<JDFile>();
            }
            mFileList.clear();
            mFileList.addAll(data);

            savedFileList.clear();
            savedFileList.addAll(mFileList);
        }
        isEnterDir = false;

    }

    /**
     * Returns the live selection list, not a copy, so callers see and affect later changes.
     */
    public ArrayList<JDFile> getSelectList() {
        return selectList;
    }

    /**
     * Children are deleted first because File.delete removes only empty directories. listFiles
     * returns null for plain files, which ends the recursion. Only the result of the final delete
     * is returned.
     */
    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * The listener is invoked from checkbox clicks in edit mode; null disables notification.
     */
    public void setSelectionListener(FileSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }


}
