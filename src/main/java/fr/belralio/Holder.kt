/*
 * Wraps a ViewBinding so adapters can reach a cell's views through b.
 */
package fr.belralio

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class Holder<B : ViewBinding>(val b: B) : RecyclerView.ViewHolder(b.root)
