// Stand-in for the old Weibo SDK's share client type (obfuscated com.sina.weibo.sdk.e.e), which the
// served SDK lacks. The living screen only declares a field of it; nothing is shared.
package com.sina.weibo.sdk.e;

public class e {
}
