package com.my.city.app.beans;

import java.io.Serializable;

/**
 * One question of a custom report form, together with the user's answer. type: 1 yes/no, 2
 * month/year, 3 text, 4 choice, 5-7 pickers. captionvalue holds the answer (choice ids for type 4,
 * whose shown text is enterTextValue); selectedRadio holds "YES"/"NO" for type 1. On a submitted
 * report json_string is the JSON array of answered rows {title, value, type}.
 */
public class FormData implements Serializable {

    private int type;
    private String caption = "";
    private String captionvalue = "";
    private String placeholder = "";
    private String selectedRadio = "";
    private String enterTextValue = "";
    private boolean allowMultipleSelect;
    private String sort_order = "";
    private String json_string = "";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaptionvalue() {
        return captionvalue;
    }

    public void setCaptionvalue(String captionvalue) {
        this.captionvalue = captionvalue;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getSelectedRadio() {
        return selectedRadio;
    }

    public void setSelectedRadio(String selectedRadio) {
        this.selectedRadio = selectedRadio;
    }

    public String getEnterTextValue() {
        return enterTextValue;
    }

    public void setEnterTextValue(String enterTextValue) {
        this.enterTextValue = enterTextValue;
    }

    public boolean getAllowMultipleSelect() {
        return allowMultipleSelect;
    }

    public void setAllowMultipleSelect(boolean allowMultipleSelect) {
        this.allowMultipleSelect = allowMultipleSelect;
    }

    public String getSort_order() {
        return sort_order;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }

    public String getJson_string() {
        return json_string;
    }

    public void setJson_string(String json_string) {
        this.json_string = json_string;
    }
}
