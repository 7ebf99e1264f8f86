/*
 * Callback contract from interactor to detail presenter; declares no callbacks.
 */
package com.wellelia.main.code.fragments.interestInfoFragment.interfaces;

public interface IInterestInfoOutput {

}
