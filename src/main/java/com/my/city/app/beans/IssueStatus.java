package com.my.city.app.beans;

import java.io.Serializable;

/**
 * One status an issue can be in, e.g. "Open" or "Closed".
 */
public class IssueStatus implements Serializable {

    private String name = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
