/*
 * Contract for views that receive their presenter of type P through setPresenter.
 */
package com.wellelia.main.architecture;

public interface IBaseView<P> {
    void setPresenter(P presenter);
}
