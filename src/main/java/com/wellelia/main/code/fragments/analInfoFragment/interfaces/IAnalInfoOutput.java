/*
 * Callbacks that deliver either analytics details or an error code after a details request.
 */
package com.wellelia.main.code.fragments.analInfoFragment.interfaces;

import com.wellelia.main.code.objects.AnalyticsDetailsResponse;

public interface IAnalInfoOutput {
    void onDataReceived(AnalyticsDetailsResponse response);
    void onDataFail(int error);
}
