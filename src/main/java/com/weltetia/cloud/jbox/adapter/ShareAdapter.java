/*
 * Lists resolved share targets, showing each entry's icon and label loaded through the package
 * manager. Only getCount and getView read the list.
 */
package com.weltetia.cloud.jbox.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;

import java.util.List;

public class ShareAdapter extends BaseAdapter {
	
    private List<ResolveInfo> mActivites;
    private LayoutInflater mInflater;
    private Context mContext;
    
    public ShareAdapter(Context context,List<ResolveInfo> mActivites) {
    	this.mContext = context;
		this.mActivites = mActivites;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mActivites.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled view is reused without a holder, so both child views are looked up again on
		// every bind.
		if (view == null) {
			view = mInflater.inflate(R.layout.share_listitem, null);
		}
		ImageView icon_iv = (ImageView) view.findViewById(R.id.share_icon);
		TextView name_tv = (TextView) view.findViewById(R.id.share_name);
		ResolveInfo app = mActivites.get(position);
		// The icon and the label are loaded on every bind, on the thread that calls getView.
		icon_iv.setImageDrawable(app.loadIcon(mContext.getPackageManager()));
		name_tv.setText(app.loadLabel(mContext.getPackageManager()));
		return view;
	}

}
