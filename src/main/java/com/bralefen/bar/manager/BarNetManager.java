/*
 * Sends the bar feature's HTTP calls. Each static method puts the caller's arguments, and in most
 * cases the signed-in user's token, onto a request and hands it to HttpClient.executeAsync, so
 * results arrive only through the listener passed in. None of these methods keeps state.
 * getWineList first reads the wine list already held by BarResManager. getBarList, getBarUsers and
 * getWineList wrap the caller's listener in an anonymous one that checks it for null before
 * forwarding each callback. Many methods return early when a required id is empty, and in that
 * case the listener gets no callback at all.
 */
package com.bralefen.bar.manager;

import android.text.TextUtils;

import com.bralefen.bar.R;
import com.bralefen.bar.bean.BarConfig;
import com.bralefen.bar.bean.BarList;
import com.bralefen.bar.bean.InviteBean;
import com.bralefen.bar.bean.UserConfig;
import com.bralefen.bar.bean.UserInfo;
import com.bralefen.bar.bean.Users;
import com.bralefen.bar.bean.secret.SecretShow;
import com.bralefen.bar.bean.game.GameBean;
import com.bralefen.bar.bean.game.GameEndBean;
import com.bralefen.bar.bean.game.GameInviteResult;
import com.bralefen.bar.bean.game.GameList;
import com.bralefen.bar.bean.heartstar.BarHeartList;
import com.bralefen.bar.bean.heartstar.BarSendHeartResult;
import com.bralefen.bar.bean.heartstar.BarSendStarResult;
import com.bralefen.bar.bean.pickup.PickupTaskBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.push.ChatRoomPushReceiver;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * des 和酒吧相关的网络请求
 * <p/>
 */
public class BarNetManager {


