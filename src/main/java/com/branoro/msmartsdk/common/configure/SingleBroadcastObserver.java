/*
 * Waits for one matching device and reports it. update wraps each DataDevice argument in a
 * one-item list and runs it through the filter. A non-empty result sets resultFound, which makes
 * isValid false, and calls back with the matches under "result_list". A null argument while
 * isUpdated() holds ends the wait with an empty list instead.
 */
package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * 单次的广播观察者,当收到单次广播的时候回调再到调用者.
 */
public class SingleBroadcastObserver extends BaseBroadcastObserver {
    private static final String TAG = "SingleBroadcastObserver";

    private boolean resultFound;

    public SingleBroadcastObserver(RequestCallback requestCallback, BroadcastFilter filter) {
        super(requestCallback, filter, BroadcastObserverManager.ObserverType.SINGLE);
        resultFound = false;
        // The check runs after the super constructor; filterResults uses mFilter with no null
        // check, so a missing filter is rejected here.
        if (filter == null) {
            throw new InvalidParameterException("filter can not be null in SingleBroadcastObserver!");
        }
    }

    @Override
    public boolean isValid() {
        return !resultFound;
    }

    @Override
    public void filterResults(List<DataDevice> list) {
        // The result is cast to ArrayList because Bundle.putSerializable needs a Serializable
        // type, which List is not.
        ArrayList<DataDevice> resultList = (ArrayList<DataDevice>) mFilter.filterResults(list);
        if (resultList.size() > 0) {
            resultFound = true;
            Bundle bundle = new Bundle();
            bundle.putSerializable("result_list", resultList);
            Util.callOnSuccess(getCallBack(), bundle);
        }
    }

    @Override
    public void update(BroadcastObserverManager o, Object arg) {
        super.update(o, arg);
        // The empty list still counts as a result, so resultFound is set and isValid turns false
        // just as for a match.
        if (arg == null && isUpdated()) {
            resultFound = true;
            Bundle bundle = new Bundle();
            ArrayList<DataDevice> resultList = new ArrayList<>();
            bundle.putSerializable("result_list", resultList);
            Util.callOnSuccess(getCallBack(), bundle);
        } else if (arg instanceof DataDevice) {
            try {
                ArrayList<DataDevice> singleItemList = new ArrayList<>();
                singleItemList.add((DataDevice) arg);
                filterResults(singleItemList);
            } catch (ClassCastException e) {
                LogUtils.e(TAG, e.getMessage() + "\nthis= " + toString());
            }
        }
    }
}
