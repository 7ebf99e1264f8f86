/*
 * Receives a language dialog's choice as key and value strings.
 */
package com.wellelia.main.code.interfaces;

public interface ILanguageAlertDialog{
    void onSelected(String key, String value);
}
