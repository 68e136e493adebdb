/*
 * Builds a bottom tab bar with one TextView per Tab entry in equal-weight slots, and in onDraw
 * paints a rounded pill, a bubble behind the selected slot and a hairline rim. onMeasure caps the
 * bar's width and shrinks every label by the same factor. slide animates the shared field place,
 * which onDraw reads to position the bubble. When a glass is given, a pre-draw listener is
 * registered while the view is attached, so glass.update runs before every frame and onDraw draws
 * the glass first. Clicking a label calls go with its tab.
 */
package fr.belralio

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

/** Bottom navigation pill, one equal slot per tab. On S and later, when a
 *  [Glass] is given, the captured backdrop is drawn under a translucent pill;
 *  otherwise an opaque pill with a rounded hairline. */
@SuppressLint("ViewConstructor") // built only from code
class TabBar(ctx: Context, private val now: Tab,
             private val glass: Glass?, private val go: (Tab) -> Unit) : LinearLayout(ctx),
    ViewTreeObserver.OnPreDrawListener {

    private val dp = resources.displayMetrics.density
    /**
     * Serves both as the padding and as the bubble's inset from the pill edge; at density 3 it is
     * 15px.
     */
    private val edge = 5 * dp
    private val fill = Paint().apply {
        // With glass: a translucent tint over the backdrop. Without: an opaque pill.
        color = if (glass != null) 0x8F141417.toInt() else 0xF71C1C21.toInt()
    }
    // Semi-transparent white bubble behind the selected tab.
    private val bubble = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0x2BFFFFFF
    }
    // Thin white hairline around the pill.
    private val rim = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0x3DFFFFFF; style = Paint.Style.STROKE; strokeWidth = dp
    }

    // Bubble position in tab units; fractional while it slides between tabs.
    private var place = now.ordinal.toFloat()
    // The label grows with the system text size, but only up to 1.15x;
    // onMeasure shrinks it further if the labels don't fit their slots.
    private val textPx = 11 * dp * resources.configuration.fontScale.coerceIn(1f, 1.15f)

    init {
        id = R.id.tabs
        // LinearLayout skips onDraw unless this flag is cleared, so without it neither the pill
        // nor the bubble would be painted.
        setWillNotDraw(false)
        setPadding(edge.toInt(), edge.toInt(), edge.toInt(), edge.toInt())
        // The outline has a corner radius of half the height, which makes a stadium shape;
        // clipping to it keeps the glass and the children inside the rounded ends.
        clipToOutline = true
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, o: Outline) =
                o.setRoundRect(0, 0, v.width, v.height, v.height / 2f)
        }
        isClickable = true
        // Children are added in Tab.entries order, so a child's index equals its tab's ordinal,
        // which slide and onDraw rely on.
        for (tab in Tab.entries) {
            val btn = TextView(ctx).apply {
                // isSelected selects the state in the tab_text color list, which colors both the
                // text and the icon tint.
                text = tab.label; isSelected = tab == now
                maxLines = 1; gravity = Gravity.CENTER_HORIZONTAL; setPadding(0, (6 * dp).toInt(), 0, 0)
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textPx)
                setTextColor(ContextCompat.getColorStateList(ctx, R.color.tab_text))
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, tab.icon, 0, 0)
                TextViewCompat.setCompoundDrawableTintList(this,
                    ContextCompat.getColorStateList(ctx, R.color.tab_text))
                compoundDrawablePadding = dp.toInt()
                setOnClickListener { go(tab) }
            }
            // Zero width with weight 1 gives every slot the same width, which matches the slot
            // arithmetic in onDraw.
            addView(btn, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
    }

    /** Animates the bubble from the tab at index `from` to the current tab. */
    fun slide(from: Int) {
        // Each frame stores the animated value in place and invalidates, so the bubble is redrawn
        // at fractional positions; when from equals the current ordinal the bubble does not move.
        ValueAnimator.ofFloat(from.toFloat(), now.ordinal.toFloat())
            .apply {
                duration = 260L
                interpolator = DecelerateInterpolator(1.6f)
                addUpdateListener { place = it.animatedValue as Float; invalidate() }
                start()
            }
    }

    /**
     * Scales all labels together so the widest one fits its slot; they never
     * grow beyond [textPx].
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Cap the bar width at 460dp.
        val maxW = MeasureSpec.getSize(widthMeasureSpec).coerceAtMost((460 * dp).toInt())
        // btns[0] requires at least one child, so Tab must have at least one entry.
        val btns = (0 until childCount).map { getChildAt(it) as TextView }
        val paint = Paint(btns[0].paint)
        paint.textSize = textPx
        // Each label gets an equal share of the inner width, minus a small margin.
        val slot = (maxW - 2 * edge) / btns.size - 4 * dp
        val widest = btns.maxOf { paint.measureText(it.text.toString()) }
        // With textPx 33 and the widest label 250px at that size, the factor is 198/250 = 0.792,
        // so the text becomes about 26px; a label narrower than its slot gives a factor above 1,
        // which is capped so the text stays at 33.
        val scaled = textPx * (slot / widest).coerceAtMost(1f)
        // setTextSize requests a new layout, so it is called only when the size actually changes,
        // to avoid repeated measure passes.
        for (b in btns) if (b.textSize != scaled) b.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaled)
        // Measure the bar at exactly the capped width.
        super.onMeasure(MeasureSpec.makeMeasureSpec(maxW, MeasureSpec.EXACTLY), heightMeasureSpec)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The glass is refreshed before every frame so it follows the content behind it.
        if (glass != null) viewTreeObserver.addOnPreDrawListener(this)
    }

    override fun onDetachedFromWindow() {
        // The listener is removed whether or not a glass was set, so detach does not depend on how
        // the bar was attached.
        viewTreeObserver.removeOnPreDrawListener(this)
        super.onDetachedFromWindow()
    }

    override fun onPreDraw(): Boolean {
        // Skip the capture while the bar isn't shown or not laid out yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && isShown && width > 0) glass?.update(this)
        // Returning true lets the frame go ahead.
        return true
    }

    override fun onDraw(c: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        // Glass first, then the translucent pill over it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) glass?.draw(c)

        c.drawRoundRect(0f, 0f, w, h, h / 2, h / 2, fill)
        // This slot does not subtract the 4dp label margin, so the bubble covers the whole slot;
        // with place 2.5 it sits halfway between the third and fourth slots.
        val slot = (w - 2 * edge) / Tab.entries.size
        c.drawRoundRect(edge + slot * place, edge, edge + slot * (place + 1),
            h - edge, h / 2, h / 2, bubble)
        // Hairline rim, inset by half the stroke so it isn't clipped.
        c.drawRoundRect(dp / 2, dp / 2, w - dp / 2, h - dp / 2, h / 2, h / 2, rim)
    }
}
