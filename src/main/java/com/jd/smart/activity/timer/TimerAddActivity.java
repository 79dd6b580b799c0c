/*
 * Lets the user create or edit a device timer: choosing a time, repeat rule and action, then
 * posting the task as JSON. State lives in fields: timingTime ("HH:mm"), repeatExpression
 * ("day_month_week_year"), actionContent (an action key) and timerType (0 = clock time, 1 =
 * countdown). Each picker screen returns through onActivityResult, which updates these fields and
 * refreshes the labels. Saving joins them into a "min_hour_day_month_week_year" expression inside
 * a JSON template. A task id from the intent switches between the add and modify requests.
 */
package com.jd.smart.activity.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.TimerAO;
import com.jd.smart.model.TimerStreamAO;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时器编辑/添加 <br/>
 * FileName: TimerAddActivity.java <br/>
 * Description: 定时器编辑/添加 <br/>
 */
public class TimerAddActivity extends JDBaseActivity implements View.OnClickListener {

	/**  时间文字 **/
	private TextView timeText;
	/**  剩余时间文字 **/
	private TextView timeHintText;
	/**  时间布局 **/
	private RelativeLayout timeLayout;
	/**  重复文字 **/
	private TextView repeatText;
	/**  重复布局 **/
	private RelativeLayout repeatLayout;
	/**  动作文字 **/
	private TextView actionText;
	/**  动作布局 **/
	private RelativeLayout actionLayout;
	/**  定时(0)/倒计时(1) 类型 **/
	private int timerType;
	/**  定时任务 **/
	private TimerAO timerTask;
	/**  倒计时时间 **/
	private String countdownTime;
	/**  定时时间 **/
	private String timingTime;
	/**  重复表达式 **/
	private String repeatExpression;
	/**  定时动作 **/
	private String actionContent;
	/**  任务ID **/
	private String taskId;
	/**  时间选择器请求 */
	private final int requestTime = 0x1;
	/**  重复选择器请求 */
	private final int requestRepeat = 0x2;
	/**  动作选择器请求 */
	private final int requestAction = 0x3;
	/** 传感器流 */
	TimerStreamAO streamTask;
	/**
	 * Server clock text in "yyyy-MM-dd HH:mm" form, set from the time picker's result; when empty
	 * or unparsable, every calculation falls back to the device clock.
	 */
	String serverTime;
	/**
	 * Default device id, replaced in loadIntentData when the stream carries a non-empty feed id.
	 */
	String feedId = "20478";

	//时间显示
	private void showCountdown(int total){
		// Splits total minutes into days, hours and minutes; e.g. 1500 gives d=1, h=25-24=1,
		// m=1500-60-1440=0, shown as "(1天1小时后)".
		int d = total / 24 / 60;
		int h = total / 60 - 24 * d;
		int m = total - h * 60 - 24 * 60 * d;
		StringBuffer countdown = new StringBuffer("(");
		if(d>0){
			countdown.append(d).append("天");
		}
		if(h>0){
			countdown.append(h).append("小时");
			if (m>0){
				countdown.append(m).append("分钟");
			}
			countdown.append("后");
		}else if(m>=1){
			countdown.append(m).append("分钟后");
		}else{
			countdown.append("1分钟内");
		}
		countdown.append(")");
		// Keeps only hours and minutes for the time picker, so a day count is not carried into
		// countdownTime.
		countdownTime = h+":"+m;
		timeHintText.setText(countdown.toString());
	}

