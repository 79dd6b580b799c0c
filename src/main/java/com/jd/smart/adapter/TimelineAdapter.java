/*
 * Binds health timeline records to a list grouped into sections by date. Each TimelineModel is one
 * section, headed by its date or by 今天 when that date is today, and each Timeline entry in it
 * becomes one row. setSections must run before the list binds, because the header and row methods
 * read the sections list directly. getChildView chooses what to show from the entry's data_type
 * string and casts datalist to the matching record class. It reads each entry's time through the
 * shared timeFormat, and weight rows also search on through the data for the next weight record so
 * they can show the change.
 */
package com.jd.smart.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.TimelineModel;
import com.jd.smart.model.health.timeline.Timeline;
import com.jd.smart.model.health.timeline.TimelineBlood;
import com.jd.smart.model.health.timeline.TimelineBloodPressure;
import com.jd.smart.model.health.timeline.TimelineFat;
import com.jd.smart.model.health.timeline.TimelineSleep;
import com.jd.smart.model.health.timeline.TimelineSport;
import com.jd.smart.model.health.timeline.TimelineType;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.utils.NumberUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TimelineAdapter extends SectionedListAdapter {
    private List<TimelineModel> sections;
    private Context context;
    /**
     * Shared by headers and rows. The text before 'T' is the day, and the text after it is the
     * hour and minute that each row shows.
     */
    private SimpleDateFormat timeFormat;
    private int offset = 0;
    public TimelineAdapter(Context context) {
		super();
		this.context = context;
		timeFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
	}

    @Override
    public Object getChild(int section, int row) {
        // Returns the whole section model whatever the row is; the row's own Timeline is reached
        // through getTimeline().
        return sections.get(section);
    }

    @Override
    public long getChildItemId(int section, int row) {
        // Every row in a section gets the section index as its id.
        return section;
    }

    @Override
    public int getRowCount(int section) {
        // Needs sections to be set and the section's timeline list to be non-null.
        return sections.get(section).getTimeline().size();
    }

	@Override
	public View getSectionView(int section, View sectionView, ViewGroup arg2) {
		SectionHolder holder = null;
		// A recycled view that has no holder tag is inflated afresh rather than cast.
		if(sectionView==null||sectionView.getTag()==null){
			holder=new SectionHolder();
			sectionView=View.inflate(context, R.layout.item_timeline_section, null);
			holder.timeText=(TextView) sectionView.findViewById(R.id.tv_timeline_time);
			holder.timeText.setTypeface(FontLoader.loadFont(context,0));
			sectionView.setTag(holder);
		}else{
			holder=(SectionHolder) sectionView.getTag();
		}
		// Header text is set only when the list is non-empty and the section and its date exist.
		if(sections.size()>0&&sections.get(section)!=null&&sections.get(section).getDate()!=null){
			Date date=DateUtils.parseDate("yyyy-MM-dd", sections.get(section).getDate());
			// Today's date is formatted with the minute pattern and then parsed with the same
			// day-only pattern as the section date, so both sides reach the comparison by the same
			// parse.
			String strDate=timeFormat.format(new Date(System.currentTimeMillis()));
			Date cur=DateUtils.parseDate("yyyy-MM-dd", strDate);
			// Year, month and day must all match; the +1 on both month values cancels out.
			if(cur.getYear()==date.getYear()&&(cur.getMonth()+1)==(date.getMonth()+1)&&cur.getDate()==date.getDate()){
				holder.timeText.setText("今天");
			}else{
				holder.timeText.setText(sections.get(section).getDate());
			}
		}
		return sectionView;
	}

    
    @Override
	public View getChildView(int section, int row, View cellView, ViewGroup parent) {
    	ItemHolder holder = null;
		// Reuses the holder cached in the tag; otherwise it inflates the row and caches its four
		// views.
		if (cellView != null && cellView.getTag() != null) {
			holder = (ItemHolder) cellView.getTag();
		} else {
			holder = new ItemHolder();
			cellView = View.inflate(context, R.layout.item_timeline, null);
            holder.hourText = (TextView) cellView.findViewById(R.id.tv_hour);
            holder.hourText.setTypeface(FontLoader.loadFont(context,0));
            holder.iconView = (ImageView) cellView.findViewById(R.id.iv_timeline);
            holder.nameText = (TextView) cellView.findViewById(R.id.tv_timeline_name);
            holder.descText = (TextView) cellView.findViewById(R.id.tv_timeline_desc);
			cellView.setTag(holder);
		}
		// The row is filled only when its section, the timeline list and the entry at this row are
		// all present.
		if(sections.size()>0&&sections.get(section)!=null&&sections.get(section).getTimeline()!=null&&sections.get(section).getTimeline().get(row)!=null){
			
			Timeline timeline=sections.get(section).getTimeline().get(row);
			String type=timeline.getData_type();
			TimelineType datalist=timeline.getDatalist();
			
			// Unlike the other types, blood glucose reads measure_time with no null check. A missing
			// or non-numeric time type, or one outside 1–7, shows the plain name.
			if(type.equals("3")){//血糖
				// measure_time is parsed with a zone offset, reformatted to minutes and split at
				// 'T', so arr[1] is the HH:mm part, such as 07:45.
				String time=timeFormat.format(DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", ((TimelineBlood)datalist).getMeasure_time()));
				String[] arr=time.split("T");
				holder.hourText.setText(arr[1]);
				switch(parseMeasureTimeType(((TimelineBlood)datalist).getMeasure_time_type())){
				case 1:{
					holder.nameText.setText("早餐前 血糖");
				 }
				break;
				case 2:{
					holder.nameText.setText("早餐后 血糖");
				 }
				break;
				case 3:{
					holder.nameText.setText("午餐前 血糖");
				 }
				break;
				case 4:{
					holder.nameText.setText("午餐后 血糖");
				 }
				break;
				case 5:{
					holder.nameText.setText("晚餐前 血糖");
				 }
				break;
				case 6:{
					holder.nameText.setText("晚餐后 血糖");
				 }
				break;
				case 7:{
					holder.nameText.setText("睡前 血糖");
				 }
				break;
				default:{
					holder.nameText.setText("血糖");
				 }
				break;
				}
				// The glucose value is shown exactly as stored, with no rounding.
				holder.descText.setText("血糖值"+ ((TimelineBlood)datalist).getGlucose_value()+"mmol/L");
				holder.iconView.setImageResource(R.drawable.ico_bs_w_h);
				
			}else if(type.equals("1")){//睡眠
				// Uses the same time step as blood glucose, but skips it when timestamp is null or
				// empty.
				if(timeline.getTimstamp()!=null&&!timeline.getTimstamp().equals("")){
					String time=timeFormat.format(DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", timeline.getTimstamp()));
					String[] arr=time.split("T");
					holder.hourText.setText(arr[1]);
				}
				if(datalist!=null&&((TimelineSleep)datalist).getSleep_total_minutes()!=null&&!((TimelineSleep)datalist).getSleep_total_minutes().equals("")){
					holder.nameText.setText("睡眠"+this.formatSleepDuration(((TimelineSleep)datalist).getSleep_total_minutes()));
				}else{
					holder.nameText.setText("睡眠");
				}
				// The breakdown needs both deep and light minutes; if either one is missing, the
				// description is cleared instead.
				if(datalist!=null&&((TimelineSleep)datalist).getSleep_deep_minutes()!=null&&((TimelineSleep)datalist).getSleep_light_minutes()!=null
						&&!((TimelineSleep)datalist).getSleep_deep_minutes().equals("")&&!((TimelineSleep)datalist).getSleep_light_minutes().equals("")){
					// Cleared first, because append would otherwise add to the text a recycled row
					// already holds.
					holder.descText.setText("");  
					holder.descText.append(NumberUtils.highlight("深度睡眠"+this.formatSleepDuration(((TimelineSleep)datalist).getSleep_deep_minutes()), -1));
					holder.descText.append("  轻度睡眠"+this.formatSleepDuration(((TimelineSleep)datalist).getSleep_light_minutes()));
				}else{
					holder.descText.setText("");
				}
				holder.iconView.setImageResource(R.drawable.ico_sleep_w_h);
			}else if(type.equals("2")){//步行
				
				if(timeline.getTimstamp()!=null&&!timeline.getTimstamp().equals("")){
					String time=timeFormat.format(DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", timeline.getTimstamp()));
					String[] arr=time.split("T");
					holder.hourText.setText(arr[1]);
				}
				holder.nameText.setText("步行");
				// If the calories are missing, fat stays "". The row then ends with no separator
				// and no fat-loss phrase.
				String fat="";
				if(datalist!=null&&((TimelineSport)datalist).getSport_calories_single()!=null&&!((TimelineSport)datalist).getSport_calories_single().equals("")){
					// getFatLossText returns "" when the calories parse badly or come to less than
					// one gram, and the separator below depends on that.
					fat=getFatLossText(((TimelineSport)datalist).getSport_calories_single());
					// Steps are shown as stored. Calories go through roundToString and then
					// Integer.parseInt, which throws NumberFormatException unless that string is a
					// plain integer.
					holder.descText.setText("走过"+((TimelineSport)datalist).getSport_steps_single()+"步，"
							+"消耗卡路里"+Integer.parseInt((NumberUtils.roundToString(((TimelineSport)datalist).getSport_calories_single())))+"千卡"+(TextUtils.isEmpty(fat)?"":"，"));
				}else{
					// With no calories the row shows zero steps and zero kilocalories. fat is
					// still "" here, so no separator is added.
					holder.descText.setText("走过"+0+"步，"
							+"消耗卡路里"+0+"千卡"+(TextUtils.isEmpty(fat)?"":"，"));
				}
				// Appends the fat-loss phrase through NumberUtils.highlight; when fat is ""
				// nothing visible is added.
				holder.descText.append(NumberUtils.highlight(fat, -1));
				
				holder.iconView.setImageResource(R.drawable.ico_sport_w_h);
			}else if(type.equals("4")){//体重
				
				if(timeline.getTimstamp()!=null&&!timeline.getTimstamp().equals("")){
					String time=timeFormat.format(DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", timeline.getTimstamp()));
					String[] arr=time.split("T");
					holder.hourText.setText(arr[1]);
				}
				holder.nameText.setText("体重体脂");
				// The weight fields are read only when weight is present. body_fat_ratio gets no
				// null check and is rounded through roundToString and parseInt.
				if(datalist!=null&&((TimelineFat)datalist).getWeight()!=null&&!((TimelineFat)datalist).getWeight().equals("")){
					holder.descText.setText("体重"+((TimelineFat)datalist).getWeight()+"kg 体脂率"+Integer.parseInt(NumberUtils.roundToString(((TimelineFat)datalist).getBody_fat_ratio()))+"%");
					// Going from Float to String to BigDecimal keeps the short decimal form. For
					// example, 65.3 and 64.8 subtract to exactly 0.5 instead of carrying float
					// noise.
					BigDecimal curWeight=new BigDecimal(Float.toString(Float.parseFloat(((TimelineFat)datalist).getWeight())));
					// "0" means that no other weight reading has been found yet.
					String lastWeight="0";
					// Takes the first weight record that comes after this row in the same section.
					for(int i=0;i<sections.get(section).getTimeline().size();i++){
						Timeline t=sections.get(section).getTimeline().get(i);
						if(t.getData_type().equals("4")&&i>row){
							lastWeight=((TimelineFat)t.getDatalist()).getWeight();
							break;
						}
					}
					boolean isFirst=true;
					// If none is found, the following sections are scanned in order, and isFirst
					// stops the search at the first weight record.
					if("0".equals(lastWeight)&&getSectionCount()>section){
						isFirst=true;
						for(int i=section+1;i<getSectionCount();i++){
							if(isFirst){
								for(int j=0;j<sections.get(i).getTimeline().size();j++){
									Timeline t=sections.get(i).getTimeline().get(j);
									if(t.getData_type().equals("4")){
										lastWeight=((TimelineFat)t.getDatalist()).getWeight();
										isFirst=false;
										break;
									}
								}
							}
						}
					}
					// The comparison is skipped when no other reading was found or its weight is
					// null or empty.
					if(lastWeight!=null&&!lastWeight.equals("0")&&!lastWeight.equals("")){
						BigDecimal latelyWeight=new BigDecimal(Float.toString(Float.parseFloat(lastWeight)));
						// The sign of the difference picks the phrase. For example, 65.3 now and
						// 65.8 before gives -0.5, which shows as 比上次下降0.5kg.
						float w=curWeight.subtract(latelyWeight).floatValue();
						if(w<0.0f){
							holder.descText.append(NumberUtils.highlight("比上次下降"+latelyWeight.subtract(curWeight).floatValue()+"kg", -1));
						}else if(w==0.0f){
							holder.descText.append(NumberUtils.highlight("与上次持平", -1));
						}else if(w>0.0f){
							holder.descText.append(NumberUtils.highlight("比上次上升"+curWeight.subtract(latelyWeight).floatValue()+"kg", -1));
						}
					}
				}else{
					// With no weight the row shows zeros and a fixed decrease of 0kg.
					holder.descText.setText("体重"+0+"kg体脂率"+0+"%");
					holder.descText.append(NumberUtils.highlight("比上次下降0kg", -1));
				}
				
			
				
				holder.iconView.setImageResource(R.drawable.ico_weight_w_h);
			}else if(type.equals("5")){//血压
				
				if(timeline.getTimstamp()!=null&&!timeline.getTimstamp().equals("")){
					String time=timeFormat.format(DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", timeline.getTimstamp()));
					String[] arr=time.split("T");
					holder.hourText.setText(arr[1]);
				}
				holder.nameText.setText("血压");
				
				// Diastolic pressure, systolic pressure and heart rate each fall back to 0 on
				// their own. Diastolic is always written first, so the other two start with a
				// separator.
				if(datalist!=null&&((TimelineBloodPressure)datalist).getLow_pressure()!=null&&!((TimelineBloodPressure)datalist).getLow_pressure().equals("")){
					String low=((TimelineBloodPressure)datalist).getLow_pressure();
					holder.descText.setText("舒张压"+low+"mmHg");
				}else{
					holder.descText.setText("舒张压0mmHg");
				}
				if(datalist!=null&&((TimelineBloodPressure)datalist).getHigh_pressure()!=null&&!((TimelineBloodPressure)datalist).getHigh_pressure().equals("")){
					String high=((TimelineBloodPressure)datalist).getHigh_pressure();
					holder.descText.append("，"+"收缩压"+high+"mmHg");
				}else{
					holder.descText.append("，收缩压0mmHg");
				}
				if(datalist!=null&&((TimelineBloodPressure)datalist).getHeart_rate()!=null&&!((TimelineBloodPressure)datalist).getHeart_rate().equals("")){
					String heart_rate=((TimelineBloodPressure)datalist).getHeart_rate();
					holder.descText.append("，心率"+heart_rate+"bpm");
				}else{
					holder.descText.append("，心率0bpm");
				}
			
				
				holder.iconView.setImageResource(R.drawable.ico_oil_w_h);
			}
		}
	
		return cellView;
	}
	/**
	 * Divides the calories by 7.7 and truncates the result. For example, 100 gives 12.98, which
	 * becomes 减掉12克脂肪. A result of 0 or less, or a parse failure, which is logged, returns "".
	 */
	public String getFatLossText(String calories){
		StringBuilder sb=new StringBuilder("");
		try{
			int fatLoss=(int) (Float.parseFloat(calories)/7.7f);
			if(fatLoss>0){
				sb.append("减掉");
				sb.append(""+fatLoss);
				sb.append("克脂肪");
			}
		}catch(Exception e){
			JdLog.logThrowable(e);
		}
		return sb.toString();
	}
	/**
	 * Converts whole minutes into hours and minutes. Text that is not a number is logged and
	 * returns "".
	 */
	public String formatSleepDuration(String time){
		StringBuilder sb=new StringBuilder("");
		try{
			// For example, 135 gives 2小时15分钟, 120 gives 2小时, 45 gives 45分钟 and 0 gives 0小时. A
			// negative total matches no branch and returns "".
			int total=Integer.parseInt(time);
			int hour=total/60;
			int minute=total%60;
			if(hour>=0&&minute==0){
				sb.append(hour+"小时");
			}
			if(hour>0&&minute>0){
				sb.append(hour+"小时"+minute+"分钟");
			}
			if(hour==0&&minute>0){
				sb.append(minute+"分钟");
			}
		}catch(Exception e){
			JdLog.logThrowable(e);
		}
		return sb.toString();
	}

	/**
	 * Null also throws NumberFormatException, so it maps to 0 as well.
	 */
	private int parseMeasureTimeType(String value){
		try{
			return Integer.parseInt(value);
		}catch(NumberFormatException e){
			return 0;
		}
	}
	

    /**
     * Keeps the caller's list itself and notifies the list, so headers and rows rebind from it.
     */
    public void setSections(List<TimelineModel> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public int getSectionCount() {
        // A null list counts as no sections, so nothing is bound before setSections.
        return sections == null ? 0 : sections.size();
    }

    @Override
    public int getSectionViewTypeCount() {
        return super.getSectionViewTypeCount();
    }

   
    /**
     * Cached in the row's tag so that recycled rows skip findViewById.
     */
    static class ItemHolder{
    	ImageView iconView;
    	TextView hourText;
    	TextView nameText;
    	TextView descText;
    }
    static class SectionHolder{
    	TextView timeText;
    }
  

}
