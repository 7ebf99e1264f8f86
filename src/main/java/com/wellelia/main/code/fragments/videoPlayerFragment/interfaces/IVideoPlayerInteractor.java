/*
 * Declares an empty interactor contract for the video player module, with no methods.
 */
package com.wellelia.main.code.fragments.videoPlayerFragment.interfaces;

public interface IVideoPlayerInteractor {
}
