/*
 * Router contract for the video analytics list; it declares no methods.
 */
package com.wellelia.main.code.fragments.analVideosListFragment.interfaces;

public interface IAnalVideoListRouter {
}
