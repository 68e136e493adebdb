package fr.belralio

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Le démarrage : l'App du manifeste, puis l'activité du lanceur, comme le fait l'hôte ; les textes
 * visibles de l'écran obtenu sont imprimés (sans compte enregistré, l'écran de connexion).
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val next = shadowOf(home).nextStartedActivity
        val screen = if (next == null) home else Robolectric.buildActivity(
            Class.forName(next.component!!.className).asSubclass(android.app.Activity::class.java), next
        ).setup().get()
        ShadowLooper.idleMainLooper()
        println("== ${screen.javaClass.simpleName}")
        texts(screen).forEach(::println)
    }
}
