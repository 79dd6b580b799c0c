/*
 * Collects devices found through LAN broadcast replies and pushes them to registered observers.
 * Each reply passed to updateSingleData is parsed into a DataDevice, stored by serial number and
 * sent at once to every observer. stopCollect then hands the gathered list to
 * PeriodBroadcastObserver instances and a null payload to SingleBroadcastObserver instances before
 * emptying the map. The device map and the observer set are concurrent collections shared by these
 * calls, and startCollect clears the map so each round begins empty.
 */
package com.branoro.msmartsdk.common.configure;

import com.branoro.msmartsdk.common.datas.DataBodyNetLanBroadcastResponse;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class BroadcastObserverManager {

    public enum ObserverType {
        PERIOD,
        TIMING,
        SINGLE
    }


    /**
     * Devices from the current round, keyed by serial number, so a repeated reply from the same
     * device replaces its earlier entry instead of adding a second one.
     */
    private ConcurrentHashMap<String, DataDevice> devices;

    public BroadcastObserverManager() {
        observers = new CopyOnWriteArraySet<>();
        devices = new ConcurrentHashMap<String, DataDevice>();
    }

    /**
     * Copy-on-write, so the notification loops can iterate while observers are added or removed
     * without a ConcurrentModificationException.
     */
    private CopyOnWriteArraySet<IObserve> observers;

    public void addObserver(IObserve observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void updateSingleData(byte[] rawData) {
        DataMessageAppliances appliances = Util.parse(rawData);
        // The cast expects every parsed broadcast to carry a DataBodyNetLanBroadcastResponse body;
        // any other body type fails here with a ClassCastException.
        DataBodyNetLanBroadcastResponse mDataBody = (DataBodyNetLanBroadcastResponse) appliances.mDataBody;
        DataDevice device = new DataDevice();
        device.setSSID(mDataBody.getSSID());
        device.setDeviceId(appliances.mDeviceID);
        device.setType(Util.getDeviceTypeFromSSID(mDataBody.getSSID()));
        device.setSubType(appliances.mDeviceSubType);
        device.setProtocolVersion(appliances.mDeviceProtocol);
        device.setIP(mDataBody.getDeviceIP());
        device.setSN(mDataBody.getDeviceSN());
        device.setPort(mDataBody.getDevicePort());
        device.setIdentificationTimeOut(mDataBody.getIdentificationTimeOut());
        device.setIdentificationType(mDataBody.getIdentificationType());
        device.setMAC(mDataBody.getMAC());
        device.setConfigureType(mDataBody.getUdpVersion());
        device.setRandomCode(mDataBody.getRandomCode());
        device.setSlDataLength(mDataBody.getSlDataLength());
        device.setSlData(mDataBody.getSLData());
        // Both branches leave the newest device under its serial number; ConcurrentHashMap rejects
        // null keys, so a reply without a serial number throws.
        if (!devices.containsKey(mDataBody.getDeviceSN())) {
            devices.put(mDataBody.getDeviceSN(), device);
        } else {
            devices.replace(mDataBody.getDeviceSN(), device);
        }
        // Every observer, of any type, receives each device as soon as it is parsed, before the
        // round ends.
        for (IObserve observer : observers) {
            observer.update(this, device);
        }
    }


    public void startCollect() {
        clearGarbage();
    }

    public void clearGarbage() {
        devices.clear();
    }

    public void stopCollect() {
        // Snapshot of the map values, taken before the map is cleared so that observers keep their
        // list.
        List<DataDevice> results = new ArrayList<DataDevice>();
        for (DataDevice device : devices.values()) {
            results.add(device);
        }
        for (IObserve observer : observers) {
            if (observer instanceof PeriodBroadcastObserver) {
                observer.update(this, results);
            }
            if (observer instanceof SingleBroadcastObserver) {
                observer.update(this, null);
            }
        }
        // Because the map is cleared after notifying, a second stopCollect with no new replies
        // reports an empty list.
        clearGarbage();
    }

    public void onError(MSmartError error) {
        for (IObserve observer : observers) {
            if (observer instanceof PeriodBroadcastObserver) {
                ((PeriodBroadcastObserver) observer).getCallback().onError(error);
            }
            if (observer instanceof SingleBroadcastObserver) {
                ((SingleBroadcastObserver) observer).getCallback().onError(error);
            }
        }
    }

    public void deleteObserver(IObserve observer) {
        observers.remove(observer);
    }

    public void deleteObserver(RequestCallback callback) {
        // Removes at most one observer: the loop returns after the first observer whose callback
        // matches.
        for (IObserve observer : observers) {
            if (observer.getCallBack().equals(callback)) {
                observers.remove(observer);
                return;
            }
        }
    }

    public void deleteObservers() {
        observers.clear();
    }

    /**
     * 返回观察者数量
     */
    public int getObserversSize() {
        return observers.size();
    }
}
