/*
 * Holds the WebPageConfig given at construction and hands it to the view through getConfig.
 * WebPageView reads the URL from it on first load and on retry. Through BasePresenter the
 * presenter is bound to the web page view, router and interactor contracts. It also implements the
 * interactor's output contract, which declares no methods.
 */
package com.wellelia.main.code.fragments.webPageFragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.webPageFragment.interfaces.IWebPageInteractor;
import com.wellelia.main.code.fragments.webPageFragment.interfaces.IWebPageOutput;
import com.wellelia.main.code.fragments.webPageFragment.interfaces.IWebPagePresenter;
import com.wellelia.main.code.fragments.webPageFragment.interfaces.IWebPageRouter;
import com.wellelia.main.code.fragments.webPageFragment.interfaces.IWebPageView;
import com.wellelia.main.code.objects.WebPageConfig;

public class WebPagePresenter extends BasePresenter<IWebPageView, IWebPageRouter, IWebPageInteractor> implements
        IWebPagePresenter, IWebPageOutput {

    /***********************************************************************************************
     * Fields
     **********************************************************************************************/
    private final WebPageConfig config;

    /***********************************************************************************************
     * Constructors
     **********************************************************************************************/
    public WebPagePresenter(WebPageConfig config) {
        // No null check is made here; WebPageView.onContentLoad logs a message and loads nothing
        // when getConfig returns null.
        this.config = config;
    }

    /***********************************************************************************************
     * Presenter public methods
     **********************************************************************************************/
    // region Presenter public methods
    @Override
    public WebPageConfig getConfig() {
        // Returns the stored reference itself, so every caller sees the same config object.
        return config;
    }
    // endregion
}
