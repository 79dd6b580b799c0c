/*
 * Handles the tracker's HTTP outcomes for a TrackerManager. A successful reply replaces the
 * manager's active server and web lists, persists them per pin, stamps the last-track time and
 * notifies callbacks. An error result or an exception retries once through fireTracer. On the
 * second failure it reports onTrackFailed to each callback.
 */
package com.jd.mobiledd.sdk.core.task;

import com.jd.mobiledd.sdk.db.dao.DomainNameDao;
import com.jd.mobiledd.sdk.db.dao.ServiceHostDao;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.EntityServerInfo;
import com.jd.mobiledd.sdk.http.protocol.Web;
import com.jd.mobiledd.sdk.message.iep.receive.IepTracker;
import com.jd.mobiledd.sdk.utils.DateUtils2;
import com.jd.mobiledd.sdk.utils.Logger2;
import com.jd.mobiledd.sdk.utils.PreferenceStore;

import java.util.ArrayList;

final class TrackerResultListener implements HttpTaskRunner.OnEventListener {

	final TrackerManager manager;

	TrackerResultListener(TrackerManager trackerManager) {
		this.manager = trackerManager;
	}

	@Override
	public final void onSuccess(final Object object) {
		// A null reply only logs: no callback runs, but canRetry is still reset.
		final IepTracker tracker = (IepTracker) object;
		if(tracker != null) {
			Logger2.debug(TAG, "onSuccess(IepTracker responseContent) >>> responseContent is not null)");
			Logger2.debug(TAG, tracker.toString());
			final ArrayList<IepTracker.Tcp> tcp = tracker.tcp;
			// A null or empty TCP list leaves the previous servers, the database rows and the
			// stored time unchanged.
			if (tcp != null && tcp.size() > 0) {
				// 有TCP地址列表
				int tcpSize = tcp.size();
				String[] hosts;
				// 只有不为空时才清空列表
				if (tcpSize > 0) {
					manager.activeServers.clear();
				}
				String host;
				for (int i = 0; i < tcpSize; i++) {
					// Written with the current time once per TCP entry. This is the stamp
					// isNeedTrack compares against.
					PreferenceStore.getInstance().putString("time", DateUtils2.currentTime());
					IepTracker.Tcp temp = tcp.get(i);
					hosts = temp.ips;
					if(hosts != null && hosts.length > 0) {
						// Each ip in an entry becomes one server with that entry's port and
						// protocol. For example, entries with two and one ips give three servers.
						for (int k = 0, kk = hosts.length; k < kk; k++) {
							host = hosts[k];
							Logger2.debug(TAG, "onSuccess(IepTracker responseContent) >>> host : " + host + ", post : " + tcp.get(i).port + ", protocol :" + temp.protocol);
							manager.activeServers.add(new EntityServerInfo(host, tcp.get(i).port, temp.protocol));
						}
					}
				}
				// 保存到数据库
				ServiceHostDao.getInst().deleteServiceHostAll(manager.pin);// 如果成功返回，先删除所有记录
				// Rows for this pin were deleted just before, so the stored hosts now mirror
				// activeServers.
				ServiceHostDao.getInst().updateServiceHosts(manager.pin, manager.activeServers, true);
			}
			final ArrayList<IepTracker.Web> web = tracker.web;
			// Web entries follow the same rule: null entries are skipped, and an empty list keeps
			// the old webs.
			if (web != null && web.size() > 0) {
				int webSize = web.size();
				// 只有不为空时才清空列表
				if (webSize > 0) {
				manager.activeWebs.clear();
				}
				IepTracker.Web temp;
				for (int i = 0; i < webSize; i++) {
					temp = web.get(i);
					if(temp != null) {
						Logger2.debug(TAG, "onSuccess(IepTracker responseContent) >>> https : " + temp.https + ", domain : " + temp.domain);
						manager.activeWebs.add(new Web(temp.https, temp.domain));
					}
				}
				// 保存到数据库
				DomainNameDao.getInst().deleteDomainName(manager.pin);// 如果成功返回，先删除所有记录
				DomainNameDao.getInst().updateDomainNames(manager.pin, manager.activeWebs);
			}
			// 回调
			if (manager.listeners != null && manager.listeners.size() > 0) {
				int size = manager.listeners.size();
				for (int i = 0; i < size; i++) {
					manager.listeners.get(i).onTrackSuccess();
				}
			}
		} else {
			Logger2.debug(TAG, "onSuccess(IepTracker responseContent) >>> responseContent is null");
		}
		// A success, or a null reply, re-arms the single retry for the next failure.
		manager.canRetry = true;
	}

	@Override
	public final void onResult(int code, String message, String result) {
		// On the first failure the flag is cleared and the request re-runs at once; fireTracer
		// also restarts the 30-minute schedule. On the second failure the flag is re-armed before
		// reporting, so callbacks always receive canRetry as true.
		if(manager.canRetry) {
			Logger2.debug(TAG, "onResult(int responseCode, String responseContent, String description) >>> retry");
			manager.canRetry = false;
			manager.fireTracer();
		} else {
			Logger2.debug(TAG, "onResult(int responseCode, String responseContent, String description) >>> cant retry");
			manager.canRetry = true;
			// 回调
			if (manager.listeners != null && manager.listeners.size() > 0) {
				int size = manager.listeners.size();
				for (int i = 0; i < size; i++) {
					manager.listeners.get(i).onTrackFailed(manager.canRetry);
				}
			}
		}
	}

	@Override
	public final void onException(Exception e) {
		Logger2.debug(TAG, e.toString());
		// Same one-retry cycle as onResult.
		if(manager.canRetry) {
			Logger2.debug(TAG, "onException(Exception e) >>> retry");
			manager.canRetry = false;
			manager.fireTracer();
		} else {
			Logger2.debug(TAG, "onException(Exception e) >>> cant retry");
			manager.canRetry = true;
			// 回调
			if (manager.listeners != null && manager.listeners.size() > 0) {
				int size = manager.listeners.size();
				for (int i = 0; i < size; i++) {
					manager.listeners.get(i).onTrackFailed(manager.canRetry);
				}
			}
		}
	}
	
	static final String TAG = TrackerManager.TAG;

}
