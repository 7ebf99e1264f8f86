package com.wellelia.main.code.interfaces;

/**
 * Separate from ISimpleMessageDialog, which has its own cancel click.
 */
public interface ISimpleMessageCancelDialog {
    /**
     * call when user just want to cancel dialog
     **/
    void onCancel();
}
