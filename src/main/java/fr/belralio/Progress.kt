/*
 * Holds one viewing-resume entry and derives its percent, completion and resumability from
 * position and duration.
 */
package fr.belralio

import kotlin.ranges.coerceIn

/** Reprise de visionnage. */
data class Progress(
    val kind: Int,
    val rid: String,
    val series: String?,
    val title: String,
    val sub: String?,
    val logo: String?,
    val pos: Long,
    val dur: Long,
) {
    /**
     * A zero duration gives 0; pos 45000 with dur 60000 gives 75, clamped to 0..100.
     */
    val pct: Int get() = if (dur > 0) (pos * 100 / dur).toInt().coerceIn(0, 100) else 0
    val done get() = pct >= 95
    val resumable get() = pos > 30_000 && !done
}
