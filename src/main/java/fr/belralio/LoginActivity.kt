/*
 * Lets the user pick or replace the account the app reads, either as server, user and password
 * fields or as a single link or local file. Each entry path builds an Account and hands it to
 * connect(), which runs the app's sync while showing its progress, then opens HomeActivity on
 * success or shows the returned message on failure. tab() switches between the two panels, and the
 * visible panel also decides how submit() reads input and which tab is restored after recreation.
 */
package fr.belralio

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import fr.belralio.databinding.ActivityLoginBinding
import kotlinx.coroutines.launch

/**
 * Le choix d'accès. Deux voies : des codes (Xtream) ou un lien M3U complet.
 */
class LoginActivity : AppCompatActivity() {

    lateinit var b: ActivityLoginBinding

    /**
     * The picker returns null when the user cancels, so nothing happens then; a chosen document is
     * used as an M3U account through its URI string.
     */
    private val picker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            // Wrapped in runCatching because a provider may refuse a persistable grant; the file
            // is still read once even without it.
            runCatching { contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
            connect(Account(Account.Type.M3U, url = uri.toString()))
        }
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        b = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(b.root)
        insideBars()

        b.tabCodes.setOnClickListener { tab(true) }
        b.tabLink.setOnClickListener { tab(false) }
        b.go.setOnClickListener { submit() }
        listOf(b.pass, b.url).forEach { v ->
            v.setOnEditorActionListener { _, id, _ -> if (id == EditorInfo.IME_ACTION_DONE) submit(); false }
        }
        b.demo.setOnClickListener { connect(Demo.ACCOUNT) }
        // The file button is hidden on TV.
        b.file.isVisible = !isTv()
        b.file.setOnClickListener {
            val ok = runCatching { picker.launch(arrayOf("*/*")) }
            if (ok.isFailure) error("Aucune application pour choisir un fichier.")
        }
        b.legal.text = "NuroTV est un lecteur. Il ne fournit aucune chaîne, aucun film et aucun abonnement : il lit seulement la playlist que tu as le droit d'utiliser."
            .let {
                // With FREE or FULL access the trial notice is left out; any other access level
                // appends it.
                if (app.license.access == Access.FREE || app.license.access == Access.FULL) it
                else it + "\n\nLecture de ta playlist : 7 jours d'essai gratuit, puis un achat unique."
            }

        // On ne se reconnecte jamais en ce lieu. Son rôle est de montrer le compte courant, ou d'en mettre un autre.
        val current = app.prefs.account
        // A null state means a fresh start, so the form is pre-filled from the saved account;
        // after recreation only the chosen tab is restored, defaulting to codes.
        if (state == null) {
            if (current != null) {
                b.server.setText(current.server)
                b.user.setText(current.user)
            }
            // With no saved account the codes tab opens; only an M3U account opens the link tab.
            tab(current?.type != Account.Type.M3U)
            b.tabCodes.requestFocus()
        } else tab(state.getBoolean("codes", true))
    }

    override fun onSaveInstanceState(out: Bundle) {
        super.onSaveInstanceState(out)
        // The codes panel's visibility is the single flag that tab() needs to rebuild the layout.
        out.putBoolean("codes", b.codes.isVisible)
    }

    private fun tab(codes: Boolean) {
        b.tabCodes.isSelected = codes
        b.tabLink.isSelected = !codes
        b.codes.isVisible = codes
        b.link.isVisible = !codes
        b.hint.text = if (codes) "Entre les trois informations données par ton fournisseur."
        else "Colle le lien complet. S'il contient tes codes, ils seront reconnus automatiquement."
        b.status.text = ""
    }

    private fun submit() {
        if (b.codes.isVisible) {
            // Le serveur saisi « http://x/get.php?username=…&password=… » se découpe tout seul : autant l'accepter.
            val server = b.server.text.toString()
            // A server field holding a full link with "username=" is parsed as a link, and the two
            // other fields are ignored.
            val acc = if (server.contains("username="))
                Account.fromLink(server)
            else
                Account.xtream(server, b.user.text.toString(), b.pass.text.toString())
            if (acc == null) error("Remplis les trois cases : serveur, utilisateur et mot de passe.") else connect(acc)
        } else {
            val url = b.url.text.toString()
            val acc = if (url.isNotBlank()) Account.fromLink(url) else null
            if (acc == null) error("Ce lien n'est pas valide.") else connect(acc)
        }
    }

    private fun error(text: String) {
        b.status.setTextColor(ContextCompat.getColor(this, R.color.error))
        b.status.text = text
    }

    private fun connect(acc: Account) {
        busy(true)
        lifecycleScope.launch {
            val sync = app.sync
            // sync.run reports progress through sync.running; null values are skipped, so the last
            // message stays shown.
            val watch = launch { sync.running.collect { it?.let { p -> b.status.text = p } } }
            // run returns null on success and an error message otherwise.
            var result = sync.run(acc)
            // Si les codes échouent, on retente avec le lien du compte lu comme une playlist M3U.
            if (result != null && acc.type == Account.Type.XTREAM && acc.url.isNotEmpty()) {
                val m3u = sync.run(Account(Account.Type.M3U, url = acc.url))
                if (m3u == null) result = null
            }
            // The watcher is stopped before busy(false) clears the status, so a late progress
            // value cannot overwrite the final message.
            watch.cancel()
            busy(false)
            if (result != null) {
                error(result)
                b.go.requestFocus()
            } else {
                startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                // finish() keeps Back from returning to this screen.
                finish()
            }
        }
    }

    private fun busy(on: Boolean) {
        b.form.isVisible = !on
        b.tabCodes.isEnabled = !on
        b.tabLink.isEnabled = !on
        b.wait.isVisible = on
        // Resets to the dim colour so progress text is not shown in the error colour left by a
        // previous failure.
        b.status.setTextColor(ContextCompat.getColor(this, R.color.dim))
        b.status.text = ""
    }
}
