// Stand-in for the legacy Weibo share SDK (obfuscated names, no registry serves it): receives the
// answer of a share request.
package com.sina.weibo.sdk.api.share;

public interface h {
    void a(c response);
}
