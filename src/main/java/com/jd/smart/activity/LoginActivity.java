/*
 * Hosts LoginFragment as the whole screen and lets it handle key presses before the activity does.
 */
package com.jd.smart.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;

public class LoginActivity extends JDBaseFragmentActivty {

	LoginFragment loginFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_login);
		setTitleBarBackground(android.R.color.transparent);

		// The intent's extras, or an empty Bundle when there are none, become the fragment's
		// arguments, so the fragment always receives a non-null Bundle.
		loginFragment = (LoginFragment) Fragment.instantiate(activity, LoginFragment.class.getName(),getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.layout_content, loginFragment);
		transaction.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the fragment consumes the key, the activity's default handling, including back, is
		// skipped.
		if (loginFragment.handleKeyDown(keyCode, event)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
