/*
 * Declares an empty output contract for the video player module, with no methods.
 */
package com.wellelia.main.code.fragments.videoPlayerFragment.interfaces;

public interface IVideoPlayerOutput {
}
