/*
 * Fetches the series details and keeps only their episodes, wrapping any exception.
 */
package fr.belralio

// Episode list for a series. Failures are returned as Result.failure.
fun loadEpisodes(activity: PlayerActivity, item: Item): Result<List<Episode>> = runCatching {
    activity.app.details(item).episodes
}
