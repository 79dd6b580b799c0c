/*
 * List adapter that shows health devices with a name, an icon loaded by Universal Image Loader and
 * an optional connection status line. The constructor picks the placeholder drawable from type and
 * builds one set of display options that every row reuses. getView recycles rows through a
 * ViewHolder stored as the view tag.
 */
package com.jd.smart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.health.HealthDeviceModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class HealthDeviceAdapter extends ArrayListAdapter<HealthDeviceModel> {

    DisplayImageOptions imageOptions;

    @SuppressWarnings("deprecation")
    public HealthDeviceAdapter(Context context, int type) {
        super(context);
        int resId = R.drawable.shouhuan_icon;
        // Types 0 and 1 both map to shouhuan_icon. Any other value, e.g. 2, gets a transparent
        // placeholder, so a loading, empty-URL or failed image shows nothing.
        switch (type) {
            case 0:
                resId = R.drawable.shouhuan_icon;
                break;
            case 1:
                resId = R.drawable.shouhuan_icon;

                break;
            default:
                resId = android.R.color.transparent;
                break;

        }
        // Images are cached in memory and on disk, shown without scaling, and decoded as ARGB_8888
        // bitmaps.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(resId)
                .showImageForEmptyUri(resId).showImageOnFail(resId).resetViewBeforeLoading(false).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A view without a tag is treated as fresh and inflated. A reused one first has its status
        // hidden, and the lines below set it again from the item.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.status.setVisibility(View.GONE);
        } else {
            convertView = View.inflate(context, R.layout.item_health_device, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.device_name);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
            viewHolder.status = (TextView) convertView.findViewById(R.id.connectStatus);
            convertView.setTag(viewHolder);
        }

        final HealthDeviceModel banner = getItem(position);

        viewHolder.name.setText(banner.devicename);

        viewHolder.status.setText((TextUtils.isEmpty((banner.status)) ? "" : banner.status));
        viewHolder.status.setVisibility((TextUtils.isEmpty((banner.status)) ? View.GONE : View.VISIBLE));
        ImageLoader.getInstance().displayImage(banner.img_url, viewHolder.icon, imageOptions);
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        ImageView icon;
        TextView status;
    }

}
