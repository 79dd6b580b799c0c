package com.jd.mobiledd.sdk.util.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The phone's pictures grouped by album, read from the media store once and kept until
 * release(). The first bucket holds all pictures, the others one album each, newest first.
 */
public class AlbumManager {

    private static final String TAG = AlbumManager.class.getSimpleName();
    private static AlbumManager instance;
    private List<ImageBucket> buckets;

    public static synchronized AlbumManager getInstance() {
        if (instance == null) {
            instance = new AlbumManager();
        }
        return instance;
    }

    public synchronized List<ImageBucket> getBuckets() {
        if (buckets == null) {
            buckets = load(JdImSdkWrapper.getContext());
        }
        return buckets;
    }

    public synchronized void release() {
        buckets = null;
    }

    private static List<ImageBucket> load(Context context) {
        List<ImageBucket> result = new ArrayList<ImageBucket>();
        ImageBucket all = new ImageBucket("所有图片");
        LinkedHashMap<String, ImageBucket> albums = new LinkedHashMap<String, ImageBucket>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                String name = cursor.getString(1);
                // an album is a folder: two folders of the same name in different places are two
                String folder = new File(path).getParent();
                ImageBucket album = albums.get(folder);
                if (album == null) {
                    album = new ImageBucket(TextUtils.isEmpty(name) ? "其他" : name);
                    albums.put(folder, album);
                }
                album.getImages().add(path);
                all.getImages().add(path);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "------ the pictures cannot be read: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        result.add(all);
        result.addAll(albums.values());
        return result;
    }
}
