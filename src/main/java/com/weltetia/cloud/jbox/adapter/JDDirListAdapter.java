/*
 * Lists only the directory entries from paged server results, with an optional filter list of
 * folders to hide, and keeps them sorted by JDFile's natural order. It relies on FilePageAdapter
 * for requests and footer handling, appending each page in onLoadNextDataSuccess and counting raw
 * server entries in loadedCount for paging. Rows show an icon, a name styled by isHighLight, and a
 * radio button whose click records selectFile and informs the selection listener. An optional
 * placeholder view replaces the list until the first response or error arrives.
 */
package com.weltetia.cloud.jbox.adapter;

import android.graphics.Color;
import android.view.View;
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

import java.util.ArrayList;
import java.util.Collections;

public class JDDirListAdapter extends FilePageAdapter<JDFile> {

    public interface JDDirSelectionListener {
        public void onSelectionChanged(JDFile file);
    }

    /**
     * Holds only kept directories, re-sorted on every refresh; it is never reassigned.
     */
    private ArrayList<JDFile> list = new ArrayList<JDFile>();
    /**
     * Entries equal to any item here are hidden; null or empty means no filtering.
     */
    private ArrayList<JDFile> noNeedVisiableList;
    JDDirSelectionListener selectionListener;
    /**
     * Compared with equals in getView to restore the checked state; reset by clearData.
     */
    JDFile selectFile;
    /**
     * Shadows the superclass field; the constructors set both to the same view.
     */
    ListView listView;
    private JDBaseActivity activity;
    private View firstLoadingView;
    private int loadedCount; // entries the server sent, folders kept or not

    /**
     * 构造方法。 一页的数据大小使用默认值
     *
     * @param activity
     * @param listView
     * @param url
     *            加载数据的url
     * @param params
     *            加载的参数
     */
    public JDDirListAdapter(JDBaseActivity activity, ListView listView, String url,
            JSONObjectProxy params) {
        super(activity, listView, url, params);
        this.activity = activity;
        this.listView = listView;
    }

    public JDDirListAdapter(JDBaseActivity activity, ListView listView, int pageSize, String url,
            JSONObjectProxy params) {
        super(activity, listView, pageSize, url, params);
        this.activity = activity;
        this.listView = listView;
    }

    /**
     * Called on both success and error, so the placeholder never outlives the first response.
     */
    private void removeFirstLoadingView() {
        if (firstLoadingView != null) {
            firstLoadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearData() {
        super.clearData();
        // Reset so the next request starts again at startNum 1.
        loadedCount = 0;
        list.clear();
        selectFile = null;
    }

    @Override
    public void firstLoadData() {
        if (firstLoadingView != null) {
            firstLoadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        super.firstLoadDataNotNeedLoadingDialog();
    }

    @Override
    public ArrayList<JDFile> getAllData() {
        return list;
    }

    @Override
    public int getCount() {
        // The list field is initialized at construction and never reassigned, so -1 is not reached
        // in practice.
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
        return loadedCount;
    }

    public JDFile getSelectDir() {
        return selectFile;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so row state comes
        // only from the code below.
        View view = activity.getLayoutInflater().inflate(R.layout.dir_list_item, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.dir_list_item_image);
        TextView textView = (TextView) view.findViewById(R.id.dir_list_item_name);
        final RadioButton rb = (RadioButton) view
                .findViewById(R.id.dir_list_item_radio_button);
        rb.setVisibility(View.GONE);

        final JDFile item = getItem(position);
        if (selectFile != null && selectFile.equals(item)) {
            rb.setChecked(true);
        } else {
            rb.setChecked(false);
        }

        rb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Unchecks the radio in each attached child before checking this one; getChildAt
                // returns null beyond the attached children, and the null check skips those.
                for (int i = 0; i < getCount(); i++) {
                    View itemView = listView.getChildAt(i);
                    if (itemView != null) {
                        RadioButton button = (RadioButton) itemView
                                .findViewById(R.id.dir_list_item_radio_button);
                        if (button != null) {
                            button.setChecked(false);
                        }
                    }
                }
                selectFile = item;
                rb.setChecked(true);
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(selectFile);
                }
            }
        });
        imageView.setImageResource(item.getDirIcon());
        if (item.isHighLight()) {
            textView.setTextColor(Color.RED);
            textView.getPaint().setFakeBoldText(true);
        } else {
            textView.setTextColor(Color.BLACK);
            textView.getPaint().setFakeBoldText(false);
        }

        textView.setText(item.getFileName());
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting before each refresh keeps positions in getItem aligned with the displayed order.
        Collections.sort(list);
        super.notifyDataSetChanged();
    }

    @Override
    public void onLoadNextDataError(int errorCode, String errorInfo) {
        removeFirstLoadingView();
    }

    @Override
    public void onLoadNextDataSuccess(JSONObjectProxy result) {
        removeFirstLoadingView();
        // Non-directory entries are dropped; getRealCount counts what the server returned, so the
        // next startNum and hasNextPage follow the server's entries.
        JSONArrayPoxy jsonArray = result.getJSONArrayOrNull("list");
        if (jsonArray != null) {
            // For example, a page of 18 entries containing 5 folders adds 18 here but only 5 rows,
            // so the next startNum is 19.
            loadedCount += jsonArray.length();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObjectProxy itemObj = jsonArray.getJSONObjectOrNull(i);
                JDFile jdfile = new JDFile(itemObj);
                if (jdfile.isDir()) {
                    if (noNeedVisiableList != null && noNeedVisiableList.size() > 0) {
                        // Matching uses JDFile.equals.
                        if (!noNeedVisiableList.contains(jdfile)) {
                            list.add(jdfile);
                        }
                    } else {
                        list.add(jdfile);
                    }
                }
            }
            Collections.sort(list);
        }
        // With no rows kept, the footer is removed here; the base handler then re-decides the
        // footer from the totals after this returns.
        if (list.size() <= 0) {
            removeFootView();
        }
        // Binds the adapter on the first page if the ListView has none; otherwise it refreshes,
        // which also re-sorts.
        if (listView.getAdapter() == null) {
            listView.setAdapter(this);
        } else {
            notifyDataSetChanged();
        }
    }

    public void setFilterList(ArrayList<JDFile> fileList) {
        noNeedVisiableList = fileList;
    }

    public void setFirstLoadingView(View view) {
        firstLoadingView = view;
    }

    public void setSelectionListener(JDDirSelectionListener listener) {
        this.selectionListener = listener;
    }

}
