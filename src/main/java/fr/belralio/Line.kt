/*
 * Holds one row's title with an optional subtitle and image.
 */
package fr.belralio

data class Line(val title: String, val sub: String?, val image: String?)
