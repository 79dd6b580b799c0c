/*
 * Keeps up to five recent search keywords in app preferences under "search_history" and lists
 * them. Each keyword is stored URI-encoded and followed by a comma. initSearchHistory strips the
 * final comma, splits the string and decodes each part, and saveKeyWordList rewrites the whole
 * string. The SearchHistoryClickListener receives clicked keywords and showView calls that say
 * whether the history should be visible.
 */
package com.weltetia.cloud.jbox.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchHistoryAdapter extends BaseAdapter{
	Activity context;
	ArrayList<String>keyWordList;
	SearchHistoryClickListener listener;
	public SearchHistoryAdapter(Activity context, SearchHistoryClickListener listener) {
		this.keyWordList = new ArrayList<String>();
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * 初始化历史记录
	 * */
	public void initSearchHistory(String userId) {
			// The same preference key is read whatever userId is passed.
			String str = JDBaseActivity.getAppPreferences().getString("search_history", "");
			keyWordList.clear();
			if (str != null && str.length() > 0) {
				// For example, "a,b%2Cc," becomes "a,b%2Cc", which splits into "a" and "b%2Cc" and
				// decodes to "a" and "b,c".
				str = str.substring(0, str.length() -1);
				String[] strArray = str.split(",");
				if (strArray.length > 0) {
					for (int i = 0; i < strArray.length; i++) {
						keyWordList.add(Uri.decode(strArray[i]));
					}
				}
			}
	}
	
	public void showSearchMemory(String userId) {
		initSearchHistory(userId);
		// Visibility is reported on every call, but the list refreshes only when there is
		// something to show.
		if (keyWordList.size() > 0) {
			listener.showView(true);
			notifyDataSetChanged();
		} else {
			listener.showView(false);
		}
	}
	
	public interface SearchHistoryClickListener {
		public void itemClick(String str);
		public void showView(boolean isClicked);
	}
	
	/**
	 * 保存搜索记录 
	 * */
	public void saveKeyWordList(String keyWord) {
		// Trimming comes before the duplicate check, so " cat" matches "cat". A duplicate returns
		// without moving the entry or saving.
		keyWord = keyWord.trim();
		for(String item:keyWordList){
			if (keyWord.equals(item)) {
				return;
			}
		}
		keyWordList.add(keyWord);
		// A sixth keyword drops the oldest one at index 0, so [a,b,c,d,e] plus f becomes
		// [b,c,d,e,f].
		if (keyWordList.size() > 5) {
			keyWordList.remove(0);
		}
		StringBuffer buffer = new StringBuffer();
		for(String item:keyWordList){
			// Every entry gets a trailing comma, matching the substring in initSearchHistory; the
			// entry is encoded, so a comma in a keyword does not split it on reload.
			buffer.append(Uri.encode(item) +",");
		}
		JDBaseActivity.savePreference("search_history", buffer.toString());
	}
	
	public void clearHistoryData (){
		// No dialog is shown for a missing or finishing activity, whose window is going away.
		if (context == null || context.isFinishing()) {
			return;
		}
		final PromptDialog dialog = new PromptDialog(context);
		dialog.message = context.getString(R.string.sure_to_clear);
		dialog.show();
		// History is cleared only when the user confirms; dismissing the dialog any other way
		// leaves it intact.
		dialog.setConfirmListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				keyWordList.clear();
				JDBaseActivity.savePreference("search_history", "");
				notifyDataSetChanged();
				listener.showView(false);
				dialog.dismiss();
				
			}
		});
	}

	@Override
	public int getCount() {
		return keyWordList.size();
	}

	@Override
	public Object getItem(int position) {
		return keyWordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHolder{
		TextView  textView;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup arg2) {
		ViewHolder h ;
		if(convertView == null){
			convertView = context.getLayoutInflater().inflate(R.layout.serhistoryitem, null);
			h = new ViewHolder();
			h.textView = (TextView)convertView.findViewById(R.id.keyword);
			convertView.setTag(h);
		}else{
			h = (ViewHolder)convertView.getTag();
		}
		h.textView.setTextColor(context.getResources().getColor(R.color.bottem_menu_diliver));
		h.textView.setText(keyWordList.get(i));
		// The click handler is rebound on each bind, so a recycled row reports its current
		// position.
		setViewClick(convertView, i);
		return convertView;
	}
	
	public void setViewClick(View view,final int position) {
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The bounds check covers a position that went stale after the list was cleared or
				// reloaded.
				if (position >= 0 &&
						position < keyWordList.size()) {
				listener.itemClick(keyWordList.get(position));
				}
			}
		});
	}

}
