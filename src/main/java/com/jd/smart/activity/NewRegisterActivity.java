/*
 * Hosts RegisterFragment in layout_content and hands it the launching intent's extras as its
 * arguments. requestWindowFeature runs first because a window feature must be requested before any
 * content is set.
 */
package com.jd.smart.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;

public class NewRegisterActivity extends JDBaseFragmentActivty {
	RegisterFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_login);
		setTitleBarBackground(R.color.transparent);
		// Every onCreate builds a fresh fragment and replaces whatever sits in layout_content.
		fragment  = (RegisterFragment) RegisterFragment.instantiate(activity, RegisterFragment.class.getName(),getIntent().getExtras());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.layout_content, fragment);
		ft.commit();
	}
}
