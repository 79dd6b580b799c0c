/*
 * Drop-down list of folder levels, fed either by cloud JDFile entries or, when filelist is null,
 * by local path strings. Every row shows a folder icon. The first row sits flush left and each
 * later row is indented, showing the levels below it. Cloud rows label the root entry with the
 * my_store string. Local rows label "/" with a fixed root text and any other path by its last
 * component. setFilelist swaps both sources without notifying the view.
 */
package com.weltetia.cloud.jbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.R;
import com.weltetia.cloud.jbox.domain.JDFile;

import java.io.File;
import java.util.List;

public class DropListAdapter extends BaseAdapter {

	private Context context;
	private List<JDFile> filelist;
	private List<String> pathlist;

	public DropListAdapter(Context context, List<JDFile> filelist,
			List<String> pathlist) {
		this.context = context;
		this.filelist = filelist;
		this.pathlist = pathlist;
	}

	@Override
	public int getCount() {
		// filelist takes priority, and pathlist is read only when filelist is null, so at least
		// one of them must be non-null.
		return filelist != null ? filelist.size() : pathlist.size();
	}

	@Override
	public Object getItem(int position) {
		return filelist != null ? filelist.get(position) : pathlist
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// Inflates and tags a view only when none is recycled, and otherwise reads the holder back
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.download_list, null);
			holder.rl = (RelativeLayout) convertView
					.findViewById(R.id.relativelayout);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.droplist_image);
			holder.filename = (TextView) convertView
					.findViewById(R.id.droplist_file_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 处理目录层次
		if (position == 0) {
			// Padding is set in both branches because a recycled row keeps its old padding.
			// setPadding takes raw pixels, so 20 does not scale with screen density.
			holder.rl.setPadding(0, 0, 0, 0);
		} else {
			holder.rl.setPadding(20, 0, 0, 0);
		}
		holder.iv.setImageResource(R.drawable.common_folder);
		if (filelist != null) {
			JDFile jfile = filelist.get(position);
			// The root entry shows the my_store string instead of its own file name.
			if (jfile.isRootFile()) {
				holder.filename.setText(R.string.my_store);
			} else {
				holder.filename.setText(jfile.getFileName());
			}
		} else {
			File file = new File(pathlist.get(position));
			// Only the exact absolute path "/" gets the root label. For example, "/sdcard/DCIM"
			// shows DCIM.
			if (file.getAbsolutePath().equals("/"))
				holder.filename.setText("根目录");
			else
				holder.filename.setText(file.getName().toString());
		}
		return convertView;
	}

	public void setFilelist(List<JDFile> filelist, List<String> pathlist) {
		// When filelist is non-null, pathlist is ignored by every method.
		this.pathlist = pathlist;
		this.filelist = filelist;
	}

	/**
	 * 界面复用，加速渲染
	 */
	static class ViewHolder {
		ImageView iv;
		TextView filename;
		RelativeLayout rl;
	}

}
