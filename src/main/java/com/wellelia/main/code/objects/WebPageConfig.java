/*
 * Holds an immutable url string and a lockInDomain flag, both set once in the constructor.
 */
package com.wellelia.main.code.objects;

public class WebPageConfig {

    private final String url;
    private final boolean lockInDomain;

    public WebPageConfig(String url, boolean lockInDomain) {
        this.url = url;
        this.lockInDomain = lockInDomain;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLockInDomain() {
        return lockInDomain;
    }

}
