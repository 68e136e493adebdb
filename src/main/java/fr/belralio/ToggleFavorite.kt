/*
 * Toggles one item's favorite state in the app database, keyed by kind and rid.
 */
package fr.belralio

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ToggleFavorite(private val activity: HomeActivity, private val item: Item) {
    /** Bascule l'état favori de l'élément en base. */
    suspend operator fun invoke(): Boolean = activity.app.db.toggleFavorite(item.kind, item.rid)
}

// Toggle the favorite flag of a series or movie in the database.
suspend fun toggleFavorite(activity: PlayerActivity, kind: Int, rid: String): Boolean =
    withContext(Dispatchers.IO) { activity.app.db.toggleFavorite(kind, rid) }
