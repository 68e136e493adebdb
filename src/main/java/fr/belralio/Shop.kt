/*
 * Abstracts selling the service: an implementation reports ownership and price, runs the purchase
 * from an Activity, and signals changes through the changed callback.
 */
package fr.belralio

import android.app.Activity

/** Vente du service. */
interface Shop {
    var changed: () -> Unit
    /**
     * By default, begin succeeds, news does nothing and sure is true.
     */
    suspend fun begin(): Boolean = true
    suspend fun owned(): Boolean
    /** Prix affiché */
    suspend fun price(): String?
    suspend fun buy(from: Activity): Sale
    fun news(from: Activity) {}
    /** Raison affichée quand le produit est indisponible */
    fun missing(from: Activity): String = from.getString(R.string.shop_missing)
    /** null = inconnu */
    val proven: Boolean? get() = null
    val trialAge: Long? get() = null
    val sure: Boolean get() = true
}