	/**
	 * 绑定定时任务
	 * @param task
     */
	void bindTimer(TimerAO task){
		//根据表达式刷新时间和重复
		String express = task.getRepeat();
		if(!TextUtils.isEmpty(express)){
			String[] array = express.split("_");
			// The stored expression is "min_hour_day_month_week_year"; shorter expressions leave
			// the labels untouched.
			if(array.length >= 6){
				repeatExpression = String.format("%s_%s_%s_%s",array[2],array[3],array[4],array[5]);
				// Index 1 is the hour and index 0 the minute, so "30_22_..." becomes "22:30".
				timingTime = String.format(Locale.CHINA, "%02d:%02d",Integer.parseInt(array[1]),Integer.parseInt(array[0]));
				// A week field of "*" with a fixed month means a one-off date; with both "*" it
				// runs daily. Otherwise the week field lists weekdays.
				if (array[4].equals("*")){
					//月份
					if(array[3].equals("*")){
						repeatText.setText("每天");
					}else{
						repeatText.setText("只执行一次");
					}
				}else{
					repeatText.setText(formatWeekdays(array[4]));
				}
				applyTimingAndAlarm(timingTime,task.getAlarm());
				updateActionText(task.getAction());
			}
		}
	}
	/**
	 * 刷新时间显示
	 * @param timing
	 */
	private void applyTiming(String timing){
		if(TextUtils.isEmpty(timing)){
			timeText.setText("请选择定时时间");
			timeHintText.setText("");
			return;
		}

		// Anything but exactly "HH:mm" falls back to the prompt text; non-numeric parts would
		// still throw in parseInt.
		String[] time = timing.split(":");
		if(time == null || time.length != 2){
			timeText.setText("请选择定时时间");
			timeHintText.setText("");
			return;
		}

		int hour = Integer.parseInt(time[0]);
		int min = Integer.parseInt(time[1]);
		Calendar cal = Calendar.getInstance();
		// The server time is preferred so the countdown matches the server's clock rather than the
		// phone's.
		if(!TextUtils.isEmpty(serverTime)){
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				cal.setTime(formatter.parse(serverTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(timerType == 0){
			repeatLayout.setClickable(true);
			this.timingTime = timing;
			timeText.setText(timingTime);
			//剩余时间
			int m,h = hour - cal.get(Calendar.HOUR_OF_DAY);
			// A target at or before now rolls over to tomorrow. The extra -1 minute in both
			// branches counts whole minutes left: at 10:20 a target of 09:10 gives h=23, m=-11,
			// total 1369, shown as 22小时49分钟后.
			if (h < 0 || (h == 0 && min <= cal.get(Calendar.MINUTE))){
				h = hour - cal.get(Calendar.HOUR_OF_DAY) + 24;
				//当小时过去，但是分钟已经过去了
				m= min - cal.get(Calendar.MINUTE) -1;
			}else {
				m= min - cal.get(Calendar.MINUTE) - 1;
			}
			// m can be negative here; adding h*60 folds it into a single non-negative minute
			// total.
			m = h * 60 + m;
			showCountdown(m);
		}else if(timerType == 1){
			repeatLayout.setClickable(false);
			// In countdown mode the picked hour and minute are a duration, so the stored timing
			// becomes the clock time when it ends.
			cal.add(Calendar.HOUR_OF_DAY,hour);
			cal.add(Calendar.MINUTE,min);
			this.timingTime = new SimpleDateFormat("HH:mm", Locale.CHINA).format(cal.getTime());
			timeText.setText(timingTime);
			//剩余时间
			int total = hour * 60 + min;
			showCountdown(total);
			// A countdown fires once, so the repeat is forced to a one-off date.
			setRepeat("*");
		}
	}

	private void applyTimingAndAlarm(String timing,String alarm){
		if(TextUtils.isEmpty(timing)){
			timeText.setText("请选择定时时间");
			timeHintText.setText("");
			return;
		}

		String[] time = timing.split(":");
		if(time == null || time.length != 2){
			timeText.setText("请选择定时时间");
			timeHintText.setText("");
			return;
		}

		this.timingTime = timing;
		timeText.setText(this.timingTime);
		// A stored alarm value is used directly as the minutes remaining; without it, the value is
		// computed from the clock the same way as in applyTiming.
		if(TextUtils.isEmpty(alarm)){
			int hour = Integer.parseInt(time[0]);
			int min = Integer.parseInt(time[1]);
			Calendar cal = Calendar.getInstance();
			if(!TextUtils.isEmpty(serverTime)){
				try {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					cal.setTime(formatter.parse(serverTime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			//剩余时间
			int m,h = hour - cal.get(Calendar.HOUR_OF_DAY);
			if (h < 0 || (h == 0 && min <= cal.get(Calendar.MINUTE))){
				h = hour - cal.get(Calendar.HOUR_OF_DAY) + 24;
				//当小时过去，但是分钟已经过去了
				m= min - cal.get(Calendar.MINUTE) -1;
			}else {
				m= min - cal.get(Calendar.MINUTE) - 1;
			}
			m = h * 60 + m;
			showCountdown(m);
		}else {
			showCountdown(Integer.parseInt(alarm));
		}

	}

	/**
	 * 设置重复
	 * @param repeat
	 */
	private void setRepeat(String repeat){
		if(TextUtils.isEmpty(repeat)){
			repeat = "*";
		}
		// Countdown timers cannot repeat, so any choice is overridden and the repeat row stops
		// responding to taps.
		if(timerType == 1){
			repeat = "*";
			repeatLayout.setClickable(false);
		}else{
			repeatLayout.setClickable(true);
		}
		if ("*".equals(repeat)){
			repeatText.setText("只执行一次");
			Calendar cal = Calendar.getInstance();
			if(!TextUtils.isEmpty(serverTime)){
				try {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					cal.setTime(formatter.parse(serverTime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// A one-off task is pinned to today's date as "dd_MM_*_yyyy"; buildTimeExpression may
			// move it to tomorrow at save time.
			SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_*_yyyy");
			repeatExpression = formatter.format(cal.getTime());
		}else if("**".equals(repeat)){
			repeatText.setText("每天");
			repeatExpression = "*_*_*_*";
		}else {
			//日_月_周_年
			repeatText.setText(formatWeekdays(repeat));
			// A weekday list such as "1,3,5" becomes "*_*_1,3,5_*".
			repeatExpression = "*_*_"+repeat+"_*";
		}
	}

	/**
	 * 把星期数据格式化
	 * @param repeat
	 * @return
     */
	private String formatWeekdays(String repeat){
		StringBuffer sb = new StringBuffer();
		sb.append("周");
		String repeatStr;
		String[] array = repeat.split(",");
		// All seven days collapse to "每天"; otherwise 1 to 7 map to 一 to 日, so "1,3,5" gives
		// "周一,三,五", with the trailing comma trimmed.
		if(array.length == 7){
			repeatStr = "每天";
		}else{
			String[] week = new String[]{"一","二","三","四","五","六","日"};
			for(String day : array){
				sb.append(week[Integer.parseInt(day)-1]).append(",");
			}
			repeatStr = sb.substring(0, sb.length()-1);
		}
		return repeatStr;
	}

	/**
	 * 读取意图数据
	 */
	private void loadIntentData(){
		Intent intent = getIntent();
		if(intent != null){
			timerTask = (TimerAO) intent.getSerializableExtra("timerAO");
			streamTask = (TimerStreamAO) intent.getSerializableExtra("tmo");
		}
		//如果任务有值
		if(timerTask != null){
			taskId = timerTask.getId();
		}
		//feedid
		if(streamTask != null && !TextUtils.isEmpty(streamTask.getFeed_id())){
			feedId = streamTask.getFeed_id();
		}
		// A new task shows the prompt text, a one-off repeat and the stream's first action. An
		// existing task is filled from the intent copy first, then requested from the server by
		// id.
		if(TextUtils.isEmpty(taskId)){
			//-----【1】界面----
			applyTiming(timingTime);
			//-----【2】重复----
			setRepeat("*");
			//-----【3】动作文字----
			updateActionText(actionContent);
		}else {
			//绑定任务
			bindTimer(timerTask);
			//加载【定时任务】和【动作【传感器】数据
			fetchTask(taskId);
		}
	}
	//更新Action
	private void updateActionText(String action){
		// value_des is a list of maps from action key to display label; without it, actionContent
		// and the label are left as they were.
		List<Map<String,String>> map = null;
		if(streamTask != null){
			map = streamTask.getValue_des();
		}
		if(map == null || map.isEmpty()) return;
		// With no action given, the first key of the first map becomes the default action.
		if(TextUtils.isEmpty(action)){
			Map<String,String> am = map.get(0);
			for (Map.Entry<String, String> entry : am.entrySet()) {
				actionContent = entry.getKey();
				break;
			}
		}else{
			actionContent = action;
		}

		// The label stays empty when no map contains the chosen key.
		String actionVal = "";
		if(map != null){
			for(Map<String,String> m : map){
				if(m.containsKey(actionContent)){
					actionVal = m.get(actionContent);
					break;
				}
			}
		}
		actionText.setText(actionVal);
	}
	//打开时间选择器
	private void openTimePicker(){
		Intent intent = new Intent(TimerAddActivity.this,TimerPickerActivty.class);
		//定时时间
		if(!TextUtils.isEmpty(timingTime)){
			String[] array = timingTime.split(":");
			intent.putExtra("timingH",array[0]);
			intent.putExtra("timingM",array[1]);
		}
		//倒计时时间
		if(!TextUtils.isEmpty(countdownTime)){
			String[] array = countdownTime.split(":");
			intent.putExtra("countdownH",array[0]);
			intent.putExtra("countdownM",array[1]);
		}
		startPageForResult(intent,requestTime);
	}
	//打开重复选择器
	private void openRepeatPicker(){
		Intent intent = new Intent(TimerAddActivity.this,TimerRepeatActivity.class);
		intent.putExtra("content",repeatExpression);
		startPageForResult(intent,requestRepeat);
	}
	//打开动作选择器
	private void openActionPicker(){
		Intent intent = new Intent(TimerAddActivity.this,TimerActionActivity.class);
		intent.putExtra("content",actionContent);
		if(streamTask != null){
			intent.putExtra("list",(Serializable) streamTask.getValue_des());
		}
		startPageForResult(intent,requestAction);
	}

	/**
	 * 加载定时任务
	 * @param ids 定时任务ID
	 */
	private void fetchTask(String ids){
		Map<String, String> params = new HashMap<String, String>();
		List<String> idArray = new ArrayList<String>();
		idArray.add(ids);
		// The server expects task_ids as a JSON array string, even for a single id.
		JSONArray array = new JSONArray(idArray);
		params.put("task_ids",array.toString());
		HttpUtils.post("https://api.example/f/service/getTimedTaskByTaskIds", HttpUtils.buildParams(params), new TimerListLoadHandler(this));
	}

	/**
	 * 提交定时（添加）任务
	 * @param feedId 设备Id
	 */
	private void addTask(String feedId){
		Map<String, String> params = new HashMap<String, String>();
		// An empty task id makes buildTaskJson leave out task_id, which marks this as a new task.
		String json = buildTaskJson(feedId,"");
		params.put("timed_task",json);
		HttpUtils.post("https://api.example/f/service/addTimedTask", HttpUtils.buildParams(params), new TimerAddHandler(this));
	}

	/**
	 * 提交定时（修改）任务
	 * @param feedId 设备Id
	 */
	private void modifyTask(String feedId,String taskId){
		Map<String, String> params = new HashMap<String, String>();
		//设备ID、taskID
		String json = buildTaskJson(feedId,taskId);
		params.put("timed_task",json);
		HttpUtils.post("https://api.example/f/service/modifyTimedTask", HttpUtils.buildParams(params), new TimerUpdateHandler(this));
	}


	//保存Click
	private void saveTask(){
		//定时时间
		if(TextUtils.isEmpty(timingTime)){
			showToast("请选择定时时间");
		}else{
			// The presence of a task id, from the intent, decides between the add and modify
			// requests.
			if(TextUtils.isEmpty(taskId)){
				addTask(feedId);
			}else {
				modifyTask(feedId,taskId);
			}
		}
	}

	public String buildTaskJson(String feedId,String taskId){
		//当前时间
		String appTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Calendar.getInstance().getTime());
		// The template only supplies the JSON shape. Every field but task_type is overwritten
		// below, and stream_id is replaced only when streamTask is set.
		String format = "{\"app_time\":\"2015-02-04 16:33\",\"task_name\":\"定时任务\",\"task_time_express\":\"30_22_*_*_2,3,6_*\",\"task_express\":[{\"feed_id\":\"214808\",\"stream\":[{\"stream_id\":\"power\",\"stream_value\":\"1\"}]}],\"task_type\":1}";
		String json = "";
		try {
			JSONObject task = new JSONObject(format);
			//设置时间文字
			task.put("app_time", appTime);
			task.put("task_name","定时任务");
			task.put("task_time_express", buildTimeExpression());//定时时间
			// An empty id leaves task_id out of the JSON entirely.
			if(!taskId.isEmpty()){
				task.put("task_id", taskId);//taskID
			}
			//设置【stream】
			JSONArray oJsonArray = task.getJSONArray("task_express");//选择【任务】
			JSONObject f = (JSONObject) oJsonArray.get(0);
			f.put("feed_id",feedId);//选择【设备】
			JSONArray streamArray = f.getJSONArray("stream");//选择【流】
			JSONObject  stream = (JSONObject) streamArray.get(0);//传感器流
			// When streamTask is set, its stream id fills the first stream entry.
			if(streamTask != null){
				stream.put("stream_id",streamTask.getStream_id());
			}
			stream.put("stream_value",actionContent);
			json = task.toString();
		} catch (JSONException e) {
			//json数据结构非法
			e.printStackTrace();
		}
		// Returns an empty string if the JSON template cannot be parsed or edited.
		return json;
	}

	public String buildTimeExpression(){
		// Expects both fields to be set; saveTask checks only timingTime.
		String[] repeat = repeatExpression.split("_");
		String[] array = timingTime.split(":");

		//当月份不为*,周为*
		if (repeat[2].equals("*") && !repeat[1].equals("*")){
			// For a one-off task the date is recomputed at save time, so a picked time that has
			// already passed today moves to tomorrow's date.
			SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_*_yyyy", Locale.CHINA);
			int hour = Integer.parseInt(array[0]);
			int min = Integer.parseInt(array[1]);
			Calendar cal = Calendar.getInstance();
			if(!TextUtils.isEmpty(serverTime)){
				try {
					SimpleDateFormat serverFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					cal.setTime(serverFormatter.parse(serverTime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			int h = hour - cal.get(Calendar.HOUR_OF_DAY);
			// The same rule as the countdown: a time equal to the current minute also counts as
			// passed.
			if (h < 0 || (h == 0 && min <= cal.get(Calendar.MINUTE))){
				//明天
				cal.add(Calendar.DAY_OF_MONTH,1);
				repeatExpression = formatter.format(cal.getTime());
			}else {
				repeatExpression = formatter.format(cal.getTime());
			}
		}
		// Minute comes first, then hour, then the four repeat fields, e.g. "30_22_*_*_2,3,6_*".
		return String.format("%s_%s_%s", array[1], array[0],repeatExpression);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode){
			case requestTime:
				if(resultCode == Activity.RESULT_OK){
					// serverTime and timerType must be set before applyTiming, which reads both.
					serverTime = intent.getStringExtra("server_time");
					timingTime = intent.getStringExtra("content");
					timerType = intent.getIntExtra("timerType",0);
					applyTiming(timingTime);
				}
				break;
			case requestRepeat:
				if(resultCode == Activity.RESULT_OK){
					String content = intent.getStringExtra("content");
					setRepeat(content);
				}
				break;
			case requestAction:
				if(resultCode == Activity.RESULT_OK){
					actionContent = intent.getStringExtra("content");
					updateActionText(actionContent);
				}
				break;
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_confirm:
				saveTask();
				break;
			case R.id.layout_time:
				openTimePicker();
				break;
			case R.id.layout_repeat:
				openRepeatPicker();
				break;
			case R.id.layout_action:
				openActionPicker();
				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer_add);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title)).setText("编辑定时任务");
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		//时间文字
		timeText = (TextView) findViewById(R.id.tv_time);
		//剩余时间
		timeHintText = (TextView) findViewById(R.id.tv_time_hint);
		//时间布局
		timeLayout = (RelativeLayout) findViewById(R.id.layout_time);
		timeLayout.setOnClickListener(this);
		//重复文字
		repeatText =  (TextView) findViewById(R.id.tv_repeat);
		//重复布局
		repeatLayout = (RelativeLayout) findViewById(R.id.layout_repeat);
		repeatLayout.setOnClickListener(this);
		//action文字
		actionText =  (TextView) findViewById(R.id.tv_action);
		//action
		actionLayout = (RelativeLayout) findViewById(R.id.layout_action);
		actionLayout.setOnClickListener(this);


		// Defaults to clock mode before loadIntentData, whose applyTiming and setRepeat branch on
		// timerType; the views above must also exist by then.
		timerType = 0;//定时类型
		loadIntentData();
	}
}
