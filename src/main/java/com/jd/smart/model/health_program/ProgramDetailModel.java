package com.jd.smart.model.health_program;

import java.io.Serializable;

/**
 * A health program's page: title, date, source and HTML content.
 */
public class ProgramDetailModel implements Serializable {
    private String id;
    private String title;
    private String article_date;
    private String resource;
    private String content;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
