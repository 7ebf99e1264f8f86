/*
 * Callbacks for a details load: either the parsed response or a string resource id for the error.
 */
package com.wellelia.main.code.fragments.strategiesInfoFragment.interfaces;

import com.wellelia.main.code.objects.StrategiesInfoResponse;

public interface IStrategiesInfoOutput {
    void onDataReceived(final StrategiesInfoResponse response);
    void onDataFail(final int messageId);
}
