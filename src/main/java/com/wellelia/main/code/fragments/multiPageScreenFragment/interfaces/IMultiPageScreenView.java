/*
 * View contract for the multi-page screen; its single method hands the view the array of page
 * configurations.
 */
package com.wellelia.main.code.fragments.multiPageScreenFragment.interfaces;

import com.wellelia.main.code.objects.ContentPageItem;

public interface IMultiPageScreenView {

    void initPages(ContentPageItem[] pagesConf);

}
