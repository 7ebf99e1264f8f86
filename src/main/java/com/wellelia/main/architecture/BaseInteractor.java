/*
 * Base for interactors. It holds an output object set by its owner and a CompositeDisposable that
 * is created on the first getDisposables call. BasePresenter.onDestroy calls destroyDisposables on
 * interactors of this type. The lifecycle hooks do nothing by default.
 */
package com.wellelia.main.architecture;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseInteractor<O> {

    private CompositeDisposable disposables;
    private O output;

    public BaseInteractor() {

    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void destroyDisposables() {
        if (disposables != null) {
            if (!disposables.isDisposed()) {
                disposables.dispose();
            }
        }
    }

    protected O getOutput() {
        return output;
    }

    public void setOutput(O output) {
        this.output = output;
    }

    public CompositeDisposable getDisposables() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        return disposables;
    }
}
