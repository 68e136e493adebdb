/*
 * Sizes a FrameLayout's height as its width times an XML ratio attribute, which defaults to 1
 * (square), and clips its children to the outline.
 */
package fr.belralio

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Cadre dont la hauteur est proportionnelle à sa largeur : largeur pleine,
 * hauteur déduite du ratio.
 */
class RatioFrame(ctx: Context, attrs: AttributeSet?) : FrameLayout(ctx, attrs) {
    private val ratio: Float

    init {
        val a = ctx.obtainStyledAttributes(attrs, R.styleable.RatioFrame)
        ratio = a.getFloat(R.styleable.RatioFrame_ratio, 1f)
        a.recycle()
        clipToOutline = true
    }

    override fun onMeasure(w: Int, h: Int) {
        // The width spec passes through unchanged; width 400 with ratio 0.5 forces an exact height
        // of 200, whatever the parent asked.
        super.onMeasure(w, View.MeasureSpec.makeMeasureSpec((View.MeasureSpec.getSize(w) * ratio).toInt(), View.MeasureSpec.EXACTLY))
    }
}
