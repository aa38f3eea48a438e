package com.bralefen.fansgroup

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.utils.ToastUtils
import com.bralefen.views.titleBarPage
import org.json.JSONObject

/**
 * Edits the fans group's name and notice ("club_name", "club_notice" of the group "club_id" of
 * "anchor_uid"), which the fans group card opens for its manager. An empty name is refused with a
 * message; a failed save shows the server's.
 */
class ModifyClubNameActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, getString(R.string.fans_club_edit_title))
        val nameEdit = EditText(this).apply { setText(intent.getStringExtra("club_name")) }
        val noticeEdit = EditText(this).apply { setText(intent.getStringExtra("club_notice")) }
        root.addView(nameEdit)
        root.addView(noticeEdit)
        val save = Button(this)
        save.setText(R.string.fans_club_edit_save)
        save.setOnClickListener {
            val name = nameEdit.text.toString().trim()
            if (name.isEmpty()) {
                ToastUtils.showToast(this, getString(R.string.fans_club_name_empty))
                return@setOnClickListener
            }
            FansGroupManagerV2.getInstance().modifyClubInfo(intent.getStringExtra("anchor_uid"),
                intent.getStringExtra("club_id"), name, noticeEdit.text.toString().trim(), object : JsonRequestListener {
                    override fun onResponse(json: JSONObject?) = finish()

                    override fun onFailure(error: HttpError?, errno: Int, msg: String?, json: JSONObject?) =
                        ToastUtils.showToast(this@ModifyClubNameActivity, msg ?: getString(R.string.fans_club_edit_failed))
                })
        }
        root.addView(save)
        setContentView(root)
    }
}
