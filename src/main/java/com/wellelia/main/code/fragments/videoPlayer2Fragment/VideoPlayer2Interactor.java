/*
 * Interactor for the second video player screen; its body is empty, so all behaviour comes from
 * BaseInteractor, and IVideoPlayer2Interactor asks for nothing more.
 */
package com.wellelia.main.code.fragments.videoPlayer2Fragment;

import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.videoPlayer2Fragment.interfaces.IVideoPlayer2Interactor;
import com.wellelia.main.code.fragments.videoPlayer2Fragment.interfaces.IVideoPlayer2Output;

public class VideoPlayer2Interactor extends BaseInteractor<IVideoPlayer2Output>
        implements IVideoPlayer2Interactor {

}
