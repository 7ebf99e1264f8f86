/*
 * Adds no members to BaseInteractor, so the detail screen makes no requests of its own; its
 * presenter is handed the element directly.
 */
package com.wellelia.main.code.fragments.interestInfoFragment;

import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.interestInfoFragment.interfaces.IInterestInfoInteractor;
import com.wellelia.main.code.fragments.interestInfoFragment.interfaces.IInterestInfoOutput;

public class InterestInfoInteractor extends BaseInteractor<IInterestInfoOutput> implements IInterestInfoInteractor {
}
