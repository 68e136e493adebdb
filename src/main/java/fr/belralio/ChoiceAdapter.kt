package fr.belralio

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fr.belralio.databinding.CellCatBinding

// Rangée de choix avec un élément sélectionné.
class ChoiceAdapter(
    private val wrap: Boolean,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<Holder<CellCatBinding>>() {
    private var labels = listOf<String>()
    private var selected = -1
    fun submit(list: List<String>, sel: Int) { labels = list; selected = sel; notifyDataSetChanged() }
    fun select(i: Int) { val was = selected; selected = i; notifyItemChanged(was, i); notifyItemChanged(i, i) }
    override fun getItemCount() = labels.size
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): Holder<CellCatBinding> {
        val h = Holder(CellCatBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        if (wrap) h.b.root.layoutParams.width = RecyclerView.LayoutParams.WRAP_CONTENT
        h.b.root.setOnClickListener {
            val p = h.bindingAdapterPosition
            if (p in labels.indices) onClick(p)
        }
        return h
    }
    override fun onBindViewHolder(holder: Holder<CellCatBinding>, position: Int) {
        holder.b.root.text = labels[position]
        holder.b.root.isSelected = position == selected
    }
}
