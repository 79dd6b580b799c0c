/*
 * Callbacks a listener implements to hear of task-list changes, transmission status and finished
 * uploads.
 */
package com.weltetia.cloud.jbox.http.taskmanager;

import com.weltetia.cloud.jbox.domain.JDFile;

public interface TaskChangeListener {

    public void onTaskChanged();

    public void onTransmissionStatus(boolean isTransmission);
    
    public void onTaskUploadFinish(JDFile file);
}
