/*
 * Single-call contract for requesting the course list items; it returns nothing.
 */
package com.wellelia.main.code.fragments.videoCoursesListFragment.interfaces;

public interface IVideoCoursesListInteractor {
    void getItems();
}
