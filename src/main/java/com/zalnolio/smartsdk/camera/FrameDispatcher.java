/*
 * Receives each preview frame from CameraPreview and decides, under the manager's lock, whether to
 * start a JpegEncodeThread for it. A frame is dropped when the sent and acknowledged counts differ
 * by the threshold or more, when streaming is stopped or paused, or when the pending queue is
 * full.
 */
package com.zalnolio.smartsdk.camera;

import android.hardware.Camera;

import com.zalnolio.smartsdk.utils.SdkLog;

class FrameDispatcher implements CameraPreview.FrameListener {

    final CameraPreviewManager manager;

    FrameDispatcher(CameraPreviewManager cameraPreviewManager) {
        this.manager = cameraPreviewManager;
    }

    @Override
    public void onFrame(byte[] data, Camera camera) {

        manager.lock.lock();
        SdkLog.debug("provideCameraPreviewFrame  Receivecount = " + manager.receiveCount + ", msendBlockcount = " + manager.sendBlockCount);
        // Example: 5 sent and 3 acknowledged gives 2, which meets the threshold of 2, so the frame
        // is skipped.
        if (Math.abs(manager.sendBlockCount - manager.receiveCount) >= CameraPreviewManager.poorNetworkThreshold) {
            manager.lock.unlock();
            SdkLog.debug("provideCameraPreviewFrame  Network is poor ");
            return;
        }
        if (manager.started && !manager.paused && data != null) {
            if (manager.pendingQueue.size() == CameraPreviewManager.maxBlockSize) {
                manager.lock.unlock();
                SdkLog.debug("====== MAX_BLOCK_SIZE  =========== " + CameraPreviewManager.maxBlockSize);
                return;
            }

            // The thread gets its own copy, so it does not depend on the callback's buffer after
            // onFrame returns.
            byte[] frameData = new byte[data.length];
            System.arraycopy(data, 0, frameData, 0, data.length);
            Camera.Size size = camera.getParameters().getPreviewSize();
            int format = camera.getParameters().getPreviewFormat();
            manager.encodeThread = manager.new JpegEncodeThread(frameData, size, format, manager.sampleSize, manager.jpegQuality);
            manager.encodeThread.start();
            // Only this method adds, and only after the size check under lock; threads only remove
            // entries, so add cannot overflow the queue.
            manager.pendingQueue.add(manager.encodeThread);
        }
        manager.lock.unlock();
    }
}
