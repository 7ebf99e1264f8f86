/*
 * Declares a paged adapter of video analytics list elements: the last-page flag read and set, and
 * two ways to add lists.
 */
package com.wellelia.main.code.interfaces;

import com.wellelia.main.code.objects.VideoAnalyticsListElement;

import java.util.ArrayList;

public interface IBaseVideoAnalAltAdapter {

    boolean getLastPage();
    void isLastPage(boolean state);
    void isLastPage();
    void addAll(ArrayList<VideoAnalyticsListElement> newList);
    void addToList(ArrayList<VideoAnalyticsListElement> newList);
}
