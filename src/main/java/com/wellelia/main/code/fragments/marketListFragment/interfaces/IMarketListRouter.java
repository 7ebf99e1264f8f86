/*
 * Router contract that declares no navigation methods.
 */
package com.wellelia.main.code.fragments.marketListFragment.interfaces;

public interface IMarketListRouter {

}
