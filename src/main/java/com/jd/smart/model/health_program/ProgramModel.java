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

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMini_img() {
        return mini_img;
    }

    public void setMini_img(String mini_img) {
        this.mini_img = mini_img;
    }

    public String getArticle_date() {
        return article_date;
    }

    public void setArticle_date(String article_date) {
        this.article_date = article_date;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getSuitable() {
        return suitable;
    }

    public void setSuitable(String suitable) {
        this.suitable = suitable;
    }
}
