/*
 * Receives the time zone string chosen in a dialog.
 */
package com.wellelia.main.code.interfaces;

public interface ITimeZoneAlertDialog {
    void onSelected(String zone);
}
