package fr.belralio

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONException
import org.json.JSONObject

// Une "source" enregistrée : Xtream garde le serveur et les identifiants, M3U juste l'adresse.
data class Account(
    val type: Type,
    val server: String = "",
    val user: String = "",
    val pass: String = "",
    val url: String = ""
) {
    enum class Type { XTREAM, M3U, DEMO }

    fun toJson(): String = JSONObject()
        .put("type", type.name).put("server", server).put("user", user)
        .put("pass", pass).put("url", url).toString()

    // Sans serveur ni identifiants.
    override fun toString() = "Account($type)"

    companion object {
        @Throws(JSONException::class)
        fun fromJson(s: String): Account {
            val o = JSONObject(s)
            return Account(
                Type.valueOf(o.getString("type")), o.optString("server"), o.optString("user"),
                o.optString("pass"), o.optString("url")
            )
        }

        // Champs saisis tels quels : on nettoie ici.
        fun xtream(server: String, user: String, pass: String): Account? {
            val s = cleanServer(server) ?: return null
            if (user.isBlank() || pass.isBlank()) return null
            return Account(Type.XTREAM, s, user.trim(), pass.trim())
        }

        // Lien collé : Xtream s'il porte des identifiants, M3U brut sinon. Un "content://"
        // (fichier choisi via le sélecteur) part tel quel, pas de nettoyage d'URL possible.
        fun fromLink(link: String): Account? {
            val s = link.trim()
            if (s.startsWith("content://")) return Account(Type.M3U, url = s)
            val full = if ("://" in s) s else "http://$s"
            val url = full.toHttpUrlOrNull() ?: return null
            val user = url.queryParameter("username")
            val pass = url.queryParameter("password")
            if (url.encodedPath.endsWith("") && !user.isNullOrBlank() && !pass.isNullOrBlank()) {
                return xtream(full.substringBefore(""), user, pass)
                    ?.copy(url = full)
            }
            return Account(Type.M3U, url = full)
        }

        // Adresse du serveur sans paramètres, avec schéma et sans les suffixes connus ;
        // null si elle n'est pas une URL valide.
        fun cleanServer(input: String): String? {
            var s = input.trim().substringBefore('?')
            if (s.isEmpty()) return null
            if ("://" !in s) s = "http://$s"
            s = s.trimEnd(*charArrayOf())
            for (suffix in listOf("", "", "", "")) s = s.removeSuffix(suffix)
            s = s.trimEnd(*charArrayOf())
            return s.takeIf { it.toHttpUrlOrNull() != null }
        }
    }
}
