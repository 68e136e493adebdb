package fr.belralio

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient

// L'application depuis n'importe quel contexte.
val Context.app: App get() = applicationContext as App

// Télé (mode d'interface ou leanback) vs téléphone.
fun Context.isTv(): Boolean =
    (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
        Configuration.UI_MODE_TYPE_TELEVISION ||
            packageManager.hasSystemFeature("android.software.leanback")

// L'application : réglages, base, licence, chargement et client HTTP partagés par les écrans.
class App : Application() {
    val prefs by lazy { Prefs(this) }
    val db by lazy { Db(this) { prefs.lang } }
    val license by lazy { License(this, shop(this)) }
    val sync by lazy { Syncer(this) }
    val http by lazy { OkHttpClient() }

    // Pour les écritures qui doivent survivre à l'écran qui les lance.
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
