/*
 * Saves a captured video frame as a JPEG in the shared Pictures folder off the UI thread. Back on
 * the UI thread, it shows a dialog that previews the file and offers to share it. doInBackground
 * writes the file and returns it, or returns null when the output stream cannot be opened, and
 * onPostExecute shows the dialog only for a non-null file. The share button uses this task's
 * bitmap and file; the cancel button only closes the dialog.
 */
package com.jd.smart.ctrler.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.jd.smart.R;
import com.jd.smart.activity.CommonDialog;
import com.jd.smart.log.JdLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class SnapshotSaveTask extends AsyncTask<Bitmap, Object, File> {
    SnapshotSaveTask(VideoPlayerPresenter presenter, Bitmap bitmap) {
        this.presenter = presenter;
        this.bitmap = bitmap;
    }

    final VideoPlayerPresenter presenter;
    final Bitmap bitmap;

    /**
     * Only the first bitmap argument is written. The file name is the current time in milliseconds
     * plus ".jpg", inside the Pictures folder under external storage.
     */
    protected File saveBitmapToFile(Bitmap... bitmaps) {

        File outFile = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_PICTURES);
        // If the folder cannot be made, opening the stream below fails and null is returned, so no
        // dialog appears.
        if (!outFile.exists())
            outFile.mkdir();
        String outFilePath = outFile.getAbsolutePath().concat(
                File.separator + String.valueOf((System.currentTimeMillis())) + (".jpg"));
        outFile = new File(outFilePath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }

        try {
            // Quality 100 is the highest JPEG setting, and the finally block closes the stream
            // even if compress throws.
            bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                JdLog.logThrowable(e);
            }
        }
        try {
            // 给新照的图片文件添加到媒体库,如果exception，不用管，继续
            MediaScannerConnection.scanFile(presenter.activity, new String[]{outFile.toString()}, null, null);
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
        return outFile;
    }

    protected void showSavedDialog(File file) {
        // A scan broadcast is sent from the UI thread as well, so the picture shows up in the
        // gallery.
        presenter.activity.sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .fromFile(file)));
        ImageView imageView = new ImageView(presenter.activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        CommonDialog dialog = new CommonDialog(presenter.activity, R.style.jdPromptDialog, imageView);
        dialog.title = "截图成功保存到相册";
        dialog.message = "视频画面截图成功，是否分享一下？";
        dialog.show();
        dialog.setConfirmText("我要分享");
        dialog.setCancelText("暂不分享");
        dialog.getMessageView().setTextColor(Color.parseColor("#999999"));
        dialog.getTitleView().setTextColor(Color.parseColor("#333333"));
        dialog.setConfirmListener(new ShareSnapshotListener(this, dialog , file));
        dialog.setCancelListener(new CancelShareListener(this, dialog));
        // With cancel and outside touches off, only the two buttons can close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The preview is loaded from the saved file, not from the bitmap in memory.
        ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), imageView);
    }

    @Override
    protected File doInBackground(Bitmap... params) {
        return saveBitmapToFile(params);
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null)
            showSavedDialog(file);
    }
}
