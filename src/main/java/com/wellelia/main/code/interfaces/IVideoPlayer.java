/*
 * Reports video player control hiding, control showing and finish events.
 */
package com.wellelia.main.code.interfaces;

public interface IVideoPlayer {

    void onHideControls();
    void onShowControls();
    void onFinishEvent();
}
