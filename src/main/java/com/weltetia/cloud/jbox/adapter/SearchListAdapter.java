/*
 * Paging adapter for search results built on SimplePageAdapter. Each successful next-page response
 * appends JDFile entries from its "list" array that are not already present. Row rendering goes to
 * one lazily created FileListView, which gets the current list on every bind.
 */
package com.weltetia.cloud.jbox.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jd.smart.JDBaseActivity;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.json.JSONArrayPoxy;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索结果的适配器
 * */
public class SearchListAdapter extends SimplePageAdapter<JDFile> {
	private ArrayList<JDFile> list = new ArrayList<JDFile>();
	private final static String TAG = "SearchListAdapter";
	private LinearLayout lastFileMenu;
	/**
	 * This map and lastFileMenu are handed to FileListView and shared by all rows.
	 */
	private Map<Integer, ImageView> map = new HashMap<Integer, ImageView>();
    public FileListView mFileListView;
    private JDBaseActivity activity;
	private ListView listView;
	public SearchListAdapter(JDBaseActivity activity, ListView listView, String nextPageInterface, JSONObjectProxy curPageInfo) {
		super(activity, listView, nextPageInterface, curPageInfo);
		this.activity = activity;
		this.listView = listView;
	}
	
	private void initAdapter() {
	    // FileListView is created once, but setParams runs on each getView, so it always sees the
	    // list that setData may have replaced.
	    if (mFileListView == null) {
		    mFileListView = new FileListView();
	    }
		
	    mFileListView.setParams(activity, list, false, null, lastFileMenu, this, map);
	}
	   @Override
	    public ArrayList<JDFile> getAllData() {
	        return list;
	    }

	    @Override
	    public int getCount() {
	        if(list == null){
	            return -1;
	        }
	        return list.size();
	    }

	    @Override
	    public JDFile getItem(int position) {
	        return list.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }


	    public LinearLayout getLastFileMenu() {
			return lastFileMenu;
		}
	@Override
	public void onLoadNextDataError(int errorCode, final String errorMsg) {
		
	}

	@Override
	public void onLoadNextDataSuccess(JSONObjectProxy responseJson) {
		// A response without a "list" array adds nothing, but the adapter is still notified.
		JSONArrayPoxy lists = responseJson.getJSONArrayOrNull("list");
		if (lists != null) {
			JLog.d(TAG, "onLoadNextDataSuccess()");
			for (int i = 0; i < lists.length(); i++) {
				JSONObjectProxy fileInfoJson = lists.getJSONObjectOrNull(i);
				JDFile file = new JDFile(fileInfoJson);
				// Duplicates are skipped using JDFile.equals, so a page that overlaps earlier
				// results adds no repeated rows. Each check scans the whole list.
				if (!list.contains(file)) {
					list.add(file);
				}
				
			}
		}
		notifyDataSetChanged();
	}

	public void setData(ArrayList<JDFile> list) {
		// A null argument keeps the current list.
		if (list != null) {
		this.list = list;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.initAdapter();
		return mFileListView.getListItemView(position, convertView, parent, listView);
	}
}
