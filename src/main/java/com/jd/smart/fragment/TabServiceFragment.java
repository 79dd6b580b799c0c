/*
 * Builds the health service tab. onCreateView inflates the layout once, creates three controllers
 * over it, binds four click targets and loads book and food data. onResume reloads the health
 * summary when logged in and resets it otherwise. onClick logs an analytics event and opens the
 * program, login or timeline screen. The time from the last onResume to onStop is reported as a
 * duration event.
 */
package com.jd.smart.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.HealthTimelineActivity;
import com.jd.smart.activity.LoginActivity;
import com.jd.smart.activity.health_program.HealthProgramActivity;
import com.jd.smart.ctrler.health.HealthBookCtrler;
import com.jd.smart.ctrler.health.HealthFoodCtrler;
import com.jd.smart.ctrler.health.HealthServiceCtrler;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

/**
 * 运动及饮食记录
 */
public class TabServiceFragment extends JDBaseFragment implements
		View.OnClickListener {

	private ViewGroup rootView;

	private HealthServiceCtrler healthSummaryCtrler;

	private HealthBookCtrler bookCtrler;

	private HealthFoodCtrler foodCtrler;

	private View findView(int id) {
		return rootView.findViewById(id);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Sport and menu both open HealthProgramActivity; the data extra "00" or "01" tells them
		// apart.
		case R.id.tv_health_sport:
			MobJaAgentProxy.onEvent(getActivity(), "JDweilink_201506253|43");
			intent = new Intent(getActivity(), HealthProgramActivity.class);
			intent.putExtra("data", "00");
			startPageForward(intent);
			break;
		case R.id.tv_health_menu:
			MobJaAgentProxy.onEvent(getActivity(), "JDweilink_201506253|45");
			intent = new Intent(getActivity(), HealthProgramActivity.class);
			intent.putExtra("data", "01");
			startPageForward(intent);
			break;
		case R.id.tv_unlogin:
			MobJaAgentProxy.onEvent(getActivity(), "JDweilink_201506253|30");
			intent = new Intent(activity, LoginActivity.class);
			startPageForward(intent);
			break;
		// The timeline requires login. Without it, LoginActivity is started with the timeline's
		// class name in activity_name.
		case R.id.tv_health_path:
			MobJaAgentProxy.onEvent(getActivity(), "JDweilink_201506253|31");
			if(JDApplication.getInstance().hasLoginInfo(activity)){
				startPageForward(new Intent(getActivity(),
					HealthTimelineActivity.class));
			}else{
				Intent intentH = new Intent(activity, LoginActivity.class);
				intentH.putExtra("activity_name",
						HealthTimelineActivity.class.getName());
				startActivity(intentH);
			}
			
			
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view and controllers are created once. On reuse the kept view is detached from its
		// old parent, because Android throws when a view that already has a parent is added to the
		// new container.
		if (rootView == null) {
			rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment_tab_service, null);
			healthSummaryCtrler = new HealthServiceCtrler(rootView);
			
			bookCtrler = new HealthBookCtrler(rootView, this);
			foodCtrler = new HealthFoodCtrler(rootView, this);
			findView(R.id.tv_health_path).setOnClickListener(this);
			findView(R.id.tv_health_sport).setOnClickListener(this);
			findView(R.id.tv_health_menu).setOnClickListener(this);
			findView(R.id.tv_unlogin).setOnClickListener(this);
			// Book and food data load only when the view is first built, whereas the health
			// summary reloads on every resume.
			bookCtrler.loadData();
			foodCtrler.loadData();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Set in onResume and read in onStop; after several resumes without a stop, only the last one
	 * counts.
	 */
	long lastResumeTime;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		lastResumeTime = System.currentTimeMillis();
		/* 判断是否已经登陆，如果登陆，加载数据，如果未登录，显示未登录界面 */
		if (JDApplication.getInstance().hasLoginInfo(activity)) {
			healthSummaryCtrler.loadHealthData();
			findView(R.id.tv_unlogin).setVisibility(View.GONE);
		}else{
			healthSummaryCtrler.resetValues();
			findView(R.id.tv_unlogin).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Reports now minus lastResumeTime; for example, a resume at 10,000 ms and a stop at
		// 25,000 ms gives 15,000.
		MobJaAgentProxy.onEventDuration(activity, "Stay_Discover",
				System.currentTimeMillis() - lastResumeTime);
	}

}
