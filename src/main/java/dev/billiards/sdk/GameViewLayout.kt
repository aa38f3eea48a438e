/*
 * Negotiates a game surface layout with an outside bridge: submitRequest parses a request of safe
 * insets, autoScale and inputEnabled, and updateLayout merges it with the window insets and view
 * size in dp and sends it through Port with a revision and surface id. onLayoutResult accepts only
 * a valid answer that matches the current revision and surface, and publishState reports every
 * state to the port and ends the pending completion. Attach, detach, size, inset, background and
 * bridge changes bump the ids and resend. While active, touches pass only when they start inside
 * the applied result's input regions. markProtocolAvailable should follow updateProtocol, which is
 * ignored afterwards.
 */
package dev.billiards.sdk

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.MotionEvent
import android.view.WindowInsets
import android.widget.FrameLayout
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.ceil
import kotlin.math.max

internal class GameViewLayout(
  context: Context,
) : FrameLayout(context) {
  /**
   * Outbound channel: sendRequest receives layout JSON, sendState receives every published state,
   * and applySafeInsets receives pixel insets.
   */
  internal interface Port {
    fun sendRequest(request: String)

    fun sendState(result: String)

    fun applySafeInsets(
      left: Int,
      top: Int,
      right: Int,
      bottom: Int,
    )
  }

  private var port: Port? = null
  private var layoutRequest: JSONObject? = null
  private var pendingCompletion: GameViewLayoutCompletion? = null
  /**
   * Placeholder state with revision 0 that stays current until the first publish.
   */
  private var currentState = buildJson("version" to 1, "revision" to 0, "surface" to 1, "status" to "pending", "reason" to "not_configured")
  /**
   * Deep copy of the last layout sent; updateLayout skips resending while its revision and surface
   * still match, and it is cleared alongside each revision bump.
   */
  private var sentLayout: JSONObject? = null
  /**
   * Results carrying an older revision are dropped by onLayoutResult.
   */
  private var revision = 0L
  private var surfaceId = 1L
  /**
   * System and cutout insets that overlap this view, in pixels.
   */
  private val insetRect = Rect()
  private var protocolVersionOk = false
  private var protocolAvailable = false
  private var inBackground = false
  private var released = false
  private var attached = false
  private var bridgeAvailable = true
  /**
   * Decided once per gesture on ACTION_DOWN.
   */
  private var inputAllowed = false
  /**
   * Copy of the last delivered event, kept so an ACTION_CANCEL can be synthesized.
   */
  private var pendingTouch: MotionEvent? = null
  /**
   * Converts pixels to dp, so 300 px at density 2.0 is 150.
   */
  private val density: Double get() = resources.displayMetrics.density.toDouble()

  fun setPort(value: Port) {
    port = value
  }

  /**
   * When not active, events pass through unfiltered. On ACTION_DOWN the gesture is hit-tested in
   * dp against the regions; a region with x 10 and width 20 accepts x from 10 up to but not
   * including 30.
   */
  override fun dispatchTouchEvent(event: MotionEvent): Boolean {
    val shouldFilter = isActive()
    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
      clearPendingTouch()
      if (shouldFilter) {
        val x = event.x / density
        val y = event.y / density
        val regions = currentState.optJSONArray("inputRegions")
        // Touches are only let through when they start inside an input region of the applied layout.
        inputAllowed =
          !inBackground && currentState.optString("status") == "applied" && regions != null &&
            (0 until regions.length()).any { index ->
              val region = regions.getJSONObject(index)
              x >= region.getDouble("x") &&
                y >= region.getDouble("y") &&
                x < region.getDouble("x") + region.getDouble("width") &&
                y < region.getDouble("y") + region.getDouble("height")
            }
      }
    }
    // Returning false without calling super withholds the rest of the gesture from the children.
    if (shouldFilter && !inputAllowed) return false
    val consumed = super.dispatchTouchEvent(event)
    // Tracked once a child consumes the gesture, so cancelPendingTouch can later end it.
    if (consumed || pendingTouch != null) trackTouch(event)
    if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
      clearPendingTouch()
    }
    return consumed
  }

  fun updateProtocol(protocol: JSONObject?) {
    // Only a finite number equal to 1 passes, so a missing version or the string "1" leaves this
    // false.
    if (!protocolAvailable) protocolVersionOk = protocol?.opt("version").toFiniteDouble() == 1.0
  }

  /**
   * Afterwards publishState and updateLayout do nothing and submitRequest rejects.
   */
  fun release() {
    if (released) return
    cancelPendingTouch()
    released = true
    sentLayout = null
    port = null
  }

    fun isActive(): Boolean = layoutRequest != null && protocolAvailable && protocolVersionOk

  /**
   * While in the background, updateLayout publishes pending with reason background and sends no
   * layout.
   */
  fun setInBackground(value: Boolean) {
    if (inBackground == value) return
    inBackground = value
    if (layoutRequest != null) {
      revision++
      sentLayout = null
      updateLayout()
    }
  }

  fun refresh() {
    if (layoutRequest != null) updateLayout()
  }

  fun getStateJson(): String = currentState.toString()

  /**
   * Takes the larger of the system window and cutout insets, then keeps only the part overlapping
   * this view. For example, at x 0 with width 1000 in a 1080 root and a right inset of 40, the
   * right value is 0 + 1000 - 1080 + 40 = -40, which is clamped to 0.
   */
  override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
    val location = IntArray(2)
    getLocationInWindow(location)
    var left = insets.systemWindowInsetLeft
    var top = insets.systemWindowInsetTop
    var right = insets.systemWindowInsetRight
    var bottom = insets.systemWindowInsetBottom
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      insets.displayCutout?.let {
        left = maxOf(left, it.safeInsetLeft)
        top = maxOf(top, it.safeInsetTop)
        right = maxOf(right, it.safeInsetRight)
        bottom = maxOf(bottom, it.safeInsetBottom)
      }
    }
    val root = rootView
    val value = Rect(
      (left - location[0]).coerceAtLeast(0),
      (top - location[1]).coerceAtLeast(0),
      (location[0] + width - root.width + right).coerceAtLeast(0),
      (location[1] + height - root.height + bottom).coerceAtLeast(0),
    )
    // Resends only when the overlap actually changed.
    if (value != insetRect) {
      insetRect.set(value)
      if (layoutRequest != null) {
        revision++
        sentLayout = null
        updateLayout()
      }
    }
    return super.onApplyWindowInsets(insets)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    attached = true
    requestApplyInsets()
    // A new attachment counts as a new surface, so results for the old one no longer match.
    surfaceId++
    if (layoutRequest != null) {
      revision++
      sentLayout = null
      updateLayout()
    }
  }

  override fun onDetachedFromWindow() {
    attached = false
    // Ends any child gesture before the view leaves. The following updateLayout publishes pending
    // but sends nothing, because attached is false.
    cancelPendingTouch()
    surfaceId++
    if (layoutRequest != null) {
      revision++
      sentLayout = null
      updateLayout()
    }
    super.onDetachedFromWindow()
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    surfaceId++
    if (layoutRequest != null) {
      revision++
      sentLayout = null
      updateLayout()
    }
  }

  internal fun markProtocolAvailable() {
    // Runs once; after this, updateProtocol no longer changes the version flag.
    if (released || protocolAvailable) return
    protocolAvailable = true
    if (layoutRequest != null) updateLayout()
  }

  internal fun setBridgeAvailable(available: Boolean) {
    bridgeAvailable = available
    // The surface is bumped even when availability is unchanged.
    surfaceId++
    if (layoutRequest != null) {
      revision++
      sentLayout = null
      updateLayout()
    }
  }

  fun submitRequest(
    argument: String?,
    completion: GameViewLayoutCompletion?,
  ) {
    // Rejections answer this completion at once and leave the current request untouched.
    if (released) {
      completion?.onResult(buildState("rejected", "invalid_state").toString())
      return
    }
    val request =
      try {
        parseRequest(argument)
      } catch (e: IllegalArgumentException) {
        completion?.onResult(buildState("rejected", "invalid_argument").toString())
        return
      } catch (e: JSONException) {
        completion?.onResult(buildState("rejected", "invalid_argument").toString())
        return
      }
    val previous = pendingCompletion
    pendingCompletion = completion
    // The superseded state carries the old revision, because the bump happens afterwards.
    previous?.onResult(buildState("superseded", "replaced").toString())
    layoutRequest = request
    revision++
    sentLayout = null
    if (!released) {
      updateLayout()
    }
  }

  private fun updateLayout() {
    if (released) return
    val request = layoutRequest ?: return
    // The insets are pushed to the port on every call, even when nothing else is sent.
    val insets = request.getJSONObject("safeInsets")
    port?.applySafeInsets(
      toPixelInset(insets.getDouble("left"), insetRect.left, width),
      toPixelInset(insets.getDouble("top"), insetRect.top, height),
      toPixelInset(insets.getDouble("right"), insetRect.right, width),
      toPixelInset(insets.getDouble("bottom"), insetRect.bottom, height),
    )
    // A wrong protocol version ends the request as unsupported.
    if (protocolAvailable && !protocolVersionOk) {
      return publishState(buildState("unsupported", "layout_protocol_unavailable"), true)
    }
    // Skips an identical resend only in the foreground with the bridge up, so the other cases
    // still publish pending.
    if (sentLayout?.optLong("revision") == revision && sentLayout?.optLong("surface") == surfaceId && !inBackground && bridgeAvailable) return
    if (isActive()) cancelPendingTouch()
    val pending = buildState("pending", if (inBackground) "background" else "awaiting_frame")
    publishState(pending, false)
    // The identity check stops here when sendState reentered and published another state. Sending
    // also needs the protocol, foreground, bridge, a laid-out size and attachment.
    if (released || currentState !== pending || !protocolAvailable || inBackground || !bridgeAvailable || width <= 0 || height <= 0 || !attached) return
    // Each side is the larger of the requested dp and the system inset in dp; a requested top of
    // 20 against 90 px at density 3 gives 30.
    val effectiveInsets = buildJson(
      "left" to maxOf(insets.getDouble("left"), insetRect.left / density),
      "top" to maxOf(insets.getDouble("top"), insetRect.top / density),
      "right" to maxOf(insets.getDouble("right"), insetRect.right / density),
      "bottom" to maxOf(insets.getDouble("bottom"), insetRect.bottom / density),
    )
    val current = buildJson(
      "version" to 1,
      "revision" to revision,
      "surface" to surfaceId,
      "viewSize" to buildJson("width" to width / density, "height" to height / density),
      "safeInsets" to effectiveInsets,
      "autoScale" to request.getInt("autoScale"),
      "inputEnabled" to request.getBoolean("inputEnabled"),
    )
    // Copied through a string round-trip, so validateResult compares against exactly what was
    // sent.
    sentLayout = JSONObject(current.toString())
    try {
      port?.sendRequest(current.toString()) ?: return
    } catch (e: RuntimeException) {
      // A bridge exception rejects the request only if no newer revision was sent meanwhile.
      if (!released && sentLayout?.optLong("revision") == revision) {
        publishState(buildState("rejected", "bridge_rejected"), true)
      }
    }
  }

  fun onLayoutResult(value: JSONObject?) {
    val sent = sentLayout ?: return
    // Stale or out-of-state results are dropped silently, with no rejection.
    if (released || inBackground || !bridgeAvailable || !isActive() || currentState.optString("status") != "pending" || value == null ||
      value.opt("revision").toFiniteDouble() != revision.toDouble() ||
      value.opt("surface").toFiniteDouble() != surfaceId.toDouble()
    ) {
      return
    }
    if (!validateResult(value, sent)) {
      cancelPendingTouch()
      return publishState(buildState("rejected", "invalid_layout_result"), true)
    }
    // A valid result becomes the state that the touch filtering reads.
    publishState(value, true)
  }

  /**
   * Missing keys default to insets 0, autoScale 0 and inputEnabled true. A failed require throws
   * IllegalArgumentException and bad JSON throws JSONException; submitRequest turns both into
   * invalid_argument. autoScale 1.0 passes and 2 fails.
   */
  private fun parseRequest(argument: String?): JSONObject {
    require(argument != null)
    val json = JSONObject(argument)
    val rawInsets = if (json.has("safeInsets")) json.getJSONObject("safeInsets") else JSONObject()
    val insets = JSONObject()
    listOf("left", "top", "right", "bottom").forEach { key ->
      val value = if (rawInsets.has(key)) rawInsets.get(key).toFiniteDouble() else 0.0
      require(value != null && value >= 0.0)
      insets.put(key, value)
    }
    val autoScale = if (json.has("autoScale")) json.get("autoScale").toFiniteDouble() else 0.0
    require(autoScale == 0.0 || autoScale == 1.0)
    val inputEnabled = if (json.has("inputEnabled")) json.get("inputEnabled") else true
    require(inputEnabled is Boolean)
    return buildJson("safeInsets" to insets, "autoScale" to autoScale!!.toInt(), "inputEnabled" to inputEnabled)
  }

  /**
   * The copy is sent through super, so the touch filter cannot drop it.
   */
  private fun cancelPendingTouch() {
    pendingTouch?.let {
      val cancel = MotionEvent.obtain(it)
      cancel.action = MotionEvent.ACTION_CANCEL
      super.dispatchTouchEvent(cancel)
      cancel.recycle()
    }
    clearPendingTouch()
  }

  private fun clearPendingTouch() {
    inputAllowed = false
    pendingTouch?.recycle()
    pendingTouch = null
  }

  /**
   * On ACTION_POINTER_UP it stores a MOVE without the lifted pointer, so a later cancel covers
   * only the pointers still down; with three pointers and index 1 lifting, indexes 0 and 2 remain.
   */
  private fun trackTouch(event: MotionEvent) {
    pendingTouch?.recycle()
    if (event.actionMasked != MotionEvent.ACTION_POINTER_UP) {
      pendingTouch = MotionEvent.obtain(event)
      return
    }
    val remainingIndexes = (0 until event.pointerCount).filter { it != event.actionIndex }
    if (remainingIndexes.isEmpty()) {
      pendingTouch = null
      return
    }
    val properties = Array(remainingIndexes.size) { MotionEvent.PointerProperties() }
    remainingIndexes.forEachIndexed { index, pointerIndex -> event.getPointerProperties(pointerIndex, properties[index]) }
    val coordinates = Array(remainingIndexes.size) { MotionEvent.PointerCoords() }
    remainingIndexes.forEachIndexed { index, pointerIndex -> event.getPointerCoords(pointerIndex, coordinates[index]) }
    pendingTouch = MotionEvent.obtain(
      event.downTime,
      event.eventTime,
      MotionEvent.ACTION_MOVE,
      remainingIndexes.size,
      properties,
      coordinates,
      event.metaState,
      event.buttonState,
      event.xPrecision,
      event.yPrecision,
      event.deviceId,
      event.edgeFlags,
      event.source,
      event.flags,
    )
  }

  private fun buildState(
    status: String,
    reason: String,
  ): JSONObject =
    buildJson(
      "version" to 1,
      "revision" to revision,
      "surface" to surfaceId,
      "status" to status,
      "reason" to reason,
    )

  /**
   * The port sees every state, but only terminal states end the pending completion, which is
   * cleared before it is called.
   */
  private fun publishState(
    value: JSONObject,
    sendTerminal: Boolean,
  ) {
    if (released) return
    currentState = value
    port?.let { port ->
      port.sendState(value.toString())
    }
    if (sendTerminal) {
      val done = pendingCompletion
      pendingCompletion = null
      done?.onResult(value.toString())
    }
  }

  /**
   * With 10 dp at density 2.5 (25 px) against a system inset of 30 px, the result is 30. It is
   * clamped to the dimension, so an unmeasured view gives 0.
   */
  private fun toPixelInset(
    raw: Double,
    systemInset: Int,
    dimension: Int,
  ): Int {
    val target = ceil(max(raw * density, systemInset.toDouble())).toDouble()
    return target.coerceIn(0.0, max(dimension, 0).toDouble()).toInt()
  }

  private companion object {
    private fun buildJson(vararg fields: Pair<String, Any?>): JSONObject =
      JSONObject().apply {
        fields.forEach { (key, value) -> put(key, value) }
      }

    /**
     * Non-numbers, NaN and infinity become null.
     */
    private fun Any?.toFiniteDouble(): Double? {
      val value = (this as? Number)?.toDouble() ?: return null
      return value.takeIf { it.isFinite() }
    }

    private fun isValidRect(value: JSONObject?): Boolean {
      value ?: return false
      listOf("x", "y", "width", "height").forEach {
        if (value.opt(it).toFiniteDouble() == null) return false
      }
      // Negative x and y are allowed, but negative sizes are not.
      return value.getDouble("width") >= 0.0 && value.getDouble("height") >= 0.0
    }

    private fun validateResult(
      value: JSONObject,
      request: JSONObject,
    ): Boolean {
      val status = value.optString("status")
      // Version, status, reason type, autoScale echo and the inputEnabled type must all match the
      // request.
      if (value.opt("version").toFiniteDouble() != 1.0 ||
        status !in setOf("applied", "insufficient_space") ||
        value.opt("reason") !is String ||
        value.opt("autoScale").toFiniteDouble() != request.opt("autoScale").toFiniteDouble() ||
        value.opt("inputEnabled") !is Boolean
      ) {
        return false
      }
      val viewSize = value.optJSONObject("viewSize") ?: return false
      val requestSize = request.getJSONObject("viewSize")
      listOf("width", "height").forEach {
        if (viewSize.opt(it).toFiniteDouble() != requestSize.opt(it).toFiniteDouble()) return false
      }
      if (!isValidRect(value.optJSONObject("safeRect")) ||
        !isValidRect(value.optJSONObject("contentRect"))
      ) {
        return false
      }
      val scale = value.opt("scale").toFiniteDouble() ?: return false
      if (scale <= 0.0) return false
      val inputEnabled = value.getBoolean("inputEnabled")
      val regions = value.optJSONArray("inputRegions") ?: return false
      // Input cannot be on when the request disabled it or when space was insufficient, and
      // disabled input must have no regions.
      if (inputEnabled && !request.getBoolean("inputEnabled") || status == "insufficient_space" && inputEnabled) return false
      if (!inputEnabled && regions.length() != 0) return false
      val maxWidth = requestSize.getDouble("width")
      val maxHeight = requestSize.getDouble("height")
      return (0 until regions.length()).all { index ->
        val region = regions.optJSONObject(index) ?: return false
        if (!isValidRect(region)) {
          return false
        }
        // Each region must lie inside the requested view size, with a 0.000001 tolerance for
        // rounding.
        region.getDouble("x") >= -0.000001 &&
          region.getDouble("y") >= -0.000001 &&
          region.getDouble("x") + region.getDouble("width") <= maxWidth + 0.000001 &&
          region.getDouble("y") + region.getDouble("height") <= maxHeight + 0.000001
      }
    }
  }
}
