/*
 * Drives the purchased-device indicator on a scan screen. requestNewDeviceCount posts a count
 * request whose handler updates hasBuyView and calls showPopup. Badge clicks reach onTagClicked
 * through the CaptureActivity listener, which either fetches the single pending device or opens
 * the waiting list. popup is shared with the count handler and the dismiss listener, and is
 * replaced each time a new one is shown.
 */
package com.jd.smart.ctrler.hasbuy;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.adddevice.WaitAddDeviceActivity;
import com.jd.smart.ctrler.BaseController;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.ResponseCallback;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.ScreenUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.zbar.lib.android.CaptureActivity;

import org.apache.http.entity.StringEntity;

public class HasBuyController extends BaseController {
    View hasBuyView;

    PopupWindow popup;

    public HasBuyController(View p_View) {
        super(p_View);
        hasBuyView = findView(R.id.layout_hasbuy);
    }

    final void showPopup(final int count, final long lTime) {
        // If nothing was saved, the stored time, count and never-show flag default to 0, 0 and
        // false; this method only reads them.
        long previousTime = PreferenceUtil.getValue(context, "jdsmart", "previous_time", 0L);
        int previousCount = PreferenceUtil.getValue(context, "jdsmart", "previous_num", 0);
        boolean isPopShown = PreferenceUtil.getValue(context, "jdsmart", "is_never_show_popu", false);

        // The popup appears if the never-show flag is unset, or if the server reports a newer time
        // or a larger count than stored; for example, with the flag set and a stored count of 2, a
        // new count of 3 still shows it.
        if (!isPopShown || lTime > previousTime || count > previousCount) {
            View view = View.inflate(context, R.layout.hasbuy_popu_layout, null);
            TextView popInfoView = (TextView) view.findViewById(R.id.tv_poputext);

            String str = count + "个新购买的设备，" + "点击这里添加";
            SpannableString spannableStr = new SpannableString(str);
            String startContent = "#f93f25";
            // The colour span covers the last six characters, the trailing tap prompt, however
            // many digits the count has.
            spannableStr.setSpan(new ForegroundColorSpan(Color.parseColor(startContent)), str.length() - 6,
                    spannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            popInfoView.setText(spannableStr);

            // Any older popup is dismissed first, so only one is attached at a time.
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }

            popup = new PopupWindow(view, -1, ScreenUtils.dpToPx(context, 56.0f));
            ColorDrawable dw = new ColorDrawable(0x00000000);
            popup.setBackgroundDrawable(dw);
            popup.setOnDismissListener(new DismissListener(this));
            popup.showAsDropDown(findView(R.id.main_title_tag), 0, 0);

            // The content view is tagged with time and count, for example "120_3", so the
            // announced values can be read back from the view.
            popup.getContentView().setTag(lTime + "_" + count);

            // The text and the close icon both carry the popup as their tag, so the activity's
            // shared click listener can reach the window from the clicked view.
            popInfoView.setTag(popup);

            CaptureActivity activity = (CaptureActivity) context;
            popInfoView.setOnClickListener(activity);

            view.findViewById(R.id.iv_popuclose).setTag(popup);
            view.findViewById(R.id.iv_popuclose).setOnClickListener(activity);

            findView(R.id.iv_hasbuyarrow).setVisibility(View.VISIBLE);
        }
    }

    private void requestNewDevices() {
        HttpUtils.post("https://gw.vendor.example/c/service/getNewDevicePushList", (StringEntity) null,
                (ResponseCallback) new NewDeviceResponseHandler(this));
    }

    public void requestNewDeviceCount() {
        HttpUtils.post("https://gw.vendor.example/c/service/getNewDevicePushCnt", (StringEntity) null,
                (ResponseCallback) new CountResponseHandler(this));
    }

    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void onTagClicked() {
        // The count is read back from the badge text that CountResponseHandler wrote; if the text
        // does not parse, it stays 0 and the click does nothing.
        TextView numView = (TextView) hasBuyView.findViewById(R.id.tv_num);
        int count = 0;
        try {
            count = Integer.parseInt(numView.getText().toString());
        } catch (Exception e) {
        }
        if (count == 1) {
            requestNewDevices(); // request wait-add list
        } else if (count > 1) {
            Intent intent = new Intent(context, WaitAddDeviceActivity.class);
            context.startActivity(intent);
            MobJaAgentProxy.onEvent(context, "weilian_201607053|33");
        }
    }
}
