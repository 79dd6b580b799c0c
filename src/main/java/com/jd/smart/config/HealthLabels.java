/*
 * Holds Chinese display labels for meal times, blood pressure readings and body measures, with a
 * 1-based lookup into the meal-time list.
 */
package com.jd.smart.config;

public class HealthLabels {

    public static String[] mealTimeNames = new String[]{
            "早餐前",
            "早餐后",
            "午餐前",
            "午餐后",
            "晚餐前",
            "晚餐后",
            "睡前"
    };


    public static String getMealTimeName(int index) {

        // The index is 1-based: 1 gives "早餐前" and 7 gives "睡前"; 0, negatives and anything above 7
        // give an empty string.
        return index - 1 >= 0 && index - 1 <= mealTimeNames.length - 1 ? mealTimeNames[index - 1] : "";

    }

    public static String[] bloodPressureNames = new String[]{
            "收缩压",
            "舒张压"
    };

    public static String[] bodyIndexNames = new String[]{
            "体重",
            "体脂率"
    };
}
