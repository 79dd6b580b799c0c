/*
 * Opens the shop page for a tapped home entry, using the URL kept in the view's default tag. It
 * then sends an analytics event chosen from the view's click-source and index tags.
 */
package com.jd.smart.fragment;

import android.content.Intent;
import android.view.View;

import com.jd.smart.R;
import com.jd.smart.activity.SmartShopActivity;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

class ShopEntryClickListener implements View.OnClickListener {
	final TabHomeFragment fragment;

	ShopEntryClickListener(TabHomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		String buy_url = (String) view.getTag();
		Intent intent = new Intent(this.fragment.activity, SmartShopActivity.class);
		intent.putExtra("buy_url", buy_url);
		this.fragment.startPageForward(intent);
		// Both tags must hold Integers. A missing tag makes the unboxing throw after the shop page
		// has already been started.
		int i = ((Integer) view.getTag(R.id.homepage_click_source)).intValue();
		int index = ((Integer) view.getTag(R.id.index)).intValue();
		String code = "";
		// Source 1 maps indexes 0–3 and source 2 maps indexes 0–2 to event codes; for example,
		// source 2 with index 1 picks the code ending in "|9". Any other pair sends an empty code.
		if (i == 1) {

			switch (index) {
			case 0:
				code = "JDweilink_201507225|4";
				break;
			case 1:
				code = "JDweilink_201507225|5";
				break;
			case 2:
				code = "JDweilink_201507225|6";
				break;
			case 3:
				code = "JDweilink_201507225|7";
			}

		} else if (i == 2) {
			switch (index) {
			case 0:
				code = "JDweilink_201507225|8";
				break;
			case 1:
				code = "JDweilink_201507225|9";
				break;
			case 2:
				code = "JDweilink_201507225|10";
			}
		}

		MobJaAgentProxy.onEvent(fragment.activity, code);
	}
}
