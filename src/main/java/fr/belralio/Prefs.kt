/*
 * Wraps the app's private SharedPreferences file in typed properties. Every getter reads the
 * stored value with a fallback default, and every setter writes straight through via edit. Nothing
 * is cached here, so each read sees the latest write.
 */
package fr.belralio

import android.content.Context
import androidx.core.content.edit

class Prefs(ctx: Context) {
    private val sp = ctx.getSharedPreferences("matv", Context.MODE_PRIVATE)

    /**
     * Stored JSON that cannot be parsed reads as null instead of throwing, and setting null
     * removes the key.
     */
    var account: Account?
        get() = sp.getString("account", null)?.let { runCatching { Account.fromJson(it) }.getOrNull() }
        set(v) = sp.edit { if (v == null) remove("account") else putString("account", v.toJson()) }

    /**
     * Reads 0 until a value has been written.
     */
    var lastSync: Long
        get() = sp.getLong("lastSync", 0L)
        set(v) = sp.edit { putLong("lastSync", v) }

    // Subscription expiry, 0 = unknown.
    var expires: Long
        get() = sp.getLong("expires", 0L)
        set(v) = sp.edit { putLong("expires", v) }

    // Provider's declared connection cap verbatim ("" when unknown).
    var maxConnections: String
        get() = sp.getString("maxCons", "").orEmpty()
        set(v) = sp.edit { putString("maxCons", v) }

    var lang: String
        get() = sp.getString("lang", "FR") ?: "FR"
        set(v) = sp.edit { putString("lang", v) }

    /**
     * Stored by enum name; a missing or unrecognised name reads as AUTO.
     */
    var subs: SubMode
        get() = SubMode.entries.firstOrNull { it.name == sp.getString("subs", null) } ?: SubMode.AUTO
        set(v) = sp.edit { putString("subs", v.name) }

    var subLang: String
        get() = sp.getString("subLang", "fr") ?: "fr"
        set(v) = sp.edit { putString("subLang", v) }

    // Subtitle scale index into Subtitles.SIZES (default 1), clamped at read to the valid range.
    var subSize: Int
        get() = sp.getInt("subSize", 1).coerceIn(0, Subtitles.SIZES.lastIndex)
        set(v) = sp.edit { putInt("subSize", v) }

    /**
     * Defaults to 1 when never written; unlike subSize, the value is not range-checked here.
     */
    var catalog: Int
        get() = sp.getInt("catalog", 1)
        set(v) = sp.edit { putInt("catalog", v) }

    // Whether live channels are played as HLS; off by default.
    var liveHls: Boolean
        get() = sp.getBoolean("liveHls", false)
        set(v) = sp.edit { putBoolean("liveHls", v) }
}
