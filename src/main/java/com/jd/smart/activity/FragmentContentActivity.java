package com.jd.smart.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;

/**
 * A page that shows one fragment, named by the intent: "fname" the fragment's class, "fparams"
 * its arguments.
 */
public class FragmentContentActivity extends JDBaseFragmentActivty {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.fragment_content);
        setContentView(content);
        if (savedInstanceState == null) {
            String name = getIntent().getStringExtra("fname");
            Bundle args = getIntent().getBundleExtra("fparams");
            if (name == null) {
                finish();
                return;
            }
            Fragment fragment = Fragment.instantiate(this, name, args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment).commit();
        }
    }
}
