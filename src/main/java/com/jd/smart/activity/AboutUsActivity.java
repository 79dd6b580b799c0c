/*
 * Shows the about screen: a title bar whose left icon closes the screen with the base class's exit
 * animation, a hidden right icon, and a version label.
 */
package com.jd.smart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.utils.PackageInfoUtil;

public class AboutUsActivity extends JDBaseActivity implements View.OnClickListener {

    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ((ImageView)findViewById(R.id.iv_left)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.about_us));
        ((ImageView)findViewById(R.id.iv_right)).setVisibility(View.INVISIBLE);
        versionText = (TextView)findViewById(R.id.tv_version);
        // The label joins the version name read from the installed package at run time with a
        // fixed build suffix, so only the version part follows the package.
        versionText.setText("版本号：v" + PackageInfoUtil.getVersionName(this) + "  build:22684");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left:
                finishWithAnimation();
                break;
        }
    }
}
