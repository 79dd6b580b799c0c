package com.jd.smart.activity;

import android.app.Activity;
import android.view.View;

import com.jd.smart.R;

/**
 * The popup of the air-conditioner trial screen's menu_option_4_btn button.
 */
class OptionPopup2 extends AirconOptionPopup {

    OptionPopup2(Activity context, View.OnClickListener itemsOnClick) {
        super(context, itemsOnClick, R.string.aircon_mode_4);
    }
}
