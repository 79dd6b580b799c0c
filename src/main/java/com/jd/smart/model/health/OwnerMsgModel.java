package com.jd.smart.model.health;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The owner's body profile (sex, age, height, weight, labour type, step goal) used by the health screens and sent to the devices.
 */
public class OwnerMsgModel implements Serializable {
    private String sex;
    private int age;
    private String height;
    private String weight;
    private String birthday;
    private String labor_type;
    private String sport_steps_goal;
    private boolean exist;

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getAge() {
        // The profile keeps the birthday, not an age: the age is its calendar years, as the
        // birthday page shows it ("周岁").
        if (birthday != null && birthday.length() >= 4) {
            return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
        }
        return age;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getLabor_type() {
        return labor_type;
    }

    public void setLabor_type(String labor_type) {
        this.labor_type = labor_type;
    }

    public String getSport_steps_goal() {
        return sport_steps_goal;
    }

    public void setSport_steps_goal(String sport_steps_goal) {
        this.sport_steps_goal = sport_steps_goal;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }
}
