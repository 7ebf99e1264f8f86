/*
 * Presenter entry points: one for when the view is created, one for requesting items.
 */
package com.wellelia.main.code.fragments.videoCoursesListFragment.interfaces;

public interface IVideoCoursesListPresenter {

    void onRequireItems();
    void onViewCreated();
}
