package com.jd.mobiledd.sdk.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jd.smart.R;

/**
 * The photo just taken with the camera, before it is sent (FragmentChatBottom starts it with the
 * photo's "path"): send returns the path to the chat, which sends it as an image message; back
 * drops it. The same screen as the older generation's ActivityCameraReview.
 */
public class ActivityCameraPreview extends BaseActivity implements View.OnClickListener {

    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.jd_dongdong_sdk_activity_camera_review);
        path = getIntent().getStringExtra("path");
        ImageView image = (ImageView) findViewById(R.id.cameraimage);
        if (!TextUtils.isEmpty(path)) {
            image.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        findViewById(R.id.jd_dongdong_sdk_title_send_image_tv).setOnClickListener(this);
        findViewById(R.id.jd_dongdong_sdk_title_left_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.jd_dongdong_sdk_title_send_image_tv) {
            if (TextUtils.isEmpty(path)) {
                showMsg("发送图片异常，请重试。");
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("path", path));
            finish();
        } else if (view.getId() == R.id.jd_dongdong_sdk_title_left_btn) {
            finish();
        }
    }
}
