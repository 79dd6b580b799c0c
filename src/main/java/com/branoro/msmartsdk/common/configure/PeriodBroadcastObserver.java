/*
 * Calls back once per device-list update until its countdown runs out. The count starts at cycle
 * and is decremented on each list update before isValid checks it. So cycle 2 gives two callbacks,
 * with remainTimes 1 and then 0, and the third update drops it to -1 with no callback. Each Bundle
 * holds the list under "result_list", filtered when a filter is set, plus the remaining count.
 */
package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 周期性的广播观察者,当收到周期性广播的时候回调再到调用者.
 */
public class PeriodBroadcastObserver extends BaseBroadcastObserver {

    private static final String TAG = "PeriodBroadcastObserver";

    public static final String KEY_REMAIN_TIMES = "remainTimes";
    private int remainTimes;

    public PeriodBroadcastObserver(int cycle, RequestCallback requestCallback, BroadcastFilter filter){
        super(requestCallback, filter, BroadcastObserverManager.ObserverType.PERIOD);
        remainTimes = cycle;
    }

    @Override
    public void filterResults(List<DataDevice> list) {
        --remainTimes;
        if (isValid()) {
            Bundle bundle = new Bundle();
            if (mFilter != null) {
                mFilter.filterResults(list);
            }
            bundle.putSerializable(
                    "result_list",
                    (ArrayList) (mFilter == null ? list : mFilter.filterResults(list))
            );
            bundle.putInt(KEY_REMAIN_TIMES, remainTimes);
            Util.callOnSuccess(getCallBack(), bundle);
        }
    }

    @Override
    public boolean isValid() {
        return remainTimes >= 0;
    }


    @Override
    public void update(BroadcastObserverManager o, Object arg) {
        super.update(o, arg);
        // Only list arguments count. A List that is not an ArrayList fails the cast and is logged
        // instead of delivered.
        if (arg instanceof List) {
            try {
                //noinspection unchecked
                filterResults((ArrayList) arg);
            } catch (ClassCastException e) {
                LogUtils.e(TAG, e.getMessage() + "\nthis= " + toString());
            }
        }
    }
}
