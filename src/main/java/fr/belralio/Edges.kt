/*
 * Pads views away from the system bars and the screen cutout, on API 35 and later only. Both
 * public functions go through onEdges, which installs an insets listener on the content view and
 * hands the chosen insets to a placing lambda on every dispatch.
 */
package fr.belralio

import android.app.Activity
import android.graphics.Insets
import android.os.Build
import android.view.View
import android.view.WindowInsets
import androidx.core.view.updateLayoutParams

/** Les barres système et la découpe de l'écran. */
private val BARS get() = WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout()

private fun Activity.onEdges(types: () -> Int, place: (Insets) -> Unit) {
    // Seulement à partir d'Android 15 (API 35).
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return

    // Pas de voile de contraste derrière la barre de navigation.
    window.isNavigationBarContrastEnforced = false

    // A view keeps a single such listener, so a later call to insideBars or aroundVideo on the
    // same activity replaces the earlier one.
    requireViewById<View>(android.R.id.content).setOnApplyWindowInsetsListener { _, all ->
        place(all.getInsets(types()))
        // The insets are returned unconsumed, so they still reach child views.
        all
    }
}

/** Le contenu recule des barres, de la découpe et du clavier. */
fun Activity.insideBars() = onEdges(
    { BARS or WindowInsets.Type.ime() },
    { insets ->
        requireViewById<View>(android.R.id.content)
            .setPadding(insets.left, insets.top, insets.right, insets.bottom)
    }
)

/**
 * Autour de la vidéo, chaque vue recule des barres, sauf du côté où elle n'en
 * touche pas : [bottom] pas en haut, [top] pas en bas, [side] pas à droite.
 * [side] s'élargit en plus de l'encart de gauche.
 */
fun Activity.aroundVideo(
    top: View, bottom: View, whole: View, side: View,
) {
    // On note les marges d'origine et la largeur de base : les encarts
    // s'y ajoutent à chaque passage, sans s'accumuler.
    val marks = listOf(top, bottom, whole, side).associateWith { view ->
        intArrayOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
    }
    val side0 = side.layoutParams.width

    onEdges(
        { BARS },
        {
            // Padding is always the recorded original plus the inset, so a left padding of 8 with
            // a left inset of 24 stays 32 on every pass.
            for ((view, mark) in marks) view.setPadding(
                mark[0] + it.left,
                mark[1] + if (view === bottom) 0 else it.top,
                mark[2] + if (view === side) 0 else it.right,
                mark[3] + if (view === top) 0 else it.bottom,
            )
            // The width is recomputed from the value read before any pass, so repeated passes
            // never widen the side view twice.
            side.updateLayoutParams { width = side0 + it.left }
        }
    )
}
