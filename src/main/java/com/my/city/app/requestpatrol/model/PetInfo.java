/*
 * Holds one pet's list index and name; the setter stores null as an empty string, so isValidate
 * can trim without a null check and a name of only spaces counts as missing.
 */
package com.my.city.app.requestpatrol.model;

import java.io.Serializable;

/**
 * A pet left at home.
 */
public class PetInfo implements Serializable {
    private int id;
    private String petName = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPetName() {
        return petName;
    }

    public void setPetName(String petName) {
        this.petName = petName == null ? "" : petName;
    }

    public boolean isValidate() {
        return petName.trim().length() > 0;
    }
}
