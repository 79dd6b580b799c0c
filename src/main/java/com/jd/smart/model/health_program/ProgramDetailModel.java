package com.jd.smart.model.health_program;

import java.io.Serializable;

/**
 * A health program's page: title, date, source and HTML content.
 */
public class ProgramDetailModel implements Serializable {
    private String title;
    private String article_date;
    private String resource;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getArticle_date() {
        return article_date;
    }

    public String getResource() {
        return resource;
    }

    public String getContent() {
        return content;
    }
}