    public static void getBarList(final ModelRequestListener<BarList> modelRequestListener) {
        // The wrapper forwards the three callbacks unchanged, including the parsed body on
        // failure, and checks for null first, so callers may pass a null listener here.
        ModelRequestListener<BarList> listener = new ModelRequestListener<BarList>() {
            @Override
            public void onAsyncResponse(BarList response) {
                handleAsyncResponse(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BarList response) {
                handleFailure(error, errno, msg, response);
            }

            @Override
            public void onResponse(BarList response) {
                handleResponse(response);
            }

            public void handleResponse(BarList response) {
                if (modelRequestListener != null) {
                    modelRequestListener.onResponse(response);
                }
            }

            public void handleFailure(HttpError error, int errno, String msg, BarList response) {
                if (modelRequestListener != null) {
                    modelRequestListener.onFailure(error, errno, msg, response);
                }
            }

            public void handleAsyncResponse(BarList response) {
                if (modelRequestListener != null) {
                    modelRequestListener.onAsyncResponse(response);
                }
            }
        };
        // The token goes through a parameter map into the URL built by HttpUtils.buildUrl, rather
        // than through addGetParameter as in most methods below.
        HashMap<String, String> params = new HashMap<>();
        String token = UserUtils.getToken();
        params.put("token", token);
        String url = HttpUtils.buildUrl(HttpConstant.Bar.BAR_LIST, params);

        // The request is built from the finished URL with a leading 0, the same form getBarUsers
        // uses, and its callbacks reach the wrapper above rather than the caller directly.
        ModelRequest request = new ModelRequest(0, url, listener);
        HttpClient.executeAsync(request);
    }

    /**
     * A new ChatRoomPushReceiver is made on every call, and this method keeps no reference to it.
     * BarStateManager.receivePush, by contrast, reuses one held receiver that reset can stop.
     */
    public static void receivePush(String message) {
        ChatRoomPushReceiver pushReceiver = new ChatRoomPushReceiver();
        pushReceiver.start(message);
    }

    /**
     * 获取酒吧用户列表
     *
     * @param barId
     * @param gender
     */
    public static void getBarUsers(String barId, String gender, String time, String constellation, final ModelRequestListener<Users> modelRequestListener) {
        // Without a network the method only shows a toast and returns, so no request is sent and
        // the listener never hears back.
        if (!HttpUtils.isNetworkAvailable(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), R.string.bar_net_error_tips);
            return;
        }
        ModelRequestListener<Users> listener = new ModelRequestListener<Users>() {

            @Override
            public void onAsyncResponse(Users response) {
                handleAsyncResponse(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Users response) {
                handleFailure(error, errno, msg, response);
            }

            @Override
            public void onResponse(Users response) {
                handleResponse(response);
            }


            public void handleResponse(Users response) {
                if (modelRequestListener != null) {
                    modelRequestListener.onResponse(response);
                }
            }

            // Unlike getBarList, a failure always forwards null as the response, even when the
            // server sent a body.
            public void handleFailure(HttpError error, int errno, String msg, Users response) {
                if (modelRequestListener != null) {
                    modelRequestListener.onFailure(error, errno, msg, null);
                }
            }


            public void handleAsyncResponse(Users response) {
                if (modelRequestListener != null) {
                    modelRequestListener.onAsyncResponse(response);
                }
            }

        };
        // This URL carries only the bar id and the three filter values, each passed through as
        // given.
        HashMap<String, String> params = new HashMap<>();
        params.put("barid", barId);
        params.put("filterSex", gender);
        params.put("filterTime", time);
        params.put("filterStar", constellation);
        String url = HttpUtils.buildUrl(HttpConstant.Bar.BAR_USERS, params);
        ModelRequest request = new ModelRequest(0, url, listener);
        HttpClient.executeAsync(request);

    }

    /**
     * 获取配置表，wine
     */
    public static void getWineList(String barId, final ModelRequestListener<List<BarConfig.Wine>> modelRequestListener) {
        // When BarResManager already holds a wine list, a non-null listener is answered at once on
        // the calling thread and no request goes out. With a null listener the cached path is
        // skipped and the request is still sent. This method itself never writes wineList.
        if (BarResManager.getInstance().wineList != null && modelRequestListener != null) {
            modelRequestListener.onResponse(BarResManager.getInstance().wineList);
            return;
        }
        // The wrapper turns the BarConfig model the endpoint returns into the List<BarConfig.Wine>
        // the caller asked for, by reading its wine field.
        ModelRequestListener<BarConfig> listener = new ModelRequestListener<BarConfig>() {

            @Override
            public void onAsyncResponse(BarConfig response) {
                handleAsyncResponse(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BarConfig response) {
                handleFailure(error, errno, msg, response);
            }

            @Override
            public void onResponse(BarConfig response) {
                handleResponse(response);
            }


            public void handleResponse(BarConfig response) {
                if (modelRequestListener != null) {
                    modelRequestListener.onResponse(response.wine);
                }
            }

            // On failure the caller gets response.wine when a body was parsed, and null otherwise.
            public void handleFailure(HttpError error, int errno, String msg, BarConfig response) {
                if (modelRequestListener != null) {
                    if (response != null) {
                        modelRequestListener.onFailure(error, errno, msg, response.wine);
                    } else {
                        modelRequestListener.onFailure(error, errno, msg, null);
                    }
                }
            }


            public void handleAsyncResponse(BarConfig response) {
                if (modelRequestListener != null) {
                    modelRequestListener.onAsyncResponse(response.wine);
                }
            }

        };
        HashMap<String, String> params = new HashMap<>();
        params.put("barid", barId);
        // The fixed value "wine" is sent as the configs parameter. Callers receive only the wine
        // field, which the wrapper unwraps.
        params.put("configs", "wine");
        String url = HttpUtils.buildUrl(HttpConstant.Bar.BAR_CONFIG, params);
        ModelRequest request = new ModelRequest(0, url, listener);
        HttpClient.executeAsync(request);
    }


    /**
     * 获取当前的邀请信息
     *
     * @param inviteSn
     * @param requestListener
     */
    public static void getInviteBySuid(final String inviteSn, final ModelRequestListener<InviteBean> requestListener) {
        // An empty suid drops the call silently, so no request is sent and no callback comes.
        if (TextUtils.isEmpty(inviteSn)) {
            return;
        }

        // The caller's listener is handed to the request directly, with no wrapping. Both values
        // go out as query parameters.
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.Bar.GET_INVITE, requestListener);
        jsonModelRequest.addGetParameter("suid", inviteSn);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * 编辑
     * 邀请弹出框
     *
     * @param inviteSn
     * @param suid
     * @param requestListener
     */
    public static void editInvite(final String inviteSn, final String suid, final String editting, final ModelRequestListener<InviteBean> requestListener) {
        // Only inviteSn is checked. suid and editting are added even when they are empty or null.
        if (TextUtils.isEmpty(inviteSn)) {
            return;
        }

        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.Bar.EDIT_INVITE, requestListener);
        // The argument inviteSn is sent under the key "invitedid", and suid is sent under
        // "invited_sn".
        jsonModelRequest.addGetParameter("invitedid", inviteSn);
        jsonModelRequest.addGetParameter("invited_sn", suid);
        jsonModelRequest.addGetParameter("invited_sn", suid);
        jsonModelRequest.addGetParameter("editting", editting);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * 被邀请者
     * 查询邀请是否自己
     *
     * @param inviteId
     * @param suid
     * @param requestListener
     */
    public static void checkInvite(final String inviteId, final String suid, final ModelRequestListener<InviteBean> requestListener) {
        // Only inviteId is checked, and it is sent as "invitedid". suid goes out as "invite_sn".
        if (TextUtils.isEmpty(inviteId)) {
            return;
        }

        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.Bar.CHECK_INVITE, requestListener);
        jsonModelRequest.addGetParameter("invitedid", inviteId);
        jsonModelRequest.addGetParameter("invite_sn", suid);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * 拒绝邀请
     *
     * @param inviteSn
     * @param requestListener
     */
    public static void rejectInvite(final String inviteSn, final String suid, final ModelRequestListener<InviteBean> requestListener, final String reason) {
        // There is no guard here, so the request goes out even with empty ids.
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.Bar.REJECT_INVITE, requestListener);
        jsonModelRequest.addGetParameter("invitedid", inviteSn);
        jsonModelRequest.addGetParameter("suid", suid);
        // The "reason" key is left out entirely when no reason is given, instead of being sent
        // empty.
        if (!TextUtils.isEmpty(reason)) {
            jsonModelRequest.addGetParameter("reason", reason);
        }
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * 发送邀请信息
     *
     * @param invited
     * @param data
     * @param requestListener
     */
    public static void sendInviteMessage(final String invited, final String data, final ModelRequestListener<BaseBean> requestListener) {
        if (TextUtils.isEmpty(invited)) {
            return;
        }
        // Requests built with the leading argument 1 carry their values through addPostParameter
        // instead of the query string, and this holds for every such request in this class.
        ModelRequest jsonModelRequest = new ModelRequest<>(1, HttpConstant.Bar.SEND_INVITE_MESSAGE, requestListener);
        jsonModelRequest.addPostParameter("token", UserUtilsLite.getToken());
        jsonModelRequest.addPostParameter("invitedid", invited);
        jsonModelRequest.addPostParameter("msg", data);
        HttpClient.executeAsync(jsonModelRequest);
    }


    /**
     * 更新个人信息
     *
     * @param invited
     * @param requestListener
     */
    public static void sendInviteData(final String invited, final ModelRequestListener<BaseBean> requestListener) {
        if (TextUtils.isEmpty(invited)) {
            return;
        }
        // The argument named invited is sent under the key "data"; the endpoint is
        // UPDATE_USER_DATA.
        ModelRequest jsonModelRequest = new ModelRequest<>(1, HttpConstant.Bar.UPDATE_USER_DATA, requestListener);
        jsonModelRequest.addPostParameter("token", UserUtilsLite.getToken());
        jsonModelRequest.addPostParameter("data", invited);
        HttpClient.executeAsync(jsonModelRequest);
    }


    /**
     * 获取个人酒券数量
     */
    public static void getUserConfig(ModelRequestListener<UserConfig> requestListener) {
        // There is no guard, and the token is the only post value. BarStateManager.refreshState
        // drives this call and stores the result it gets back.
        ModelRequest jsonModelRequest = new ModelRequest<>(1, HttpConstant.Bar.USER_CONFIG, requestListener);
        jsonModelRequest.addPostParameter("token", UserUtilsLite.getToken());
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * 获取单个用户信息
     *
     * @param inviteSn
     * @param suid
     * @param requestListener
     */
    public static void getUserInfo(final String inviteSn, final String suid, final ModelRequestListener<UserInfo> requestListener) {
        // Both ids must be non-empty, or the call is dropped without a callback.
        if (TextUtils.isEmpty(inviteSn) || TextUtils.isEmpty(suid)) {
            return;
        }
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.Bar.USER_INFO, requestListener);
        jsonModelRequest.addGetParameter("invitedid", inviteSn);
        jsonModelRequest.addGetParameter("suid", suid);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * 更新个人信息
     *
     * @param inviteSn
     * @param jsonData
     * @param nosnyc
     * @param requestListener
     */
    public static void updateInviteData(final String inviteSn, final String jsonData, final String nosnyc, ModelRequestListener<BaseBean> requestListener) {
        // A null listener is replaced by one whose handlers do nothing, so the request is always
        // built with a listener and its outcome is simply ignored.
        ModelRequestListener<BaseBean> modelRequestListener = requestListener;
        if (requestListener == null) {
            modelRequestListener = new ModelRequestListener<BaseBean>() {

                @Override
                public void onAsyncResponse(BaseBean response) {
                    handleAsyncResponse(response);
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                    handleFailure(error, errno, msg, response);
                }

                @Override
                public void onResponse(BaseBean response) {
                    handleResponse(response);
                }

                public void handleFailure(HttpError error, int errno, String msg, BaseBean response) {
                }

                public void handleResponse(BaseBean response) {
                }

                public void handleAsyncResponse(BaseBean response) {
                }

            };
        }
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.Bar.UPDATE_INVITE_DATA, modelRequestListener);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        // Each optional value is added only when non-empty, so a call with all three empty sends
        // just the token.
        if (!TextUtils.isEmpty(inviteSn)) {
            jsonModelRequest.addGetParameter("invitedid", inviteSn);
        }
        if (!TextUtils.isEmpty(jsonData)) {
            jsonModelRequest.addGetParameter("data", jsonData);
        }
        if (!TextUtils.isEmpty(nosnyc)) {
            jsonModelRequest.addGetParameter("nosync", nosnyc);
        }
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * 取消邀请
     *
     * @param inviteSn
     * @param requestListener
     */
    public static void cancelInvite(String inviteSn, ModelRequestListener<BaseBean> requestListener) {
        // An empty invite id drops the call without a callback.
        if (TextUtils.isEmpty(inviteSn)) {
            return;
        }
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.Bar.CANCEL_INVITE, requestListener);
        jsonModelRequest.addGetParameter("invitedid", inviteSn);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.executeAsync(jsonModelRequest);
    }


    /**
     * 获取所有桌游列表
     *
     * @param requestListener
     */
    public static void getGameList(ModelRequestListener<GameList> requestListener) {
        // The token is the only parameter, and the caller's listener receives the game list model.
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.BarGame.GAME_LIST, requestListener);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.executeAsync(jsonModelRequest);
    }


    /**
     * 发送酒和点歌的额外信息
     *
     * @param inviteBeanId
     * @param wine
     * @param requestListener
     */
    public static void sendWine(final String inviteBeanId, final String wine, final String type, final ModelRequestListener<BaseBean> requestListener) {
        // wine and type are both required. The invite id is optional, so the request can also go
        // out with no "invitedid" at all.
        if (TextUtils.isEmpty(wine) || TextUtils.isEmpty(type)) {
            return;
        }
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.Bar.SEND_WINE, requestListener);
        if (!TextUtils.isEmpty(inviteBeanId)) {
            jsonModelRequest.addGetParameter("invitedid", inviteBeanId);
        }
        jsonModelRequest.addGetParameter("wineid", wine);
        jsonModelRequest.addGetParameter("type", type);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * 创建游戏
     *
     * @param vid               主播vid
     * @param invite_game_id    游戏id
     * @param modelRequestListener 回调
     */
    public static void inviteGame(String vid, String invite_game_id, ModelRequestListener<GameInviteResult> modelRequestListener) {
        // Neither id is checked, so empty values are sent as they are.
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.BarGame.INVITE_GAME, modelRequestListener);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        jsonModelRequest.addGetParameter("invitedid", vid);//vid
        jsonModelRequest.addGetParameter("gameid", invite_game_id);//游戏id
        HttpClient.executeAsync(jsonModelRequest);
    }


