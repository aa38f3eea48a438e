package com.bralefen.h5plugin.javascriptInterface

import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.bralefen.detail.manager.game.platformv2.GamePlatformRoomCoordinator
import com.bralefen.user.UserUtilsLite
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * A room's H5 page asks through the bridge for the room's game: the room coordinator bound to the page's
 * WebView answers its callback with the game's state, as the room sync gives it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HJJavaScriptInterfaceGamePlatformTest {

    private fun command(action: String) = """{"callback":"onGame","params":{"roomId":"12","instanceId":"34",
        "appId":"10000001","environment":"test","mgId":"56","gameRoomId":"gp34_abc_34",
        "subscriptionId":"sub_1","action":"$action"}}"""

    private fun reply(webView: WebView): JSONObject {
        ShadowLooper.idleMainLooper()
        val js = shadowOf(webView).lastEvaluatedJavascript
        return JSONObject(js.removePrefix("onGame(").removeSuffix(")"))
    }

    @Test
    fun pageIsToldTheRoomGameState() {
        UserUtilsLite.accountPrefs()!!.edit().putString(UserUtilsLite.KEY_UID, "78").commit()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = controller.get()
        val webView = WebView(activity)
        val bridge = HJJavaScriptInterface()
        bridge.bindGamePlatformWebView(webView)
        val coordinator = GamePlatformRoomCoordinator(activity, "12", "live1", activity)
        coordinator.setWebView(webView)

        // No game in the room's sync yet: the page waits.
        bridge.gamePlatformCommand(command("query"))
        assertEquals("waiting_context", reply(webView).getJSONObject("data").getString("state"))

        // The sync names an active game and the room is shown: the game can't start without the
        // platform's core configuration, and the subscribed page is told so.
        val container = FrameLayout(activity)
        activity.setContentView(container)
        coordinator.attach(this, container)
        coordinator.applySnapshot(1, JSONObject("""{"game":{"game":37,"instanceId":"34","appId":"10000001",
            "environment":"test","mgId":"56","gameRoomId":"gp34_abc_34","phase":"active"}}"""))
        controller.pause().resume()
        bridge.gamePlatformCommand(command("attach"))
        val answer = reply(webView)
        assertEquals(1, answer.getInt("errcode"))
        assertEquals("CORE_CONFIGURATION_UNAVAILABLE", answer.getJSONObject("data").getString("reason"))
        coordinator.dispose()
    }
}
