/*
 * A hand-written observable for UDP discovery results. It keeps observers unique by callback and
 * tells an optional listener the new observer count after each add or remove. notifyObservers
 * copies the observer list under the lock, then runs each update outside it. It removes any
 * observer whose round budget is spent, so it must be called regularly for rounds to count down.
 * notifyError calls onError on every callback while still holding the lock.
 */
package com.branoro.msmartsdk.common.configure;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;

import java.util.ArrayList;
import java.util.List;

public class UdpSubject {

    /**
     * Receives the observer count after each add or delete.
     */
    private UdpSubjectListener listener;

    List<UdpObserver> observers = new ArrayList<UdpObserver>();

    boolean changed = false;

    public void addObserver(UdpObserver o) {
        synchronized (this) {
            if (o == null) {
                throw new NullPointerException("observer == null");
            }

            // This re-enters the monitor already held above; Java monitors are reentrant, so it
            // does not block.
            synchronized (this) {
                // an observer with the same callback is registered only once
                boolean result = false;
                for (UdpObserver observer : observers) {
                    // Duplicates are found by calling equals on the callbacks, so every stored
                    // observer needs a non-null callback.
                    if (observer.getCallBack().equals(o.getCallBack())) {
                        result = true;
                        break;
                    }
                }

                if (!result) {
                    observers.add(o);
                    if (listener != null) {
                        listener.onSizeChange(countObservers());
                    }
                }
            }
        }
    }

    protected void clearChanged() {
        changed = false;
    }

    public int countObservers() {
        return observers.size();
    }

    /**
     * The listener fires even when o was not registered.
     */
    public synchronized void deleteObserver(UdpObserver o) {
        observers.remove(o);

        if (listener != null) {
            listener.onSizeChange(countObservers());
        }
    }

    public synchronized void deleteObserver(RequestCallback requestCallback) {
        boolean removed = false;
        // The loop breaks right after the removal, so the iterator is never advanced over the
        // changed list.
        for (UdpObserver observer : observers) {
            if (observer.getCallBack().equals(requestCallback)) {
                // Removes directly, so the size listener fires once below.
                observers.remove(observer);
                removed = true;
                break;
            }
        }

        if (removed && listener != null) {
            listener.onSizeChange(countObservers());
        }
    }

    /**
     * Removes all observers registered to this subject.
     */
    public synchronized void deleteObservers() {
        // The listener then gets 0, even if the list was already empty.
        observers.clear();

        if (listener != null) {
            listener.onSizeChange(countObservers());
        }
    }

    public boolean hasChanged() {
        return changed;
    }

    public void notifyError(MSmartError msg){
        synchronized (this) {
            // Callbacks run inside the lock, so a slow onError blocks adds, deletes and snapshots.
            int size = observers.size();
            UdpObserver[] observers = new UdpObserver[size];
            this.observers.toArray(observers);

            for (int i = 0; i < size; i++) {
                observers[i].getCallBack().onError(msg);
            }

            return;
        }
    }

    public void notifyObservers(List<DataDevice> dataDevices) {
        int size = 0;
        UdpObserver[] observers = null;
        synchronized (this) {
            // changed is set and cleared under the same lock, so a snapshot is always taken.
            setChanged();
            if (hasChanged()) {
                clearChanged();
                size = this.observers.size();
                observers = new UdpObserver[size];
                this.observers.toArray(observers);
            }
        }

        // Updates run on the copy outside the lock, so callbacks may add or remove observers.
        // deleteObserver takes the lock again for each removal.
        if (observers != null) {
            for (int i = 0; i < size; i++) {
                UdpObserver sample = observers[i];
                // An observer that hits -1 during update stays registered until the next notify
                // removes it.
                if (sample.isValid()){
                    sample.update(dataDevices);
                }else{
                    //更新并且次数用完,删除接口
                    deleteObserver(sample);
                }
            }
        }
    }

    protected void setChanged() {
        changed = true;
    }

    public void setListener(UdpSubjectListener listener) {
        this.listener = listener;
    }

    public interface UdpSubjectListener{
        void onSizeChange(int size);
    }
}
