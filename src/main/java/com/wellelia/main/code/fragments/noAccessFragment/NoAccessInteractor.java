/*
 * Interactor for the no-access screen. It adds nothing to BaseInteractor except its type
 * parameter, INoAccessOutput, which NoAccessPresenter implements.
 */
package com.wellelia.main.code.fragments.noAccessFragment;

import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.noAccessFragment.interfaces.INoAccessInteractor;
import com.wellelia.main.code.fragments.noAccessFragment.interfaces.INoAccessOutput;

public class NoAccessInteractor extends BaseInteractor<INoAccessOutput> implements INoAccessInteractor {

    //region SET-UP AND PREPARATION

    public NoAccessInteractor() {
        super();
    }

    //endregion

}
