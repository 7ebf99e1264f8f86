/*
 * Fragment view for the no-access screen. On creation it inflates a fixed layout, enables
 * options-menu callbacks, runs an empty setup step and then tells the presenter the view exists.
 * It holds no state beyond the inflated root view.
 */
package com.wellelia.main.code.fragments.noAccessFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.fragments.noAccessFragment.interfaces.INoAccessPresenter;
import com.wellelia.main.code.fragments.noAccessFragment.interfaces.INoAccessView;

public class NoAccessView extends BaseViewFragment<INoAccessPresenter> implements INoAccessView {

    //region CONSTANTS

    public static final String MAIN_FRAGMENT_TAG = "NoAccessFragment";

    //endregion

    //region VARIABLES

    private View rootView;

    //endregion

    //region SET-UP AND PREPARATION

    public NoAccessView() {
        super();
    }

    //endregion

    //region NoAccessFragment INTERNAL METHODS

    private void setupViews() {

    }

    //endregion

    //region LIFECYCLE METHODS

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework attaches the
        // returned view itself.
        rootView = inflater.inflate(R.layout.fragment_no_access, container,false);

        // Opts this fragment into options-menu callbacks.
        setHasOptionsMenu(true);

        //prepare views
        setupViews();

        //init views
        getPresenter().onViewCreated();

        // The presenter has already been notified by this point, so it sees the view as created
        // before the framework attaches this layout.
        return rootView;
    }

    //endregion

}
