/*
 * Fetches server and web-domain addresses from a tracker service and keeps them fresh. The
 * constructor builds a TTracker request for the stored pin and app version and wires
 * TrackerResultListener and TrackerTimeoutListener to it. fireTracer runs the request and, through
 * TrackerHandler on the main looper, repeats it every 30 minutes. The listeners fill activeServers
 * and activeWebs, allow one retry through canRetry, and report to registered TrackerCallback
 * listeners. The static lists hold default and fallback entries built once when the class loads.
 */
package com.jd.mobiledd.sdk.core.task;

import android.content.Context;
import android.os.Handler;

import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.EntityServerInfo;
import com.jd.mobiledd.sdk.http.protocol.TTracker;
import com.jd.mobiledd.sdk.http.protocol.Web;
import com.jd.mobiledd.sdk.message.iep.receive.IepTracker;
import com.jd.mobiledd.sdk.utils.DateUtils2;
import com.jd.mobiledd.sdk.utils.DeviceInfoUtils;
import com.jd.mobiledd.sdk.utils.Logger2;
import com.jd.mobiledd.sdk.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackerManager {
	
	public static String defaultHost;
	public static int defaultPort = -1;
	public static String defaultProtocol = "SSL";
	public static final ArrayList<EntityServerInfo> defaultServers = new ArrayList<EntityServerInfo>();
	
	public static String serverHost = "192.168.200.79";
	public static int serverPort = 6180;
	public static String serverProtocol = "SSL";

	public static final ArrayList<EntityServerInfo> servers = new ArrayList<EntityServerInfo>();
	
	public static String defaultDomain;
	public static final ArrayList<Web> defaultWebs = new ArrayList<Web>();
	public static String fallbackDomain;
	public static final ArrayList<Web> webs = new ArrayList<Web>();

	private Context context;
	String pin;
	TTracker tracker;
	private Handler handler;
	
	ArrayList<TrackerCallback> listeners;

	static {
		defaultServers.add(new EntityServerInfo(defaultHost, defaultPort, defaultProtocol));
		defaultWebs.add(new Web(false, defaultDomain));
		servers.add(new EntityServerInfo(serverHost, serverPort, serverProtocol));
		webs.add(new Web(false, fallbackDomain));
	}
	
	/**
	 * Reads the stored "time" stamp, written when a tracker reply brings TCP addresses. Tracking
	 * is skipped only when the diff from now is in [0, 30): a diff of 10 gives false, while 30 or
	 * a negative diff gives true.
	 */
	public static boolean isNeedTrack() {
		final String lastUpdateTime = PreferenceStore.getInstance().getString("time");
		final int diff = DateUtils2.diffFromNow(lastUpdateTime);

		final boolean isNeedTrack;
		if (diff < 30 && diff >= 0) {
			Logger2.debug(TAG, "isNeedTrack() >>> isNeedTrack is false");
			isNeedTrack = false;
		} else {
			Logger2.debug(TAG, "isNeedTrack() >>> isNeedTrack is true");
			isNeedTrack = true;
		}
		return isNeedTrack;
	}

	public TrackerManager(Context context) {
		this.context = context;
		// The pin is read once here. Both the tracker request and the database rows the listener
		// writes use it.
		this.pin = PreferenceStore.getInstance().getString("pin");
		tracker = new TTracker(pin, DeviceInfoUtils.getVersionName(), IepTracker.class);
		tracker.setOnEventListener(resultListener);
		tracker.setOnTimeOutOrRedirectListener(timeoutListener);
		// Periodic messages are handled on the main thread, which only hands the request to the
		// executor.
		handler = new TrackerHandler(this, this.context.getMainLooper());
	}
	
	/**
	 * The list is created on first use, and a listener already present (by equals) is not added
	 * twice.
	 */
	public final void addListener(TrackerCallback listener) {
		if (listeners == null) {
			listeners = new ArrayList<TrackerCallback>();
		}
		if (!listeners.contains(listener))
		listeners.add(listener);
	}
	
	public final void removeListener(TrackerCallback listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * Copy-on-write lists, rebuilt by TrackerResultListener whenever a reply has non-empty TCP or
	 * web entries.
	 */
	CopyOnWriteArrayList<EntityServerInfo> activeServers = new CopyOnWriteArrayList<EntityServerInfo>();
	CopyOnWriteArrayList<Web> activeWebs = new CopyOnWriteArrayList<Web>();
	
	/**
	 * True while one retry is still allowed. A failure clears it and re-fires; a second failure or
	 * any success sets it back.
	 */
	boolean canRetry = true;
	
	private HttpTaskRunner.OnEventListener resultListener = new TrackerResultListener(this);
	private HttpTaskRunner.OnTimeOutOrRedirectListener timeoutListener = new TrackerTimeoutListener(this);
	
	
	/**
	 * Removing pending TRACKER_TIME_INTERVAL messages first keeps only one periodic message
	 * queued. Calling this again therefore restarts the 30-minute clock instead of stacking
	 * cycles.
	 */
	public final void fireTracer() {
		Logger2.debug(TAG, "fireTracer() >>> runNow : " + true);
        if (null != tracker) {
        	handler.removeMessages(TRACKER_TIME_INTERVAL);
        	try {
        		HttpTaskExecutor.getInstance().execute(tracker);
        		handler.sendEmptyMessageDelayed(TRACKER_TIME_INTERVAL, 1800000L);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }

    /**
     * Detaches the request listeners, clears the callbacks and drops every queued handler message,
     * so no retry or periodic run follows. The tracker object itself is kept.
     */
    public final void cancel() {
		Logger2.debug(TAG, "cancel() >>>");
        context = null;
        
        if (tracker != null) {
        	tracker.setOnEventListener(null);
        	tracker.setOnTimeOutOrRedirectListener(null);
        }
        
        if (listeners != null) {
        	listeners.clear();
        }
        
        if (handler != null) {
        	handler.removeCallbacksAndMessages(null);
        }
    }
	
	public interface TrackerCallback {
		/**每次请求Tracker成功，状态之后回调该方法*/
		void onTrackSuccess();
		/**请求Tracker失败后回调*/
		void onTrackFailed(boolean canRetry);
	}

	static final String TAG = TrackerManager.class.getSimpleName();
	/**
	 * Used as the Message.what code, not as a delay.
	 */
	static final int TRACKER_TIME_INTERVAL = 1000;
}
