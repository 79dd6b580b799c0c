package com.jd.smart.activity.scene.util;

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
 * Read-only rows of a scene's tasks: a device with its stream values ("name:value/...") or a delay.
 */
public class SceneDetailAdapter extends ModelListAdapter<SceneDetailModel> {
    private final Context context;

    public SceneDetailAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sc_detail_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.sc_detail_img);
        TextView name = (TextView) convertView.findViewById(R.id.sdi_detail_name);
        TextView parameters = (TextView) convertView.findViewById(R.id.sdi_detail_parameters);
        convertView.findViewById(R.id.sdi_goto).setVisibility(View.GONE);
        SceneDetailModel model = getModel(position);
        if ("time".equals(model.getType())) {
            ImageLoader.getInstance().displayImage("drawable://2130838406", image);
            name.setText(model.getDelay() == null ? "" : secToText(Integer.parseInt(model.getDelay())));
            parameters.setText("");
        } else {
            ImageLoader.getInstance().displayImage(model.getImages(), image);
            name.setText("4".equals(model.getDevice_delete()) ? "设备已删除" : model.getDevice_name());
            StringBuilder states = new StringBuilder();
            if (model.getStreams() != null) {
                for (int i = 0; i < model.getStreams().size(); i++) {
                    states.append(i == 0 ? "" : "/").append(model.getStreams().get(i).getStream_name_zh())
                            .append(":").append(model.getStreams().get(i).getCurrent_value_zh());
                }
            }
            parameters.setText(states.toString());
        }
        return convertView;
    }

    /**
     * Seconds as "间隔HH小时MM分钟", or "间隔SS秒" under a minute.
     */
    static String secToText(int seconds) {
        if (seconds < 60) {
            return String.format("间隔%02d秒", seconds);
        }
        return String.format("间隔%02d小时%02d分钟", seconds / 3600, seconds / 60 % 60);
    }
}
