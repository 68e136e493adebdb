/*
 * Talks to an Xtream Codes player API for one account: every request goes through url(), which
 * adds the credentials, then through get(), which runs a blocking OkHttp call and turns HTTP
 * failures into UserError. Small replies (login, movie and series details, guide) are parsed whole
 * with org.json, while long lists (categories, items) are streamed object by object through
 * objects(). The kind number picks the API action and the stream path, and any value other than 0
 * or 1 is treated as a series. The only state held is the account and the HTTP client.
 */
package fr.belralio

import android.net.Uri
import android.util.Base64
import android.util.JsonReader
import android.util.JsonToken
import java.io.Reader
import java.util.Locale
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/** Client de l'API Xtream Codes. Types de contenu : 0 = direct, 1 = film, 2 = série. */
class Xtream(private val acc: Account, private val http: OkHttpClient) {

    data class Login(val expires: Long, val maxConnections: String)

    /**
     * The credentials always go in as query parameters, and the action is left out when null,
     * which is the login request. It throws UserError when the server string plus path cannot be
     * parsed, for example when it has no http scheme.
     */
    private fun url(action: String?, vararg extra: Pair<String, String>): HttpUrl {
        val b = (acc.server + "/player_api.php").toHttpUrlOrNull()?.newBuilder()
            ?: throw UserError("L'adresse du serveur n'est pas valide.")
        b.addQueryParameter("username", acc.user)
            .addQueryParameter("password", acc.pass)
        if (action != null) b.addQueryParameter("action", action)
        extra.forEach { b.addQueryParameter(it.first, it.second) }
        return b.build()
    }

    /**
     * 401 and 403 are checked before the general success test so that refused credentials get
     * their own message. The response is closed when use ends, so read must consume the stream
     * inside the lambda.
     */
    private fun <T> get(url: HttpUrl, read: (Reader) -> T): T =
        http.newCall(Request.Builder().url(url).build()).execute().use { r ->
            if (r.code == 401 || r.code == 403)
                throw UserError("Le serveur refuse l'accès. Vérifie les codes.")
            if (!r.isSuccessful) throw UserError("Le serveur a répondu avec une erreur (${r.code}).")
            read(r.body!!.charStream())
        }

    /**
     * A body that is not a JSON object gives null instead of throwing. HTTP errors still throw
     * from get().
     */
    private fun json(url: HttpUrl): JSONObject? = get(url) { runCatching { JSONObject(it.readText()) }.getOrNull() }

    companion object {
        /**
         * Matches the first 19xx or 20xx run anywhere in the text, so "2014-05-02" gives "2014".
         */
        private val YEAR = Regex("(19|20)\\d{2}")

        /** Lecteur de flux : lit les objets du tableau un par un, sans jamais
         *  tenir la liste entière en mémoire. Ne lit que les valeurs scalaires
         *  (chaînes et nombres) ; les autres valeurs sont ignorées. */
        fun objects(reader: Reader, each: (Map<String, String>) -> Unit) {
            val js = JsonReader(reader)
            // Lenient mode lets the reader accept loosely formed JSON without failing.
            js.isLenient = true
            // A top-level object or any other non-array reply ends the read at once, and each is
            // never called.
            if (js.peek() != JsonToken.BEGIN_ARRAY) return
            js.beginArray()
            // The one map is reused and cleared for every object, so each must copy what it keeps
            // rather than hold on to the map.
            val m = HashMap<String, String>()
            while (js.hasNext()) {
                // Array elements that are not objects are skipped whole.
                if (js.peek() != JsonToken.BEGIN_OBJECT) { js.skipValue(); continue }
                m.clear()
                js.beginObject()
                while (js.hasNext()) {
                    val k = js.nextName()
                    when (js.peek()) {
                        // Numbers are read as text, so 12 becomes "12". Booleans, nulls and nested
                        // arrays or objects are dropped.
                        JsonToken.STRING, JsonToken.NUMBER -> m[k] = js.nextString()
                        else -> js.skipValue()
                    }
                }
                js.endObject()
                each(m)
            }
            js.endArray()
        }

        /**
         * If decoding fails or gives only blank text, the input is returned unchanged.
         */
        private fun base64(s: String): String =
            runCatching { Base64.decode(s, Base64.DEFAULT).toString(Charsets.UTF_8).trim() }
                .getOrNull()?.takeIf { it.isNotEmpty() } ?: s

        /**
         * Accepts a comma decimal and drops zero, negative or unparsable values. "7.75" becomes
         * 7.75, which prints as "7,8" in the French locale.
         */
        private fun rating(s: String): String? =
            s.replace(',', '.').toDoubleOrNull()?.takeIf { it > 0 }
                ?.let { String.format(Locale.FRANCE, "%.1f", it) }

        private fun year(s: String?): String? = s?.let { YEAR.find(it)?.value }

        /**
         * JSON null and blank or whitespace-only values give null, and anything else is returned
         * trimmed. Numbers come back as their text.
         */
        private fun JSONObject.text(key: String): String? =
            if (isNull(key)) null else optString(key).trim().ifEmpty { null }
    }

