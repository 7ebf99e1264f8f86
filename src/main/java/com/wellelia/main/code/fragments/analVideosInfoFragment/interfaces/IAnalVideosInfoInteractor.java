/*
 * Fetches the details of one video analytics element, given its id.
 */
package com.wellelia.main.code.fragments.analVideosInfoFragment.interfaces;

public interface IAnalVideosInfoInteractor {
    void getData(String elementId);
}
