/*
 * Interactor for the More navigation tab. It adds nothing to BaseInteractor except its type
 * parameter, INavigationMoreOutput, which NavigationMorePresenter implements.
 */
package com.wellelia.main.code.fragments.navigationMoreFragment;

import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.navigationMoreFragment.interfaces.INavigationMoreInteractor;
import com.wellelia.main.code.fragments.navigationMoreFragment.interfaces.INavigationMoreOutput;

public class NavigationMoreInteractor extends BaseInteractor<INavigationMoreOutput> implements INavigationMoreInteractor {

    //region SET-UP AND PREPARATION

    public NavigationMoreInteractor() {
        super();
    }

    //endregion

}
