/*
 * Display contract for the details screen: show an error message by resource id, or show the
 * loaded data.
 */
package com.wellelia.main.code.fragments.strategiesInfoFragment.interfaces;

import com.wellelia.main.code.objects.StrategiesInfoResponse;

public interface IStrategiesInfoView {
    void showError(final int messageId);
    void showData(final StrategiesInfoResponse data);
}
