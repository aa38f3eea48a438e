/*
 * Decorates the task list. getItemOffsets reserves dividerHeight pixels below each item that
 * shouldDecorate accepts, and drawDividers fills that gap with dividerColor in onDrawOver. When
 * drawFrozen is set, onDraw first paints a block of paintColor behind the items and can lay bitmap
 * over it. Both passes share one Paint and one Rect and set the color before drawing.
 */
package com.bralefen.fansgroup.tasks

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 给每个item画分割线
 * 在onDraw中绘制冻结的首行
 * 在onDrawOver中绘制分割线
 */
class ItemDecoration(
    var drawFrozen:Boolean, //是否绘制冻结的首行
    private var paintColor:Int, //画笔的颜色
    private var dividerColor:Int,//分割线颜色
    private var dividerHeight:Int, //分割线高度
    var bitmap:Bitmap?=null,
    private val paddingLeft:Int //分割线左侧留白
):RecyclerView.ItemDecoration(){
    private val tempRect = Rect(0,0,0,0) //这个和下面那个,绘制时复用
    private val paint = Paint()



    /**
     * After this, drawFrozenHeader paints only the colored block until a new bitmap is assigned.
     */
    fun recycleBitmap(){
        bitmap?.recycle()
        bitmap=null
    }




    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val vh = parent.getChildViewHolder(view)
        if(vh is TaskListItemViewHolder){
            if(shouldDecorate(vh)){
                outRect.set(0,0,0,dividerHeight)
            }
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        try {//绘制中的异常直接忽略
            drawFrozenHeader(canvas,parent,state)
        }catch (e:Exception){

        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        try {//绘制中的异常直接忽略
            drawDividers(c,parent,state)
        }catch (e:Exception){

        }
    }


    /**
     * A TaskListItemViewHolder subtype not listed here reaches else and throws, and getItemOffsets
     * does not catch that, so each new subtype needs its own branch.
     */
    fun shouldDecorate(vh:TaskListItemViewHolder):Boolean{
        return when{
            vh is TaskViewHolder->{
                if(vh.hideDivider()){
                    false
                }else{
                    true
                }
            }
            vh is TaskGiftViewHolder->{
                true
            }
            vh is GroupFundHolder->{
                true
            }
            vh is MyContributionHolder->{
                true
            }
            vh is ChargeInfoViewHolder->{
                false
            }
            vh is NotFansViewHolder->{
                true
            }
            vh is GroupChatViewHolder->{
                true
            }
            else->{
                throw NoWhenBranchMatchedException()
            }
        }
    }


    private fun drawFrozenHeader(canvas: Canvas?, view: RecyclerView?, state: RecyclerView.State){
        if(!drawFrozen){
            return
        }
        if(view==null||canvas==null){
            return
        }
        paint.color=paintColor


        var drawTop = -1 //画到哪儿
        var fixPoster = -1 //第一个TaskViewHolder的位置
        var posterTop = Integer.MIN_VALUE  //图片绘制的顶部位置


        // Only attached children are scanned. drawTop becomes the largest bottom of any
        // TaskViewHolder, e.g. bottoms 180 and 420 give 420. posterTop is set only when adapter
        // position 1 is on screen.
        for(i in 0 until view.childCount){
            val child = view.getChildAt(i)
            val holder =view.findContainingViewHolder(child)
            if(holder is TaskViewHolder){
                if(fixPoster==-1){
                    fixPoster=i
                }
                if(holder.adapterPosition==1){
                    posterTop = child.top
                }
                if(child.bottom>drawTop){
                    drawTop=child.bottom
                }
            }
        }



        if(drawTop>0){


            tempRect.set(0,0,view.width,drawTop)
            canvas.drawRect(tempRect,paint)

            val g = bitmap
            // The bitmap is drawn only when its bottom edge (posterTop plus its height) is below
            // the list top. For example, posterTop -120 and height 200 give 80, so it is drawn
            // partly clipped. With posterTop still at Integer.MIN_VALUE, the sum stays negative
            // and nothing is drawn.
            val m =  if(g?.let{ posterTop+it.height }?:0>0)g else null
            m?.let{
                canvas.drawBitmap(it, 500f, posterTop.toFloat(),paint)
            }


        }




    }





    /**
     * 绘制分割线
     */
    private fun drawDividers(canvas: Canvas, view: RecyclerView, state: RecyclerView.State){
        paint.color=dividerColor
        for(i in 0 until view.childCount){
            val child = view.getChildAt(i)
            val vh =view.getChildViewHolder(child)
            // Each divider fills the gap that getItemOffsets reserved below the child, from
            // paddingLeft to the full width.
            val top = child.bottom
            if(vh is TaskListItemViewHolder){
                if(shouldDecorate(vh)){
                    tempRect.set(paddingLeft, top, view.width, top+dividerHeight)
                    canvas.drawRect(tempRect,paint)
                }
            }
        }
    }

}
