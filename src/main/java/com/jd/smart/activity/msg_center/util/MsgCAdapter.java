package com.jd.smart.activity.msg_center.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.adapter.ModelListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Rows of the message centre: type icon, title, latest message, its time and the unread badge.
 */
public class MsgCAdapter extends ModelListAdapter<MsgCenterModel> {
    private final Context context;

    public MsgCAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.msg_center_item, parent, false);
        }
        MsgCenterModel model = getModel(position);
        ImageView pic = (ImageView) convertView.findViewById(R.id.mc_pic);
        if (model.getImg() != null && model.getImg().length() > 0) {
            ImageLoader.getInstance().displayImage(model.getImg(), pic);
        } else {
            pic.setImageResource(R.drawable.am_msg_type);
        }
        String title = model.getType() == 1 && model.getDevice_name() != null ? model.getDevice_name() : model.getTitle();
        ((TextView) convertView.findViewById(R.id.mc_title)).setText(title);
        ((TextView) convertView.findViewById(R.id.mc_sub_title)).setText(model.getContent() == null ? "暂无消息" : model.getContent());
        MsgCenterManager.getInstance().showTime(model.getCreate_date(), (TextView) convertView.findViewById(R.id.mc_time));
        TextView number = (TextView) convertView.findViewById(R.id.mc_number);
        if (model.getUnread() > 0) {
            number.setText(model.getUnread() > 99 ? "99+" : String.valueOf(model.getUnread()));
            number.setBackgroundResource(R.drawable.tip);
            number.setVisibility(View.VISIBLE);
        } else {
            number.setText("");
            number.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
