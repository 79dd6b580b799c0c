/*
 * Handles a tap on an order row. It builds a product description from that order's first non-null
 * product, records the pid in MessageSettings, returns the description to the caller as the
 * "mProductBody" extra with RESULT_OK, and closes the activity.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.ui.adapter.OrderListAdapter;

class RecentBuyItemClickListener implements OrderListAdapter.OnItemClickListener {

    final ActivityRecentBuy activity;

    RecentBuyItemClickListener(ActivityRecentBuy activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the adapter's rows, which can include the null loading row, so body
        // may be null.
        IepOrderList.Body body = activity.mAdapter.getItem(position);
        IepGetProduct.Body productBody = new IepGetProduct.Body();

        // With no order or no products, every field of productBody stays unset, and it is still
        // returned with RESULT_OK.
        if (body != null && body.products != null) {
            for (IepOrderList.Products products : body.products) {
                if (products != null) {
                    // The pid is the order id, not a product id, so every product of one order
                    // maps to the same pid.
                    productBody.pid = String.valueOf(body.orderId);
                    productBody.name = products.name;
                    productBody.url = products.url;
                    productBody.imgurl = products.imageUrl;

                    productBody.price2 = body.orderPrice;
                    // Only the first non-null product is used; the rest of the order's products
                    // are ignored.
                    break;
                }
            }
        }

        // The pid is stored globally before finishing, so it is available after this activity
        // closes.
        MessageSettings.getInstance().transferObject.unifiedEntry.pid = productBody.pid;
        Intent intent = new Intent();
        intent.putExtra("mProductBody", productBody);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();

    }

    /**
     * A long press does nothing.
     */
    @Override
    public void onItemLongClick(View view, int position) {

    }
}
