/*
 * Merges rows that describe the same film with union-find over row indices. The caller calls add
 * for each row, then solve. solve builds parent and movie and then runs the passes in a fixed
 * order: TMDB reference, poster, title with year, then title alone. Each pass joins rows that
 * share a key. Finally it reports, for each row that is not its own root, the grp of its root.
 */
package fr.belralio

/** Regroupe les fiches qui désignent le même film : union-find sur la référence TMDB, l'affiche,
 *  le titre et l'année. */
class Grouper {
    private companion object {
        /** Titre partagé par plusieurs groupes distincts : inutilisable seul. */
        const val SEVERAL = -2

        /** Clé de regroupement d'un titre : normalisé, réduit aux lettres et chiffres séparés d'un espace. */
        fun key(s: String): String {
            val n = s.normalize()
            val key = buildString(n.length) {
                for (ch in n) {
                    if (ch.isLetterOrDigit()) append(ch)
                    else if (isNotEmpty() && last() != ' ') append(' ')
                }
            }.trim()
            return key.ifEmpty { s }
        }

        /** Hash FNV-1a 64 bits ; jamais 0, réservé à « absent ». */
        fun hash(s: String): Long {
            var h = -0x340d631b7bdddcdbL
            for (ch in s) h = (h xor ch.code.toLong()) * 0x100000001b3L
            // Zero is replaced by 1 because rows store 0 for a missing key.
            return if (h == 0L) 1 else h
        }
    }

    private lateinit var movie: LongArray
    private lateinit var parent: IntArray
    private val rows = ArrayList<Row>()

    fun add(
        id: Long,
        grp: Long,
        title: String,
        year: Int,
        tmdb: Long,
        logo: String?,
    ) {
        // Sans année connue, on tente d'en lire une en fin de titre.
        var short: Pair<String, Int>? = null
        if (year == 0) short = Titles.trailingYear(title)
        rows.add(
            Row(
                id,
                grp,
                hash(key(title)),
                year,
                if (short != null) hash(key(short.first)) else 0,
                if (short != null) short.second else 0,
                tmdb,
                // Affiche TMDB : clé tirée du nom de fichier de l'image.
                if (logo != null && logo.contains("tmdb.org/t/p/")) hash(logo.substringAfterLast('/')) else 0,
            )
        )
    }

    /** Calcule les groupes et appelle `update(id, grp)` pour chaque fiche rattachée à un autre groupe. */
    fun solve(update: (Long, Long) -> Unit) {
        // Each row starts as its own root. movie holds the TMDB reference of each root and is
        // filled in by union.
        parent = IntArray(rows.size) { it }
        movie = LongArray(rows.size) { rows[it].tmdb }
        val map = HashMap<Long, Int>()
        fun join(map: HashMap<Long, Int>, i: Int, k: Long) {
            // The first row with a key becomes its representative, and every later row with that
            // key is united with it.
            map.putIfAbsentCompat(k, i)?.let { union(it, i) }
        }

        // 1. Référence TMDB
        for (i in rows.indices) if (rows[i].tmdb != 0L) join(map, i, rows[i].tmdb)

        // 2. Affiche
        map.clear()
        for (i in rows.indices) if (rows[i].art != 0L) join(map, i, rows[i].art)

        // 3. Titre et année
        map.clear()
        for (i in rows.indices) if (rows[i].year != 0) join(map, i, dated(rows[i].title, rows[i].year))
        // Tolère un an d'écart, et le titre dont l'année finale a été retirée.
        for (i in rows.indices) {
            // This pass only reads map. A row of year y meets a row registered at y + 1. A row
            // with a year taken from its title meets only rows that had an explicit year and the
            // same shortened title.
            if (rows[i].year != 0) map[dated(rows[i].title, rows[i].year + 1)]?.let { union(it, i) }
            if (rows[i].shortYear != 0) map[dated(rows[i].short, rows[i].shortYear)]?.let { union(it, i) }
        }

        // 4. Titre seul : rattaché au groupe de ce titre s'il n'en désigne qu'un.
        val idx = HashMap<Long, Int>()
        for (i in rows.indices) {
            if (rows[i].year != 0 || rows[i].tmdb != 0L) {
                // idx maps a title hash to the root of its dated or TMDB rows. A second, different
                // root turns the entry into SEVERAL; SEVERAL is negative, so it can never be an
                // index.
                idx[rows[i].title] = idx[rows[i].title]?.let { if (it == SEVERAL) it else if (find(it) == find(i)) it else SEVERAL } ?: find(i)
            }
        }
        map.clear()
        for (i in rows.indices) {
            if (rows[i].year == 0 && rows[i].tmdb == 0L) {
                val g = idx[rows[i].title]
                // If a title is shared by several groups, its undated rows are only joined with
                // each other.
                if (g != null && g != SEVERAL) union(g, i) else join(map, i, rows[i].title)
            }
        }

        // 5. Chaque fiche rattachée prend le groupe de sa racine.
        for (i in rows.indices) {
            val row = rows[i]
            val root = find(i)
            if (root == i) continue
            // Roots have the smallest index of their group, so the first row added gives its grp.
            update(row.id, rows[root].grp)
        }
    }

    /**
     * Stores v only when k is absent and returns the earlier value, or null.
     */
    private fun HashMap<Long, Int>.putIfAbsentCompat(k: Long, v: Int): Int? {
        val old = this[k]
        if (old == null) this[k] = v
        return old
    }

    /**
     * Two passes: the first finds the root, the second points every node on the path straight at
     * it.
     */
    private fun find(i: Int): Int {
        var r = i
        while (parent[r] != r) r = parent[r]
        var c = i
        while (parent[c] != r) {
            val next = parent[c]
            parent[c] = r
            c = next
        }
        return r
    }

    private fun union(a: Int, b: Int) {
        val ra = find(a)
        val rb = find(b)
        if (ra == rb) return
        // Deux références TMDB différentes ne se regroupent jamais.
        if (movie[ra] != 0L && movie[rb] != 0L && movie[ra] != movie[rb]) return
        // The lower index becomes the root. The root keeps any known TMDB reference, so later
        // merges are checked against it.
        val (small, big) = if (ra < rb) ra to rb else rb to ra
        parent[big] = small
        if (movie[small] == 0L) movie[small] = movie[big]
    }

    /** Clé combinant le hash d'un titre et une année. */
    private fun dated(title: Long, year: Int): Long = title * 31 + year

    /** Une fiche à regrouper. */
    private class Row(
        val id: Long,
        val grp: Long,
        val title: Long,
        val year: Int,
        val short: Long,
        val shortYear: Int,
        val tmdb: Long,
        val art: Long,
    )
}
