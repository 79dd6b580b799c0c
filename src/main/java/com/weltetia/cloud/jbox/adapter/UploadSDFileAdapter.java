/*
 * Lists the files and folders of a device directory with check boxes, so the user can pick items
 * to upload. initFiles chooses a starting point from the number of writable roots; for a single
 * directory it lists and sorts the contents on a background thread, then hands the result back on
 * the UI thread through FileInitListener. Ticked items collect in selectList, and after each
 * change the whole list is reported through FileSelectionListener. Nothing that changes the
 * listing clears selectList, so selections can span directories. The adapter is also its own
 * Comparator: directories first, then case-insensitive path order, with nulls last.
 */
package com.weltetia.cloud.jbox.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.activity.UploadManagerActivity;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.BackgroundHandler;
import com.weltetia.cloud.jbox.utils.DateUtils;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.SizeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * 文件管理和上传时的手机目录和其下文件列表适配器
 *
 */
public class UploadSDFileAdapter extends BaseAdapter implements Comparator<File> {
    private static final String TAG = "UploadSDFileAdapter";

    private JDBaseActivity activity;
    /*当前的选择列表：选择文件上传的情况*/
    ArrayList<File> selectList;
    /*当前手机目录下的所有文件*/
    File[] fileList;
    /* 当前手机目录文件的选择事件监听器 */
    FileSelectionListener selectionListener;

    /**
     * Set at the start of initFiles(dir), before the background load runs. A pending result is
     * applied only if this still refers to the same directory; listing multiple roots leaves it
     * unchanged.
     */
    File currentFile; // 当前打开的文件夹

    /* 文件初始化的事件监听器 */
    FileInitListener fileInitListener;


    /**
     * 页面menu操作「上传文件」时的文件夹列表适配器
     */
    public UploadSDFileAdapter(JDBaseActivity context) {
        activity = context;
        selectList = new ArrayList<File>();
    }

    public void clearData() {
        // Empties the listing only; selectList and currentFile are kept.
        fileList = new File[]{};
    }

    /*
     * 文件目录排列优先，null排在最后
     */
    @Override
    public int compare(File lhs, File rhs) {
        // Nulls sort last, then directories come before files, and otherwise full paths are
        // compared ignoring case. For example, a directory "/sd/B" against a file "/sd/a.txt"
        // gives -1, and the files "/sd/b.txt" and "/sd/A.txt" give a positive value, so A.txt
        // comes first.
        if (lhs == null) {
            return 1;
        }

        if (rhs == null) {
            return -1;
        }

        // 若lsh是目录，rhs不是目录，返回-1
        if (lhs.isDirectory() && !rhs.isDirectory()) {
            return -1;
        }

        // 若lhs不是目录，rhs是目录，返回1
        if (!lhs.isDirectory() && rhs.isDirectory()) {
            return 1;
        } else {
            return lhs.getPath().compareToIgnoreCase(rhs.getPath());
        }
    }

    public void deselectAll() {
        // Returns without clearing when the current listing is empty. Otherwise it clears the
        // whole selection, including items picked in other directories, and notifies.
        if (fileList == null || fileList.length <= 0) {
            return;
        }

        selectList.clear();

        if (selectionListener != null) {
            selectionListener.onSelecteListChanged(selectList);
        }
    }

    @Override
    public int getCount() {
        return fileList == null ? 0 : fileList.length;
    }

    public File getCurrentDirFile() {
        return currentFile;
    }

