package com.wellelia.main.code.fragments.interestListFragment.interfaces;

/**
 * Интерфейс Presenter/Router
 */
@SuppressWarnings("EmptyMethod")
public interface IInterestListRouter {

}