    /**
     * 谢酒
     */
    public static void sendDrink(String barSn, final ModelRequestListener<BaseBean> modelRequestListener) {
        // barSn is sent as "drinkid", the same key cancelDrink and answerDrink use.
        if (TextUtils.isEmpty(barSn)) {
            return;
        }
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.Bar.SEND_DRINK, modelRequestListener);
        jsonModelRequest.addGetParameter("drinkid", barSn);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * The secret question to show in the lobby (Bar/SECRET_SHOW).
     */
    public static void getSecretShow(ModelRequestListener<SecretShow> modelRequestListener) {
        // The token is the only parameter.
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.Bar.SECRET_SHOW, modelRequestListener);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * Answers the secret question id with answer (Bar/ANSWER_SECRET).
     */
    public static void answerSecret(String id, String answer, ModelRequestListener<BaseBean> modelRequestListener) {
        // id and answer are sent as given, without checks.
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.Bar.ANSWER_SECRET, modelRequestListener);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        jsonModelRequest.addGetParameter("id", id);
        jsonModelRequest.addGetParameter("answer", answer);
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * Asks the user uid of the bar chat group hcGroupId for a chat (Bar/SEND_BAR_REQUEST); errno 0
     * when the request went out.
     */
    public static void sendBarRequest(String hcGroupId, String uid, ModelRequestListener<BaseBean> modelRequestListener) {
        // hcGroupId goes out as "hcgroupid", and uid as "uid".
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.Bar.SEND_BAR_REQUEST, modelRequestListener);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        jsonModelRequest.addGetParameter("hcgroupid", hcGroupId);
        jsonModelRequest.addGetParameter("uid", uid);
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * 取消谢酒
     */
    public static void cancelDrink(String barSn, final ModelRequestListener<BaseBean> modelRequestListener) {
        // An empty id drops the call without a callback.
        if (TextUtils.isEmpty(barSn)) {
            return;
        }
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.Bar.CANCEL_DRINK, modelRequestListener);
        jsonModelRequest.addGetParameter("drinkid", barSn);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * Answers a drink invitation with no (the invitation's id is sent as "drinkid").
     */
    public static void rejectDrink(String drinkId, final ModelRequestListener<BaseBean> modelRequestListener) {
        // This shares answerDrink with acceptDrink and differs only in the endpoint passed in.
        answerDrink(HttpConstant.Bar.REJECT_DRINK, drinkId, modelRequestListener);
    }

    /**
     * Answers a drink invitation with yes.
     */
    public static void acceptDrink(String drinkId, final ModelRequestListener<BaseBean> modelRequestListener) {
        answerDrink(HttpConstant.Bar.ACCEPT_DRINK, drinkId, modelRequestListener);
    }

    /**
     * The endpoint is chosen by the caller. The empty-id guard and the two parameters are the same
     * for accepting and rejecting.
     */
    private static void answerDrink(String url, String drinkId, ModelRequestListener<BaseBean> modelRequestListener) {
        if (TextUtils.isEmpty(drinkId)) {
            return;
        }
        ModelRequest jsonModelRequest = new ModelRequest<>(url, modelRequestListener);
        jsonModelRequest.addGetParameter("drinkid", drinkId);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.executeAsync(jsonModelRequest);
    }


//==============================================游戏

    /**
     * Asks whether the picked game can be played with the chat partner; the answer is the game,
     * with errno 0 when it can.
     * @param gameid 游戏id
     */
    public static void requestGameInvite(String gameid, ModelRequestListener<GameBean> modelRequestListener) {
        // The id is sent as "gameid", along with the token.
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.BarGame.GAME_INVITE, modelRequestListener);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        jsonModelRequest.addGetParameter("gameid", gameid);
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * 接受游戏邀请
     * @param invite_game_id 游戏id
     */
    public static void acceptGameInvite(String invite_game_id, ModelRequestListener<BaseBean> modelRequestListener) {
        // The id is sent as "invite_game_id", the key that rejectGameInvite, startGame, quitGame
        // and getGameEnd also use.
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.BarGame.ACCEPT_GAME_INVITE, modelRequestListener);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        jsonModelRequest.addGetParameter("invite_game_id", invite_game_id);
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * 拒绝游戏邀请
     * @param invite_game_id 游戏id
     */
    public static void rejectGameInvite(String invite_game_id, ModelRequestListener<BaseBean> modelRequestListener) {
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.BarGame.REJECT_GAME_INVITE, modelRequestListener);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        jsonModelRequest.addGetParameter("invite_game_id", invite_game_id);
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * 游戏开始时，房主点击开始游戏
     * @param invite_game_id 游戏id
     * @param modelRequestListener 回调
     */
    public static void startGame(String invite_game_id, ModelRequestListener<BaseBean> modelRequestListener) {
        // The id is sent as "invite_game_id", and the callback carries only a BaseBean.
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.BarGame.START_GAME, modelRequestListener);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        jsonModelRequest.addGetParameter("invite_game_id", invite_game_id);
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * 游戏中，公麦上麦下麦时
     * @param invite_game_id 游戏id
     * @param modelRequestListener 回调
     */
    public static void quitGame(String invite_game_id, ModelRequestListener<BaseBean> modelRequestListener) {
        // The id is sent as "invite_game_id", with no check for empty values.
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.BarGame.QUIT_GAME, modelRequestListener);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        jsonModelRequest.addGetParameter("invite_game_id", invite_game_id);
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * 实时获取游戏信息
     * @param invite_game_id 游戏id
     * @param modelRequestListener 回调
     */
    public static void getGame(String invite_game_id, ModelRequestListener<GameBean> modelRequestListener) {
        // Unlike the other calls that take invite_game_id, this one sends it under the key
        // "gameid".
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.BarGame.GET_GAME, modelRequestListener);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        jsonModelRequest.addGetParameter("gameid", invite_game_id);
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * 游戏结束时获取游戏结果
     * @param invite_game_id 游戏id
     * @param modelRequestListener 回调
     */
    public static void getGameEnd(String invite_game_id, ModelRequestListener<GameEndBean> modelRequestListener) {
        // The id is sent as "invite_game_id", and the result arrives as a GameEndBean.
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.BarGame.GAME_END, modelRequestListener);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        jsonModelRequest.addGetParameter("invite_game_id", invite_game_id);
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * 回答老板的问题
     * @param from_id      老板的suid
     * @param answer       答案
     * @param modelRequestListener 回调
     */
    public static void answerQuestion(String from_id, String answer, ModelRequestListener<BaseBean> modelRequestListener) {
        // from_id and answer are sent unchanged, along with the token.
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.Bar.ANSWER_QUESTION, modelRequestListener);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        jsonModelRequest.addGetParameter("from_id", from_id);//老板的suid
        jsonModelRequest.addGetParameter("answer", answer);//答案
        HttpClient.executeAsync(jsonModelRequest);
    }
//================================================end


