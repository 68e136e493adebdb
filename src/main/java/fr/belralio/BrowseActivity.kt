/*
 * Shows one section of the catalogue (live channels, films or series) or a global search, as a
 * list of categories beside a grid of items. onCreate reads the section from the intent and wires
 * the adapters. It then launches loadChoices, which builds the category list and makes the first
 * load call. Picking a category, typing a query or coming back to the screen all go through load,
 * which cancels the previous job and hands its result to show. The selected, choices, loading and
 * guide fields carry state between these calls, and the companion map last keeps each section's
 * category across instances of the screen.
 */
package fr.belralio

import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.getSystemService
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.belralio.databinding.ActivityBrowseBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Parcourir le catalogue : chaînes (TV), Films et Séries. */
class BrowseActivity : AppCompatActivity() {

    lateinit var b: ActivityBrowseBinding
    /** 0 : chaînes, 1 : films, 2 : séries, -1 : recherche globale. */
    var kind = Kind.LIVE
    /**
     * Holds the id of the chosen category; in global search it holds the section number as text
     * ("1", "2" or "0"), which load converts with toInt. While it is empty, load does nothing.
     */
    var selected = ""

    private lateinit var cats: ChoiceAdapter
    lateinit var items: ItemAdapter
    private lateinit var grid: GridLayoutManager
    /** Catégories proposées dans la liste de choix. */
    private var choices: List<Category> = emptyList()

    /**
     * Job of the latest load; each load call cancels it first, so only the newest request can fill
     * the grid.
     */
    private var loading: Job? = null
    /**
     * Pending programme lookup for the focused channel, cancelled on every new focus.
     */
    private var guide: Job? = null

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        b = ActivityBrowseBinding.inflate(layoutInflater)
        setContentView(b.root)
        insideBars()

        kind = intent.getIntExtra("kind", Kind.LIVE)
        // The saved instance state wins, then the category last used in this section, then an
        // empty id that loadChoices replaces with a default.
        selected = s?.getString("selected") ?: last[kind] ?: ""
        b.title.text = when (kind) {
            Kind.LIVE -> "Chaînes"
            Kind.VOD -> "Films"
            Kind.SERIES -> "Séries"
            else -> "Recherche"
        }
        b.query.hint = when (kind) {
            Kind.LIVE -> "Rechercher une chaîne"
            Kind.VOD -> "Rechercher un film"
            Kind.SERIES -> "Rechercher une série"
            else -> "Chaîne, film ou série"
        }

        // Portrait : bandeau de catégories en haut. Sinon : colonne de catégories.
        val portrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        // The callback receives a position in choices, which pick turns into a category id.
        cats = ChoiceAdapter(portrait) { pick(it) }
        b.cats.layoutManager =
            LinearLayoutManager(this, if (portrait) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL, false)
        b.cats.adapter = cats
        b.cats.itemAnimator = null

        items = ItemAdapter(::open, ::toggle, ::focused)
        grid = GridLayoutManager(this, 1)
        b.grid.layoutManager = grid
        b.grid.adapter = items
        b.grid.itemAnimator = null

        // A Tab whose kind equals this section must exist, otherwise first throws.
        showTabs(Tab.entries.first { it.kind == kind }, b.root, *(if (portrait) arrayOf(b.grid) else arrayOf(b.grid, b.cats)))

        b.query.addTextChangedListener(object : TextWatcher {
            // Every edit restarts a load delayed by 350 ms; because load cancels the previous job,
            // fast typing only runs the last query.
            override fun afterTextChanged(editable: Editable) = load(debounce = 350)
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        b.query.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                getSystemService<InputMethodManager>()?.hideSoftInputFromWindow(v.windowToken, 0)
                if (isTv() && items.itemCount > 0) b.grid.focusAt(0)
            }
            // The editor action is consumed whatever its type.
            true
        }

