/*
 * Interactor for the multi-page screen that adds no behaviour of its own; it only binds
 * BaseInteractor to the screen's output interface.
 */
package com.wellelia.main.code.fragments.multiPageScreenFragment;

import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.multiPageScreenFragment.interfaces.IMultiPageScreenInteractor;
import com.wellelia.main.code.fragments.multiPageScreenFragment.interfaces.IMultiPageScreenOutput;

public class MultiPageScreenInteractor extends BaseInteractor<IMultiPageScreenOutput> implements IMultiPageScreenInteractor {
}
