/*
 * Tracks two flags, tab opened and view created, and init calls the listener's onContentLoad only
 * when both are set. Callers chain tabOpened or viewCreated and then call init. viewDestroyed
 * clears only the view flag, so the next load waits for a new view.
 */
package com.wellelia.main.code.managers;

import com.wellelia.main.code.interfaces.IContentLoaderStateMachine;

public class ContentLoaderStateMachine {
    private final IContentLoaderStateMachine listener;

    private boolean isViewCreated = false;
    private boolean isTabOpened = false;

    public ContentLoaderStateMachine(IContentLoaderStateMachine listener) {
        this.listener = listener;
    }

    public void init() {
        if (listener != null && isTabOpened && isViewCreated) {
            listener.onContentLoad();
        }
    }

    public ContentLoaderStateMachine tabOpened() {
        isTabOpened = true;
        return this;
    }

    public ContentLoaderStateMachine viewCreated() {
        isViewCreated = true;
        return this;
    }

    public ContentLoaderStateMachine viewDestroyed() {
        isViewCreated = false;
        return this;
    }
}
