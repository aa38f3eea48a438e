/*
 * Loads a personal profile page in one batch and its gift wall entrance separately. load runs the
 * user-info and gift-rank model requests together with a JSON request for the achievement medal
 * list through ConcurrentDataLoader. When all finish, the user info decides success, and rank and
 * medal data are attached when present, in a PersonalProfileBean for the listener. load also
 * starts loadGiftWall, whose result reaches the listener on its own through onGiftWallLoaded. The
 * authorBean field keeps the last user info across loads.
 */
package com.bralefen.profile.loader;

import com.bralefen.R;
import com.bralefen.XpackConfig;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AchievementMedalListBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.giftnew.data.GiftWallEntranceBean;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.ConcurrentFailedResult;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.HttpParseBean;
import com.bralefen.network.Request.JsonPostRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelAdapterRequest;
import com.bralefen.profile.ta.PersonalProfileBean;
import com.bralefen.ranklist.bean.RankGiftDataBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalProfileDataLoader {

    /**
     * Target user, sent as uid, feed_uid or author depending on the request.
     */
    private String uid;
    private LoadPersonalProfileDataListener listener;
    /**
     * Last user info loaded; kept between loads, so when a later result lacks an AuchorBean at
     * index 0 the earlier one is still used.
     */
    private AuchorBean authorBean;

    public PersonalProfileDataLoader(String uid, LoadPersonalProfileDataListener listener) {
        this.uid = uid;
        this.listener = listener;
    }

    public interface LoadPersonalProfileDataListener {
        public void onProfileLoaded(PersonalProfileBean profileBean);

        public void onProfileLoadFailed();

        public void onGiftWallLoaded(GiftWallEntranceBean bean);
    }

    /**
     * Asks for the first seven medals of uid (offset 0, limit 7) as a JSON body; a JSONException
     * while building only prints a stack trace and the request is still returned.
     */
    private JsonPostRequest buildAchievementRequest() {
        String url = HttpConstant.AchievementWall.MEDAL_LIST;
        JSONObject object = new JSONObject();
        try {
            object.put("offset", 0);
            object.put("limit", 7);
            object.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonPostRequest(url, null, object.toString());
    }

    /**
     * The channel goes into the URL query as f, while the profile owner and the current user go as
     * security post parameters; a uid that cannot be parsed as an int is sent as 0.
     */
    private ModelAdapterRequest<RankGiftDataBean> buildRankRequest() {
        Map<String, String> map = new HashMap<>();
        map.put("f", XpackConfig.getChannel());
        final String query_url = HttpUtils.buildUrl(HttpConstant.RANK.GIFT_RANK, map);
        SecurityPostModelAdapterRequest<RankGiftDataBean> request = new SecurityPostModelAdapterRequest<RankGiftDataBean>
                (query_url);
        request.setParser(new RankGiftDataBean.RankGiftDataBeanParser());
        request.addSecurityPostParameter("feed_uid", NumberUtils.parseIntOr(uid, 0));
        request.addSecurityPostParameter("uid", NumberUtils.parseIntOr(UserUtilsLite.getUserId(), 0));
        request.addSecurityPostParameter("offset", 0);
        return request;
    }

    private ModelAdapterRequest<AuchorBean> buildAuthorRequest() {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("uid", String.valueOf(uid));
        postParams.put("from", "personal");
        ModelAdapterRequest<AuchorBean> auchorRequest = new ModelAdapterRequest<>(1,
                HttpConstant.Login.USER_INFO + "?with_living=1");
        auchorRequest.setParser(new AuchorBeanParser());
        auchorRequest.setPostParameters(postParams);
        return auchorRequest;
    }

    /**
     * Toasts only for codes 1103 and 1105, the latter with a fixed string resource.
     */
    private void showLoadError(ConcurrentDataLoader dataLoader) {
        ConcurrentFailedResult result = dataLoader.getFailedResult(0);
        if (result != null) {
            String errorToast = UserNetHelper.getErrorMessage(result.errorCode, result.errorMessage);
            if (1103 == result.errorCode || 1105 == result.errorCode) {
                if (result.errorCode == 1105) {
                    errorToast = StringUtils.getString(R.string.error_code_1105_tip);
                }
                ToastUtils.showToast(BaseApplication.getContext(), errorToast);
            }
        }
    }

    public void load() {
        // Order matters: result index 0 is the user info and index 1 the rank data, matching the
        // models array below.
        ModelAdapterRequest[] modelAdapterRequests = new ModelAdapterRequest[]{
                buildAuthorRequest(),
                buildRankRequest(),
        };


        JsonRequest[] jsonRequests = new JsonRequest[]{
                buildAchievementRequest()
        };

        Class[] models = new Class[]{
                AuchorBean.class,
                RankGiftDataBean.class,
        };

        ConcurrentDataLoader dataLoader = new ConcurrentDataLoader();
        dataLoader.loadAdapterModelsAndJson(modelAdapterRequests,models,jsonRequests,new ConcurrentDataLoader
                .Callbacks() {


            @Override
            public void onComplete(Object[] result) {
                if (listener == null) {
                    return;
                }
                // A failure of the user-info request only raises the toast here and does not stop
                // processing, so an authorBean from an earlier load can still fill the page.
                ConcurrentFailedResult failResult = dataLoader.getFailedResult(0);
                if (failResult != null) {
                    String errorMsg = UserNetHelper.getErrorMessage(failResult.errorCode, failResult.errorMessage);
                    if (1103 == failResult.errorCode || 1105 == failResult.errorCode) {
                        if (failResult.errorCode == 1105) {
                            errorMsg = StringUtils.getString(R.string.error_code_1105_tip);
                        }
                        ToastUtils.showToast(BaseApplication.getContext(), errorMsg);
                    }
                }

                // With no result at all, the error toast rules run and the profile is reported as
                // failed.
                if (result != null && !ConcurrentDataLoader.isAllNull(result)) {
                    if (result.length > 0 && result[0] instanceof AuchorBean) {
                        AuchorBean auchorBean = (AuchorBean) result[0];
                        if (auchorBean != null) {
                            authorBean = auchorBean;
                        } else if (dataLoader != null) {
                            showLoadError(dataLoader);
                        }
                    }

                    // Fails only when neither this load nor an earlier one produced user info.
                    if (authorBean == null) {
                        if (listener != null) {
                            listener.onProfileLoadFailed();
                        }
                        return;
                    }

                    RankGiftDataBean rankGiftDataBean = null;
                    // Rank and medal data are optional; a missing or mistyped entry leaves its
                    // field null in the bean.
                    if (result.length > 1 && result[1] instanceof RankGiftDataBean) {
                        rankGiftDataBean = (RankGiftDataBean) result[1];
                    }

                    // JSON 请求的结果排在所有 model 请求之后
                    int jsonStartPos = modelAdapterRequests.length;
                    AchievementMedalListBean achievementMedalListBean = null;
                    if (result.length > jsonStartPos && (result[jsonStartPos] instanceof JSONObject)) {
                        JSONObject jsonObject = (JSONObject) result[jsonStartPos];
                        new StringBuilder().append("==PersonalProfileDataLoader==loadData--jsonObject:").append
                                (jsonObject);
                        // The medal list is parsed from the JSON text by HttpParseBean.
                        achievementMedalListBean = HttpParseBean.INSTANCE.parseBaseBean(jsonObject.toString(),
                                AchievementMedalListBean.class);
                    }

                    PersonalProfileBean bean = new PersonalProfileBean();
                    bean.auchorBean = authorBean;
                    bean.rankGiftDataBean = rankGiftDataBean;
                    bean.achievementMedalListBean = achievementMedalListBean;

                    if (listener != null) {
                        listener.onProfileLoaded(bean);
                    }
                } else {
                    if (dataLoader != null) {
                        showLoadError(dataLoader);
                    }
                    if (listener != null) {
                        listener.onProfileLoadFailed();
                    }
                }
            }
        });

        // Called whatever the profile outcome turns out to be, so the gift wall can load even when
        // the profile fails.
        loadGiftWall();
    }

    public void loadGiftWall() {
        // Failures are ignored, so onGiftWallLoaded is called only after a response, never on
        // error.
        ModelRequestListener listener = new ModelRequestListener<GiftWallEntranceBean>() {
            @Override
            public void onFailure(HttpError error, int responseCode, String message, GiftWallEntranceBean object) {

            }

            @Override
            public void onResponse(GiftWallEntranceBean entranceBean) {
                // Qualified with the outer class because the local listener variable shadows the
                // field.
                if (PersonalProfileDataLoader.this.listener != null) {
                    PersonalProfileDataLoader.this.listener.onGiftWallLoaded(entranceBean);
                }
            }

            @Override
            public void onAsyncResponse(GiftWallEntranceBean response) {

            }
        };

        // Parameters go into the URL query, with author set to the profile owner.
        Map<String, String> map = new HashMap<>();
        map.put("author", String.valueOf(uid));
        map.put("getIcon", "true");
        final String query_url = HttpUtils.buildUrl(HttpConstant.WALLET.GIFT_WALL_ENTRANCE, map);

        ModelRequest request = new ModelRequest(1, query_url, listener);
        HttpClient.executeAsync(request);
    }
}
