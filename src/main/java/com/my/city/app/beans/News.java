package com.my.city.app.beans;

/**
 * A news item from the content database. Field names are the column names: the database reader
 * sets them by name.
 */
public class News {

    private String news_title = "";
    private String news_description = "";
    private String news_date = "";
    /** Comma-separated image URLs. */
    private String news_thumb_image = "";
    private String news_youtube_url = "";

    public String getNews_title() {
        return news_title;
    }

    /** HTML text. */
    public String getNews_description() {
        return news_description;
    }

    public String getNews_date() {
        return news_date;
    }

    public String getNews_thumb_image() {
        return news_thumb_image;
    }

    public String getNews_youtube_url() {
        return news_youtube_url;
    }
}
