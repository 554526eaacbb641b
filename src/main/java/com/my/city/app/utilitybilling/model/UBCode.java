package com.my.city.app.utilitybilling.model;

import java.io.Serializable;

/**
 * A choice of the usage chart (interval or mode): id is what the chart reads, description what is
 * shown.
 */
public class UBCode implements Serializable {
    private final String id;
    private final String description;

    public UBCode(String id, String description) {
        this.id = id;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
