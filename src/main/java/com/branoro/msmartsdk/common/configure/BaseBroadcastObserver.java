/*
 * Abstract base for observers that register with BroadcastObserverManager. It holds the callback,
 * filter and observer type given at construction and records in update whether any update has
 * arrived, while subclasses supply isValid and filterResults. Equality and hashing depend only on
 * the callback, so within the manager's set two observers with equal callbacks count as one.
 */
package com.branoro.msmartsdk.common.configure;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;

import java.util.List;

public abstract class BaseBroadcastObserver implements IObserve {
    /**
     * Observer标记
     */
    protected BroadcastObserverManager.ObserverType mType;
    /**
     * Observer数据处理过滤器
     */
    protected BroadcastFilter mFilter;
    /**
     * Class callback类型
     */
    protected RequestCallback mCallBack;
    /**
     * 是否已经更新过
     */
    protected boolean isUpdated;

    public static final String KEY_RESULT_LIST = "result_list";

    public BaseBroadcastObserver(RequestCallback callBack, BroadcastFilter filter, BroadcastObserverManager.ObserverType type) {
        this.mCallBack = callBack;
        this.mFilter = filter;
        this.mType = type;
    }

    public abstract boolean isValid();

    public abstract void filterResults(List<DataDevice> results);

    @Override
    public RequestCallback getCallBack() {
        return mCallBack;
    }

    public RequestCallback getCallback() {
        return mCallBack;
    }

    /**
     * 更新数据
     *
     * @param manager manager
     * @param object  object
     */
    @Override
    public void update(BroadcastObserverManager manager, Object object) {
        // The flag only ever moves from false to true, and the manager and payload are ignored
        // here; an override of update keeps the flag only if it calls this method.
        if (!isUpdated) {
            isUpdated = true;
        }
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        BaseBroadcastObserver target = (BaseBroadcastObserver) o;
        // Observers with equal callbacks are equal whatever their type or filter, which matches
        // hashCode below.
        return mCallBack.equals(target.mCallBack);
    }

    @Override
    public int hashCode() {
        return mCallBack.hashCode();
    }
}
