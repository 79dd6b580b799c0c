/*
 * Shows TabJBoxFragment in layout_content; each onCreate replaces whatever fragment is there with
 * a new instance.
 */
package com.jd.smart.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.fragment.TabJBoxFragment;

public class JBoxActivity extends JDBaseFragmentActivty {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_jbox_layout);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_content, Fragment.instantiate(JBoxActivity.this, TabJBoxFragment.class.getName()))
				.commit();

	}
 

}
