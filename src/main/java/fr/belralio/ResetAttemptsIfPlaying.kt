/*
 * Waits ten seconds, then clears the retry counter only if the same index is still playing.
 */
package fr.belralio

import kotlinx.coroutines.delay

// Reset the retry count once the same index is still playing 10 s later. Keyed by `index` so
// only the current position counts.
suspend fun resetAttemptsIfPlaying(activity: PlayerActivity) {
    val idx = activity.index
    delay(10_000)
    if (idx == activity.index && activity.player?.isPlaying == true) activity.attempts = 0
}
