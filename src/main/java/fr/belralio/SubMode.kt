/*
 * Subtitle display modes, each with its French label for display.
 */
package fr.belralio

/** Quand afficher les sous-titres. */
enum class SubMode(val label: String) {
    AUTO("Seulement en VOSTFR"),
    ON("Toujours"),
    OFF("Jamais"),
}
