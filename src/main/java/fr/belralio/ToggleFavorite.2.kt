package fr.belralio

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Toggle the favorite flag of a series or movie in the database.
suspend fun toggleFavorite(activity: PlayerActivity, kind: Int, rid: String): Boolean =
    withContext(Dispatchers.IO) { activity.app.db.toggleFavorite(kind, rid) }
