/*
 * Callback contract for a course list adapter: it reports a tapped element and asks for a
 * decorator refresh.
 */
package com.wellelia.main.code.fragments.videoCoursesListFragment.interfaces;

import com.wellelia.main.code.objects.VideoCoursesListElement;

public interface IVideoCoursesListAdapter {

    void onClickListElement(VideoCoursesListElement element);
    void onRequireUpdateDecorator();
}
