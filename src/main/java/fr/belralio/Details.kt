package fr.belralio

/** Les métadonnées d'un film ou d'une série. Tout est optionnel. */
data class Details(
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val year: String? = null,
    val rating: String? = null,
    val duration: String? = null,
    val image: String? = null,
    val backdrop: String? = null,
    /** Film: conteneur (mp4, mkv…). */
    val ext: String? = null,
    /** Série: ses épisodes. */
    val episodes: List<Episode> = emptyList(),
)
