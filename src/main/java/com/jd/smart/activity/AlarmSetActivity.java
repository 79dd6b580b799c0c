/*
 * Lets the user pick an alarm time on two cyclic wheels and a set of weekdays, then returns them
 * to the caller as an activity result. The caller supplies the starting hour and minute as numeric
 * strings and may pass the list positions of days already chosen. Taps on the day icons keep two
 * parallel lists, day tags and positions, in step with the selection. Confirming packs the padded
 * time, the days and the caller's "from" extra into a bundle stored under "bundle".
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.adapter.AbstractWheelAdapter;
import com.jd.smart.view.WheelView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class AlarmSetActivity extends JDBaseActivity implements OnClickListener {

	private WheelView hourWheel;
	private WheelView minuteWheel;
	ArrayList<View> dayViews = new ArrayList<View>();
	ArrayList<String> dayTags = new ArrayList<String>();
	ArrayList<Integer> dayIndexes = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmset);
		initViews();
	}

	private void initViews(){
		findViewById(R.id.iv_left).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title)).setText("闹钟提醒");

		// Each label sits at the index equal to its value, zero-padded, so a wheel's current item
		// is the hour or minute itself; for example, index 7 shows "07".
		String[] h = new String[24];
		for (int i = 0; i < h.length; i++) {
			h[i] = i < 10 ? "0" + i : "" + i;
		}
		String[] m = new String[60];
		for (int i = 0; i < m.length; i++) {
			m[i] = i < 10 ? "0" + i : "" + i;
		}
		hourWheel = (WheelView) findViewById(R.id.timeH);

		minuteWheel = (WheelView) findViewById(R.id.timeM);
		AbstractWheelAdapter<String> hourAdapter = new AlarmHourAdapter(
				AlarmSetActivity.this, this, h);
		hourAdapter.setTextColor(getResources().getColor(R.color.black));
		hourAdapter.setTextSize(20);
		AbstractWheelAdapter<String> minuteAdapter = new AlarmTextAdapter(
				AlarmSetActivity.this, this, m);
		minuteAdapter.setTextColor(getResources().getColor(R.color.black));
		minuteAdapter.setTextSize(20);

		hourWheel.setViewAdapter(hourAdapter);
		hourWheel.setBeautyFlag(true);
		String defaltH = getIntent().getStringExtra("defaltH");
		// parseInt throws if the extra is missing or not a number, so callers must pass both
		// defaltH and defaltM; "08" selects item 8.
		int h_p = Integer.parseInt(defaltH);
		hourWheel.setCurrentItem(h_p);
		hourWheel.setCyclic(true);

		minuteWheel.setViewAdapter(minuteAdapter);
		minuteWheel.setBeautyFlag(true);
		String defaltM = getIntent().getStringExtra("defaltM");
		int m_p = Integer.parseInt(defaltM
		);
		minuteWheel.setCurrentItem(m_p);
		minuteWheel.setCyclic(true);

		String[] dayTextArr = new String[] { "1一", "2二", "3三", "4四", "5五",
				"6六", "7日" };
		// Day icons are found by building the R.id field names iv_1 to iv_7 and reading them by
		// reflection. A failed lookup is only logged, and that day is then absent from dayViews,
		// which shifts the positions of every later day.
		for(int d=1;d<8;d++){
			try {
				String varName = "iv_" + d;
				Field field = R.id.class.getField(varName);
				int id = field.getInt(null);
				ImageView image = (ImageView) findViewById(id);
				image.setClickable(true);
				image.setTag(dayTextArr[d - 1]);
				image.setOnClickListener(dayClickListener);
				dayViews.add(image);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 初始化之前被选中的日期
		@SuppressWarnings("unchecked")
		ArrayList<Integer> indexes = (ArrayList<Integer>) getIntent().getSerializableExtra("indexes");
		// Stored indexes are positions in dayViews, so an index of 2 selects the third icon,
		// tagged "3三".
		if(getIntent().getSerializableExtra("indexes") != null){
			for(int i : indexes){
				dayViews.get(i).setSelected(true);		
		    }
		}

		// dayIndexes starts from the selection state when the screen opens; taps keep it in step.
		for (View v : dayViews) {
			if(v.isSelected()){
				dayIndexes.add(dayViews.indexOf(v));		    
				dayTags.add((String) v.getTag());
			}else{
				dayIndexes.remove(Integer.valueOf(dayViews.indexOf(v)));
				dayTags.remove(v.getTag());
			}
        }
		
		findViewById(R.id.tv_cancle).setOnClickListener(this);
		findViewById(R.id.tv_ok).setOnClickListener(this);
	}

	/**
	 * A tap flips the day's selected state and adds or removes its tag and index (the day flags the
	 * band command is built from), so dayTags and dayIndexes follow the
	 * current selection.
	 */
	private OnClickListener dayClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			v.setSelected(!v.isSelected());
			if(v.isSelected()) {
				dayTags.add((String) v.getTag());
				dayIndexes.add(dayViews.indexOf(v));
			} else {
				dayTags.remove(v.getTag());
				dayIndexes.remove(Integer.valueOf(dayViews.indexOf(v)));
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.iv_left:
		case R.id.tv_cancle:
			onBackPressed();
			break;
		case R.id.tv_ok:
			// If no day is selected, a toast is shown and the screen stays open with no result
			// set.
			if(dayTags.isEmpty()){
				Toast.makeText(activity, "请选择提醒周期", Toast.LENGTH_SHORT).show();
				break;
			}
			// Item positions become two-digit strings again: 5 becomes "05" and 45 stays "45".
			String h = hourWheel.getCurrentItem()<10?("0"+hourWheel.getCurrentItem()):(""+hourWheel.getCurrentItem());
			String m = minuteWheel.getCurrentItem()<10?("0"+minuteWheel.getCurrentItem()):(""+minuteWheel.getCurrentItem());
			Bundle b = new Bundle();
			b.putString("h", h);
			b.putString("m", m);
			b.putString("from", getIntent().getStringExtra("from"));
			b.putSerializable("days", dayTags);
			b.putSerializable("indexes", dayIndexes);
			Intent i = new Intent();
			i.putExtra("bundle", b);
			// The result is set before onBackPressed finishes the screen, so the caller receives
			// RESULT_OK rather than a cancel.
			setResult(RESULT_OK, i);
			onBackPressed();
			break;
		}

	}
}
