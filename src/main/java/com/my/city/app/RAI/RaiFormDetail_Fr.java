package com.my.city.app.RAI;

import com.my.city.app.beans.FormData;
import com.my.city.app.utils.AppPreference;

import java.util.ArrayList;

/**
 * The form step of a report whose category is a form: the answer to the form's question, kept as
 * the report's form data (a text question, type 3, whose answer is the caption value).
 */
public class RaiFormDetail_Fr extends RaiFormStepFragment {
    @Override
    protected String[] labels() {
        return new String[]{"Details"};
    }

    @Override
    protected String title() {
        return "Form";
    }

    @Override
    protected void save(String[] v) {
        FormData data = new FormData();
        data.setType(3);
        data.setCaption(labels()[0]);
        data.setCaptionvalue(v[0]);
        data.setEnterTextValue(v[0]);
        data.setSort_order("1");
        ArrayList<FormData> list = new ArrayList<>();
        list.add(data);
        AppPreference.getInstance(getActivity()).setFormData(list);
    }
}
