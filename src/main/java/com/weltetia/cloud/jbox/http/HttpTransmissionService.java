/*
 * Queues and runs file uploads and downloads for a cloud drive account, and backs up new camera
 * photos to a cloud album, as an Android service that clients both bind to and start with action
 * intents. Two long-lived pool workers wait on the shared transmission list and take items from
 * the task manager one at a time. One-shot prior and emergency threads each carry a single file;
 * while they run, the pool workers are flagged prior and take no new items. SD card, connectivity
 * and media-store events post messages to a background handler thread, which reloads the queue or
 * rescans photos. Every wait and wake goes through the monitor of transmissionList, so changes to
 * the queue are made while holding it and are followed by notifyAll.
 */
package com.weltetia.cloud.jbox.http;

import com.weltetia.cloud.jbox.imagecache.ThumbnailsCache;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jbox.activity.TransmissionManagerActivity;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.db.JCloudDatabaseHelper;
import com.weltetia.cloud.jbox.db.SyncCloudAlbumTable;
import com.weltetia.cloud.jbox.db.UploadTable;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.download.CommonBreakPointDownloadExcutor;
import com.weltetia.cloud.jbox.http.taskmanager.TaskChangeListener;
import com.weltetia.cloud.jbox.http.taskmanager.TransTaskManager;
import com.weltetia.cloud.jbox.http.upload.SocketBreakPointUploadExcutor;
import com.weltetia.cloud.jbox.http.upload.SocketUploadExcutor;
import com.weltetia.cloud.jbox.json.JSONArrayPoxy;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.NetUtils;
import com.weltetia.cloud.jbox.utils.StatisticsReportUtil;
import com.weltetia.cloud.jbox.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 传输服务，初始化，上传和下载存储到队列中
 */
public class HttpTransmissionService extends Service{
	/**
	 * Preference key for a cached album-list JSON string; checkIsCloudAlbum parses it only when
	 * cloudAlbums is empty in memory.
	 */
	protected static final String CLOUD_ALBUM_FLAG = "cloud_flag";
	
	/**
	 * Action strings compared in onStart; each one selects a single branch there, and an unknown
	 * or null action does nothing.
	 */
	public static final String STOP_BACKGROUND_TRANSMISSION = "_stop_background";
	public static final String RESTORE_TRANSMISSION_AGAIN = "_restore_transmission";
	public static final String LOGIN_SUCCESSFULLY_TASK = "_login_successfully_task";
	public static final String LOGOUT_SUCCESSFULLY_TASK = "_logout_successfully_task";
	
	/**
	 * Milliseconds, 5 × 1000 = 5000, that the RESTORE_WIFI and RESTORE_SDCARD handlers sleep on
	 * their own thread before they act.
	 */
	private static final int DELAY_CHECK = 5 * 1000;
	private static final int SYNC_DELAY = 15 * 1000;
	HttpTransmissionListener httpTransmissionListener;
	private static final String TAG = "HttpTransmissionService";
	
	/**
	 * Message code whose obj is the album id as a Long; handleMessage runs the photo scan for it
	 * only when obj is not null.
	 */
	protected static final int SYNC_PHOTH_AFTER_LOGIN = 7;
	
	/**
	 * Number of pool workers. pauseOneThread and priorTransmission index workers 0 and 1 directly,
	 * so they depend on this being 2.
	 */
	private static final int THREAD_NUMBER = 2;
	
	/**
	 * Thread names that set a thread's role: run() and every listener callback branch on
	 * getName(), so renaming a thread changes its behaviour.
	 */
	private static final String EMERGENCY_TASK_THREAD = "emergency";
	private static final String PRIOR_TASK_THREAD = "prior";
	
	public static final String OPEN_ALBUM_SUCCESS = "_open_album_success";
	/**
	 * Album id of the last photo scan that got past the preference and id checks; the media
	 * observer and restorePeddingSync rescan with it.
	 */
	static long syncAlbumId;
	/**
	 * Shared album list, guarded by synchronizing on the list itself in checkIsCloudAlbum,
	 * syncCloudPhoto and processCloudAlbumData.
	 */
	public static List<JSONObjectProxy> cloudAlbums = new ArrayList<JSONObjectProxy>();
	public static final String CLOSE_ALBUM_SUCCESS = "_close_album_success";
	
	/** 任务队列判断是否执行初始化的工作 */
	private static final int INIT_TRANS_DATA = 0;
	/**
	 * Handler message codes, all handled in BGThread.handleMessage together with
	 * SYNC_PHOTH_AFTER_LOGIN; any other code is ignored there.
	 */
	private static final int OPEN_FILE = 1;
	private static final int SAVE_ALL_TRANSLIST = 4;
	private static final int RESTORE_WIFI = 5;
	private static final int RESTORE_SDCARD = 6;
	
	public static final String TRANSMISSION_FILE = "transmission_file";
	public static final String TRANSMISSION_FILES = "transmission_files";
	public static final String TRANS_DATA_TYPE = "trans_data_type";
	
	public static final String ADD_TRANSMISSION_TASK = "_add_transmission_task";
	public static final String ADD_EMERGENCY_TASK = "_add_emergency_task";
	public static final String CANCEL_EMERGENCY_TASK = "_cancel_emergency_task";
	/**
	 * Passed as errorType to onError when the upload check gets a non-zero returnCode; the code
	 * itself goes along as the message text.
	 */
	public static final int RESPONSE_ERROR_CODE = 604;// 返回码错误
	public static final int OPEN_FILE_ERROR = 100;
	public static final int OPEN_FILE_PROGRESS = 101;
	public static final int OPEN_FILE_COMPLETE = 102;
	
	
	/**
	 * BGThread calls start() in its own constructor, and getLooper on the next line waits until a
	 * started thread has prepared its looper; built the other way round, the Handler would get no
	 * looper.
	 */
	private BGThread mThread = new BGThread("backThread");
	/**
	 * The BGThread is both the looper and the callback, so every sendMessage and post below runs
	 * on this one background thread, one at a time.
	 */
	Handler mHandler = new Handler(mThread.getLooper(),mThread);
	
	/** 绑定服务时返回的Binder */
	private final TransmissionBinder transBinder = new TransmissionBinder();
	
	/**
	 * Built with mHandler, so onChange is delivered on the background thread and not on the main
	 * thread.
	 */
	private final MediaStoreObserver mediaObserver = new MediaStoreObserver(mHandler);
	
	/** 核心类 TransTaskManager 管理所有传输相关的队列和数据 */
	static TransTaskManager mTransManager = TransTaskManager.getInstance();

	/** 当前正在传输的列表*/
	static List<JDFile> transmissionList = mTransManager.getAllTransingTask();// 所有传输任务列表,原始的

	/** 可以执行传输任务的线程列表 */
	private static TransmissionThread[] taskList = null;

	/** 升级Toast动画效果的监听器 */
	public static TaskChangeListener uploadSuccessListener = null; 
	
	/**
	 * Static flag set by STOP_BACKGROUND_TRANSMISSION; while it is true, priorTransmissionComplete
	 * leaves the pool workers flagged prior, so they stay idle.
	 */
	public static boolean hasStopBackgroud = false;
	/** 优先传输(包括紧急传输)，停止后判断该标记执行相应的恢复操作 */
	private boolean hasPriorThread;
	/** 优先传输任务线程 */
	private TransmissionThread priorThread;
	/** 紧急传输任务线程 */
	private TransmissionThread emergencyThread;
	/**
	 * Set when a photo scan meets a non-empty transmission list; restorePeddingSync then runs the
	 * scan again for syncAlbumId.
	 */
	boolean isPending;
	/**
	 * Kept current by netBroadcast; the photo scan loop stops at the next row as soon as it turns
	 * false.
	 */
	boolean isOpenWifi;
	/**
	 * Set in onCreate and cleared only on the logout path of onDestroy; processCloudAlbumData, a
	 * static method, reaches checkOpenCloudAlbum through it.
	 */
	public static HttpTransmissionService mInstance = null;
	public HttpTransmissionService(){
		super();
	}
	
	/**
	 * One Toast shared by all showToast calls, built on first use on the handler thread, so a new
	 * message replaces the text on screen.
	 */
	Toast toast;
	boolean isCloseWifi;
	/**
	 * Local binder: getService hands clients the service object itself, so calls from a binding
	 * activity run on the caller's thread.
	 */
	public class TransmissionBinder extends Binder {
		public HttpTransmissionService getService() {
			return HttpTransmissionService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return transBinder;
	}
	
	@Override
	public void onCreate() {
		JLog.d(TAG, "onCreate()");
		// 启动几个线程就有几个是否有下载任务的标记
		taskList = new TransmissionThread[THREAD_NUMBER];
		// TransmissionThread(int) calls start() itself, so each worker enters run() and waits on
		// transmissionList the moment it is built, before the state fields below are read.
		for (int i = 0; i < THREAD_NUMBER; i++) {
			TransmissionThread thread = new TransmissionThread(i);
			taskList[i] = thread;
		}
		// SD and Wi-Fi state are read once here; the two receivers registered below keep them up
		// to date afterwards.
		sdIsMounted = FileUtils.hasSDCard();
		JLog.d(TAG, "onCreate() sdIsMounted="+sdIsMounted);
		isOpenWifi = NetUtils.isWifi();
		JLog.d(TAG, "onCreate() isOpenWifi="+isOpenWifi);
		mInstance = this;
		registerSDCardListener();
		registerNetChangeBroadcast();
		mInstance = this;
	}
	
