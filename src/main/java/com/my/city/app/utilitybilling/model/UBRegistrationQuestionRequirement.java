package com.my.city.app.utilitybilling.model;

/**
 * A question the city asks when a user links an existing utility account: fieldName is the answer's
 * key, displayName the label, dataType the kind of value.
 */
public class UBRegistrationQuestionRequirement {

    private String fieldName;
    private String displayName;
    private String dataType;

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDataType() {
        return dataType;
    }
}
