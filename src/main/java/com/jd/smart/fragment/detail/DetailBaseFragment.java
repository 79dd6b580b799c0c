/*
 * Base class for device detail fragments. onCreateView asks the subclass for its content view and
 * stores it in rootView, then calls initViews, bindData and loadData in that order. Because of
 * this order, views exist before data is bound or fetched.
 */
package com.jd.smart.fragment.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.model.dev.circletask.Result;
import com.jd.smart.utils.deviceSocket.DeviceService;

public abstract class DetailBaseFragment extends JDBaseFragment {
    protected View rootView;

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance);

    public abstract void initViews();
    public abstract void loadData();

    /**
     * Sends an intent with action sub_snapshot and extra feed_id to DeviceService through
     * startService; nothing comes back to this method.
     */
    protected void requestSnapshot(String feedId) {
        Intent intent = new Intent();
        intent.setClass(activity, DeviceService.class);
        intent.setAction("sub_snapshot");
        intent.putExtra("feed_id", feedId);
        activity.startService(intent);
    }

    public View findView(int res) {
        // Works only after onCreateView has set rootView; before that rootView is null and this
        // throws NullPointerException.
        return rootView.findViewById(res);
    }

    public abstract void bindData();

    /**
     * Empty here; a subclass that does nothing else gets no release step from onDestroy.
     */
    protected void releaseFeed(String feedId) {
    };

    public String getTitle() {
        return null;
    }

    public String getSubtitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public abstract Result getResult();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // rootView must be assigned before initViews, since every findView call reads it.
        rootView = createContentView(inflater, container, savedInstance);
        initViews();
        bindData();
        loadData();
        return rootView;
    }
}
