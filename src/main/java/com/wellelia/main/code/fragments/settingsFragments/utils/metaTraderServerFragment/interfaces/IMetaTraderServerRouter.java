/*
 * Router contract for the server screen, with no methods declared.
 */
package com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment.interfaces;

public interface IMetaTraderServerRouter {
}
