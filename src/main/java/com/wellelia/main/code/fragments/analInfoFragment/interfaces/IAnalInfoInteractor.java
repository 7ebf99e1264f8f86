/*
 * Contract for asking for analytics details of the item identified by externalId.
 */
package com.wellelia.main.code.fragments.analInfoFragment.interfaces;

public interface IAnalInfoInteractor {
    void getData(String externalId);
}
