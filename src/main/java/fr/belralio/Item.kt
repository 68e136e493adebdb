package fr.belralio

/** Une entrée affichée en liste ou en grille (kind: voir [Kind]). */
data class Item(
    val kind: Int,
    val rid: String,
    val name: String,
    val cat: String = "",
    val logo: String? = null,
    val ext: String? = null,
    val url: String? = null,
    val rating: String? = null,
    val year: String? = null,
    val ord: Int = 0,
    val added: Long = 0L,
    val fav: Boolean = false,
    val pct: Int = 0,       // progression, affichée en barre sur le poster
    val grp: Long = 0L,
    val lang: String? = null,
    val quality: String? = null,
    val tmdb: Long = 0L,    // id TMDB
)
