package fr.belralio

// Favorite state of the item and, unless kind is 0, its other versions.
suspend fun fetchFavoriteAndVersions(
    activity: PlayerActivity,
    kind: Int,
    rid: String
): Pair<Boolean, List<Item>> = Pair(
    activity.app.db.isFavorite(kind, rid),
    if (kind == Kind.LIVE) emptyList() else activity.app.db.versions(kind, rid)
)
