/*
 * Display contract with three outcomes: show a list of course elements, show an empty state, or
 * show an error code.
 */
package com.wellelia.main.code.fragments.videoCoursesListFragment.interfaces;

import com.wellelia.main.code.objects.VideoCoursesListElement;

import java.util.ArrayList;

public interface IVideoCoursesListView {

    void showItems(ArrayList<VideoCoursesListElement> items);
    void showEmpty();
    void showError(int errorCode);
}
