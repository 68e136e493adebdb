package fr.belralio

private const val SEP = ""

// Détails d'une fiche selon la source : démo, serveur Xtream, ou catalogue local (épisodes
// seuls pour une série).
@Throws(UserError::class)
fun App.details(item: Item): Details {
    val account = prefs.account ?: throw UserError("Aucune playlist enregistrée.")
    return when {
        account.type == Account.Type.DEMO -> Demo.details(item.rid)
        account.type == Account.Type.XTREAM && item.kind == Kind.SERIES ->
            Xtream(account, http).series(item.rid)
        account.type == Account.Type.XTREAM -> Xtream(account, http).movie(item.rid)
        item.kind == Kind.SERIES -> Details(episodes = db.episodes(item.rid))
        else -> Details()
    }
}

val Episode.label: String get() = "".format(season, number)

// Les épisodes d'une série deviennent une file de lecture.
fun episodeQueue(series: Item, episodes: List<Episode>): List<Play> = episodes.map { e ->
    Play(
        kind = Kind.EPISODE, rid = e.id, title = e.label + SEP + e.title, sub = series.name,
        logo = series.logo, url = e.url, ext = e.ext, series = series.rid, lang = series.lang
    )
}

// Libellé d'épisode : le titre avant le séparateur.
val Play.episodeLabel: String get() = title.substringBefore(SEP)
val Progress.episodeLabel: String get() = title.substringBefore(SEP)
