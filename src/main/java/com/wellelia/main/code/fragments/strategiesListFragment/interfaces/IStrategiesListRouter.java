/*
 * Declares the router contract for the strategies list screen, which has no methods.
 */
package com.wellelia.main.code.fragments.strategiesListFragment.interfaces;

public interface IStrategiesListRouter {
}