    //获取心列表
    public static void getHeartList(String offset, int check, final ModelRequestListener<BarHeartList> modelRequestListener) {
        // check is sent as its decimal string, for example 1 becomes "1". offset is passed through
        // as given.
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.Bar.HEART_LIST, modelRequestListener);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        jsonModelRequest.addGetParameter("offset", offset);
        jsonModelRequest.addGetParameter("check", String.valueOf(check));
        HttpClient.executeAsync(jsonModelRequest);
    }


    /**
     * 发送老公星   老婆心
     *
     * @param barSn
     * @param repeatId
     * @param count
     * @param modelRequestListener
     */
    public static void sendHeart(String barSn, String repeatId, int count, String vid, final ModelRequestListener<BarSendHeartResult> modelRequestListener) {
        // count becomes a decimal string, for example 3 becomes "3". "invitedid" is posted only
        // when vid is non-empty.
        ModelRequest jsonModelRequest = new ModelRequest<>(1, HttpConstant.Bar.SEND_HEART, modelRequestListener);
        jsonModelRequest.addPostParameter("token", UserUtilsLite.getToken());
        if (!TextUtils.isEmpty(vid)) {
            jsonModelRequest.addPostParameter("invitedid", vid);
        }
        jsonModelRequest.addPostParameter("receiver_suid", barSn);
        jsonModelRequest.addPostParameter("repeat_id", repeatId);
        jsonModelRequest.addPostParameter("num", String.valueOf(count));
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * This has the same parameters and the same optional invitedid as sendHeart, and differs only
     * in the endpoint and the result type.
     */
    public static void sendStar(String barSn, String repeatId, int count, String vid, final ModelRequestListener<BarSendStarResult> modelRequestListener) {
        ModelRequest jsonModelRequest = new ModelRequest<>(1, HttpConstant.Bar.SEND_STAR, modelRequestListener);
        jsonModelRequest.addPostParameter("token", UserUtilsLite.getToken());
        if (!TextUtils.isEmpty(vid)) {
            jsonModelRequest.addPostParameter("invitedid", vid);
        }
        jsonModelRequest.addPostParameter("receiver_suid", barSn);
        jsonModelRequest.addPostParameter("repeat_id", repeatId);
        jsonModelRequest.addPostParameter("num", String.valueOf(count));
        HttpClient.executeAsync(jsonModelRequest);
    }

    /**
     * 获取suid对应的上线或下线信息
     *
     * @param suid
     * @param modelRequestListener
     */
    public static void getSuidInfo(String suid, ModelRequestListener<BaseBean> modelRequestListener) {
        // suid is sent unchecked, along with the token.
        ModelRequest jsonModelRequest = new ModelRequest<>(HttpConstant.Bar.SUID_INFO, modelRequestListener);
        jsonModelRequest.addGetParameter("token", UserUtilsLite.getToken());
        jsonModelRequest.addGetParameter("suid", suid);
        HttpClient.executeAsync(jsonModelRequest);
    }


    /**
     * 获取酒首页暖心话和瓶子
     *
     * @param jsonRequestListener
     */
    public static void getBarOptions(final JsonRequestListener jsonRequestListener) {
        final String url = HttpConstant.Bar.BAR_OPTIONS;
        // JsonRequest hands the listener a raw JSONObject instead of a parsed model, so callers
        // read the fields themselves.
        JsonRequest jsonRequest = new JsonRequest(url, jsonRequestListener);
        jsonRequest.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.executeAsync(jsonRequest);
    }

    /**
     * 取消或设置声音
     *
     * @param invitedid
     * @param acoustics
     */
    public static void sendAcoustics(String invitedid, String acoustics) {
        final String url = HttpConstant.Bar.SET_ACOUSTICS;
        // Both handlers are empty, so the caller learns of neither success nor failure.
        JsonRequest jsonRequest = new JsonRequest(url, new JsonRequestListener() {
            @Override
            public void onFailure(HttpError httpError, int i, String s, JSONObject jsonObject) {

            }

            @Override
            public void onResponse(JSONObject jsonObject) {

            }
        });
        jsonRequest.addGetParameter("token", UserUtilsLite.getToken());
        jsonRequest.addGetParameter("invitedid", invitedid);
        jsonRequest.addGetParameter("acoustics", acoustics);
        HttpClient.executeAsync(jsonRequest);
    }


    /**
     * 获取主持人所有可选的命题
     *
     * @param modelRequestListener
     */
    public static void getPickupTask(ModelRequestListener<PickupTaskBean> modelRequestListener) {
        // The request is built from the endpoint and the listener alone, and no parameters are
        // added.
        ModelRequest request = new ModelRequest(HttpConstant.Bar.PICKUP_TASK, modelRequestListener);
        HttpClient.executeAsync(request);
    }


}
