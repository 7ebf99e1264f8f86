/*
 * RxJava map step that setClickLock uses to make the view unclickable before its delayed
 * re-enable; it passes the input through unchanged.
 */
package com.wellelia.main.architecture;

import android.view.View;

import io.reactivex.functions.Function;

public final class FragmentClickLock implements Function<Boolean, Boolean> {
    public final View view;

    public FragmentClickLock(View view) {
        this.view = view;
    }

    @Override
    public final Boolean apply(Boolean bo) throws Exception {
        View view = this.view;
        view.setClickable(false);
        return bo;
    }
}
