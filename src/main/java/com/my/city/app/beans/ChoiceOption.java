package com.my.city.app.beans;

/**
 * One option of a multiple-choice question: id is sent, data is shown.
 */
public class ChoiceOption {

    private String id = "";
    private String data = "";
    private boolean selected;

    public ChoiceOption() {
    }

    public ChoiceOption(String id, String data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
