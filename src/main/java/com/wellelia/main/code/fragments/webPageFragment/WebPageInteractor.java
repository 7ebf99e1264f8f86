/*
 * Provides the web page module's interactor, which adds nothing to BaseInteractor and is typed to
 * report through IWebPageOutput, itself an empty contract.
 */
package com.wellelia.main.code.fragments.webPageFragment;

import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.webPageFragment.interfaces.IWebPageInteractor;
import com.wellelia.main.code.fragments.webPageFragment.interfaces.IWebPageOutput;

public class WebPageInteractor extends BaseInteractor<IWebPageOutput> implements IWebPageInteractor {
}
