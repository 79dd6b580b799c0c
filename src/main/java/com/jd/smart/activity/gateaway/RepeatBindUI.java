/*
 * Shows the details of a rejected activation, read from the BatchActiveModel in the "data" extra,
 * as three title and value rows, and offers a support call.
 */
package com.jd.smart.activity.gateaway;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.model.gateaway.BatchActiveModel;

public class RepeatBindUI extends JDBaseActivity implements View.OnClickListener {
    private BatchActiveModel batchModel;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.connect_sp:
                // ACTION_VIEW with a tel: URI opens the dialer with the number filled in; it does
                // not place the call.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:4000000000")));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_repeat_bind);

        batchModel = (BatchActiveModel) getIntent().getExtras().get("data");

        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.connect_sp).setOnClickListener(this);
        ((TextView) findViewById(R.id.desc)).setText(getResources().getString(R.string.gateaway_repeatebind_prompt));
        ((TextView) findViewById(R.id.tv_title)).setText("重复配置");
        // The three arrays are matched by index, so titles, values and ids must keep the same
        // length, and each included layout must contain txt_1 and txt_2. A null feed id shows as
        // empty, and the third row shows the error message.
        String[] titles = {"产品名称", "序列号", "绑定用户"};
        String[] values = {batchModel.getProduct_name(), batchModel.getFeed_id() == null ? "" : batchModel.getFeed_id(), batchModel.getError_msg()};
        int[] ids = {R.id.layout_1, R.id.layout_2, R.id.layout_3};
        for (int i = 0; i < titles.length; i++) {
            View layout = findViewById(ids[i]);
            TextView title = (TextView) layout.findViewById(R.id.txt_1);
            TextView value = (TextView) layout.findViewById(R.id.txt_2);
            title.setText(titles[i]);
            value.setText(values[i]);
        }
    }
}
