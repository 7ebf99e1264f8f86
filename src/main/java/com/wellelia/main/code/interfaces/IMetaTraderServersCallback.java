/*
 * Reports a selected server string, added items, and a request to update the decorator.
 */
package com.wellelia.main.code.interfaces;

public interface IMetaTraderServersCallback {

    void onItemSelected(String server);
    void onItemsAdded();
    void onRequireUpdateDecorator();
}
