/*
 * View contract for the More tab; it declares no methods.
 */
package com.wellelia.main.code.fragments.navigationMoreFragment.interfaces;

public interface INavigationMoreView {

}
