/*
 * Plain holder for one category row: id, name, description and a subscription state, each with an
 * unchecked getter and setter.
 */
package com.my.city.app.beans;

/**
 * A notification category the user can subscribe to. isSubscribed is 1 or 0.
 */
public class ManageNotificationCategoryBean {

    private int id;
    private String name;
    private String description;
    /**
     * An int that defaults to 0, so a category is read as not subscribed until it is set; name and
     * description default to null.
     */
    private int isSubscribed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIsSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(int isSubscribed) {
        this.isSubscribed = isSubscribed;
    }
}
