/*
 * Navigation contract for the detail screen; it declares no routes.
 */
package com.wellelia.main.code.fragments.interestInfoFragment.interfaces;

public interface IInterestInfoRouter {

}
