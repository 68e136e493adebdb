package fr.belralio

import android.content.Context
import android.content.res.Configuration

// L'application depuis n'importe quel contexte.
val Context.app: App get() = applicationContext as App

// Télé (mode d'interface ou leanback) vs téléphone.
fun Context.isTv(): Boolean =
    (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
        Configuration.UI_MODE_TYPE_TELEVISION ||
            packageManager.hasSystemFeature("android.software.leanback")
