/*
 * Base for health device screens that show one item fragment per device tag in R.id.container,
 * next to a device list adapter that shows BLE connection status. Fragment changes are queued on
 * one lazily opened transaction shared by addFragment and detachFragment and flushed by
 * commitTransaction. createItemFragment picks the fragment type from the runtime subclass.
 * fragmentManager is set in onCreate and deviceAdapter must be set before showConnectionStatus or
 * switchFragment run.
 */
package com.jd.smart.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jd.smart.R;
import com.jd.smart.activity.ble.BleBaseActivity;
import com.jd.smart.adapter.HealthDeviceAdapter;
import com.jd.smart.fragment.health.BloodPressureItemFragment;
import com.jd.smart.fragment.health.BloodSugarItemFragment;
import com.jd.smart.fragment.health.BodyfatItemFragment;
import com.jd.smart.fragment.health.HealthBaseFragment;
import com.jd.smart.fragment.health.SleepItemFragment;
import com.jd.smart.fragment.health.SportsItemFragment;
import com.jd.smart.fragment.health.TreadmillItemFragment;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.HealthDeviceModel;
import com.jd.smart.utils.ShareUrlBuilder;
import com.jd.smart.utils.bitmap.ShareDialog;

import java.util.List;

public class HealthBaseActivity extends BleBaseActivity {
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;
    HealthDeviceAdapter deviceAdapter;

    public String currentTag;

    /**
     * Records the tag and asks its fragment to reload. The fragment is not added to the container
     * here, so a newly created one is reloaded without being attached.
     */
    private void showFragment(String tag) {
        if (!isFinishing()) {
            this.currentTag = tag;
            Fragment fragment = findOrCreateItemFragment(tag);
            if (fragment != null) {
                ((HealthBaseFragment) fragment).reloadNewest();
            }
        }
    }

