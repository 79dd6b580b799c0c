/*
 * When the controller's popup is dismissed, hides the title arrow image under the controller's
 * root, undoing the arrow that showPopup made visible.
 */
package com.jd.smart.ctrler.hasbuy;

import android.view.View;
import android.widget.PopupWindow;

import com.jd.smart.R;

class DismissListener implements PopupWindow.OnDismissListener {
    final HasBuyController owner;

    DismissListener(HasBuyController controller) {
        this.owner = controller;
    }

    @Override
    public void onDismiss() {
        owner.findView(R.id.iv_hasbuyarrow).setVisibility(View.GONE);
    }
}
