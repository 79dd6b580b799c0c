/*
 * Fragment that inflates a fixed tab item layout, neither attaching it to nor taking layout
 * parameters from the container, and binds no data to it.
 */
package com.jd.smart.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.smart.R;

public class TabItemFragment extends Fragment{
	
	private String title;
	
	public TabItemFragment() {
		title = title;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tab_item, null);
	}

}
