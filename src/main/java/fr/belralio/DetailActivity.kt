/*
 * Shows the detail screen for one title, treating kind 2 as a series with seasons and episodes and
 * every other kind as a single playable title. onCreate rebuilds the Item from intent extras,
 * wires the version, season and episode lists, and starts prepare. prepare reads versions, the
 * favorite flag and progress on the IO dispatcher, then chooses which version to display before
 * calling load. load fetches Details in a cancellable job. show draws the metadata, and refresh
 * redraws the play buttons and series lists from `last` and `watched`. onRestart re-reads progress
 * and may switch to the version that was just watched.
 */
package fr.belralio

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.belralio.databinding.ActivityDetailBinding
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Fiche film/série. */
class DetailActivity : AppCompatActivity() {
    private lateinit var b: ActivityDetailBinding
    /**
     * Entry title, possibly replaced in prepare by another version chosen by language; its kind
     * and rid key the favorite and progress lookups.
     */
    private lateinit var item: Item
    /** Version (langue) actuellement affichée — change quand on en choisit une autre. */
    private lateinit var version: Item
    /**
     * Empty until prepare runs, and never empty afterwards because prepare falls back to a list
     * holding only item.
     */
    private var versions: List<Item> = emptyList()
    private lateinit var langs: ChoiceAdapter
    /**
     * Starts as an empty Details, so show and refresh can run before anything is fetched.
     */
    private var details = Details()
    private var described = ""   // version que `details` décrit
    /**
     * The running fetch; load cancels it before starting another, so an older response cannot
     * overwrite a newer one.
     */
    private var loading: Job? = null
    private lateinit var seasons: ChoiceAdapter
    private lateinit var lines: EpisodeAdapter
    /**
     * Progress per episode label for a series; only the first entry for each label is kept.
     */
    private var watched = mapOf<String, Progress>()
    private var last: Progress? = null
    /**
     * Selected season number, -1 until one is chosen; restored from the saved state.
     */
    private var season = -1
    /**
     * Makes the play button take focus on the first refresh only.
     */
    private var ready = false

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        b = ActivityDetailBinding.inflate(layoutInflater)
        setContentView(b.root)
        insideBars()

        val kind = intent.getIntExtra("kind", Kind.VOD)
        // Without a rid the screen closes; `return finish()` compiles because finish returns Unit.
        val rid = intent.getStringExtra("rid") ?: return finish()
        item = Item(kind, rid, intent.getStringExtra("name").orEmpty(),
            logo = intent.getStringExtra("logo"))
        version = item
        season = state?.getInt("season") ?: -1

        // Tapping the version already shown does nothing.
        langs = ChoiceAdapter(true) { i ->
            if (versions[i].rid != version.rid) pick(versions[i])
        }
        b.versions.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        b.versions.adapter = langs
        b.versions.itemAnimator = null

        // Maps the chip position to a season number: for episodes in seasons 1, 1, 2, 3, numbers()
        // is [1, 2, 3], so position 2 selects season 3.
        seasons = ChoiceAdapter(true) {
            season = numbers()[it]; seasons.select(it); episodes()
        }
        b.seasons.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        b.seasons.adapter = seasons
        b.seasons.itemAnimator = null

        // The row index refers to current(), the same filtered list that episodes() submitted.
        lines = EpisodeAdapter { playEpisode(current()[it]) }
        b.episodes.layoutManager = LinearLayoutManager(this)
        b.episodes.adapter = lines

        b.play.setOnClickListener { play(resume = true) }
        b.restart.setOnClickListener { play(resume = false) }
        // toggleFavorite runs on the IO dispatcher, and the Boolean it returns sets the button
        // label.
        b.fav.setOnClickListener { lifecycleScope.launch {
            favorite(withContext(Dispatchers.IO) {
                app.db.toggleFavorite(item.kind, item.rid)
            })
        } }
        b.play.isVisible = item.kind != Kind.SERIES
        // The first draw uses only the intent data, before any database read.
        show()

