/*
 * Result callbacks for a course list request: a filled list, an empty result, or a failure with an
 * integer error code.
 */
package com.wellelia.main.code.fragments.videoCoursesListFragment.interfaces;

import com.wellelia.main.code.objects.VideoCoursesListElement;

import java.util.ArrayList;

public interface IVideoCoursesListOutput {

    void onItemsReceived(ArrayList<VideoCoursesListElement> items);
    void onItemsEmpty();
    void onItemsFail(int errorCode);
}
