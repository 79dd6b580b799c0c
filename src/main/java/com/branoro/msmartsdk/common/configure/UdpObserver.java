/*
 * Delivers discovered device lists to one subscriber at a slowed rate. Each update call from the
 * subject either uses up a tick or passes the list, optionally filtered, to the callback in a
 * Bundle together with the remaining count. Each time the tick counter is refilled, times drops by
 * one. Once times goes negative, isValid returns false and the subject removes this observer.
 */
package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class UdpObserver {
    /**广播过滤器*/
    private BroadcastFilter filter;

    private RequestCallback callBack;//回调

    private int times;//运行次数
    private int interval;//发射频率

    private int tickCounter;//计数器
    private final int ticksPerCall;//广播间隔

    public UdpObserver(RequestCallback requestCallback, int times, int interval, BroadcastFilter filter) {

        // A times of 0 passes this check, but the first update call drops it to -1 before any
        // callback runs.
        if (times < 0 || interval < 1000)
            throw new IllegalArgumentException("times or interval invalid !");

        this.times = times;
        this.interval = interval;
        // Integer division: an interval of 5000 gives 2 ticks, while 1000 to 3999 gives 1.
        this.ticksPerCall = Math.max(1, interval/2000);
        this.callBack = requestCallback;
        this.filter = filter;
    }

    public RequestCallback getCallBack() {
        return callBack;
    }

    public int getInterval() {
        return interval;
    }

    public int getTimes() {
        return times;
    }

    public boolean isValid() {
        return times >= 0;
    }

    public void update(List<DataDevice> dataDevices) {
        // tickCounter starts at 0. With ticksPerCall 2, call 1 only spends a round and loads 2,
        // call 2 lowers it to 1, and call 3 fires the callback and reloads 2. After that, every
        // second call fires.
        if (tickCounter > 1) {
            tickCounter--;
            return;
        } else if (tickCounter == 0) {
            times--;
            tickCounter = ticksPerCall;
            return;
        }

        // The caller must pass an ArrayList, or this cast throws ClassCastException.
        ArrayList<DataDevice> deviceList = (ArrayList) dataDevices;
        Bundle bundle = new Bundle();
        bundle.putSerializable("resultList",
                (ArrayList) (filter == null ? deviceList : filter.filterResults(deviceList)));
        // This is read before the decrement below, so the last delivery reports 0.
        bundle.putInt("remainTimes", times); // 剩余次数
        Util.callOnSuccess(callBack, bundle);

        times--;
        tickCounter = ticksPerCall;
    }

}
