/*
 * Lazily created singleton that keeps two counters for each of 15 indexed data sections: the
 * latest data version and the version last applied. Because of this, each section's consumer sees
 * each new version once. Producers bump one or all counters or set a version directly, and
 * consumers poll updateRequired, which records the version as applied. Valid indices are 0 to 14.
 */
package com.wellelia.main.code.utils;

public class DataVersionControl {

    public static final int INDEX_ALL_ANAL = 0;
    public static final int INDEX_TECH_ANAL = 1;
    public static final int INDEX_FUND_ANAL = 2;
    public static final int INDEX_VIDEO_REVIEWS_ANAL = 3;

    public static final int INDEX_SIGNALS = 4;
    public static final int INDEX_MARKET = 5;
    public static final int INDEX_CALENDAR = 6;
    public static final int INDEX_INTEREST = 7;
    public static final int INDEX_HOLIDAYS = 8;
    public static final int INDEX_CONVERTER = 9;
    public static final int INDEX_DIVIDENDS = 10;
    public static final int INDEX_STRATEGIES = 11;
    public static final int INDEX_VIDEO_COURSES = 12;
    public static final int INDEX_WEB = 13;
    public static final int INDEX_MULTI_PAGE_SCREEN = 14;

    private static DataVersionControl instance;
    private final int[] appliedVersions = new int[15];
    private final int[] dataVersions = new int[15];

    private DataVersionControl() {

        // Both counters start at -1, so updateRequired stays false until a version is announced.
        for (int i = 0; i < 15; i++) {
            appliedVersions[i] = -1;
            dataVersions[i] = -1;
        }
    }

    public static DataVersionControl getInstance() {

        if (instance == null) {
            instance = new DataVersionControl();
        }
        return instance;
    }

    public void newDataVersion() {

        for (int i = 0; i < 15; i++) {
            dataVersions[i]++;
        }
    }

    public boolean updateRequired(int index) {

        // For example, after newDataVersion() the data version is 0 and the applied version is -1,
        // so the first call returns true and sets applied to 0, and a second call returns false. A
        // version set at or below the applied one never triggers.
        if (dataVersions[index] > appliedVersions[index]) {
            appliedVersions[index] = dataVersions[index];
            return true;
        } else {
            return false;
        }
    }

    public void newDataVersion(int index) {
        dataVersions[index]++;
    }

    public void newDataVersion(int index, int version) {
        dataVersions[index] = version;
    }
}
