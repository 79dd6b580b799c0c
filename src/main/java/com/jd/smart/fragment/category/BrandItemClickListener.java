/*
 * Opens the product list for a tapped brand. It reads the bean at the clicked position from the
 * fragment's deviceList and passes its cid, brand id and name as extras to ProductListActivity. It
 * then starts that activity through startPageForward and logs an analytics event.
 */
package com.jd.smart.fragment.category;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jd.smart.activity.category.ProductListActivity;
import com.jd.smart.model.dev.DeviceListBean;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

class BrandItemClickListener implements AdapterView.OnItemClickListener {
    final BrandFragment fragment;

    BrandItemClickListener(BrandFragment brandFragment) {
        this.fragment = brandFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position is used as the list index directly, with no header offset.
        DeviceListBean deviceListBean = fragment.deviceList.get(position);
        Intent intent = new Intent(fragment.getActivity(), ProductListActivity.class);
        intent.putExtra("cid", deviceListBean.getCid());
        intent.putExtra("brand_id", deviceListBean.getBrand_id());
        intent.putExtra("brand_name", deviceListBean.getName());
        fragment.startPageForward(intent);
        MobJaAgentProxy.onEvent(fragment.activity, "JDweilink_201510163|5");
    }
}
