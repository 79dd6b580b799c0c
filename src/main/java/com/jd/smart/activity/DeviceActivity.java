/*
 * Add-device screen that hosts DeviceFragment in its container and publishes its status TextView
 * through a static field, so other code can reach it. The status view's height is set to keep the
 * step image's aspect ratio at full screen width. The back button finishes the screen and posts a
 * request for the user's device list, with a DeviceListCallback bound to this activity.
 */
package com.jd.smart.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.fragment.adddevice.DeviceFragment;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.utils.ScreenUtils;

public class DeviceActivity extends JDBaseFragmentActivty implements
		View.OnClickListener {

	/**
	 * Static; holds the view of the latest created instance until that activity is destroyed.
	 */
	public static TextView statusView;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_left:

			finish();

			// The request is sent after finish(), so the callback may run after this activity has
			// left the screen.
			HttpUtils.post(
					"https://gateway.example/f/service/listAllUserDevices",
					null, new DeviceListCallback(this));

			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_device);
		
		
		
		findViewById(R.id.iv_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.add_device));
		
		findViewById(R.id.iv_right).setVisibility(View.GONE);
		
		statusView = (TextView) findViewById(R.id.device_status);
		
		// keep the step image's aspect ratio at full screen width
		Drawable d = getResources().getDrawable(R.drawable.step1);
		// Example: a 720x360 drawable on a 1080-pixel-wide screen gives 360/720 x 1080 = 540
		// pixels.
		int height = (int) (((float) d.getIntrinsicHeight()/d.getIntrinsicWidth())*ScreenUtils.getScreenWidth());
		statusView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.container, new DeviceFragment());
		// commitAllowingStateLoss does not throw if the activity's state was already saved.
		transaction.commitAllowingStateLoss();

	}

	@Override
	protected void onDestroy() {
		// The field is cleared only when it still holds this instance's view, so a newer
		// instance's view is kept.
		if (statusView != null && statusView.getContext() == this) {
			statusView = null;
		}
		super.onDestroy();
	}

}
