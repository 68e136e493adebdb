/*
 * Process-wide mutable holder for the current queue, position and start offset.
 */
package fr.belralio

/** La file de lecture courante, avec la position et le point de reprise. */
object PlayQueue {
    var list: List<Play> = emptyList()
    var index = 0
    var startAt = 0L
}
