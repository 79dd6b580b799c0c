package com.jd.smart.model;

import java.io.Serializable;

/**
 * A member of the user's family as the family list shows it; position 0 of the list is the user
 * ("我"), built from the owner's body profile.
 */
public class FamilyModel implements Serializable {

    private String id;
    private String name;
    private String sex;
    private String age;
    private String height;
    private String weight;
    /** The member's role (1..7, the relation pages of MsgEditUI); "8" is the user. */
    private String pic_symbol;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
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

    public String getPic_symbol() {
        return pic_symbol;
    }

    public void setPic_symbol(String pic_symbol) {
        this.pic_symbol = pic_symbol;
    }
}
