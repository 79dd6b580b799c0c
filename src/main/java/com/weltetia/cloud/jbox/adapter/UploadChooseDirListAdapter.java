/*
 * Lists the directories shown in the dialog that chooses an upload destination, and tracks which
 * one is selected. Each successful page load from the base class turns the "list" array of the
 * JSON result into JDFile rows, appends them, shows or hides the dialog's empty view, and then
 * sorts and redraws. The selected directory drives the radio button on each row by equals, and
 * drives the scroll position by file name. setDialogContext must be called before any load
 * callback or sub-list click, because both use the dialog's emptyView, parents and currentDir.
 */
package com.weltetia.cloud.jbox.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.json.JSONArrayPoxy;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.view.UploadChooseDirDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 文件夹列表的Adapter，用来处理上传文件（夹）时Dialog中的目录内容
 *
 */
public class UploadChooseDirListAdapter extends FilePageAdapter<JDFile> {
    private static final String TAG = "UploadChooseDirListAdapter";

    /**
     * Backing rows for the list. Rows are appended on each successful page load and removed only
     * by clearData, and each notifyDataSetChanged sorts them in place, so positions can shift
     * after every load.
     */
    private ArrayList<JDFile> list = new ArrayList<JDFile>();
    private JDBaseActivity activity;
    /**
     * The directory whose radio button shows as checked. It is set by setSelectDir and reset to
     * null by clearData.
     */
    private JDFile selectFile;
    /**Activity中的Listview*/
    private ListView listView;

    /**
     * Stays null until setDialogContext is called, and the load callbacks and the sub-list click
     * dereference it.
     */
    UploadChooseDirDialog dialog;


    public UploadChooseDirListAdapter(JDBaseActivity activity, ListView listView, int types, String path,
                                      JSONObjectProxy params) {
        super(activity, listView, types, path, params);
        this.activity = activity;
        this.listView = listView;
    }

    public UploadChooseDirListAdapter(JDBaseActivity activity, ListView listView, String path, JSONObjectProxy params) {
        super(activity, listView, path, params);
        this.activity = activity;
        this.listView = listView;
    }

    /**
     * Scans linearly and matches by file name, not by equals, returning the first matching index.
     * For example, rows named [a, b, c] with a selected name of "b" give 1; a null selection or no
     * match gives -1.
     */
    private int getCurrentDirPosition() {
        int position = -1;

        if (selectFile != null) {
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    if (selectFile.getFileName().equals(list.get(i).getFileName())) {
                        position = i;

                        break;
                    }
                }
            }
        } else {
            JLog.d(TAG, "selectFile is null and return ;");
        }

        return position;
    }

    @Override
    public void clearData() {
        // The base state is reset first, then the local rows, so the next page load starts from an
        // empty list with nothing selected.
        super.clearData();

        list.clear();

        // 设置当前选中项为null
        selectFile = null;

    }

    @Override
    public ArrayList<JDFile> getAllData() {
        return list;
    }

    @Override
    public int getCount() {
        return list == null ? -1 : list.size();
    }

    @Override
    public JDFile getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getRealCount() {
        return getCount();
    }

    public JDFile getSelectDir() {
        return selectFile;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on each call, so every widget below is set from scratch for this
        // item.
        v = inflater.inflate(R.layout.upload_choose_dir_item, null);

        ImageView image = (ImageView) v.findViewById(R.id.dir_list_item_image);
        TextView textView = (TextView) v.findViewById(R.id.dir_list_item_name);
        ImageView iconSubList = (ImageView) v.findViewById(R.id.sub_list);
        RadioButton radio = (RadioButton) v.findViewById(R.id.dir_list_item_radio_button);

        final JDFile item = getItem(position);

        // The arrow is shown only for a directory that reports subdirectories. INVISIBLE rather
        // than GONE keeps its space so names stay aligned.
        if (item != null && item.isDir()) {
            if (item.hasSubDir()) {
                iconSubList.setVisibility(View.VISIBLE);
            } else {
                iconSubList.setVisibility(View.INVISIBLE);
            }
        }
        // The sub-list arrow pushes the current directory onto the front of the dialog's parent
        // stack before opening the child. The dialog must have been set through setDialogContext
        // first.
        iconSubList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null && item.isDir()) {

                    dialog.parents.add(0, dialog.currentDir);
                    dialog.initDirList(item);

                }
            }
        });

        // 在Dialog弹出的时候，selectFile为listview传过来的一个值，和当前的item相同也会被选中
        if (selectFile != null && selectFile.equals(item)) {
            radio.setChecked(true);
        } else {
            radio.setChecked(false);
        }
        // The radio is display only, so its state changes only through setSelectDir followed by a
        // redraw.
        radio.setClickable(false);

        image.setImageResource(item.getDirIcon());

        // 显示用的状态字体设置
        if (item.isHighLight()) {
            textView.setTextColor(Color.RED);
            textView.getPaint().setFakeBoldText(true);
        } else {
            // 普通状态的字体
            textView.setTextColor(Color.BLACK);
            textView.getPaint().setFakeBoldText(false);
        }
        textView.setText(item.getFileName());

        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        // The sort runs before the base redraw so rows are drawn in the order given by JDFile's
        // natural ordering; this also applies to every call made from outside.
        Collections.sort(list);
        super.notifyDataSetChanged();
    }

    @Override
    public void onLoadNextDataError(int statusCode, String errorMsgError) {
        // A failed load leaves earlier rows in place, and the empty view is shown only when
        // nothing has been loaded at all.
        if (list.size() <= 0) {
            dialog.emptyView.setVisibility(View.VISIBLE);
        } else {
            dialog.emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadNextDataSuccess(JSONObjectProxy result) {
        JLog.d(TAG, "onLoadNextDataSuccess");

        // When the "list" key is missing, nothing is appended, but the empty-view check and the
        // redraw still run.
        JSONArrayPoxy arr = result.getJSONArrayOrNull("list");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JDFile obj = new JDFile(arr.getJSONObjectOrNull(i));
                list.add(obj);
            }
        } else {
            JLog.w(TAG, "onLoadNextDataSuccess result is null!");
        }

        if (list.size() <= 0) {
            dialog.emptyView.setVisibility(View.VISIBLE);
        } else {
            dialog.emptyView.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    public void setDialogContext(UploadChooseDirDialog uploadChooseDirDialog) {
        dialog = uploadChooseDirDialog;
    }

    /**
     * 设置listview的高亮选择
     */
    public void setListSelection() {
        // Scrolls to the selected directory's row, and does nothing when the name is not among the
        // loaded rows.
        int position = getCurrentDirPosition();
        if (listView != null && position != -1) {
            listView.setSelection(position);
        }

        JLog.d(TAG, "setListSelection position = " + position);
    }

    /**
     * 设置listview的高亮选择
     */
    public void setListSelection(int position) {
        if (listView != null) {
            listView.setSelection(position);
        }

    }

    @Override
    public void setParams(JSONObjectProxy params) {
        super.setParams(params);
    }

    /**
     * Only stores the reference; rows show it the next time getView runs for them.
     */
    public void setSelectDir(JDFile selectObj) {
        this.selectFile = selectObj;
    }

    public interface JDDirSelectionListener {
        public void onSelectionChanged(JDFile curEntry);
    }
}
