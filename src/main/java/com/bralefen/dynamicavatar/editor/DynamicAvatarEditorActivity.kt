/*
 * Standalone host for the editor. It reads the editor input from the launch intent and finishes at
 * once with a MetadataUnavailable error intent when none is found. Otherwise it puts the editor
 * fragment in the content view with finishActivityOnResult set, so the fragment sets the final
 * result and finishes this activity.
 */
package com.bralefen.dynamicavatar.editor

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditor
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorError

class DynamicAvatarEditorActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the existing editor fragment, so setup runs
        // only on first creation and no second fragment is stacked.
        if (savedInstanceState != null) return
        val input = DynamicAvatarEditor.getInputFromIntent(intent)
        if (input == null) {
            setResult(
                RESULT_CANCELED,
                DynamicAvatarEditor.createErrorIntent(DynamicAvatarEditorError.MetadataUnavailable),
            )
            finish()
            return
        }
        // Result reported if the user leaves before the editor finishes.
        setResult(
            RESULT_CANCELED,
            DynamicAvatarEditor.createErrorIntent(DynamicAvatarEditorError.UserCanceled),
        )
        supportFragmentManager.beginTransaction()
            .replace(
                android.R.id.content,
                DynamicAvatarEditorFragment.newInstance(
                    input = input,
                    finishActivityOnResult = true,
                ),
            )
            .commit()
    }
}
