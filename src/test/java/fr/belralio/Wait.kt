package fr.belralio

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper

// Fait tourner la boucle principale, horloge comprise, et laisse travailler les fils d'E/S
// jusqu'à ce que la condition tienne, dix secondes réelles au plus.
fun waitFor(what: String = "condition", step: Long = 50, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS)
        if (cond()) return
        check(System.currentTimeMillis() < end) { "délai dépassé : $what" }
        Thread.sleep(20)
    }
}

// Les textes visibles d'un écran.
fun texts(a: Activity): List<String> = texts(a.window.decorView)

fun texts(v: View): List<String> = when {
    v.visibility != View.VISIBLE -> emptyList()
    v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}
