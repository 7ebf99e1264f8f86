package com.wellelia.main.code.utils;

// obsahuje globální hodnoty pro správu zobrazení scénáře
public class ScenarioViewUtils {
    /**
     * Distinct int codes for scenario layouts, from classic 0 to alternative 4.
     */
    public static final int VIEW_TYPE_CLASSIC = 0;
    public static final int VIEW_TYPE_ALT1 = 1;
    public static final int VIEW_TYPE_ALT2 = 2;
    public static final int VIEW_TYPE_ALT3 = 3;
    public static final int VIEW_TYPE_ALT4 = 4;

}