    /** Vérifie le compte et renvoie (expiration en ms, connexions max). */
    fun login(): Login {
        // With no action, the API answers with account information under user_info.
        val info = json(url(null))?.optJSONObject("user_info")
            ?: throw UserError("Ce serveur ne répond pas comme un serveur Xtream. Vérifie l'adresse et le port.")
        // The default "1" means that only an explicit "0" rejects the login.
        if (info.optString("auth", "1") == "0")
            throw UserError("Nom d'utilisateur ou mot de passe incorrect.")
        when (info.optString("status").lowercase()) {
            "banned", "disabled" -> throw UserError("Ce compte est désactivé par le fournisseur.")
            "expired" -> throw UserError("L'abonnement de ce compte est expiré.")
        }
        // exp_date is in seconds and is turned into milliseconds, so 1700000000 becomes
        // 1700000000000. A missing or non-numeric value gives 0.
        val exp = (info.text("exp_date")?.toLongOrNull() ?: 0L) * 1000
        return Login(exp, info.text("max_connections") ?: "")
    }

    fun categories(kind: Int): List<Category> {
        val action = when (kind) {
            Kind.LIVE -> "get_live_categories"
            Kind.VOD -> "get_vod_categories"
            else -> "get_series_categories"
        }
        val out = ArrayList<Category>()
        get(url(action)) { reader ->
            objects(reader) { m ->
                val id = m["category_id"] ?: return@objects
                out.add(Category(id, m["category_name"]?.trim()?.ifEmpty { null } ?: M3u.NO_GROUP))
            }
        }
        return out
    }

    /** Parcourt le flux JSON, transmet les entrées une par une et renvoie leur nombre. */
    fun items(kind: Int, emit: (Item) -> Unit): Int {
        val action = when (kind) {
            Kind.LIVE -> "get_live_streams"
            Kind.VOD -> "get_vod_streams"
            else -> "get_series"
        }
        var count = 0
        get(url(action)) { reader ->
            objects(reader) { m ->
                val id = m[if (kind == Kind.SERIES) "series_id" else "stream_id"] ?: return@objects
                // order is the entry's position among the emitted entries, starting at 0, so the
                // returned count equals the number emitted. Only logos starting with "http" are
                // kept.
                emit(Item(
                    kind = kind,
                    rid = id,
                    name = m["name"]?.trim()?.ifEmpty { null } ?: "Sans titre",
                    cat = m["category_id"] ?: "",
                    logo = (if (kind == Kind.SERIES) m["cover"] else m["stream_icon"])?.takeIf { it.startsWith("http") },
                    ext = m["container_extension"],
                    rating = m["rating"]?.let { rating(it) },
                    year = year(m["year"] ?: m["releaseDate"] ?: m["release_date"]),
                    ord = count++,
                    added = (m["added"] ?: m["last_modified"])?.toLongOrNull() ?: 0L,
                    tmdb = (m["tmdb"] ?: m["tmdb_id"])?.toLongOrNull() ?: 0L,
                ))
            }
        }
        return count
    }

    /** Fiche film. */
    fun movie(id: String): Details {
        // Unlike series(), an unreadable reply gives empty details rather than an error.
        val info = json(url("get_vod_info", "vod_id" to id)) ?: return Details()
        val base = details(info.optJSONObject("info"))
        // The file extension comes from movie_data, not from the info block.
        val ext = info.optJSONObject("movie_data")?.text("container_extension")
        return base.copy(ext = ext)
    }

