/*
 * One episode row; pct fills the progress bar.
 */
package fr.belralio

data class EpisodeLine(val title: String, val sub: String?, val image: String?, val pct: Int)
