/*
 * Display operations for the details screen: received details, an error resource, the selected
 * pair, and a data update.
 */
package com.wellelia.main.code.fragments.analInfoFragment.interfaces;

import com.wellelia.main.code.objects.AnalyticsDetailsResponse;

public interface IAnalInfoView {
    void showData(AnalyticsDetailsResponse response);
    void showError(int error);
    void setMetaTraderPicked(String pair);
    void setDataUpdate();
}
