package com.my.city.app.utilitybilling.dialog;

/**
 * A titled list of choices shown in place of a spinner: the chosen text is written into the field
 * that opened it, and the listener gets its position.
 */
public class UBDialogFragment extends UBChoiceDialogFragment<String> {

    @Override
    protected String label(String item) {
        return item;
    }
}
