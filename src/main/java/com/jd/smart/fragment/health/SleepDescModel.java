package com.jd.smart.fragment.health;

/**
 * One sleep tip card under the sleep chart: its title, picture and the program article it opens.
 */
public class SleepDescModel {
    public final String title;
    public final int rid;
    public final String article_id;

    public SleepDescModel(String title, int rid, String article_id) {
        this.title = title;
        this.rid = rid;
        this.article_id = article_id;
    }
}
