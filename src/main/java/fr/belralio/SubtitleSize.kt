/*
 * Applies the stored subtitle size index to a SubtitleView, scaled by the system caption font
 * scale, and offers a dialog to change it.
 */
package fr.belralio

import android.app.Activity
import android.view.accessibility.CaptioningManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.media3.ui.SubtitleView

/** Applique la taille choisie au rendu des sous-titres du lecteur */
fun SubtitleView.resizeText(size: Int) {
    // Taille absolue, sans les tailles embarquées ; l'échelle d'accessibilité
    // système s'applique en plus quand elle est activée.
    val cm = ContextCompat.getSystemService(context, CaptioningManager::class.java)
    // The scale is 1 when captioning is unavailable or disabled.
    val accessibility = if (cm != null && cm.isEnabled) cm.fontScale else 1f
    setApplyEmbeddedFontSizes(false)
    // size must index SIZES (0..3); "Grande" with scale 1 gives 1.4 × 0.0533 ≈ 0.0746.
    setFractionalTextSize(Subtitles.SIZES[size].second * 0.0533f * accessibility)
}

/** Choix de la taille des sous-titres */
fun Activity.chooseSubtitleSize(then: () -> Unit) {
    // The current preference is pre-checked; a tap dismisses the dialog, stores the index, then
    // runs then.
    AlertDialog.Builder(this).setTitle("Taille des sous-titres")
        .setSingleChoiceItems(Subtitles.SIZES.map { it.first }.toTypedArray(), app.prefs.subSize) { d, w ->
            d.dismiss(); app.prefs.subSize = w; then()
        }.show()
}
