package fr.belralio

import android.content.Context
import android.graphics.Canvas
import android.graphics.RenderNode
import android.widget.FrameLayout

// L'écran n'est rendu qu'une fois par image dans son propre calque (RenderNode), que d'autres
// vues peuvent relire. Sans accélération matérielle, rendu normal.
class Backdrop(ctx: Context) : FrameLayout(ctx) {
    val layer = RenderNode("ecran")

    override fun dispatchDraw(canvas: Canvas) {
        if (!canvas.isHardwareAccelerated) {
            super.dispatchDraw(canvas)
            return
        }
        layer.setPosition(0, 0, width, height)
        super.dispatchDraw(layer.beginRecording(width, height))
        layer.endRecording()
        canvas.drawRenderNode(layer)
    }
}
