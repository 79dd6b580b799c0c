/*
 * Turns an uncaught crash into a short text report, opens an error activity carrying that report
 * and a trail of recent pages, and then shuts the app down. The constructor stores whatever
 * default handler is set at that moment, and that handler is used only when handleException
 * declines, which happens for a null throwable. recordPage fills static state (a queue of up to
 * five layout names plus the current page), and handleException drains it when a crash happens.
 * appendThrowable walks the cause chain recursively and keeps the text it appends within 2047
 * characters.
 */
package com.jd.mobiledd.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.jd.mobiledd.sdk.foreground.activity.ErrorActivity;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.AppInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class JdUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Default handler read in the constructor; it may be null, in which case uncaughtException
	 * waits and exits itself.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context = null;
	private static String logTag = JdUncaughtExceptionHandler.class.getSimpleName();

	/**
	 * Prefix that getCrashInfo copies to the start of every report.
	 */
	private static StringBuffer crashHeader = new StringBuffer();
	/**
	 * Sliding window of the last five layout names, oldest first; handleException empties it while
	 * building the page trail.
	 */
	private static Queue<String> recentPages = new LinkedList<String>();
	private static StringBuffer pageInfo = new StringBuffer();
	private static String currentPage = null;
	/**
	 * The first three frames of a throwable whose text is written are kept whatever class they
	 * belong to.
	 */
	private static int maxTopFrames = 3;
	/**
	 * Class-name substring that marks a frame as app code when deciding which deeper frames to
	 * keep.
	 */
	private static String appPackageName = "com.jd.im.person";

	public JdUncaughtExceptionHandler(Context context) {
		Logger.e(logTag, "JdUncaughtExceptionHandler() ------>," + context);
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * 退出程序
	 * */
	private static void exitApp() {
		Logger.e(logTag, "exit()  ----->");
		try {
			// Finishes every tracked activity, quits the SDK, then kills the process, with
			// System.exit as a further stop; any exception is printed and the method returns.
			List<Activity> activitys = JdImSdkWrapper.getInst().getActivitys();
			for (Activity activity : activitys) {
				activity.finish();
			}
			JdImSdkWrapper.quit(true);
			Process.killProcess(Process.myPid());
			System.exit(10);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one frame as class.method(line) plus a newline, for example Foo.bar(42); index must
	 * be inside the array.
	 */
	private static void appendStackFrame(int index,
			StackTraceElement[] stackTraceElements, StringBuffer detail) {
		detail.append(new StringBuilder(
				stackTraceElements[index].getClassName()).append(".")
				.append(stackTraceElements[index].getMethodName()).append("(")
				.append(stackTraceElements[index].getLineNumber()).append(")\n")
				.toString());
	}

	public static void recordPage(String result, String layoutName) {
		try {
			// At five entries the oldest is dropped first, so the sixth call evicts the first
			// name; pageInfo is cleared so the next crash builds its trail from scratch.
			if (recentPages.size() >= 5) {
				recentPages.poll();
			}
			recentPages.offer(layoutName);
		} catch (Throwable e) {
			System.out.println(e.getMessage());
		}
		pageInfo.setLength(0);
		currentPage = result;
	}

	private static void appendThrowable(Throwable e, StringBuffer detail,
			boolean isTail) {

		if (e != null) {
			// Text for this throwable is built in its own buffer, then appended to detail, trimmed
			// to the room left.
			StringBuffer detailChild = new StringBuffer();
			// The outermost throwable (isTail) and the deepest cause get their own text and
			// frames; a middle link in the chain is skipped and only its cause is followed.
			if (isTail || e.getCause() == null) {
				detailChild.append(e.toString());
				detailChild.append("-");

				StackTraceElement[] stackTraceElements = e.getStackTrace();
				int recordLine = -1;
				// If any of frames 0-2 is app code, recordLine becomes 3, so every later frame is
				// kept when there is no cause.
				for (int i = 0; i < stackTraceElements.length; ++i) {
					if (i < maxTopFrames) {
						appendStackFrame(i, stackTraceElements, detailChild);
						if (stackTraceElements[i].getClassName().contains(
								appPackageName)) {
							recordLine = maxTopFrames;
						}
						continue;
					}

					// A throwable with a cause keeps only its top three frames.
					if (e.getCause() != null) {
						break;
					}

					// Otherwise every frame from the first app frame onward is kept; for example,
					// with the first app frame at index 7, frames 0-2 and 7 to the end are
					// written.
					if (recordLine == -1) {
						if (stackTraceElements[i].getClassName().contains(
								appPackageName)) {
							appendStackFrame(i, stackTraceElements, detailChild);
							recordLine = i;
						}
					} else if (e.getCause() == null && i >= recordLine) {
						appendStackFrame(i, stackTraceElements, detailChild);
					}
				}

				// With no app frame anywhere, frames 3 to the end are added, so a cause-free trace
				// is written in full.
				if (e.getCause() != null) {
					appendThrowable(e.getCause(), detailChild, false);
				} else if (recordLine == -1) {
					// 如果未找到本应用相关的代码则需要直接单行加入堆栈
					Logger.log(logTag,"JdUncaughtExceptionHandler->recordLine == -1"+"recordLine == -1");
					for (int i = maxTopFrames; i < stackTraceElements.length; ++i) {
						appendStackFrame(i, stackTraceElements, detailChild);
					}
				}
			} else {
				appendThrowable(e.getCause(), detailChild, false);
			}

			// When the child text is longer than the room left, its tail is kept; for example,
			// detail at 2000 chars leaves capacity 47, so only the last 47 characters of the child
			// are appended.
			int capacity = 2048 - detail.length() - 1;
			if (capacity > 0) {
				if (detailChild.length() > capacity) {
					detail.append(detailChild.substring(
							detailChild.length() - capacity,
							detailChild.length()));
				} else {
					detail.append(detailChild);
				}
			}
		}
	}

	/**
	 * 自定义错误处理,收集错误信息并启动错误报告页面.
	 * 
	 * @param ex 未捕获的异常
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		Logger.e(logTag, "handleException  -----> ex: " + ex);
		// A null throwable is the only case returning false, which hands control to the fallback
		// in uncaughtException.
		if (ex == null) {
			return false;
		}
		String crashInfo = getCrashInfo(ex);
		Logger.e(logTag, crashInfo);

		Logger.e(logTag, "handleException  -----> ErrorActivity.class ");
		// 启动错误报告Activity
		Intent intent = new Intent(context, ErrorActivity.class);
		intent.putExtra(Intent.EXTRA_TEXT, crashInfo);
		// Starting an activity from a non-activity context requires NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try{
			pageInfo.append("page info:");
			// Drains the queue oldest first; pages a, b, c give "page info:a>>b>>c\n" followed by
			// the current page.
			int len = recentPages.size();
			for (int i = 0; i < len; ++i) {
				if (i < len - 1) {
					pageInfo.append(new StringBuilder(String.valueOf(recentPages.poll()))
							.append(">>").toString());
				} else {
					pageInfo.append(new StringBuilder(String.valueOf(recentPages.poll()))
							.append("\n").toString());
				}
			}

			pageInfo.append(currentPage);
			intent.putExtra("user", AppInfo.getUser(JdImSdkWrapper.getContext()));
			intent.putExtra("currentPageInfo", pageInfo.toString());
			intent.putExtra("crashStack", crashInfo);
			context.startActivity(intent);
		}catch(Exception ex1){
			ex1.printStackTrace();
		}

		// Runs even if starting the activity failed, so any non-null crash ends with the app
		// exiting.
		exitApp();
		return true;
	}

	/**
	 * 获取错误报告内容
	 * 
	 * @param ex 未捕获的异常
	 * @return 截断后的异常堆栈信息
	 */
	private static String getCrashInfo(Throwable ex) {
		// ex.toString() needs a non-null ex, which handleException checks before calling.
		Logger.e(logTag, "JdUncaughtExceptionHandler->The original Exception: "+ex.toString());
		String rt = null;
		try {
			StringBuffer crashInfo = new StringBuffer();
			crashInfo.append(crashHeader.toString());
			appendThrowable(ex, crashInfo, true);
			Logger.e(logTag,"JdUncaughtExceptionHandler->size = "+crashInfo.length());
			Logger.e(logTag, crashInfo.toString());
			rt = crashInfo.toString();
		} catch (Exception e) {
			// If building the report throws, the report becomes that new exception's own stack
			// trace.
			StringWriter writer = new StringWriter();
			e.printStackTrace(new PrintWriter(writer));
			rt = writer.toString();
		}
		return rt;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.e(logTag, "uncaughtException() ------>,"+ex.toString());
		// handleException ends by exiting the app, so the fallback branch is reached only for a
		// null throwable.
		if (!handleException(ex)) {
			if (defaultHandler != null) {
				// 如果用户没有处理则让系统默认的异常处理器来处理
				defaultHandler.uncaughtException(thread, ex);
			} else {
				try {
					// With no previous handler, waits three seconds before exiting.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Logger.log(logTag,"uncaughtException->Error : ", e);
				}
				/** 退出程序 */
				exitApp();
			}
		}
	}

}
