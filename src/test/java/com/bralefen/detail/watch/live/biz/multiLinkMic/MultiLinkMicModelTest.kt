package com.bralefen.detail.watch.live.biz.multiLinkMic

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.h5plugin.bean.JSBridgeBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The page's request to show the link-apply view becomes a link action, and the room's answer goes
 * back to that request's callback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiLinkMicModelTest {

    @Test
    fun applyViewRequestAndItsAnswerBecomeLinkActions() {
        val model = MultiLinkMicModel(ApplicationProvider.getApplicationContext(), null)
        val actions = mutableListOf<LinkAction>()
        val scope = CoroutineScope(Dispatchers.Unconfined)
        scope.launch { model.getLinkActionFlow().collect { actions += it } }

        val request = JSBridgeBean("showLinkApplyView", "cb1", JSONObject())
        model.processMultiH5(request)
        shadowOf(Looper.getMainLooper()).idle()
        model.sendShowLinkApplyViewCallback(JSONObject().put("ok", 1))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(LinkAction.ShowLinkApplyView(request), LinkAction.ShowLinkApplyViewCallback(request)), actions)
        assertEquals(1, request.result!!.getInt("ok"))
        scope.cancel()
    }
}
