/*
 * Declares the single presenter call that returns the page's WebPageConfig.
 */
package com.wellelia.main.code.fragments.webPageFragment.interfaces;

import com.wellelia.main.code.objects.WebPageConfig;

public interface IWebPagePresenter {

    WebPageConfig getConfig();
}
