// Stand-in for the old Weibo SDK's request listener type (obfuscated com.sina.weibo.sdk.net.i),
// which the served SDK lacks. The living screen only holds one; no request is made.
package com.sina.weibo.sdk.net;

public interface i {
}
