/*
 * Turns a JSON array of health records into Timeline objects and groups them by calendar day.
 * parseTimelines reads each element's timestamp, data_type and nested datalist, and builds the
 * matching TimelineType for types 1 to 5. On a JSON error it returns the records parsed before
 * that error. groupByDate collects distinct day keys in first-seen order and builds one
 * TimelineModel per day, holding that day's timelines in input order.
 */
package com.jd.smart.utils;

import com.jd.smart.model.health.TimelineModel;
import com.jd.smart.model.health.timeline.Timeline;
import com.jd.smart.model.health.timeline.TimelineBlood;
import com.jd.smart.model.health.timeline.TimelineBloodPressure;
import com.jd.smart.model.health.timeline.TimelineFat;
import com.jd.smart.model.health.timeline.TimelineSleep;
import com.jd.smart.model.health.timeline.TimelineSport;
import com.jd.smart.model.health.timeline.TimelineType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineParser {
    /**
     * 按时间分组
     * @param timelines 行为列表
     * @return TimelineModels
     */
    public static ArrayList<TimelineModel> groupByDate(List<Timeline> timelines) {
        ArrayList<TimelineModel> models = new ArrayList<>();
        Map<String, Timeline> groups = new LinkedHashMap<>();

        // Formats in the device's default time zone, so the key is the local date and may differ
        // from the date written in the raw timestamp.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        for (int i = 0; i < timelines.size(); i++) {
            Timeline timeline = timelines.get(i);
            // E.g. the formatted 2015-06-25T08:30:00 splits at T into the key 2015-06-25.
            String key = dateFormat.format(DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", timeline.getTimstamp())).split("T")[0];
            // Only the keys are used later; the LinkedHashMap keeps them in first-seen order, and
            // a later record on the same day just overwrites the value.
            groups.put(key, timeline);
        }

        // Each day rescans and reparses the whole list, so the work grows with days times records;
        // an empty input gives an empty result.
        for (String key : groups.keySet()) {
            List<Timeline> groupTimelines = new ArrayList<>();
            TimelineModel model = new TimelineModel();
            model.setDate(key);
            for (Timeline timeline : timelines) {

                String timeStr = dateFormat.format(DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", timeline.getTimstamp())).split("T")[0];

                // Matching records keep their input order within the day.
                if (key.equals(timeStr)) {
                    groupTimelines.add(timeline);
                }
            }
            model.setTimeline(groupTimelines);
            models.add(model);

        }

        return models;
    }


    /**
     * An empty array gives an empty list. A malformed array, a non-object element or any missing
     * key throws JSONException, which stops the loop.
     */
    public static List<Timeline> parseTimelines(String result) {
        List<Timeline> timelines = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            JSONObject object;
            for (int i = 0; i < jsonArray.length(); i++) {
                object = jsonArray.getJSONObject(i);
                String timstamp = object.getString("timestamp");
                String dataList = object.getString("datalist");
                String dataType = object.getString("data_type");

                TimelineType timelineData = null;

                // The datalist text is parsed again as its own object; text that is not a JSON
                // object ends parsing through the catch.
                JSONObject dataListObj = new JSONObject(dataList);

                // data_type picks the kind: 1 sleep, 2 sport, 3 blood with glucose_value, 4 weight
                // and body fat ratio, 5 heart rate with low and high pressure. Every field is read
                // as a string.
                if (dataType.equals("3")) {
                    String measureTimeType = dataListObj.getString("measure_time_type");
                    String measureTime = dataListObj.getString("measure_time");
                    String glucoseValue = dataListObj.getString("glucose_value");
                    TimelineBlood timelineBlood = new TimelineBlood(null, measureTimeType, measureTime, glucoseValue);
                    timelineData = timelineBlood;
                } else if (dataType.equals("1")) {
                    String lightMinutes = dataListObj.getString("sleep_light_minutes");
                    String dropMinutes = dataListObj.getString("sleep_drop_minutes");
                    String deepMinutes = dataListObj.getString("sleep_deep_minutes");
                    String totalMinutes = dataListObj.getString("sleep_total_minutes");
                    // Only these four sleep values are filled; every other constructor slot gets
                    // null.
                    TimelineSleep timelineSleep = new TimelineSleep(lightMinutes, null, null, null, null, dropMinutes, null, deepMinutes, totalMinutes, null, null);
                    timelineData = timelineSleep;
                } else if (dataType.equals("2")) {
                    String sportMeters = dataListObj.getString("sport_meters_single");
                    String sportType = dataListObj.getString("sport_type_single");
                    String sportCalories = dataListObj.getString("sport_calories_single");
                    String sportSteps = dataListObj.getString("sport_steps_single");
                    TimelineSport timelineSport = new TimelineSport(sportMeters, sportType, sportCalories, sportSteps);
                    timelineData = timelineSport;
                } else if (dataType.equals("4")) {
                    String weight = dataListObj.getString("weight");
                    String bfat = dataListObj.getString("body_fat_ratio");
                    TimelineFat timelineFat = new TimelineFat(weight, bfat);
                    timelineData = timelineFat;
                } else if (dataType.equals("5")) {
                    String heart_rate = dataListObj.getString("heart_rate");
                    String low_pressure = dataListObj.getString("low_pressure");
                    String high_pressure = dataListObj.getString("high_pressure");
                    TimelineBloodPressure timelineBloodPressure = new TimelineBloodPressure(heart_rate, low_pressure, high_pressure);
                    timelineData = timelineBloodPressure;
                }
                // An unrecognised data_type still adds a Timeline, with null data.
                Timeline timeline = new Timeline(timstamp, dataType, timelineData);
                timelines.add(timeline);

            }

        } catch (JSONException e) {
            // The error is only printed, so callers get the partial list with no sign that parsing
            // stopped.
            e.printStackTrace();
        }
        return timelines;
    }
}
