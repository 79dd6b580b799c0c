/*
 * Caches folder listings per parent id in two stores: a SharedPreferences file named "cache"
 * holding "totalCount=needRefresh" under the id as a string, and CacheTable holding the file rows.
 * Methods that read or write an entry first map ROOT_FILE_ID to JDFile.getReallyRootID(), so both
 * root ids share one entry. Writes go through the synchronized ...UI methods, called directly,
 * from a new Thread, or via mHandler on the "UpdateTable" HandlerThread. refreshCache posts a list
 * request and, on success, replaces the entry and then tells the single static cacheListener.
 * isLoadingNextPageData is set in onStart and cleared in the other callbacks, so refreshCache
 * calls return early while a request is running.
 */
package com.weltetia.cloud.jbox.domain;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.db.CacheTable;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.json.JSONArrayPoxy;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class CacheInstance {
	private final static String TAG = "CacheInstance";
	
	private static final String SP_NAME = "cache";
	/**
	 * A single listener for the whole app; setCacheListener replaces any earlier one.
	 */
	static CacheListener cacheListener;
	
	static boolean isLoadingNextPageData = false;
	
	/**
	 * Wipes every folder's entry in both stores; commit writes the preferences synchronously.
	 */
	public static void clearCache(){
		JDApplication.getInstance().getSharedPreferences(SP_NAME, 0).edit().clear().commit();
		
		CacheTable.clearAllFiles();
	}
	
	/**
	 * Checks only the preferences, not CacheTable, so a folder with rows but no preference entry
	 * reports false; it also returns false when there is no application instance.
	 */
	public static boolean containsKey( Long key){
		JLog.v(TAG, "containsKey key:"+key);
		if (JDFile.ROOT_FILE_ID.equals(key)){
			key = JDFile.getReallyRootID() ;
			JLog.v(TAG, "containsKey after key:"+key);
		}
		if (JDApplication.getInstance() != null) {
			SharedPreferences sharedPreferences = JDApplication.getInstance().getSharedPreferences(SP_NAME, 0);
			if(sharedPreferences.contains(String.valueOf(key))){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns at once and the delete runs later on its own thread, so a caller cannot rely on it
	 * having finished.
	 */
	public static void deleteFile( final Long key, final JDFile file){
		new Thread(){
			public void run() {
				deleteFileUI(key,file);
			};
		}.start();
	}
	
	public static void deleteFileList( final Long key, final ArrayList<JDFile> fileList){
		new Thread(){
			public void run() {
				deleteFileListUI(key,fileList);
			};
		}.start();
	}
	
	/**
	 * Static synchronized, so it shares the class lock with the other ...UI methods and writes
	 * from different threads run one at a time.
	 */
	public synchronized static void deleteFileUI( Long key, JDFile file) {
		JLog.v(TAG, "deleteFile key:"+key);
		if (JDFile.ROOT_FILE_ID.equals(key)){
			key = JDFile.getReallyRootID() ;
			JLog.v(TAG, "deleteFile after key:"+key);
		}
		CacheTable.deleteFile(key, file);
	}
	
	/**
	 * Only rows are removed; the preference entry with count and flag stays.
	 */
	public synchronized static void deleteFileListUI( Long key, ArrayList<JDFile> files) {
		JLog.v(TAG, "deleteFileList key:"+key);
		if (JDFile.ROOT_FILE_ID.equals(key)){
			key = JDFile.getReallyRootID() ;
			JLog.v(TAG, "deleteFileList after key:"+key);
		}
		CacheTable.deleteFileList(key, files);
	}

	@SuppressWarnings("unused")
	private static void dumpCache(){
		SharedPreferences sharedPreferences = JDApplication.getInstance().getSharedPreferences(SP_NAME, 0);
		if(null != sharedPreferences){
			Set<? extends Map.Entry<String, ?>> entrySet = sharedPreferences.getAll().entrySet();
			for (Map.Entry<String, ?> entry : entrySet) {
				JLog.v(entry.getKey(), entry.getValue().toString());
			}
		}
	}
	
	/**
	 * Never returns null: with no preference entry the count stays 0 and needRefresh stays false,
	 * and the files come from CacheTable either way. Example: a stored "42=true" splits into
	 * ["42","true"], giving totalCount 42 and needRefresh true.
	 */
	public static CacheFileData getCacheFileData( Long key){
		CacheFileData data = null ;
		JLog.v(TAG, "getCacheFileData key:"+key);
		if (JDFile.ROOT_FILE_ID.equals(key)){
			key = JDFile.getReallyRootID() ;
			JLog.v(TAG, "getCacheFileData after key:"+key);
		}
		data = new CacheFileData();
		SharedPreferences sharedPreferences = JDApplication.getInstance().getSharedPreferences(SP_NAME, 0);
		if(sharedPreferences != null){
			if (sharedPreferences.contains(String.valueOf(key))){
				// stored as "totalCount=needRefresh"
				String info = sharedPreferences.getString(String.valueOf(key), "");
				String[] s = info.split("=");
				data.setTotalCount(Integer.valueOf(s[0]));
				data.setNeedRefresh(Boolean.valueOf(s[1]));
			}
		}
		data.setFiles( CacheTable.getFiles(key));
		return data;
	}
	
	
	public static CacheListener getCacheListener() {
		return cacheListener;
	}

	/**
	 * Defaults to true when the folder has no entry, so an uncached folder reports that it needs a
	 * refresh.
	 */
	public static boolean isNeedRefresh( Long key){
		JLog.v(TAG, "isNeedRefresh key:"+key);
		if (JDFile.ROOT_FILE_ID.equals(key)){
			key = JDFile.getReallyRootID() ;
			JLog.v(TAG, "isNeedRefresh after key:"+key);
		}
		SharedPreferences sharedPreferences = JDApplication.getInstance().getSharedPreferences(SP_NAME, 0);
		if(sharedPreferences != null){
			if (sharedPreferences.contains(String.valueOf(key))){
				String info = sharedPreferences.getString(String.valueOf(key), "");
				String[] s = info.split("=");
				return Boolean.valueOf(s[1]);
			}
		}
		return true;
	}

	/**
	 * Hands the write to the "UpdateTable" thread so callers do not block on the database.
	 */
	public static void putCacheFileData( Long key,  CacheFileData data){
		Data d = new Data();
		d.key = key;
		d.data = data;
		Message message = new Message();
		// handleMessage does not read what, so any message with a Data obj is handled as a put.
		message.what = 0;
		message.obj = d;
		mHandler.sendMessage(message);
	}
	
	/**
	 * Writes count and flag, then deletes the folder's cached rows before saving data's files, so
	 * old rows do not stay beside the new ones.
	 */
	public synchronized static void putCacheFileDataUI( Long key, CacheFileData data){
		JLog.v(TAG, "putCacheFileData key:"+key);
		if (JDFile.ROOT_FILE_ID.equals(key)){
			key = JDFile.getReallyRootID() ;
			JLog.v(TAG, "putCacheFileData after key:"+key);
		}
		SharedPreferences sharedPreferences = JDApplication.getInstance().getSharedPreferences(SP_NAME, 0);
		if(sharedPreferences != null){
			sharedPreferences.edit().putString(String.valueOf(key), data.getTotalCount()+"="+data.isNeedRefresh()).commit();
		}
		
		CacheTable.deleteFileList(key);
		CacheTable.saveFiles(data.getFiles());
	}
	
	
	/**
	 * Asks for as many items as are cached, at least 18, starting at 1, so a refresh covers the
	 * pages already loaded. Example: 40 cached files give pageSize 40; 5 cached files give 18.
	 */
	public static void refreshCache( final Long key){
		if (isLoadingNextPageData == true) {
			JLog.v(TAG, "loading data");
			return ;
		}
		
		CacheFileData cacheData = getCacheFileData(key);
		int size = 18 ;
		if (cacheData != null) {
			size = cacheData.getFiles().size();
			if (size <= 18) {
				size = 18;
			}
		}
		JSONObjectProxy jo = new JSONObjectProxy();
		try {
			// The key is sent as given; only the cache write in onEnd maps ROOT_FILE_ID.
			jo.put("parentId", key);
			jo.put("pageSize", size);
			jo.put("startNum", 1);
			jo.put("flag", true);
		} catch (JSONException e) {
			if (JLog.E) {
				e.printStackTrace();
			}
		}

		CommonHttpUtils.post("https://gateway.example" + CommonConstant.URI_FILE_LIST, jo, new HttpCallBackListenerImpl() {
			
			@Override
			public void onEnd(JSONObjectProxy result) {
				JLog.d(TAG, "=========== result = " + result);
				isLoadingNextPageData = false;
				// A missing totalNums becomes 0 and a missing list gives an empty file list, so
				// the entry is still replaced.
				Integer totalAmount = result.getIntOrNull("totalNums");
				JSONArrayPoxy list = result.getJSONArrayOrNull("list");
				if (totalAmount == null) {
					totalAmount = 0;
				}
				JLog.v(TAG, "totalCount:" + totalAmount);

				ArrayList<JDFile> fileList = new ArrayList<JDFile>();
				if (list != null) {
					int size = list.length();
					int i = 0;
					for (; i < size; i++) {
						JDFile jdFile = new JDFile(list.getJSONObjectOrNull(i));
						fileList.add(jdFile);
					}
				}
				CacheFileData cacheFileData = new CacheFileData();
				cacheFileData.setFiles(fileList);
				// Freshly fetched, so the entry is stored with needRefresh false.
				cacheFileData.setNeedRefresh(false);
				cacheFileData.setTotalCount(totalAmount);
				
				// The write completes before the listener's onEnd runs.
				putCacheFileDataUI(key, cacheFileData);
				if(cacheListener != null){
					cacheListener.onEnd(key);
				}				
			}
			
			@Override
		    public void onError(int code, String errorInfo) {
				JLog.d(TAG, "=========== onError errorInfo = " + errorInfo);
		    	isLoadingNextPageData = false;
		    	if(cacheListener != null){
		    		cacheListener.onError(code, errorInfo);
		    	}
				
				// The listener is told first, then the base class handles the error.
				super.onError(code, errorInfo);
		    }

			@Override
			public void onStart(String url) {
				isLoadingNextPageData = true;
				if(cacheListener != null){
		    		cacheListener.onStart();
		    	}
			};

			@Override
			public void onTokenError() {
				// Only resets the loading flag; the listener is not told.
				isLoadingNextPageData = false;
			}
		}, JDBaseActivity.refreshViewToken);
	}
	
	public static void removeCacheFileData( final Long key){
		new Thread(){
			public void run() {
				removeCacheFileDataUI(key);
			};
		}.start();
	}
	
	/**
	 * Drops both the preference entry and the rows, so containsKey returns false afterwards.
	 */
	public synchronized static  void removeCacheFileDataUI( Long key){
		JLog.v(TAG, "removeCacheFileData key:"+key);
		if (JDFile.ROOT_FILE_ID.equals(key)){
			key = JDFile.getReallyRootID() ;
			JLog.v(TAG, "removeCacheFileData after key:"+key);
		}
		SharedPreferences sharedPreferences = JDApplication.getInstance().getSharedPreferences(SP_NAME, 0);
		if(sharedPreferences != null){
			if (sharedPreferences.contains(String.valueOf(key))){
				sharedPreferences.edit().remove(String.valueOf(key)).commit();
			}
		}
		CacheTable.deleteFileList(key);
	}
	
	public static void setCacheListener(CacheListener cacheListener) {
		CacheInstance.cacheListener = cacheListener;
	}
	

	/**
	 * Keeps the stored count and rewrites only the flag, e.g. "42=false" becomes "42=true"; it
	 * does nothing when the folder has no entry, which isNeedRefresh already treats as true.
	 */
	public static void setNeedRefresh( Long key){
		JLog.v(TAG, "setNeedRefresh key:"+key);
		if (JDFile.ROOT_FILE_ID.equals(key)){
			key = JDFile.getReallyRootID() ;
			JLog.v(TAG, "setNeedRefresh after key:"+key);
		}
		
		SharedPreferences sharedPreferences = JDApplication.getInstance().getSharedPreferences(SP_NAME, 0);
		if(sharedPreferences != null){
			if (sharedPreferences.contains(String.valueOf(key))){
				String info = sharedPreferences.getString(String.valueOf(key), "");
				String[] s = info.split("=");
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putString(String.valueOf(key), s[0]+"=true");
				edit.commit();
			}
		}
	}
	
	/**
	 * Started in its constructor; getLooper waits until that thread's looper exists, so mHandler
	 * is built on a running looper.
	 */
	private static MThread mThread = new MThread("UpdateTable");
	private static Handler mHandler = new Handler(mThread.getLooper(), mThread);


    /**
     * Messages run one at a time on this thread, in the order putCacheFileData sent them.
     */
    static class MThread extends HandlerThread implements Handler.Callback {

        public MThread(String name) {
            super(name);
            setName(name);
            start();
        }

		@Override
		public boolean handleMessage(Message msg) {
			Data d = (Data) msg.obj;
			if (d != null) {
				putCacheFileDataUI(d.key, d.data);
			}
			return true;
		}
    }

}