        // Sans compte, rien à faire ici.
        if (app.prefs.account == null) { finish(); return }
        // A restored version rid is passed on so prepare prefers it.
        lifecycleScope.launch { prepare(state?.getString("version")) }
    }

    override fun onSaveInstanceState(out: Bundle) {
        super.onSaveInstanceState(out)
        out.putInt("season", season)
        // prepare reads this back as `picked`, and onCreate reads season.
        out.putString("version", version.rid)
    }

    override fun onRestart() {
        super.onRestart()
        // Au retour : on remet la progression à jour. Si on a regardé
        // une autre langue, on bascule dessus.
        lifecycleScope.launch {
            // Snapshot taken because progress() replaces `last`.
            val before = last
            progress()
            // A switch happens only when `last` changed and its version is in the list and differs
            // from the one shown; otherwise refresh just redraws.
            versions.firstOrNull { before != last && it.rid == watchedVersion() }
                ?.takeIf { it.rid != version.rid }?.let(::pick) ?: refresh()
        }
    }

    /** Version exacte où se situe le dernier visionnage. */
    private fun watchedVersion(): String? = if (item.kind == Kind.SERIES) last?.series else last?.rid

    private suspend fun prepare(picked: String?) {
        val fav = withContext(Dispatchers.IO) {
            val db = app.db
            // Assigned inside the IO block; the fallback below runs back on the caller's context.
            versions = db.versions(item.kind, item.rid)
            db.isFavorite(item.kind, item.rid)
        }
        favorite(fav)
        progress()

        // Guarantees that `versions.first()` below cannot throw.
        versions = versions.ifEmpty { listOf(item) }
        // « exact » : on tient à cette version précise, pas à la préférence
        // des réglages.
        val exact = intent.getBooleanExtra("exact", false)
        val entered = versions.firstOrNull { it.rid == item.rid } ?: versions.first()
        // si la version d'entrée n'est pas dans la langue des réglages,
        // on prend la première
        item = if (exact || entered.lang == app.prefs.lang) entered else versions.first()
        // version à afficher : celle sauvegardée dans l'état, sinon celle
        // du dernier visionnage, sinon `item`
        version = versions.firstOrNull { it.rid == picked }
            ?: (if (!exact) versions.firstOrNull { it.rid == watchedVersion() } else null)
            ?: item
        show()

        // Both indexes come from the same list, so the highlighted chip matches `version`.
        langs.submit(Titles.labels(versions), versions.indexOf(version))
        b.versions.isVisible = versions.size > 1
        b.versions.scrollToPosition(versions.indexOf(version))
        load()
    }

    /** Bascule sur une autre langue. */
    private fun pick(v: Item) {
        version = v
        langs.select(versions.indexOf(v))
        if (item.kind == Kind.SERIES) load() else refresh()
    }

    private fun load() {
        loading?.cancel()
        // série : on vide les épisodes et on annonce le chargement
        val episodes = item.kind == Kind.SERIES
        if (episodes) {
            // Emptying episodes makes next() return null, so refresh hides play and the lists
            // while loading.
            details = details.copy(episodes = emptyList())
            say("Chargement des épisodes…")
        }
        refresh()
        loading = lifecycleScope.launch {
            val from = if (episodes) version else item
            val d = withContext(Dispatchers.IO) {
                // runCatching also captures CancellationException, which is rethrown below.
                runCatching { app.details(from) }
            }
            val error = d.exceptionOrNull()
            // une annulation doit remonter, pas devenir un message d'erreur
            if (error is CancellationException) throw error
            // on ne jette pas le fond déjà posé : seuls les épisodes sont remplacés
            val fetched = d.getOrDefault(Details())
            // After a first load with a plot, later loads only swap episodes, so backdrop and plot
            // stay those of the first fetch.
            details = if (details.plot != null) details.copy(episodes = fetched.episodes)
                      else fetched
            described = from.rid
            // The status line is used only for series: an error, an empty notice, or hidden.
            say(when {
                !episodes -> null
                d.isFailure -> Syncer.message(error!!)
                details.episodes.isEmpty() ->
                    "Aucun épisode disponible pour cette ${if (versions.size > 1) "version." else "série."}"
                else -> null
            })
            show()
            refresh()
        }
    }

    private suspend fun progress() {
        withContext(Dispatchers.IO) {
            if (item.kind == Kind.SERIES) {
                // le premier résultat sert de dernier visionnage
                val list = app.db.seriesProgress(item.rid)
                last = list.firstOrNull()
                watched = list.distinctBy { it.episodeLabel }.associateBy { it.episodeLabel }
            } else {
                last = app.db.progress(Kind.VOD, item.rid)
            }
        }
    }

    private fun show() {
        b.title.text = item.name
        // fond : celui des détails, sinon le logo, sinon l'image
        b.backdrop.show(details.backdrop ?: item.logo ?: details.image)
        // Nulls are dropped: year 2020, no duration, genre "Drame" and rating 7.5 give "2020  ·
        // Drame  ·  ★ 7.5".
        b.meta.text = listOfNotNull(
            details.year ?: item.year, details.duration, details.genre,
            (details.rating ?: item.rating)?.let { "★ $it" }
        ).joinToString("  ·  ")
        b.plot.text = details.plot
        b.plot.isVisible = !details.plot.isNullOrEmpty()
        // Empty when neither director nor cast is known, which hides the view.
        b.cast.text = listOfNotNull(details.director?.let { "De $it" }, details.cast?.let { "Avec $it" }).joinToString("\n")
        b.cast.isVisible = b.cast.text.isNotEmpty()
    }

    /** Ligne d'information ; masquée quand le texte est null. */
    private fun say(text: String?) {
        b.status.text = text
        b.status.isVisible = text != null
    }

    private fun favorite(on: Boolean) {
        b.fav.text = if (on) "✓  Ma liste" else "+  Ma liste"
    }

    // --- Séries : saisons + liste d'épisodes ---

    private fun numbers() = details.episodes.map { it.season }.distinct()
    private fun current() = details.episodes.filter { it.season == season }

    /** Prochain épisode à voir : celui d'après le dernier vu s'il est terminé, sinon celui-ci ; à défaut le 1er. */
    private fun next(): Episode? {
        val all = details.episodes
        val i = all.indexOfFirst { it.label == last?.episodeLabel }
        if (i < 0) return all.firstOrNull()
        return if (last!!.done) all.getOrNull(i + 1) ?: all[i] else all[i]
    }

    private fun refresh() {
        if (item.kind == Kind.SERIES) {
            val episode = next()
            // Play button and lists are hidden together while no episode is known.
            listOf(b.play, b.seasons, b.episodes).forEach { it.isVisible = episode != null }
            if (episode == null) return
            val watched = watched[episode.label]
            b.play.text = when {
                watched?.resumable == true -> "Reprendre ${episode.label}"
                else -> "Lecture ${episode.label}"
            }
            // Keeps a restored or chosen season while it exists; otherwise jumps to the next
            // episode's season.
            if (season !in numbers()) season = episode.season
            seasons.submit(numbers().map { "Saison $it" }, numbers().indexOf(season))
            episodes()
        } else {
            // Only a resumable entry offers resume and shows the restart button.
            val resume = last?.takeIf { it.resumable }
            b.play.text = if (resume != null) "Reprendre à ${clock(resume.pos)}" else "Lecture"
            b.restart.isVisible = resume != null
        }
        if (!ready) b.play.requestFocus()
        ready = true
    }

    private fun episodes() = lines.submit(current().map {
        val watched = watched[it.label]
        EpisodeLine(
            "${it.number}. ${it.title}",
            if (watched?.done == true) "✓ Vu" else it.plot,
            it.image ?: item.logo,   // l'image de l'épisode, sinon la série
            watched?.pct ?: 0,
        )
    })

    // --- Lecture ---

    private fun play(resume: Boolean) {
        if (item.kind == Kind.SERIES) {
            next()?.let(::playEpisode)
            return
        }
        // Restart, or progress that is not resumable, starts at 0.
        val resumeAt = if (resume) last?.takeIf { it.resumable }?.pos ?: 0L else 0L
        // le format des détails ne vaut que pour la version qu'ils décrivent
        val ext = if (described == version.rid) details.ext ?: version.ext else version.ext
        // A one-item queue played from index 0.
        PlayerActivity.start(this, listOf(Play(Kind.VOD, version.rid,
            item.name, null, item.logo ?: details.image,
            version.url, ext, lang = version.lang)), 0, resumeAt)
    }

    private fun playEpisode(e: Episode) {
        val all = details.episodes
        // Resumes the episode only when its saved progress is resumable.
        val startAt = watched[e.label]?.takeIf { it.resumable }?.pos ?: 0L
        // The queue covers every episode of the version, so playback can run across seasons; it
        // starts at the chosen episode.
        PlayerActivity.start(this, episodeQueue(version.copy(name = item.name, logo = item.logo), all),
            all.indexOf(e), startAt)
    }

    companion object {
        /**
         * The extras are read back in onCreate; exact makes prepare keep the entry version and
         * ignore the last-watched version.
         */
        fun open(ctx: Context, item: Item, exact: Boolean = false) =
            ctx.startActivity(Intent(ctx, DetailActivity::class.java)
                .putExtra("kind", item.kind).putExtra("rid", item.rid)
                .putExtra("name", item.name).putExtra("logo", item.logo)
                .putExtra("exact", exact))
    }
}
