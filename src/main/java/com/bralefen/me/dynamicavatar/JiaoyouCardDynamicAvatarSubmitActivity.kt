/*
 * Hosts the dynamic avatar editor fragment, turns the fragment result it posts into either an
 * upload or an error, and reports the outcome to the caller as the activity result. onCreate sets
 * a default canceled result, registers the result listener and adds the editor on first launch.
 * onEditorResult then decodes the bundle and hands a successful edit to submitAvatar. The
 * submitting flag, shared by submitAvatar and its callbacks, blocks a second upload until a
 * callback clears it.
 */
package com.bralefen.me.dynamicavatar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.dynamicavatar.editor.DynamicAvatarEditorFragment
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditResult
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditor
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorError
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorFragmentResultContract
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorInput
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.jiaoyoucard.dynamicavatar.JiaoyouCardDynamicAvatarEditorBridge
import com.bralefen.jiaoyoucard.dynamicavatar.JiaoyouCardDynamicAvatarSubmitter
import com.bralefen.utils.ToastUtils

class JiaoyouCardDynamicAvatarSubmitActivity : FragmentActivity() {
    private val submitter = JiaoyouCardDynamicAvatarSubmitter()

    private var submitting = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first so that leaving by back press, or any finish without a later setResult,
        // reports UserCanceled.
        setResult(RESULT_CANCELED, DynamicAvatarEditor.createErrorIntent(DynamicAvatarEditorError.UserCanceled))
        // Registered before the savedInstanceState check so the listener is attached again after
        // recreation, when the restored editor may still post a result.
        supportFragmentManager.setFragmentResultListener(
            "com.bralefen.dynamicavatar.editor.fragment_result.REQUEST",
            this
        ) { requestKey, result ->
            onEditorResult(requestKey, result)
        }
        // The fragment manager restores the editor on recreation, so adding it again would stack a
        // second copy.
        if (savedInstanceState != null) {
            return
        }
        val editorInput = DynamicAvatarEditor.getInputFromIntent(intent)
        if (editorInput == null) {
            setResult(RESULT_CANCELED, DynamicAvatarEditor.createErrorIntent(DynamicAvatarEditorError.MetadataUnavailable))
            finish()
            return
        }
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, DynamicAvatarEditorFragment.newInstance(editorInput))
            .commit()
    }

    private fun onEditorResult(requestKey: String, result: Bundle) {
        val editResult = DynamicAvatarEditorFragmentResultContract.bundleToResult(result)
        if (editResult != null) {
            submitAvatar(editResult)
            return
        }
        // A bundle that holds neither an edit result nor an error still ends as
        // MetadataUnavailable.
        val error = DynamicAvatarEditorFragmentResultContract.bundleToError(result)
            ?: DynamicAvatarEditorError.MetadataUnavailable
        setResult(RESULT_CANCELED, DynamicAvatarEditor.createErrorIntent(error))
        finish()
    }

    private fun submitAvatar(result: DynamicAvatarEditResult) {
        // Edits that arrive while an upload is in flight are refused with a toast rather than
        // queued.
        if (submitting) {
            ToastUtils.showToast(this, "动态头像正在上传，请稍后")
            return
        }
        submitting = true
        submitter.submitEditResult(this, result, object : JiaoyouCardDynamicAvatarSubmitter.Callback {
            // Logged as a failed submit; the activity stays open and the flag is cleared so a new
            // edit can be uploaded.
            override fun onPageOpened() {
                FinderEventsManager.onDynamicAvatarSubmitResult("fail")
                // Callbacks may arrive after the activity is finishing or destroyed; the event is
                // still logged, but no state or result is touched.
                if (!isActivityAlive()) {
                    return
                }
                submitting = false
            }

            override fun onAvatarReady(staticAvatarUrl: String, dynamicAvatarMp4Url: String) {
                FinderEventsManager.onDynamicAvatarSubmitResult("success")
                if (!isActivityAlive()) {
                    return
                }
                submitting = false
                // Replaces the default canceled result with the edit result plus both uploaded
                // URLs.
                setResult(
                    RESULT_OK,
                    JiaoyouCardDynamicAvatarEditorBridge.buildResultIntent(
                        result,
                        staticAvatarUrl,
                        dynamicAvatarMp4Url
                    )
                )
                finish()
            }

            override fun onFailure(message: String) {
                FinderEventsManager.onDynamicAvatarSubmitResult("fail")
                if (!isActivityAlive()) {
                    return
                }
                submitting = false
                ToastUtils.showToast(this@JiaoyouCardDynamicAvatarSubmitActivity, message)
            }
        })
    }

    private fun isActivityAlive(): Boolean {
        return !isFinishing && !isDestroyed
    }

    companion object {
        fun createIntent(context: Context, input: DynamicAvatarEditorInput): Intent {
            // Reuses the editor's standard edit intent so getInputFromIntent can read the input,
            // only retargeting it to this activity.
            return DynamicAvatarEditor.createEditIntent(context, input).setClass(context, JiaoyouCardDynamicAvatarSubmitActivity::class.java)
        }
    }
}
