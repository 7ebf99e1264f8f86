/*
 * Separates the OK and cancel clicks of a simple message dialog.
 */
package com.wellelia.main.code.interfaces;

public interface ISimpleMessageDialog {
    void onOkClick();
    void onCancelClick();
}
