package com.jd.smart.model.health_program;

import java.io.Serializable;

/**
 * A health program (article) in the program lists.
 */
public class ProgramModel implements Serializable {
    private String id;
    private String title;
    private String mini_img;
    private String article_date;
    private String resource;
    private String suitable;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMini_img() {
        return mini_img;
    }

    public String getArticle_date() {
        return article_date;
    }

    public String getResource() {
        return resource;
    }

    public String getSuitable() {
        return suitable;
    }
}
