/*
 * Keeps a list of status observers and passes an error code and data map to each of them.
 * Observers are unique by callback: addObserver skips one whose callback equals an existing one,
 * and removal works by observer or by callback. notifyObservers copies the list under the lock and
 * calls update outside it.
 */
package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SDK状态事件通知注册类
 *
 * */
public class SDKStatusSubject {
	List<SDKStatusObserver> observers = new ArrayList<SDKStatusObserver>();

	public void addObserver(SDKStatusObserver observer) {
		if (observer == null) {
			throw new NullPointerException("observer == null");
		}

		synchronized (this) {
			boolean observerExist = false;
			for(SDKStatusObserver sdkStatusObserver:observers){
				// Compares with equals on the callbacks, so two observer objects wrapping the same
				// listener count once.
				if (sdkStatusObserver.getCallBack().equals(observer.getCallBack())){
					observerExist = true;
				}
			}
			if (!observerExist){
				observers.add(observer);
			}
		}
	}

	public int countObservers() {
		return observers.size();
	}

	public synchronized void deleteObserver(SDKStatusObserver observer) {
		observers.remove(observer);
	}

	public synchronized void deleteObserver(MSmartStatusNotifyListener callBack) {
		for(SDKStatusObserver observer:observers){
			if (observer.getCallBack().equals(callBack)){
				deleteObserver(observer);
				// Stops at the first match; going on with the for-each after a removal would throw
				// ConcurrentModificationException.
				break;
			}
		}
	}

	public synchronized void deleteObservers() {
		observers.clear();
	}

	public void notifyObservers(int errorCode,Map<String,Object> data) {
		int size;
		SDKStatusObserver[] arrays;

		// 执行更新操作
		synchronized (this) {
			// Copying under the lock lets observers add or remove during update without affecting
			// this round.
			size = observers.size();
			arrays = new SDKStatusObserver[size];
			observers.toArray(arrays);
		}

		for (SDKStatusObserver observer : arrays) {
			observer.update(errorCode, data);
		}
	}
}
