/*
 * Starts film playback, resuming at saved progress when the stored entry is resumable.
 */
package fr.belralio

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HomeActivity.playFilm(film: Item, ext: String?) {
    val (progress, at) = withContext(Dispatchers.IO) {
        val old = app.db.progress(Kind.VOD, film.rid)?.takeIf { it.resumable }
        // resume on the item the saved progress points at, else the film itself
        old to (old?.let { app.db.item(Kind.VOD, it.rid) } ?: film)
    }
    val play = Play(
        Kind.VOD, at.rid, film.name, null, film.logo, at.url,
        ext.takeIf { at.rid == film.rid } ?: at.ext, lang = at.lang
    )
    // Without resumable progress, playback starts at position 0.
    PlayerActivity.start(this, listOf(play), 0, progress?.pos ?: 0L)
}
