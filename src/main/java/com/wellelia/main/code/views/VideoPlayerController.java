/*
 * A MediaController that forwards back-key presses and show/hide of the controls to an
 * IVideoPlayer listener. Only the constructor that takes a listener sets it; with the other
 * constructors the controller behaves like the base class.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;

import com.wellelia.main.code.interfaces.IVideoPlayer;

public class VideoPlayerController extends MediaController {
    /**
     * Stays null unless set by the listener constructor; every callback checks it first.
     */
    private IVideoPlayer listener;

    public VideoPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public VideoPlayerController(Context context, IVideoPlayer listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Fires for each back-key event dispatched here, which can be both the down and the up of
        // one press. Default handling still runs afterwards.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && listener!=null){
            listener.onFinishEvent();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void hide() {
        // The base hide runs first, so the listener is told after the controls are gone.
        super.hide();
        if(listener!=null){
            listener.onHideControls();
        }
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
    }

    @Override
    public void show() {
        // The listener is told after the base class shows the controls.
        super.show();
        if(listener!=null){
            listener.onShowControls();
        }
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

}
