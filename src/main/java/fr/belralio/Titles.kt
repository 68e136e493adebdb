package fr.belralio

object Titles {

    const val MULTI = "MULTI"
    const val VOSTFR = "VOSTFR"

    private val NAMES = linkedMapOf(
        "" to "Français", VOSTFR to "VOSTFR", MULTI to "Multilingue",
        "" to "Version originale",
        "" to "Anglais",
        "" to "Arabe", "AR-SUB" to "Sous-titré arabe",
        "" to "Espagnol", "" to "Italien", "" to "Allemand", "" to "Portugais",
        "" to "Turc", "" to "Néerlandais", "" to "Polonais", "" to "Roumain",
        "" to "Russe", "" to "Albanais", "" to "Grec", "" to "Suédois",
        "" to "Danois", "" to "Norvégien", "" to "Finnois",
        "" to "Hongrois", "" to "Tchèque", "" to "Bulgare",
        "" to "Ex-Yougoslavie", "" to "Hindi", "" to "Persan",
        "" to "Kurde", "" to "Hébreu", "" to "Coréen",
        "" to "Japonais", "" to "Chinois",
    )
    private val CODES = buildMap<String, String> {
        putAll(NAMES.keys.associateWith { it })
        putAliases("", "", "", "FRENCH", "TRUEFRENCH", "", "", "", "", "", "FRANCAIS", "", "FRANCE")
        putAliases(VOSTFR, "VOST", "", "SUBFRENCH", "FRSUB")
        putAliases(MULTI, "MULTILANG", "MULTIAUDIO", "MULTILANGUE")
        putAliases("", "", "ENGLISH", "ANGLAIS", "", "", "", "")
        putAliases("", "", "ARAB", "ARABIC", "ARABE", "", "", "", "", "", "", "", "", "MAGHREB")
        putAliases("AR-SUB", "ARSUB", "ARSUBS")
        putAliases("", "", "", "SPANISH", "ESPANOL", "", "LAT", "LATINO", "LATAM")
        putAliases("", "", "ITALIAN", "ITALIANO")
        putAliases("", "", "GERMAN", "DEUTSCH")
        putAliases("", "", "PORTUGUESE", "")
        putAliases("", "", "TURK", "TURKISH")
        putAliases("", "DUTCH"); putAliases("", "", "POLISH"); putAliases("", "ROMANIAN")
        putAliases("", "", "RUSSIAN")
        putAliases("", "", "ALBANIAN"); putAliases("", "GREEK"); putAliases("", "")
        putAliases("", "HINDI"); putAliases("", "PERSIAN", "FARSI")
        putAliases("", "KURD", "KURDISH"); putAliases("", "HEBREW")
        putAliases("", "KOREAN"); putAliases("", "", "JAPANESE")
    }

    class Parsed(val clean: String, val year: Int, val lang: String?, val quality: String?)

    private val REGION = Regex("")
    private val HIDDEN = Regex("")

    private val QUALITY = mapOf(
        "" to "",
        "" to "", "" to "", "" to "",
        "" to "", "" to "", "" to "",
        "" to "",
    )
    private val NOISE = setOf(
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "",
    )
    private val SURE = setOf(
        "", "", "", "", "", "", "", "", "",
        "", "", "",
        "", "", "", "", "", "", "",
        "", "", "",
    )
    private val CAPS = setOf("", "", "", "", "", "", "", "", "", "")
    private val SUBBED = setOf("SUB", "SUBS")

    private val COMPLETE = setOf(VOSTFR, "AR-SUB", MULTI)

    private val PIPES = Regex("")
    private val PREFIX = Regex("")
    private val BRACKET = Regex("")
    private val SUFFIX = Regex("")
    private val PARTS = Regex("")
    private val SPACES = Regex("")
    private val YEAR = Regex("")
    private val SEGMENTS = Regex("")

    private fun parts(name: String): List<String> =
        name.replace(REGION) { if (it.groupValues[1] in CODES && it.groupValues[2] !in CODES
            && it.groupValues[2] !in QUALITY && it.groupValues[2] !in NOISE
            && it.groupValues[2] !in SUBBED) it.groupValues[1] else it.value }
            .trim().split(PARTS).filter { it.isNotEmpty() }

    // Subtitled versions outrank multi-language ones, which outrank any other language
    private fun weight(lang: String?): Int = when (lang) {
        VOSTFR, "AR-SUB" -> 3
        MULTI -> 2
        null -> 0
        else -> 1
    }

