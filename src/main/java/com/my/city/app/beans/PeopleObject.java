package com.my.city.app.beans;

/**
 * A person entry (e.g. a missing person or an animal) from the content database. Field names are
 * the column names: the database reader sets them by name.
 */
public class PeopleObject {

    private String people_id = "";
    private String name = "";
    private String gender = "";
    private String age = "";
    private String image = "";
    /** HTML text. */
    private String description = "";

    public String getPeople_id() {
        return people_id;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }
}
