/*
 * Presenter for the no-access screen, with no behaviour of its own. It fills the presenter and
 * output roles, and its onViewCreated does nothing, so the screen shows only its inflated layout.
 */
package com.wellelia.main.code.fragments.noAccessFragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.noAccessFragment.interfaces.INoAccessInteractor;
import com.wellelia.main.code.fragments.noAccessFragment.interfaces.INoAccessOutput;
import com.wellelia.main.code.fragments.noAccessFragment.interfaces.INoAccessPresenter;
import com.wellelia.main.code.fragments.noAccessFragment.interfaces.INoAccessRouter;
import com.wellelia.main.code.fragments.noAccessFragment.interfaces.INoAccessView;

public class NoAccessPresenter extends BasePresenter<INoAccessView, INoAccessRouter, INoAccessInteractor>
        implements INoAccessPresenter, INoAccessOutput {

    //region SET-UP AND PREPARATION

    public NoAccessPresenter() {
        super();
    }

    //endregion

    //region NoAccessPresenter METHODS

    @Override
    public void onViewCreated() {
    }

    //endregion

}