	private boolean isLogout = false;
	@Override
	public void onDestroy() {
		super.onDestroy();
		JLog.d(TAG, "onDestroy()");
		// Stops a running photo scan at its next cursor row and any later scan until an album is
		// opened again.
		isCancelSync = true;
		unregisterReceiver(sdcardListener);
		unregisterReceiver(netBroadcast);
		unRegistMediaStoreListner();
		// quit() ends the background looper and drops any messages still queued, so a pending
		// INIT_TRANS_DATA or OPEN_FILE is never handled.
		mThread.quit();
		// After logout the workers are already stopped and taskList is null. Returning here skips
		// pauseTaskOnExit, which would index taskList, and also skips closing the database and
		// exiting the app; the stopped service is no longer handed out, as before its first start.
		if(isLogout){
			isLogout = false;
			mInstance = null;
			return;
		}
		// In-flight files are saved as incomplete here, and only afterwards is the database
		// closed; in the other order the saves would reach a closed database.
		pauseTaskOnExit();
		JCloudDatabaseHelper.closeDB();
		ThumbnailsCache.clear();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent, as the system may send on a restart, is ignored.
		if(intent != null){
			String action = intent.getAction();
			JLog.d(TAG, "onStart() action="+action);
			
			if(ADD_EMERGENCY_TASK.equals(action)){
				/** 请求紧急下载，中断其它操作，优先下载，完成后上传  */
				JDFile file = (JDFile) intent.getSerializableExtra(TRANSMISSION_FILE);
				// The emergency file goes through the handler so that its database write and the
				// start of the emergency thread happen on the background thread, in that order.
				sendMessage(OPEN_FILE, file);
			}else if(ADD_TRANSMISSION_TASK.equals(action)){
				/** 新加入的传输任务（setTransmissionList），唤醒传输线程 */
				beginTransmissionTask();
			}else if(CANCEL_EMERGENCY_TASK.equals(action)){
				// Pausing the emergency file leads to its onPause callback, which deletes its
				// record and resumes the tasks it interrupted.
				if(emergencyThread != null){
					emergencyThread.doPause(emergencyThread.getCurrentFile());
				}
				emergencyThread = null;
			}else if(LOGIN_SUCCESSFULLY_TASK.equals(action)){
				// After login: refresh the album list on its own thread, load the saved queue on
				// the handler thread, and start watching the media store.
				syncCloudPhoto(SYNC_DELAY);
				sendMessage(INIT_TRANS_DATA, null);
				registMediaStoreListner();
			}else if(LOGOUT_SUCCESSFULLY_TASK.equals(action)){
				// Everything runs while holding the queue monitor, so no worker can take an item
				// between the manager clearing its data and the workers being told to stop.
				synchronized (transmissionList) {
					//清除账号数据缓存和传输任务列表
					mTransManager.clearTransingData();
					if(priorThread != null){
						resolveFileWhenExit(priorThread.getCurrentFile());
						priorThread.doStop();
					}
					
					for (int i = 0; i < THREAD_NUMBER; i++) {
						TransmissionThread transThread = taskList[i];
						resolveFileWhenExit(transThread.getCurrentFile());
						// This is the worker's own stopSelf, not the service's: it sets isRunning
						// to false, so once notifyAll below wakes the worker, the wait loop in
						// run() returns.
						transThread.stopSelf(false);
						transThread.doStop();
					}
					transmissionList.notifyAll();
				}
				// onDestroy reads this flag to skip pauseTaskOnExit, which would index the
				// taskList nulled on the next line.
				isLogout = true;//表示退出但未清空账号，执行完后停止传输服务
				taskList = null;
				stopSelf();
			}else if(STOP_BACKGROUND_TRANSMISSION.equals(action)){
				// transEmergencyFile(null) pauses the prior thread and puts the pool workers'
				// files back in the queue without starting a new thread; the flag keeps the
				// workers idle.
				hasStopBackgroud = true;
				transEmergencyFile(null);
			}else if(RESTORE_TRANSMISSION_AGAIN.equals(action)){
				// Clearing the flag first lets transEmergencyComplete clear the workers' prior
				// flags, or restart the paused prior file.
				hasStopBackgroud = false;
				transEmergencyComplete();
			}else if(OPEN_ALBUM_SUCCESS.equals(action)){
				JLog.d(TAG," open_album_success ");
				// The default 0 makes prepareSyncPhotoToServer return at once, since it ignores
				// ids of 0 or less.
				long albumNo = intent.getLongExtra("album_id", 0);
				JLog.d(TAG, " syncAlbumId == "+albumNo);
				//注册监听新相片变化
				if (JDBaseActivity.getAppPreferences().getLong("newphoto_taketime", 0) != 0 &&  mediaObserver!=null) {
					// The observer is only registered once a start time for new photos is stored;
					// registMediaStoreListner unregisters first, so repeated calls never add a
					// second registration.
					registMediaStoreListner();
				}
				// Cleared before the scan thread starts, or a scan after an earlier close would
				// stop at its first row.
				isCancelSync = false;
				// The scan queries the media store and sends network requests, so it runs on its
				// own thread; the synchronized scan method makes overlapping starts wait for each
				// other.
				new Thread("open_album"){
					@Override
					public void run() {
						/** 同步系统数据库中相机应用的图片 */
						prepareSyncPhotoToServer(albumNo);
					}
				}.start();
			}else if(CLOSE_ALBUM_SUCCESS.equals(action)){
				JLog.d(TAG," close_album_success ");
				// Only unregisters when the start-time preference is set, the same condition under
				// which opening an album registered the observer.
				if (JDBaseActivity.getAppPreferences().getLong("newphoto_taketime", 0) != 0) {
					JLog.d(TAG," unRegistMediaStoreListner ");
					unRegistMediaStoreListner();
				}
				isCancelSync = true;
			}
		}
	}
	
	private boolean isCancelSync = false;
	/**
	 * Name of the last photo reported as already stored; checkBeforUpload toasts a name only when
	 * it differs from this, so one photo is not announced twice in a row.
	 */
	String photoName="";
	
	/**
	 * Removal, unmount and bad removal mark the card missing; mount marks it present. Both post
	 * RESTORE_SDCARD, while the scanner events only log.
	 */
	private final BroadcastReceiver sdcardListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			JLog.d(TAG, "sdcardListener onReceive() action="+action);
			
