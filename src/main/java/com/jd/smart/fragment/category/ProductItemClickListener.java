/*
 * Handles a tap on a product row. It looks up the row's bean in the fragment's list and calls
 * QrCodeScanHandler.requestProductInfo with that product's UUID, the host activity and the
 * argument 2. It then logs an analytics event.
 */
package com.jd.smart.fragment.category;

import android.view.View;
import android.widget.AdapterView;

import com.jd.smart.activity.QrCodeScanHandler;
import com.jd.smart.model.dev.DeviceListBean;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

class ProductItemClickListener implements AdapterView.OnItemClickListener {
    final ProductFragment fragment;

    ProductItemClickListener(ProductFragment productFragment) {
        this.fragment = productFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表带有刷新头部，位置需减一
        DeviceListBean bean = fragment.deviceList.get(position - 1);
        // The offset above assumes the header takes position 0, so item k of deviceList sits at
        // position k + 1.
        QrCodeScanHandler.requestProductInfo(bean.getProduct_uuid(), fragment.getActivity(), 2);
        MobJaAgentProxy.onEvent(fragment.activity, "JDweilink_201510163|5");
    }
}
