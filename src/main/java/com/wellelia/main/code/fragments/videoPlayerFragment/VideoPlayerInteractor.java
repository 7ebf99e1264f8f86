/*
 * Interactor for the VideoView-based player screen; its body is empty, so everything comes from
 * BaseInteractor typed to the player output.
 */
package com.wellelia.main.code.fragments.videoPlayerFragment;

import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.videoPlayerFragment.interfaces.IVideoPlayerInteractor;
import com.wellelia.main.code.fragments.videoPlayerFragment.interfaces.IVideoPlayerOutput;

public class VideoPlayerInteractor extends BaseInteractor<IVideoPlayerOutput>
        implements IVideoPlayerInteractor {

}
