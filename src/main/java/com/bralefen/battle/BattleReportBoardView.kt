package com.bralefen.battle

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.bralefen.R

/** The room's battle report board: the activity's name and its rank line. */
class BattleReportBoardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val nameView: TextView
    private val contentView: TextView
    var board: BattleReportBoard? = null
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.battle_report_board_view, this, true)
        nameView = findViewById(R.id.battle_board_name)
        contentView = findViewById(R.id.battle_board_content)
    }

    fun setBoard(board: BattleReportBoard?) {
        render(board)
    }

    fun render(board: BattleReportBoard?) {
        this.board = board ?: return
        nameView.text = board.name
        val rank = board.rankInfo?.pos
        contentView.text = when {
            !TextUtils.isEmpty(board.fontContent) -> board.fontContent
            !TextUtils.isEmpty(rank) -> rank
            else -> board.scrollPlay?.firstOrNull()?.content
        }
        try {
            if (!TextUtils.isEmpty(board.fontColor)) contentView.setTextColor(Color.parseColor(board.fontColor))
        } catch (e: IllegalArgumentException) {
            // a colour the parser does not read keeps the layout's colour
        }
    }
}
