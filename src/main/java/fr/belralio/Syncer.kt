/*
 * Loads an account's catalogue into the local database and records the result in the preferences.
 * Calls to run and forget are serialized by one mutex, so two loads or a load and a wipe never
 * overlap. run chooses the Xtream, M3U or demo path by account type, publishes step text through
 * running while it works, and turns any failure into a sentence for the user through message. User
 * data is wiped only when the account differs from the saved one.
 */
package fr.belralio

import android.net.Uri
import java.io.IOException
import java.io.Reader
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Request

/** Charge un compte dans la base. */
class Syncer(private val app: App) {

    /**
     * Step text for the progress display; run resets it to null in finally, whether it succeeds or
     * fails.
     */
    private val step = MutableStateFlow<String?>(null)
    private val lock = Mutex()

    /** Ce qui est en cours (null = rien). Sert à montrer la progression. */
    val running: StateFlow<String?> = step

    /** Charge le compte. Renvoie soit null, soit une phrase prête à montrer à la personne. */
    suspend fun run(acc: Account): String? = lock.withLock {
        withContext(Dispatchers.IO) {
            try {
                step.value = "Connexion au serveur…"
                // fresh is true when no account is saved or any of type, server, user or url
                // differ; re-running the saved account keeps its user data.
                val fresh = app.prefs.account?.let {
                    it.type == acc.type && it.server == acc.server &&
                        it.user == acc.user && it.url == acc.url
                } != true
                when (acc.type) {
                    Account.Type.XTREAM -> xtream(acc, fresh)
                    Account.Type.M3U -> m3u(acc, fresh)
                    Account.Type.DEMO -> demo(fresh)
                }
                // Reached only when the loader returned without throwing, so a failed load leaves
                // the previous account and sync time in place.
                app.prefs.account = acc
                app.prefs.lastSync = System.currentTimeMillis()
                app.prefs.catalog = CATALOG
                null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                message(e)
            } finally {
                step.value = null
            }
        }
    }

    /**
     * Takes the same lock as run, so it cannot wipe tables while a load is writing to them.
     */
    suspend fun forget() = lock.withLock {
        app.db.edit {
            clearUserData()
            for (kind in Kind.LIVE..Kind.SERIES) clear(kind)
        }
        app.prefs.account = null
        app.prefs.lastSync = 0
        app.prefs.expires = 0
        app.prefs.maxConnections = ""
    }

    private fun xtream(acc: Account, fresh: Boolean) {
        val x = Xtream(acc, app.http)
        val info = x.login()
        // The wipe comes after login, inside the first load that brings items, so wrong
        // credentials or loads that all fail or come back empty leave the previous data untouched.
        var wipe = fresh
        var inserted = 0
        var failure: Exception? = null
        // Each kind is loaded on its own; a failure in one does not stop the next, and only the
        // last failure is kept.
        listOf(Kind.LIVE to "chaînes", Kind.VOD to "films", Kind.SERIES to "séries").forEach { (kind, what) ->
            step.value = "Chargement des $what…"
            try {
                val cats = x.categories(kind)
                inserted += app.db.edit {
                    clear(kind)
                    cats.forEach { add(kind, it) }
                    var n = 0
                    x.items(kind) {
                        add(it)
                        // Progress is updated every 500 items rather than on every row.
                        if (++n % 500 == 0) step.value = "Chargement des $what… $n"
                    }.also { if (wipe && it > 0) { clearUserData(); for (k in Kind.LIVE..Kind.SERIES) if (k != kind) clear(k); wipe = false } }
                }
            } catch (e: IOException) {
                failure = e
            } catch (e: IllegalStateException) {
                failure = e
            }
        }
        // Example: if the live-channel and film loads fail and the series load adds nothing, the
        // film failure is thrown. If nothing failed and nothing was added, the empty-list error is
        // thrown.
        if (inserted == 0) throw failure ?: UserError("Le compte fonctionne, mais sa liste est vide.")
        app.prefs.expires = info.expires
        app.prefs.maxConnections = info.maxConnections
    }

    private fun m3u(acc: Account, fresh: Boolean) {
        open(acc.url) { reader ->
            app.db.edit {
                // The three content kinds are always replaced; user data is cleared only for a
                // different account.
                if (fresh) clearUserData()
                for (kind in Kind.LIVE..Kind.SERIES) clear(kind)
                step.value = "Lecture de la playlist…"
                val r = M3u.import(reader, this) { n -> step.value = "Lecture de la playlist… $n" }
                if (r.total == 0) throw UserError("Aucune chaîne ni film trouvé. Ce lien n'est pas une playlist M3U.")
            }
        }
        app.prefs.expires = 0
        app.prefs.maxConnections = ""
    }

    private fun demo(fresh: Boolean) {
        app.db.edit {
            if (fresh) clearUserData()
            for (kind in Kind.LIVE..Kind.SERIES) clear(kind)
            Demo.fill(this)
        }
        app.prefs.expires = 0
        app.prefs.maxConnections = ""
    }

    /** Ouvre la playlist, qu'elle vienne d'un lien ou d'un fichier choisi sur le téléphone. */
    private fun open(url: String, read: (Reader) -> Unit) {
        // Files picked on the phone arrive as content URIs. A SecurityException is mapped to null,
        // so a revoked permission gives the same message as a missing file.
        if (url.startsWith("content://")) {
            val stream = try {
                app.contentResolver.openInputStream(Uri.parse(url))
            } catch (e: SecurityException) {
                null
            }
            if (stream == null) throw UserError("Le fichier de la playlist n'est plus accessible.")
            stream.use { read(it.reader()) }
            return
        }
        // The response is closed by use after read returns, so read must consume the stream before
        // then.
        app.http.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) {
                throw UserError("Le lien de la playlist ne marche pas (erreur ${response.code}).")
            }
            read(response.body!!.charStream())
        }
    }

    companion object {
        /** Version du catalogue enregistrée dans les préférences après un chargement réussi. */
        const val CATALOG = 3

        /**
         * The specific network exceptions are checked before IOException because they are
         * IOException subclasses; in the other order they would all get the generic message.
         */
        fun message(e: Throwable): String = when (e) {
            is UserError -> e.message!!
            is UnknownHostException -> "Serveur introuvable. Vérifie l'adresse et ta connexion internet."
            is SocketTimeoutException -> "Le serveur met trop de temps à répondre. Réessaie dans un moment."
            is ConnectException -> "Le serveur ne répond pas. Vérifie l'adresse et le port."
            is SSLException -> "Connexion sécurisée impossible. Essaie l'adresse en http:// au lieu de https://."
            is IOException, is IllegalStateException ->
                "La réponse du serveur est incomplète ou illisible. Réessaie."
            else -> "Une erreur est survenue (${e.javaClass.simpleName})."
        }
    }
}
