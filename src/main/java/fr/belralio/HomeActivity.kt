/*
 * Builds the home screen: a vertical list whose first row is a header (status line, featured
 * title, shortcut buttons) and whose other rows are horizontal strips of items read from the local
 * database. The flow is onCreate, then load, which fills the top rows and then category shelves,
 * then show, which filters rows and hands them to the Rows adapter. The header is bound lazily by
 * the adapter; once bound, say, load and fetch redraw it through render. Each time the screen
 * starts, the list is refreshed when it is stale and reloaded whenever a finished sync has changed
 * lastSync.
 */
package fr.belralio

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fr.belralio.databinding.ActivityHomeBinding
import fr.belralio.databinding.HomeHeaderBinding
import fr.belralio.databinding.HomeRowBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeActivity : AppCompatActivity() {

    private companion object {
        /** Un jour en millisecondes : au-delà, la liste est à actualiser. */
        const val DAY = 86_400_000L

        /** Titres de rangées reconnus à l'ouverture d'un titre. */
        const val RESUME = "Reprendre"
        /**
         * Prefix of the series shelves; open strips it before asking Titles.ofCategory about the
         * rest.
         */
        const val SERIES = "Séries · "
    }

    private lateinit var b: ActivityHomeBinding
    /**
     * Created with the activity but attached to b.rows only after the account check passes.
     */
    private val rows = Rows()
    /**
     * Featured title currently shown in the header; load replaces it only when its rid changes.
     */
    private var hero: Item? = null
    /**
     * Extra facts for hero, reset to an empty Details whenever hero changes so old facts never
     * show under a new title.
     */
    private var details = Details()
    /**
     * Running details lookup for the current hero, cancelled when a different hero is picked.
     */
    private var fetching: Job? = null
    /**
     * Set by bind once the adapter creates row 0; while null, render calls are skipped.
     */
    private var header: HomeHeaderBinding? = null
    /** Texte des étapes, gardé pour le ré-afficher si l'écran défile. */
    private var status: String? = null
    /** Liste à actualiser à l'ouverture. */
    internal var stale = false
    /** Date de la dernière actualisation au moment du chargement. */
    internal var shown = -1L

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        // Without an account nothing else is set up; the login screen takes over and this activity
        // ends.
        if (app.prefs.account == null) {
            startActivity(Intent(this, LoginActivity::class.java))
            return finish()
        }
        b = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(b.root)
        insideBars()

        // Le TV recentre la rangée sur sa carte ; le téléphone, lui, est fait pour balayer.
        b.rows.layoutManager = Centered(this)
        b.rows.adapter = rows
        b.rows.itemAnimator = null
        b.rows.setItemViewCacheSize(6)
        showTabs(Tab.HOME, b.root, b.rows)

        // La boutique signale un changement d'achat : la licence est relue.
        app.license.shop?.changed = { app.scope.launch { app.license.refresh() } }
        // À l'ouverture : licence à jour, puis les annonces de la boutique.
        lifecycleScope.launch {
            // Refresh runs before news so the shop announcements see the current licence.
            refreshLicense()
            app.license.shop?.news(this@HomeActivity)
        }
        // Liste de plus d'un jour, ou catalogue trop ancien : à actualiser.
        stale = !(System.currentTimeMillis() - app.prefs.lastSync <= DAY && app.prefs.catalog >= Syncer.CATALOG)
        // À chaque retour à l'écran : actualisation si besoin, et rechargement après une actualisation.
        lifecycleScope.launch {
            // The block restarts on every return to STARTED: watchSync reloads, refreshes once if
            // stale, then shows each sync step and reloads when a finished sync changed lastSync.
            repeatOnLifecycle(Lifecycle.State.STARTED) { watchSync() }
        }
    }

    /**
     * Layout manager for the outer list that keeps the focused row centred while a remote moves
     * focus.
     */
    private class Centered(ctx: Context) : LinearLayoutManager(ctx) {
        override fun requestChildRectangleOnScreen(
            parent: RecyclerView, child: View, rect: Rect, immediate: Boolean, focusedChildVisible: Boolean
        ): Boolean {
            // In touch mode the default behaviour is kept, so finger scrolling is not overridden.
            if (parent.isInTouchMode) return super.requestChildRectangleOnScreen(
                parent, child, rect, immediate, focusedChildVisible
            )
            // L'en-tête reste collé en haut ; les autres rangées sont centrées.
            val top = if (getPosition(child) == 0) child.top else child.top - (parent.height - child.height) / 2
            // Example: list height 1000, row height 300, row top 500 gives top = 500 - 350 = 150;
            // scrolling by 150 puts the row top at 350, centred. Zero means it is already in
            // place.
            if (top == 0) return false
            if (immediate) parent.scrollBy(0, top) else parent.smoothScrollBy(0, top)
            return true
        }

        /**
         * Lays out half a screen above and below the viewport, so the rows next to the focused one
         * exist when focus moves to them.
         */
        override fun calculateExtraLayoutSpace(state: RecyclerView.State, extra: IntArray) {
            extra[0] = height / 2
            extra[1] = height / 2
        }
    }

    private fun show(all: List<Row>) {
        // Keeps the header (empty title) and rows that have items; distinctBy keeps the first row
        // of each title, since titles are the row identity.
        val cleaned = all.filter { it.title.isEmpty() || it.items.isNotEmpty() }.distinctBy { it.title }
        // Seul l'en-tête : l'attente reste affichée tant qu'une actualisation est due ou en cours.
        if (cleaned.size == 1 && (stale || app.sync.running.value != null)) return
        // The waiting view is replaced by the list the first time anything beyond the header is
        // shown.
        b.waiting.visibility = View.GONE
        b.rows.visibility = View.VISIBLE
        rows.submitList(cleaned)
    }

    internal suspend fun load() {
        // Recorded before reading, so the sync collector can tell whether a later sync has made
        // this load outdated.
        shown = app.prefs.lastSync

        // Rangées du haut et titre mis en avant du jour, lus dans la base.
        val (base, hero) = withContext(Dispatchers.IO) {
            val db = app.db
            val fav = db.favorites()
            val news = db.latest(Kind.VOD, 20)
            val base = buildList {
                // Rangée vide : la place de l'en-tête.
                add(Row(""))
                add(Row(RESUME, db.resume().map {
                    if (it.series != null) Item(Kind.SERIES, it.series, it.sub ?: it.title, logo = it.logo, pct = it.pct)
                    else Item(it.kind, it.rid, it.title, logo = it.logo, pct = it.pct)
                }))
                add(Row("Ma liste", fav.filter { it.kind != Kind.LIVE }))
                add(Row("Mes chaînes", fav.filter { it.kind == Kind.LIVE }))
                add(Row("Films ajoutés récemment", news))
                add(Row("Séries ajoutées récemment", db.latest(Kind.SERIES, 20)))
            }
            // Hero candidates are recent films with their own logo. The day of the year picks one:
            // with 7 candidates on day 40, index 40 % 7 = 5. coerceAtLeast(1) avoids dividing by
            // zero, and getOrNull then yields null for an empty list.
            base to news.filter { it.logo != null && !it.sharedLogo }
                .let { it.getOrNull(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % it.size.coerceAtLeast(1)) }
        }
        // Compared by rid, so a reload that picks the same title keeps its fetched details; two
        // nulls also count as unchanged.
        if (hero?.rid != this.hero?.rid) {
            this.hero = hero
            details = Details()
            fetching?.cancel()
            hero?.let { fetching = lifecycleScope.launch { fetch(it) } }
        }
        // L'accueil s'affiche sans attendre les rayons par catégorie.
        if (rows.itemCount == 0) show(base)

        // Category shelves: newest items of up to 10 film categories, then of up to 6 series
        // categories with the series prefix.
        val shelves = withContext(Dispatchers.IO) {
            val db = app.db
            db.categories(Kind.VOD, 10).map { Row(it.name, db.newestIn(Kind.VOD, it.id)) } +
                db.categories(Kind.SERIES, 6).map { Row(SERIES + it.name, db.newestIn(Kind.SERIES, it.id)) }
        }
        // Passed in full each time; DiffUtil matches rows by title, so rows already on screen are
        // kept.
        show(base + shelves)
        // Redraws the header so its status and hero reflect this load.
        header?.let(::render)
    }

    private suspend fun fetch(item: Item) {
        // Any failure yields null and leaves details empty; render then falls back to the item's
        // own logo, year and rating.
        val d = withContext(Dispatchers.IO) { runCatching { app.details(item) }.getOrNull() } ?: return
        details = d
        header?.let(::render)
    }

    private fun render(h: HomeHeaderBinding) {
        h.status.text = status
        // The status line is hidden when there is no step text.
        h.status.visibility = if (status.isNullOrEmpty()) View.GONE else View.VISIBLE

        val h0 = hero
        h.hero.visibility = if (h0 != null) View.VISIBLE else View.GONE
        if (h0 == null) return
        // Avec un résumé, le fond du film plutôt que son logo.
        h.heroImage.show(if (h.heroPlot == null) h0.logo else details.backdrop ?: h0.logo)
        h.heroTitle.text = h0.name
        // Joins only the parts that exist: year and rating from details, else from the item, plus
        // the genre. Example: 2021, Drame, 7.4 gives "2021  ·  Drame  ·  ★ 7.4".
        h.heroMeta.text = listOfNotNull(details.year ?: h0.year, details.genre, (details.rating ?: h0.rating)?.let { "★ $it" })
            .joinToString("  ·  ")
        h.heroMeta.visibility = if (h.heroMeta.text.isNotEmpty()) View.VISIBLE else View.GONE
        h.heroPlot?.text = details.plot
        h.heroPlot?.visibility = if (details.plot.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Called by the adapter for row 0; wires the buttons, stores the header for later redraws and
     * gives it an initial focus.
     */
    private fun bind(h: HomeHeaderBinding) {
        // Le téléphone a ses onglets : les grands boutons ne s'y justifient pas.
        for ((btn, kind) in listOf(h.live to Kind.LIVE, h.vod to Kind.VOD, h.series to Kind.SERIES, h.search to Kind.ALL)) {
            btn?.visibility = if (isTv()) View.VISIBLE else View.GONE
            btn?.setOnClickListener { browse(kind) }
        }
        h.settings.setOnClickListener { settings() }
        h.more.setOnClickListener { hero?.let { DetailActivity.open(this, it) } }
        // The extra from details is read at click time, so it is whatever the last successful
        // fetch returned.
        h.play.setOnClickListener {
            val item = hero ?: return@setOnClickListener
            val ext = details.ext
            lifecycleScope.launch { playFilm(item, ext) }
        }
        header = h
        render(h)
        // Sans focus, il va au bouton de lecture, sinon aux chaînes ou aux réglages.
        h.root.post {
            // Posted so it runs after layout; focus the user already holds elsewhere is never
            // taken away.
            if (window.decorView.findFocus() != null) return@post
            (if (hero != null) h.play else (h.live ?: h.settings)).requestFocus()
        }
    }

    /** Affiche l'étape en cours, ou le texte d'attente par défaut. */
    internal fun say(text: String?) {
        // Kept in status so render can show it again when the header is rebound after scrolling
        // away.
        status = text
        b.waitingText.text = text ?: getString(R.string.wait)
        header?.let(::render)
    }

    private fun browse(kind: Int) {
        startActivity(Intent(this, BrowseActivity::class.java).putExtra("kind", kind))
    }

    /** Ajoute ou retire des favoris, puis recharge l'accueil. */
    internal fun toggle(item: Item) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { ToggleFavorite(this@HomeActivity, item)() }
            // Reloads from the database so the "Ma liste" and "Mes chaînes" rows reflect the
            // change.
            load()
        }
    }

    internal fun refresh(quiet: Boolean) {
        val account = app.prefs.account ?: return
        lifecycleScope.launch {
            // run returns an error text, or null on success; on success nothing is done here
            // because the sync collector in onCreate reloads the list.
            val error = app.sync.run(account) ?: return@launch
            if (quiet) {
                // En silence : pas d'alerte, mais l'état reste signalé.
                say("Liste pas à jour : $error")
                // Liste pas encore affichée : on montre ce que la base a déjà.
                if (b.rows.visibility != View.VISIBLE) load()
                return@launch
            }
            // Only a refresh asked for from the settings reports its error in a dialog.
            AlertDialog.Builder(this@HomeActivity)
                .setTitle("Actualisation impossible")
                .setMessage(error)
                .setPositiveButton("OK", null)
                .show()
        }
    }

    private fun settings() {
        val p = app.prefs
        // Label of the current live format; choosing the entry flips it.
        val transport = if (p.liveHls) "HLS (m3u8)" else "MPEG-TS (conseillé)"
        // Ligne de la version complète, absente quand l'accès est gratuit.
        val pill = when (app.license.access) {
            Access.FREE -> null
            Access.NEW -> "essai gratuit de 7 jours"
            Access.TRIAL -> "essai, encore ${License.days(app.license.daysLeft)}"
            Access.OVER -> "essai terminé"
            Access.FULL -> "débloquée"
        }
        // listOfNotNull drops the licence entry when pill is null, so labels and actions keep the
        // same indices for the click handler.
        val items = listOfNotNull(
            "Actualiser la liste" to { refresh(quiet = false) },
            "Langue préférée : ${Titles.name(p.lang)}" to LanguagesAction(this),
            "Sous-titres : ${p.subs.label}" to SettingsSubtitlesAction(this),
            "Format des chaînes : $transport" to {
                p.liveHls = !p.liveHls
                // Reopens the menu so the entry shows the newly chosen format.
                settings()
            },
            "Infos de ma playlist" to SubscriptionAction(this),
            pill?.let { "Version complète : $it" to { UnlockActivity.open(this, false) } },
            "Changer de playlist" to {
                startActivity(Intent(this, LoginActivity::class.java))
            },
            "Se déconnecter" to LeaveAction(this),
            "Confidentialité et licences" to AboutAction(this),
        )
        AlertDialog.Builder(this)
            .setTitle("Réglages")
            .setItems(items.map { it.first }.toTypedArray()) { _, i -> items[i].second() }
            .show()
    }

    internal fun leave() {
        // Confirms first, because logging out erases local data.
        AlertDialog.Builder(this)
            .setTitle("Se déconnecter ?")
            .setMessage("Les codes, la liste, tes favoris et tes reprises seront effacés de cet appareil.")
            .setNegativeButton("Annuler", null)
            .setPositiveButton("Se déconnecter") { _, _ ->
                // The logout runs off the main thread; only after it finishes does the login screen
                // open and this activity close.
                lifecycleScope.launch { signOut() }
            }
            .show()
    }

    internal fun about() {
        AlertDialog.Builder(this)
            .setTitle("Confidentialité et licences")
            .setMessage(
                buildString {
                    // The message is assembled from the privacy text, the media credits and the
                    // licences text, in that order.
                    append(getString(R.string.privacy))
                    append(
                        "\n\nFilms et affiches de la démonstration : © Blender Foundation, studio.blender.org, " +
                            "licence Creative Commons Attribution. Chaîne : NASA.\n\n"
                    )
                    append(getString(R.string.licenses))
                }
            )
            .setPositiveButton("OK", null)
            .show()
    }

    /** Les langues présentes dans la liste ; « MULTI » n'en est pas une. */
    internal fun languages() {
        lifecycleScope.launch {
            val current = app.prefs.lang
            val found = languageCodes()
            // The current language is kept even when absent from the list, so the dialog can check
            // it. Example: found FR, EN, MULTI with current DE gives DE, FR, EN, with DE checked.
            val codes = (found - Titles.MULTI).let { if (current in it) it else listOf(current) + it }
            AlertDialog.Builder(this@HomeActivity)
                .setTitle("Langue préférée")
                .setSingleChoiceItems(codes.map(Titles::name).toTypedArray(), codes.indexOf(current)) { dialog, i ->
                    dialog.dismiss()
                    app.prefs.lang = codes[i]
                    // Reloads because the preferred language can change what the rows show.
                    lifecycleScope.launch { reloadLanguageList() }
                }
                .show()
        }
    }

    internal fun subtitles() {
        val p = app.prefs
        // Rebuilt on each opening, so every label shows the current setting.
        val items = listOfNotNull(
            "Afficher : ${p.subs.label}" to {
                val labels = SubMode.entries.map { it.label }
                // The choice is stored by ordinal, so the list order matches SubMode.entries.
                choose("Afficher les sous-titres", labels, p.subs.ordinal) { p.subs = SubMode.entries[it] }
            },
            // La langue n'est proposée que quand les sous-titres sont activés.
            p.subs.takeIf { it == SubMode.ON }?.let {
                "Langue : ${Subtitles.language(p.subLang)}" to {
                    // Adds the current code when it is missing from the fixed list, so indexOf
                    // finds it and the dialog checks it.
                    val codes = (Subtitles.LANGUAGES + p.subLang).distinct()
                    choose("Langue des sous-titres", codes.map(Subtitles::language), codes.indexOf(p.subLang)) {
                        p.subLang = codes[it]
                    }
                }
            },
            "Taille du texte : ${Subtitles.SIZES[p.subSize].first}" to {
                // Passed an action calling subtitles, so the sub-menu can reopen this one afterwards.
                chooseSubtitleSize(SubtitlesLineAction(this))
            },
        )
        AlertDialog.Builder(this)
            .setTitle("Sous-titres")
            .setItems(items.map { it.first }.toTypedArray()) { _, i -> items[i].second() }
            .show()
    }

    /** Un choix, et le menu d'avant est rouvert dessus pour reconfirmer. */
    private fun choose(title: String, labels: List<String>, at: Int, set: (Int) -> Unit) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setSingleChoiceItems(labels.toTypedArray(), at) { dialog, i ->
                dialog.dismiss()
                set(i)
                // Always reopens the subtitle menu, so the entry just changed appears with its new
                // value.
                subtitles()
            }
            .show()
    }

    /**
     * Shows the playlist's details, or a fixed notice for the demo account.
     */
    internal fun subscription() {
        val info = app.prefs
        val account = info.account
        val text = if (account?.type == Account.Type.DEMO) {
            "Démonstration : des films libres, sans abonnement. " +
                "Pour ta playlist, choisis « Changer de playlist »."
        } else {
            // An expiry of zero or less is taken as unknown.
            val line = if (info.expires > 0) {
                SimpleDateFormat("d MMMM yyyy", Locale.FRANCE).format(Date(info.expires))
                    .let { "Valable jusqu'au $it" }
            } else "Date de fin non communiquée"
            listOfNotNull(
                line,
                info.maxConnections.takeIf { it.isNotEmpty() }?.let { "Écrans en même temps : $it" },
                "Dernière actualisation : " +
                        SimpleDateFormat("d MMMM 'à' HH:mm", Locale.FRANCE).format(Date(info.lastSync)),
            ).joinToString("\n")
        }
        AlertDialog.Builder(this)
            .setTitle("Ma playlist")
            .setMessage(text)
            .setPositiveButton("OK", null)
            .show()
    }

    /** Une ligne de l'accueil : un titre et ses vignettes. */
    data class Row(val title: String, val items: List<Item> = emptyList())

    /**
     * Adapter for the outer list: row 0 is always the header, every other position a horizontal
     * strip.
     */
    private inner class Rows : ListAdapter<Row, RecyclerView.ViewHolder>(SameRow) {
        /**
         * One pool shared by all strips, so item views move between rows instead of being inflated
         * again.
         */
        val pool = RecyclerView.RecycledViewPool()
        /** Où chaque rangée s'est arrêtée, pour la remettre là en revenant dessus. */
        private val places = HashMap<String, Parcelable?>()

        /**
         * View type 0 marks the header, which must stay at position 0; show keeps the empty-title
         * row first.
         */
        override fun getItemViewType(position: Int) = if (position == 0) 0 else 1
        override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder =
            if (type == 0) {
                Holder(HomeHeaderBinding.inflate(layoutInflater, parent, false))
            } else RowHolder(HomeRowBinding.inflate(layoutInflater, parent, false))

        override fun onBindViewHolder(h: RecyclerView.ViewHolder, at: Int) {
            // Header holders have no row data of their own; they are bound through the activity's
            // bind.
            if (h !is RowHolder) return bind((h as Holder<*>).b as HomeHeaderBinding)
            val row = getItem(at)
            h.b.title.text = row.title
            // On ne remonte les vignettes que si elles ont vraiment changé : revenir sur une
            // rangée ne doit pas la refaire.
            if (h.items.items != row.items) h.items.submit(row.items)
            // Restores where the strip was scrolled when it was last recycled.
            places[row.title]?.let { h.b.list.layoutManager?.onRestoreInstanceState(it) }
        }

        override fun onViewRecycled(h: RecyclerView.ViewHolder) {
            // Saved under the row title because holders are reused by other rows; a title that is
            // duplicated or changes does not get its place back.
            if (h is RowHolder) places[h.b.title.text.toString()] = h.b.list.layoutManager?.onSaveInstanceState()
        }
    }

    /**
     * Holds one horizontal strip and opens the items picked in it.
     */
    inner class RowHolder(val b: HomeRowBinding) : RecyclerView.ViewHolder(b.root) {
        /**
         * The more action on an item toggles its favourite state.
         */
        val items = ItemAdapter(
            onClick = ::open, onLong = RowToggle(this@HomeActivity),
            width = resources.getDimensionPixelSize(R.dimen.cell_w),
        )

        init {
            b.list.layoutManager = LinearLayoutManager(this@HomeActivity, RecyclerView.HORIZONTAL, false)
            // Each strip uses the pool shared by the outer adapter.
            b.list.setRecycledViewPool(rows.pool)
            b.list.adapter = items
            b.list.itemAnimator = null
            // Lets a strip take focus in touch mode on TV.
            b.list.isFocusableInTouchMode = isTv()
        }

        private fun open(at: Int) {
            val item = items.items[at]
            // Live channels (kind 0) open the player with the whole row and the index, so it can
            // move through the row.
            if (item.kind == Kind.LIVE) return PlayerActivity.live(this@HomeActivity, items.items, at)
            val title = b.title.text.toString()
            // Items keep the exact version shown when they come from the resume row, which holds
            // the version being watched, or when Titles.ofCategory recognises the title left after
            // removing the series prefix; the detail screen takes the kind from the item.
            val exact = title == RESUME || Titles.ofCategory(title.removePrefix(SERIES)) != null
            DetailActivity.open(this@HomeActivity, item, exact)
        }
    }

    /**
     * Rows are the same row when their titles match and unchanged when they are fully equal.
     */
    private object SameRow : DiffUtil.ItemCallback<Row>() {
        override fun areItemsTheSame(a: Row, b: Row) = a.title == b.title
        override fun areContentsTheSame(a: Row, b: Row) = a == b
        // Une charge non nulle fait garder la même vue lors d'un changement.
        override fun getChangePayload(a: Row, b: Row) {}
    }
}
