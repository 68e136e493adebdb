/*
 * Streams an M3U playlist, pairing each #EXTINF header (plus an optional #EXTGRP group) with the
 * next non-comment line, which is taken as the URL. Each entry is classed as live, movie or series
 * episode from its URL and name. It is written to the Db.Editor, with each category and series
 * added the first time it appears. Ids are truncated SHA-1 hashes, so the same URL or series key
 * gives the same id on every import.
 */
package fr.belralio

import java.io.Reader
import java.security.MessageDigest

object M3u {

    class Counts(var live: Int = 0, var vod: Int = 0, var series: Int = 0, var episodes: Int = 0) {
        /**
         * Series rows are left out, so the total counts only playable entries.
         */
        val total get() = live + vod + episodes
    }

    private val VIDEO = setOf("mp4", "mkv", "avi", "mov", "m4v", "wmv", "flv", "mpg", "mpeg", "webm")
    /**
     * Example: "Show S01E02 Pilot" gives title "Show", season 1, episode 2 and episode title
     * "Pilot". A name with nothing before the S part fails the blank-title check below.
     */
    private val EPISODE = Regex("""^(.*?)[\s._|-]*\bS(\d{1,2})[\s._-]*E(\d{1,4})\b[\s._:|-]*(.*)$""", RegexOption.IGNORE_CASE)

    /** Parse une playlist M3U en flux, sans garder les lignes en mémoire. */
    fun import(reader: Reader, out: Db.Editor, onCount: (Int) -> Unit = {}): Counts {
        val counts = Counts()
        val seriesSeen = HashSet<String>()
        val catSeen = HashSet<String>()
        var pending: String? = null
        var pendingGroup: String? = null

        // Ajoute chaque catégorie une seule fois par type.
        fun category(kind: Int, c: String) {
            if (catSeen.add("$kind/$c")) out.add(kind, Category(c, c))
        }

        reader.buffered().forEachLine { raw ->
            val line = raw.trim().removePrefix("\uFEFF")
            if (line.isEmpty()) return@forEachLine
            when {
                line.startsWith("#EXTINF", ignoreCase = true) -> {
                    pending = line
                    pendingGroup = null
                }
                line.startsWith("#EXTGRP:", ignoreCase = true) -> {
                    pendingGroup = line.substring(8).trim()
                }
                line.startsWith("#") -> { /* autre en-tête */ }
                else -> {
                    // A URL with no preceding #EXTINF is skipped, and clearing pending keeps one
                    // header from serving two URLs.
                    val info = pending ?: return@forEachLine
                    pending = null

                    val name = info.name().ifBlank { info.attr("tvg-name") ?: line.substringAfterLast('/') }
                    val logo = info.attr("tvg-logo")
                    // The group-title attribute wins over #EXTGRP, and each #EXTINF resets the
                    // group so it does not leak into the next entry.
                    val cat = info.attr("group-title") ?: pendingGroup.takeUnless { it.isNullOrBlank() } ?: NO_GROUP

                    val ext = extension(line)
                    val lower = line.lowercase()
                    val isVod = ext in VIDEO || lower.contains("/movie/") || lower.contains("/series/")
                    val ep = if (isVod) EPISODE.find(name) else null

                    if (ep != null && ep.groupValues[1].isNotBlank()) {
                        val title = ep.groupValues[1].trim()
                        // The key is category plus normalized title, so one title in two
                        // categories becomes two series.
                        val sid = id("$cat/${title.normalize()}")
                        if (sid !in seriesSeen) {
                            seriesSeen += sid
                            category(Kind.SERIES, cat)
                            out.add(Item(Kind.SERIES, sid, title, cat, logo, null, null, null, null, counts.series++))
                        }
                        val eNum = ep.groupValues[3].toInt()
                        val epTitle = ep.groupValues[4].ifBlank { "Épisode $eNum" }
                        val sNum = ep.groupValues[2].toInt()
                        out.add(sid, Episode(id(line), sNum, eNum, epTitle, ext, line, logo))
                        counts.episodes++
                    } else if (isVod) {
                        category(Kind.VOD, cat)
                        out.add(Item(Kind.VOD, id(line), name, cat, logo, ext, line, null, null, counts.vod++))
                    } else {
                        category(Kind.LIVE, cat)
                        out.add(Item(Kind.LIVE, id(line), name, cat, logo, ext, line, null, null, counts.live++))
                    }

                    // Fires each time the total lands on a multiple of 1000.
                    if (counts.total % 1000 == 0) onCount(counts.total)
                }
            }
        }
        return counts
    }

    private fun String.attr(name: String): String? {
        val key = "$name=\""
        val start = indexOf(key, ignoreCase = true)
        if (start < 0) return null
        val from = start + key.length
        val end = indexOf('"', from)
        // An empty value such as tvg-logo="" puts end at from and returns null.
        if (end <= from) return null
        return substring(from, end).trim().ifEmpty { null }
    }

    /** Le nom d'affichage est tout ce qui suit la première virgule hors guillemets. */
    private fun String.name(): String {
        var inQuotes = false
        for (i in indices) when (this[i]) {
            '"' -> inQuotes = !inQuotes
            ',' -> if (!inQuotes) return substring(i + 1).trim()
        }
        // Reached when no comma lies outside quotes; the result is the text after the last comma,
        // or empty if there is none.
        return substringAfterLast(',', "").trim()
    }

    /**
     * Example: ".../b.MKV?x=1" gives "mkv"; a last segment with no dot, or with a suffix of one
     * letter or more than five, gives null.
     */
    fun extension(url: String): String? = url.substringBefore('?').substringBefore('#')
        .substringAfterLast('/').substringAfterLast('.', "").lowercase()
        .takeIf { it.length in 2..5 }

    /**
     * Keeps the first 10 digest bytes, giving a 20-character hex id.
     */
    private fun id(s: String): String = MessageDigest.getInstance("SHA-1")
        .digest(s.toByteArray(Charsets.UTF_8)).take(10).joinToString("") { "%02x".format(it) }

    const val NO_GROUP = "Sans catégorie"
}
