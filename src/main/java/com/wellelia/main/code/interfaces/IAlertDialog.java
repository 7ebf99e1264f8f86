/*
 * Receives an alert dialog's choice as key, value and tag strings.
 */
package com.wellelia.main.code.interfaces;

public interface IAlertDialog {
    void onSelected(String key, String value, String tag);
}