    /**
     * An exception from the lookup is logged and treated as not found. The fallback createFragment
     * returns null in this class, so subclasses must override it to get a fragment.
     */
    protected Fragment findOrCreateFragment(String deviceId, String deviceTypeId) {
        Fragment fragment = null;
        try {
            fragment = fragmentManager.findFragmentByTag(deviceId);
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
        if (fragment == null) {
            fragment = createFragment(deviceId, deviceTypeId);
        }
        return fragment;
    }

    /**
     * A detached fragment is re-attached, and a fragment never added is added under its tag; an
     * attached one is left alone. Nothing takes effect until commitTransaction runs.
     */
    protected void addFragment(int id, Fragment fragment, String tag) {
        if (fragment != null) {
            if (fragment.isDetached()) {
                openTransaction();
                fragmentTransaction.attach(fragment);
            } else if (!fragment.isAdded()) {
                openTransaction();
                fragmentTransaction.add(id, fragment, tag);
            }
        }
    }

    /**
     * Only queues the detach; the fragment keeps its tag, so findOrCreateItemFragment can find it
     * again later.
     */
    protected void detachFragment(Fragment fragment) {
        if (fragment != null && !fragment.isDetached()) {
            openTransaction();
            fragmentTransaction.detach(fragment);
        }
    }

    @Override
    protected void showConnectionStatus(String bleDeviceId, String status, String action) {
        if (!TextUtils.isEmpty(bleDeviceId)) {
            JdLog.logDefault(bleDeviceId + "--->" + status + "--->" + action);
            List<HealthDeviceModel> deviceModels = deviceAdapter.getList();
            for (HealthDeviceModel deviceModel : deviceModels) {
                if (deviceModel.deviceId_ble.equalsIgnoreCase(bleDeviceId)) {
                    deviceModel.status = status;
                    HealthBaseFragment fragment = (HealthBaseFragment) fragmentManager.findFragmentByTag(deviceModel.deviceId);
                    if (fragment != null) {
                        fragment.setAction(action);
                    }
                } else {
                    deviceModel.status = "";
                }
            }
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same lookup as findOrCreateFragment, but the fallback builds an item fragment from the tag.
     */
    protected Fragment findOrCreateItemFragment(String tag) {
        Fragment fragment = null;
        try {
            fragment = fragmentManager.findFragmentByTag(tag);
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }

        if (fragment == null) {
            fragment = createItemFragment(tag);
        }

        return fragment;
    }

    /**
     * The base version yields null; subclasses supply the real fragment.
     */
    public Fragment createFragment(String deviceId, String deviceTypeId) {
        return null;
    }

    @Override
    protected void onDataUploaded() {

    }

    /**
     * The first matching subclass wins. An activity that matches none of them gets null, which
     * addFragment and showFragment then skip.
     */
    public Fragment createItemFragment(String tag) {
        Fragment fragment = null;
        if (this instanceof TreadmillActivity) {
            fragment = TreadmillItemFragment.newInstance(tag);
        } else if (this instanceof SportsActivity) {
            fragment = SportsItemFragment.newInstance(tag);
        } else if (this instanceof SleepActivity) {
            fragment = SleepItemFragment.newInstanceWithDevice(tag);
        } else if (this instanceof BodyFatActivity) {
            fragment = BodyfatItemFragment.newInstance(tag);
        } else if (this instanceof BloodPressureActivity) {
            fragment = BloodPressureItemFragment.newInstance(tag);
        } else if (this instanceof BloodSugarActivity) {
            fragment = BloodSugarItemFragment.newInstance(tag);
        }

        return fragment;
    }

    /**
     * Reuses the open transaction until commitTransaction clears it, so several add or detach
     * calls land in one commit.
     */
    protected FragmentTransaction openTransaction() {
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        }

        return fragmentTransaction;
    }

    /**
     * An empty transaction is neither committed nor cleared, so it is reused next time.
     * commitAllowingStateLoss lets a commit after onSaveInstanceState go through without throwing.
     */
    protected void commitTransaction() {
        if (fragmentTransaction != null && !fragmentTransaction.isEmpty()) {
            fragmentTransaction.commitAllowingStateLoss();
            fragmentTransaction = null;
        }
    }

    /**
     * Does nothing while finishing or when the tag is already current. For example, switching from
     * A to B detaches A's fragment, adds or attaches B's fragment and commits both in one
     * transaction. Then B's model gets the fixed status string and every other model's status is
     * cleared.
     */
    public void switchFragment(String tag) {
        if (!isFinishing() && !TextUtils.equals(currentTag, tag)) {
            if (currentTag != null) {
                Fragment currentFragment = findOrCreateItemFragment(currentTag);
                detachFragment(currentFragment);
            }
            Fragment fragment = findOrCreateItemFragment(tag);
            addFragment(R.id.container, fragment, tag);
            this.currentTag = tag;
            commitTransaction();
            List<HealthDeviceModel> deviceModels = deviceAdapter.getList();
            if (deviceModels != null && !deviceModels.isEmpty()) {
                for (HealthDeviceModel deviceModel : deviceModels) {
                    if (tag.equals(deviceModel.deviceId)) {
                        deviceModel.status = "未连接";
                    } else {
                        deviceModel.status = "";
                    }
                }
                deviceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The log view is shown only when JdLog.timestampEnabled is set; otherwise its layout
     * visibility is kept.
     */
    protected void initLogView() {
        logView = (TextView) this.findViewById(R.id.tv_log);
        if (JdLog.timestampEnabled) {
            logView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshCurrent() {
        showFragment(currentTag);
    }

    /**
     * Expects the current fragment's root to be a ViewGroup whose first child is a
     * PullToRefreshScrollView. Any cast or null failure along that path is caught and logged, so
     * no dialog appears. The share dialog is anchored to the scroll view's content.
     */
    public void captureScrollShot() {
        Fragment fragment = fragmentManager.findFragmentByTag(currentTag);
        try {
            ViewGroup rootVG = (ViewGroup) fragment.getView();
            PullToRefreshScrollView pullToRefreshSV = (PullToRefreshScrollView) rootVG.getChildAt(0);
            ScrollView scrollView = pullToRefreshSV.getRefreshableView();
            View shareView = scrollView.getChildAt(0);
            if (fragment != null && shareView != null) {
                ShareDialog dialog = new ShareDialog(HealthBaseActivity.this, 20);
                dialog.setAnchorView(shareView);
                dialog.setDescription(ShareUrlBuilder.buildShareUrl(shareView));
                dialog.show();
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    /**
     * Subclasses must call super.onCreate before any method here that uses fragmentManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * Hides the iv_right view on every health screen except HealthDetailsActivity,
     * SportsDetailsActivity and their subclasses.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        if (!(this instanceof HealthDetailsActivity) && !(this instanceof SportsDetailsActivity)) {
            View v = findViewById(R.id.iv_right);
            if (v != null) {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }
}