    /** Saisons et épisodes d'une série, avec la fiche de la série. */
    @Throws(UserError::class)
    fun series(id: String): Details {
        val json = json(url("get_series_info", "series_id" to id))
            ?: throw UserError("Les épisodes de cette série sont introuvables.")
        val eps = ArrayList<Episode>()
        // "episodes" est soit un objet {"1": [...]} soit un tableau.
        val arrays: List<JSONArray> = when (val e = json.opt("episodes")) {
            is JSONObject -> e.keys().asSequence().mapNotNull { e.optJSONArray(it) }.toList()
            is JSONArray -> (0 until e.length()).mapNotNull { e.optJSONArray(it) }
            else -> emptyList()
        }
        // Entries without an id are skipped. A missing episode number falls back to the position
        // in its array plus one, and a missing season falls back to 1.
        arrays.forEach { arr ->
            for (i in 0 until arr.length()) {
                val e = arr.optJSONObject(i) ?: continue
                val epId = e.text("id") ?: continue
                val info = e.optJSONObject("info")
                val number = e.text("episode_num")?.toIntOrNull() ?: i + 1
                eps.add(Episode(
                    id = epId,
                    season = e.text("season")?.toIntOrNull() ?: 1,
                    number = number,
                    title = e.text("title") ?: "Épisode $number",
                    ext = e.text("container_extension"),
                    image = info?.text("movie_image")?.takeIf { it.startsWith("http") },
                    plot = info?.text("plot"),
                ))
            }
        }
        // The sort is by season, then by number. Because sortedWith is stable, duplicate pairs
        // keep their reading order.
        return details(json.optJSONObject("info"))
            .copy(episodes = eps.sortedWith(compareBy({ it.season }, { it.number })))
    }

    private fun details(o: JSONObject?): Details {
        if (o == null) return Details()
        // Le fond peut être un tableau ou une simple chaîne : on gère les deux.
        val bgField = o.opt("backdrop_path")
        // For an array, only the first element is used. An empty array gives "", which then fails
        // the http test.
        val bgPath = when (bgField) {
            is JSONArray -> bgField.optString(0)
            is String -> bgField
            else -> null
        }
        return Details(
            plot = o.text("plot") ?: o.text("description"),
            cast = o.text("cast") ?: o.text("actors"),
            director = o.text("director"),
            genre = o.text("genre"),
            year = year(o.text("releasedate") ?: o.text("releaseDate") ?: o.text("release_date")),
            rating = o.text("rating")?.let(::rating),
            duration = o.text("duration")?.takeIf { d -> d.any { it in '1'..'9' } },
            image = (o.text("movie_image") ?: o.text("cover"))?.takeIf { it.startsWith("http") },
            backdrop = bgPath?.takeIf { it.startsWith("http") },
        )
    }

    /** Programme de la chaîne, déjà décodé (les titres arrivent en base64). */
    fun guide(id: String): List<Programme> {
        // The request asks for at most three listings.
        val listings = json(url("get_short_epg", "stream_id" to id, "limit" to "3"))
            ?.optJSONArray("epg_listings") ?: return emptyList()
        return (0 until listings.length()).mapNotNull { i ->
            val o = listings.optJSONObject(i) ?: return@mapNotNull null
            // Listings without a title are dropped. The timestamps are in seconds and become
            // milliseconds, with 0 when missing.
            Programme(
                title = base64(o.text("title") ?: return@mapNotNull null),
                start = (o.text("start_timestamp")?.toLongOrNull() ?: 0L) * 1000,
                end = (o.text("stop_timestamp")?.toLongOrNull() ?: 0L) * 1000,
            )
        }
    }

    /**
     * The URL is built by plain string joining, not through url(). The credentials and id go in
     * the path, URI-encoded, and the extension defaults to mp4, so kind 1, id "42" and no
     * extension give server/movie/user/pass/42.mp4.
     */
    fun streamUrl(kind: Int, id: String, ext: String?): String {
        val type = when (kind) { Kind.LIVE -> "live"; Kind.VOD -> "movie"; else -> "series" }
        return "${acc.server}/$type/${Uri.encode(acc.user)}/${Uri.encode(acc.pass)}/${Uri.encode(id)}.${ext ?: "mp4"}"
    }
}
