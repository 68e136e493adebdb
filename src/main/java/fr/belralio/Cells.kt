package fr.belralio

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import coil.util.CoilUtils

// Image chargée par Coil. Une image vidée se vide aussi à l'écran :
// l'illustration d'une fiche précédente ne traîne jamais sur la suivante.
fun ImageView.show(url: String?) {
    if (url.isNullOrBlank()) {
        CoilUtils.dispose(this)
        setImageDrawable(null)
        return
    }
    Coil.imageLoader(context).enqueue(ImageRequest.Builder(context).data(url).target(this).build())
}

// Apparition/disparition en fondu.
fun View.fade(show: Boolean) {
    animate().cancel()
    if (show) {
        if (visibility != View.VISIBLE) { alpha = 0f; visibility = View.VISIBLE }
        animate().alpha(1f).setDuration(150).start()
    } else if (visibility == View.VISIBLE) {
        animate().alpha(0f).setDuration(200).withEndAction { visibility = View.GONE }.start()
    }
}

// Donne le focus à la ligne d'une position mémorisée, en réessayant tant que la liste
// n'est pas encore disposée.
fun RecyclerView.focusAt(position: Int, tries: Int = 10) {
    post {
        val target = findViewHolderForAdapterPosition(position)?.itemView
        if (target != null && !isLayoutRequested) target.requestFocus()
        else if (tries > 0) postDelayed({ focusAt(position, tries - 1) }, 16)
    }
}
