/*
 * Routing contract for the video analytics details screen; it declares no methods.
 */
package com.wellelia.main.code.fragments.analVideosInfoFragment.interfaces;

public interface IAnalVideosInfoRouter {
}
