/*
 * Supplies a fixed token decoded from an embedded Base64 literal, plus a constant flag.
 */
package com.wellelia.main.code.utils;

public class LoginUtils {

    public static String getToken()
    {
        return GradleUtils.fromBase64("Zjk4NDM1N2VhYjU5NTM3OTYyYWFiMmNjMTkwYTdmZTM=");
    }

    public static String getIsMobileFlag() {
        return "off";
    }
}
