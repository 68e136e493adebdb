/*
 * Feeds a RecyclerView from a count and a position-to-Line function instead of a list, so rows are
 * built only when bound. submit replaces the count, selection and function together and redraws
 * every row. A tap passes the tapped position to onClick.
 */
package fr.belralio

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import fr.belralio.databinding.CellChannelBinding

class LineAdapter(private val onClick: (Int) -> Unit) : RecyclerView.Adapter<Holder<CellChannelBinding>>() {
	private var size = 0
	private var line: (Int) -> Line = { Line("", null, null) }
	private var selected = -1

	@SuppressLint("NotifyDataSetChanged") fun submit(size: Int, selected: Int, line: (Int) -> Line) {
		this.size = size
		this.selected = selected
		this.line = line
		notifyDataSetChanged()
	}

	override fun getItemCount() = size

	override fun onCreateViewHolder(parent: ViewGroup, type: Int) =
		Holder(CellChannelBinding.inflate(LayoutInflater.from(parent.context), parent, false))
			.apply { b.star.isGone = true }
			.also { it.itemView.setOnClickListener { _ -> it.bindingAdapterPosition.takeIf { it >= 0 }?.let(onClick) } }

	override fun onBindViewHolder(h: Holder<CellChannelBinding>, position: Int) {
		val line = line(position)
		h.b.name.text = line.title
		h.b.sub.text = line.sub
		h.b.sub.isVisible = !line.sub.isNullOrEmpty()
		h.b.image.show(line.image)
		// A selection of -1 highlights no row.
		h.itemView.isSelected = position == selected
	}
}
