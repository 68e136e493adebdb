package fr.belralio

/** Une catégorie du catalogue : son identifiant chez la source et son nom affiché. */
data class Category(val id: String, val name: String)
