/*
 * Maps a role name to an access group number from 0 to 3.
 */
package com.wellelia.main.code.utils;

public class AccessUtils {
    public static final int GROUP_ALL = 0;
    public static final int GROUP_G1 = 1;
    public static final int GROUP_G2 = 2;
    public static final int GROUP_G3 = 3;

    /**
     * Case is ignored, so "G2" gives 2; any unmatched role gives 0, the same as "all", and a null
     * role throws.
     */
    public static int parseByString(String role) {
        int number = 0;
        switch (role.toLowerCase()) {
            case "all": number = GROUP_ALL; break;
            case "g1":  number = GROUP_G1; break;
            case "g2":  number = GROUP_G2; break;
            case "g3":  number = GROUP_G3; break;
        }
        return number;
    }
}
