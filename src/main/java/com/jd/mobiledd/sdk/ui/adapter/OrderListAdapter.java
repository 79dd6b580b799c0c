package com.jd.mobiledd.sdk.ui.adapter;

import android.app.Activity;

import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;

import java.util.ArrayList;

/**
 * The orders of the recent-buy list: the same rows as the order picker (id, price and time per
 * row, a null item for the "loading more" row).
 */
public class OrderListAdapter extends OrderAdapter {

    public OrderListAdapter(Activity activity, ArrayList<IepOrderList.Body> data) {
        super(activity, data);
    }

    /** Starts from an empty list. */
    public void initAdapter() {
        init();
    }

    /** Replaces the rows with the list. */
    public void setData(ArrayList<IepOrderList.Body> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }
}
