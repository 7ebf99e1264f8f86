/*
 * Reports whether a vector load succeeded or went otherwise, with no data.
 */
package com.wellelia.main.code.interfaces;

public interface IPicassoVectorTarget {
    void onSuccess();
    void onOtherwise();
}