			if (Intent.ACTION_MEDIA_REMOVED.equals(action)
					|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
					|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
				long totalSize = FileUtils.getAvailaleSize();
				// The photo scan loop and uploadPhotoToServer read this flag, so they stop or skip
				// once the card is gone.
				sdIsMounted = false;
				JLog.d(TAG,"onReceive() 挂载状态："+sdIsMounted+", sdcard 剩余空间："+totalSize);
				sendMessage(RESTORE_SDCARD, false);
			} else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
				long totalSize = FileUtils.getAvailaleSize();
				JLog.d(TAG,"onReceive() 开始扫描！挂载状态："+sdIsMounted+", sdcard 剩余空间："+totalSize);
			} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				long totalSize = FileUtils.getAvailaleSize();
				JLog.d(TAG,"onReceive() 扫描完成！挂载状态："+sdIsMounted+", sdcard 剩余空间："+totalSize);
			} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				sdIsMounted = true;
				long totalSize = FileUtils.getAvailaleSize();
				JLog.d(TAG,"onReceive() 重新挂载成功，扫描完成，挂载状态："+sdIsMounted+", sdcard 剩余空间："+totalSize);
				sendMessage(RESTORE_SDCARD, true);
			}
		}
		
	};
	
	/** 是否有SD卡 */
	boolean sdIsMounted = false;
	/**
	 * Reacts only to connectivity changes and records whether the active network is Wi-Fi.
	 */
	private BroadcastReceiver netBroadcast = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				isOpenWifi = NetUtils.isWifi();
				JLog.d(TAG,"onReceive() net change isWifi() = "+isOpenWifi);
					if(isOpenWifi){
						// Both branches post RESTORE_WIFI; its handler does not read the Boolean
						// and checks the user's Wi-Fi setting itself after the delay.
						sendMessage(RESTORE_WIFI, true);
						JLog.d(TAG,"current network is available show toast open!!!!!!!!!!!!");
					}else{
						sendMessage(RESTORE_WIFI, false);
						JLog.d(TAG,"current network is available show toast close!!!!!!!!!!!!");
					}
			}
		}
	}; 
	/**
	 * 注册网络接收器
	 */
	private void registerNetChangeBroadcast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netBroadcast, filter);
	}

	/**
	 * 注册SDCard接收器
	 */
	private void registerSDCardListener(){
		IntentFilter fileFilter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
		fileFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		fileFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		fileFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		fileFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		fileFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry a file: URI, and a filter with no data scheme does not match
		// intents that have data, so without this line none of these actions would arrive.
		fileFilter.addDataScheme("file");
		registerReceiver(sdcardListener, fileFilter);
	}
	
	/** 优先下载的下载任务开始后，执行完毕，停止自己之后执行后续的动作*/
	final void priorTransmissionComplete(){
		// Runs when a prior transfer ends in any way: each pool worker's current file goes back to
		// the top of the queue in PRIOR_STATE, and the workers are allowed to take items again.
		JLog.d(TAG, "priorTransmissionComplete()");
		synchronized(transmissionList){
			for (int i = 0; i < THREAD_NUMBER; i++) {
				TransmissionThread transThread = taskList[i];
				JDFile file = transThread.getCurrentFile();
				if(file != null){
					file.setTransmissionState(JDFile.PRIOR_STATE);
					mTransManager.addItem2Top(file);
				}
				// While background transfer is stopped, the workers stay flagged prior and keep
				// out of the queue even after the prior file is done.
				if (!hasStopBackgroud) {
					transThread.setIsPrior(false);
				}
			}
			// Wakes workers waiting on an empty list, so they see the files just put back on top.
			transmissionList.notifyAll();
		}
	}
	
	/**
	 * Not synchronized on the queue. It pauses a transferring prior thread and remembers that in
	 * hasPriorThread, stops every busy pool worker and saves its file as unfinished, then starts
	 * an emergency thread when a file is given.
	 */
	final void transEmergencyFile(JDFile file){
		int i = 0;
		setHasPriorThread(false);
			if(priorThread != null){
				JDFile jFile = priorThread.getCurrentFile();
				if(jFile != null && jFile.getTransmissionState() == JDFile.TRANSING_STATE){
					priorThread.doPause(jFile);
					setHasPriorThread(true);
				}
			}
			for (; i < THREAD_NUMBER; i++) {
				TransmissionThread thread = taskList[i];
				JDFile jFile = thread.getCurrentFile();
				if(jFile != null){
					// The prior flag is set before doStop, so the worker's loop does not take a
					// new item while the stopped transfer unwinds.
					thread.setIsPrior(true);
					jFile.setTransmissionState(JDFile.DEFAULT_STATE);
					thread.doStop();
					// The direction is read from the upload path: a worker uploading a file with a
					// non-empty upload path is saved as TRANS_UPLOAD, and one with an empty path
					// as TRANS_DOWNLOAD.
					if(TextUtils.isEmpty(jFile.getUploadFilePath())){
						jFile.setOperateType(JDFile.TRANS_DOWNLOAD);
					}else{
						jFile.setOperateType(JDFile.TRANS_UPLOAD);
					}
					jFile.setIsFinished(JDFile.TRANS_UNCOMPLETE);
					UploadTable.insertOrUpdate(jFile);
					// Stopped files are put back at the top of the queue, so they are the first
					// items taken once the workers resume.
					mTransManager.addItem2Top(jFile);
				}
			}
			if(file != null){
				// This constructor does not start the thread, so start() is called here; the
				// thread runs only this one file and then ends.
				emergencyThread =  new TransmissionThread(file,EMERGENCY_TASK_THREAD);
				emergencyThread.start();
			}
	}
	
	/** 恢复被优先级传输中断的其他传输任务 */
	final void transEmergencyComplete(){
		// When transEmergencyFile paused a running prior file, that file is restarted in a new
		// prior thread and the pool workers stay flagged prior; otherwise the workers' flags are
		// cleared so they resume.
		if(isHasPriorThread()){// 点击下载时新建优点传输线程
			// The old thread object still holds the paused file, so it is read before the
			// reference is replaced.
			JDFile jFile = priorThread.getCurrentFile();
			priorThread = null;
			priorThread = new TransmissionThread(jFile,PRIOR_TASK_THREAD);
			priorThread.start();
		}else if(taskList != null){
			//共有两个线程，只要任一线程判断可以暂停从等待队列调度数据
			for (int i = 0; i < THREAD_NUMBER; i++) {
				// After logout taskList is null, and the check above skips this loop.
				taskList[i].setIsPrior(false);
			}
		}
	}
	
	/**
	 * 发送消息，通知改变状态
	 * @param op
	 * @param jFile
	 */
	private void sendMessage(int op, Object jFile){
		// A null payload sends an empty message, so msg.obj is null in the handler; OPEN_FILE
		// reads obj without a check, so it must always be sent with a file.
		if(jFile != null){
			Message msg = new Message();
			msg.what = op;
			msg.obj = jFile;
			mHandler.sendMessage(msg);
		}else{
			mHandler.sendEmptyMessage(op);
		}
		
	}
	
	/**
	 * 唤醒等待任务的传输线程
	 */
	public void beginTransmissionTask() {
		JLog.d(TAG, "onStart() beginTransmissionTask()");
		synchronized (transmissionList) {
			// Workers loop while the list is empty anyway, so waking them only helps when there is
			// something to take.
			if (!transmissionList.isEmpty())
				transmissionList.notifyAll();
		}
	}

	/**
	 * 暂停下载或上传任务
	 * 
	 * @param file
	 */
	public void pauseTransmission(final JDFile file) {
		JLog.d(TAG, "pauseTransmission()");
				// A file held by the prior thread is paused there, and the pool workers are not
				// checked; otherwise each pool worker whose file matches is paused.
				if(!isPausePriorTransmission(file)){
					JLog.d(TAG, "pauseTransmission() jFile="+file);
					for (int i = 0; i < THREAD_NUMBER; i++) {
						TransmissionThread thread = taskList[i];
						JDFile jFile = thread.getCurrentFile();
						if(jFile != null){
							// Downloads are matched by URL and uploads by local upload path and
							// target folder, chosen by whether the requested file has an upload path.
							if(TextUtils.isEmpty(file.getUploadFilePath())){
								if (jFile.getUrl().equals(file.getUrl())) {
									thread.doPause(jFile);
									//暂停直接停止
									thread.setCurrentFile(null);
								} 
							}else{
								if (jFile.getUploadFilePath().equals(file.getUploadFilePath()) && jFile.getParentId().equals(file.getParentId())) {
									thread.doPause(jFile);
									thread.setCurrentFile(null);
								}
							}
						}
						
					}
				}
	}
	
	/** 判断优先线程中包含的数据 */
	private boolean isPausePriorTransmission(final JDFile file){
		if(priorThread != null){
			JDFile jFile = priorThread.getCurrentFile();
			if(jFile != null){
				// Matching uses JDFile.equals here, while the pool path in pauseTransmission
				// compares URL or upload path and parent id.
				if(file.equals(jFile)){
					JLog.d(TAG, "isPausePriorTransmission()");
					priorThread.doPause(jFile);
					priorThread = null;
					// The prior reference is dropped first, then the pool workers' files are
					// requeued and the workers released, so the pool resumes without it.
					priorTransmissionComplete();
					return true;
				}
			}
		}
		return false;
	}
	
	/** 暂停所有传输任务 */
	public void pauseAllTransmissions() {
		synchronized (transmissionList) {
			// Clearing the list first means any worker that wakes finds nothing and goes back to
			// waiting instead of starting another file.
			transmissionList.clear();
			transmissionList.notifyAll();
		}
		JLog.d(TAG, "pauseAllTransmissions()");
		if(priorThread != null){
			JDFile jFile = priorThread.getCurrentFile();
			if(jFile != null && jFile.getTransmissionState() == JDFile.TRANSING_STATE){
				priorThread.doPause(jFile);
				priorThread = null;
			}
		}
		for (int i = 0; i < THREAD_NUMBER; i++) {
			TransmissionThread transThread = taskList[i];
			JDFile jFile = transThread.getCurrentFile();
			if(jFile != null && jFile.getTransmissionState() == JDFile.TRANSING_STATE){
				transThread.doPause(jFile);
			}
		}
		// Kept by the manager; retryAllTransmissions writes false to it again.
		mTransManager.savePauseAllstate(true);// 保存一个全部暂停的标志位
	}

	/**
	 * 重试某个传输列表任务
	 * @param file  文件对象
	 */
	public void retryTransmission(final JDFile file) {
		JLog.d(TAG, "retryTransmission() jFile="+file);
		file.setTransmissionState(JDFile.DEFAULT_STATE);
		// The state is reset to DEFAULT before startTransmission, which hands the file to the
		// manager's startPauseTask.
		startTransmission(file);
	}

	/** 重新开启所有已暂停的传输任务 */
	public void retryAllTransmissions(List<JDFile> jFiles) {
		// The manager puts paused items back into the queue, and the waiting workers are woken
		// while the monitor is still held.
		synchronized (transmissionList) {
			mTransManager.retryAll();
			transmissionList.notifyAll();
			mTransManager.savePauseAllstate(false);// 去除全部暂停状态
		}
		JLog.d(TAG, "retryAllTransmissions()");
		// A transferring prior file is paused and the prior thread dropped, so from here the
		// retried items are run by the pool.
		if(priorThread != null){
			JDFile jFile = priorThread.getCurrentFile();
			if(jFile != null && jFile.getTransmissionState() == JDFile.TRANSING_STATE){
				priorThread.doPause(jFile);
				priorThread = null;
			}
		}
		for (int i = 0; i < THREAD_NUMBER; i++) {
			TransmissionThread thread = taskList[i];
			JDFile jFile = thread.getCurrentFile();
			if(jFile != null && jFile.getTransmissionState() == JDFile.TRANSING_STATE){
				if(jFile.getTransmissionState() != JDFile.TRANSING_STATE){
					thread.doPause(jFile);
				}
			}
		}
	}

	/**
	 * 开始某个传输任务
	 * @param jFile 文件对象
	 */
	public void startTransmission(JDFile jFile) {
			// When both workers are transferring, one is paused first. For example, files saved at
			// times 1000 and 2000 make pauseOneThread pause the one saved at 2000.
			if(isThreadBusing()){
				pauseOneThread();
			}
			// The manager starts the task while the monitor is held, and notifyAll lets a free
			// worker take it.
			synchronized (transmissionList) {
				mTransManager.startPauseTask(jFile);
				transmissionList.notifyAll();
			}
	}

	/** 可以并发的下载线程队列繁忙中 */
	private boolean isThreadBusing(){
		// Only files in TRANSING_STATE count, so a worker that holds an errored or paused file is
		// treated as free.
		int taskRunCount = 0;
		for (int i = 0; i < THREAD_NUMBER; i++) {
			TransmissionThread thread = taskList[i];
			JDFile jFile = thread.getCurrentFile();
			if(jFile != null && jFile.getTransmissionState() == JDFile.TRANSING_STATE){
				++ taskRunCount;
			}
		}
		return taskRunCount >= THREAD_NUMBER;
	}
	
	/** 暂停保存时间较晚的那个线程任务 */
	private boolean pauseOneThread(){
		boolean pauseResult = true;
		try{
			// A worker with no file makes the getSavedTime call throw; the catch prints it and
			// returns false, and nothing is paused.
			JDFile file1 = taskList[0].getCurrentFile();
			JDFile file2 = taskList[1].getCurrentFile();
			// The later-saved file is paused; with equal times the else branch pauses worker 0.
			// The paused file is flagged priorPause and put at the top of the queue.
			if(file1.getSavedTime() < file2.getSavedTime()){
				taskList[1].doPause(file2);
				JLog.d(TAG, "do pause second file "+file2.getFileName());
				file2.setPriorPause(true);
				mTransManager.addItem2Top(file2);
			}else{
				taskList[0].doPause(file1);
				JLog.d(TAG, "do pause first file "+file1.getFileName());
				file1.setPriorPause(true);
				mTransManager.addItem2Top(file1);
			}
		}catch (Exception e) {
			e.printStackTrace();
			pauseResult = false;
		}
		return pauseResult;
	}

	/**
	 * 优先进行某个传输任务
	 * @param jFile
	 */
	public void priorTransmission(JDFile jFile) {
		// Under the queue monitor: the current prior file is paused and requeued, the chosen file
		// is taken from the pool or the queue, a new prior thread runs it, and each pool worker
		// not yet flagged prior is flagged and paused.
		synchronized(transmissionList){
			if(priorThread != null){
				JDFile file = priorThread.getCurrentFile();
				if(file != null && file.getTransmissionState() == JDFile.TRANSING_STATE){
					priorThread.doPause(file);
					file.setTransmissionState(JDFile.DEFAULT_STATE);
					file.setPriorPause(true);
					mTransManager.addItem2Top(file);
				}
				priorThread.setCurrentFile(null);
				priorThread = null;
			}
			// indexOf uses JDFile.equals. -1 means the file is not waiting in the queue, so it may
			// be running on a pool worker, which is then stopped and emptied.
			int position = transmissionList.indexOf(jFile);
			JLog.d(TAG, "priorTransmission() position="+position);
			if (position == -1) {
				JLog.d(TAG, "priorTransmission position is -1");
				if(jFile.equals(taskList[0].getCurrentFile())){
					taskList[0].setIsPrior(true);
					taskList[0].doStop();
					taskList[0].setCurrentFile(null);
				}else if(jFile.equals(taskList[1].getCurrentFile())){
					taskList[1].setIsPrior(true);
					taskList[1].doStop();
					taskList[1].setCurrentFile(null);
				}
			}else{
				//如果保存在等待队列中删除任务
				mTransManager.deleTransingItem(jFile);
			}
			// Started only after the file has left the queue and the pool, so the same file is
			// never transferred twice at once.
			priorThread = new TransmissionThread(jFile,PRIOR_TASK_THREAD);
			priorThread.start();
			
			for (int i = 0; i < THREAD_NUMBER; i++) {
				TransmissionThread thread = taskList[i];
				JDFile file = thread.getCurrentFile();
				// Workers already flagged, such as the one stopped above, are skipped. The others
				// are flagged first so that, after the pause, their loop takes no new item.
				if(!thread.getIsPrior()){
					thread.setIsPrior(true);
					if (null != file) {//把之前的下载任务设置成已暂停
						file.setPriorPause(true);
						thread.doPause(file);
					}
				}
			}
			transmissionList.notifyAll();
		}
	}

	/**
	 * 删除某个传输任务
	 * @param jFile
	 */
	public void deleteTransmission(JDFile jFile) {
		synchronized(transmissionList){
			// The file is removed from the manager and the list first, so no worker can take it
			// while a running transfer of it is stopped below.
			mTransManager.deleTransingItem(jFile);
			if(transmissionList.contains(jFile)){
				transmissionList.remove(jFile);
				JLog.d(TAG, "deleteTransmission contains file!!");
			}
			transmissionList.notifyAll();
		}
		// Only a file that is transferring needs a thread stopped; a waiting file is fully removed
		// by the steps above.
		if(jFile.getTransmissionState() == JDFile.TRANSING_STATE){
			if(isDeletePriorTransmission(jFile)){
				return;
			}
		// Same matching rule as pauseTransmission, but doStop is used instead of doPause.
		for (int i = 0; i < THREAD_NUMBER; i++) {
			TransmissionThread thread = taskList[i];
			JDFile file = thread.getCurrentFile();
			if(file != null){
				if(TextUtils.isEmpty(jFile.getUploadFilePath())){
					if (file.getUrl().equals(jFile.getUrl())) {
						thread.doStop();
						thread.setCurrentFile(null);
					}
				}else{
					if (file.getUploadFilePath().equals(jFile.getUploadFilePath()) && file.getParentId().equals(jFile.getParentId())) {
						thread.doStop();
						thread.setCurrentFile(null);
					}
				}
			}
			}
		}
		notifyAnima();
	}
	/**
	 * On a match with the prior thread's file it stops that transfer, drops the thread and lets
	 * the pool resume; returns false when there is no prior thread or no match.
	 */
	private boolean isDeletePriorTransmission(final JDFile jFile){
		if(priorThread != null){
			JDFile file = priorThread.getCurrentFile();
			if(file != null){
				if(jFile.equals(file)){
					JLog.d(TAG, "isPausePriorTransmission()");
					priorThread.doStop();
					priorThread = null;
					priorTransmissionComplete();
					return true;
				}
			}
		}
		return false;
	}

	/** 删除所有任务 */
	public void deleteAllTransmissions() {
		synchronized(transmissionList){
			mTransManager.deleteAllTransmissions();
			if (!transmissionList.isEmpty())
				transmissionList.clear();
			transmissionList.notifyAll();
		}
		JLog.d(TAG, "deleteAllTransmissions()");
		// The prior thread is stopped only if it still holds a file; then every pool worker's
		// transfer is stopped and its file cleared.
		if(priorThread != null && priorThread.getCurrentFile() != null){
			priorThread.doStop();
			priorThread.setCurrentFile(null);
			priorThread = null;
		}
		for (int i = 0; i < THREAD_NUMBER; i++) {
			TransmissionThread thread = taskList[i];
			if(thread.getCurrentFile() != null){
				thread.doStop();
				thread.setCurrentFile(null);
			}
		}
		notifyAnima();
	}
	
	/**
	 * Tells the registered listener whether a pool worker is transferring; prior and emergency
	 * threads are not counted, since hasTransingTask only checks taskList.
	 */
	final void notifyAnima(){
		if(uploadSuccessListener != null){
			if(hasTransingTask()){
				JLog.d(TAG, "notifyAnima hasTransingTask");
					uploadSuccessListener.onTransmissionStatus(true);
			}else{
				JLog.d(TAG, "notifyAnima not hasTransingTask");
				uploadSuccessListener.onTransmissionStatus(false);
			}
		}
	}
	
	/**
	 * Reads the manager's task count rather than the workers, so queued and running items both
	 * count.
	 */
	public static boolean hasProgressTask(){
		return mTransManager.getTrasingTastSize() > 0;
	}

	/**
	 * 传该任务队列是否包含上传/下载任务
	 * @return
	 */
	public static boolean hasTransingTask() {
		// True as soon as one pool worker holds a file in TRANSING_STATE.
		boolean hasTransingTask = false;
		JDFile file = null;
		TransmissionThread thread = null;
		// No workers before the service is created and after a logout.
		if (taskList == null) {
			return false;
		}
		for (int i = 0; i < THREAD_NUMBER; i++) {
			thread = taskList[i];
			// A worker starts running in its constructor, before the next one is in the array.
			file = thread == null ? null : thread.getCurrentFile();
			if (file != null && file.getTransmissionState() == JDFile.TRANSING_STATE) {
				JLog.d(TAG, "file = "+file.getFileName()+"  i = "+i);
				hasTransingTask = true;
				break;
			}
		}
		return hasTransingTask;
	}

	/**
	 * 退出时停止所有传输线程并整理当前文件
	 */
	public void pauseTaskOnExit() {
		// The prior thread's file is saved and the reference dropped; pool workers are stopped,
		// told to leave their loop, and their files saved.
		if(priorThread != null){
			resolveFileWhenExit(priorThread.getCurrentFile());
			priorThread.setCurrentFile(null);
			priorThread = null;
		}
		for (int i = 0; i < THREAD_NUMBER; i++) {
			TransmissionThread thread = taskList[i];
			thread.doStop();
			thread.stopSelf(false);
			resolveFileWhenExit(thread.getCurrentFile());
			thread.setCurrentFile(null);
		}
		// Wakes the workers blocked in wait so that, with isRunning now false, they return from
		// run().
		synchronized (transmissionList) {
			transmissionList.notifyAll();
		}
		// taskList is nulled last, after every worker has been handled.
		taskList = null;
	}
	
	/**
	 * 退出执行文件的本地整理工作
	 * @param jFile
	 */
	private void resolveFileWhenExit(JDFile jFile){
		// Null input is ignored. Only files still transferring and not complete are reset to
		// DEFAULT, given a direction from the upload path, and written to the table if marked
		// TRANS_UNCOMPLETE.
		if(jFile != null){
			if(jFile.getTransmissionState() == JDFile.TRANSING_STATE
					&& jFile.getIsFinished() != JDFile.TRANS_COMPLETE){
				jFile.setTransmissionState(JDFile.DEFAULT_STATE);
				if(TextUtils.isEmpty(jFile.getUploadFilePath())){
					jFile.setOperateType(JDFile.TRANS_DOWNLOAD);
				}else{
					jFile.setOperateType(JDFile.TRANS_UPLOAD);
				}
				JLog.d(TAG, "resolveFileWhenExit file = "+jFile.getFileName());
				if(jFile.getIsFinished() == JDFile.TRANS_UNCOMPLETE){
					UploadTable.insertOrUpdate(jFile);
				}
			}
		}
	}

	public boolean isHasPriorThread() {
		return hasPriorThread;
	}

	public void setHasPriorThread(boolean hasPriorThread) {
		this.hasPriorThread = hasPriorThread;
	}

	public void setHttpTransmissionListener(HttpTransmissionListener httpTransmissionListener) {
		this.httpTransmissionListener = httpTransmissionListener;
	}

	public HttpTransmissionListener getHttpTransmissionListener() {
		return httpTransmissionListener;
	}

	public static void registUploadSuccessListener(TaskChangeListener uploadSuccessListener) {
		HttpTransmissionService.uploadSuccessListener = uploadSuccessListener;
	}

	/**
	 * The listener is told there is activity before the list reaches the manager, so the animation
	 * starts before any worker has picked an item.
	 */
	public static void setTransmissionList(ArrayList<JDFile> list) {
		if (uploadSuccessListener != null) {
			JLog.d(TAG, "notifyAnima hasTransingTask");
			uploadSuccessListener.onTransmissionStatus(true);
		}
		mTransManager.addTranTaskList(list);
	}

	/** 按保存时间把第二个列表中的文件插入到第一个列表中 */
	public static ArrayList<JDFile> getSortedFiles(ArrayList<JDFile> files, ArrayList<JDFile> insertFiles) {
		// Returns a new list, and the inputs are left as they are. With saved times files [10, 30]
		// and insertFiles [20, 40], 20 goes before 30 and 40 is appended, giving [10, 20, 30, 40];
		// an equal time goes after the existing entry.
		ArrayList<JDFile> sortedFiles = new ArrayList<JDFile>();
		if (files != null && files.size() > 0) {
			sortedFiles.addAll(files);
			if (insertFiles != null && insertFiles.size() > 0) {
				for (int i = 0; i < insertFiles.size(); i++) {
					for (int j = 0; j < sortedFiles.size(); j++) {
						// Each inserted file goes before the first entry saved later than it,
						// scanning the growing list from the start.
						if (sortedFiles.get(j).getSavedTime() > insertFiles.get(i).getSavedTime()) {
							sortedFiles.add(j, insertFiles.get(i));
							break;
						}
						if (j == sortedFiles.size() - 1) {
							sortedFiles.add(insertFiles.get(i));
							break;
						}
					}
				}
				return sortedFiles;
			}
		} else if (insertFiles != null && insertFiles.size() > 0) {
			// With no base list, the insert list is copied in its own order, unsorted.
			sortedFiles.addAll(insertFiles);
		}
		return sortedFiles;
	}

	/** 判断文件是否为云相册，本地没有相册数据时从缓存中读取 */
	public static boolean checkIsCloudAlbum(Long fileId) {
		// The whole check holds the album lock, so a refresh in syncCloudPhoto cannot clear the
		// list between the size read and the scan.
		synchronized (cloudAlbums) {
		int size = cloudAlbums.size();
		if (size <= 0) {
			// The cached string goes through the same parser as a server reply, with
			// checkCloudAlbum false, so no status request is sent from here.
			String cloudFlag = JDBaseActivity.getAppPreferences().getString(CLOUD_ALBUM_FLAG, "");
			try {
				processCloudAlbumData(new JSONObjectProxy(cloudFlag), false);
			} catch (JSONException e) {
				// No cached album list yet ("" is no JSON): nothing is a cloud album.
			}
			size = cloudAlbums.size();
			if (size <= 0) {
				return false;
			}
		}
		// Linear search on each album's fileId; an id found in the list counts as a cloud album.
		for (int i = 0; i < size; i++) {
			if (fileId.longValue() == cloudAlbums.get(i).getLongOrNull("fileId").longValue()) {
				return true;
			}
		}
		return false;
		}
	}
	
	/**
	 * Looper thread that starts itself in its constructor and also serves as the Handler's
	 * callback; returning true from handleMessage means the Handler's own handleMessage is never
	 * called.
	 */
	class BGThread extends HandlerThread implements Handler.Callback{

		public BGThread(String name) {
			super(name);
			JLog.d(TAG, "UpdateTableThread name = "+name);
			start();
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case INIT_TRANS_DATA:
					JLog.d(TAG,"login success and init trans data");
					// With no network nothing is loaded; when the Wi-Fi-only setting is on,
					// loading also needs Wi-Fi.
					boolean isConnectNet = NetUtils.checkNetWork();
					if(isConnectNet){
						boolean isOnlyWifi = UserUtils.getWIFIDownloadAndUpload();
						JLog.d(TAG, "onStart() isOnlyWifi="+isOnlyWifi);
						if(isOnlyWifi){
							if(NetUtils.isWifi()){
								// The manager gets null rather than a list here; the workers are
								// woken right after it loads its data.
								mTransManager.addTranTaskList(null);//初始化后即可开始下载任务
								beginTransmissionTask();
							}
						}else{
							mTransManager.addTranTaskList(null);//初始化后即可开始下载任务
							beginTransmissionTask();
						}
					}
					break;
				case RESTORE_WIFI:
					// The wait runs on a new thread so the 5 second sleep does not block other
					// messages. Only with the Wi-Fi-only setting on is INIT_TRANS_DATA posted
					// again afterwards.
					new Thread(){
						@Override
						public void run() {
							boolean isOnlyWifi = UserUtils.getWIFIDownloadAndUpload();
							JLog.d(TAG,"RESTORE_WIFI isOnlyWifi = "+isOnlyWifi);
								if(isOnlyWifi){
									try {
										Thread.sleep(DELAY_CHECK);//等待下稳定
									} catch (Exception e) {
										e.printStackTrace();
									}
									sendMessage(INIT_TRANS_DATA, null);
								}
						}
					}.start();
					break;
				case RESTORE_SDCARD:
					new Thread("Restore SDCard"){
						@Override
						public void run() {
								try {
									Thread.sleep(DELAY_CHECK);//等待下稳定
								} catch (Exception e) {
									e.printStackTrace();
								}
									// After the delay only the transfer animation status is
									// refreshed; no transfer is restarted from here.
									notifyAnima();
						}
				}.start();
					break;
				// obj must be a JDFile, which onStart always supplies for this code.
				case OPEN_FILE:
					JDFile jFile = (JDFile) msg.obj;
					// The emergency file is stamped with the current time and saved as an
					// unfinished download before transEmergencyFile interrupts the other
					// transfers.
					jFile.setSavedTime(System.currentTimeMillis());
					jFile.setIsFinished(JDFile.TRANS_UNCOMPLETE);
					jFile.setOperateType(JDFile.TRANS_DOWNLOAD);
					UploadTable.insertOrUpdate(jFile);
					transEmergencyFile(jFile);
					break;
				// Saves the manager's pending data, then closes the database and clears the
				// thumbnail cache, in that order.
				case SAVE_ALL_TRANSLIST:
					mTransManager.saveAllunTransData();
					JCloudDatabaseHelper.closeDB();
					ThumbnailsCache.clear();
					break;
			case SYNC_PHOTH_AFTER_LOGIN:
				if(msg.obj != null){
					// Runs the scan on the handler thread itself, so other messages wait until the
					// scan has finished.
					prepareSyncPhotoToServer((Long)msg.obj);
				}
				break;
		}
		return true;
	}

	}
	
	
	
	/** 下载或上传的文件显示有传输进度，下载成功或失败或上传完成均要变化 */
	class TransmissionThread extends Thread implements HttpTransmissionListener {
		/**
		 * While true, the pool loop takes no new items; prior, emergency and logout paths set it
		 * to keep a worker out of the queue.
		 */
		private boolean isSetPrior;
		private CommonBreakPointDownloadExcutor downloadExcutor;
		/**
		 * Replaced on each upload check and again when the real upload starts, so doStop and
		 * doPause act on the latest executor.
		 */
		SocketBreakPointUploadExcutor uploadExcutor;
		/**
		 * Pool loop condition; stopSelf(false) clears it, and the worker leaves at its next check
		 * or wake-up.
		 */
		private boolean isRunning = true;
		/**
		 * Read and written from other threads without a lock, by pause, delete, prior and exit
		 * handling.
		 */
		private JDFile currentFile;

		/**
		 * Pool-worker constructor: the worker names itself and starts at once.
		 */
		TransmissionThread(int i) {
			JLog.d(TAG, "TransmissionThread() i="+i);
			this.setName("trans_thread"+i);
			start();
		}
		
		/**
		 * One-shot constructor for prior and emergency threads: it holds one file and does not
		 * start, so callers call start().
		 */
		TransmissionThread(JDFile jFile,String flag) {
			JLog.d(TAG, "TransmissionThread() file="+jFile);
			this.setName(flag);
			currentFile = jFile;
		}

		/**
		 * The argument becomes isRunning, so passing false ends the pool loop.
		 */
		public void stopSelf(boolean isSetStopThread) {
			this.isRunning = isSetStopThread;
		}

		public void setIsPrior(boolean isSetPrior) {
			this.isSetPrior = isSetPrior;
		}

		public boolean getIsPrior() {
			return isSetPrior;
		}
		
		public void setCurrentFile(JDFile jFile){
			currentFile = jFile;
		}
		
		public JDFile getCurrentFile(){
			return currentFile;
		}
		
		/**
		 * 上传前向服务器检查文件
		 */
		private synchronized void checkUploadOnServer(final JDFile jfile, final File file) {
			// Synchronized on this worker, the same monitor its listener callbacks use.
			JLog.d(TAG, "checkUploadOnServer() file="+jfile);
			JSONObject object = new JSONObject();
			String jmd = "";
			try {
				object.put("fileName", jfile.getFileName());//原始文件名
				object.put("parentId", jfile.getParentId());
				object.put("fileLength", file.length());
				object.put("filePath", jfile.getLocalParentPath());
				jmd = jfile.getUploadFileJmd();
				object.put("JMD", jmd);//上传文件名
				// uploadType is 0 when the file has no local parent path and 1 when it has one.
				if(TextUtils.isEmpty(jfile.getLocalParentPath())){
					object.put("uploadType", 0);
				}else{
					object.put("uploadType", 1);
				}
				object.put("clientName", "android");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			uploadExcutor = new SocketBreakPointUploadExcutor();
			uploadExcutor.sendUploadCheckRequest("POST", "https://gateway.example" + CommonConstant.URI_UPLOAD_CHECK_NEW, object,
					new SocketRequestListener(){
				
				@Override
				public void onError(Exception exception) {
					JLog.d(TAG, "checkUploadOnServer() onError ");
					// Error type 0 with an empty message, so the pool path shows the generic
					// failure toast with the file name.
					TransmissionThread.this.onError(jfile, 0, "");
				}

				@Override
				public void onRequestStart() {
					JLog.d(TAG, "checkUploadOnServer() onRequestStart ");
					TransmissionThread.this.onStart(jfile);
				}

				@Override
				public synchronized void onRequestFinished(JSONObjectProxy responseMessage) {
					// A missing returnCode becomes -100, which takes the error branch below.
					int code = responseMessage.getIntOrNull("returnCode") == null ? -100 : responseMessage.getIntOrNull("returnCode");
					JLog.d(TAG, "checkUploadOnServer() onRequestFinished() jsonobject = "+responseMessage.toString());
					// Code 0 means the server accepted the file and returned its URL. The real
					// upload then runs on this worker, which takes no other file meanwhile.
					if(code == 0){
						final String jmd5 = responseMessage.getStringOrNull("JMD");
						final String url = responseMessage.getStringOrNull("url");
						jfile.setUrl(url);
						jfile.setUploadFileDetail(responseMessage);
						uploadExcutor = new SocketBreakPointUploadExcutor();
						uploadExcutor.startUploadFile(url, jfile, jmd5, TransmissionThread.this);
					}else{
						// For example, returnCode 3 gives onError(jfile, 604, "3"), and since the
						// message is not empty the pool path shows "3" as the toast.
						TransmissionThread.this.onError(jfile, RESPONSE_ERROR_CODE, code + "");
					}
					JLog.d(TAG, "checkUploadOnServer() onRequestFinished() code = " + code);
				}

				@Override
					public void onRequestFinished(String s) {
					}
			});
		}

		/**
		 * Signals both executors, whichever exist, with code 2; doPause passes 5 only to the
		 * executor for the file's direction.
		 */
		public void doStop(){
			if (downloadExcutor != null) {
				downloadExcutor.stopDownloadFile(2);
			}
			if (uploadExcutor != null) {
				uploadExcutor.stopUploadFile(2);
			}
		}
		
		public void doPause(JDFile jFile){
			if(jFile == null){
				JLog.d(TAG, "doPause file is null,return!");
				return;
			}
			// An empty upload path means a download, matching the rule in executeTrasmission.
			if(TextUtils.isEmpty(jFile.getUploadFilePath())){
				if(downloadExcutor != null){
					downloadExcutor.stopDownloadFile(5);
				}else{
					JLog.w(TAG, "downloadExcutor is null!");
				}
			}else{
				if(uploadExcutor != null){
					uploadExcutor.stopUploadFile(5);
				}else{
					JLog.w(TAG, "uploadExcutor is null!");
				}
			}
		}
		
		/**************************以下都是监听板块**************************/
		@Override
		public synchronized void onError(final JDFile file, int errorType, final String msg) {
			// Every callback branches on the thread name: the emergency thread reports only
			// downloads to the listener and then resumes the others; the pool and prior threads
			// update the manager, inform the listener only when it is a
			// TransmissionManagerActivity, and refresh the animation.
			JLog.d(TAG, "onError() "+file.getFileName());
			if(EMERGENCY_TASK_THREAD.equals(getName())){
				if(httpTransmissionListener != null && TextUtils.isEmpty(file.getUploadFilePath())){
					httpTransmissionListener.onError(file, errorType, msg);
				}
				// Whatever the error, the emergency thread hands control back to the interrupted
				// transfers.
				transEmergencyComplete();
			}else{
				file.setTransmissionState(JDFile.ERROR_STATE);
				// Toasts are posted to the handler thread; an empty message shows the file name
				// with the generic failure text, otherwise the message itself.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(TextUtils.isEmpty(msg)){
							showToast(file.getFileName()+getString(R.string.common_receive_or_upload_file_fail));
						}else{
							showToast(msg);
						}
					}
				});
				mTransManager.onError(file);
				// The worker's file is cleared, so it counts as free again and hasTransingTask
				// ignores it.
				setCurrentFile(null);
				if (httpTransmissionListener != null && httpTransmissionListener instanceof TransmissionManagerActivity){
					httpTransmissionListener.onError(file, errorType, msg);
				}
				notifyAnima();
				// A failed prior transfer requeues the pool files and releases the pool, as a
				// completed one does.
				if(PRIOR_TASK_THREAD.equals(getName())){
					priorTransmissionComplete();
				}
			}
		}

		@Override
		public synchronized void onStart( JDFile file) {
			JLog.d(TAG, "onStart() file="+file+" thread name = "+getName());
			if(EMERGENCY_TASK_THREAD.equals(getName())){
				if(httpTransmissionListener != null && TextUtils.isEmpty(file.getUploadFilePath())){
					httpTransmissionListener.onStart(file);
				}
			}else{
				// The manager records the start before the listener and animation are updated.
				mTransManager.onStart(file);
				if(httpTransmissionListener != null && httpTransmissionListener instanceof TransmissionManagerActivity){
					httpTransmissionListener.onStart(file);
				}
				notifyAnima();
			}
		}

		@Override
		public synchronized void onProgress(JDFile file) {
			if(EMERGENCY_TASK_THREAD.equals(getName())){
				if(httpTransmissionListener != null && TextUtils.isEmpty(file.getUploadFilePath())){
					httpTransmissionListener.onProgress(file);
				}
			}else{
				// Downloads copy the reported length onto currentFile, the object that pause,
				// delete and hasTransingTask read through getCurrentFile.
				if(TextUtils.isEmpty(file.getUploadFilePath())){
					JDFile ownFile = currentFile;
					if (ownFile != null) {
						ownFile.setDownloadedLength(file.getDownloadedLength());
					}
				}
				if(httpTransmissionListener != null && httpTransmissionListener instanceof TransmissionManagerActivity){
					httpTransmissionListener.onProgress(file);
				}
			}
		}

		@Override
		public synchronized void onPause( JDFile file) {
			if(EMERGENCY_TASK_THREAD.equals(getName())){
				file.setOperateType(JDFile.TRANS_DOWNLOAD);
				// The emergency file's record is deleted when paused, and the interrupted
				// transfers resume.
				UploadTable.deleteFile(file);//删除文件
				transEmergencyComplete();
			}else{
				mTransManager.onPause(file);
				if(httpTransmissionListener != null && httpTransmissionListener instanceof TransmissionManagerActivity){
					httpTransmissionListener.onPause(file);
				}
				notifyAnima();
			}
		}

		@Override
		public void onStop(JDFile file) {
			// A stop only refreshes the animation; the manager is not told.
			notifyAnima();
		}
		
		@Override
		public synchronized void onCompleted(final JDFile file) {
			JLog.d(TAG, "onCompleted() file name="+file+" thread name = "+getName());
			if(EMERGENCY_TASK_THREAD.equals(getName())){
				if(httpTransmissionListener != null && TextUtils.isEmpty(file.getUploadFilePath())){
					// An emergency download is saved as complete only when a listener is set and
					// the file is a download.
					file.setIsFinished(JDFile.TRANS_COMPLETE);
					file.setOperateType(JDFile.TRANS_DOWNLOAD);
					UploadTable.insertOrUpdate(file);
					httpTransmissionListener.onCompleted(file);
				}
				transEmergencyComplete();
			}else{
				mTransManager.onCompleted(file);
				setCurrentFile(null);
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// A file with a URL gets the upload-success toast, one without gets the other
					// message.
					if(!TextUtils.isEmpty(file.getUrl())){
						showToast(getString(R.string.common_file_upload_success));
						}else{
							showToast(getString(R.string.common_file_send_to_friend));
						}
					}
				});

			if(httpTransmissionListener != null && httpTransmissionListener instanceof TransmissionManagerActivity){
				httpTransmissionListener.onCompleted(file);
			}
			// The prior thread clears its file before priorTransmissionComplete, so its finished
			// file is not reported as busy.
			if(PRIOR_TASK_THREAD.equals(getName())){
				currentFile = null;
				priorTransmissionComplete();
			}
			notifyAnima();
			}
		}
		
		
		@Override
		public void run() {
			try {
				// Prior and emergency threads run their single file and end; only pool workers
				// loop.
				if(PRIOR_TASK_THREAD.equals(getName())){
					JLog.d(TAG, "prior thread start");
					executeTrasmission(currentFile);
				}else if(EMERGENCY_TASK_THREAD.equals(getName())){
					JLog.d(TAG, "emergency thread start");
					executeTrasmission(currentFile);
				}else{
						while (isRunning) {
							// While flagged prior, the worker takes nothing and checks the loop
							// condition again.
							if(!isSetPrior){
								JDFile jFile = null;
								synchronized (transmissionList) {
									// Waits in a loop while the list is empty, so a wake-up with
									// nothing queued goes back to waiting; a logout or exit wakes
									// it with isRunning false.
									while (isRunning && transmissionList.isEmpty()) {// 等待任务
										transmissionList.wait();
									}
									// The animation status is refreshed each time a worker wakes
									// with items or for shutdown.
									notifyAnima();
									if(!isRunning){
										return;
									}
									// The next item is taken while the monitor is held, so two
									// workers never get the same item.
									jFile = mTransManager.getNextTransingItem();
								}
								if(jFile != null){
									int state = jFile.getTransmissionState();
									JLog.d(TAG, "run() state="+state);
									// Only items whose raw state is -1 or 2 are run; any other
									// state makes the worker skip the item and ask the manager for
									// the next one.
									if( -1 == state || 2 == state){
										currentFile = jFile;
									}else{
										JLog.d(TAG, "run() state="+state+", and continue!! file name = "+jFile.getFileName());
										continue;
									}
									// Runs outside the queue lock, so other threads can change the
									// queue while this transfer is going.
									executeTrasmission(jFile);
								}
								}
						}
						}
					}catch (InterruptedException e) {
						// An interrupt during wait ends the thread, and that worker does not come
						// back.
						e.printStackTrace();
				}
		}
		
		/**
		 * 下载或上传传输数据
		 * 
		 * @param transFile
		 *            传输数据对象
		 */
		private synchronized void executeTrasmission( JDFile transFile) {
			// getType is 0 for a single file; any other value is handled as a folder.
			int transType = transFile.getType();
			final boolean isDownload;
			// 如果uploadFilePath为空则认为是下载，不是则为上传
			isDownload = TextUtils.isEmpty(transFile.getUploadFilePath()) ? true : false;
			JLog.d(TAG, "executeTrasmission() isDownload = " +isDownload+"; filename = "+transFile.getFileName()+"; taskType="+transType);
			// Only single files fire onStart here; folders do not.
			if (transFile.getType().intValue() == 0) {
				onStart(transFile);
			}
			if (isDownload) {
				if (transType == 0) {// 下载文件
					if (!TextUtils.isEmpty(transFile.getUrl())) {
						// For example, 100 MB free and a 150 MB file give -50 MB, so lowSpace
						// reports the error instead of downloading.
						long space = FileUtils.getAvailaleSize() - transFile.getFileLength();
						if(space < 0){
							lowSpace(transFile);
						}else {
						downloadExcutor = new CommonBreakPointDownloadExcutor();
						downloadExcutor.startDownloadFile(transFile, this);
						}
					}
				} else {//下载文件夹
					// A folder download fetches the child list and queues its files and folders
					// for download into the folder's copy on the phone; an empty or missing list
					// counts as an error.
					getDownloadSubFiles(transFile);
				}
			} else {// 上传文件
				String uploadFilePath = transFile.getUploadFilePath();
				JLog.d(TAG, "executeTrasmission() upload path="+uploadFilePath);
				File file = new File(uploadFilePath);
				if (transType == 0) {// 上传文件
					// A missing or oversized file is reported inside validateUploadFile, and the
					// server check is skipped.
					if (validateUploadFile(transFile, file)) {
						checkUploadOnServer(transFile,file);
					}
				} else {// 上传文件夹，加入对应需查询数据库的准备队列中
					// The manager expands the folder into queued items; on success the waiting
					// workers are woken, on failure a sync-folder toast names the folder.
					boolean addResult = mTransManager.addSubFileOrDir(transFile);
					if(addResult){
						beginTransmissionTask();
					}else{
						final String fileName = transFile.getFileName();
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								showToast(fileName+getString(R.string.common_sync_folder_fail));
							}
						});
					}
					JLog.d(TAG, "executeTrasmission() addResult="+addResult);
				}
			}
		}
		
		private void lowSpace(JDFile jFile){
			// The emergency thread only reports to the listener and resumes the others; pool and
			// prior threads mark the file as an errored, unfinished download.
			if(EMERGENCY_TASK_THREAD.equals(getName())){
				if(httpTransmissionListener != null){
					httpTransmissionListener.onError(jFile, 0, "");
				}
				transEmergencyComplete();//恢复上次停止的传输任务
			}else{
				final String fileName = jFile.getFileName();
				jFile.setTransmissionState(JDFile.ERROR_STATE);
				jFile.setIsFinished(JDFile.TRANS_UNCOMPLETE);
				jFile.setOperateType(JDFile.TRANS_DOWNLOAD);
				mTransManager.onError(jFile);
				setCurrentFile(null);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						showToast(fileName+getString(R.string.common_space_not_enough));
					}
				});
			if(httpTransmissionListener != null && httpTransmissionListener instanceof TransmissionManagerActivity){
				httpTransmissionListener.onError(jFile, 0, "");
			}
				// A prior thread that runs out of space still releases the pool.
				if(PRIOR_TASK_THREAD.equals(getName())){
					priorTransmissionComplete();
				}
				notifyAnima();
			}
		}
		
		/** 获取文件夹下的子文件 */
		private synchronized void getDownloadSubFiles(final JDFile jFile){
			JSONObject object = new JSONObject();
			try {
				// The folder's own id is sent as parentId, and the request runs in this worker's
				// thread.
				object.put("parentId", jFile.getFileId().longValue());
				CommonHttpUtils.postInCurrentThread("https://storage.example/s2c/s2c/getSubFileByParentId.html", object, new SocketRequestListener() {
							@Override
							public void onRequestStart() {
							}

							@Override
							public void onError(Exception exception) {
								JLog.d(TAG, "getDownloadSubFiles() fail " );
								TransmissionThread.this.onError(jFile, 0, exception.getMessage());
							}

						@Override
						public synchronized void onRequestFinished(JSONObjectProxy responseMessage) {
							JLog.d(TAG, "getDownloadSubFiles() jsonobject = "+responseMessage.toString());
							JSONArrayPoxy array = responseMessage.getJSONArrayOrNull("list");
							/** 下载路径为空,认为是云端该用户格式为空，直接返回*/
							if(array == null || array.length() <= 0){
								// An empty or missing list goes to onError with the text "null",
								// which the pool path then shows as its toast.
								TransmissionThread.this.onError(jFile, 0, "null");
								return;
							}
							JLog.d(TAG, "getDownloadSubFiles() count = "+array.length());
							// Its files go into the folder's copy on the phone, its folders below it.
							String path = TextUtils.isEmpty(jFile.getLocalParentPath()) ? jFile.getFileName() : jFile.getLocalParentPath();
							List<JDFile> subFiles = new ArrayList<JDFile>();
							for (int i = 0; i < array.length(); i++) {
								JDFile subFile = new JDFile(array.getJSONObjectOrNull(i));
								// For example, a folder "Photos" with no local parent path gives
								// its files the path "Photos" and a subfolder "Trips" the path
								// "Photos/Trips".
								subFile.setLocalParentPath(subFile.getType().intValue() == 1 ? path + File.separator + subFile.getFileName() : path);
								subFiles.add(subFile);
							}
							// The children are handed to the manager under the parent folder, and
							// the workers are woken to take them.
							mTransManager.addSubFileOrDir(subFiles, jFile);
							beginTransmissionTask();
						}

						@Override
						public void onRequestFinished(String response) {
						}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		/** 检查上传文件是否合法 */
		private synchronized boolean validateUploadFile(final JDFile jFile, final File file) {
			// Returns true only when the file exists and is not larger than the single-file limit;
			// each failure shows a toast and goes through the error path.
			boolean result = false;
			if (file == null || !file.exists()) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						showToast(getString(R.string.common_not_exist));
					}
				});
				if(EMERGENCY_TASK_THREAD.equals(getName())){
					transEmergencyComplete();// 恢复上次停止的传输任务
				}else{
				jFile.setTransmissionState(JDFile.ERROR_STATE);
				mTransManager.onError(jFile);
				setCurrentFile(null);
				if(httpTransmissionListener != null && httpTransmissionListener instanceof TransmissionManagerActivity){
					httpTransmissionListener.onError(jFile, 0, "");
				}
					if(PRIOR_TASK_THREAD.equals(getName())){
						priorTransmissionComplete();
					}
			}
				JLog.d(TAG, "validateUploadFile file not exsit!");
			}else {

				JLog.d(TAG, "==================== max size = " + UserUtils.getSingleFileMaxSize());
				// Both sides are bytes: file.length() against the account's single-file maximum,
				// so a file of exactly the limit passes.
				if (file.length() > UserUtils.getSingleFileMaxSize()) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							showToast(file.getName()+getString(R.string.common_upload_file_size_too_big));
						}
					});
					// The emergency thread only resumes the interrupted transfers; other threads
					// mark the file as errored and clear their slot.
					if(EMERGENCY_TASK_THREAD.equals(getName())){
						transEmergencyComplete();// 恢复上次停止的传输任务
					}else{
						jFile.setTransmissionState(JDFile.ERROR_STATE);
						mTransManager.onError(jFile);
						setCurrentFile(null);
					if(httpTransmissionListener != null && httpTransmissionListener instanceof TransmissionManagerActivity){
						httpTransmissionListener.onError(jFile, 0, "");
					}
							if(PRIOR_TASK_THREAD.equals(getName())){
								priorTransmissionComplete();
							}
						}
					JLog.d(TAG, "file so big and return !");
				}else{
					result = true;
				}
			}
			return result;
		}
	}
	
	// One scan at a time: the scan at login and the one for a new photo may meet.
	final synchronized void prepareSyncPhotoToServer(long parentId) {
		// Returns early when the application instance is gone, when the "<user name>_photo"
		// preference is true (its default), or for an album id of 0 or less.
		JLog.d(TAG, "prepareSyncPhotoToServer() parentId="+parentId);
		if (JDApplication.getInstance() == null) {
			return;
		}
		boolean isOpen = JDBaseActivity.getAppPreferences().getBoolean((String) PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "user_name", "")
				+ "_photo", true);
		if (isOpen || parentId <= 0) {
			return;
		}
		// Stored before the Wi-Fi check, so a later media change or pending retry uses this album.
		syncAlbumId = parentId;
		// Scans only on Wi-Fi; queued transfers take precedence, and the scan is marked pending
		// instead.
		if(NetUtils.isWifi()){
			if(!transmissionList.isEmpty()){
				isPending = true;
			}else{
				// Images newest-added first, reading only id, file path and time taken.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN }, null, null,
						MediaStore.Images.Media.DATE_ADDED + " DESC");
				try {
					if (cursor != null) {
						String photoPath;
						SocketUploadExcutor uploadExecutor = new SocketUploadExcutor();
						String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
						JLog.d(TAG, "prepareSyncPhotoToServer() externalPath="+externalPath);
						// The loop also ends when Wi-Fi drops or the card is removed, since both
						// flags are checked before each row.
						while (cursor.moveToNext() && isOpenWifi && sdIsMounted) {
							if(!transmissionList.isEmpty()){//提前退出，标记同步相册未完毕
								isPending = true;
								break ;
							}
							if(isCancelSync){//停止相册同步
								// The flag stays set until the backup is switched on again, so each
								// later sync stops too.
								break;
							}
						photoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						JLog.d(TAG, "prepareSyncPhotoToServer() photoPath="+photoPath);
								// 只同步DCIM目录或系统相机目录下拍摄的照片
								if (!photoPath.contains("DCIM") && !photoPath.startsWith(externalPath + "/Camera/")) {
									// For example, with external storage at "/storage/emulated/0",
									// "/storage/emulated/0/Pictures/x.jpg" is skipped and
									// "/storage/emulated/0/DCIM/Camera/y.jpg" is kept.
									continue;
								}
								// 照片拍摄时间早于用户开启同步的时间，则不上传该图片
								if (JDBaseActivity.getAppPreferences().getLong("newphoto_taketime", 0) == 0
										|| cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)) >= JDBaseActivity.getAppPreferences().getLong(
												"newphoto_taketime", 0)) {
					// A stored start time of 0 lets every photo through; otherwise only photos
					// taken at or after that time are checked.
					JDFile jFile = new JDFile(photoPath, parentId);
							String jmd = jFile.getUploadFileJmd();
							// Photos already recorded in SyncCloudAlbumTable by JMD and path are
							// skipped.
							boolean isSynced = SyncCloudAlbumTable.isSyncedFile(jmd,photoPath);
							JLog.d(TAG, "isSynced="+isSynced);
					if(!isSynced){
								checkBeforUpload(uploadExecutor, jFile,jmd);
							}
						}
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// The cursor is closed in every case, including after the early breaks and
					// after an exception.
					if (cursor != null){
						cursor.close();
					}
				}
		}
		}
	}
	

	
	/**
	 * Asks the server about one photo: code 0 means the server already has it, so the returned URL
	 * is stored and the photo recorded; code 1 starts the real upload; other codes and errors are
	 * only logged.
	 */
	final void checkBeforUpload(final SocketUploadExcutor uploadExcutor,final JDFile uploadFile,final String jmd){
		JLog.d(TAG, "checkBeforUpload() ");
		uploadExcutor.checkBeforeUpload(uploadFile, new SocketRequestListener() {
			
			@Override
			public void onRequestStart() {
				JLog.d(TAG, "checkBeforUpload() onRequestStart");
			}
			
			@Override
			public void onRequestFinished(JSONObjectProxy responseMessage) {
				int code = 0;
				JLog.d(TAG, "checkBeforUpload() onRequestFinished()");
							// A missing returnCode becomes -100, which takes neither branch.
							code = responseMessage.getIntOrNull("returnCode") == null ? -100 : responseMessage.getIntOrNull("returnCode");
							if(code == 0){
								//可以取得文件url，则以秒传方式完成封面上传
								String url = responseMessage.getStringOrNull("url");
								uploadFile.setUrl(url);
								SyncCloudAlbumTable.saveFile(uploadFile);
								if(!photoName.equals(uploadFile.getFileName())){
									photoName = uploadFile.getFileName();
								JLog.d(TAG, "sync photo onRequestFinished() :"+uploadFile);
									HttpTransmissionService.this.showToast(photoName);
								}
						}else if(code == 1){
							//真正开始上传上传文件
								uploadPhotoToServer(uploadExcutor, uploadFile);
								}
							JLog.d(TAG, "checkBeforUpload() onRequestFinished() code = "+code);
			}
			
			@Override
			public void onError(Exception exception) {
				JLog.d(TAG, "checkBeforUpload() onError() ");
			}
		});
	}
	
	/**
	 * Uploads one photo only while the card is mounted, with an empty parameter map; the result is
	 * only logged.
	 */
	final void uploadPhotoToServer(final SocketUploadExcutor uploadExcutor, final JDFile uploadFile){
		JLog.d(TAG, "uploadPhotoToServer() ");
		if (sdIsMounted) {
			HashMap<String, String> params = new HashMap<String, String>();
			uploadExcutor.startUploadFile("https://storage.example/clienFileUpload/upload", uploadFile, params, new UploadRequestListener() {
				
				public void onRequestStart() {
					JLog.d(TAG, "uploadPhotoToServer() onRequestStart");
				}
				
				@Override
				public void onRequestCancel() {
					JLog.d(TAG, "uploadPhotoToServer() onRequestCancel");
				}
				
				public void onRequestProgress(int total, int downloaded) {
					JLog.d(TAG, "uploadPhotoToServer() onRequestProgress()");
				}
				
				@Override
				public void onRequestFinished(JSONObjectProxy responseMessage) {
					JLog.d(TAG, "uploadPhotoToServer() onRequestFinished()");
					int code = -1;
					
					// A missing returnCode becomes -100; every code ends in the log only.
					code = responseMessage.getIntOrNull("returnCode") == null ? -100 : responseMessage.getIntOrNull("returnCode");
					if (code == 0) {
						//返回0表示秒传成功；
						JLog.d(TAG,"code = 0 "+responseMessage);
					}
					JLog.d(TAG, "uploadPhotoToServer() onRequestFinished() code = "+code);
				}
				
				@Override
				public void onError(Exception exception) {
					JLog.d(TAG, "uploadPhotoToServer() onError()");
				}
				
			});
		}
	}
	
	
	
	
	/**
	 * Rescans camera photos when the image store changes and an album id is known.
	 */
	class MediaStoreObserver  extends ContentObserver {

		public MediaStoreObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			JLog.d(TAG, "onChange() selfChange="+selfChange);
			// Only changes from outside are handled; each one starts a new thread, and the
			// synchronized scan makes overlapping ones run one after another.
			if(!selfChange){
				JLog.d(TAG, "onChange() syncAlbumId="+syncAlbumId);
				if(syncAlbumId>0){
					new Thread("mediaObserver"){
						@Override
						public void run() {
							prepareSyncPhotoToServer(syncAlbumId);
						}
					}.start();
				}
			}
		}  
	}
	
	/**
	 * Clears the album list and fetches it again from the server on a new thread; any exception
	 * there is swallowed.
	 */
	private void syncCloudPhoto(int delayMillis) {
		Thread syncThread = new Thread("sync_photo") {
			@Override
			public void run() {
				try {
					if (JDApplication.getInstance() != null) {
						// The albums are read at each login, also once the photo backup is set up
						// ("_photo" false), so a new start knows the drive's cloud albums.
						synchronized (cloudAlbums) {
							// Cleared under the album lock, so checkIsCloudAlbum cannot read a
							// half-cleared list.
							cloudAlbums.clear();
						}
						getCreatedCloudAlbum();
					}
				} catch (Exception e) {
				}
			}
		};
		syncThread.start();
	}

	final void getCreatedCloudAlbum() {
		JLog.d(TAG, "getCreatedCloudAlbum() ");
		// The request runs in the calling thread, and the reply goes to processCloudAlbumData with
		// the status check turned on.
		CommonHttpUtils.doHttpInCurrentThread("POST", "https://storage.example//s2c/getCloudPhoto.html", new JSONObject(), new JRequestListener() {

			@Override
			protected void onRequestFinished(JSONObjectProxy responseMessage) {
				processCloudAlbumData(responseMessage, true);
			}
		});
	}
	
	/**
	 * Adds each album not yet listed and picks the one created by this device. For example, ids 5
	 * and 9 with a device match on 9 give createdFileId 9 and, if checked, checkOpenCloudAlbum(9).
	 */
	static void processCloudAlbumData(JSONObjectProxy responseMessage, boolean checkCloudAlbum) {
		Integer count = responseMessage.getIntOrNull("totalCount");
		JLog.d(TAG, "getCreatedCloudAlbum() count=" + count);
		Long createdFileId = (long) -1;
		if (count != null && count > 0) {
			JSONArrayPoxy array = responseMessage.getJSONArrayOrNull("list");
			if (array != null && array.length() > 0) {
				JSONObjectProxy jsonObject;
				int len = array.length();
				synchronized (cloudAlbums) {
				for (int i = 0; i < len; i++) {
					jsonObject = array.getJSONObjectOrNull(i);
					// An entry without a fileId ends the whole method: later entries are not added
					// and the status check below is skipped.
					if (jsonObject == null || jsonObject.getLongOrNull("fileId") == null) {
						return;
					}
					Long fileId = jsonObject.getLongOrNull("fileId");
					if (fileId != null) {
						boolean isExists = false;
						int size = cloudAlbums.size();
						// Duplicates are found by fileId, so a refresh does not add an album
						// twice.
						if (size != 0) {
							for (int j = 0; j < size; j++) {
								if (fileId.longValue() == cloudAlbums.get(j).getLongOrNull("fileId").longValue()) {
									isExists = true;
									break;
								}
							}
						}
						if (!isExists) {
							cloudAlbums.add(jsonObject);
						}
						String uid = jsonObject.getStringOrNull("uuId");
						// The album whose uuId equals this device's id is taken as the one created
						// here; if several match, the last one wins.
						if (StatisticsReportUtil.readDeviceUUID().equals(uid)) {
							JLog.d(TAG, "getCreatedCloudAlbum() fileId=" + fileId);
							createdFileId = fileId;
						}
					}
				}
				}
				// Callers reading the cached list pass false, so no network request follows.
				if(!checkCloudAlbum){
					JLog.d(TAG, "don't checkOpenCloudAlbum,return");
					return;
				}
				// The status check needs the running service; -1 or no match skips it.
				if (createdFileId > 0 && mInstance != null) {//根据是否手机端创建，判断是否相册处于点亮状态
					mInstance.checkOpenCloudAlbum(createdFileId);
				}
			}
		}
	}
	
	
	/** 查询本地创建的相册是否处于打开状态 */
	private void checkOpenCloudAlbum(final long fileId) {
		JLog.d(TAG, "checkOpenCloudAlbum()");
		JSONObject object = new JSONObject();
		try {
			// The request sends type -4 and the device id; a true "status" in the reply starts the
			// photo scan.
			object.put("type", -4);
			object.put("uuId", StatisticsReportUtil.readDeviceUUID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CommonHttpUtils.doHttpInCurrentThread("POST", "https://storage.example//s2c/getUserSettingStatus.html", object, new JRequestListener() {

			@Override
			protected void onRequestFinished(JSONObjectProxy responseMessage) {
				JLog.d(TAG, "getUserSettingStatus fileId=" + fileId + " responseMessage=" + responseMessage.toString());
				if (Boolean.TRUE.equals(responseMessage.getBooleanOrNull("status"))) {
					// fileId is boxed to a Long here, and the handler casts obj back to Long.
					sendMessage(SYNC_PHOTH_AFTER_LOGIN, fileId);
				}
			}
		});
	}

	public void restorePeddingSync() {
		JLog.d(TAG, "restorePeddingSync() isPending="+isPending);
		// The flag is cleared inside the new thread just before the scan, and the scan sets it
		// again if transfers are still queued.
		if(isPending){
			new Thread("pending_sync"){
				@Override
				public void run() {
					isPending = false;
					prepareSyncPhotoToServer(syncAlbumId);
				}
			}.start();
		}
	}
	
	public synchronized void showToast(String s){
		final String news = s;
			// Posted to the background looper thread, which has a Looper, so the Toast can be
			// created and shown there.
			mHandler.post(new Runnable() {
				public void run() {
					if (toast == null){
						toast = Toast.makeText(getApplicationContext(), news, Toast.LENGTH_SHORT);
					}
					toast.setText(news);
					toast.show();
					mHandler.removeCallbacks(this);
				}
			});
	}
	
	private void unRegistMediaStoreListner(){
		getContentResolver().unregisterContentObserver(mediaObserver);
	}
	
	private void registMediaStoreListner(){
		// Listens once, though the login step comes again at each opening of the main screen.
		getContentResolver().unregisterContentObserver(mediaObserver);
		// Registered without descendants, for external images only.
		getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mediaObserver); 
	}

	/**
     * 在文件名后添加序号[1]，已有序号时序号加一
     *
     * @param jdFile
     * @return
     */
    public static String parseUploadName(String jdFile) {
        // A name with no dot makes idx -1, and substring then throws.
        int idx = jdFile.lastIndexOf(".");
        String prefixDot = jdFile.substring(0, idx);//文件名称
        String suffixDot = jdFile.substring(idx);//文件后缀
        // For example, "a.txt" becomes "a[1].txt", "a[2].txt" becomes "a[3].txt", and "a[].txt"
        // becomes "a[1].txt".
        if(prefixDot.contains("[")){
            int bracketLeftIdx = prefixDot.lastIndexOf("[");
            int bracketRightIdx = prefixDot.lastIndexOf("]");
            // A "[" with no "]" gets "[1]" appended, so "a[x.txt" becomes "a[x[1].txt".
            if(-1 == bracketRightIdx){
                prefixDot += "[1]";
            }else{
                String preStr = prefixDot.substring(0, bracketLeftIdx);
                String subStr = prefixDot.substring(bracketLeftIdx + 1, bracketRightIdx);
                if("".equals(subStr)){
                	subStr = "1";
                }else{
                	// Text between the brackets must be an integer or parseInt throws; anything
                	// after "]" is dropped, so "a[2]b.txt" becomes "a[3].txt".
                	int i = Integer.parseInt(subStr);
                	subStr = (i + 1) + "";
                }
                prefixDot = preStr + "[" +subStr + "]";
            }
        }else{
            prefixDot += "[1]";
        }
        
        prefixDot += suffixDot;
        return prefixDot;
    }

}
