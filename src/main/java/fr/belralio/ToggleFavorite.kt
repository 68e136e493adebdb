/*
 * Toggles one item's favorite state in the app database, keyed by kind and rid.
 */
package fr.belralio

class ToggleFavorite(private val activity: HomeActivity, private val item: Item) {
    /** Bascule l'état favori de l'élément en base. */
    suspend operator fun invoke(): Boolean = activity.getApp().db.toggleFavorite(item.kind, item.rid)
}
