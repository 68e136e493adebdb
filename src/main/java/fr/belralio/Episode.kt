/*
 * Holds one episode of a series, as built from the demo films.
 */
package fr.belralio

data class Episode(
    val id: String,
    val season: Int,
    val number: Int,
    val title: String,
    val ext: String? = null,
    val url: String? = null,
    val image: String? = null,
    val plot: String? = null,
)
