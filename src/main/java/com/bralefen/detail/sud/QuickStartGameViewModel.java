/*
 * Supplies BaseGameViewModel with the settings it asks for through overridden hooks: app id and
 * key, language, current user id, test-environment flag and an optional game area. The game's View
 * reaches the screen through gameViewLiveData: setGameView publishes it and clearGameView
 * publishes null, so an observer adds or removes it. Player and common game state callbacks fall
 * through to the listener interface's default handling.
 */
package com.bralefen.detail.sud;

import android.app.Activity;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.bralefen.network.HttpConstant;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.Logger;

import tech.renlefen.mgp.LorraDorWrapper.decorator.SudFSMMGListener;
import tech.renlefen.mgp.LorraDorWrapper.model.GameViewInfoModel;
import tech.renlefen.mgp.LorraDorWrapper.state.SudMGPMGState;
import tech.renlefen.mgp.core.ISudFSMStateHandle;

public class QuickStartGameViewModel extends BaseGameViewModel implements SudFSMMGListener {
    public static String gameAppId = "YOUR_SUD_APP_ID";
    public static String appKey = "YOUR_SUD_APP_KEY";
    /**
     * Fixed when the class initializes, from HttpConstant.testEnv; isTestEnv returns it.
     */
    public static final boolean useTestEnv = HttpConstant.testEnv;

    /**
     * Read once at class initialization; getUserId does not use it and asks UserUtilsLite on every
     * call instead.
     */
    public static String userId = UserUtilsLite.getUserId();
    // 游戏容器区域
    public GameViewInfoModel.GameViewRectModel gameViewRect;
    Logger logger = new Logger(getClass().getSimpleName());
    public String language = "zh-CN";
    public final MutableLiveData<View> gameViewLiveData = new MutableLiveData<>();

    @Override
    protected String getAppId() {
        return gameAppId;
    }

    @Override
    protected String getAppKey() {
        return appKey;
    }

    @Override
    protected void applyGameRect(GameViewInfoModel gameViewInfoModel) {
        // With no rect set, view_game_rect keeps whatever the model already holds.
        if (gameViewRect != null) {
            gameViewInfoModel.view_game_rect = gameViewRect;
        }
    }

    @Override
    protected String getLanguage() {
        return language;
    }

    @Override
    public void onGameMGCommonGameState(ISudFSMStateHandle curHandle, SudMGPMGState.MGCommonGameState state) {
        SudFSMMGListener.super.onGameMGCommonGameState(curHandle, state);
    }

    @Override
    public boolean onPlayerStateChange(ISudFSMStateHandle handle, String s, String s1, String s2) {
        return SudFSMMGListener.super.onPlayerStateChange(handle, s, s1, s2);
    }

    @Override
    protected String getUserId() {
        return UserUtilsLite.getUserId();
    }

    @Override
    protected boolean isTestEnv() {
        return useTestEnv;
    }

    /**
     * 获取游戏的界面View
     */
    @Override
    protected void setGameView(View gameView) {
        // LiveData.setValue must run on the main thread and notifies active observers at once.
        gameViewLiveData.setValue(gameView);
    }

    @Override
    protected void clearGameView() {
        // Observers receive null here and must treat it as the view being removed.
        gameViewLiveData.setValue(null);
    }

    protected void requestGameCode(Activity activity, String userId, String nickName, GameGetCodeListener listener) {
        throw new AbstractMethodError();
    }

}
