package fr.belralio

// Pas de boutique dans cette version.
fun shop(app: App): Shop? = null
