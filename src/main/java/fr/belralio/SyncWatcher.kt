/*
 * Loads the screen, forces a refresh once if stale, then reports every sync state.
 */
package fr.belralio

internal suspend fun HomeActivity.watchSync() {
    load()
    if (stale) refresh(true)
    stale = false
    app.sync.running.collect {
        say(it)
        // On null, reloads only when the displayed sync differs from prefs.lastSync.
        if (it == null && shown != app.prefs.lastSync) load()
    }
}
