/*
 * Int codes stored in Item.kind; ItemAdapter shows LIVE as channel cells and other kinds as
 * posters.
 */
package fr.belralio

object Kind {
    const val ALL = -1
    const val LIVE = 0
    const val VOD = 1
    const val SERIES = 2
    const val EPISODE = 3
}
