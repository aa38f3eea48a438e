/*
 * Creates a live video widget for one LiveWatch, attaches it to a render texture inside a host
 * container once the lifecycle is started, and keeps the widget's rectangle in step with video
 * size changes. prepareRender sets surface first, then adds the texture view and widget, then sets
 * widget and finally isPrepared. handleLandState and updateSurfaceRect depend on those fields:
 * updateSurfaceRect returns early without them, while handleLandState suspends frame by frame
 * until both exist.
 */
package com.bralefen.detail.watch.live

import android.animation.RectEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.util.Size
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import com.engine.logfile.LogManagerLite
import com.engine.logfile.logMessage
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.live.core.LiveVideoType
import com.bralefen.detail.watch.live.dy.DyWidgetListener
import com.bralefen.detail.watch.live.video.buildRenderItemInfo
import com.bralefen.env.WidgetZorder
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.live.layout.LiveLayoutBase
import com.bralefen.render.LiveWidgetFactory
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.awaitLayout
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.views.RenderTextureView
import com.bralefen.video_render.widget.LiveWidget
import com.bralefen.video_render.widget.LiveWidgetListener
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class LiveWatchRender(
  val context: Context,
  val liveWatch: LiveWatch,
  val lifecycleOwner: LifecycleOwner,
  private val widgetListener: LiveWidgetListener,
  private val position: Int = -1,
  val viewCache: LiveVideoFragment.LiveWatchViewCache? = null,
  val onSurfaceCreated: (surface: TargetScreenSurface) -> Unit = {},
  val extraHeight: () -> Int = { 0 },
) {
  companion object;
  private val lifecycleScope = lifecycleOwner.lifecycleScope
  // Becomes true only after the widget has been placed on a laid-out texture view; prepareRender
  // checks it to skip setup.
  var isPrepared = false
    private set
  var surface: TargetScreenSurface? = null
  var widget: LiveWidget? = null
    private set

  // Inserts the texture view at index 0, beneath the container's other children, and waits until
  // it has a non-zero size before adding the widget over its full area. A non-zero extraHeight
  // makes the view taller than the container, so a 1000 px container with extraHeight 200 gives a
  // 1200 px view; that is why the container's height must be known first.
  private suspend fun addMainWidgetWithExtra(
    extraHeight: Int,
    mainContainer: FrameLayout,
    renderTexture: RenderTextureView,
    widget: LiveWidget
  ) {
    val lp = if (extraHeight == 0) {
      FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT
      )
    } else {
      // One layout pass can still leave the height at zero, so keep waiting until a real height
      // exists.
      while (mainContainer.height == 0) {
        mainContainer.awaitLayout()
      }
      FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        mainContainer.height + extraHeight
      )
    }
    logMessage("LiveWatchRender",
      "mainConainerHeight:${mainContainer.height},lpHeight:${lp.height}")
    mainContainer.addView(renderTexture, 0, lp)
    // The widget rect comes from the view's measured size, so a zero-sized view would give an
    // empty rect.
    while (renderTexture.run { width == 0 || height == 0 }) {
      renderTexture.awaitLayout()
    }
    logMessage("LiveWatchRender",
      "addWidget,position:${position},liveId:${liveWatch.relateId},width:${renderTexture.width},height:${renderTexture.height},extraHeight:$extraHeight,mainHeight:${mainContainer.height}")
    VideoRenderEngine.addWidgetToSurface(
      widget = widget,
      surface = renderTexture.targetSurface,
      rect = Rect(
        0,
        0,
        renderTexture.width,
        renderTexture.height
      ),
      mode = DisplayMode.CLIP
    )
    // Set only after the widget is on the surface, which ends handleLandState's wait.
    this.widget = widget
  }

  // Converts the dp size to pixels and places it at the surface's top-left corner.
  fun updateSurfaceRect(scaledSize: Size) {
    val widget = this.widget ?: return
    val surface = this.surface ?: return
    val rect = Rect(
      0, 0,
      DisplayUtils.dip2px(scaledSize.width), DisplayUtils.dip2px(
        scaledSize.height
      )
    )
    VideoRenderEngine.updateWidgetRect(widget, rect, surface)
  }

  // distinctUntilChangedBy passes a size on only when its landscape or portrait orientation
  // differs from the last one, so size changes that keep the orientation are ignored. Suspends for
  // as long as the flow is collected.
  suspend fun handleLandState(
    videoSieState: StateFlow<Size>,
    topOffset: Int,
    initRect: Rect?
  ) {
    // When null, the first layout is applied directly without animation.
    var lastRect = initRect
    videoSieState.filter { it.width != 0 && it.height != 0 }.distinctUntilChangedBy {
      LiveLayoutBase.isLandscape(
        it.width,
        it.height
      )
    }.onEach {
      if (it.width == 0 || it.height == 0) {
        return@onEach
      }
      val width = it.width
      val height = it.height

        // wait until the surface and the widget have been created
        while (surface == null || widget == null) {
          awaitFrame()
        }
        FinderEventsManager.onVideoSizeChanged(liveWatch.relateId, width, height)
        val targetSurface = surface!!
        val liveWidget = widget!!
        val layout = if (LiveLayoutBase.isLandscape(
            width,
            height
          )
        ) {
          // Landscape video fills the surface width and keeps its aspect ratio, shifted down by
          // topOffset: a 1920x1080 video on a 1080-wide surface gives destHeight 1080*1080/1920 =
          // 607.
          val destHeight = targetSurface.width * height / width
          Rect(
            0,
            topOffset,
            targetSurface.width,
            destHeight + topOffset
          )
        } else {
          Rect(
            0,
            0,
            targetSurface.width,
            targetSurface.height
          )
        }
        // Animate over 500 ms from the previous rect when it differs; otherwise set the layout in
        // one step.
        if (lastRect != layout && lastRect != null) {
          val rectEvaluator = RectEvaluator()
          val animator = ValueAnimator
            .ofObject(rectEvaluator, lastRect, layout)
          animator.duration = 500
          animator.interpolator = AccelerateDecelerateInterpolator()
          animator.addUpdateListener {
            VideoRenderEngine.updateWidgetRect(liveWidget, it.animatedValue as Rect, targetSurface)
          }
          animator.start()
        } else VideoRenderEngine.setWidgetLayout(
          widget = liveWidget,
          surface = targetSurface,
          rect = layout,
          mode = DisplayMode.CLIP
        )
        lastRect = layout
    }.collect()
  }

  // Returns the Job of the preparation coroutine, or null once isPrepared is true; the work itself
  // continues asynchronously after the call returns.
  @Synchronized
  @Suppress("DEPRECATION")
  fun prepareRender(mainContainer: FrameLayout) =
    if (!isPrepared) {
      val renderItemInfo = liveWatch.buildRenderItemInfo(true, position,
        widgetIdProvider(position), LiveVideoType.PLAY_CDN)
      renderItemInfo.useNewPlayer = true
      val widget = LiveWidgetFactory.createWidget(
        renderItemInfo,
        WidgetZorder.main_video.ordinal
      )
      renderItemInfo.disableAudio = false
      LogManagerLite.getInstance().log("LiveVideoFragment", "disableAudio 3 = false")
      widget.setWidgetListener(DyWidgetListener(liveWatch.authorId, liveWatch.sn, position, true, widgetListener))
      widget.getRenderConfig().canSetBackground = false
      lifecycleScope.launch {
        lifecycleOwner.withStarted {
          val textureView = viewCache?.obtainRenderTextureView() ?: RenderTextureView(context)
          textureView.setRenderEnabled(true)
          val targetSurface = textureView.targetSurface
          VideoRenderEngine.setFrameRate(targetSurface, 60)
          // Surface is published and reported before the widget is attached.
          surface = targetSurface
          onSurfaceCreated(targetSurface)
          // The block given to withStarted cannot suspend, so the layout waits run in a child
          // coroutine.
          launch {
            addMainWidgetWithExtra(
              extraHeight = extraHeight(),
              mainContainer = mainContainer,
              renderTexture = textureView,
              widget = widget
            )
            isPrepared = true
          }
        }
      }

    } else null
}
