/*
 * Shows a static trial-experience page with a title; the back icon is wired to
 * UsageExperienceCloseListener.
 */
package com.jd.smart.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;

public class UsageExperienceActivity extends JDBaseFragmentActivty
{


    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usage_experice);
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText("试用体验");
        // The close listener is given this activity.
        findViewById(R.id.iv_left).setOnClickListener(new UsageExperienceCloseListener(this));
    }
}
