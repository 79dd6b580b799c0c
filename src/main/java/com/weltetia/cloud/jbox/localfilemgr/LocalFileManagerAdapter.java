/*
 * Lists a local directory's files and folders for a list or grid view, chosen by listMode, and
 * lets the user delete entries from disk. loadLocalFiles reads a directory's children into JDFile
 * entries, stores the directory in currentFile and notifies the view. getView then binds each
 * entry either to a list row or to a grid cell. Each list row has a popup menu whose delete action
 * opens a confirmation dialog; confirming removes the file or folder tree and reloads currentFile,
 * so loadLocalFiles must have set it first. menuLayout keeps the one open popup so that opening
 * another closes it.
 */
package com.weltetia.cloud.jbox.localfilemgr;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.utils.DateUtils;
import com.weltetia.cloud.jbox.utils.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class LocalFileManagerAdapter extends BaseAdapter {
    private ArrayList<JDFile> list;
    private JDBaseActivity activity;
    /**
     * Directory shown by the last loadLocalFiles call; a confirmed delete lists it again to
     * refresh the view.
     */
    File currentFile;
    private int listMode = 0;         //文件列表的展现模式，0-列表；其他-表格

    /**
     * The list starts empty; entries only appear after loadLocalFiles or setList.
     */
    public LocalFileManagerAdapter(JDBaseActivity activity, JDFile parentFile) {
        this.activity = activity;
        this.list = new ArrayList<JDFile>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A listMode of 0 renders rows with size, time and a menu; any other value renders the
        // plainer grid cell.
        if (listMode == 0)
            return getListItemView(position, convertView, parent);

        return getGridItemView(position, convertView, parent);
    }

    /**
     * Child views of a list row, kept as the row's tag so findViewById runs only when a row is
     * first inflated.
     */
    static class ListViewHolder {
        ImageView icon;
        ImageView menu;
        LinearLayout menuPop;
        ImageView isDownIcon;
        TextView name;
        TextView createTime;
        TextView size;
        LinearLayout fileContent;
        CheckBox box;
    }

    public boolean isListMode() {
        return listMode == 0;
    }
    /**
     * Popup menu of the row most recently opened, or null; used to close it when another row's
     * menu opens or when setMenuLayoutGone is called.
     */
    LinearLayout menuLayout;

    public void setMenuLayoutGone() {
        if (menuLayout != null && menuLayout.getVisibility() == View.VISIBLE)
            menuLayout.setVisibility(View.GONE);
    }

    private View getListItemView(int position, View convertView, ViewGroup parent) {
        ListViewHolder holder = null;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.file_store_item, null);
            holder = new ListViewHolder();
            holder.isDownIcon = (ImageView) convertView
                    .findViewById(R.id.file_list_item_image_isdown);
            holder.menuPop = (LinearLayout) convertView
                    .findViewById(R.id.file_control_menu);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.file_list_item_image);
            holder.name = (TextView) convertView
                    .findViewById(R.id.file_list_item_name);
            holder.createTime = (TextView) convertView
                    .findViewById(R.id.file_list_item_create_time);
            holder.size = (TextView) convertView
                    .findViewById(R.id.file_list_item_size);
            holder.fileContent = (LinearLayout) convertView
                    .findViewById(R.id.file_list_item_file_content);
            holder.box = (CheckBox) convertView
                    .findViewById(R.id.file_list_item_check_box);
            holder.menu = (ImageView) convertView.findViewById(R.id.file_list_item_menu);
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }

        // Rows are recycled, so the check box is reset and hidden and the menu closed every time;
        // otherwise a reused view would keep the state of the file it showed before.
        holder.box.setChecked(false);
        holder.menuPop.setVisibility(View.GONE);

        final JDFile item = getItem(position);

        // In this adapter the check box is always hidden and the menu button always shown.
        if (View.GONE != holder.box.getVisibility())
            holder.box.setVisibility(View.GONE);
        if (holder.menu.getVisibility() != View.VISIBLE)
            holder.menu.setVisibility(View.VISIBLE);

        // Folders hide the block holding time and size; every other type shows it with the file
        // icon.
        switch (item.getType()) {
            case JDFile.COMMON_DIR:
                holder.fileContent.setVisibility(View.GONE);
                holder.icon.setImageResource(item.getDirIcon());
                break;

            case JDFile.COMMON_FILE:
            default:
                holder.createTime.setVisibility(View.VISIBLE);
                holder.size.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(item.getIcon());
                holder.fileContent.setVisibility(View.VISIBLE);
                holder.createTime.setText(item.getCreateTime());
                // A length of null or -1 means no size is known, and the size text is cleared, so
                // a recycled row does not show another file's size.
                if (item.getFileLength() != null && item.getFileLength() != -1L) {
                    holder.size.setText(item.getFileSize());
                } else {
                    holder.size.setText("");
                }
                break;
        }
        // The popup is set up again on each bind: its left part is hidden and its right part shows
        // a delete icon and text. New listeners replace the old ones, so a recycled row acts on
        // its current item, not a former one.
        final LinearLayout menuPop = holder.menuPop;
        RelativeLayout menu_left_rl = (RelativeLayout) menuPop
                .findViewById(R.id.menu_left_rl);
        menu_left_rl.setVisibility(View.GONE);
        ImageView menu_right_image = (ImageView) menuPop
                .findViewById(R.id.menu_right_image);
        menu_right_image.setImageResource(R.drawable.ico_delete);
        TextView menu_right_text = (TextView) menuPop
                .findViewById(R.id.menu_right_text);
        menu_right_text.setText("删除");
        menuPop.findViewById(R.id.menu_right_image).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                menuPop.setVisibility(View.GONE);
                delete_file(item);
            }
        });
        menuPop.findViewById(R.id.menu_left_image).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                menuPop.setVisibility(View.GONE);
            }
        });


        // The previously open popup, if any, is closed before this one opens and is recorded, so
        // at most one row menu is visible.
        holder.menu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (menuLayout != null) {
                    if (menuLayout.getVisibility() == View.VISIBLE)
                        menuLayout.setVisibility(View.GONE);
                }
                menuPop.setVisibility(View.VISIBLE);
                menuLayout = menuPop;
            }
        });

        holder.name.setText(item.getFileName());
        return convertView;
    }

    /**
     * The dialog is sized from the display, for example 1080 by 1920 pixels gives 972 by 768. A
     * type other than 0 marks a folder, and the message then warns that everything inside will go
     * too.
     */
    private void showDeleteAlert(final JDFile file) {
        final Dialog dialog = new Dialog(activity, R.style.yunpan_dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(DisplayUtils.getDisplayWidth() * 9 / 10, DisplayUtils.getDisplayHeight() * 2 / 5);
        window.setContentView(R.layout.dialog);
        TextView titleTv = (TextView) window.findViewById(R.id.dlgtitle);
        titleTv.setText("删除确认");
        TextView ctTv = (TextView) window.findViewById(R.id.content);
        if (file.getType().intValue() != 0) {
            ctTv.setText("是否删除" + file.getFileName() + "及其目录下的所有文件？");
        } else {
            ctTv.setText("是否删除" + file.getFileName() + "？");
        }
        TextView summeryTv = (TextView) window.findViewById(R.id.summery);
        summeryTv.setText("删除后不可恢复。");
        TextView okTv = (TextView) window.findViewById(R.id.ok);
        okTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                // File.delete does not remove a directory that still has entries, so its children
                // are removed depth first before the directory itself. Results of delete are
                // ignored, and the listing is reloaded either way, so it shows what really
                // remains.
                File deletePath = new File(file.getUrl());
                if (deletePath.isDirectory()) {
                    if (deletePath.exists()) {
                        File[] files = deletePath.listFiles();
                        for (int i = 0; files != null && i < files.length; i++) {
                            deleteRecursively(files[i]);
                        }
                        deletePath.delete();
                    }
                } else {
                    if (deletePath.exists()) {
                        deletePath.delete();
                    }
                }
                loadLocalFiles(currentFile);
            }
        });

        TextView cancelTv = (TextView) window.findViewById(R.id.cancel);
        cancelTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    public void delete_file(JDFile file) {
        showDeleteAlert(file);
    }

    /**
     * Deletes in post-order: for a tree a/b/c.txt it removes c.txt, then b, then a. When listFiles
     * returns null, for a plain file or an unreadable folder, only the entry itself is deleted.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        for (int i = 0; children != null && i < children.length; i++) {
            deleteRecursively(children[i]);
        }
        file.delete();
    }


    @Override
    public int getCount() {

        return this.list.size();
    }

    static class GridViewHolder {
        ImageView icon;
        ImageView isDownIcon;
        TextView name;
    }

    protected View getGridItemView(int position, View convertView,
                                   ViewGroup parent) {
        GridViewHolder holder = null;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.file_store_item_gridview, null);
            holder = new GridViewHolder();
            holder.isDownIcon = (ImageView) convertView
                    .findViewById(R.id.file_list_item_grid_image_isdown);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.file_list_item_image);
            holder.name = (TextView) convertView
                    .findViewById(R.id.file_list_item_name);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        JDFile item = getItem(position);

        holder.isDownIcon.setVisibility(View.GONE);
        switch (item.getType()) {
            case JDFile.COMMON_DIR:
                holder.icon.setImageResource(item.getDirIcon());
                break;

            case JDFile.COMMON_FILE:
            default:
                holder.icon.setImageResource(item.getIconForGrid());
                break;
        }

        holder.name.setText(item.getFileName());

        return convertView;
    }

    @Override
    public JDFile getItem(int position) {
        // Positions outside the list give null instead of an exception.
        if (position < 0 || position >= this.getCount())
            return null;

        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the list is reloaded.
        return position;
    }

    /**
     * Returns the adapter's own list; changes to it show only after notifyDataSetChanged.
     */
    public ArrayList<JDFile> getList() {
        return list;
    }


    /**
     * Replaces the backing list without notifying the view; the caller must call
     * notifyDataSetChanged.
     */
    public void setList(ArrayList<JDFile> list) {
        this.list = list;
    }

    public void setListMode(int listMode) {
        this.listMode = listMode;
    }

    public void loadLocalFiles(File parent) {
        // Saved before listing, so a later delete reloads this same directory even if it turns out
        // empty.
        currentFile = parent;
        File[] childFiles = parent.listFiles();
        // When listFiles gives null or no entries, the list is emptied, the empty-folder marker
        // shown and the view told at once.
        if (childFiles == null || childFiles.length <= 0) {
            this.list.clear();
            if (activity instanceof LocalFileManagerActivity)
                activity.findViewById(R.id.loacal_file_no_file).setVisibility(View.VISIBLE);
            notifyDataSetChanged();
            return;
        }
        this.list.clear();
        for (int i = 0, length = childFiles.length; i < length; i++) {
            // Entries removed between the listing and this check are skipped.
            if (!childFiles[i].exists())
                continue;

            JDFile currentFile = new JDFile();
            currentFile.setFileName(childFiles[i].getName());

            // Type 1 marks a folder and 0 a file, matching the check in showDeleteAlert.
            if (childFiles[i].isDirectory())
                currentFile.setType(1);
            else
                currentFile.setType(0);

            currentFile.setFileId(0L);
            currentFile.setFileLength(childFiles[i].length());
            currentFile.setUrl(childFiles[i].getAbsolutePath());
            // The shown "create time" is really the last-modified time, formatted by DateUtils.
            currentFile.setCreateTime(DateUtils.format(new Date(childFiles[i].lastModified())));
            this.list.add(currentFile);
        }
        // The no-file marker is shown only when every entry was skipped and the activity is a
        // LocalFileManagerActivity; in all other cases it is looked up and hidden on whatever
        // activity holds the adapter.
        if (list.size() == 0 && activity instanceof LocalFileManagerActivity) {
            activity.findViewById(R.id.loacal_file_no_file).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.loacal_file_no_file).setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }
}
