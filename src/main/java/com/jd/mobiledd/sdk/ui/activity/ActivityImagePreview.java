package com.jd.mobiledd.sdk.ui.activity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
import com.jd.mobiledd.sdk.utils.ImageLoader;

import java.io.File;

/**
 * The big picture of an image message (extra "images", from the chat or the history): the
 * picture of the phone while it is there, else the uploaded one at full size. A tap closes it.
 */
public class ActivityImagePreview extends BaseActivity implements View.OnClickListener {

    /** An image message: its address, the phone's copy, its message and the smaller copies. */
    public static class ImageInfo implements Parcelable {

        public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
            public ImageInfo createFromParcel(Parcel in) {
                return new ImageInfo(in.readString(), in.readString(), in.readString(), in.readString(),
                        in.readString(), in.readString());
            }

            public ImageInfo[] newArray(int size) {
                return new ImageInfo[size];
            }
        };

        public final String url;
        public final String localPath;
        public final String msgId;
        public final String datetime;
        public final String thumbnailPath;
        public final String bigPath;

        public ImageInfo(String url, String localPath, String msgId, String datetime, String thumbnailPath, String bigPath) {
            this.url = url;
            this.localPath = localPath;
            this.msgId = msgId;
            this.datetime = datetime;
            this.thumbnailPath = thumbnailPath;
            this.bigPath = bigPath;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(localPath);
            dest.writeString(msgId);
            dest.writeString(datetime);
            dest.writeString(thumbnailPath);
            dest.writeString(bigPath);
        }

        /** What to show: the first of local copy, big copy, address that is there. */
        String source() {
            for (String path : new String[]{localPath, bigPath}) {
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    return path;
                }
            }
            return TBitmapUploader.splitUrl(url, 0, 0, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.jd_dongdong_sdk_activity_image_preview);
        ((TextView) findViewById(R.id.jd_dongdong_sdk_title_text)).setText(R.string.activity_image_preview_title);
        ImageInfo info = getIntent().getParcelableExtra("images");
        if (info == null || TextUtils.isEmpty(info.source())) {
            showMsg("图片不存在");
            finish();
            return;
        }
        ImageView image = (ImageView) findViewById(R.id.layout_image_preview_image);
        image.setOnClickListener(this);
        ImageLoader.display(this, info.source(), image);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
