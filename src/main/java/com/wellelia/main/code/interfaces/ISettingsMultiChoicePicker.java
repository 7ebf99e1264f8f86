/*
 * Receives the values set by a multi-choice picker as key and value strings.
 */
package com.wellelia.main.code.interfaces;

public interface ISettingsMultiChoicePicker {

    void onSetMultiChoiceValues(String key, String value);
}
