/*
 * Fetches the current user's author verification info from the server and keeps several per-user
 * preference flags. These flags record whether the verification dialog was shown, a saved
 * verification name, and a "shown" flag for each channel and tag pair. Network results come back
 * through VerifyStatusCallback, while the preference methods are synchronous. Each getter reads
 * the same key that its matching setter writes.
 */
package com.bralefen.live.prepare;

import com.google.gson.Gson;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.lidroid.xutils.BaseBean;

public class AuthorVerifyManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static AuthorVerifyManager instance = new AuthorVerifyManager();

    private AuthorVerifyManager() {

    }

    public static AuthorVerifyManager getInstance() {
        return instance;
    }

    /**
     * Tags "a" and tag name "b" give "a_b", and a null tag name gives "a_null". Unlike the other
     * keys, this one is not scoped by user id.
     */
    private String buildKey(String tags, String tagName) {
        return tags + "_" + tagName;
    }

    /**
     * The key includes the user id, so each account has its own flag, and the default is false.
     */
    public Boolean isDialogShowed(){
        String key = "talent_verification_dialog_showed_" + UserUtilsLite.getUserId();
        return PreferenceManagerLite.getBooleanPref(key, false);
    }

    public String getVerifyName() {
        String key = "talent_verification_name_" + UserUtilsLite.getUserId();
        return PreferenceManagerLite.getStringPrefWithDefault(key, "");
    }

    public interface VerifyStatusCallback {
        void onSuccess(AuthorVerifyInfo info);
        void onFailure();
    }

    /**
     * onSuccess fires only when errno is 0, data is present and Gson parses it into a non-null
     * object. onFailure fires only on a request failure. A response that fails those checks
     * reaches neither callback. The work happens in onResponse because onAsyncResponse does
     * nothing.
     */
    public void requestVerifyInfo(final VerifyStatusCallback statusCallback) {
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onFailure(HttpError error, int httpStatusCode, String errno, BaseBean response) {
                if (statusCallback != null) {
                    statusCallback.onFailure();
                }
            }

            @Override
            public void onResponse(BaseBean response) {
                if (response != null && response.errno == 0 && response.data != null) {
                    Gson gson = new Gson();
                    AuthorVerifyInfo verifyInfo = gson.fromJson(response.data, AuthorVerifyInfo.class);
                    if (statusCallback != null && verifyInfo != null) {
                        statusCallback.onSuccess(verifyInfo);
                    }
                }
            }
        };
        ModelRequest<BaseBean> request = new ModelRequest<>(HttpConstant.Personal.AUTHOR_VERIFY_INFO, listener);
        request.addGetParameter("userid", UserUtilsLite.getUserId());
        HttpClient.executeAsync(request);
    }

    /**
     * Returns false for a null info. Otherwise it reads the flag that markChannelVerifyShown
     * stores under the same key.
     */
    public boolean isChannelVerifyShown(String tags, AuthorVerifyInfo info) {
        if (info == null) {
            return false;
        }
        String key = buildKey(tags, info.tag_name);
        boolean shown = PreferenceManagerLite.getBooleanPref(key, false);
        new StringBuilder().append(key).append(":").append(shown);
        return shown;
    }

    /**
     * Nothing is stored for a null info, so a later isChannelVerifyShown check stays false.
     */
    public void markChannelVerifyShown(String tags, AuthorVerifyInfo info) {
        if (info == null) {
            return;
        }
        String key = buildKey(tags, info.tag_name);
        PreferenceManagerLite.putBooleanPref(key, true);
    }

    /**
     * Writes the key that isDialogShowed reads, and passing false clears the flag again.
     */
    public void setDialogShowed(boolean b) {
        String key = "talent_verification_dialog_showed_" + UserUtilsLite.getUserId();
        PreferenceManagerLite.putBooleanPref(key, b);
    }

    /**
     * Writes the key that getVerifyName reads; that getter returns "" while no name is stored.
     */
    public void setVerifyName(String name) {
        String key = "talent_verification_name_" + UserUtilsLite.getUserId();
        PreferenceManagerLite.putStringPref(key, name);
    }
}
