package com.prinono.zego.lianmaipk.dialog

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.engine.utils.JSONUtils
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.prinono.zego.bean.LinkPkGetPkInfoBean
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PKOneByOneResultDialogTest {

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.applicationContext)
    }

    private fun pkInfo(winnerUid: String, fan: String?): LinkPkGetPkInfoBean {
        val fanJson = if (fan == null) "" else ""","winner_user":$fan"""
        return JSONUtils.fromJson(
            LinkPkGetPkInfoBean::class.java, """{"pkid":"p1","context":{
                "pkinfo":[{"uid":"u1","selected":false},{"uid":"u2","selected":false}],
                "gift_info":{"giftid":"g1","res_dialog":{
                    "winner_anchor":{"uid":"$winnerUid","avatar":"","nickname":"赢家","amount":"300"},
                    "loser_anchor":{"uid":"x","avatar":"","nickname":"输家","amount":"120"}$fanJson}}}}"""
        )
    }

    private fun open(bean: LinkPkGetPkInfoBean?): PKOneByOneResultDialog =
        PKOneByOneResultDialog.create(activity, bean).also { it.show() }

    private fun row(dialog: PKOneByOneResultDialog, id: Int): View = dialog.findViewById(id)

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun border(row: View) =
        row.findViewById<SimpleDraweeView>(R.id.c6l).hierarchy.roundingParams!!.borderColor

    /** The card shows each row's label, name and score; the second player's win takes the right side's colour. */
    @Test
    fun resultShowsWinnerLoserAndFanRows() {
        val dialog = open(pkInfo("u2", """{"uid":"f9","avatar":"","nickname":"铁粉","amount":"88"}"""))
        val winner = row(dialog, R.id.dw_)
        val loser = row(dialog, R.id.blb)
        val fan = row(dialog, R.id.afd)

        assertEquals("胜利主播", text(winner, R.id.c6m))
        assertEquals("赢家", text(winner, R.id.c6o))
        assertEquals("300", text(winner, R.id.c6k))
        assertEquals("失败主播", text(loser, R.id.c6m))
        assertEquals("输家", text(loser, R.id.c6o))
        assertEquals("胜方粉丝", text(fan, R.id.c6m))
        assertEquals("铁粉", text(fan, R.id.c6o))
        assertEquals(View.VISIBLE, fan.visibility)

        assertEquals(ContextCompat.getColor(activity, R.color.wq), border(winner))
        assertEquals(ContextCompat.getColor(activity, R.color.wt), border(loser))

        dialog.findViewById<TextView>(R.id.c5d).performClick()
        assertEquals(false, dialog.isShowing)
    }

    /** The first player's win takes the left side's colour; without a fan (or uid "0") the fan row and divider go. */
    @Test
    fun firstPlayerWinAndMissingFan() {
        val dialog = open(pkInfo("u1", null))
        assertEquals(ContextCompat.getColor(activity, R.color.wt), border(row(dialog, R.id.dw_)))
        assertEquals(View.GONE, row(dialog, R.id.afd).visibility)
        assertEquals(View.GONE, row(dialog, R.id.afe).visibility)

        val noFan = open(pkInfo("u1", """{"uid":"0","nickname":""}"""))
        assertEquals(View.GONE, row(noFan, R.id.afd).visibility)

        // The back key leaves the result up.
        noFan.onBackPressed()
        assertEquals(true, noFan.isShowing)
    }

    /** Without a PK every row stays empty and the check for the left side fails. */
    @Test
    fun missingPkInfoLeavesRowsEmpty() {
        val dialog = open(null)
        assertEquals("", text(row(dialog, R.id.dw_), R.id.c6o))
        assertEquals(ContextCompat.getColor(activity, R.color.wq), border(row(dialog, R.id.dw_)))
    }
}
