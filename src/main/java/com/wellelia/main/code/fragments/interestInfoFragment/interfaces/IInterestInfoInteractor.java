/*
 * Contract for the detail interactor; it declares no operations.
 */
package com.wellelia.main.code.fragments.interestInfoFragment.interfaces;

public interface IInterestInfoInteractor {
}
