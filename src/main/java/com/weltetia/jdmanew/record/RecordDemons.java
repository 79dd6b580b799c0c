/*
 * Worker loop that moves records from the in-memory caches into the database, alternating between
 * types 0 and 1. Each pass takes the oldest record of one type under its cache lock, stores it
 * with the current count, bumps the count and asks the core to check upload limits. When both
 * caches are found empty in a row it waits on its own monitor until reqRecord or destroy notifies
 * it. It stops when stopThread is called or the core returns no cache for a type.
 */
package com.weltetia.jdmanew.record;

import android.content.Context;

import com.weltetia.jdmanew.db.DBCore;
import com.weltetia.jdmanew.model.RecordModel;

import java.util.Vector;

public class RecordDemons implements Runnable
{
	private final DBCore mDBManager;
	private volatile boolean stopThreadFlag = false;
	private String[] dbNames = { "exception", "statistic" };
	private JDMaCore mCore;
	/**
	 * Set when a type's cache was found empty; the worker waits only when both are set.
	 */
	boolean[] emptyFlag = { false, false };

	RecordDemons(DBCore dbManager, JDMaCore aCore, Context context) {
		mDBManager = dbManager;
		mCore = aCore;
	}

	private boolean cachesEmpty()
	{
		for (int i = 0; i < dbNames.length; i++) {
			Vector<RecordModel> vec = mCore.getVecByType(i);
			if (vec == null || !vec.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	private void clearEmptyFlag()
	{
		for (int i = 0; i < emptyFlag.length; i++) {
			emptyFlag[i] = false;
		}
	}

	@Override
	public void run() {
		int index = 0;
		while (!stopThreadFlag) {
			Vector<RecordModel> vecByType = mCore.getVecByType(index);
			if (vecByType == null) {
				stopThreadFlag = true;
				continue;
			}
			int size;
			synchronized (vecByType) {
				size = vecByType.size();
				if (size > 0) {
					emptyFlag[index] = false;
					// The tail holds the oldest record, since reqRecord inserts at the head.
					RecordModel record = vecByType.get(size - 1);
					long recordNum = mCore.getRecordNumByType(index); 
					mDBManager.record(dbNames[index], record, recordNum);
					mCore.incrementRecordNum(index);
					vecByType.remove(size - 1);
					mCore.judgeLimitAndSendMessage(index);
				}
			} // synchronized (vecByType)

			if (size <= 0) {
				emptyFlag[index] = true;
				// 所有缓存都为空时等待新数据
				for (int i = 0; i < 2; i++) {
					if (!emptyFlag[i]) {
						break;
					} else if (i + 1 >= 2) {
						synchronized (this) {
							try {
								clearEmptyFlag();
								// Checking again under the monitor keeps a notify sent after the
								// empty checks from being missed.
								if (!stopThreadFlag && cachesEmpty()) {
									wait();
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}// synchronized(this)
					}
				}
			}
			index = (++index) % 2;
		}
	}

	public void stopThread()
	{
		stopThreadFlag = true;
	}

}
