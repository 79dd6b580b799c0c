/*
 * Picks preview and picture sizes from a camera's supported list for a target screen size, logs
 * those lists, and rotates a YUV frame 90 degrees clockwise for the encoder. Callers share one
 * instance. Both size choosers first sort the caller's list in place, by width and then height, so
 * the scan meets small sizes before large ones. rotateYuv is synchronized on that shared instance,
 * so concurrent encode threads rotate one frame at a time.
 */
package com.zalnolio.smartsdk.camera;

import android.hardware.Camera;

import com.zalnolio.smartsdk.utils.SdkLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraParamHelper {

    private static final String TAG = "CameraPreview";
    private static CameraParamHelper instance = null;
    private SizeComparator sizeComparator = new SizeComparator();

    private CameraParamHelper() {
    }

    /**
     * Lazily creates the single instance under a class lock; later calls return the same object.
     */
    public static CameraParamHelper getInstance() {
        synchronized (CameraParamHelper.class) {
            if (instance == null) {
                instance = new CameraParamHelper();
            }
        }
        return instance;
    }

    /** 返回排序后第一个足够大的尺寸, 没有则返回最后一个. */
    public Camera.Size getOptimalPreviewSize(List<Camera.Size> previewSizes, int targetWidth, int targetHeight) {
        Camera.Size optimalSize = null;
        if (previewSizes == null || previewSizes.size() == 0) {
            return optimalSize;
        }
        // Sorting changes the caller's list order.
        Collections.sort(previewSizes, sizeComparator);
        double minSimilarity = Double.MAX_VALUE;
        double similarity = 0f;

        for (Camera.Size size : previewSizes) {
            if (null == size) {
                continue;
            }
            // Width is checked against the target height and height against the target width. For
            // a 1080x1920 target, 1920x1080 qualifies and 1280x720 does not.
            if (size.width >= targetHeight && size.height >= targetWidth) {
                similarity = Math.abs((double) size.height / targetWidth - (double) size.width / targetHeight);
                SdkLog.debugWithTag(TAG, "getPropPreviewSize previewSizes:width = " + size.width + " height = " + size.height + ", similarity = " + similarity + ", minSimilarity = " + minSimilarity);
                if (similarity < minSimilarity) {
                    optimalSize = size;
                    break;
                }
            }
        }
        if (optimalSize == null) {
            optimalSize = previewSizes.get(previewSizes.size() - 1);
        }
        return optimalSize;
    }

    public void logPreviewSizes(Camera.Parameters parameters) {
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        for (int i = 0; i < previewSizes.size(); i++) {
            Camera.Size size = previewSizes.get(i);
            SdkLog.debugWithTag(TAG, "previewSizes:width = " + size.width + " height = " + size.height);
        }
    }

    /**
     * Expects width*height luma bytes followed by half-height rows of interleaved chroma byte
     * pairs, width*height*3/2 bytes in all. The output has the same length, with width and height
     * swapped.
     */
    public synchronized byte[] rotateYuv(byte[] yuv, int width, int height) {
        int heightmidle = height;
        int heightlow = height / 2;
        int widtymidle = width;

        //顺时针旋转90度的处理方法:
        byte[] newyuv = new byte[width * height * 3 / 2];

        int u = 0;
        // Each source column, read from the bottom row to the top, becomes one output row. With
        // width 4 and height 2, output bytes 0 and 1 are yuv[4] and yuv[0].
        for (int i = 0; i < widtymidle; i++) {
            for (int j = heightmidle - 1; j >= 0; j--) {
                newyuv[u++] = yuv[j * width + i];
            }
        }

        // Chroma is written from the last output byte backwards, taking column pairs from right to
        // left and rows from top to bottom. Within each pair, the byte from column i lands after
        // the byte from i-1, so the pair order is kept.
        u = width * height * 3 / 2 - 1;
        for (int i = widtymidle - 1; i > 0; i = i - 2) {
            for (int j = 0; j < heightlow; j++) {
                newyuv[u] = yuv[widtymidle * heightmidle + (0 + j) * widtymidle + i];
                u--;
                newyuv[u] = yuv[widtymidle * heightmidle + (0 + j) * widtymidle + (i - 1)];
                u--;
            }
        }
        return newyuv;
    }

    public Camera.Size getOptimalPictureSize(List<Camera.Size> previewSizes, int targetWidth, int targetHeight) {
        Camera.Size optimalSize = null;
        if (previewSizes == null || previewSizes.size() == 0) {
            return optimalSize;
        }
        Collections.sort(previewSizes, sizeComparator);
        double minSimilarity = Double.MAX_VALUE;
        double similarity = 0f;
        for (Camera.Size size : previewSizes) {
            if (null == size) {
                continue;
            }
            if (size.width >= targetHeight && size.height >= targetWidth) {
                // Difference between the two stretch ratios; 0 means exactly the target's aspect.
                // For a 1080x1920 target, 1920x1080 and 2560x1440 both give 0, but only a strictly
                // smaller value replaces the choice, so the earlier and smaller 1920x1080 stays.
                similarity = Math.abs((double) size.height / targetWidth - (double) size.width / targetHeight);
                if (similarity < minSimilarity) {
                    optimalSize = size;
                    minSimilarity = similarity;
                }
            }
        }
        // Reached when no size is large enough; after sorting, the last entry is the widest.
        if (optimalSize == null) {
            optimalSize = previewSizes.get(previewSizes.size() - 1);
        }
        return optimalSize;
    }


    public void logPictureSizes(Camera.Parameters parameters) {
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        for (int i = 0; i < pictureSizes.size(); i++) {
            Camera.Size size = pictureSizes.get(i);
            SdkLog.debugWithTag(TAG, "pictureSizes:width = " + size.width + " height = " + size.height);
        }
    }

    /**
     * A size sorts first when it is narrower, or equally wide and shorter; this keeps the order
     * total.
     */
    public class SizeComparator implements Comparator {
        public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
            int ret = 1;
            if (lhs.width == rhs.width && lhs.height == rhs.height) {
                ret = 0;
            } else if (lhs.width < rhs.width || (lhs.width == rhs.width && lhs.height < rhs.height)) {
                ret = -1;
            }
            return ret;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareSizes((Camera.Size) lhs, (Camera.Size) rhs);
        }
    }
}
