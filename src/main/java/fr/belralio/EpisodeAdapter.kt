/*
 * Shows EpisodeLine rows in a RecyclerView: submit replaces the list and redraws every cell, each
 * cell is filled from its row, and a tap passes the row's index to onClick.
 */
package fr.belralio

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import fr.belralio.databinding.CellEpisodeBinding

/** Liste des épisodes, affichés avec la cellule commune. */
class EpisodeAdapter(private val onClick: (Int) -> Unit) : RecyclerView.Adapter<Holder<CellEpisodeBinding>>() {

    private var list: List<EpisodeLine> = emptyList()

    /**
     * Lists are compared by content, so submitting equal rows does nothing.
     */
    fun submit(lines: List<EpisodeLine>) {
        if (lines == list) return
        list = lines
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): Holder<CellEpisodeBinding> {
        val b = CellEpisodeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The listener reads the position at click time, so it follows later moves; a negative
        // position means the cell has no row and the tap is dropped.
        return Holder(b).also { h -> b.root.setOnClickListener { h.bindingAdapterPosition.takeIf { it >= 0 }?.let(onClick) } }
    }

    override fun onBindViewHolder(h: Holder<CellEpisodeBinding>, position: Int) {
        val e = list[position]
        h.b.name.text = e.title
        h.b.sub.text = e.sub
        h.b.sub.isVisible = !e.sub.isNullOrEmpty()
        h.b.image.show(e.image)
        // Barre de progression : n'apparaît qu'une fois la lecture entamée.
        h.b.bar.isGone = e.pct <= 0
        h.b.bar.progress = e.pct
    }
}
