/*
 * Shows the unlock screen and drives trial start, purchase and purchase recovery through the
 * license object. Every visible state is recomputed by render from the license access, the cached
 * price and the busy flag, so each action only changes those and calls render. Store actions (ask,
 * buy, restore) go through work, which runs one at a time, while the trial start has its own
 * guard. Completion comes either straight from an action or from collecting license.full, and done
 * then opens the player or re-renders, depending on the launch extra.
 */
package fr.belralio

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import fr.belralio.databinding.ActivityUnlockBinding
import kotlinx.coroutines.launch

/**
 * Écran de déblocage : essai, achat et récupération d'un achat.
 */
class UnlockActivity : AppCompatActivity() {

    /**
     * Set in onCreate before render, say or first can run, since all of them touch the views.
     */
    private lateinit var b: ActivityUnlockBinding

    // Le lecteur doit-il s'ouvrir tout seul si l'achat aboutit ?
    private val next get() = intent.getBooleanExtra(NEXT, false)

    private val license get() = app.license

    // Le prix tel qu'il arrive du commerce, ou null tant qu'il n'est pas connu.
    private var price: String? = null

    // Une vérification ou un achat est déjà en cours : on ne se marche pas dessus.
    private var busy = false

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        b = ActivityUnlockBinding.inflate(layoutInflater)
        setContentView(b.root)
        insideBars()

        b.back.visibility = if (isTv()) View.GONE else View.VISIBLE
        b.back.setOnClickListener { finish() }

        b.trial.setOnClickListener { begin() }
        b.buy.setOnClickListener {
            // Pas de prix : le bouton relance la recherche au lieu d'acheter.
            if (price == null) ask() else buy()
        }
        b.restore.setOnClickListener { restore() }

        render()
        // Posted to the view's queue, so focus is requested after this first render has set which
        // buttons are visible.
        b.root.post { first() }

        // On connaît le prix le plus vite possible, mais sans bloquer l'écran.
        ask()

