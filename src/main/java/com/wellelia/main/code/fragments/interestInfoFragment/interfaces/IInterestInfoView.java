/*
 * Calls the detail presenter makes on its view: fill in one element, or show an error by string
 * resource id.
 */
package com.wellelia.main.code.fragments.interestInfoFragment.interfaces;

import com.wellelia.main.code.objects.InterestListElement;

public interface IInterestInfoView {
    void setData(InterestListElement element);

    void showError(int stringId);
}
