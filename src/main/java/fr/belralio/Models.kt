/*
 * Shared helpers: an accent-free search key, a duration formatter and a shared-logo check on Item.
 */
package fr.belralio

import java.text.Normalizer

const val SHARED_LOGO = "#nuro-commune"

val Item.sharedLogo get() = logo?.endsWith(SHARED_LOGO) == true

/** clé de recherche compacte : minuscules et sans accents. */
fun String.normalize(): String {
    val base = lowercase()
    if (base.all { it.code < 128 }) return base
    // NFD splits accented letters into a base letter plus combining marks, which are then dropped,
    // so "Été" gives "ete".
    return Normalizer.normalize(base, Normalizer.Form.NFD).replace(MARKS, "")
}

private val MARKS = Regex("\\p{Mn}+")

/** durée compacte, en ms. « 2:05:07 » ou « 12:07 ». */
fun clock(ms: Long): String {
    val s = ms / 1000
    val h = s / 3600
    val m = (s % 3600) / 60
    val sec = s % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, sec) else "%d:%02d".format(m, sec)
}
