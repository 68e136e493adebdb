/*
 * Stores a media catalogue of categories, items and episodes, plus favorites and playback
 * progress, in SQLite, and links items that are versions of the same work through a shared grp
 * value. All writes go through edit, which opens one transaction and hands out an Editor; the
 * Editor inserts rows with precompiled statements and then runs group to rewrite grp before the
 * commit. Reads go through rows and items, and merge then keeps one row per group, choosing by the
 * rank for the language that wanted returns. Favorites and progress match a rid or any other rid
 * in its group, so they still apply when a different version is shown.
 */
package fr.belralio

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * wanted is called again on every rank and prefer call, so a change of language takes effect on
 * the next query without reopening the database.
 */
class Db(ctx: Context, private val wanted: () -> String) :
    SQLiteOpenHelper(ctx, "catalogue.db", null, VERSION) {

    init {
        // Write-ahead logging lets queries on readableDatabase keep reading while an edit
        // transaction is writing.
        setWriteAheadLoggingEnabled(true)
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE cat(kind INTEGER, id TEXT, name TEXT, ord INTEGER, PRIMARY KEY(kind,id))")
        // The implicit rowid of item is the id that the groupers and group() work with; the
        // (kind,rid) key combined with INSERT OR IGNORE means that for duplicate rows, the first
        // one inserted is kept.
        db.execSQL("CREATE TABLE item(kind INTEGER, rid TEXT, name TEXT, norm TEXT, cat TEXT, logo TEXT, ext TEXT, url TEXT, rating TEXT, year TEXT, ord INTEGER, added INTEGER, grp INTEGER NOT NULL DEFAULT 0, lang TEXT, qual TEXT, PRIMARY KEY(kind,rid))")
        db.execSQL("CREATE INDEX item_grp ON item(kind,grp)")
        db.execSQL("CREATE INDEX item_cat ON item(kind,cat,ord)")
        // Shared with onUpgrade, so new and upgraded databases end up with the same indexes.
        indexes(db)
        db.execSQL("CREATE TABLE ep(id TEXT PRIMARY KEY, series TEXT, season INTEGER, num INTEGER, title TEXT, ext TEXT, url TEXT, image TEXT)")
        db.execSQL("CREATE INDEX ep_series ON ep(series,season,num)")
        db.execSQL("CREATE TABLE fav(kind INTEGER, rid TEXT, ts INTEGER, PRIMARY KEY(kind,rid))")
        db.execSQL("CREATE TABLE prog(kind INTEGER, rid TEXT, series TEXT, title TEXT, sub TEXT, logo TEXT, pos INTEGER, dur INTEGER, ts INTEGER, PRIMARY KEY(kind,rid))")
    }

    override fun onUpgrade(db: SQLiteDatabase, old: Int, new: Int) {
        if (old < 2) {
            db.execSQL("ALTER TABLE item ADD COLUMN grp INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE item ADD COLUMN lang TEXT")
            db.execSQL("ALTER TABLE item ADD COLUMN qual TEXT")
            // Gives every existing row a distinct group, as add does with ++grp, so each row
            // starts out as its own group.
            db.execSQL("UPDATE item SET grp=rowid")
            db.execSQL("CREATE INDEX item_grp ON item(kind,grp)")
        }
        // Runs on every upgrade, not only from version 1, and is followed by indexes.
        db.execSQL("DROP INDEX IF EXISTS item_added")
        indexes(db)
    }

    private fun indexes(db: SQLiteDatabase) {
        db.execSQL("CREATE INDEX item_recent ON item(kind,added,ord)")
        db.execSQL("CREATE INDEX item_new ON item(kind,cat,added DESC,ord)")
        db.execSQL("CREATE INDEX item_ord ON item(kind,ord)")
    }

    // Transaction unique ; les regroupements sont résolus avant la validation.
    fun <T> edit(block: Editor.() -> T): T = writableDatabase.run {
        // If block or group throws, setTransactionSuccessful is skipped and endTransaction rolls
        // back every insert and delete made in the edit.
        beginTransactionNonExclusive()
        try {
            val editor = Editor(this)
            val out = editor.block().also { editor.group() }
            setTransactionSuccessful()
            out
        } finally {
            endTransaction()
        }
    }

    /**
     * Compiles each statement once per edit and reuses it for every row; ord and grp are counters
     * that live only for this Editor.
     */
    class Editor(private val db: SQLiteDatabase) {
        private val cat = db.compileStatement(
            "INSERT OR IGNORE INTO cat VALUES(?,?,?,?)"
        )
        private val item = db.compileStatement(
            "INSERT OR IGNORE INTO item(kind,rid,name,norm,cat,logo,ext,url,rating,year,ord,added,grp,lang,qual)" +
                    " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        )
        private val ep = db.compileStatement("INSERT OR IGNORE INTO ep VALUES(?,?,?,?,?,?,?,?)")
        private var ord = 0
        /**
         * Starts at the highest grp already stored, so new groups never reuse ids held by rows of
         * other kinds. For example, with a max of 120, the first new item gets 121.
         */
        private var grp = db.compileStatement("SELECT IFNULL(MAX(grp),0) FROM item").simpleQueryForLong()
        /**
         * Maps "kind/categoryId" to the value that Titles.ofCategory returns for the category
         * name; add(Item) reads it, so a category must be added before its items.
         */
        private val langs = HashMap<String, String?>()
        private val groupers = HashMap<Int, Grouper>()

        fun clear(kind: Int) {
            db.delete("cat", "kind=?", arrayOf("$kind"))
            db.delete("item", "kind=?", arrayOf("$kind"))
            // For kind 2, every episode is removed, not only the episodes of kind 2 items; fav and
            // prog rows are never touched here.
            if (kind == Kind.SERIES) db.delete("ep", null, null)
        }

        fun clearUserData() {
            db.delete("fav", null, null)
            db.delete("prog", null, null)
        }

        fun add(kind: Int, c: Category) {
            cat.bindLong(1, kind.toLong())
            cat.bindString(2, c.id)
            cat.bindString(3, c.name)
            // Post-increment, so the first category gets ord 0 and categories keep their insertion
            // order.
            cat.bindLong(4, ord++.toLong())
            cat.executeInsert()
            if (kind != Kind.LIVE) langs["$kind/${c.id}"] = Titles.ofCategory(c.name)
        }

        fun add(i: Item) {
            // Kind 0 items skip parsing, so they keep their raw name, get no lang or qual, and
            // never reach a grouper.
            val parsed = if (i.kind != Kind.LIVE) Titles.parse(i.name, langs["${i.kind}/${i.cat}"]) else null
            // A non-zero parsed year wins, then i.year if it is numeric, else 0. For example, if
            // the parsed year is 0 and i.year is "abc", the result is 0 and column 10 stays NULL.
            val year = parsed?.year?.takeIf { it != 0 } ?: i.year?.toIntOrNull() ?: 0
            // Optional columns are bound only when present, so without this a previous row's logo,
            // url or lang would leak into this row.
            item.clearBindings()
            item.bindLong(1, i.kind.toLong())
            item.bindString(2, i.rid)
            item.bindString(3, parsed?.clean ?: i.name)
            // norm comes from the raw name, not the cleaned one, so search also matches text that
            // parsing removed.
            item.bindString(4, i.name.normalize())
            item.bindString(5, i.cat)
            i.logo?.let { item.bindString(6, it) }
            i.ext?.let { item.bindString(7, it) }
            i.url?.let { item.bindString(8, it) }
            i.rating?.let { item.bindString(9, it) }
            if (year != 0) item.bindString(10, "$year")
            item.bindLong(11, i.ord.toLong())
            item.bindLong(12, i.added)
            // Every row gets a fresh group, even when the insert is ignored; group() merges groups
            // afterwards.
            item.bindLong(13, ++grp)
            parsed?.lang?.let { item.bindString(14, it) }
            parsed?.quality?.let { item.bindString(15, it) }
            // executeInsert returns -1 when the row was ignored as a duplicate, and such rows are
            // not passed to a grouper.
            val id = item.executeInsert()
            if (parsed != null && id >= 0) groupers.getOrPut(i.kind) { Grouper() }
                .add(id, grp, parsed.clean, year, i.tmdb, i.logo)
        }

        // Applique les regroupements calculés par chaque Grouper.
        internal fun group() {
            // Run once, from edit, after all inserts. The logo update runs after solve, so
            // COUNT(DISTINCT grp) sees the final groups.
            val set = db.compileStatement("UPDATE item SET grp=? WHERE rowid=?")
            for ((kind, g) in groupers) {
                g.solve { rowid, gid -> set.bindLong(1, gid); set.bindLong(2, rowid); set.executeUpdateDelete() }
                // Un logo partagé par au moins trois groupes est marqué d'un suffixe.
                db.execSQL(
                    "UPDATE item SET logo=logo||? WHERE kind=? AND logo IN" +
                            " (SELECT logo FROM item WHERE kind=? AND logo IS NOT NULL GROUP BY logo HAVING COUNT(DISTINCT grp)>=3)",
                    arrayOf(SHARED_LOGO, kind, kind)
                )
            }
        }

        fun add(series: String, e: Episode) {
            // Cleared for the same reason as in add(Item): it keeps the ext, url and image of the
            // previous episode from staying bound.
            ep.clearBindings()
            ep.bindString(1, e.id)
            ep.bindString(2, series)
            ep.bindLong(3, e.season.toLong())
            ep.bindLong(4, e.number.toLong())
            ep.bindString(5, e.title)
            e.ext?.let { ep.bindString(6, it) }
            e.url?.let { ep.bindString(7, it) }
            e.image?.let { ep.bindString(8, it) }
            ep.executeInsert()
        }
    }

    fun count(kind: Int) = rows("SELECT COUNT(*) FROM item WHERE kind=?", kind) { getInt(0) }.first()

    /**
     * Lists only categories that have at least one item of the kind. SQLite treats the default
     * LIMIT -1 as no limit.
     */
    fun categories(kind: Int, limit: Int = -1) = rows(
        "SELECT id,name FROM cat c WHERE kind=? AND EXISTS(SELECT 1 FROM item i WHERE i.kind=c.kind AND i.cat=c.id) ORDER BY ord LIMIT $limit",
        kind
    ) { Category(getString(0), getString(1)) }

    fun byCategory(kind: Int, cat: String) = merge(items("WHERE i.kind=? AND i.cat=? ORDER BY i.ord", kind, cat))

    // Parcourt le catalogue par pages, dans l'ordre (ord, rowid).
    fun all(kind: Int, limit: Int = Int.MAX_VALUE, each: () -> Unit = {}): List<Item> {
        val out = ArrayList<Item>()
        var after = Long.MIN_VALUE // ord du dernier élément lu
        var rowid = 0L // rowid du dernier élément lu, pour départager les ord égaux
        do {
            each() // appelé avant chaque page
            val page = rows(
                "$SELECT INDEXED BY item_ord WHERE i.kind=? AND i.ord>=? AND (i.ord>? OR i.rowid>?) ORDER BY i.ord,i.rowid LIMIT ${minOf(PAGE, limit - out.size)}",
                kind, after, after, rowid
            ) { after = getLong(9); rowid = getLong(14); item(this) }
            out += page
        } while (page.size == PAGE && out.size < limit)
        return merge(out)
    }

    /**
     * Reads limit*COPIES rows, for example 2400 for 300, because merge collapses versions; merge
     * then keeps at most limit groups.
     */
    fun latest(kind: Int, limit: Int = 300) =
        prefer(merge(items("INDEXED BY item_recent WHERE i.kind=? ORDER BY i.added DESC, i.ord DESC LIMIT ${limit * COPIES}", kind), limit))

    fun newestIn(kind: Int, cat: String, limit: Int = 20) =
        merge(items("INDEXED BY item_new WHERE i.kind=? AND i.cat=? ORDER BY i.added DESC, i.ord LIMIT ${limit * COPIES}", kind, cat), limit)

    /**
     * kind -1 means all kinds, newest favorite first; otherwise items come in catalogue order.
     * Both paths match only the exact rid stored in fav.
     */
    fun favorites(kind: Int = Kind.ALL) = prefer(merge(if (kind == Kind.ALL)
        items("JOIN fav f ON f.kind=i.kind AND f.rid=i.rid ORDER BY f.ts DESC")
    else
        items("WHERE i.kind=? AND i.rid IN (SELECT rid FROM fav WHERE kind=?) ORDER BY i.ord", kind, kind)))

    // Remplace chaque élément par la version de son groupe la mieux classée pour la langue voulue,
    // en gardant son état de favori.
    private fun prefer(list: List<Item>): List<Item> {
        val better = HashMap<Long, Item>()
        // Only items outside kind 0 whose language differs from the wanted one are looked up, in
        // chunks of 500 groups so each IN list stays bounded.
        for (g in list.filter { it.kind != Kind.LIVE && it.lang != wanted() }.chunked(500))
            items("WHERE i.kind IN (1,2) AND i.grp IN (${g.joinToString(",") { "${it.grp}" }}) ORDER BY i.ord")
                .forEach { if (it.grp !in better || rank(it) < rank(better.getValue(it.grp))) better[it.grp] = it }
        // The replacement keeps the fav flag of the item it replaces, which merge may have set.
        return list.map { i -> better[i.grp]?.let { it.copy(fav = i.fav) } ?: i }
    }

    private fun rank(i: Item) = Titles.rank(i.lang, i.quality, wanted())

    // Toutes les versions du même groupe, la mieux classée d'abord.
    fun versions(kind: Int, rid: String) =
        items("WHERE i.kind=? AND i.grp=(SELECT grp FROM item WHERE kind=? AND rid=?) ORDER BY i.ord", kind, kind, rid)
            .sortedBy(::rank)

    // Langues des films et séries, les plus fréquentes d'abord.
    fun languages(): List<String> = rows(
        "SELECT lang FROM item WHERE kind IN (1,2) AND lang IS NOT NULL GROUP BY lang ORDER BY COUNT(*) DESC"
    ) { getString(0) }

    fun item(kind: Int, rid: String) =
        items("WHERE i.kind=? AND i.rid=?", kind, rid).firstOrNull()

    fun episodes(series: String) = rows(
        "SELECT id,season,num,title,ext,url,image FROM ep WHERE series=? ORDER BY season,num",
        series
    ) {
        Episode(
            getString(0), getInt(1), getInt(2), getString(3),
            getString(4), getString(5), getString(6)
        )
    }

    fun isFavorite(kind: Int, rid: String) =
        rows("SELECT 1 FROM fav WHERE kind=? AND ($SAME) LIMIT 1", kind, rid, kind, kind, rid) { 1 }.isNotEmpty()

    /**
     * Deleting by SAME removes the favorite for any version of the group and returns false; only
     * when nothing was deleted is the exact rid inserted, and true returned.
     */
    fun toggleFavorite(kind: Int, rid: String): Boolean {
        val db = writableDatabase
        if (db.delete("fav", "kind=? AND ($SAME)", arrayOf("$kind", rid, "$kind", "$kind", rid)) > 0) return false
        db.execSQL("INSERT INTO fav VALUES(?,?,?)", arrayOf(kind, rid, System.currentTimeMillis()))
        return true
    }

    /**
     * The (kind,rid) key together with OR REPLACE keeps a single row per item, stamped with the
     * current time.
     */
    fun saveProgress(p: Progress) = writableDatabase.execSQL(
        "INSERT OR REPLACE INTO prog VALUES(?,?,?,?,?,?,?,?,?)",
        arrayOf(p.kind, p.rid, p.series, p.title, p.sub, p.logo, p.pos, p.dur, System.currentTimeMillis())
    )

    fun progress(kind: Int, rid: String) =
        rows("SELECT * FROM prog WHERE kind=? AND ($SAME) ORDER BY ts DESC LIMIT 1", kind, rid, kind, kind, rid) { progress(this) }.firstOrNull()

    // Progrès enregistrés pour la série ou pour une autre version de celle-ci.
    fun seriesProgress(series: String) =
        rows(
            "SELECT * FROM prog WHERE ${same("series")} ORDER BY ts DESC",
            series, 2, 2, series
        ) { progress(this) }

    // Un seul progrès par œuvre : par groupe, sinon par série, sinon par rid.
    fun resume(limit: Int = 20): List<Progress> {
        // Column 9 is the grp of the owning item: for episodes, the series under kind 2; otherwise
        // the row's own kind and rid.
        val raw = rows(
            "SELECT p.*, (SELECT i.grp FROM item i WHERE i.kind=CASE WHEN p.series IS NULL THEN p.kind ELSE 2 END AND i.rid=IFNULL(p.series,p.rid)) FROM prog p ORDER BY ts DESC LIMIT 200"
        ) { progress(this) to if (isNull(9)) null else getLong(9) }
        // distinctBy keeps the first row, which is the most recent one, for each group, or else
        // for each series, or else for each rid. Filtering happens after the dedup, so an older
        // resumable row of the same work is not shown instead.
        return raw.distinctBy { (p, g) -> g ?: p.series ?: p.rid }.map { it.first }
            .filter { it.resumable || it.done && it.kind == Kind.EPISODE }.take(limit)
    }

    /**
     * Reads columns 0 to 7 of prog; ts in column 8 is not mapped.
     */
    private fun progress(c: android.database.Cursor) = Progress(
        c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
        c.getString(4), c.getString(5), c.getLong(6), c.getLong(7)
    )

    /**
     * Indices follow SELECT; rowid, in column 14, is read only by all().
     */
    private fun item(c: Cursor) = Item(
        c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
        c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getInt(9), c.getLong(10),
        grp = c.getLong(11), lang = c.getString(12), quality = c.getString(13)
    )

    /**
     * Every argument is bound as its toString() text, and use closes the cursor even if transform
     * throws.
     */
    private fun <T> rows(sql: String, vararg a: Any, transform: android.database.Cursor.() -> T): List<T> =
        readableDatabase.rawQuery(sql, Array(a.size) { a[it].toString() }).use { c ->
            val out = ArrayList<T>(c.count)
            while (c.moveToNext()) out += c.transform()
            out
        }

    // Chaque mot doit apparaître dans le nom normalisé ; \, % et _ sont échappés pour LIKE.
    fun search(kind: Int, query: String, limit: Int = 300): List<Item> {
        // A query that normalizes to nothing returns an empty list without touching the database.
        // For example, the term 50% becomes the pattern %50\%% inside the LIKE.
        val terms = query.normalize().split(' ').filter(String::isNotBlank)
        if (terms.isEmpty()) return emptyList()
        return prefer(merge(
            items(
                "WHERE i.kind=? AND ${terms.joinToString(" AND ") { "i.norm LIKE ? ESCAPE '\\'" }} ORDER BY i.name LIMIT ${limit * COPIES}",
                kind, *terms.map { "%${it.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")}%" }.toTypedArray()
            ), limit
        ))
    }

    private fun items(tail: String, vararg a: Any) = rows("$SELECT $tail", *a) { item(this) }

    // Un seul élément par groupe, la version la mieux classée, pour au plus limit groupes ;
    // un groupe dont une version est en favori est marqué favori.
    private fun merge(list: List<Item>, limit: Int = Int.MAX_VALUE): List<Item> {
        if (list.isEmpty()) return list
        val best = LinkedHashMap<Long, Item>()
        for (i in list) {
            val held = best[i.grp]
            if (held?.let { rank(i) < rank(it) } ?: (best.size < limit)) best[i.grp] = i
        }
        // Looks up the group of every favorite, so a favorite on any version marks the version
        // that was kept; favorites with no matching item give null.
        val mine = rows("SELECT (SELECT i.grp FROM item i WHERE i.kind=f.kind AND i.rid=f.rid) FROM fav f") {
            if (isNull(0)) null else getLong(0)
        }.toHashSet()
        return best.values.map { i -> if (i.grp in mine) i.copy(fav = true) else i }
    }

    companion object {
        /**
         * A larger value trades reading more rows for fewer groups missing after merge.
         */
        private const val COPIES = 8 // lignes lues par élément voulu, avant la fusion des versions
        private const val PAGE = 4_000 // lignes par page dans all()
        private const val SELECT = "SELECT i.kind,i.rid,i.name,i.cat,i.logo,i.ext,i.url,i.rating,i.year,i.ord,i.added,i.grp,i.lang,i.qual,i.rowid FROM item i"
        const val VERSION = 3

        // Le rid lui-même ou toute autre version de son groupe.
        private val SAME = same("rid")

        /**
         * The bind order is value, kind, kind, rid; the last two locate the group whose rids are
         * also accepted.
         */
        private fun same(column: String) =
            "$column=? OR $column IN (SELECT v.rid FROM item v WHERE v.kind=? AND v.grp=(SELECT grp FROM item WHERE kind=? AND rid=?))"
    }
}
