/*
 * FrameLayout that satisfies IBaseView by storing its presenter of type P: setPresenter stores it
 * and getPresenter returns it, and both constructors pass straight to FrameLayout.
 */
package com.wellelia.main.architecture;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseViewFrameLayout<P> extends FrameLayout implements IBaseView<P> {

    private P presenter;

    public BaseViewFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    public BaseViewFrameLayout(@NonNull Context context) {
        super(context);
    }
}