        // loadChoices reads the database on Dispatchers.IO, then updates the views back on the
        // main thread before calling load.
        lifecycleScope.launch { loadChoices() }
        // Recherche globale : le champ de recherche prend le focus.
        if (kind == Kind.ALL) b.query.requestFocus() else if (!isTv()) {
            // Tactile : rien d'autre n'a le focus au départ.
            b.root.isFocusableInTouchMode = true
            b.root.requestFocus()
        }
    }

    override fun onSaveInstanceState(out: Bundle) {
        super.onSaveInstanceState(out)
        out.putString("selected", selected)
    }

    /** Au retour, recharge en gardant la position de la grille. */
    override fun onRestart() {
        super.onRestart()
        // With keepScroll, show does nothing when the list is unchanged and does not jump back to
        // the top otherwise.
        load(keepScroll = true)
    }

    private suspend fun loadChoices() {
        // Recherche globale : un choix par rubrique. Sinon favoris, puis toutes les
        // chaînes ou les ajouts récents, puis les catégories de la rubrique.
        choices = if (kind == Kind.ALL) listOf(
            Category("1", "Films"),
            Category("2", "Séries"),
            Category("0", "Chaînes"),
        ) else withContext(Dispatchers.IO) {
            buildList {
                add(Category(FAV, if (kind == Kind.LIVE) "Mes chaînes" else "Ma liste"))
                add(if (kind == Kind.LIVE) Category(ALL, "Toutes les chaînes") else Category(NEW, "Ajouts récents"))
                addAll(app.db.categories(kind))
            }
        }
        // An unknown or empty id gives -1; the default is then index 1 (all channels or recent
        // additions) in a section, or 0 (Films) in global search. A section always has at least
        // these two entries.
        var index = choices.indexOfFirst { it.id == selected }
        if (index < 0) index = if (kind == Kind.ALL) 0 else 1
        selected = choices[index].id
        cats.submit(choices.map { it.name }, index)
        // The first two entries are visible without scrolling.
        if (index > 1) b.cats.scrollToPosition(index)
        load()
        if (isTv() && kind != Kind.ALL) b.cats.focusAt(index)
    }

    private fun pick(index: Int) {
        selected = choices[index].id
        // last lives in the companion, so it survives this activity for as long as the process
        // does.
        if (!isTv()) last[kind] = selected   // mémoire de navigation : téléphone seulement.
        cats.select(index)
        // setText fires the TextWatcher, which queues a delayed load; the load below cancels it at
        // once. Global search keeps the query, because the category only chooses what kind of item
        // to search for.
        if (kind != Kind.ALL) { if (b.query.text.isNotEmpty()) b.query.setText("") }
        load(focus = isTv())
    }

    private fun load(debounce: Long = 0, keepScroll: Boolean = false, focus: Boolean = false) {
        if (selected.isEmpty()) return
        loading?.cancel()
        loading = lifecycleScope.launch {
            if (debounce > 0) delay(debounce)
            val query = b.query.text.toString().trim()
            // Recherche globale : la rubrique choisie donne le type cherché.
            val k = if (kind == Kind.ALL) selected.toInt() else kind
            // Example: query "a" (one letter), category ALL, no keepScroll: the first 200 items
            // are shown at once, then the full list is read and appended with extend.
            val startup = query.length < 2 && selected == ALL && !keepScroll
            if (startup) {
                // Alimenter tout de suite avec un premier lot, la suite arrive par extend().
                val paged = withContext(Dispatchers.IO) { app.db.all(kind, FIRST) }
                show(paged, k, query, keepScroll, focus)
            }
            // Message d'attente seulement après 400 ms, pour éviter un clignotement
            // sur une requête rapide.
            val waiting = launch {
                delay(400)
                if (items.itemCount == 0) {
                    b.empty.text = if (query.length >= 2) "Recherche en cours…" else getString(R.string.wait)
                    b.empty.visibility = View.VISIBLE
                }
            }
            val result = withContext(Dispatchers.IO) {
                when {
                    query.length >= 2 -> app.db.search(k, query)
                    kind == Kind.ALL -> emptyList()   // Rien à montrer sans chercher.
                    selected == FAV -> app.db.favorites(kind)
                    // all() vérifie l'annulation en cours de lecture.
                    selected == ALL -> app.db.all(kind) { ensureActive() }
                    selected == NEW -> app.db.latest(kind)
                    else -> app.db.byCategory(kind, selected)
                }
            }
            // Stops the waiting message if the result arrived within 400 ms.
            waiting.cancel()
            // Au démarrage, le résultat s'ajoute au premier lot déjà affiché.
            // Sinon il remplace le tout.
            if (startup) items.extend(result) else show(result, k, query, keepScroll, focus)
        }
    }

    /** Affichage commun d'un résultat complet ou d'un premier morceau de catalogue. */
    fun show(result: List<Item>, k: Int, query: String, keepScroll: Boolean, focus: Boolean) {
        // == on lists compares them element by element, so reloading an identical list leaves the
        // grid and its position untouched.
        if (keepScroll && result == items.items) return
        items.submit(result)
        columns(k)
        if (!keepScroll) b.grid.scrollToPosition(0)
        b.info.visibility = View.GONE
        b.empty.visibility = if (result.isEmpty()) View.VISIBLE else View.GONE
        // The text is set even when the label is hidden, so it is ready for the next empty result.
        b.empty.text = when {
            kind == Kind.ALL && query.length < 2 -> "Écris au moins deux lettres pour chercher."
            query.length >= 2 -> "Aucun résultat pour « $query »."
            selected == FAV -> "Rien ici pour l'instant. Reste appuyé sur un titre pour l'ajouter."
            else -> "Rien dans cette catégorie."
        }
        // Sur demande, le focus va à la première vignette.
        if (focus && result.isNotEmpty()) b.grid.focusAt(0)
    }

    /** Chaînes : cases larges. Sinon vignettes étroites, autant de colonnes que possible. */
    private fun columns(k: Int) {
        val v = b.grid
        fun apply() {
            // Width in dp. Example: 1080 px at density 3 gives 360 dp, so 360 / 330 gives 1 column
            // for channels and 360 / 118 gives 3 columns otherwise.
            val width = v.width / resources.displayMetrics.density
            val min = if (k == Kind.LIVE) 330 else 118
            val n = (width / min).toInt().coerceAtLeast(1)
            if (grid.spanCount != n) grid.spanCount = n
        }
        // Grille pas encore placée : on attend le prochain placement pour connaître sa largeur.
        if (v.isLaidOut && !v.isLayoutRequested) { apply(); return }
        v.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
            ) {
                // The listener removes itself, so each call applies the column count once.
                v.removeOnLayoutChangeListener(this)
                apply()
            }
        })
    }

    fun open(position: Int) {
        val item = items.items[position]
        // The player gets the whole list and the position, not only the chosen item.
        if (item.kind == Kind.LIVE) { PlayerActivity.live(this, items.items, position); return }
        // Nom de la catégorie courante, seulement hors recherche.
        val category = if (b.query.text.isEmpty()) choices.firstOrNull { it.id == selected }?.name else null
        DetailActivity.open(this, item, category != null && Titles.ofCategory(category) != null)
    }

    fun toggle(item: Item) {
        lifecycleScope.launch {
            // toggleFavorite returns true when the item was added, false when it was removed.
            val added = withContext(Dispatchers.IO) { app.db.toggleFavorite(item.kind, item.rid) }
            Toast.makeText(this@BrowseActivity, if (added) "Ajouté à ta liste" else "Retiré de ta liste", Toast.LENGTH_SHORT).show()
            // Dans les favoris sans recherche, la liste est rechargée pour retirer le titre ;
            // ailleurs, seul l'élément est mis à jour.
            if (selected == FAV && b.query.text.isEmpty()) load(keepScroll = true)
            else items.update(item.copy(fav = added))
        }
    }

    /** Chaîne ciblée (compte Xtream) : son nom, puis le programme en cours après 500 ms. */
    fun focused(item: Item) {
        // Cancelled before the checks below, so a lookup started for an earlier channel cannot
        // overwrite the label after focus has moved.
        guide?.cancel()
        val account = app.prefs.account
        // Only live channels with an Xtream account get a programme lookup.
        if (item.kind != Kind.LIVE || account == null || account.type != Account.Type.XTREAM) return
        b.info.text = item.name
        b.info.visibility = View.VISIBLE
        guide = lifecycleScope.launch {
            // Waiting 500 ms skips lookups for channels that focus only passes through.
            delay(500)
            val now = System.currentTimeMillis()
            val airing = withContext(Dispatchers.IO) {
                // Any failure of the request gives an empty list, so the label keeps just the
                // channel name.
                runCatching { Xtream(account, app.http).guide(item.rid) }.getOrDefault(emptyList())
            }.firstOrNull { now in it.start until it.end }
            if (airing != null) b.info.text = "${item.name} : ${airing.title}"
        }
    }

    /**
     * Special category ids sit in front of the database categories in choices and choose which
     * query load runs.
     */
    private companion object {
        // Identifiants des entrées spéciales de catégorie.
        const val FAV = "@fav"
        const val NEW = "@new"
        /**
         * For ALL, load shows a first batch of FIRST items, then appends the rest.
         */
        const val ALL = "@all"
        // Taille du premier lot affiché pour « @all ».
        const val FIRST = 200
        /** Dernière catégorie choisie par rubrique, pour la proposer au prochain passage. */
        val last = HashMap<Int, String>()
    }
}
