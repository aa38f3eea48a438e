// Stand-in for the social library's share result listener (com.rallavel.lib.asocial.share), which
// the first commit's ShareManager and its callers use; the library itself is not in the first
// commit.
package com.rallavel.lib.asocial.share;

public interface ShareListener {
    void onSuccess(Object result, ShareManager.ShareChannel channel);

    void onError(String errorCode, String desc);

    void onCancel();
}
