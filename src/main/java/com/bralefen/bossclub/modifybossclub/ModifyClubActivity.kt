package com.bralefen.bossclub.modifybossclub

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.bralefen.kotlin.toMessage
import com.bralefen.utils.ToastUtils
import com.bralefen.views.titleBarPage

/**
 * Edits the club's name ("name" extra) of the room "roomId": the new name is saved through
 * [ModifyBossClubInformation] and goes back to the title as "club_name". An empty name is refused
 * with a message, and a failed save shows the server's.
 */
class ModifyClubActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "编辑资料")
        val nameEdit = EditText(this)
        nameEdit.setText(intent.getStringExtra("name"))
        root.addView(nameEdit)
        val save = Button(this)
        save.text = "保存"
        save.setOnClickListener {
            val name = nameEdit.text.toString().trim()
            if (name.isEmpty()) {
                ToastUtils.showToast(this, "名称不能为空")
                return@setOnClickListener
            }
            val roomId = intent.getStringExtra("roomId")?.toIntOrNull()
            ModifyBossClubInformation().execute(ModifyBossClubNameParams(roomId, name)) { either ->
                either.fold({ failure ->
                    ToastUtils.showToast(this, failure.toMessage() ?: "保存失败")
                }, {
                    setResult(Activity.RESULT_OK, Intent().putExtra("club_name", name))
                    finish()
                })
            }
        }
        root.addView(save)
        setContentView(root)
    }
}