    @Override
    public File getItem(int position) {
        return fileList == null ? null : fileList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<File> getSelectList() {
        return selectList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A row is inflated once and its views are cached in the tag. Reused rows skip the lookups
        // but keep the state of their last bind, so every field below is set again.
        if (convertView == null) {

            convertView = activity.getLayoutInflater().inflate(R.layout.upload_sd_item, null);

            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.file_list_item_image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.file_list_item_name);
            viewHolder.createTime = (TextView) convertView.findViewById(R.id.file_list_item_create_time);
            viewHolder.size = (TextView) convertView.findViewById(R.id.file_list_item_size);
            viewHolder.fileContent = convertView.findViewById(R.id.file_list_item_file_content);
            viewHolder.box = (CheckBox) convertView.findViewById(R.id.file_list_item_check_box);
            viewHolder.box.setChecked(false);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 取消文件名的居中规则
        RelativeLayout.LayoutParams params = (LayoutParams) viewHolder.name.getLayoutParams();
        // The rule value 0 removes CENTER_IN_PARENT; because layout params travel with a reused
        // row, this reset runs on every bind.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);

        final File item = getItem(position);

        if (item.isDirectory()) {

            viewHolder.box.setVisibility(View.VISIBLE);

            MarginLayoutParams margin = ((MarginLayoutParams) viewHolder.icon.getLayoutParams());
            // The margin is in raw pixels and is written on every bind, because reused rows
            // alternate between folders and files.
            margin.leftMargin = 10;

            // 目录文件
            viewHolder.icon.setImageResource(R.drawable.common_folder);
            viewHolder.createTime.setText("");
            viewHolder.size.setText("");
            viewHolder.createTime.setVisibility(View.GONE);
            viewHolder.size.setVisibility(View.GONE);

        } else {
            viewHolder.box.setVisibility(View.VISIBLE);
            MarginLayoutParams margin = ((MarginLayoutParams) viewHolder.icon.getLayoutParams());
            margin.leftMargin = 0;

            viewHolder.icon.setImageResource(JDFile.getFileIcon(item.getName()));

            viewHolder.fileContent.setVisibility(View.VISIBLE);
            // lastModified is epoch milliseconds, shown through DateUtils; length is a byte count
            // turned into text by SizeUtils.
            viewHolder.createTime.setText(DateUtils.format(new Date(item.lastModified())));
            viewHolder.size.setText(SizeUtils.changByteSizeToString(item.length()));
            viewHolder.createTime.setVisibility(View.VISIBLE);
            viewHolder.size.setVisibility(View.VISIBLE);
        }

        // File.equals compares abstract paths, so a file picked earlier stays checked whenever a
        // listing shows the same path again.
        if (selectList.contains(item)) {
            viewHolder.box.setChecked(true);
        } else {
            viewHolder.box.setChecked(false);
        }

        // A new listener is attached on each bind and captures this row's item, so a reused check
        // box acts on the file it now shows. CheckBox toggles its state before onClick runs, so
        // isChecked is the new state.
        viewHolder.box.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox box = (CheckBox) v;
                if (box.isChecked()) {

                    // The contains checks keep selectList free of duplicates.
                    if (!selectList.contains(item)) {
                        selectList.add(item);
                    }
                } else {

                    if (selectList.contains(item)) {
                        selectList.remove(item);
                    }
                }

                // 通知Activity更新文件列表界面
                if (selectionListener != null) {
                    selectionListener.onSelecteListChanged(selectList);
                }
            }
        });

        // 文件名显示的字体的设置样式
        viewHolder.name.setTextColor(Color.BLACK);
        viewHolder.name.setText(item.getName());

        JLog.d(TAG, "file path = " + item.getPath());
        return convertView;
    }

    // 地址栏根目录
    public void initFiles() {
        // The count decides the start: none goes to the SD card, one opens that root directly, and
        // several are listed side by side.
        int roots = FileUtils.getReadAndWriteRootDirs().size();
        JLog.w(TAG, "initFiles() size=" + roots);
        // 没有可读写根目录时进入SD卡目录
        if (roots <= 0) {

            initFiles(FileUtils.getSDCardFile());
        } else if (roots == 1) {
            // 有且仅有一个根目录，直接进入此目录

            initFiles(FileUtils.getReadAndWriteRootDirs().get(0));
        } else {
            // 多个根目录时列出所有根目录

            fileList = null;
            // toArray with an empty array returns a new array of the right size holding the roots.
            // onInitSuccess(null) marks this as a root listing rather than a directory.
            fileList = new File[]{};

            fileList = FileUtils.getReadAndWriteRootDirs().toArray(fileList);

            if (fileInitListener != null) {
                fileInitListener.onInitSuccess(null);
            }

        }
    }

    // 给定的目录内容
    public void initFiles(File dir) {

        // A null or missing directory falls back to the SD card and adds its entry to the
        // activity's folder path, which requires the activity to be an UploadManagerActivity.
        if (dir == null || !dir.exists()) {
            dir = FileUtils.getSDCardFile();
            ((UploadManagerActivity) activity).mFolderPath.addFolderPathView(dir.getPath(), dir.getName(), true,
                    false);
        }

        currentFile = dir;
        // The final copy can be captured by the runnables and serves as the identity checked
        // against currentFile once the result arrives.
        final File loadDir = dir;

        if (fileInitListener != null) {
            // 首先通知搜索初始化开始
            fileInitListener.onInitStart(currentFile);
        }

        // listFiles and the sort run off the UI thread; the results are reported back through
        // sendUITask. fileList is replaced on the UI thread just before onInitSuccess, and a load
        // for a directory that is no longer current is dropped.
        BackgroundHandler.run(new Runnable() {

            @Override
            public void run() {

                final File[] files;
                try {

                    // listFiles returns null when the path is not a readable directory. That null
                    // passes to the UI thread as the new fileList, and getCount then reports 0.
                    files = loadDir.listFiles();
                    if (files != null) {
                        // The sort uses this adapter's compare, so folders are listed before
                        // files.
                        Arrays.sort(files, UploadSDFileAdapter.this);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    JDBaseActivity.postToUiHandler(new Runnable() {

                        @Override
                        public void run() {
                            // An error is reported only if the user has not moved to another
                            // directory meanwhile.
                            if (fileInitListener != null && currentFile == loadDir) {
                                fileInitListener.onInitError(currentFile);
                            }
                        }
                    });

                    return;
                }

                JDBaseActivity.postToUiHandler(new Runnable() {

                    @Override
                    public void run() {
                        if (currentFile != loadDir) {
                            return;
                        }
                        fileList = files;
                        if (fileInitListener != null) {
                            fileInitListener.onInitSuccess(currentFile);
                        }
                    }
                });
            }
        });
    }

    public boolean isSelectedFile(File obj) {
        // Matches by File.equals, that is by path.
        return selectList != null && selectList.contains(obj);
    }

    public void selectAll() {
        // Adds every item in the current listing that is not already selected, and keeps earlier
        // picks. For example, a selection of {x} with a listing [x, y] becomes [x, y].
        if (fileList == null || fileList.length <= 0) {
            return;
        }

        for (File obj : fileList) {
            if (!selectList.contains(obj)) {
                selectList.add(obj);
            }
        }

        if (selectionListener != null) {
            selectionListener.onSelecteListChanged(selectList);
        }
    }

    public void setData(ArrayList<File> list) {
        // The list is copied into a new array as given, without sorting. currentFile is not
        // changed, and the listener receives null.
        this.fileList = new File[]{};

        if (list != null && list.size() > 0) {

            this.fileList = list.toArray(this.fileList);
        }

        if (fileInitListener != null) {
            fileInitListener.onInitSuccess(null);
        }
    }

    public void setData(File[] list) {
        this.fileList = new File[]{};

        if (list != null) {
            // Sorts the caller's array in place and keeps that same array as the listing.
            Arrays.sort(list, this);
            this.fileList = list;
        }

        if (fileInitListener != null) {
            fileInitListener.onInitSuccess(null);
        }
    }

    public void setFileInitListener(FileInitListener fileInitListener) {
        this.fileInitListener = fileInitListener;
    }

    // 选择当前文件改变通知的监听类
    public void setSelectionListener(FileSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void updateFiles() {
        // 如果选中的某些目录或文件已不存在，则将其从选择列表删除
        for (int i = 0; i < selectList.size(); i++) {
            File object = selectList.get(i);
            if (object == null || !object.exists()) {
                selectList.remove(i--);
            }
        }

        if (selectionListener != null) {
            selectionListener.onSelecteListChanged(selectList);
        }
    }

    /**
     * onInitStart comes before a directory load, and either onInitError or onInitSuccess follows
     * it. Success with a null dir means a root listing or setData.
     */
    public interface FileInitListener {
        public void onInitError(File dir);

        public void onInitStart(File dir);

        public void onInitSuccess(File dir);
    }

    // 选择当前文件改变通知的监听类
    public interface FileSelectionListener {
        public void onSelecteListChanged(ArrayList<File> selectList);
    }

    /**
     * Caches the row's child views so a reused row skips the findViewById lookups.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView createTime;
        TextView size;
        View fileContent;
        CheckBox box;
    }
}
