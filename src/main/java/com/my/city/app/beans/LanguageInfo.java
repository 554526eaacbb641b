package com.my.city.app.beans;

/**
 * A language the city content is offered in, from the content database. Field names are the column
 * names: the database reader sets them by name.
 */
public class LanguageInfo {

    private String language_code = "";
    private String language_name = "";
    private String translate_popup_message_main = "";

    public String getLanguageCode() {
        return language_code;
    }

    public String getLanguageName() {
        return language_name;
    }

    public String getTranslatePopupMessageMain() {
        return translate_popup_message_main;
    }
}
