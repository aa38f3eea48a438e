package com.bralefen.detail.Comment.block

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.CompoundButton
import com.bralefen.R

/**
 * Lets the viewer choose what the room's comment area hides (CommentAreaBlockManager): upvote
 * animations, join/quit lines, entrance effects and other viewers' gift effects. Each switch
 * shows the current choice when the dialog opens and sets it when tapped.
 */
class CommentAreaBlockDialog(activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_comment_area_block)
    }

    override fun onStart() {
        super.onStart()
        val manager = CommentAreaBlockManager
        bind(R.id.block_upvote, manager.upvoteBlock) { manager.upvoteBlock = it }
        bind(R.id.block_join_quit, manager.blockJoinQuit) { manager.blockJoinQuit = it }
        bind(R.id.block_enter_effect, manager.isBlocked) { manager.isBlocked = it }
        bind(R.id.block_gift_effect, manager.blocked) { manager.blocked = it }
    }

    private fun bind(id: Int, checked: Boolean, set: (Boolean) -> Unit) {
        val button = findViewById<CompoundButton>(id) ?: return
        button.setOnCheckedChangeListener(null)
        button.isChecked = checked
        button.setOnCheckedChangeListener { _, isChecked -> set(isChecked) }
    }
}
