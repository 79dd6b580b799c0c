package com.jd.mobiledd.sdk.ui.audio;

import java.util.concurrent.ThreadFactory;

/**
 * The recorder's worker thread, named so that it shows in traces.
 */
class RecordThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "AudioRecorder");
        t.setDaemon(true);
        return t;
    }
}
