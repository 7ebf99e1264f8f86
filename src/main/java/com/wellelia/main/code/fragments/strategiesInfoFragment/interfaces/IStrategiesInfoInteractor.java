/*
 * Declares the request that loads one strategy's details by its external id.
 */
package com.wellelia.main.code.fragments.strategiesInfoFragment.interfaces;

public interface IStrategiesInfoInteractor {
    void getData(String externalId);
}
