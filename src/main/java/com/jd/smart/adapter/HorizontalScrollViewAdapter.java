/*
 * Supplies product item views, each an image and a name, from a ProductDataInfo list for a
 * horizontal gallery. It does not extend an Android adapter, so its caller calls getCount and
 * getView directly. setProducts must run before either method, because both read the list without
 * a null check.
 */
package com.jd.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.ProductDataInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HorizontalScrollViewAdapter {

	private Context context;

	private LayoutInflater	inflater;
	private List<ProductDataInfo>	products;


	public HorizontalScrollViewAdapter(Context context){
		this.context = context;

		inflater = LayoutInflater.from(context);
	}

	public int getCount()
	{
		return products.size();
	}


	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// Reuse depends only on a non-null convertView, which must be a view this class produced
		// so its tag is a ViewHolder.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_index_gallery_item,
					parent, false);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.id_index_gallery_item_image);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.id_index_gallery_item_text);

			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String title = products.get(position).getName();

		// A null product name is shown as "test".
		if(null != title){
			viewHolder.titleView.setText(title);
		}else{
			viewHolder.titleView.setText("test");
		}
		String imgurl = products.get(position).getImg();
		// An image request is made only for a non-null URL.
		if(null != imgurl){
			ImageLoader.getInstance().displayImage(imgurl, viewHolder.imageView);
		}
		return convertView;
	}



	public void setProducts(List<ProductDataInfo> products){
		this.products = products;
	}


	static class ViewHolder
	{
		ImageView	imageView;
		TextView titleView;
	}

}
