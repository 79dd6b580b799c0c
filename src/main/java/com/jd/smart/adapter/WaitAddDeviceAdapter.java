/*
 * Turns a list of pending devices into list rows, each showing a model, a name and a picture
 * loaded from a URL. Recycled rows keep a ViewHolder as their tag, so their child views are not
 * looked up again.
 */
package com.jd.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.WaitAddDeviceBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 待添加设备的adapter
 */
public class WaitAddDeviceAdapter extends ArrayListAdapter<WaitAddDeviceBean> {

    private List<WaitAddDeviceBean> waitDevices = new ArrayList<WaitAddDeviceBean>();
    private Context context;
    private ImageLoader imageLoader;

    /**
     * Caches a row's three child views; the constructor stores the holder as the row's tag, which
     * getView uses to tell reusable rows apart.
     */
    private static class ViewHolder {
        private ImageView waitImage;
        private TextView nameText, modelText;

        public ViewHolder(View base) {
            waitImage = (ImageView) base.findViewById(R.id.iv_dev_wait);
            nameText = (TextView) base.findViewById(R.id.tv_dev_name);
            modelText = (TextView) base.findViewById(R.id.tv_dev_model);
            base.setTag(this);
        }

    }

    private LayoutInflater inflater;

    public WaitAddDeviceAdapter(Context c) {
        super(c);
        this.context = c;
        imageLoader = ImageLoader.getInstance();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows come from list in ArrayListAdapter, so position must be within its size.
        WaitAddDeviceBean bean = list.get(position);
        ViewHolder holder;
        // A recycled view is reused only if it carries a tag; an untagged one is replaced by a
        // fresh inflation.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.wait_add_dev_adapter, null);
            holder = new ViewHolder(convertView);
        }
        holder.modelText.setText(bean.getProduct_model());
        holder.nameText.setText(bean.getName());
        // Universal Image Loader loads the picture URL asynchronously into this row's image view,
        // and a recycled row is simply handed the new URL.
        imageLoader.displayImage(bean.getPicture(), holder.waitImage);
        return convertView;
    }


}
