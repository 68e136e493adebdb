/*
 * Possible outcomes of a purchase attempt, as returned by Shop.buy.
 */
package fr.belralio

enum class Sale { DONE, CANCELLED, WAITING, FAILED }
