/*
 * Declares an empty router contract for the web page module.
 */
package com.wellelia.main.code.fragments.webPageFragment.interfaces;

public interface IWebPageRouter {

}
