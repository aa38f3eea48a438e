// Stand-in for the social library's sign-in listener (com.rallavel.lib.asocial.auth), which the first
// commit lacks; see AuthManager.
package com.rallavel.lib.asocial.auth;

public interface AuthListener {
    void onSuccess(String openId, String accessToken, AuthManager.AuthChannel channel);

    void onError(String errCode, String errMsg, AuthManager.AuthChannel channel);

    void onCancel();
}
