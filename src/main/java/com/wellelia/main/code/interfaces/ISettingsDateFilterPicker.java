/*
 * Receives a date filter's picked index and its from and to strings.
 */
package com.wellelia.main.code.interfaces;

public interface ISettingsDateFilterPicker {

    void onSetDatePickerIndex(int index);
    void onSetFromDatePicker(String value);
    void onSetToDatePicker(String value);
}
