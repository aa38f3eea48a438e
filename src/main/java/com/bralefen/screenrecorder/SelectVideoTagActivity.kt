package com.bralefen.screenrecorder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.main.exploretag.video.ExploreVideoDataLoader
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.toffee.ToffeePluginUpdataDialog
import com.bralefen.views.titleBarPage

/**
 * Picks the tag of a recorded video (route /activity/select_tag): lists the hot video tags (the
 * video tab's tag request, module tags_hot_video); a tap hands the tag back as the video's labels
 * ("labels", as ToffeePluginUpdataDialog hands them to the recorder) and closes.
 */
class SelectVideoTagActivity : FragmentActivity() {

    private lateinit var tagList: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "选择标签")
        tagList = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(ScrollView(this).apply { addView(tagList) })
        setContentView(root)
        val request = ExploreVideoDataLoader.buildTagRequest()
        request.setListener(object : ModelRequestListener<List<String>> {
            override fun onAsyncResponse(bean: List<String>?) {}

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: List<String>?) = showTags(null)

            override fun onResponse(bean: List<String>?) = showTags(bean)
        })
        HttpClient.executeAsync(request)
    }

    private fun showTags(tags: List<String>?) {
        if (isFinishing) return
        tagList.removeAllViews()
        val shown = tags.orEmpty().filter { it.isNotBlank() }
        if (shown.isEmpty()) {
            tagList.addView(TextView(this).apply { text = "暂无标签"; setPadding(40, 30, 40, 30) })
        }
        for (tag in shown) {
            tagList.addView(TextView(this).apply {
                text = "#$tag"
                textSize = 16f
                setPadding(40, 30, 40, 30)
                setOnClickListener { pick(tag) }
            })
        }
    }

    private fun pick(tag: String) {
        EventAgentWrapper.onSelectTopicStat(this, tag)
        setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(ToffeePluginUpdataDialog.VIDEO_LABELS, arrayListOf(tag)))
        finish()
    }
}
