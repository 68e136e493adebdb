/*
 * RecyclerView adapter that shows Items in three cell layouts: a text line or an image thumbnail
 * for LIVE items, and a poster for every other kind. submit replaces the list with a full refresh,
 * extend notifies only an appended tail, and update swaps one row matched by kind and rid. Click,
 * long-press and focus listeners are attached once per holder and look up the current items at
 * event time, so they follow later list changes.
 */
package fr.belralio

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import coil.load
import fr.belralio.databinding.CellChannelBinding
import fr.belralio.databinding.CellLiveBinding
import fr.belralio.databinding.CellPosterBinding

/**
 * width 0 gives text lines for LIVE items and posters with visible names; width above 0 gives
 * thumbnails and fixed-width posters.
 */
class ItemAdapter(
    private val onClick: (Int) -> Unit,
    private val onLong: (Item) -> Unit,
    private val onFocus: ((Item) -> Unit)? = null,
    private val width: Int = 0,            // > 0 = largeur explicite des cellules
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list is only ever replaced, never mutated in place, so extend can compare the new list
     * against the previous one.
     */
    var items = listOf<Item>()
        private set

    fun submit(list: List<Item>) {
        items = list
        notifyDataSetChanged()
    }

    /** Append-only : ne notifie que la tranche ajoutée (pas de scintillement). */
    fun extend(list: List<Item>) {
        val old = items
        // Example: with 20 old items and a new list of 40 whose first 20 are equal, only positions
        // 20 to 39 are inserted; an empty old list, a shorter list or any changed earlier item
        // (for example a fav flip) falls back to a full refresh.
        if (old.isEmpty() || list.size < old.size || list.subList(0, old.size) != old) {
            submit(list)
            return
        }
        val added = list.size - old.size
        items = list
        // An equal list of the same size is stored but triggers no notification.
        if (added > 0) notifyItemRangeInserted(old.size, added)
    }

    /** Met à jour une seule ligne (p. ex. état favori) sans scintillement. */
    fun update(item: Item) {
        // Matched on kind and rid rather than full equality, because the new copy differs in
        // fields such as fav.
        val i = items.indexOfFirst { it.kind == item.kind && it.rid == item.rid }
        if (i < 0) return
        items = items.toMutableList().also { it[i] = item }
        notifyItemChanged(i, item)
    }

    override fun getItemCount() = items.size

    /**
     * LIVE with width 0 maps to LINE, LIVE with width above 0 maps to THUMB, and every other kind
     * maps to POSTER.
     */
    override fun getItemViewType(position: Int): Int =
        if (items[position].kind == Kind.LIVE) if (width == 0) LINE else THUMB else POSTER

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val inf = LayoutInflater.from(parent.context)
        val holder = when (type) {
            LINE -> Holder(CellChannelBinding.inflate(inf, parent, false))
            THUMB -> Holder(
                CellLiveBinding.inflate(inf, parent, false).also {
                    // largeur = 1,5× la largeur de base
                    val w = width * 3 / 2
                    // Example: a base width of 200 px gives 300 px thumbnails.
                    it.root.layoutParams.width = w
                },
            )
            else -> Holder(CellPosterBinding.inflate(inf, parent, false).also { h ->
                if (width > 0) h.root.layoutParams.width = width   // grille: largeur explicite
            })
        }
        // Positions outside items, such as -1 during layout changes, become null so the event is
        // ignored.
        fun pos(): Int? = holder.bindingAdapterPosition.takeIf { it in items.indices }
        holder.itemView.setOnClickListener { pos()?.let(onClick) }
        holder.itemView.setOnLongClickListener {
            pos()?.let { onLong(items[it]) }
            // Returns true to consume the long press even when no position resolves.
            true
        }
        holder.itemView.setOnFocusChangeListener { v, hasFocus ->
            // zoom à la sélection, sauf pour les lignes de chaînes
            if (type != LINE) {
                val s = if (hasFocus) 1.08f else 1.0f
                v.animate().scaleX(s).scaleY(s).setDuration(140).start()
                v.translationZ = if (hasFocus) 8f else 0f
            }
            // onFocus fires only when focus is gained.
            if (hasFocus) pos()?.let { p -> onFocus?.invoke(items[p]) }
        }
        return holder
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Every holder is a Holder, so dispatch is on the binding type that onCreateViewHolder
        // inflated.
        when (val b = (h as Holder<*>).b) {
            is CellChannelBinding -> {
                b.name.text = item.name
                // numéro de chaîne, à partir de 1
                b.sub.text = "Chaîne ${item.ord + 1}"
                b.star.isVisible = item.fav
                b.image.show(item.logo)
            }
            is CellLiveBinding -> {
                b.name.text = item.name
                b.image.show(item.logo)
            }
            is CellPosterBinding -> {
                b.root.contentDescription = item.name
                b.name.text = item.name
                b.name.isVisible = width == 0   // nom masqué quand la largeur est imposée
                // Le nom s'affiche au centre sans logo propre ou avec un logo partagé ;
                // un logo partagé est assombri sous le nom.
                val hasSharedLogo = item.sharedLogo
                // An empty letter leaves the image to show alone.
                b.letter.text = if (item.logo == null || hasSharedLogo) item.name else ""
                b.letter.setTextColor(
                    ContextCompat.getColor(
                        b.root.context,
                        if (hasSharedLogo) R.color.text else R.color.dim,
                    ),
                )
                b.letter.textSize = if (hasSharedLogo) 16f else 13f
                if (hasSharedLogo) b.image.setColorFilter(0xA6000000.toInt())   // dim si logo superposé
                else b.image.clearColorFilter()
                // badge : favori (✓) et note
                b.badge.text = listOfNotNull(
                    if (item.fav) "✓" else null,
                    item.rating?.let { r -> "★ $r" },
                ).joinToString("  ")
                // Hidden when the item is neither a favorite nor rated.
                b.badge.isVisible = b.badge.text.isNotEmpty()
                // A progress of 0 hides the bar.
                b.bar.isVisible = item.pct > 0
                b.bar.progress = item.pct
                // échec du chargement: le nom reprend la place du logo
                if (item.logo == null) {
                    b.image.show(null)
                } else {
                    b.image.load(item.logo) {
                        // The 150 ms crossfade applies to the logo image once it loads.
                        crossfade(150)
                        listener(onError = { _, _ -> b.letter.text = item.name })
                    }
                }
            }
        }
    }

    /**
     * View type codes returned by getItemViewType.
     */
    private companion object {
        const val LINE = 0     // ligne de chaîne (texte)
        const val POSTER = 1   // vignette de film/série
        const val THUMB = 2    // vignette image d'une chaîne live
    }
}