    fun parse(raw: String, categoryLang: String? = null): Parsed {
        var year = 0
        var lang: String? = null
        var quality: String? = null
        fun found(found: String) {
            if (weight(found) > weight(lang)) lang = found
        }

        // Consumes the chunk only when every word in it is a known tag
        fun tags(chunk: String, allowYear: Boolean): Boolean {
            val bits = parts(chunk)
            if (bits.isEmpty()) return false
            for (bit in bits) {
                val u = bit.uppercase()
                val code = CODES[u]
                val known = (allowYear && bit.matches(YEAR)) ||
                        (code != null && (bit == u || u.length > 3)) ||
                        u in QUALITY || u in NOISE ||
                        (u in SUBBED && bits.size > 1)
                if (!known) return false
            }
            val subbed = bits.any { it.uppercase() in SUBBED }
            for (bit in bits) {
                val u = bit.uppercase()
                var code = CODES[u]
                if (code != null) {
                    if (subbed && code == "") code = VOSTFR
                    else if (subbed && code == "") code = "AR-SUB"
                    found(code)
                }
                QUALITY[u]?.let { quality = it }
                if (allowYear && bit.matches(YEAR)) year = bit.toInt()
            }
            return true
        }

        var t = raw.replace(HIDDEN, "").replace('\u00a0', ' ').trim()
        // Release-style names separate words with dots instead of spaces
        val dotted = ' ' !in t && t.count { it == '.' } >= 2 && t.split(*charArrayOf()).any { it.length > 1 }
        if (dotted) t = t.replace('.', ' ')

        if (t.contains(PIPES)) {
            val parts = t.split(PIPES).map { it.trim() }.filter { it.isNotEmpty() }
            val fresh = parts.filterIndexed { i, p -> !tags(p, i > 0) }
            if (fresh.isEmpty()) {
                val title = parts.asReversed().firstOrNull { !it.matches(YEAR) && it != parts[0] }
                    ?: parts.lastOrNull()
                t = title ?: t
                if (t == year.toString()) year = 0
            } else t = fresh.joinToString(" ")
        }

        // Strip leading tags
        while (true) {
            val m = PREFIX.find(t) ?: break
            if (lang != null) {
                val code = CODES[m.groupValues[1]]
                if (code != null && code !in COMPLETE) break
            }
            if (!tags(m.groupValues[1], false)) break
            t = m.groupValues[2]
        }

        t = BRACKET.replace(t) { m -> if (tags(m.groupValues[1], true)) " " else m.value }
            .replace(SPACES, " ").trim()
        // Strip trailing tags, either bracketed or as single words
        while (true) {
            val m = SUFFIX.find(t)
            if (m != null && tags(m.groupValues[2], true)) { t = m.groupValues[1]; continue }
            val i = t.lastIndexOf(' ')
            if (i <= 0) break
            val chunk = t.substring(i + 1)
            val u = chunk.uppercase().replace("-", "")
            val sure = u in SURE || (chunk == chunk.uppercase() && u in CAPS)
            if (!sure || !tags(u, false)) break
            t = t.substring(0, i).trimEnd()
        }
        if (dotted && year == 0) trailingYear(t)?.let { (title, y) -> t = title; year = y }
        t = t.trim(*charArrayOf())
        if (t.none { it.isLetterOrDigit() }) t = raw.trim()
        return Parsed(t, year, lang ?: categoryLang, quality)
    }

    fun trailingYear(s: String): Pair<String, Int>? {
        val i = s.lastIndexOf(' ')
        return if (i > 0 && s.length - i == 5 && YEAR.matches(s.substring(i + 1)))
            s.substring(0, i).trimEnd() to s.substring(i + 1).toInt() else null
    }

    fun ofCategory(name: String): String? {
        for (segment in name.split(SEGMENTS)) {
            val words = parts(segment)
            // Only segments made entirely of known tags can name the language
            if (words.any { word ->
                    val u = word.uppercase()
                    !((u in CODES && (word == u || u.length > 3)) || u in QUALITY || u in NOISE)
                }) continue
            for (u in words) CODES[u.uppercase()]?.let { return it }
        }
        for (u in name.split(PARTS)) {
            val upper = u.uppercase()
            CODES[upper]?.takeIf { upper.length > 4 || u == "" || u == "" }?.let { return it }
        }
        return null
    }

    fun name(lang: String?): String = NAMES[lang] ?: "Standard"

    fun labels(versions: List<Item>): List<String> {
        val seen = HashMap<String, Int>()
        return versions.map { version ->
            val base = "${name(version.lang)}${version.quality ?: ""}"
            val number = seen.merge(base, 1, Int::plus)!!
            if (number > 1) "$base ($number)" else base
        }
    }

    fun rank(lang: String?, quality: String?, wanted: String): Int {
        val q = when (lang) {
            null -> 2
            wanted -> 0
            MULTI -> 1
            else -> if (wanted == "" && lang == VOSTFR) 3
            else if (lang != "" && lang != "") 5 else 4
        }
        val p = when (quality) {
            null -> 0
            "" -> 1
            "" -> 2
            else -> 3
        }
        return q * 4 + p
    }

    fun iso(lang: String?): String? = when (lang) {
        null, VOSTFR, "VO", "EXYU", MULTI, "AR-SUB" -> null
        else -> ISO[lang] ?: lang.lowercase()
    }

    fun subtitles(lang: String?): String? = when (lang) {
        VOSTFR -> ""
        "AR-SUB" -> ""
        else -> null
    }

    private val ISO = mapOf(
        "" to "", "" to "", "" to "", "" to "",
        "" to "", "" to "", "" to "",
        "" to "", "" to "", "" to "", "" to "",
    )

    private fun MutableMap<String, String>.putAliases(lang: String, vararg codes: String) {
        for (code in codes) this[code] = lang
    }
}
