/*
 * Loads the EPG for the playing channel on the IO dispatcher and turns any failure into an empty
 * list.
 */
package fr.belralio

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// EPG for the channel being played. Best-effort: any error yields an empty list.
suspend fun fetchGuide(activity: PlayerActivity, play: Play): List<Programme> = withContext(Dispatchers.IO) {
    runCatching {
        Xtream(activity.acc, activity.app.http).guide(play.rid)
    }.getOrDefault(emptyList())
}
