/*
 * Shows timer actions as a list in which each item is a Map whose key identifies the action and
 * whose value is the label shown. The row whose key equals selectedKey gets its status image
 * marked selected.
 */
package com.jd.smart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TimerActionListAdapter extends ArrayListAdapter<Map<String,String>> {

	public TimerActionListAdapter(Context context) {
		super(context);
	}
	 public TimerActionListAdapter(Context context, List<Map<String,String>> data) {
		super(context, data);
	}
	 private String selectedKey;
	 private String key;
	 private String value;
	 /**
	  * Only stores the key; visible rows show the change the next time they bind, so the caller
	  * refreshes the list.
	  */
	 public void setSelectedKey(String selectedKey) {
		 this.selectedKey = selectedKey;
	 }
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 ItemHolder holder = null;
			if(convertView == null){
				holder = new ItemHolder();
				convertView = inflater.inflate(R.layout.timer_action_list_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.statusView = (ImageView) convertView.findViewById(R.id.iv_status);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			Map<String,String> map=list.get(position);
			// After the loop, key holds the last entry iterated. For a map with one pair, that is
			// its only key.
			Iterator<Map.Entry<String, String>> it=map.entrySet().iterator();
				while(it.hasNext()){
				Map.Entry<String, String> entry=it.next();
				key = entry.getKey();
			}
			value=map.get(key);
			holder.nameText.setText(value);
			// Both branches set the state, so a recycled row never keeps its previous selection.
			if(key.equals(selectedKey)){
				holder.statusView.setSelected(true);
			}else{
				holder.statusView.setSelected(false);
			}
			return convertView;
		} 
	private static class ItemHolder{
		public TextView nameText;
		public ImageView statusView;
	}

}
