/*
 * Hands over the currently active fragment once it is available.
 */
package com.wellelia.main.code.interfaces;

import com.wellelia.main.architecture.BaseViewFragment;

public interface IPullActionToActiveFragment {

    void onActiveAvailable(BaseViewFragment baseViewFragment);
}
