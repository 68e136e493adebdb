/*
 * Defines the app's tabs; kind is null for home, -1 for search, 0–2 for content.
 */
package fr.belralio

enum class Tab(val kind: Int?, val label: String, val icon: Int) {
    HOME(null, "Accueil", R.drawable.ic_home),
    LIVE(Kind.LIVE, "Chaînes", R.drawable.ic_tv),
    FILMS(Kind.VOD, "Films", R.drawable.ic_movie),
    SERIES(Kind.SERIES, "Séries", R.drawable.ic_series),
    SEARCH(Kind.ALL, "Recherche", R.drawable.ic_search),
}
