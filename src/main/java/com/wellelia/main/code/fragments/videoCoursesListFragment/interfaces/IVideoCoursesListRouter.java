/*
 * Router contract for the course list screen; it declares no methods.
 */
package com.wellelia.main.code.fragments.videoCoursesListFragment.interfaces;

public interface IVideoCoursesListRouter {
}
