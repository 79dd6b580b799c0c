package com.jd.smart.activity;

import android.app.Activity;
import android.view.View;

import com.jd.smart.R;

/**
 * The popup of the air-conditioner trial screen's menu_option_auto_btn button.
 */
class OptionPopup1 extends AirconOptionPopup {

    OptionPopup1(Activity context, View.OnClickListener itemsOnClick) {
        super(context, itemsOnClick, R.string.aircon_mode_auto);
    }
}
