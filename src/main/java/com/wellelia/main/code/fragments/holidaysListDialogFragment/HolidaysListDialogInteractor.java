/*
 * Interactor for the holidays dialog, typed through BaseInteractor with the dialog's output
 * interface, and implementing the single coming-holidays request.
 */
package com.wellelia.main.code.fragments.holidaysListDialogFragment;

import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.holidaysListDialogFragment.interfaces.IHolidaysListDialogInteractor;
import com.wellelia.main.code.fragments.holidaysListDialogFragment.interfaces.IHolidaysListDialogOutput;

public class HolidaysListDialogInteractor extends BaseInteractor<IHolidaysListDialogOutput> implements IHolidaysListDialogInteractor {
    @Override
    public void getComingHolidaysItems() {

    }
}
