/*
 * Singleton that starts and stops the SDK through SdkCore and reports its version. startSDK reads
 * the version bundled in sdk_config.properties, refreshes the files the jar ships into the app's
 * files directory, then fires a start event and blocks up to five seconds for the reply. If
 * SdkCore's version check returns true, it fires the start event a second time and waits again.
 * The running server version is kept in a buffer set by setRunningServerVersion and appended to
 * the client version string.
 */
package com.galdarix.uhome.usdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.service.protocol.request.ResponseWaiter;
import com.galdarix.uhome.usdk.event.SdkEvent;
import com.galdarix.uhome.usdk.log.Logger2;
import com.galdarix.uhome.usdk.log.SdkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/***
 * 
 * define sdk start stop and version functions.
 *
 */
public class SdkManager {
	/**
	 * use for sdk singleton
	 */
	private static SdkManager instance = new SdkManager();
	/**
	 * server version that the jar have
	 */
	private String jarVersion = "";
	/**
	 * running server version in android device
	 */
	private StringBuffer runningServerVersion = new StringBuffer();
	
	/**
	 * Shared SdkCore singleton; every start, stop and log request goes through it.
	 */
	private SdkCore connector;
		
	/**
	 * regard the constructor be private,so actual it is singleton
	 */
	private SdkManager() {
		connector = SdkCore.getInstance();	
	}
	/**
	 * get instance
	 * @return
	 */
	public static SdkManager getInstance() {
		return instance;	
	}
	/**
	 * get server version that the jar have
	 * @return
	 */
	private String readConfigVersion() {
		// Looks up the properties file next to this class; when it is absent, unreadable or has no
		// non-empty version key, the result is the empty string, never null.
		InputStream inputStream = SdkManager.class.getResourceAsStream("files/sdk_config.properties");
		String version = "";
		if (inputStream != null) {
			Properties sdkConfig = new Properties();
			try {
				sdkConfig.load(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs even if load failed, in which case getProperty returns null and the check below
			// turns it into an empty string.
			version =  sdkConfig.getProperty("version");	
			if (TextUtils.isEmpty(version)) {
				version = "";
			} else {
				Logger2.debug("getServerVersion work done, version is " + version);
			}
		}
		return version;
	}
	/**
	 * start sdk,this self other module of sdk can not work,so the function shoulb be called first
	 */
	public uSDKErrorConst startSDK(Context context) {
		// A started SDK returns OK at once, without reloading files or contacting the server.
		if (connector.isStarted()) {
			return uSDKErrorConst.RET_USDK_OK;
		}
		if (context == null) {
			Logger2.warn("startSDK error, the context is null!");
			return uSDKErrorConst.RET_USDK_INVALID_PARA_ERR;
		}
		// The jar version has to be read before loadFiles, which compares it against the version
		// taken from local server file names.
		jarVersion  = readConfigVersion();
		// Passing the files directory keeps loadFiles' existence checks on the same directory that
		// openFileOutput writes to.
		loadFiles(context, context.getFilesDir().getAbsolutePath());
		ResponseWaiter waiter = connector.fireStartSdkEvent(context);
		if (waiter != null) {						
			// Object.wait needs the waiter's monitor; it returns after at most 5000 ms or when the
			// waiter is notified, and the response is checked below either way.
			synchronized (waiter) {
				try {
					waiter.wait(5000L);			
				} catch (InterruptedException e) {				
					e.printStackTrace();
				}
			}
		} else {
			Logger2.warn("startSDK connect server fail !");
			return uSDKErrorConst.RET_USDK_START_FAILED;
		}
		SdkEvent getVersionEvent = waiter.getResponseEvent();
		if (getVersionEvent == null) {
			// With no reply the pending request is dropped by its serial number and the dispatcher
			// restarted before a timeout is reported.
			connector.deleteEventBySn(waiter.getSn());
			connector.restartDispatcher();//依然超时则进行重启动
			Logger2.warn("connect to uSDKServer success, but no answer!so return timeout error!");
			return uSDKErrorConst.RET_USDK_TIMEOUT_ERR;
		} else {
			// A true result, logged as an old running server, skips the return below and falls
			// through to a second start attempt; the version passed is whatever
			// setRunningServerVersion last stored.
			if (connector.checkSdkVersion(context, String.valueOf(runningServerVersion))) {
				Logger2.info("the running server version is old,so stop it!");	
			} else{
				// The reply's source carries the start result; only OK marks the SDK started and
				// sends the server-release request, while any other code is returned as is.
				uSDKErrorConst getErrorEvent =  (uSDKErrorConst)getVersionEvent.getSource();
				if (getErrorEvent == uSDKErrorConst.RET_USDK_OK) {//start success
					connector.setStarted(true);
					connector.requestServerRelease();
					Logger2.info("SDK is start ok, version is " + getSdkVersion());
				}	
				return getErrorEvent;
			}
		}
		// Second attempt with the same wait, timeout and result handling as the first but no
		// further version check, so startSDK fires at most two start events.
		waiter = connector.fireStartSdkEvent(context);
		if (waiter != null) {
			synchronized (waiter) {
				try {
					waiter.wait(5000L);
				} catch (InterruptedException e) {					
					e.printStackTrace();
				}
			}
		} else {
			return uSDKErrorConst.RET_USDK_START_FAILED;
		}
		getVersionEvent = waiter.getResponseEvent();
		if (getVersionEvent == null) {
			connector.deleteEventBySn(waiter.getSn());
			connector.restartDispatcher();
			Logger2.warn("connect to uSDKServer success, but no answer!so return timeout error!");
			return uSDKErrorConst.RET_USDK_TIMEOUT_ERR;
		} 
		uSDKErrorConst getErrorEvent2 =  (uSDKErrorConst)getVersionEvent.getSource();
		if (getErrorEvent2 == uSDKErrorConst.RET_USDK_OK) {//start success
			connector.setStarted(true);
			connector.requestServerRelease();
			Logger2.info("SDK is start ok, version is " + getSdkVersion());
		}
		return getErrorEvent2;
	}
	/***
	 * start sdk log level and other attributes
	 * @param level 日志级别
	 * @param save2File true:保存到文件中，false:不保存到文件中
	 */
	public uSDKErrorConst initLog(uSDKLogLevelConst level, boolean save2File) {
		Logger2.debug("begin initLog level is" + level.getValue() + ", save2File is " + save2File);
		// The request is fired without waiting for a reply and its pending entry is removed at
		// once, so OK here only means the request was built; a null level already fails in the
		// debug line above.
		ResponseWaiter waiter = connector.fireSetLogLevelEvent(level, save2File);
		if (waiter == null) {
			Logger2.warn("initLog build json error!");
			return uSDKErrorConst.RET_USDK_BUILD_JSON_ERR;
		}
		connector.deleteEventBySn(waiter.getSn());
		return uSDKErrorConst.RET_USDK_OK;
	}
	
	/***
	 * get the version information of the sdk
	 * @return client version followed by the running server version
	 */
	public String getSdkVersion() {
		// Fixed client prefix followed by the running server version, which is empty until
		// setRunningServerVersion is called.
		return "C2.1.03_2015030414-S" + runningServerVersion;
	}	
	
	protected void loadFiles(Context context, String fileLocation) {
		Logger2.debug("begin loadfiles");
		URL url = null;
		try {		
			//verity whether the version of the server file already existed in the local is old or not,if it is old,so delete all the local files
			//in case of it is not exist old server file,so they can be used at the same time
			File files = context.getFilesDir();  
		    // Server files are selected by ServerFileFilter; a single matching file that fails the
		    // checks below is enough to wipe the directory.
		    File[] serverFile = files.listFiles(new ServerFileFilter(this));  
		    if (serverFile != null && serverFile.length > 0) {
		    	Logger2.debug("files dir has server file,so compare it!");
		    	try {
		    		boolean isDelAllFile = false;
			    	for(File file : serverFile) {
			    		String  localServerVersion = file.getName();
			    		// Names that are empty, exactly uSDKServer or at most 11 characters long
			    		// cannot carry a version, so they trigger deletion; otherwise the
			    		// characters after the first 11 are compared with jarVersion through
			    		// SdkUtils.isNewerVersion.
			    		if (TextUtils.isEmpty(localServerVersion) || "uSDKServer".equals(localServerVersion) || localServerVersion.length() <= 11) {
			    			isDelAllFile = true;
			    			Logger2.debug("server file is " + localServerVersion +", may be version 1.0 , so delete it.");
			    			break;
			    		}
			    		localServerVersion = localServerVersion.substring(11);
			    		boolean result = SdkUtils.isNewerVersion(jarVersion, localServerVersion);
			    		if(result){
			    			isDelAllFile = true;
			    			Logger2.debug("server file is old,so delete it! local is " + file.getName() + " , jar is " + jarVersion);
			    			break;
			    		}
			    	}
			    	if (isDelAllFile) {
					    // Deletes every entry of the files directory, not just server files, one
					    // level deep; the results of delete are not checked.
					    File[] allFile = files.listFiles();  
					    if (allFile != null && allFile.length > 0) {
							for (File deleteFile : allFile) {
								deleteFile.delete();
							}
					    }

			    	}
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    }
		    
			File fold = new File(fileLocation);
			
			// The copy source is the jar containing sdk_config.properties, so the resource has to
			// be loaded from a jar for the JarURLConnection cast to succeed.
			url = SdkManager.class.getResource("files/sdk_config.properties");
			JarURLConnection conn = (JarURLConnection) url.openConnection();
			// With caching off the connection gives back its own JarFile, which is why it can be
			// closed after the loop.
			conn.setUseCaches(false);
			conn.connect();
			JarFile jarFile = conn.getJarFile();
			Enumeration<JarEntry> e = jarFile.entries();
			while (e.hasMoreElements()) {  
				InputStream in = null;
				FileOutputStream out = null;
				try {
					JarEntry entry = (JarEntry) e.nextElement();  
					// Only entries under the api files folder are copied.
					if (entry.getName().contains("com/galdarix/uhome/usdk/api/files/")) 
					{
					    // The last path segment keeps its leading slash: an entry ending in
					    // files/sdk_config.properties gives /sdk_config.properties, and the
					    // folder's own entry gives just /, whose target is the files directory
					    // itself, which exists and is skipped.
					    String filename = entry.getName().substring(entry.getName().lastIndexOf("/"));
					    // Each file is read back through a URL built from the config resource's
					    // URL with its last segment swapped for this entry's name.
					    String urlString = url.toString().substring(0, url.toString().lastIndexOf("/"));
					    urlString += filename;
						
					    
						String strFinalFileName = fileLocation + filename;
						// openFileOutput takes a bare name without path separators, so the slash
						// is stripped.
						String strFilename = filename.replace("/","");
						fold = new File(strFinalFileName);
						// Existing files are left alone; only the deletion pass above causes them
						// to be replaced with the jar's copies.
						if(!fold.exists())
						{
							URL myurl = new URL(urlString);
							URLConnection urlconn = myurl.openConnection();
							in = urlconn.getInputStream();
							
							out = context.openFileOutput(strFilename, Context.MODE_PRIVATE);
								
							// Copies in 1024-byte chunks until read returns -1.
							byte[] bytes = new byte[1024];
							int length = 0;
							while((length = in.read(bytes))!= -1)
							{
								out.write(bytes, 0, length);
							}
							Logger2.info("copy File " + entry.getName() + " Success, Size = " + entry.getSize());
						}
					} 
				} catch (Exception e1) {	
					// A failure on one entry is logged and the loop moves to the next; the finally
					// block still closes both streams.
					Logger2.error(SdkUtils.getStackTrace(e1));
				}	finally {
					if ( in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}					
				}
			}
			
			jarFile.close();
			
		} catch (IOException e) {
			Logger2.error(SdkUtils.getStackTrace(e));
		}
	}
	
	/***
	 * set running server version.
	 * @param runningSeverVer
	 */
	protected void setRunningServerVersion(String runningSeverVer) {
		Logger2.debug("setRunningSeverVer is " + runningSeverVer);
		// Clears and refills the same buffer rather than replacing it, so getSdkVersion always
		// reads the latest value.
		runningServerVersion.delete(0, runningServerVersion.length());
		runningServerVersion.append(runningSeverVer);
	}

	protected String getJarVersion() {
		return jarVersion;
	}

	/***
	 * 断开sdk
	 */
	public uSDKErrorConst stopSDK() {
		// Returns OK unconditionally after asking SdkCore to stop.
		connector.stopSdk();
		Logger2.info("stop sdk now!");
		return uSDKErrorConst.RET_USDK_OK;
	}
	
}
