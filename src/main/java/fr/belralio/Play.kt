package fr.belralio

/** Ce qu'il faut pour lancer une lecture et la nommer à l'écran. */
data class Play(
    val kind: Int, val rid: String, val title: String,
    val sub: String? = null, val logo: String? = null, val url: String? = null,
    val ext: String? = null, val series: String? = null, val num: Int = 0,
    val lang: String? = null,
)
