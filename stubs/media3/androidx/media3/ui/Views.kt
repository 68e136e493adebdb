// Stand-in for Media3's ui package (no registry here serves androidx.media3, and no video is
// drawn on these machines): plain views that show. PlayerView holds the player, its SubtitleView
// and its resize mode; DefaultTimeBar draws the position over the duration and reports scrubs
// to its listeners.
package androidx.media3.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.media3.exoplayer.ExoPlayer

class AspectRatioFrameLayout private constructor() {
    companion object {
        const val RESIZE_MODE_FIT = 0
        const val RESIZE_MODE_FILL = 3
        const val RESIZE_MODE_ZOOM = 4
    }
}

class SubtitleView(ctx: Context) : View(ctx) {
    var applyEmbeddedFontSizes = true
        private set
    var fractionalTextSize = 0.0533f
        private set
    var bottomPaddingFraction = DEFAULT_BOTTOM_PADDING_FRACTION
        private set

    /**
     * These setters only store the value in this stub, since no cues are drawn.
     */
    fun setApplyEmbeddedFontSizes(on: Boolean) { applyEmbeddedFontSizes = on }
    fun setFractionalTextSize(fraction: Float) { fractionalTextSize = fraction }
    fun setBottomPaddingFraction(fraction: Float) { bottomPaddingFraction = fraction }

    companion object {
        const val DEFAULT_BOTTOM_PADDING_FRACTION = 0.08f
    }
}

class PlayerView(ctx: Context, attrs: AttributeSet?) : FrameLayout(ctx, attrs) {
    /**
     * This is a plain field in this stub, so setting it attaches nothing and draws no video,
     * unlike Media3's PlayerView, which binds the player to its surface and controls. The
     * resizeMode field likewise changes no layout.
     */
    var player: ExoPlayer? = null
    var resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    val subtitleView: SubtitleView? = SubtitleView(ctx).also { addView(it, LayoutParams(-1, -1)) }

    init {
        setBackgroundColor(Color.BLACK)
        isFocusable = true
    }
}

interface TimeBar {
    interface OnScrubListener {
        fun onScrubStart(bar: TimeBar, position: Long)
        fun onScrubMove(bar: TimeBar, position: Long)
        fun onScrubStop(bar: TimeBar, position: Long, canceled: Boolean)
    }

    fun addListener(listener: OnScrubListener)
    fun setPosition(position: Long)
    fun setBufferedPosition(position: Long)
    fun setDuration(duration: Long)
}

class DefaultTimeBar(ctx: Context, attrs: AttributeSet?) : View(ctx, attrs), TimeBar {
    private val listeners = ArrayList<TimeBar.OnScrubListener>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var position = 0L
    private var buffered = 0L
    private var duration = 0L

    init { isFocusable = true }

    override fun addListener(listener: TimeBar.OnScrubListener) { listeners += listener }
    override fun setPosition(position: Long) { this.position = position; invalidate() }
    override fun setBufferedPosition(position: Long) { buffered = position; invalidate() }
    override fun setDuration(duration: Long) { this.duration = duration; invalidate() }

    private fun at(x: Float) = if (width == 0) 0L else (duration * (x / width).coerceIn(0f, 1f)).toLong()

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (!isEnabled || duration <= 0) return false
        val p = at(e.x)
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> listeners.forEach { it.onScrubStart(this, p) }
            MotionEvent.ACTION_MOVE -> listeners.forEach { it.onScrubMove(this, p) }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                listeners.forEach { it.onScrubStop(this, p, e.actionMasked == MotionEvent.ACTION_CANCEL) }
        }
        position = p
        invalidate()
        return true
    }

    override fun onDraw(c: Canvas) {
        val y = height / 2f
        fun line(to: Long, color: Int) {
            paint.color = color
            val end = if (duration > 0) width * (to.toFloat() / duration).coerceIn(0f, 1f) else 0f
            c.drawRect(0f, y - 2, end, y + 2, paint)
        }
        line(duration, 0x55FFFFFF)
        line(buffered, 0x88FFFFFF.toInt())
        line(position, 0xFF3D8BFF.toInt())
    }
}
