package com.wellelia.main;

public final class BuildConfig {
    public static final String LOGIN_REG_LINK = "https://broker.example/registration/";
    public static final String[] SUPPORTED_RTL_LANGUAGES = new String[]{"ar", "fa"};
}
