package com.jd.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 设备的共享信息：已共享给几人；可生成二维码把设备共享给家人（DeviceShareActivity）。
 * 打开时带着设置页的全部参数，返回时以结果码 110 把共享人数交回（"share_count"），设置页按这个码读它。
 */
public class DeviceShareInfoActivity extends JDBaseActivity implements View.OnClickListener {
    private int shareCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share_info);
        shareCount = getIntent().getIntExtra("share_count", 0);
        ((TextView) findViewById(R.id.tv_title)).setText("共享设备");
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        ((TextView) findViewById(R.id.device_name)).setText(getIntent().getStringExtra("device_name"));
        String img = getIntent().getStringExtra("img_url");
        if (img != null) {
            ImageLoader.getInstance().displayImage(img, (ImageView) findViewById(R.id.iv_device));
        }
        showCount();
        // 别人共享来的设备（isshare 不是 "1"）不能再共享
        if (!"1".equals(getIntent().getStringExtra("isshare"))) {
            findViewById(R.id.btn_share).setVisibility(View.GONE);
        }
    }

    private void showCount() {
        ((TextView) findViewById(R.id.tv_share_count)).setText(
                shareCount > 0 ? "已共享给" + shareCount + "人" : "还没有共享给其他人");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_left:
            finish();
            break;
        case R.id.btn_share:
            Intent intent = new Intent(this, DeviceShareActivity.class);
            intent.putExtra("feed_id", getIntent().getStringExtra("feed_id"));
            intent.putExtra("device_name", getIntent().getStringExtra("device_name"));
            startPage(intent);
            break;
        default:
            break;
        }
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("share_count", shareCount);
        setResult(110, data);
        super.finish();
    }
}
