package com.bralefen.main.focus.publish

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.bralefen.dynamicpublish.task.PublishTask
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The publish progress dialog follows its task's callbacks, which may come from another thread. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CollectionPublishDialogTest {

    @Test
    fun aSuccessReportedOffTheMainThreadClosesTheDialogOnIt() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val task = PublishTask(0, "你好", null)
        val dialog = CollectionPublishDialog(host)
        dialog.setTaskId(task.pubId)
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        var fault: Throwable? = null
        val worker = Thread { try { dialog.onTaskSuccess(task) } catch (t: Throwable) { fault = t } }
        worker.start()
        worker.join()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(fault)
        assertFalse(dialog.isShowing)
    }
}
