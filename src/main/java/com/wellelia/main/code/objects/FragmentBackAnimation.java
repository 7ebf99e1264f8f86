/*
 * Keeps an immutable pair of ints, enter and exit, fixed in the constructor and only read back
 * through the two getters.
 */
package com.wellelia.main.code.objects;

public class FragmentBackAnimation {

    private final int enter;
    private final int exit;

    public FragmentBackAnimation(int enter, int exit) {
        this.enter = enter;
        this.exit = exit;
    }

    public int getEnter() {
        return enter;
    }

    public int getExit() {
        return exit;
    }

}
