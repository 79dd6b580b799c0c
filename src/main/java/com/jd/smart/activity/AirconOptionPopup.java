package com.jd.smart.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jd.smart.R;

/**
 * The bottom popup of one mode button of the air-conditioner trial screen (SmartAirconUI): the
 * mode's name over the wind speeds to choose. A chosen speed is passed to the screen's click
 * listener; a choice, 取消 or a touch outside closes the popup.
 */
class AirconOptionPopup extends PopupWindow implements View.OnClickListener {
    private final View.OnClickListener itemsOnClick;

    AirconOptionPopup(Activity context, View.OnClickListener itemsOnClick, int modeName) {
        super(LayoutInflater.from(context).inflate(R.layout.aircon_option_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.itemsOnClick = itemsOnClick;
        View view = getContentView();
        ((TextView) view.findViewById(R.id.aircon_option_mode)).setText(modeName);
        view.findViewById(R.id.aircon_option_low).setOnClickListener(this);
        view.findViewById(R.id.aircon_option_middle).setOnClickListener(this);
        view.findViewById(R.id.aircon_option_high).setOnClickListener(this);
        view.findViewById(R.id.aircon_option_cancel).setOnClickListener(this);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    public void onClick(View v) {
        dismiss();
        if (v.getId() != R.id.aircon_option_cancel) {
            itemsOnClick.onClick(v);
        }
    }
}
