// Stand-in for the analytics collector SDK's server address holder (no registry serves the SDK).
package com.bytedance.applog;

public final class UriConfig {
    private final String domain;

    private UriConfig(String domain) {
        this.domain = domain;
    }

    public static UriConfig createByDomain(String domain, String[] sendDomains) {
        return new UriConfig(domain);
    }

    public String getDomain() {
        return domain;
    }
}
