/*
 * ListView for the filter drop-down. Through DropListAdapter it shows either a file list or a path
 * list, and it can cut that list back to its first entries. addDataList must run before
 * filterListAndNotifyDataChange, which relies on the adapter that addDataList creates.
 */
package com.weltetia.cloud.jbox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.weltetia.cloud.jbox.adapter.DropListAdapter;
import com.weltetia.cloud.jbox.domain.JDFile;

import java.util.ArrayList;
import java.util.List;

//filter筛选的listview
public class DropListView extends ListView{
	DropListAdapter adapter;
	List<JDFile> filelist;
	List<String> pathlist;

	public DropListView(Context context) {
		super(context);
	}

	public DropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Either list may be null; the trimming below works on the file list when it is present.
	 */
	public void addDataList(List<JDFile> filelist,List<String> pathlist){
		this.filelist = filelist;
		this.pathlist = pathlist;
		adapter = new DropListAdapter(getContext(), filelist, pathlist);
		this.setAdapter(adapter);
	}
	
	/**
	 * Keeps entries 0 through n inclusive, so n must be below the list size. Example: five files
	 * with n=2 leaves three. The file list is trimmed when present, otherwise the path list, and
	 * the other list is passed back unchanged.
	 */
	public void filterListAndNotifyDataChange(int n){
		
		if(filelist!=null){
			List<JDFile> filterFileList = new ArrayList<JDFile>();
			for(int i=0;i<=n;i++){
				filterFileList.add(filelist.get(i));
			}
			filelist = filterFileList;
		}else{
			List<String> filterPathList = new ArrayList<String>();
			for(int i=0;i<=n;i++){
				filterPathList.add(pathlist.get(i));
			}
			pathlist = filterPathList;
		}
		adapter.setFilelist(filelist,pathlist);
		adapter.notifyDataSetChanged();
	}
	
	public List<JDFile> getFilterJDFileList(){
		
		return filelist==null?null:filelist;
	}
	
	public List<String> getFilterPathList(){
		
		return pathlist==null?null:pathlist;
	}

}
