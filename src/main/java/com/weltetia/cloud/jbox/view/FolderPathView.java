/*
 * Shows a breadcrumb of folder names as a row of clickable text views separated by divider images,
 * and trims it when a crumb is tapped. textViewList and divideViewList mirror the child views;
 * when the path is built with addFolderPathView starting from a root crumb, k folders give k texts
 * and k−1 dividers. A tap removes every crumb after the tapped one. It then shortens the caller's
 * parentFiles list from the front until that list has one entry fewer than the remaining crumbs.
 * Finally it reports the tapped crumb's tag to the listener.
 */
package com.weltetia.cloud.jbox.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.R;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.log.JLog;

import java.util.ArrayList;
import java.util.Iterator;

public class FolderPathView extends LinearLayout implements View.OnClickListener {
	private ImageView divideView;
	private TextView textView;
	private ArrayList<JDFile> parentFiles ;
	/**
	 * Dividers in display order; divider i sits before text i+1.
	 */
	private ArrayList<ImageView> divideViewList = new ArrayList<ImageView>();
	/**
	 * Crumb texts in display order; each text's tag holds the id it was added with.
	 */
	private ArrayList<TextView> textViewList = new ArrayList<TextView>();
	private OnClickStateChangeListener changeListener;

	public FolderPathView(Context context) {
		super(context);
	}

	public FolderPathView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 向视图中添加文件夹路径
	 * @param fileLastId
	 * @param fileName
	 * @param isRootFileLayout
	 * @param isAlbumFile
	 */
	public void addFolderPathView(String fileLastId, String fileName,
			boolean isRootFileLayout,boolean isAlbumFile) {
		// The divider is 20 pixels wide. Layout sizes here are raw pixels.
		LinearLayout.LayoutParams divideParams = new LinearLayout.LayoutParams(
				20, LayoutParams.MATCH_PARENT);

		// A root crumb restarts the path: all views and lists are cleared, and no divider is
		// added.
		if(!isRootFileLayout){
			divideView = new ImageView(getContext());
			// The divider colour depends on whether this is an album path.
			if(isAlbumFile){
				divideView.setImageResource(R.drawable.navi_blue);
			}else{
				divideView.setImageResource(R.drawable.navi_yellow);
			}
			
			divideParams.leftMargin = 5;
			divideView.setLayoutParams(divideParams);
			addView(divideView);
			//这里仅添加divide
			divideViewList.add(divideView);
		} else {
			clearAllCache();
		}
		

		
		LinearLayout.LayoutParams namePararms = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		namePararms.leftMargin = 5;
		textView = new TextView(getContext());
		textView.setLayoutParams(namePararms);
		textView.setText(fileName);
		textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		// Size is in scaled pixels, the TextView default unit.
		textView.setTextSize(20);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundResource(R.drawable.filter_item_selector);
		textView.setOnClickListener(this);
		// The tag carries fileLastId; onClick hands it back through onClickChange.
		textView.setTag(fileLastId);
		//textViewList中的list始终是比divideViewList多一的
		textViewList.add(textView);
		addView(textView);

	}

	/**
	 * 添加单个
	 * @param fileLastId
	 * @param fileName
	 */
	public void addSingleFolderPathView(String fileLastId,
			 String fileName) {
		// Appends a text crumb with no divider before it, and without the clearing that a root
		// crumb triggers.
		LinearLayout.LayoutParams divideParams = new LinearLayout.LayoutParams(
				20, LayoutParams.MATCH_PARENT);

		divideParams.leftMargin = 5;
		
		LinearLayout.LayoutParams namePararms = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		namePararms.leftMargin = 5;
		textView = new TextView(getContext());
		textView.setLayoutParams(namePararms);
		textView.setText(fileName);
		textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		textView.setTextSize(20);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundResource(R.drawable.filter_item_selector);
		textView.setOnClickListener(this);
		textView.setTag(fileLastId);
		//textViewList中的list始终是比divideViewList多一
		textViewList.add(textView);
		addView(textView);

	}

	/**
	 * 清除所有缓存
	 */
	public void clearAllCache() {
		// Both lists and the children are cleared together so that the list indices keep matching
		// the views.
		divideViewList.clear();
		textViewList.clear();
		removeAllViews();
	}

	//当不需要监听回调时使用
	public void removeClickStateChangeListener(){
		if(changeListener!=null){
			changeListener=null;
		}
	}
	@Override
	public void onClick(View v) {
		if(changeListener!=null){
			// n becomes the tapped crumb's index. If the view is not in the list, n equals
			// textViewList.size() and nothing is removed.
			int n=0;
			Iterator<TextView> itr = textViewList.iterator();
			while(itr.hasNext()){
				TextView tv = itr.next();
				if(tv.equals(v)){
					break;
				}
				n++;
			}
			
			JLog.w("FolderPathView", "n="+n);
			JLog.w("FolderPathView", "position="+textViewList.indexOf(v));
			// Walks backward so that removals do not shift indices still to be visited. Example:
			// with four crumbs and a tap on index 1, crumbs 3 and 2 go, together with dividers 2
			// and 1. That leaves two crumbs and one divider.
			for(int i = textViewList.size()-1;i>=n+1;i--){
				 
				textView = textViewList.get(i);
				removeView(textView);
				textViewList.remove(i);
				// Text i is preceded by divider i-1, which is removed with it.
				if(i>0&&!divideViewList.isEmpty()){
					divideView = divideViewList.remove(i-1);
					removeView(divideView);
				}
				
			}
			// parentFiles must already have been set through setParentFiles. Entries are dropped
			// from its front until it holds one fewer than the remaining crumbs. For example, with
			// two crumbs left and three entries, two entries are removed.
			while(parentFiles.size()!=textViewList.size()-1){
				
				if(parentFiles.size()>textViewList.size()-1){
					if(!parentFiles.isEmpty()){
						parentFiles.remove(0);
					}
				}
				JLog.v("FolderPathView", "parentFiles.size():"+parentFiles.size());
			}
			
			// Reports the tapped crumb's tag, which is the fileLastId it was added with.
			changeListener.onClickChange(v.getTag().toString());
		}

	}

	/**
	 * 点击后回调
	 *
	 */
	public interface OnClickStateChangeListener {
		public void onClickChange(String o);
	}

	//注册回调事件
	public void setClickStateChangeListener(OnClickStateChangeListener listener) {
		changeListener = listener;
	}

	/**
	 * 已经显示的文件夹路径减一
	 */
	public void removeFolderPathView(){
		// Drops the last divider and the text after it, which are divider size-1 and text size.
		// This relies on texts outnumbering dividers by one. With no dividers, even a lone root
		// crumb stays.
		int size=divideViewList.size();
		if(size!=0){
			divideView = divideViewList.get(size-1);
			removeView(divideView);
			textView = textViewList.get(size);
			removeView(textView);
			divideViewList.remove(size-1);
			textViewList.remove(size);
		}
		
	}
	//设置上传的目标父目录
	public void setParentFiles(ArrayList<JDFile> parentFiles){
		// Stored by reference, so onClick shortens the caller's own list.
		this.parentFiles = parentFiles;
	}
}
