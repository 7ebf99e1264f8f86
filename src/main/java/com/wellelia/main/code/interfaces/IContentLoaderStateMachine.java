package com.wellelia.main.code.interfaces;

/**
 * Interface is using for state machine lifecycle (single callback for paused app for page configuration).
 * When view is created, we must check stored app state and call callback if it is required.
 */
public interface IContentLoaderStateMachine {
    /**
     * WebPageView creates or reuses its web view and loads the page here.
     */
    void onContentLoad();
}
