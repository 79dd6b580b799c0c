package com.jd.smart.activity.msg_center.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.adapter.ModelListAdapter;

/**
 * Rows of message sources with a switch each. type is 1 for devices and 2 for linkage rules. A tap
 * on the switch asks the server to change it; the box follows only once the server confirms.
 */
public class MsgListAdapter extends ModelListAdapter<MsgSwitchModel> {
    private final JDBaseActivity activity;
    private final int type;

    public MsgListAdapter(JDBaseActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.msg_switch_item, parent, false);
        }
        final MsgSwitchModel model = getModel(position);
        ((TextView) convertView.findViewById(R.id.msi_name)).setText(model.getName());
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.msi_checkbox);
        checkBox.setVisibility(isCheckBox() ? View.VISIBLE : View.GONE);
        checkBox.setChecked(!"0".equals(model.getStatus()));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap already toggled the box: put it back until the server agrees.
                boolean wanted = checkBox.isChecked();
                checkBox.setChecked(!wanted);
                MsgSwitchManager.getInstance().setSwitch(activity, type, model, wanted, checkBox);
            }
        });
        return convertView;
    }
}