        // Dès que la licence devient complète, on passe à la suite.
        lifecycleScope.launch {
            // Runs in lifecycleScope, so collection stops with the activity; each true value calls
            // done, which ignores a finishing activity.
            license.full.collect { if (it) done() }
        }
    }

    /** Tout l'écran se calcule ici, à partir du droit, du prix et de l'état en cours. */
    private fun render() {
        val access = license.access
        // For example, a price of "2 €" gives "un seul achat de 2 €", and a null price gives just
        // "un seul achat".
        val offre = price?.let { "un seul achat de $it" } ?: "un seul achat"

        // Droit acquis : plus rien à acheter ni à récupérer.
        val durable = access == Access.FULL || access == Access.FREE

        b.title.text = when (access) {
            Access.FULL, Access.FREE -> "NuroTV est débloqué"
            Access.TRIAL -> "Encore ${License.days(license.daysLeft)} d'essai"
            Access.OVER -> "Ton essai est terminé"
            Access.NEW -> "Essaie NuroTV pendant 7 jours"
        }
        b.text.text = when (access) {
            Access.FULL, Access.FREE -> "Tu peux tout regarder, sans limite de durée."
            Access.TRIAL -> "Ensuite, la lecture de ta playlist se débloque avec $offre. Ce n'est pas un abonnement."
            Access.OVER -> "Les vidéos de ta playlist ne se lancent plus. Débloque-les avec $offre. Ce n'est pas un abonnement."
            Access.NEW -> "L'essai est gratuit, sans carte bancaire, et rien n'est débité à la fin.\n\nAprès 7 jours, les vidéos de ta playlist ne se lancent plus, sauf si tu débloques NuroTV avec $offre. Ce n'est pas un abonnement."
        }

        b.note.visibility = if (durable) View.GONE else View.VISIBLE

        b.trial.visibility = if (access == Access.NEW) View.VISIBLE else View.GONE
        b.buy.visibility = if (durable) View.GONE else View.VISIBLE

        // Avant l'essai, le bouton d'achat reste invisible (mais garde sa place)
        // tant que le prix est inconnu.
        if (access == Access.NEW && price == null) b.buy.visibility = View.INVISIBLE

        // Le prix s'il est connu, sinon l'attente ou une nouvelle tentative.
        b.buy.text = when {
            price != null -> "Débloquer pour $price"
            busy -> getString(R.string.shop_wait)
            else -> "Réessayer"
        }

        b.restore.visibility = if (durable) View.GONE else View.VISIBLE
        b.close.visibility = if (durable) View.VISIBLE else View.GONE
        // Set again on every render, replacing the previous listener.
        b.close.setOnClickListener { finish() }
    }

    /**
     * The list order gives priority to trial, then buy, then close; if none is visible, nothing is
     * focused.
     */
    private fun first() = listOf<View>(b.trial, b.buy, b.close)
        .firstOrNull { it.visibility == View.VISIBLE }?.requestFocus()

    // Un message sous les boutons. null efface : l'écran redevient aéré.
    private fun say(text: String?) {
        b.message.text = text
        b.message.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    /**
     * Déroule une action qui parle au commerce, une seule à la fois. L'écran
     * est recalculé au début et à la fin de l'action.
     */
    private fun work(block: suspend () -> Unit) {
        // A click while an action is running is dropped, not queued.
        if (busy) return
        busy = true
        say(null)
        render()
        lifecycleScope.launch {
            // finally clears busy even if the block throws or is cancelled, but render is skipped
            // in that case.
            try { block() } finally { busy = false }
            render()
        }
    }

    /**
     * Regarde le prix et le droit. Si le prix reste inconnu alors que l'essai
     * est fini ou que la boutique n'est pas sûre, on le dit.
     */
    private fun ask() = work {
        license.refresh()
        // When opened with next, an account the license already allows goes straight on to done;
        // return@work leaves only the block, so busy is still cleared.
        if (next && license.allows(app.prefs.account)) { done(); return@work }
        // With FULL access no price is fetched, and any price found earlier is kept.
        if (license.access != Access.FULL) price = license.shop?.price()
        // With a null shop, sure == false is false, so the message is shown only when the trial is
        // OVER.
        if (price == null && (license.access == Access.OVER || license.shop?.sure == false)) {
            say(getString(R.string.shop_silent))
        }
    }

    private var starting = false

    private fun begin() {
        // This flag is separate from busy, so a trial start can overlap with a running ask.
        if (starting) return
        starting = true
        say(null)
        val label = b.trial.text
        b.trial.text = getString(R.string.shop_wait)
        lifecycleScope.launch {
            val ok = license.begin()
            starting = false
            b.trial.text = label
            if (ok) done() else say(getString(R.string.shop_silent))
        }
    }

    private fun buy() = work {
        when (license.buy(this)) {
            // DONE shows nothing here, because the license.full collector calls done.
            Sale.DONE -> Unit           // la collecte de la licence prend le relais
            Sale.FAILED -> say("L'achat n'a pas abouti. ${getString(R.string.shop_silent)}")
            Sale.CANCELLED -> Unit      // tout reste en place
            Sale.WAITING -> say("Ton paiement attend une validation. NuroTV se débloquera tout seul dès qu'il sera accepté.")
        }
    }

    /**
     * Retrouver un achat. Si la licence reste incomplète, on explique : ce qui
     * manque quand la vérification a abouti, sinon le message de la boutique muette.
     */
    private fun restore() = work {
        // known is what refresh returns, and it decides whether the shop can explain what is
        // missing.
        val known = license.refresh()
        if (!license.full.value) {
            // If known is true but shop is null, say receives null and the message is cleared.
            say(if (known) license.shop?.missing(this) else getString(R.string.shop_silent))
        }
    }

    private fun done() {
        // done can be reached from the collector and from ask or begin, so a second call after
        // finish does nothing.
        if (isFinishing) return
        if (next) {
            startActivity(Intent(this, PlayerActivity::class.java))
            finish()
        } else {
            render(); first()
        }
    }

    companion object {
        private const val NEXT = "suite"
        fun open(ctx: Context, next: Boolean) {
            ctx.startActivity(Intent(ctx, UnlockActivity::class.java).putExtra(NEXT, next))
        }
    }
}
