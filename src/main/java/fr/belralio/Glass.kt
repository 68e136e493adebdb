/*
 * Keeps a RenderNode with a blurred copy of the Backdrop layer behind a bar. update re-records it
 * from the window positions of both views, and draw replays it, so nothing shows until update has
 * run.
 */
package fr.belralio

import android.graphics.Canvas
import android.graphics.RenderEffect
import android.graphics.RenderNode
import android.graphics.Shader
import android.view.View
import androidx.core.content.ContextCompat

/** Verre dépoli de la barre du bas : rejoue, flouté, le morceau de `Backdrop` situé sous la barre. */
class Glass(private val back: Backdrop) {

    private val blurred = RenderNode("verre")
    /**
     * a and b are reused by every update call to hold the window positions of the backdrop and the
     * bar.
     */
    private val a = IntArray(2)
    private val b = IntArray(2)

    /** Réenregistre le morceau flouté, selon la position et la taille actuelles de la barre. */
    fun update(bar: View) {
        val d = bar.resources.displayMetrics.density
        val radius = 18 * d
        val halo = (40 * d).toInt()                // débord : le flou ne s'arrête pas net aux bords
        val w = bar.width + 2 * halo
        val h = bar.height + 2 * halo

        blurred.setRenderEffect(RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP))
        // The recording is larger than the bar by halo on each side, so it is offset by -halo.
        // With density 2 and a 1080×200 bar, halo is 80 and the node spans (-80,-80) to
        // (1160,280).
        blurred.setPosition(-halo, -halo, w - halo, h - halo)

        // Le point commun de tout l'écran : la fenêtre. On y rapporte le morceau sous la barre.
        back.getLocationInWindow(a)
        bar.getLocationInWindow(b)

        val c = blurred.beginRecording(w, h)
        // Le fond, posé avant le contenu, est flouté avec lui : les bords du verre restent opaques.
        c.drawColor(ContextCompat.getColor(bar.context, R.color.bg))
        // This moves the backdrop point under the bar's corner to (halo, halo). With the backdrop
        // at y 0 and the bar at y 1800, the shift is 80 - 1800 = -1720.
        c.translate((a[0] + halo - b[0]).toFloat(), (a[1] + halo - b[1]).toFloat())
        c.drawRenderNode(back.layer)
        blurred.endRecording()
    }

    fun draw(c: Canvas) {
        if (c.isHardwareAccelerated && blurred.hasDisplayList()) c.drawRenderNode(blurred)
    }
}
