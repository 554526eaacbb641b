package com.my.city.app.utilitybilling.model;

/**
 * A service request type of utility billing: code is sent, codeDescription is shown.
 */
public class UBServiceRequestCode {

    private String code;
    private String codeDescription;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeDescription() {
        return codeDescription;
    }

    public void setCodeDescription(String codeDescription) {
        this.codeDescription = codeDescription;
    }

    /** The description, as listed in the request type spinner. */
    @Override
    public String toString() {
        return codeDescription;
    }
}
