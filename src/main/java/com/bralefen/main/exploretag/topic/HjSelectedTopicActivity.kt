/*
 * Hosts one HjSelectedTopicFragment for a topic passed in the launching Intent, with an immersive
 * window, and acts as a NetWorkBean.NetWorkObserver by returning this activity's bean from
 * NetworkStateManager.
 */
package com.bralefen.main.exploretag.topic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.immerse.ImmerseUtil
import com.bralefen.network.NetWorkBean
import com.bralefen.network.NetworkStateManager

class HjSelectedTopicActivity : FragmentActivity(), NetWorkBean.NetWorkObserver {

    companion object {

        private const val KEY_TOPIC = "key_topic"

        /**
         * Callers launch through here so that the topic travels under KEY_TOPIC, which the lazy
         * topic property reads back.
         */
        fun start(context: Context, topic: String) {
            val intent = Intent(context, HjSelectedTopicActivity::class.java)
            intent.putExtra(KEY_TOPIC, topic)
            context.startActivity(intent)
        }

    }

    private val tag = "HjSelectedTopicActivity"

    /**
     * Read on first use in onCreate; a missing extra gives null, which becomes an empty string for
     * the fragment.
     */
    private val topic: String? by lazy {
        val topic = intent.getStringExtra(KEY_TOPIC)
        topic
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hj_selected_topic)

        window?.let {
            ImmerseUtil.setImmerse(it, true, 0)
        }

        val fragment = HjSelectedTopicFragment.newInstance(topic.orEmpty())
        supportFragmentManager.beginTransaction()
            .replace(R.id.topic_fragment_container, fragment)
            .commitNow()
    }

    override fun getNetWorkBean(): NetWorkBean {
        return NetworkStateManager.getInstance().getNetWorkBean(this)!!
    }
}
