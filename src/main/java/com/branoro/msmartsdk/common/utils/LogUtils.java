package com.branoro.msmartsdk.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LogUtils {
	
	public final static String TAG = "SLK";
	public final static String LOG_DIR = "SLK";
	/** 详细输出Log调试信息 */
	public static final int VERBOSE = 2;
	/** 输出Log调试信息 */
	public static final int DEBUG = 3;
	/** 输出Log普通信息 */
	public static final int INFO = 4;
	/** 输出Log警告信息 */
	public static final int WARN = 5;
	/** 输出Log错误信息 */
	public static final int ERROR = 6;
	/** 不输出任何log信息 */
	public static final int NOLOG = 7;
	/**
	 * 是否缓存log到SDCard
	 */
	public static boolean SAVE_TO_FILE = false;
	/**
	 * Default log level, VERBOSE will print out all the logs. NOLOG will print none of logs.
	 * Other levels are inside of VERBOSE and NOLOG, according to the actual need.
	 */
	public static int DEFAULT_LOG_LEVEL = DEBUG;

	public static class LogEntry {
		public int logLevel;
		public String tag;
		public String msg;
	}

	private static BlockingQueue<LogEntry> logQueue = new LinkedBlockingQueue<LogEntry>();
	public static final int BATCH_SIZE = 20;
	private static boolean flushPending = false;
	private static File logFile;
	private static String logPrefix = "Default";
	private static final StringBuilder messageBuffer = new StringBuilder();
	private static WeakReference<Context> contextRef;
	private static final Timestamp timestamp = new Timestamp(System.currentTimeMillis());
	private static Looper looper = null;
	private static LogWriteHandler writeHandler = null;

	private static String buildTag(String debugString) {
		String tag = "SLK";
		String callStr = "";
		// Index 4 counts the frames from here out to the code being reported. It only holds while
		// exactly one public logging method sits between buildTag and that caller. Adding a
		// wrapper or helper layer shifts it to the wrong frame.
		StackTraceElement lastEl = Thread.currentThread().getStackTrace()[4];
		String fullname = lastEl.getClassName();
		String classname = fullname.substring(fullname.lastIndexOf(".") + 1);
		String methodname = lastEl.getMethodName();
		int line = lastEl.getLineNumber();
		callStr = String.format("[%s.%s(Line:%d)]", classname, methodname, line);
		if (TextUtils.isEmpty(debugString)) {
			debugString = "";
		}
		// Example: tag "Net", called from Foo.bar at line 12, gives "SLK: Net:[Foo.bar(Line:12)]".
		// An empty or null tag leaves nothing between the two colons.
		tag =  "SLK" + ": " + debugString + ":" + callStr;

		return tag;
	}

	private static void printLog(int flag, String tag, String msg, Throwable tr) {
        // ERROR is always printed, even when the level is NOLOG. Every other level must be at or
        // above DEFAULT_LOG_LEVEL.
        if (flag == ERROR || flag >= DEFAULT_LOG_LEVEL) {
        	switch (flag) {
			case VERBOSE:
				Log.v(tag, msg, tr);
				break;
			case DEBUG:
				Log.d(tag, msg, tr);
				break;
			case INFO:
				Log.i(tag, msg, tr);
				break;
			case WARN:
				Log.w(tag, msg, tr);
				break;
			case ERROR:
				Log.e(tag, msg, tr);
				break;
			default:
				Log.v(tag, msg, tr);
				break;
			}
            // The one shared buffer is reused on every call, so it is cleared first. Otherwise the
            // text of an earlier message would be carried into this entry.
            synchronized (messageBuffer) {
            messageBuffer.setLength(0);
            try {
            	 if (msg != null) {
                     messageBuffer.append(msg);
                 }
                 if (tr != null) {
                     // The stack trace goes after a tab, so the message and the trace stay in one
                     // file entry.
                     messageBuffer.append("\t").append(Log.getStackTraceString(tr));
                 }
    		} catch (Exception e) {
    			messageBuffer.append(e.getMessage());
			}
            // 保存到文件
           if (SAVE_TO_FILE) {
       			// Entries are queued only while SAVE_TO_FILE is set, so logs from before
       			// startSaveLogs never reach the file.
       			LogEntry logEntry = new LogEntry();
       			logEntry.logLevel = flag;
       			logEntry.tag = tag;
       			logEntry.msg = messageBuffer.toString();
       			try {
       				// The queue has no capacity bound, so put does not wait for space.
       				logQueue.put(logEntry);
       				// Before startSaveLogs there is no handler. Entries then wait in the queue
       				// until a handler exists and a flush runs.
       				if (writeHandler != null) {
   						writeHandler.sendEmptyMessage(1);
   					}
       			} catch (InterruptedException e) {
       				e.printStackTrace();
       			}
			}
            }
        }
    }

	private static synchronized void flushLogs(int batchSize) {
		if (!isSDCardAvailable()) {
			return;
		}
		try {
			// The file is chosen once and reused for every later batch. stopSaveLogs clears it, so
			// the next save session opens a new file.
			if (LogUtils.logFile == null) {
				File rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + LOG_DIR);
				if (!rootDir.exists()) {
					rootDir.mkdir();
				}
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
				// Without a prefix the name is just the current millisecond count. With the prefix
				// "Default" it starts with "Default-" and ends with the minute stamp and ".log".
				String logFileName = String.valueOf(System.currentTimeMillis());
				if (logPrefix != null) {
					logFileName = logPrefix + "-";
					
					String append = null;
					if (contextRef != null && contextRef.get() != null) {
						// device info is built here but not put into the file name
						String deviceInfo = "(MANUFACTURER:" + Build.MANUFACTURER + ")";
						deviceInfo += "\t(MODEL:" + Build.MODEL + ")";
						deviceInfo += "\t(VERSION.SDK_INT:" + Build.VERSION.SDK_INT + ")";
						deviceInfo += "\t(SDK versionName:" + "2.1.05" + ")";
					}
					logFileName += (append != null ? append + "-" : "") + dateFormat.format(new Date()) + ".log";
				}
				
				LogUtils.logFile = new File(rootDir.getAbsolutePath() + File.separator + logFileName);
			}
			if (!LogUtils.logFile.exists()) {
				LogUtils.logFile.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		BufferedWriter bw = null;
		try {
			// The true flag opens the file in append mode, so each batch adds to the file instead
			// of replacing it.
			bw = new BufferedWriter(new FileWriter(LogUtils.logFile, true));
			String level = null;
			// The batch is capped at the queue size, so take() below never blocks waiting on an
			// empty queue.
			if (logQueue.size() < batchSize) {
				batchSize = logQueue.size();
			}
			for (int i = 0; i < batchSize; i++) {
				LogEntry e = logQueue.take();
				StringBuilder sb = new StringBuilder();
				// android.util.Log level constants have the same values as VERBOSE through ERROR
				// here (2 to 6), so stored levels map straight to letters.
				switch (e.logLevel) {
	    		case Log.VERBOSE:
	    			level = "V";
	    			break;
	    		case Log.DEBUG:
	    			level = "D";
	    			break;
	    		case Log.INFO:
	    			level = "I";
	    			break;
	    		case Log.WARN:
	    			level = "W";
	    			break;
	    		case Log.ERROR:
	    			level = "E";
	    			break;
	    		default:
	    			level = "V";
	    			break;
	    		}
				sb.append(level).append("\t");
				// The time written is when the batch reaches the file, not when the message was
				// logged.
				timestamp.setTime(System.currentTimeMillis());
				sb.append(timestamp.toString()).append(" ").append("(").append(e.tag).append(")").append("\t");
				sb.append(e.msg);
				bw.append(sb.toString());
				bw.newLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// The writer is closed after every batch, so each flush opens and closes the file
			// once.
			try {
				if (bw != null) {
					bw.close();
				}
   			} catch (IOException e) {
   			}
		}
	}

	/**
	 * Keep a weak reference to the context.
	 * @param context
	 */
	public static void create(Context context) {
		// Only a weak reference is kept, so holding it here does not keep the Context alive.
		contextRef = new WeakReference<Context>(context);
	}
	
	/**
	 * Enable or disable the log output.
	 */
	public static void enableLog(boolean enable) {
		// Disabling sets NOLOG, but error messages still print because of the ERROR rule in
		// printLog.
		DEFAULT_LOG_LEVEL = enable ? DEBUG : NOLOG;
	}

	/**
	 * Send a verbose log message.
	 * @param msg The message you would like logged.
	 */
	public static void v(final String msg) {
		printLog(VERBOSE, buildTag(""), msg, null);
	}

	/**
	 * Send a verbose log message.
	 * @param tag Custom tag
	 * @param msg The message you would like logged.
	 */
	public static void v(final String tag, final String msg) {
		printLog(VERBOSE, buildTag(tag), msg, null);
	}
	
	/**
	 * Send a verbose log message.
	 * @param tag TAG
	 * @param msg The message you would like logged.
	 */
	public static void v(final String tag, final String msg, final Object obj) {
		// A null obj is shown as " null " after the message, not as an empty string.
		printLog(VERBOSE, buildTag(tag), msg + (obj != null ? obj.toString() : " null "), null);
	}

	/**
	 * Send a verbose log message and log the exception.
	 * @param tag TAG
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static void v(final String tag, final String msg, final Throwable tr) {
		printLog(VERBOSE, buildTag(tag), msg, tr);
	}

	/**
	 * Send a debug log message.
	 * @param msg The message you would like logged.
	 */
	public static void d(final String msg) {
		printLog(DEBUG, buildTag(""), msg, null);
	}

	/**
	 * Send a debug log message.
	 * @param tag Custom tag
	 * @param msg The message you would like logged.
	 */
	public static void d(final String tag, final String msg) {
		printLog(DEBUG, buildTag(tag), msg, null);
	}
	
	/**
	 * Send a debug log message.
	 * @param tag TAG
	 * @param msg The message you would like logged.
	 */
	public static void d(final String tag, final String msg, final Object obj) {
		printLog(DEBUG, buildTag(tag), msg + (obj != null ? obj.toString() : " null "), null);
	}

	/**
	 * Send a debug log message and log the exception.
	 * @param tag TAG
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static void d(final String tag, final String msg, Throwable tr) {
		printLog(DEBUG, buildTag(tag), msg, tr);
	}

	/**
	 * Send an info log message.
	 * @param msg The message you would like logged.
	 */
	public static void i(final String msg) {
		printLog(INFO, buildTag(""), msg, null);
	}

	/**
	 * Send an info log message.
	 * @param tag TAG
	 * @param msg The message you would like logged.
	 */
	public static void i(final String tag, final String msg) {
		printLog(INFO, buildTag(tag), msg, null);
	}
	
	/**
	 * Send an info log message.
	 * @param tag TAG
	 * @param msg The message you would like logged.
	 */
	public static void i(final String tag, final String msg, final Object obj) {
		printLog(INFO, buildTag(tag), msg + (obj != null ? obj.toString() : " null "), null);
	}

	/**
	 * Send an info log message and log the exception.
	 * @param tag TAG
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static void i(final String tag, final String msg, Throwable tr) {
		printLog(INFO, buildTag(tag), msg, tr);
	}

	/**
	 * Send a warning log message.
	 * @param msg The message you would like logged.
	 */
	public static void w(final String msg) {
		printLog(WARN, buildTag(""), msg, null);
	}

	/**
	 * Send a warning log message.
	 * @param tag TAG
	 * @param msg The message you would like logged.
	 */
	public static void w(final String tag, final String msg) {
		printLog(WARN, buildTag(tag), msg, null);
	}
	
	/**
	 * Send a warning log message.
	 * @param tag TAG
	 * @param msg The message you would like logged.
	 */
	public static void w(final String tag, final String msg, final Object obj) {
		printLog(WARN, buildTag(tag), msg + (obj != null ? obj.toString() : " null "), null);
	}

	/**
	 * Send a warning log message and log the exception.
	 * @param tag TAG
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static void w(final String tag, final String msg, Throwable tr) {
		printLog(WARN, buildTag(tag), msg, tr);
	}

	/**
	 * Send an error log message.
	 * @param msg The message you would like logged.
	 */
	public static void e(final String msg) {
		printLog(ERROR, buildTag(""), msg, null);
	}

	/**
	 * Send an error log message.
	 * @param tag TAG
	 * @param msg The message you would like logged.
	 */
	public static void e(final String tag, final String msg) {
		printLog(ERROR, buildTag(tag), msg, null);
	}
	
	/**
	 * Send an error log message.
	 * @param tag TAG
	 * @param msg The message you would like logged.
	 */
	public static void e(final String tag, final String msg, final Object obj) {
		printLog(ERROR, buildTag(tag), msg + (obj != null ? obj.toString() : " null "), null);
	}

	/**
	 * Send a error log message and log the exception.
	 * @param tag TAG
	 * @param msg The message you would like logged.
	 */
	public static void e(final String tag, final String msg, final Throwable tr) {
		printLog(ERROR, buildTag(tag), msg, tr);
	}
		
	/**
	 * The bytes are logged as hex text built by Util.bytesToSpaceHexString.
	 */
	public static void d(final String tag, final byte [] data) {
		printLog(DEBUG, buildTag(tag), Util.bytesToSpaceHexString(data), null);
	}
	
	public static void e(final String tag, final byte [] data) {
		printLog(ERROR, buildTag(tag), Util.bytesToSpaceHexString(data), null);
	}
	
	public static void v(final String tag, final byte [] data) {
		printLog(VERBOSE, buildTag(tag), Util.bytesToSpaceHexString(data), null);
	}
	
	public static void w(final String tag, final byte [] data) {
		printLog(WARN, buildTag(tag), Util.bytesToSpaceHexString(data), null);
	}
	
	public static void i(final String tag, final byte [] data) {
		printLog(INFO, buildTag(tag), Util.bytesToSpaceHexString(data), null);
	}

	/**
	 * 检查sdcard是否可用
	 */
	public static boolean isSDCardAvailable() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 开始缓存log到文件,允许 call startSaveLogs
	 */
	public static void startSaveLogs() {
		SAVE_TO_FILE = true;
		// The writer thread is started once and reused across calls. A new handler is bound to it
		// every time, and the first message triggers a flush check right away.
		if (looper == null) {
			// The thread name carries the prefix current at start time. A later prefix change does
			// not rename it.
			HandlerThread thread = new HandlerThread("LogExThread-" + logPrefix);
			thread.start();
			looper = thread.getLooper();
		}
		writeHandler = new LogWriteHandler(looper);
		writeHandler.sendEmptyMessage(1);
	}

	/**
	 * 停止缓存log到文件,允许 call stopSaveLogs
	 */
	public static synchronized void stopSaveLogs() {
		SAVE_TO_FILE = false;
		// Quitting stops the writer thread's loop. Whatever is still queued is then written on the
		// calling thread, all in one batch.
		if (looper != null) {
			looper.quit();
		}
		// Clearing the looper lets the next startSaveLogs start a new thread.
		looper = null;
		if (!logQueue.isEmpty()) {
			flushLogs(logQueue.size());
		}
		// Dropping the file makes the next session create a new one.
		logFile = null;
	}

	static final class LogWriteHandler extends Handler {
		public LogWriteHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Below BATCH_SIZE (20) entries, nothing is written here unless flushPending is
				// set. Smaller amounts wait in the queue for later messages or for stopSaveLogs.
				if (logQueue.size() >= BATCH_SIZE) {
					flushLogs(BATCH_SIZE);
				} else {
					if (flushPending && !logQueue.isEmpty()) {
						flushLogs(logQueue.size());
					}
				}
				break;
			}
		}
	}
}
