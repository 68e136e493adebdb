/*
 * Builds the demo account's catalogue: fill writes categories and items of types 0, 1 and 2 into a
 * Db.Editor, and details answers metadata by item id. Both read the private FILMS list, which also
 * yields the series episodes, so a film added there becomes an item, a details entry and an
 * episode.
 */
package fr.belralio

/**
 * Le compte de démonstration et son catalogue : une chaîne en direct, quatre
 * films et une série qui les réunit.
 */
object Demo {
    val ACCOUNT = Account(Account.Type.DEMO)

    /**
     * The series id is shared by the series item in fill and by the first branch in details, so
     * both must change together.
     */
    private const val SERIES = "demo-courts"

    private class Film(val id: String, val name: String, val cat: String, val year: String,
                       val duration: String, val genre: String, val director: String,
                       val url: String, poster: String, val plot: String) {
        /**
         * The poster path is kept whole, then its last segment is repeated with the prefix 500px-,
         * so 8/8f/X.jpg ends in 8/8f/X.jpg/500px-X.jpg.
         */
        val logo = "https://upload.wikimedia.org/wikipedia/commons/thumb/$poster/500px-${poster.substringAfterLast('/')}"
        /**
         * This is the text after the last dot of url, so a playlist URL gives m3u8.
         */
        val ext = url.substringAfterLast('.')
    }

    /**
     * List order matters: fill derives sort and added from each index, and uses the last entry's
     * poster for the series.
     */
    private val FILMS = listOf(
        Film("demo-sintel", "Sintel VOSTFR (2010)", "Fantastique", "2010", "00:14:48",
            "Animation, fantastique", "Colin Levy",
            "https://download.blender.org/demo/movies/Sintel.2010.1080p.mkv",
            "8/8f/Sintel_poster.jpg",
            "Une jeune femme solitaire traverse un monde hostile pour retrouver le bébé dragon qu'elle avait soigné et qu'on lui a enlevé."),
        Film("demo-bunny", "Big Buck Bunny (2008)", "Comédie", "2008", "00:09:56",
            "Animation, comédie", "Sacha Goedegebure",
            "https://test-streams.mux.dev/x36xhzz/x36xhzz.m3u8",
            "c/c5/Big_buck_bunny_poster_big.jpg",
            "Un lapin géant et paisible voit sa matinée gâchée par trois petits rongeurs. Il prépare sa réponse avec beaucoup de soin."),
        Film("demo-steel", "Tears of Steel (2012)", "Fantastique", "2012", "00:12:14",
            "Science-fiction", "Ian Hubert",
            "https://download.blender.org/demo/movies/ToS/tears_of_steel_720p.mov",
            "7/70/Tos-poster.png",
            "À Amsterdam, des scientifiques et des combattants rejouent un moment du passé pour sauver le monde des robots."),
        Film("demo-elephants", "Elephants Dream (2006)", "Fantastique", "2006", "00:10:53",
            "Animation, science-fiction", "Bassam Kurdali",
            "https://download.blender.org/ED/elephantsdream-720-h264-st-aac.mov",
            "0/0c/ElephantsDreamPoster.jpg",
            "Deux hommes explorent une machine gigantesque et changeante, que chacun voit à sa façon."),
    )

    // Les mêmes films en épisodes d'une seule saison, par ordre de sortie.
    private val EPISODES = FILMS.sortedBy { it.year }.mapIndexed { i, f ->
        Episode(
            id = "${f.id}-ep", season = 1, number = i + 1,
            title = f.name.replace(Regex(" VOSTFR| \\(\\d+\\)"), ""),
            ext = f.ext, url = f.url, image = f.logo, plot = f.plot,
        )
    }

    private fun Db.Editor.addCategories(type: Int, vararg names: String) =
        names.forEach { add(type, Category(it, it)) }

    // Types : 0 pour le direct, 1 pour les films, 2 pour les séries.
    fun fill(out: Db.Editor) {
        out.addCategories(Kind.LIVE, "Sciences")
        // Film categories come from FILMS in first-seen order without duplicates, so Fantastique
        // is added once and before Comédie.
        out.addCategories(Kind.VOD, *FILMS.map { it.cat }.distinct().toTypedArray())
        out.addCategories(Kind.SERIES, "Courts métrages")

        out.add(Item(Kind.LIVE, "demo-nasa", "NASA TV", "Sciences",
            ext = "m3u8", url = "https://ntv1.akamaized.net/hls/live/2014075/NASA-NTV1-HLS/master.m3u8"))

        // sort follows list order while added counts down, from 4 for the first film to 1 for the
        // last.
        FILMS.forEachIndexed { i, f ->
            out.add(Item(Kind.VOD, f.id, f.name, f.cat, logo = f.logo, ext = f.ext, url = f.url,
                ord = i, added = (FILMS.size - i).toLong()))
        }

        out.add(Item(Kind.SERIES, SERIES, "Les courts de Blender", "Courts métrages",
            logo = FILMS.last().logo, added = 1, year = "2006"))
    }

    /**
     * The series id is matched first, then a film id. Any other id, including the live channel's,
     * gets an empty Details with no episodes.
     */
    fun details(rid: String): Details = when (rid) {
        SERIES -> Details(
            plot = "Quatre courts métrages libres, réunis dans leur ordre de sortie.",
            genre = "Animation", year = "2006", episodes = EPISODES,
        )
        else -> FILMS.firstOrNull { it.id == rid }?.let {
            Details(plot = it.plot, director = it.director, genre = it.genre,
                year = it.year, duration = it.duration)
        } ?: Details()
    }

    const val CREDITS =
        "Films et affiches de la démonstration : © Blender Foundation, studio.blender.org, " +
        "licence Creative Commons Attribution. Chaîne : NASA."
}
