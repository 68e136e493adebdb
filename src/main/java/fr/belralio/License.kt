/*
 * Tracks whether the app is unlocked, in trial or locked, keeping a purchase flag and a trial
 * start time in shared preferences and mirroring the flag in a state flow. Access and days left
 * are recomputed from the clock on every read. begin() stamps the trial start, refresh() resyncs
 * both values from the shop, and buy() records a finished sale.
 */
package fr.belralio

import android.app.Activity
import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class License(ctx: Context, val shop: Shop?, private val clock: () ->
Long = System::currentTimeMillis) {
	private val sp = ctx.getSharedPreferences("essai", Context.MODE_PRIVATE)
	/**
	 * A non-null shop.proven wins over the stored flag at startup.
	 */
	private val bought = MutableStateFlow(shop?.proven ?: sp.getBoolean("complet", false))
	val full = bought as StateFlow<Boolean>
	private val start get() = sp.getLong("debut", 0)

	val access get() = when (shop) {
		null -> Access.FREE
		else -> when (shop.proven ?: bought.value) {
			true -> Access.FULL
			false -> when {
				start == 0L -> Access.NEW
				daysLeft > 0 -> Access.TRIAL
				else -> Access.OVER
			}
		}
	}

	val daysLeft: Int get() {
		val age = clock() - start
		return when {
			// An unset start, or a clock more than a day behind it, gives 0. Example: an age of
			// 2.5 days floors to 2, so 7 - 2 = 5 days left. An age of -12 hours floors to -1,
			// which gives 8 and is clamped to 7.
			start == 0L || age !in -DAY..Long.MAX_VALUE -> 0
			else -> (TRIAL_DAYS - Math.floorDiv(age, DAY).toInt()).coerceIn(0..TRIAL_DAYS)
		}
	}

	fun allows(acc: Account?) = when (acc?.type) {
		Account.Type.DEMO -> true
		else -> when (access) {
			Access.NEW, Access.OVER -> false
			Access.TRIAL -> shop != null && shop.sure
			Access.FREE, Access.FULL -> true
		}
	}

	/**
	 * Fails only when shop.begin() returns false. A reported trial age always rewrites the start,
	 * otherwise the start is written just once.
	 */
	suspend fun begin() = shop?.begin() != false && run {
		val marathon = shop?.trialAge
		if (marathon != null || start == 0L)
			sp.edit { putLong("debut", clock() - (marathon ?: 0)) }
		true
	}

	/**
	 * True only when owned() yields a value, which is then stored and published.
	 */
	suspend fun refresh() = shop != null && shop.owned()?.apply {
		shop.trialAge?.let { sp.edit { putLong("debut", clock() - it) } }
		sp.edit { putBoolean("complet", this@apply) }
		bought.value = this
	} != null

	suspend fun buy(from: Activity) =
		shop?.buy(from)?.also { if (it == Sale.DONE) { sp.edit { putBoolean("complet", true) }; bought.value = true } } ?: Sale.FAILED

	companion object {
		const val TRIAL_DAYS = 7
		private const val DAY = 86400000L
		fun days(n: Int) = "$n jour" + if (n > 1) "s" else ""
	}
}
