/*
 * Handles uncaught exceptions: it condenses the throwable chain into a short trace, logs it and
 * ends the process. resolve puts the static logPrefix in front of the text from appendException,
 * which walks the cause chain recursively and caps the result at 2048 characters. exit shuts down
 * the SDK wrapper and then kills the process. recordLog is separate and feeds shared static state:
 * a queue of recent log lines and the current module tag.
 */
package com.jd.mobiledd.sdk;

import com.jd.mobiledd.sdk.utils.Logger2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.Queue;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static String TAG = CrashHandler.class.getSimpleName();

    /**
     * Text placed before every resolved crash report.
     */
    private static StringBuffer logPrefix = new StringBuffer();

    private static StringBuffer recordBuffer = new StringBuffer();

    /**
     * Holds at most five recent log lines, oldest first; see recordLog.
     */
    private static Queue<String> recentMessages = new LinkedList<String>();

    private static String currentTag = null;

    /**
     * Frames whose class name contains this string count as application frames when trimming a
     * trace.
     */
    private static String appPackage = "com.jd.im.person";

    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * If formatting the trace throws, the returned text is the stack trace of that formatting
     * failure instead of the crash.
     */
    private static String resolve(Throwable e) {
        Logger2.error(TAG, "resolve(Throwable e) >>> the original exception is " + e.toString());
        String error;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(logPrefix.toString());
            appendException(e, sb, true);
            Logger2.error(TAG, "resolve(Throwable e) >>> exception size is " + sb.length());
            Logger2.error(TAG, "resolve(Throwable e) >>> exception is " + sb.toString());
            error = sb.toString();
        } catch (Exception ex) {
            StringWriter writer = new StringWriter();
            PrintWriter pw = new PrintWriter(writer);
            ex.printStackTrace(pw);
            error = writer.toString();
        }

        return error;
    }

    private static void exit() {
        Logger2.error(TAG, "exit() >>>");

        try {
            JdImSdkWrapper.quit(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one frame as "Class.method(line)" followed by a newline.
     */
    private static void appendStackLine(int i,
                                        StackTraceElement[] stackElements, StringBuffer sb) {
        sb.append(stackElements[i].getClassName() + "."
                + stackElements[i].getMethodName() + "("
                + stackElements[i].getLineNumber() + ")" + "\n");
    }

    /**
     * When the queue already holds 5 lines, the oldest is polled before the new one is offered, so
     * the size never goes above 5.
     */
    public static void recordLog(String moduleTag, String log) {
        try {
            if (recentMessages.size() >= 5) {
                recentMessages.poll();
            }
            recentMessages.offer(log);
        } catch (Throwable e) {
            System.out.println(e.getMessage());
        }
        recordBuffer.setLength(0);
        currentTag = moduleTag;

    }

    /**
     * For the top exception and for the root cause, this writes toString plus "-" and then frames.
     * Exceptions in between are skipped, and the method goes straight on to their cause. Each
     * level builds its own buffer and then adds it to the caller's buffer, within the length cap.
     */
    private static void appendException(Throwable cause, StringBuffer sb,
                                        boolean isFirst) {
        if (cause == null) {
            return;
        }
        StringBuffer currentSb = new StringBuffer();
        if (isFirst || cause.getCause() == null) {
            currentSb.append(cause.toString()).append("-");
            StackTraceElement[] stackElements = cause.getStackTrace();
            int lineNumber = -1;
            for (int i = 0; i < stackElements.length; i++) {
                // The first three frames are always written. An application frame among them sets
                // lineNumber to 3, so the root cause then keeps every later frame.
                if (i < 3) {
                    appendStackLine(i, stackElements, currentSb);
                    if (stackElements[i].getClassName()
                            .contains(appPackage)) {
                        lineNumber = 3;
                    }
                } else if (cause.getCause() == null) {
                    if (lineNumber == -1) {
                        if (stackElements[i].getClassName().contains(
                                appPackage)) {
                            appendStackLine(i, stackElements, currentSb);
                            lineNumber = i;
                        }
                    } else if (cause.getCause() == null && i >= lineNumber) {
                        appendStackLine(i, stackElements, currentSb);
                    }
                } else {
                    break;
                }
            }

            if (cause.getCause() == null) {
                // If the root cause has no application frame at all, every frame from index 3 is
                // appended instead.
                if (lineNumber == -1) {
                    Logger2.verbose(TAG,"resolveCause(Throwable cause, StringBuffer sb, boolean isFirst) >>> recordLine is -1");
                    for (int i = 3; i < stackElements.length; i++) {
                        appendStackLine(i, stackElements, currentSb);
                    }
                }
            } else {
                appendException(cause.getCause(), currentSb, false);
            }
        } else {
            appendException(cause.getCause(), currentSb, false);
        }

        // 总长度限制在2048以内，超出时保留末尾部分
        int deltaLength = 2048 - sb.length() - 1;
        if (deltaLength > 0) {
            if (currentSb.length() > deltaLength) {
                sb.append(currentSb.substring(currentSb.length() - deltaLength,
                        currentSb.length()));
            } else {
                sb.append(currentSb);
            }
        }
    }

    /**
     * A non-null throwable is resolved, logged and followed by exit. The defaultHandler path, or a
     * 3 second sleep followed by exit, is only reached when the throwable is null.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {

        Logger2.error(TAG,"uncaughtException() >>> throwable is " + throwable.toString());
        Logger2.error(TAG, "handleException(Throwable ex) >>> ex is " + throwable);

        boolean hasException;
        if (throwable == null) {
            hasException = false;
        } else {
            String error = resolve(throwable);
            Logger2.error(TAG, "handleException(Throwable ex) >>> error is " + error);
            exit();
            hasException = true;
        }
        if (!hasException) {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            } else {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Logger2.error(TAG, "uncaughtException() >>> error is " + e.toString());
                }
                exit();
            }
        }
    }
}
